/*
 * Binds a layout whose root is a FrameLayout and references none of its children, so the binding
 * holds only the root. inflate builds the tree and delegates to bind, which rejects a null root
 * and casts it.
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

public final class ActivityMailjetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityMailjetBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMailjetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMailjetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_mailjet, parent, false);
    if (attachToParent) {
      // parent must be non-null here; the inflater attached nothing, so the add happens only on
      // request.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMailjetBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails this cast with ClassCastException.
    return new ActivityMailjetBinding((FrameLayout) rootView);
  }
}
