/*
 * Wraps a view inflated from popup_window_rate_application, holding its LinearLayout root and its
 * dislike and like buttons as final fields. Inflation passes through bind, which finds both
 * buttons under the root, throws if one is absent, and only then calls the private constructor, so
 * neither field is null in a built binding.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class PopupWindowRateApplicationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bRateApplicationDislikeApp;

  @NonNull
  public final Button bRateApplicationLikeApp;

  private PopupWindowRateApplicationBinding(@NonNull LinearLayout rootView,
      @NonNull Button bRateApplicationDislikeApp, @NonNull Button bRateApplicationLikeApp) {
    this.rootView = rootView;
    this.bRateApplicationDislikeApp = bRateApplicationDislikeApp;
    this.bRateApplicationLikeApp = bRateApplicationLikeApp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowRateApplicationBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are not turned into layout params and the
    // root stays detached; whoever adds it later supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowRateApplicationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_window_rate_application, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowRateApplicationBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // The dislike button is looked up first, so if both are missing the NullPointerException
      // names b_rate_application_dislike_app and the like button is never searched.
      id = R.id.b_rate_application_dislike_app;
      Button bRateApplicationDislikeApp = ViewBindings.findChildViewById(rootView, id);
      if (bRateApplicationDislikeApp == null) {
        break missingId;
      }

      id = R.id.b_rate_application_like_app;
      Button bRateApplicationLikeApp = ViewBindings.findChildViewById(rootView, id);
      if (bRateApplicationLikeApp == null) {
        break missingId;
      }

      return new PopupWindowRateApplicationBinding((LinearLayout) rootView,
          bRateApplicationDislikeApp, bRateApplicationLikeApp);
    }
    // getResourceName gives the full package:type/entry form of the missing ID, which is appended
    // to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
