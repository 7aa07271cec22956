/*
 * Gives typed access to the fragment_stub_loader layout, whose FrameLayout root holds a loader
 * image and an error text view. Both inflate methods pass the inflated root to bind. bind checks
 * that the two children exist before building an instance, and otherwise throws a
 * NullPointerException naming the first missing id.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentStubLoaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView: bind assigns the cast root to both fields.
   */
  @NonNull
  public final FrameLayout flStubLoader;

  @NonNull
  public final ImageView ivStubLoader;

  @NonNull
  public final TextView tvStubLoaderError;

  private FragmentStubLoaderBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flStubLoader, @NonNull ImageView ivStubLoader,
      @NonNull TextView tvStubLoaderError) {
    this.rootView = rootView;
    this.flStubLoader = flStubLoader;
    this.ivStubLoader = ivStubLoader;
    this.tvStubLoaderError = tvStubLoaderError;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStubLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStubLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next step so that bind gets the inflated root; with attachToParent
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_stub_loader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStubLoaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root of another type throws ClassCastException
      // even when both children are present.
      FrameLayout flStubLoader = (FrameLayout) rootView;

      id = R.id.iv_stub_loader;
      ImageView ivStubLoader = ViewBindings.findChildViewById(rootView, id);
      if (ivStubLoader == null) {
        break missingId;
      }

      id = R.id.tv_stub_loader_error;
      TextView tvStubLoaderError = ViewBindings.findChildViewById(rootView, id);
      if (tvStubLoaderError == null) {
        break missingId;
      }

      return new FragmentStubLoaderBinding((FrameLayout) rootView, flStubLoader, ivStubLoader,
          tvStubLoaderError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
