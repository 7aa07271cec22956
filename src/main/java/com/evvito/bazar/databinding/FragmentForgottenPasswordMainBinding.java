/*
 * Gives typed access to an email input, a send button and the root of the
 * fragment_forgotten_password_main layout. Creation follows the inflate-then-bind path, and bind
 * either returns a binding with all three fields set or throws, naming the first absent id.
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

public final class FragmentForgottenPasswordMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etEmailInput;

  @NonNull
  public final LinearLayout llForgottenPassword;

  @NonNull
  public final TextView tvForgottenPasswordSendButton;

  private FragmentForgottenPasswordMainBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etEmailInput, @NonNull LinearLayout llForgottenPassword,
      @NonNull TextView tvForgottenPasswordSendButton) {
    this.rootView = rootView;
    this.etEmailInput = etEmailInput;
    this.llForgottenPassword = llForgottenPassword;
    this.tvForgottenPasswordSendButton = tvForgottenPasswordSendButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgottenPasswordMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForgottenPasswordMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind always receives the layout's own root even when it is
    // then added to parent.
    View root = inflater.inflate(R.layout.fragment_forgotten_password_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgottenPasswordMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Only the two child lookups can fail; e.g. if et_email_input is absent, id still holds it
    // when the block is left and the send button is never searched.
    missingId: {
      id = R.id.et_email_input;
      EditText etEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (etEmailInput == null) {
        break missingId;
      }

      // No lookup happens here: the root itself is reused, so llForgottenPassword and getRoot()
      // return the same object and this step can never break out of the block.
      LinearLayout llForgottenPassword = (LinearLayout) rootView;

      id = R.id.tv_forgotten_password_send_button;
      TextView tvForgottenPasswordSendButton = ViewBindings.findChildViewById(rootView, id);
      if (tvForgottenPasswordSendButton == null) {
        break missingId;
      }

      return new FragmentForgottenPasswordMainBinding((LinearLayout) rootView, etEmailInput,
          llForgottenPassword, tvForgottenPasswordSendButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
