/*
 * Binds R.layout.fragment_top_navigation_generic_two to typed fields for its back button frame,
 * close frame and text view. Each inflate overload inflates the layout and passes the root to
 * bind, which can also be called directly on an existing view. bind checks the three children in a
 * fixed order, returns an instance when all are present, and otherwise throws a
 * NullPointerException naming the first missing ID.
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

public final class FragmentTopNavigationGenericTwoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Final and non-null on any built instance because bind constructs one only after every lookup
   * succeeds; this holds for all three view fields.
   */
  @NonNull
  public final FrameLayout flTopNavigationGenericTwoBackButton;

  @NonNull
  public final FrameLayout flTopNavigationGenericTwoClose;

  @NonNull
  public final TextView tvTopNavigationGenericTwo;

  private FragmentTopNavigationGenericTwoBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flTopNavigationGenericTwoBackButton,
      @NonNull FrameLayout flTopNavigationGenericTwoClose,
      @NonNull TextView tvTopNavigationGenericTwo) {
    this.rootView = rootView;
    this.flTopNavigationGenericTwoBackButton = flTopNavigationGenericTwoBackButton;
    this.flTopNavigationGenericTwoClose = flTopNavigationGenericTwoClose;
    this.tvTopNavigationGenericTwo = tvTopNavigationGenericTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopNavigationGenericTwoBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent, so the root comes back detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopNavigationGenericTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the inflated root rather than parent, while parent still shapes
    // its layout params; the addView below attaches it and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_top_navigation_generic_two, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopNavigationGenericTwoBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the ID of the first missing view.
    int id;
    // Lookups run back button, close, then text; if both the close frame and the text are missing,
    // only the close frame is reported, because the search stops at the first null.
    missingId: {
      id = R.id.fl_top_navigation_generic_two_back_button;
      FrameLayout flTopNavigationGenericTwoBackButton = ViewBindings.findChildViewById(rootView, id);
      if (flTopNavigationGenericTwoBackButton == null) {
        break missingId;
      }

      id = R.id.fl_top_navigation_generic_two_close;
      FrameLayout flTopNavigationGenericTwoClose = ViewBindings.findChildViewById(rootView, id);
      if (flTopNavigationGenericTwoClose == null) {
        break missingId;
      }

      id = R.id.tv_top_navigation_generic_two;
      TextView tvTopNavigationGenericTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvTopNavigationGenericTwo == null) {
        break missingId;
      }

      // Reached only after all three lookups returned views; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new FragmentTopNavigationGenericTwoBinding((ConstraintLayout) rootView,
          flTopNavigationGenericTwoBackButton, flTopNavigationGenericTwoClose,
          tvTopNavigationGenericTwo);
    }
    // Example message: Missing required view with ID:
    // com.evvito.bazar:id/fl_top_navigation_generic_two_close.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
