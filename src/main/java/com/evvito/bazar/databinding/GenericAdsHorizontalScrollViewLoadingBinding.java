/*
 * Wraps a layout whose root is a HorizontalScrollView and which exposes no child views, so the
 * binding holds only that root. inflate creates the view and hands it to bind, which rejects null
 * and casts the root.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evvito.bazar.R;

public final class GenericAdsHorizontalScrollViewLoadingBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  private GenericAdsHorizontalScrollViewLoadingBinding(@NonNull HorizontalScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static GenericAdsHorizontalScrollViewLoadingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenericAdsHorizontalScrollViewLoadingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.generic_ads_horizontal_scroll_view_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenericAdsHorizontalScrollViewLoadingBinding bind(@NonNull View rootView) {
    // An explicit check despite the annotation: a null root throws NullPointerException with the
    // message rootView before the cast is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new GenericAdsHorizontalScrollViewLoadingBinding((HorizontalScrollView) rootView);
  }
}
