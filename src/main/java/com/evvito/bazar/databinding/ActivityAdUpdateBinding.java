/*
 * Wraps the activity_ad_update layout, whose root view is a FrameLayout that also serves as
 * flAdUpdate. inflate builds the tree detached, adds it to the parent only when attachToParent is
 * true, and passes it to bind.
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

public final class ActivityAdUpdateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flAdUpdate;

  private ActivityAdUpdateBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flAdUpdate) {
    this.rootView = rootView;
    this.flAdUpdate = flAdUpdate;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ad_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdUpdateBinding bind(@NonNull View rootView) {
    // Without this check a null would pass the cast below unchanged and yield a binding whose root
    // is null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Root and flAdUpdate are one object; no child lookup is done.
    FrameLayout flAdUpdate = (FrameLayout) rootView;

    return new ActivityAdUpdateBinding((FrameLayout) rootView, flAdUpdate);
  }
}
