/*
 * Inflates or binds a screen whose root is a ScrollView and resolves four required child views:
 * two linear layouts and two text views. inflate creates the tree and delegates to bind, which
 * looks each id up in a fixed order. The binding is built only once all four are found; the first
 * missing one aborts with an exception naming that id.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class ActivityLimitsBuyPackagesBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout llBuyPackagesButton;

  @NonNull
  public final LinearLayout llBuyPackagesWrapper;

  @NonNull
  public final TextView tvBuyPackagesFinalPrice;

  @NonNull
  public final TextView tvBuyPackagesWalletAmount;

  private ActivityLimitsBuyPackagesBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout llBuyPackagesButton, @NonNull LinearLayout llBuyPackagesWrapper,
      @NonNull TextView tvBuyPackagesFinalPrice, @NonNull TextView tvBuyPackagesWalletAmount) {
    this.rootView = rootView;
    this.llBuyPackagesButton = llBuyPackagesButton;
    this.llBuyPackagesWrapper = llBuyPackagesWrapper;
    this.tvBuyPackagesFinalPrice = tvBuyPackagesFinalPrice;
    this.tvBuyPackagesWalletAmount = tvBuyPackagesWalletAmount;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLimitsBuyPackagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLimitsBuyPackagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_limits_buy_packages, parent, false);
    // The inflater was told not to attach, so the parent only supplies layout params and the add
    // happens here on request; parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLimitsBuyPackagesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any break leaves this block with id still holding the id that failed, skipping the return
    // and reaching the throw below.
    missingId: {
      id = R.id.ll_buy_packages_button;
      LinearLayout llBuyPackagesButton = ViewBindings.findChildViewById(rootView, id);
      if (llBuyPackagesButton == null) {
        break missingId;
      }

      id = R.id.ll_buy_packages_wrapper;
      LinearLayout llBuyPackagesWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llBuyPackagesWrapper == null) {
        break missingId;
      }

      id = R.id.tv_buy_packages_final_price;
      TextView tvBuyPackagesFinalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvBuyPackagesFinalPrice == null) {
        break missingId;
      }

      id = R.id.tv_buy_packages_wallet_amount;
      TextView tvBuyPackagesWalletAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvBuyPackagesWalletAmount == null) {
        break missingId;
      }

      // The root cast runs only after every child is found, so a root that is not a ScrollView
      // throws ClassCastException here.
      return new ActivityLimitsBuyPackagesBinding((ScrollView) rootView, llBuyPackagesButton,
          llBuyPackagesWrapper, tvBuyPackagesFinalPrice, tvBuyPackagesWalletAmount);
    }
    // getResourceName turns the numeric id into its readable name; e.g. if the wallet amount view
    // is absent, the message ends with id/tv_buy_packages_wallet_amount.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
