/*
 * Binds the activity_change_forgotten_password layout, a LinearLayout root holding three EditText
 * fields, a wrapper LinearLayout and two TextViews. inflate creates the tree detached, attaches it
 * to the parent when asked, and passes it to bind. bind searches the root for each view by id in a
 * fixed order and, at the first one not found, throws a NullPointerException carrying that id's
 * resource name; otherwise every field of the binding holds a found view.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

/**
 * Instances come only from bind, since the constructor is private, and every field is final, so a
 * binding always refers to the views of the one tree it was built from.
 */
public final class ActivityChangeForgottenPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etForgottenPasswordNewPassword;

  @NonNull
  public final EditText etForgottenPasswordNewPasswordRepeat;

  @NonNull
  public final EditText etLoginEmailInputDisabled;

  @NonNull
  public final LinearLayout llForgottenPasswordComponentsWrapper;

  @NonNull
  public final TextView tvForgottenPasswordActivityLink;

  @NonNull
  public final TextView tvForgottenPasswordError;

  /**
   * Takes views already found by bind; it makes no lookups or checks of its own.
   */
  private ActivityChangeForgottenPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etForgottenPasswordNewPassword,
      @NonNull EditText etForgottenPasswordNewPasswordRepeat,
      @NonNull EditText etLoginEmailInputDisabled,
      @NonNull LinearLayout llForgottenPasswordComponentsWrapper,
      @NonNull TextView tvForgottenPasswordActivityLink,
      @NonNull TextView tvForgottenPasswordError) {
    this.rootView = rootView;
    this.etForgottenPasswordNewPassword = etForgottenPasswordNewPassword;
    this.etForgottenPasswordNewPasswordRepeat = etForgottenPasswordNewPasswordRepeat;
    this.etLoginEmailInputDisabled = etLoginEmailInputDisabled;
    this.llForgottenPasswordComponentsWrapper = llForgottenPasswordComponentsWrapper;
    this.tvForgottenPasswordActivityLink = tvForgottenPasswordActivityLink;
    this.tvForgottenPasswordError = tvForgottenPasswordError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeForgottenPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeForgottenPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout root itself rather than
    // the parent, which bind needs.
    View root = inflater.inflate(R.layout.activity_change_forgotten_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeForgottenPasswordBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    // Each step sets id before its lookup so that, on a break, id names exactly the view that was
    // missing.
    missingId: {
      id = R.id.et_forgotten_password_new_password;
      EditText etForgottenPasswordNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etForgottenPasswordNewPassword == null) {
        break missingId;
      }

      id = R.id.et_forgotten_password_new_password_repeat;
      EditText etForgottenPasswordNewPasswordRepeat = ViewBindings.findChildViewById(rootView, id);
      if (etForgottenPasswordNewPasswordRepeat == null) {
        break missingId;
      }

      id = R.id.et_login_email_input_disabled;
      EditText etLoginEmailInputDisabled = ViewBindings.findChildViewById(rootView, id);
      if (etLoginEmailInputDisabled == null) {
        break missingId;
      }

      id = R.id.ll_forgotten_password_components_wrapper;
      // findChildViewById searches the root's descendants, so each view may be nested at any
      // depth, for example inside this wrapper.
      LinearLayout llForgottenPasswordComponentsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llForgottenPasswordComponentsWrapper == null) {
        break missingId;
      }

      id = R.id.tv_forgotten_password_activity_link;
      TextView tvForgottenPasswordActivityLink = ViewBindings.findChildViewById(rootView, id);
      if (tvForgottenPasswordActivityLink == null) {
        break missingId;
      }

      id = R.id.tv_forgotten_password_error;
      TextView tvForgottenPasswordError = ViewBindings.findChildViewById(rootView, id);
      if (tvForgottenPasswordError == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; a top view of another type would throw
      // ClassCastException.
      return new ActivityChangeForgottenPasswordBinding((LinearLayout) rootView,
          etForgottenPasswordNewPassword, etForgottenPasswordNewPasswordRepeat,
          etLoginEmailInputDisabled, llForgottenPasswordComponentsWrapper,
          tvForgottenPasswordActivityLink, tvForgottenPasswordError);
    }
    // Reached only after a break, for example when tv_forgotten_password_error is absent, giving a
    // message that ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
