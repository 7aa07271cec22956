/*
 * Gives typed access to the views of one invoice history row. Either inflate overload loads the
 * row layout and passes its root to bind. bind looks up each required child by id and builds the
 * holder only once all five are found; otherwise it throws a NullPointerException that names the
 * first missing id. The root FrameLayout is stored twice, as the private root and as
 * flInvoiceHistory.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class InvoiceHistoryListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as the one getRoot returns, since bind passes the root view for both arguments.
   */
  @NonNull
  public final FrameLayout flInvoiceHistory;

  @NonNull
  public final TextView tvInvoiceHistoryDate;

  @NonNull
  public final TextView tvInvoiceHistoryLabel;

  @NonNull
  public final ImageView tvInvoiceHistoryPdfIcon;

  @NonNull
  public final TextView tvInvoiceHistoryPrice;

  @NonNull
  public final TextView tvInvoiceHistoryText;

  private InvoiceHistoryListItemBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flInvoiceHistory, @NonNull TextView tvInvoiceHistoryDate,
      @NonNull TextView tvInvoiceHistoryLabel, @NonNull ImageView tvInvoiceHistoryPdfIcon,
      @NonNull TextView tvInvoiceHistoryPrice, @NonNull TextView tvInvoiceHistoryText) {
    this.rootView = rootView;
    this.flInvoiceHistory = flInvoiceHistory;
    this.tvInvoiceHistoryDate = tvInvoiceHistoryDate;
    this.tvInvoiceHistoryLabel = tvInvoiceHistoryLabel;
    this.tvInvoiceHistoryPdfIcon = tvInvoiceHistoryPdfIcon;
    this.tvInvoiceHistoryPrice = tvInvoiceHistoryPrice;
    this.tvInvoiceHistoryText = tvInvoiceHistoryText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InvoiceHistoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the row gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InvoiceHistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // but still return the row itself, which is what bind needs.
    View root = inflater.inflate(R.layout.invoice_history_list_item, parent, false);
    // Only a true flag reaches addView, and that call needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvoiceHistoryListItemBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root of another type fails with
      // ClassCastException, not with the missing-view error.
      FrameLayout flInvoiceHistory = (FrameLayout) rootView;

      id = R.id.tv_invoice_history_date;
      TextView tvInvoiceHistoryDate = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceHistoryDate == null) {
        break missingId;
      }

      id = R.id.tv_invoice_history_label;
      TextView tvInvoiceHistoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceHistoryLabel == null) {
        break missingId;
      }

      id = R.id.tv_invoice_history_pdf_icon;
      ImageView tvInvoiceHistoryPdfIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceHistoryPdfIcon == null) {
        break missingId;
      }

      id = R.id.tv_invoice_history_price;
      TextView tvInvoiceHistoryPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceHistoryPrice == null) {
        break missingId;
      }

      id = R.id.tv_invoice_history_text;
      TextView tvInvoiceHistoryText = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceHistoryText == null) {
        break missingId;
      }

      return new InvoiceHistoryListItemBinding((FrameLayout) rootView, flInvoiceHistory,
          tvInvoiceHistoryDate, tvInvoiceHistoryLabel, tvInvoiceHistoryPdfIcon,
          tvInvoiceHistoryPrice, tvInvoiceHistoryText);
    }
    // Lookups run in a fixed order, so if both the date and price views are absent the message
    // names the date id, converted here to its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
