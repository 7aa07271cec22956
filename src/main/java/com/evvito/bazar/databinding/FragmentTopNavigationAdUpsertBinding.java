/*
 * Wraps the fragment_top_navigation_ad_upsert layout, a ConstraintLayout root holding a frame
 * layout and a text view, in a typed binding. Both inflate methods pass the inflated root to bind.
 * bind looks up the two children in order, and only then casts the root and builds the instance.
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

public final class FragmentTopNavigationAdUpsertBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flTopNavigationAdUpsert;

  @NonNull
  public final TextView tvTopNavigationAdUpsert;

  private FragmentTopNavigationAdUpsertBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flTopNavigationAdUpsert, @NonNull TextView tvTopNavigationAdUpsert) {
    this.rootView = rootView;
    this.flTopNavigationAdUpsert = flTopNavigationAdUpsert;
    this.tvTopNavigationAdUpsert = tvTopNavigationAdUpsert;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopNavigationAdUpsertBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent layout parameters; the caller must place
    // getRoot() in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopNavigationAdUpsertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_top_navigation_ad_upsert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopNavigationAdUpsertBinding bind(@NonNull View rootView) {
    // If both children are absent, the message names fl_top_navigation_ad_upsert, since it is
    // looked up first and the break skips the text view lookup.
    int id;
    missingId: {
      id = R.id.fl_top_navigation_ad_upsert;
      FrameLayout flTopNavigationAdUpsert = ViewBindings.findChildViewById(rootView, id);
      if (flTopNavigationAdUpsert == null) {
        break missingId;
      }

      id = R.id.tv_top_navigation_ad_upsert;
      TextView tvTopNavigationAdUpsert = ViewBindings.findChildViewById(rootView, id);
      if (tvTopNavigationAdUpsert == null) {
        break missingId;
      }

      return new FragmentTopNavigationAdUpsertBinding((ConstraintLayout) rootView,
          flTopNavigationAdUpsert, tvTopNavigationAdUpsert);
    }
    // Reached only by a break, with id still holding the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
