/*
 * Inflates or wraps the fragment_registration_main layout and keeps final, typed references to its
 * root ScrollView and thirteen of its descendant views. Both inflate overloads end in bind, and
 * bind is the only caller of the private constructor. An instance therefore exists only after all
 * thirteen views have been found. If any required id is absent, bind throws at once with that id's
 * name, so no binding is ever left partly filled.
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
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView;

public final class FragmentRegistrationMainBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot; bind casts the incoming view to ScrollView, so
   * the layout's outermost element must be one.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Declared as the app's own BazaarSwitchCompatCheckboxView, so the element behind this id must
   * be that class or a subclass, or the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final BazaarSwitchCompatCheckboxView bsccvTermsAndConditionsSwitch;

  @NonNull
  public final EditText etPasswordRepeatInput;

  @NonNull
  public final EditText etRegistrationEmailInput;

  @NonNull
  public final EditText etRegistrationPasswordInput;

  @NonNull
  public final FrameLayout flRegistrationShowHidePassword;

  @NonNull
  public final ImageView ivRegistrationShowHidePasswordImage;

  @NonNull
  public final LinearLayout llGoogleRegisterButton;

  @NonNull
  public final LinearLayout llLoginLink;

  @NonNull
  public final TextView tvEmailError;

  @NonNull
  public final TextView tvPasswordError;

  @NonNull
  public final TextView tvPasswordRepeatError;

  @NonNull
  public final TextView tvRegistrationButton;

  @NonNull
  public final TextView tvTermsAndConditionsError;

  private FragmentRegistrationMainBinding(@NonNull ScrollView rootView,
      @NonNull BazaarSwitchCompatCheckboxView bsccvTermsAndConditionsSwitch,
      @NonNull EditText etPasswordRepeatInput, @NonNull EditText etRegistrationEmailInput,
      @NonNull EditText etRegistrationPasswordInput,
      @NonNull FrameLayout flRegistrationShowHidePassword,
      @NonNull ImageView ivRegistrationShowHidePasswordImage,
      @NonNull LinearLayout llGoogleRegisterButton, @NonNull LinearLayout llLoginLink,
      @NonNull TextView tvEmailError, @NonNull TextView tvPasswordError,
      @NonNull TextView tvPasswordRepeatError, @NonNull TextView tvRegistrationButton,
      @NonNull TextView tvTermsAndConditionsError) {
    this.rootView = rootView;
    this.bsccvTermsAndConditionsSwitch = bsccvTermsAndConditionsSwitch;
    this.etPasswordRepeatInput = etPasswordRepeatInput;
    this.etRegistrationEmailInput = etRegistrationEmailInput;
    this.etRegistrationPasswordInput = etRegistrationPasswordInput;
    this.flRegistrationShowHidePassword = flRegistrationShowHidePassword;
    this.ivRegistrationShowHidePasswordImage = ivRegistrationShowHidePasswordImage;
    this.llGoogleRegisterButton = llGoogleRegisterButton;
    this.llLoginLink = llLoginLink;
    this.tvEmailError = tvEmailError;
    this.tvPasswordError = tvPasswordError;
    this.tvPasswordRepeatError = tvPasswordRepeatError;
    this.tvRegistrationButton = tvRegistrationButton;
    this.tvTermsAndConditionsError = tvTermsAndConditionsError;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater cannot build LayoutParams for the root, so its layout_
   * attributes stay unapplied until someone adds it to a container.
   */
  @NonNull
  public static FragmentRegistrationMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because addView is called on it
   * directly.
   */
  @NonNull
  public static FragmentRegistrationMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches separately, so the parent only supplies layout parameters and bind
    // always receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_registration_main, parent, false);
    // Attachment happens before bind, so if a lookup then fails, the root stays attached to
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of fragment_registration_main; the cast to ScrollView waits until
   * all lookups succeed, so a missing id is reported before a wrong root type would be.
   */
  @NonNull
  public static FragmentRegistrationMainBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out
    // and its id is reported in the exception below.
    int id;
    // The label gives every failed check one exit, and id is declared outside it so the most
    // recently assigned value survives the break.
    missingId: {
      // Checks run in field order, so only the first missing view is named; e.g. if
      // et_registration_email_input and tv_email_error are both absent, the first two lookups
      // succeed, the third breaks, and the message names et_registration_email_input.
      id = R.id.bsccv_terms_and_conditions_switch;
      BazaarSwitchCompatCheckboxView bsccvTermsAndConditionsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (bsccvTermsAndConditionsSwitch == null) {
        break missingId;
      }

      id = R.id.et_password_repeat_input;
      EditText etPasswordRepeatInput = ViewBindings.findChildViewById(rootView, id);
      if (etPasswordRepeatInput == null) {
        break missingId;
      }

      id = R.id.et_registration_email_input;
      EditText etRegistrationEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (etRegistrationEmailInput == null) {
        break missingId;
      }

      id = R.id.et_registration_password_input;
      EditText etRegistrationPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (etRegistrationPasswordInput == null) {
        break missingId;
      }

      id = R.id.fl_registration_show_hide_password;
      FrameLayout flRegistrationShowHidePassword = ViewBindings.findChildViewById(rootView, id);
      if (flRegistrationShowHidePassword == null) {
        break missingId;
      }

      id = R.id.iv_registration_show_hide_password_image;
      ImageView ivRegistrationShowHidePasswordImage = ViewBindings.findChildViewById(rootView, id);
      if (ivRegistrationShowHidePasswordImage == null) {
        break missingId;
      }

      id = R.id.ll_google_register_button;
      LinearLayout llGoogleRegisterButton = ViewBindings.findChildViewById(rootView, id);
      if (llGoogleRegisterButton == null) {
        break missingId;
      }

      id = R.id.ll_login_link;
      LinearLayout llLoginLink = ViewBindings.findChildViewById(rootView, id);
      if (llLoginLink == null) {
        break missingId;
      }

      id = R.id.tv_email_error;
      TextView tvEmailError = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailError == null) {
        break missingId;
      }

      id = R.id.tv_password_error;
      TextView tvPasswordError = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordError == null) {
        break missingId;
      }

      id = R.id.tv_password_repeat_error;
      TextView tvPasswordRepeatError = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordRepeatError == null) {
        break missingId;
      }

      id = R.id.tv_registration_button;
      TextView tvRegistrationButton = ViewBindings.findChildViewById(rootView, id);
      if (tvRegistrationButton == null) {
        break missingId;
      }

      id = R.id.tv_terms_and_conditions_error;
      TextView tvTermsAndConditionsError = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsAndConditionsError == null) {
        break missingId;
      }

      // Reached only when none of the thirteen checks broke out.
      return new FragmentRegistrationMainBinding((ScrollView) rootView,
          bsccvTermsAndConditionsSwitch, etPasswordRepeatInput, etRegistrationEmailInput,
          etRegistrationPasswordInput, flRegistrationShowHidePassword,
          ivRegistrationShowHidePasswordImage, llGoogleRegisterButton, llLoginLink, tvEmailError,
          tvPasswordError, tvPasswordRepeatError, tvRegistrationButton, tvTermsAndConditionsError);
    }
    // Turns the numeric id left by the failed check into a resource name of the form
    // package:id/entry, so the message points at the layout element.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing here catches it, so it propagates out of bind and out of either inflate overload.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
