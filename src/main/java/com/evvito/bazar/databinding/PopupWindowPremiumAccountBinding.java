/*
 * Binds the three named children of the popup_window_premium_account layout, whose root must be a
 * LinearLayout, to final fields so callers reach the confirm and decline buttons and the message
 * text without their own lookups. Both inflate overloads end in bind, which does every lookup and
 * cast, so a binding exists only once all three children were found.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class PopupWindowPremiumAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bPremiumConfirm;

  @NonNull
  public final Button bPremiumDecline;

  @NonNull
  public final TextView tvPremiumAccountMessage;

  private PopupWindowPremiumAccountBinding(@NonNull LinearLayout rootView,
      @NonNull Button bPremiumConfirm, @NonNull Button bPremiumDecline,
      @NonNull TextView tvPremiumAccountMessage) {
    this.rootView = rootView;
    this.bPremiumConfirm = bPremiumConfirm;
    this.bPremiumDecline = bPremiumDecline;
    this.tvPremiumAccountMessage = tvPremiumAccountMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowPremiumAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowPremiumAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params resolved against it. Attaching is
    // done separately below, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.popup_window_premium_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowPremiumAccountBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // id keeps the last ID tried, so a break leaves it naming the missing view. For example, with
    // both buttons absent the message names b_premium_confirm, because it is checked first.
    missingId: {
      id = R.id.b_premium_confirm;
      Button bPremiumConfirm = ViewBindings.findChildViewById(rootView, id);
      if (bPremiumConfirm == null) {
        break missingId;
      }

      id = R.id.b_premium_decline;
      Button bPremiumDecline = ViewBindings.findChildViewById(rootView, id);
      if (bPremiumDecline == null) {
        break missingId;
      }

      id = R.id.tv_premium_account_message;
      TextView tvPremiumAccountMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPremiumAccountMessage == null) {
        break missingId;
      }

      // All three children were found at this point; the cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new PopupWindowPremiumAccountBinding((LinearLayout) rootView, bPremiumConfirm,
          bPremiumDecline, tvPremiumAccountMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
