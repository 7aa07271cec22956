/*
 * Declares the typed view fields and a single bindable handler variable for the activity_generic
 * data-binding layout, and leaves the handler setter abstract for a subclass. Every static inflate
 * and bind overload ends in ViewDataBinding's inflateInternal or bind, called with this layout's
 * ID. When no component is given, DataBindingUtil's default component is used. The library then
 * builds the concrete binding for the layout, which is returned as this type. The view fields are
 * final and assigned once in the protected constructor; the handler is the only mutable state and
 * is read back through getBottomNavigationHandler.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.fragment.app.FragmentContainerView;

import com.evvito.bazar.R;
import com.evvito.bazar.utils.BottomNavigationHandler;

public abstract class ActivityGenericBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clBottomNavigation;

  @NonNull
  public final ConstraintLayout clBottomNavigationBackground;

  @NonNull
  public final ConstraintLayout clGeneric;

  @NonNull
  public final ConstraintLayout clTopAndMiddleContent;

  @NonNull
  public final FragmentContainerView fcvBottomNavigation;

  @NonNull
  public final FragmentContainerView fcvHiddenMiddleContainer;

  @NonNull
  public final FragmentContainerView fcvHiddenTopContainer;

  @NonNull
  public final FragmentContainerView fcvSideNavigation;

  @NonNull
  public final FragmentContainerView fcvSideNavigationElevated;

  @NonNull
  public final FragmentContainerView fcvTopNavigation;

  @NonNull
  public final FragmentContainerView fcvUserMenu;

  @NonNull
  public final FrameLayout flMiddleContent;

  @NonNull
  public final ImageView ivConversationsImage;

  @NonNull
  public final ImageView ivFavouritesImage;

  @NonNull
  public final ImageView ivHomeImage;

  @NonNull
  public final ImageView ivNewMessageIndicator;

  @NonNull
  public final LinearLayout llClosedMenu;

  @NonNull
  public final LinearLayout llOpenedMenu;

  @NonNull
  public final TextView tvConversationsTitle;

  @NonNull
  public final TextView tvFavouritesTitle;

  @NonNull
  public final TextView tvHomeTitle;

  /**
   * A ViewStubProxy rather than the raw ViewStub, so the binding can reach the stub before it is
   * inflated and the inflated view and its binding afterwards.
   */
  @NonNull
  public final ViewStubProxy vsGeneric;

  @Bindable
  protected BottomNavigationHandler mBottomNavigationHandler;

  /**
   * The underscore arguments pass straight through to ViewDataBinding; the rest are stored in
   * field order, so a subclass must supply them in exactly this order.
   */
  protected ActivityGenericBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clBottomNavigation, ConstraintLayout clBottomNavigationBackground,
      ConstraintLayout clGeneric, ConstraintLayout clTopAndMiddleContent,
      FragmentContainerView fcvBottomNavigation,
      FragmentContainerView fcvHiddenMiddleContainer, FragmentContainerView fcvHiddenTopContainer,
      FragmentContainerView fcvSideNavigation, FragmentContainerView fcvSideNavigationElevated,
      FragmentContainerView fcvTopNavigation, FragmentContainerView fcvUserMenu,
      FrameLayout flMiddleContent, ImageView ivConversationsImage, ImageView ivFavouritesImage,
      ImageView ivHomeImage, ImageView ivNewMessageIndicator, LinearLayout llClosedMenu,
      LinearLayout llOpenedMenu, TextView tvConversationsTitle, TextView tvFavouritesTitle,
      TextView tvHomeTitle, ViewStubProxy vsGeneric) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clBottomNavigation = clBottomNavigation;
    this.clBottomNavigationBackground = clBottomNavigationBackground;
    this.clGeneric = clGeneric;
    this.clTopAndMiddleContent = clTopAndMiddleContent;
    this.fcvBottomNavigation = fcvBottomNavigation;
    this.fcvHiddenMiddleContainer = fcvHiddenMiddleContainer;
    this.fcvHiddenTopContainer = fcvHiddenTopContainer;
    this.fcvSideNavigation = fcvSideNavigation;
    this.fcvSideNavigationElevated = fcvSideNavigationElevated;
    this.fcvTopNavigation = fcvTopNavigation;
    this.fcvUserMenu = fcvUserMenu;
    this.flMiddleContent = flMiddleContent;
    this.ivConversationsImage = ivConversationsImage;
    this.ivFavouritesImage = ivFavouritesImage;
    this.ivHomeImage = ivHomeImage;
    this.ivNewMessageIndicator = ivNewMessageIndicator;
    this.llClosedMenu = llClosedMenu;
    this.llOpenedMenu = llOpenedMenu;
    this.tvConversationsTitle = tvConversationsTitle;
    this.tvFavouritesTitle = tvFavouritesTitle;
    this.tvHomeTitle = tvHomeTitle;
    this.vsGeneric = vsGeneric;
  }

  /**
   * Implementations must store the handler in mBottomNavigationHandler and schedule a rebind, so
   * that the click listeners pick up the new handler.
   */
  public abstract void setBottomNavigationHandler(
      @Nullable BottomNavigationHandler bottomNavigationHandler);

  @Nullable
  public BottomNavigationHandler getBottomNavigationHandler() {
    return mBottomNavigationHandler;
  }

  @NonNull
  public static ActivityGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component, so this overload and the component overload end in the same
    // inflateInternal call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates activity_generic and returns its binding; with attachToRoot true
    // the new view is added to root.
    return ViewDataBinding.<ActivityGenericBinding>inflateInternal(inflater, R.layout.activity_generic, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityGenericBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false leaves the inflated view detached; the caller must add
    // it to a hierarchy.
    return ViewDataBinding.<ActivityGenericBinding>inflateInternal(inflater, R.layout.activity_generic, null, false, component);
  }

  @NonNull
  public static ActivityGenericBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGenericBinding bind(@NonNull View view, @Nullable Object component) {
    // The view is expected to be the root of an inflated activity_generic layout, because the
    // binding is looked up under this layout's ID.
    return (ActivityGenericBinding)bind(component, view, R.layout.activity_generic);
  }
}
