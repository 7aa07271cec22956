/*
 * Gives typed access to the views of one invoice history row in its waiting form, an arrow image
 * and four text views. The inflate overloads load the layout and hand its root to bind. bind
 * resolves every child by id and throws a NullPointerException naming the first id it cannot find.
 * The root is cast to FrameLayout only after all lookups succeed.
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

public final class InvoiceHistoryWaitingListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivInvoiceHistoryWaitingArrow;

  @NonNull
  public final TextView tvInvoiceHistoryWaitingAdditionalInformation;

  @NonNull
  public final TextView tvInvoiceHistoryWaitingDate;

  @NonNull
  public final TextView tvInvoiceHistoryWaitingLabel;

  @NonNull
  public final TextView tvInvoiceHistoryWaitingPrice;

  private InvoiceHistoryWaitingListItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivInvoiceHistoryWaitingArrow,
      @NonNull TextView tvInvoiceHistoryWaitingAdditionalInformation,
      @NonNull TextView tvInvoiceHistoryWaitingDate, @NonNull TextView tvInvoiceHistoryWaitingLabel,
      @NonNull TextView tvInvoiceHistoryWaitingPrice) {
    this.rootView = rootView;
    this.ivInvoiceHistoryWaitingArrow = ivInvoiceHistoryWaitingArrow;
    this.tvInvoiceHistoryWaitingAdditionalInformation = tvInvoiceHistoryWaitingAdditionalInformation;
    this.tvInvoiceHistoryWaitingDate = tvInvoiceHistoryWaitingDate;
    this.tvInvoiceHistoryWaitingLabel = tvInvoiceHistoryWaitingLabel;
    this.tvInvoiceHistoryWaitingPrice = tvInvoiceHistoryWaitingPrice;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InvoiceHistoryWaitingListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment; the caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InvoiceHistoryWaitingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can derive layout params from it. Attaching is left
    // to the next step so that the row, not the parent, is returned.
    View root = inflater.inflate(R.layout.invoice_history_waiting_list_item, parent, false);
    // A true flag with a null parent fails here, because addView is called on parent directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvoiceHistoryWaitingListItemBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // Lookup order sets which id is reported: if the arrow and the date are both absent, the
      // arrow id is named.
      id = R.id.iv_invoice_history_waiting_arrow;
      ImageView ivInvoiceHistoryWaitingArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivInvoiceHistoryWaitingArrow == null) {
        break missingId;
      }

      id = R.id.tv_invoice_history_waiting_additional_information;
      // findChildViewById is generic, so if this id sits on a view that is not a TextView, the
      // assignment throws ClassCastException instead of breaking out.
      TextView tvInvoiceHistoryWaitingAdditionalInformation = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceHistoryWaitingAdditionalInformation == null) {
        break missingId;
      }

      id = R.id.tv_invoice_history_waiting_date;
      TextView tvInvoiceHistoryWaitingDate = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceHistoryWaitingDate == null) {
        break missingId;
      }

      id = R.id.tv_invoice_history_waiting_label;
      TextView tvInvoiceHistoryWaitingLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceHistoryWaitingLabel == null) {
        break missingId;
      }

      id = R.id.tv_invoice_history_waiting_price;
      TextView tvInvoiceHistoryWaitingPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceHistoryWaitingPrice == null) {
        break missingId;
      }

      // The root cast comes after every lookup, so a root that is not a FrameLayout passes all
      // checks and then fails here with ClassCastException.
      return new InvoiceHistoryWaitingListItemBinding((FrameLayout) rootView,
          ivInvoiceHistoryWaitingArrow, tvInvoiceHistoryWaitingAdditionalInformation,
          tvInvoiceHistoryWaitingDate, tvInvoiceHistoryWaitingLabel,
          tvInvoiceHistoryWaitingPrice);
    }
    // getResourceName maps the int id back to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
