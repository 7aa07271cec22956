/*
 * Binds the login screen layout, a ScrollView root, to twelve required child views: two text
 * inputs, two frame layouts, an image, three linear layouts and four text views. inflate creates
 * the tree and passes it to bind, which resolves each id in the order the fields are declared. A
 * binding is returned only when every view exists; the first absent one stops the search and
 * raises an exception naming it, so later ids are never looked up. Fields are final and set once
 * in the private constructor.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The root is kept private and exposed only through getRoot(), which returns it typed as a
   * ScrollView rather than a plain View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText etLoginEmailInput;

  @NonNull
  public final EditText etLoginPasswordInput;

  @NonNull
  public final FrameLayout flForgottenPasswordLink;

  @NonNull
  public final FrameLayout flLoginShowHidePassword;

  @NonNull
  public final ImageView ivLoginShowHidePasswordImage;

  @NonNull
  public final LinearLayout llErrorDeactivatedProfileWrapper;

  @NonNull
  public final LinearLayout llGoogleLoginButton;

  @NonNull
  public final LinearLayout llRegistrationLink;

  @NonNull
  public final TextView tvDeactivatedProfileLoginActivationRequest;

  @NonNull
  public final TextView tvLoginButton;

  @NonNull
  public final TextView tvLoginError;

  @NonNull
  public final TextView tvTermsAndConditionsText;

  /**
   * Private so that instances come only from bind, which passes views it found under the same
   * root.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull EditText etLoginEmailInput,
      @NonNull EditText etLoginPasswordInput, @NonNull FrameLayout flForgottenPasswordLink,
      @NonNull FrameLayout flLoginShowHidePassword, @NonNull ImageView ivLoginShowHidePasswordImage,
      @NonNull LinearLayout llErrorDeactivatedProfileWrapper,
      @NonNull LinearLayout llGoogleLoginButton, @NonNull LinearLayout llRegistrationLink,
      @NonNull TextView tvDeactivatedProfileLoginActivationRequest,
      @NonNull TextView tvLoginButton, @NonNull TextView tvLoginError,
      @NonNull TextView tvTermsAndConditionsText) {
    this.rootView = rootView;
    this.etLoginEmailInput = etLoginEmailInput;
    this.etLoginPasswordInput = etLoginPasswordInput;
    this.flForgottenPasswordLink = flForgottenPasswordLink;
    this.flLoginShowHidePassword = flLoginShowHidePassword;
    this.ivLoginShowHidePasswordImage = ivLoginShowHidePasswordImage;
    this.llErrorDeactivatedProfileWrapper = llErrorDeactivatedProfileWrapper;
    this.llGoogleLoginButton = llGoogleLoginButton;
    this.llRegistrationLink = llRegistrationLink;
    this.tvDeactivatedProfileLoginActivationRequest = tvDeactivatedProfileLoginActivationRequest;
    this.tvLoginButton = tvLoginButton;
    this.tvLoginError = tvLoginError;
    this.tvTermsAndConditionsText = tvTermsAndConditionsText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root is inflated standalone and never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to the inflater even when attaching, so a non-null parent still supplies
    // layout params while the actual add happens in the step below.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labelled block lets each failed lookup jump straight to the error path with id still set
    // to the view that was not found.
    missingId: {
      // If both the email input and the password input are missing, only the email id is reported,
      // because the search stops at the first failure.
      id = R.id.et_login_email_input;
      EditText etLoginEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (etLoginEmailInput == null) {
        break missingId;
      }

      id = R.id.et_login_password_input;
      EditText etLoginPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (etLoginPasswordInput == null) {
        break missingId;
      }

      id = R.id.fl_forgotten_password_link;
      FrameLayout flForgottenPasswordLink = ViewBindings.findChildViewById(rootView, id);
      if (flForgottenPasswordLink == null) {
        break missingId;
      }

      id = R.id.fl_login_show_hide_password;
      FrameLayout flLoginShowHidePassword = ViewBindings.findChildViewById(rootView, id);
      if (flLoginShowHidePassword == null) {
        break missingId;
      }

      id = R.id.iv_login_show_hide_password_image;
      ImageView ivLoginShowHidePasswordImage = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginShowHidePasswordImage == null) {
        break missingId;
      }

      id = R.id.ll_error_deactivated_profile_wrapper;
      LinearLayout llErrorDeactivatedProfileWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llErrorDeactivatedProfileWrapper == null) {
        break missingId;
      }

      id = R.id.ll_google_login_button;
      LinearLayout llGoogleLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (llGoogleLoginButton == null) {
        break missingId;
      }

      id = R.id.ll_registration_link;
      LinearLayout llRegistrationLink = ViewBindings.findChildViewById(rootView, id);
      if (llRegistrationLink == null) {
        break missingId;
      }

      id = R.id.tv_deactivated_profile_login_activation_request;
      TextView tvDeactivatedProfileLoginActivationRequest = ViewBindings.findChildViewById(rootView, id);
      if (tvDeactivatedProfileLoginActivationRequest == null) {
        break missingId;
      }

      id = R.id.tv_login_button;
      TextView tvLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginButton == null) {
        break missingId;
      }

      id = R.id.tv_login_error;
      TextView tvLoginError = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginError == null) {
        break missingId;
      }

      id = R.id.tv_terms_and_conditions_text;
      TextView tvTermsAndConditionsText = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsAndConditionsText == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeeded; the root cast can still fail with
      // ClassCastException if the layout root is not a ScrollView.
      return new ActivityLoginBinding((ScrollView) rootView, etLoginEmailInput, etLoginPasswordInput,
          flForgottenPasswordLink, flLoginShowHidePassword, ivLoginShowHidePasswordImage,
          llErrorDeactivatedProfileWrapper, llGoogleLoginButton, llRegistrationLink,
          tvDeactivatedProfileLoginActivationRequest, tvLoginButton, tvLoginError,
          tvTermsAndConditionsText);
    }
    // Converts the failing numeric id into its resource name; e.g. a layout lacking the error text
    // view yields a message ending in id/tv_login_error.
    String missingId = rootView.getResources().getResourceName(id);
    // Here NullPointerException signals a required view absent from the inflated layout, not a
    // null argument.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
