/*
 * Binds the fragment_password_settings layout, a ScrollView root with three EditText and four
 * TextView children, to typed references. inflate loads the layout, attaches it only on request,
 * and passes it to bind. bind finds the seven children by ID in a fixed order and builds the
 * binding only if all of them are present. A missing child ends in a NullPointerException naming
 * its resource; a non-ScrollView root fails the cast.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentPasswordSettingsBinding implements ViewBinding {
  /**
   * ScrollView root returned through getRoot.
   */
  private final ScrollView rootView;

  /**
   * The three EditText fields come from the et_ IDs and the four TextView fields from the tv_ IDs
   * of the same snake_case names; each is assigned once.
   */
  public final EditText etNewPassword;

  public final EditText etNewPasswordRepeat;

  public final EditText etOldPassword;

  public final TextView tvChangePasswordButton;

  public final TextView tvNewPasswordError;

  public final TextView tvNewPasswordRepeatError;

  public final TextView tvOldPasswordError;

  /**
   * Private, so instances come only from bind after every child has been found.
   */
  private FragmentPasswordSettingsBinding(ScrollView rootView, EditText etNewPassword,
      EditText etNewPasswordRepeat, EditText etOldPassword, TextView tvChangePasswordButton,
      TextView tvNewPasswordError, TextView tvNewPasswordRepeatError, TextView tvOldPasswordError) {
    this.rootView = rootView;
    this.etNewPassword = etNewPassword;
    this.etNewPasswordRepeat = etNewPasswordRepeat;
    this.etOldPassword = etOldPassword;
    this.tvChangePasswordButton = tvChangePasswordButton;
    this.tvNewPasswordError = tvNewPasswordError;
    this.tvNewPasswordRepeatError = tvNewPasswordRepeatError;
    this.tvOldPasswordError = tvOldPasswordError;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent; the caller must attach getRoot() itself.
   */
  public static FragmentPasswordSettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentPasswordSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only informs the root's layout parameters here; attachment is left to the
    // explicit addView.
    View view = inflater.inflate(R.layout.fragment_password_settings, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public static FragmentPasswordSettingsBinding bind(View view) {
    // Looks up each required child; the first missing one is reported by its resource name.
      EditText etNewPassword;
      // Set before each lookup, so the error path after the block knows which ID failed.
      int id;
      // Any null result breaks out of this block, skipping the later lookups and the constructor.
      missingId: {
        id = R.id.et_new_password;
        // Only descendants of view are searched, and null is returned when none matches.
        etNewPassword = ViewBindings.findChildViewById(view, id);
        if (etNewPassword == null) {
          break missingId;
        }

        EditText etNewPasswordRepeat;
        id = R.id.et_new_password_repeat;
        etNewPasswordRepeat = ViewBindings.findChildViewById(view, id);
        if (etNewPasswordRepeat == null) {
          break missingId;
        }

        EditText etOldPassword;
        // The old-password field is looked up after both new-password fields, so with several
        // EditTexts missing, et_new_password is reported first.
        id = R.id.et_old_password;
        etOldPassword = ViewBindings.findChildViewById(view, id);
        if (etOldPassword == null) {
          break missingId;
        }

        TextView tvChangePasswordButton;
        id = R.id.tv_change_password_button;
        tvChangePasswordButton = ViewBindings.findChildViewById(view, id);
        if (tvChangePasswordButton == null) {
          break missingId;
        }

        // The error TextViews are all checked after the button, so a missing button is reported
        // ahead of any missing error text.
        TextView tvNewPasswordError;
        id = R.id.tv_new_password_error;
        tvNewPasswordError = ViewBindings.findChildViewById(view, id);
        if (tvNewPasswordError == null) {
          break missingId;
        }

        TextView tvNewPasswordRepeatError;
        id = R.id.tv_new_password_repeat_error;
        tvNewPasswordRepeatError = ViewBindings.findChildViewById(view, id);
        if (tvNewPasswordRepeatError == null) {
          break missingId;
        }

        TextView tvOldPasswordError;
        id = R.id.tv_old_password_error;
        tvOldPasswordError = ViewBindings.findChildViewById(view, id);
        if (tvOldPasswordError == null) {
          break missingId;
        }

        // Reached only when all seven lookups succeeded.
        return new FragmentPasswordSettingsBinding((ScrollView) view, etNewPassword,
            etNewPasswordRepeat, etOldPassword, tvChangePasswordButton, tvNewPasswordError,
            tvNewPasswordRepeatError, tvOldPasswordError);
      }
      // getResourceName yields the package:type/entry form, for example
      // "<package>:id/tv_old_password_error" when that view is absent.
      String missingId = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
