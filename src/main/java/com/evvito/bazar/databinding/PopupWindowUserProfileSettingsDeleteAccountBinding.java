/*
 * Binds the popup_window_user_profile_settings_delete_account layout: a LinearLayout root and the
 * TextViews tvDeletionApprovalButton and tvDeletionDenialButton. Control always ends in bind,
 * which looks up both views, throws NullPointerException naming the first missing ID, and passes
 * the found views to the private constructor. Its fields are final, so a different view tree needs
 * a new binding.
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

public final class PopupWindowUserProfileSettingsDeleteAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDeletionApprovalButton;

  @NonNull
  public final TextView tvDeletionDenialButton;

  private PopupWindowUserProfileSettingsDeleteAccountBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvDeletionApprovalButton, @NonNull TextView tvDeletionDenialButton) {
    this.rootView = rootView;
    this.tvDeletionApprovalButton = tvDeletionApprovalButton;
    this.tvDeletionDenialButton = tvDeletionDenialButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout passed to bind, typed narrower than ViewBinding's View.
    return rootView;
  }

  @NonNull
  public static PopupWindowUserProfileSettingsDeleteAccountBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is left detached and without parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowUserProfileSettingsDeleteAccountBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_window_user_profile_settings_delete_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowUserProfileSettingsDeleteAccountBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // When tv_deletion_approval_button is missing, id still holds its value at the break, and
      // the message below names it.
      id = R.id.tv_deletion_approval_button;
      TextView tvDeletionApprovalButton = ViewBindings.findChildViewById(rootView, id);
      if (tvDeletionApprovalButton == null) {
        break missingId;
      }

      id = R.id.tv_deletion_denial_button;
      TextView tvDeletionDenialButton = ViewBindings.findChildViewById(rootView, id);
      if (tvDeletionDenialButton == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout and throws ClassCastException
      // otherwise.
      return new PopupWindowUserProfileSettingsDeleteAccountBinding((LinearLayout) rootView,
          tvDeletionApprovalButton, tvDeletionDenialButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
