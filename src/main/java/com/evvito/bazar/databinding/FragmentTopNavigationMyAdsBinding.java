/*
 * Wraps an inflated layout and its three required child views (two FrameLayouts and a TextView) so
 * callers reach them through final fields instead of repeated lookups. Both inflate overloads
 * create the view tree and hand it to bind, which resolves each child by id and builds the
 * instance. bind throws a NullPointerException naming the first child it cannot find.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentTopNavigationMyAdsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flTopNavigationUserAds;

  @NonNull
  public final FrameLayout flTopNavigationUserAdsSearchButton;

  @NonNull
  public final TextView tvTopNavigationUserAdsHeader;

  /**
   * Private, so instances come only from bind, after every child view has been found.
   */
  private FragmentTopNavigationMyAdsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flTopNavigationUserAds,
      @NonNull FrameLayout flTopNavigationUserAdsSearchButton,
      @NonNull TextView tvTopNavigationUserAdsHeader) {
    this.rootView = rootView;
    this.flTopNavigationUserAds = flTopNavigationUserAds;
    this.flTopNavigationUserAdsSearchButton = flTopNavigationUserAdsSearchButton;
    this.tvTopNavigationUserAdsHeader = tvTopNavigationUserAdsHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopNavigationMyAdsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false means the root is not attached and gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopNavigationMyAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, then attaches by hand below, so the binding's root is the
    // inflated view and not the parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_top_navigation_my_ads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopNavigationMyAdsBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view; id then names that view.
    int id;
    missingId: {
      id = R.id.fl_top_navigation_user_ads;
      FrameLayout flTopNavigationUserAds = ViewBindings.findChildViewById(rootView, id);
      if (flTopNavigationUserAds == null) {
        break missingId;
      }

      id = R.id.fl_top_navigation_user_ads_search_button;
      FrameLayout flTopNavigationUserAdsSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (flTopNavigationUserAdsSearchButton == null) {
        break missingId;
      }

      id = R.id.tv_top_navigation_user_ads_header;
      TextView tvTopNavigationUserAdsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvTopNavigationUserAdsHeader == null) {
        break missingId;
      }

      // Assumes the layout's root view is a ConstraintLayout; any other root type fails this cast
      // with ClassCastException.
      return new FragmentTopNavigationMyAdsBinding((ConstraintLayout) rootView,
          flTopNavigationUserAds, flTopNavigationUserAdsSearchButton, tvTopNavigationUserAdsHeader);
    }
    // Turns the numeric id into its resource name so the error message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
