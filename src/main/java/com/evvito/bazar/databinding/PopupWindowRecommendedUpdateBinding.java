/*
 * Gives typed access to the popup_window_recommended_update layout: a ConstraintLayout root, the
 * FrameLayout flUpdatePopupDecline and the TextViews tvUpdatePopupMessage and tvUpdatePopupUpdate.
 * Callers get an instance from either inflate overload or from bind on a view they already hold.
 * Every path runs through bind's lookups, so the fields are set once and are never null
 * afterwards.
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

public final class PopupWindowRecommendedUpdateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flUpdatePopupDecline;

  @NonNull
  public final TextView tvUpdatePopupMessage;

  @NonNull
  public final TextView tvUpdatePopupUpdate;

  private PopupWindowRecommendedUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flUpdatePopupDecline, @NonNull TextView tvUpdatePopupMessage,
      @NonNull TextView tvUpdatePopupUpdate) {
    this.rootView = rootView;
    this.flUpdatePopupDecline = flUpdatePopupDecline;
    this.tvUpdatePopupMessage = tvUpdatePopupMessage;
    this.tvUpdatePopupUpdate = tvUpdatePopupUpdate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root typed as ConstraintLayout, narrower than ViewBinding's View, so callers can
    // use ConstraintLayout methods without a cast.
    return rootView;
  }

  @NonNull
  public static PopupWindowRecommendedUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowRecommendedUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView on the parent happens only when attachToParent is true; a true flag with a null
    // parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.popup_window_recommended_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowRecommendedUpdateBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Lookups run in field order, flUpdatePopupDecline first, so the first absent child decides
    // which ID the exception reports, and the later ones are not searched.
    missingId: {
      id = R.id.fl_update_popup_decline;
      FrameLayout flUpdatePopupDecline = ViewBindings.findChildViewById(rootView, id);
      if (flUpdatePopupDecline == null) {
        break missingId;
      }

      id = R.id.tv_update_popup_message;
      TextView tvUpdatePopupMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdatePopupMessage == null) {
        break missingId;
      }

      id = R.id.tv_update_popup_update;
      TextView tvUpdatePopupUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdatePopupUpdate == null) {
        break missingId;
      }

      // A root of another type makes this cast throw ClassCastException, even after all three
      // children were found.
      return new PopupWindowRecommendedUpdateBinding((ConstraintLayout) rootView,
          flUpdatePopupDecline, tvUpdatePopupMessage, tvUpdatePopupUpdate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
