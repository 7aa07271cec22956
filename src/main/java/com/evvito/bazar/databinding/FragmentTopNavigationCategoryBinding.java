/*
 * Wraps the fragment_top_navigation_category layout, a ConstraintLayout root with a frame layout
 * and an image view, in a typed binding. Callers either inflate the layout or pass an existing
 * view to bind. bind finds both children by id, in order, and throws a NullPointerException naming
 * the first absent one.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentTopNavigationCategoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flTopNavigationCategoryClose;

  @NonNull
  public final ImageView ivTopNavigationCategoryLogo;

  /**
   * Private; bind is its only caller and has already rejected null for both children.
   */
  private FragmentTopNavigationCategoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flTopNavigationCategoryClose,
      @NonNull ImageView ivTopNavigationCategoryLogo) {
    this.rootView = rootView;
    this.flTopNavigationCategoryClose = flTopNavigationCategoryClose;
    this.ivTopNavigationCategoryLogo = ivTopNavigationCategoryLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopNavigationCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopNavigationCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied on the next line instead of in the inflater call, because
    // inflating with attach true would return the parent and bind would search the wrong view.
    View root = inflater.inflate(R.layout.fragment_top_navigation_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopNavigationCategoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that the message built after the block names the view that
      // was missing.
      id = R.id.fl_top_navigation_category_close;
      FrameLayout flTopNavigationCategoryClose = ViewBindings.findChildViewById(rootView, id);
      if (flTopNavigationCategoryClose == null) {
        break missingId;
      }

      id = R.id.iv_top_navigation_category_logo;
      ImageView ivTopNavigationCategoryLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivTopNavigationCategoryLogo == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException once both
      // children have been found.
      return new FragmentTopNavigationCategoryBinding((ConstraintLayout) rootView,
          flTopNavigationCategoryClose, ivTopNavigationCategoryLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
