/*
 * Wraps a popup layout so code can reach its root LinearLayout and its single TextView without
 * manual lookups. Both inflate methods end in bind, which finds the text view by id and throws a
 * NullPointerException naming the resource if it is absent.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class PopupWindowPhoneNumberConfirmationSuccessfulBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvPhoneNumberConfirmationFinalization;

  private PopupWindowPhoneNumberConfirmationSuccessfulBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvPhoneNumberConfirmationFinalization) {
    this.rootView = rootView;
    this.tvPhoneNumberConfirmationFinalization = tvPhoneNumberConfirmationFinalization;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowPhoneNumberConfirmationSuccessfulBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent and false mean the view is not attached and gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowPhoneNumberConfirmationSuccessfulBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next step, so the root of the inflated layout is what gets bound.
    View root = inflater.inflate(R.layout.popup_window_phone_number_confirmation_successful, parent, false);
    if (attachToParent) {
      // A null parent here throws when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowPhoneNumberConfirmationSuccessfulBinding bind(@NonNull View rootView) {
    // Breaks out of the block to report the missing view by its resource name.
    int id;
    missingId: {
      id = R.id.tv_phone_number_confirmation_finalization;
      TextView tvPhoneNumberConfirmationFinalization = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNumberConfirmationFinalization == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new PopupWindowPhoneNumberConfirmationSuccessfulBinding((LinearLayout) rootView,
          tvPhoneNumberConfirmationFinalization);
    }
    // id still holds the resource id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
