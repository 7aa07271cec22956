/*
 * Binds R.layout.fragment_top_navigation_generic_three to a frame and a logo image. Inflation
 * through either inflate overload hands the root to bind, which can also take an existing view.
 * bind looks up the frame first and the logo second, and builds an instance only if both are
 * present; the first null lookup leads to a NullPointerException that names its ID.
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

public final class FragmentTopNavigationGenericThreeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Final and set once from a checked lookup, so it is never null after bind returns; the same
   * holds for the logo field.
   */
  @NonNull
  public final FrameLayout flTopNavigationGenericThreeMagnifier;

  @NonNull
  public final ImageView ivTopNavigationGenericThreeLogo;

  private FragmentTopNavigationGenericThreeBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flTopNavigationGenericThreeMagnifier,
      @NonNull ImageView ivTopNavigationGenericThreeLogo) {
    this.rootView = rootView;
    this.flTopNavigationGenericThreeMagnifier = flTopNavigationGenericThreeMagnifier;
    this.ivTopNavigationGenericThreeLogo = ivTopNavigationGenericThreeLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopNavigationGenericThreeBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopNavigationGenericThreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the root rather than parent, and parent only supplies
    // layout params; a true attachToParent then adds the root and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_top_navigation_generic_three, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopNavigationGenericThreeBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the ID of the first missing view.
    int id;
    // Example: if the magnifier frame exists but the logo does not, id ends as
    // R.id.iv_top_navigation_generic_three_logo and the message names it.
    missingId: {
      id = R.id.fl_top_navigation_generic_three_magnifier;
      FrameLayout flTopNavigationGenericThreeMagnifier = ViewBindings.findChildViewById(rootView, id);
      if (flTopNavigationGenericThreeMagnifier == null) {
        break missingId;
      }

      id = R.id.iv_top_navigation_generic_three_logo;
      ImageView ivTopNavigationGenericThreeLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivTopNavigationGenericThreeLogo == null) {
        break missingId;
      }

      // Built only when both lookups succeed; the root cast throws ClassCastException if the view
      // is not a ConstraintLayout.
      return new FragmentTopNavigationGenericThreeBinding((ConstraintLayout) rootView,
          flTopNavigationGenericThreeMagnifier, ivTopNavigationGenericThreeLogo);
    }
    // getResourceName gives a name such as
    // com.evvito.bazar:id/iv_top_navigation_generic_three_logo. It throws
    // Resources.NotFoundException for an ID these resources do not define.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
