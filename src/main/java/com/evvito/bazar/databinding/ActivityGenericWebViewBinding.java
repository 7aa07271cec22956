/*
 * Wraps an inflated layout whose root is itself a WebView, exposing that one view both as
 * getRoot() and as wv. inflate builds the view tree and hands it to bind, which rejects a null
 * root and casts it.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evvito.bazar.R;

public final class ActivityGenericWebViewBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView wv;

  private ActivityGenericWebViewBinding(@NonNull WebView rootView, @NonNull WebView wv) {
    this.rootView = rootView;
    this.wv = wv;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGenericWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGenericWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_generic_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGenericWebViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout has a single view, so the root and wv are the same object; a root of any other
    // type fails this cast with ClassCastException.
    WebView wv = (WebView) rootView;

    return new ActivityGenericWebViewBinding((WebView) rootView, wv);
  }
}
