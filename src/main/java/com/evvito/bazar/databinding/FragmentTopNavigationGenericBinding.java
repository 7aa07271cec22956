/*
 * Binds the generic top-navigation layout, R.layout.fragment_top_navigation_generic, to a frame
 * and a header text view. The inflate overloads produce the root and pass it to bind; bind checks
 * both children in order and either returns an instance or throws a NullPointerException naming
 * the first missing ID.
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

public final class FragmentTopNavigationGenericBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Final and non-null on any built instance, since bind refuses to construct one when this lookup
   * fails; likewise for the header field.
   */
  @NonNull
  public final FrameLayout flTopNavigationGeneric;

  @NonNull
  public final TextView tvTopNavigationGenericHeader;

  private FragmentTopNavigationGenericBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flTopNavigationGeneric,
      @NonNull TextView tvTopNavigationGenericHeader) {
    this.rootView = rootView;
    this.flTopNavigationGeneric = flTopNavigationGeneric;
    this.tvTopNavigationGenericHeader = tvTopNavigationGenericHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopNavigationGenericBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root arrives detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopNavigationGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach so it returns the root itself; attaching is left to addView,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_top_navigation_generic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopNavigationGenericBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the ID of the first missing view.
    int id;
    // With the frame missing, the header is never looked up and the exception names
    // fl_top_navigation_generic.
    missingId: {
      id = R.id.fl_top_navigation_generic;
      FrameLayout flTopNavigationGeneric = ViewBindings.findChildViewById(rootView, id);
      if (flTopNavigationGeneric == null) {
        break missingId;
      }

      id = R.id.tv_top_navigation_generic_header;
      TextView tvTopNavigationGenericHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvTopNavigationGenericHeader == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException for any other root type.
      return new FragmentTopNavigationGenericBinding((ConstraintLayout) rootView,
          flTopNavigationGeneric, tvTopNavigationGenericHeader);
    }
    // Reached only after a break. For example, the message ends in
    // com.evvito.bazar:id/tv_top_navigation_generic_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
