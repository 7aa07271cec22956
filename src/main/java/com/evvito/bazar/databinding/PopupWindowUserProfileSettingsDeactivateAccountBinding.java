/*
 * Holds the views of the popup_window_user_profile_settings_deactivate_account layout: a
 * LinearLayout root and two TextViews, tvDeactivationApprovalButton and
 * tvDeactivationDenialButton. Both inflate overloads inflate and then bind. bind finds each
 * TextView under the root, fails fast with the resource name of the first one missing, and
 * otherwise builds an instance whose fields never change.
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

public final class PopupWindowUserProfileSettingsDeactivateAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as TextView, so a layout that uses a TextView subclass such as Button still binds,
   * but only TextView methods are available without a cast.
   */
  @NonNull
  public final TextView tvDeactivationApprovalButton;

  @NonNull
  public final TextView tvDeactivationDenialButton;

  private PopupWindowUserProfileSettingsDeactivateAccountBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvDeactivationApprovalButton, @NonNull TextView tvDeactivationDenialButton) {
    this.rootView = rootView;
    this.tvDeactivationApprovalButton = tvDeactivationApprovalButton;
    this.tvDeactivationDenialButton = tvDeactivationDenialButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowUserProfileSettingsDeactivateAccountBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowUserProfileSettingsDeactivateAccountBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only for layout params. Attaching, if asked, happens on the
    // next lines and requires parent to be non-null.
    View root = inflater.inflate(R.layout.popup_window_user_profile_settings_deactivate_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowUserProfileSettingsDeactivateAccountBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // The approval view is searched first, so its ID is the one reported when both are absent.
      id = R.id.tv_deactivation_approval_button;
      TextView tvDeactivationApprovalButton = ViewBindings.findChildViewById(rootView, id);
      if (tvDeactivationApprovalButton == null) {
        break missingId;
      }

      id = R.id.tv_deactivation_denial_button;
      TextView tvDeactivationDenialButton = ViewBindings.findChildViewById(rootView, id);
      if (tvDeactivationDenialButton == null) {
        break missingId;
      }

      return new PopupWindowUserProfileSettingsDeactivateAccountBinding((LinearLayout) rootView,
          tvDeactivationApprovalButton, tvDeactivationDenialButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
