/*
 * Binds the layout for a confirmation popup about buying ad services with the wallet: a
 * LinearLayout root with a confirm Button, a decline Button and a TextView for the content.
 * Callers get an instance from either inflate overload, which both pass their inflated view to
 * bind, or from bind on a view they inflated themselves. bind resolves the three children in a
 * fixed order and either returns a binding with all of them set or throws, naming the first view
 * it could not find, so no partly filled binding exists.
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

/**
 * A view Binding object can inflate XML layout resources and provide type-safe references
 * to the views within them.
 */
public final class PopupWindowBuyAdServicesViaWalletConfirmationCheckupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bBuyPackagesWalletConfirmationConfirm;

  @NonNull
  public final Button bBuyPackagesWalletConfirmationDecline;

  @NonNull
  public final TextView tvBuyPackagesWalletConfirmationContent;

  /**
   * Private, so bind is the one way in and every field it receives has been checked for null.
   */
  private PopupWindowBuyAdServicesViaWalletConfirmationCheckupBinding(
      @NonNull LinearLayout rootView, @NonNull Button bBuyPackagesWalletConfirmationConfirm,
      @NonNull Button bBuyPackagesWalletConfirmationDecline,
      @NonNull TextView tvBuyPackagesWalletConfirmationContent) {
    this.rootView = rootView;
    this.bBuyPackagesWalletConfirmationConfirm = bBuyPackagesWalletConfirmationConfirm;
    this.bBuyPackagesWalletConfirmationDecline = bBuyPackagesWalletConfirmationDecline;
    this.tvBuyPackagesWalletConfirmationContent = tvBuyPackagesWalletConfirmationContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowBuyAdServicesViaWalletConfirmationCheckupBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attachment; the caller is left to place
    // the root, for example as popup content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowBuyAdServicesViaWalletConfirmationCheckupBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to compute layout params for the root; the explicit addView below
    // does the attaching. parent must be non-null whenever attachToParent is true, or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.popup_window_buy_ad_services_via_wallet_confirmation_checkup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowBuyAdServicesViaWalletConfirmationCheckupBinding bind(
      @NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.b_buy_packages_wallet_confirmation_confirm;
      // Lookups go confirm, decline, then content; for example, with only the content view absent,
      // the first two succeed and the exception names tv_buy_packages_wallet_confirmation_content.
      Button bBuyPackagesWalletConfirmationConfirm = ViewBindings.findChildViewById(rootView, id);
      if (bBuyPackagesWalletConfirmationConfirm == null) {
        break missingId;
      }

      id = R.id.b_buy_packages_wallet_confirmation_decline;
      Button bBuyPackagesWalletConfirmationDecline = ViewBindings.findChildViewById(rootView, id);
      if (bBuyPackagesWalletConfirmationDecline == null) {
        break missingId;
      }

      id = R.id.tv_buy_packages_wallet_confirmation_content;
      TextView tvBuyPackagesWalletConfirmationContent = ViewBindings.findChildViewById(rootView, id);
      if (tvBuyPackagesWalletConfirmationContent == null) {
        break missingId;
      }

      // The passed root must be a LinearLayout, or this cast throws a ClassCastException.
      return new PopupWindowBuyAdServicesViaWalletConfirmationCheckupBinding((LinearLayout) rootView,
          bBuyPackagesWalletConfirmationConfirm, bBuyPackagesWalletConfirmationDecline,
          tvBuyPackagesWalletConfirmationContent);
    }
    // Only reached by a break; the failing id is turned into its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
