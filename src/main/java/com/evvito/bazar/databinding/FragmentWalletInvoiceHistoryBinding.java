/*
 * Binds the fragment_wallet_invoice_history layout, whose root is a ScrollView, to five typed
 * fields: two RecyclerViews and three TextViews. Both inflate overloads hand the new root to bind,
 * which finds each child in order and builds the binding only when all five exist; otherwise it
 * throws with the name of the first absent id.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentWalletInvoiceHistoryBinding implements ViewBinding {
  /**
   * Returned by getRoot with its ScrollView type, so callers can use it without casting.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RecyclerView rvInvoicesPaymentsHistory;

  @NonNull
  public final RecyclerView rvWaitingInvoicePayments;

  @NonNull
  public final TextView tvInvoicesPaymentsHistory;

  @NonNull
  public final TextView tvShowMoreInvoicePayments;

  @NonNull
  public final TextView tvWaitingInvoicePayments;

  private FragmentWalletInvoiceHistoryBinding(@NonNull ScrollView rootView,
      @NonNull RecyclerView rvInvoicesPaymentsHistory,
      @NonNull RecyclerView rvWaitingInvoicePayments, @NonNull TextView tvInvoicesPaymentsHistory,
      @NonNull TextView tvShowMoreInvoicePayments,
      @NonNull TextView tvWaitingInvoicePayments) {
    this.rootView = rootView;
    this.rvInvoicesPaymentsHistory = rvInvoicesPaymentsHistory;
    this.rvWaitingInvoicePayments = rvWaitingInvoicePayments;
    this.tvInvoicesPaymentsHistory = tvInvoicesPaymentsHistory;
    this.tvShowMoreInvoicePayments = tvShowMoreInvoicePayments;
    this.tvWaitingInvoicePayments = tvWaitingInvoicePayments;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWalletInvoiceHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing no parent and false: the root is created without parent layout params and
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWalletInvoiceHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the layout root, which bind needs;
    // the root is added to the parent afterwards only when asked, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_wallet_invoice_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWalletInvoiceHistoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in this fixed order, so if both rv_invoices_payments_history and
      // tv_show_more_invoice_payments were missing, the error would name
      // rv_invoices_payments_history.
      id = R.id.rv_invoices_payments_history;
      RecyclerView rvInvoicesPaymentsHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvInvoicesPaymentsHistory == null) {
        break missingId;
      }

      id = R.id.rv_waiting_invoice_payments;
      RecyclerView rvWaitingInvoicePayments = ViewBindings.findChildViewById(rootView, id);
      if (rvWaitingInvoicePayments == null) {
        break missingId;
      }

      id = R.id.tv_invoices_payments_history;
      TextView tvInvoicesPaymentsHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoicesPaymentsHistory == null) {
        break missingId;
      }

      id = R.id.tv_show_more_invoice_payments;
      TextView tvShowMoreInvoicePayments = ViewBindings.findChildViewById(rootView, id);
      if (tvShowMoreInvoicePayments == null) {
        break missingId;
      }

      id = R.id.tv_waiting_invoice_payments;
      TextView tvWaitingInvoicePayments = ViewBindings.findChildViewById(rootView, id);
      if (tvWaitingInvoicePayments == null) {
        break missingId;
      }

      // The cast requires the view given to bind to be a ScrollView; a different root throws
      // ClassCastException even when all five children are present.
      return new FragmentWalletInvoiceHistoryBinding((ScrollView) rootView,
          rvInvoicesPaymentsHistory, rvWaitingInvoicePayments, tvInvoicesPaymentsHistory,
          tvShowMoreInvoicePayments, tvWaitingInvoicePayments);
    }
    // id still holds the id of the lookup that broke out, and getResourceName turns it into the
    // readable resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
