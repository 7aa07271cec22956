/*
 * Wraps the inflated activity_ad_create layout, whose root is itself a FrameLayout, so the root
 * and flAdCreate are the same view object. inflate builds the view tree without attaching it, adds
 * it to the parent only when asked, and hands it to bind, which casts and stores it.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evvito.bazar.R;

public final class ActivityAdCreateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flAdCreate;

  private ActivityAdCreateBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flAdCreate) {
    this.rootView = rootView;
    this.flAdCreate = flAdCreate;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, so attaching happens only in the
    // explicit addView below.
    View root = inflater.inflate(R.layout.activity_ad_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdCreateBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is made because the root is the bound frame; a root of another type fails
    // this cast with ClassCastException.
    FrameLayout flAdCreate = (FrameLayout) rootView;

    return new ActivityAdCreateBinding((FrameLayout) rootView, flAdCreate);
  }
}
