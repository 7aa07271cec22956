/*
 * Binds the fragment_wallet_menu layout, rooted at a ConstraintLayout, to four ImageViews and four
 * LinearLayouts held in final public fields. Callers either inflate the layout, which hands the
 * new root to bind, or pass an existing root to bind themselves. bind looks up the eight children
 * in a fixed order and throws on the first one it cannot find, so a returned binding never holds a
 * null view.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

/**
 * Each ImageView and LinearLayout field is fetched by its own id; binding checks only that each
 * one exists under the root, not how they are nested.
 */
public final class FragmentWalletMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivActivePackages;

  @NonNull
  public final ImageView ivBuyPackages;

  @NonNull
  public final ImageView ivInvoicesHistory;

  @NonNull
  public final ImageView ivTopUpWallet;

  @NonNull
  public final LinearLayout llActivePackages;

  @NonNull
  public final LinearLayout llBuyPackages;

  @NonNull
  public final LinearLayout llInvoicesHistory;

  @NonNull
  public final LinearLayout llTopUpWallet;

  /**
   * Private, so instances come only from bind; it stores each argument unchecked, relying on bind
   * having found all eight.
   */
  private FragmentWalletMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivActivePackages, @NonNull ImageView ivBuyPackages,
      @NonNull ImageView ivInvoicesHistory, @NonNull ImageView ivTopUpWallet,
      @NonNull LinearLayout llActivePackages, @NonNull LinearLayout llBuyPackages,
      @NonNull LinearLayout llInvoicesHistory, @NonNull LinearLayout llTopUpWallet) {
    this.rootView = rootView;
    this.ivActivePackages = ivActivePackages;
    this.ivBuyPackages = ivBuyPackages;
    this.ivInvoicesHistory = ivInvoicesHistory;
    this.ivTopUpWallet = ivTopUpWallet;
    this.llActivePackages = llActivePackages;
    this.llBuyPackages = llBuyPackages;
    this.llInvoicesHistory = llInvoicesHistory;
    this.llTopUpWallet = llTopUpWallet;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWalletMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with false, so the root gets no parent layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWalletMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root rather than the parent;
    // attaching, when requested, happens on the next line.
    View root = inflater.inflate(R.layout.fragment_wallet_menu, parent, false);
    // A true attachToParent with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWalletMenuBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      // The four ImageViews are looked up before the four LinearLayouts; with a layout missing
      // both iv_top_up_wallet and ll_active_packages, the thrown message names iv_top_up_wallet.
      id = R.id.iv_active_packages;
      // A view found under this id but of a type other than ImageView fails the cast with
      // ClassCastException rather than being reported as missing.
      ImageView ivActivePackages = ViewBindings.findChildViewById(rootView, id);
      if (ivActivePackages == null) {
        break missingId;
      }

      id = R.id.iv_buy_packages;
      ImageView ivBuyPackages = ViewBindings.findChildViewById(rootView, id);
      if (ivBuyPackages == null) {
        break missingId;
      }

      id = R.id.iv_invoices_history;
      ImageView ivInvoicesHistory = ViewBindings.findChildViewById(rootView, id);
      if (ivInvoicesHistory == null) {
        break missingId;
      }

      id = R.id.iv_top_up_wallet;
      ImageView ivTopUpWallet = ViewBindings.findChildViewById(rootView, id);
      if (ivTopUpWallet == null) {
        break missingId;
      }

      id = R.id.ll_active_packages;
      LinearLayout llActivePackages = ViewBindings.findChildViewById(rootView, id);
      if (llActivePackages == null) {
        break missingId;
      }

      id = R.id.ll_buy_packages;
      LinearLayout llBuyPackages = ViewBindings.findChildViewById(rootView, id);
      if (llBuyPackages == null) {
        break missingId;
      }

      id = R.id.ll_invoices_history;
      LinearLayout llInvoicesHistory = ViewBindings.findChildViewById(rootView, id);
      if (llInvoicesHistory == null) {
        break missingId;
      }

      id = R.id.ll_top_up_wallet;
      LinearLayout llTopUpWallet = ViewBindings.findChildViewById(rootView, id);
      if (llTopUpWallet == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the cast throws ClassCastException unless
      // the root passed to bind is a ConstraintLayout.
      return new FragmentWalletMenuBinding((ConstraintLayout) rootView, ivActivePackages,
          ivBuyPackages, ivInvoicesHistory, ivTopUpWallet, llActivePackages, llBuyPackages,
          llInvoicesHistory, llTopUpWallet);
    }
    // id is the id whose lookup broke out of the block, turned into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
