/*
 * Wraps the popup_window_unblock_user_before_message layout: a LinearLayout root with confirm and
 * decline buttons held in public final fields. The inflate overloads create the view tree and hand
 * it to bind. bind fetches each button by ID, reports the first missing one by resource name, and
 * builds the binding only when both exist.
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

public final class PopupWindowUnblockUserBeforeMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bUnblockConfirm;

  @NonNull
  public final Button bUnblockDecline;

  /**
   * Private, so bind is the only way in, and it passes only non-null views found under the given
   * root.
   */
  private PopupWindowUnblockUserBeforeMessageBinding(@NonNull LinearLayout rootView,
      @NonNull Button bUnblockConfirm, @NonNull Button bUnblockDecline) {
    this.rootView = rootView;
    this.bUnblockConfirm = bUnblockConfirm;
    this.bUnblockDecline = bUnblockDecline;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowUnblockUserBeforeMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowUnblockUserBeforeMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false lets the root take layout params from that
    // parent, while attaching stays under this method's control.
    View root = inflater.inflate(R.layout.popup_window_unblock_user_before_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowUnblockUserBeforeMessageBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // If b_unblock_confirm is missing, the method stops here and b_unblock_decline is never
      // searched.
      id = R.id.b_unblock_confirm;
      Button bUnblockConfirm = ViewBindings.findChildViewById(rootView, id);
      if (bUnblockConfirm == null) {
        break missingId;
      }

      id = R.id.b_unblock_decline;
      Button bUnblockDecline = ViewBindings.findChildViewById(rootView, id);
      if (bUnblockDecline == null) {
        break missingId;
      }

      return new PopupWindowUnblockUserBeforeMessageBinding((LinearLayout) rootView,
          bUnblockConfirm, bUnblockDecline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
