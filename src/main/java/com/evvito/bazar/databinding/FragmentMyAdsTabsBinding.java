/*
 * Binds the fragment_my_ads_tabs layout to typed references. inflate loads the layout, optionally
 * adds it to a parent, then hands it to bind. bind finds six LinearLayout and six TextView
 * children by ID and passes them, with the root, to the private constructor. The finished binding
 * holds only final references that bind has checked are non-null. If any required child is absent,
 * bind throws instead of returning a partial binding; the root must be a ConstraintLayout or the
 * cast in bind fails.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentMyAdsTabsBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed only through getRoot.
   */
  private final ConstraintLayout rootView;

  /**
   * Each of the twelve public fields below is taken in bind from the child whose R.id matches its
   * name, and is assigned exactly once in the constructor.
   */
  public final LinearLayout llUserAdsTabsActive;

  public final LinearLayout llUserAdsTabsArchived;

  public final LinearLayout llUserAdsTabsExpiring;

  public final LinearLayout llUserAdsTabsRefused;

  public final LinearLayout llUserAdsTabsWaiting;

  public final LinearLayout llUserAdsTabsWaitingPayment;

  public final TextView tvUserAdsTabsActiveCounter;

  public final TextView tvUserAdsTabsArchivedCounter;

  public final TextView tvUserAdsTabsExpiringCounter;

  public final TextView tvUserAdsTabsRefusedCounter;

  public final TextView userAdsTabsWaitingCounter;

  public final TextView userAdsTabsWaitingPaymentCounter;

  /**
   * Private, so instances come only from bind, which has already rejected any null child before
   * calling it.
   */
  private FragmentMyAdsTabsBinding(ConstraintLayout rootView,
      LinearLayout llUserAdsTabsActive,
      LinearLayout llUserAdsTabsArchived,
      LinearLayout llUserAdsTabsExpiring,
      LinearLayout llUserAdsTabsRefused,
      LinearLayout llUserAdsTabsWaiting,
      LinearLayout llUserAdsTabsWaitingPayment,
      TextView tvUserAdsTabsActiveCounter,
      TextView tvUserAdsTabsArchivedCounter,
      TextView tvUserAdsTabsExpiringCounter,
      TextView tvUserAdsTabsRefusedCounter,
      TextView userAdsTabsWaitingCounter,
      TextView userAdsTabsWaitingPaymentCounter) {
    this.rootView = rootView;
    this.llUserAdsTabsActive = llUserAdsTabsActive;
    this.llUserAdsTabsArchived = llUserAdsTabsArchived;
    this.llUserAdsTabsExpiring = llUserAdsTabsExpiring;
    this.llUserAdsTabsRefused = llUserAdsTabsRefused;
    this.llUserAdsTabsWaiting = llUserAdsTabsWaiting;
    this.llUserAdsTabsWaitingPayment = llUserAdsTabsWaitingPayment;
    this.tvUserAdsTabsActiveCounter = tvUserAdsTabsActiveCounter;
    this.tvUserAdsTabsArchivedCounter = tvUserAdsTabsArchivedCounter;
    this.tvUserAdsTabsExpiringCounter = tvUserAdsTabsExpiringCounter;
    this.tvUserAdsTabsRefusedCounter = tvUserAdsTabsRefusedCounter;
    this.userAdsTabsWaitingCounter = userAdsTabsWaitingCounter;
    this.userAdsTabsWaitingPaymentCounter = userAdsTabsWaitingPaymentCounter;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is neither attached nor given layout parameters from a
   * container; the caller must place getRoot() in a hierarchy itself.
   */
  public static FragmentMyAdsTabsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentMyAdsTabsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is handed to the inflater with attach set to false, so it can shape the root's
    // layout parameters without adding it; attaching happens in the next step, and only when
    // requested.
    View view = inflater.inflate(R.layout.fragment_my_ads_tabs, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    // bind runs after any attach, so a missing child throws after the view has already been added
    // to the parent.
    return bind(view);
  }

  public static FragmentMyAdsTabsBinding bind(View view) {
    // Looks up each required child; the first missing one is reported by its resource name.
      LinearLayout llUserAdsTabsActive;
      // Assigned before each lookup, so after a break it still holds the ID of the child that was
      // not found.
      int id;
      // Labeled block: a null result breaks straight to the error path after the block, skipping
      // the remaining lookups and the constructor.
      missingId: {
        id = R.id.ll_user_ads_tabs_active;
        // findChildViewById searches the descendants of view and returns null when none carries
        // this ID.
        llUserAdsTabsActive = ViewBindings.findChildViewById(view, id);
        if (llUserAdsTabsActive == null) {
          break missingId;
        }

        LinearLayout llUserAdsTabsArchived;
        id = R.id.ll_user_ads_tabs_archived;
        llUserAdsTabsArchived = ViewBindings.findChildViewById(view, id);
        // Lookups run in field order, so if both the active and archived containers were missing,
        // only ll_user_ads_tabs_active would be reported.
        if (llUserAdsTabsArchived == null) {
          break missingId;
        }

        LinearLayout llUserAdsTabsExpiring;
        id = R.id.ll_user_ads_tabs_expiring;
        llUserAdsTabsExpiring = ViewBindings.findChildViewById(view, id);
        if (llUserAdsTabsExpiring == null) {
          break missingId;
        }

        LinearLayout llUserAdsTabsRefused;
        id = R.id.ll_user_ads_tabs_refused;
        llUserAdsTabsRefused = ViewBindings.findChildViewById(view, id);
        if (llUserAdsTabsRefused == null) {
          break missingId;
        }

        LinearLayout llUserAdsTabsWaiting;
        id = R.id.ll_user_ads_tabs_waiting;
        llUserAdsTabsWaiting = ViewBindings.findChildViewById(view, id);
        if (llUserAdsTabsWaiting == null) {
          break missingId;
        }

        LinearLayout llUserAdsTabsWaitingPayment;
        id = R.id.ll_user_ads_tabs_waiting_payment;
        llUserAdsTabsWaitingPayment = ViewBindings.findChildViewById(view, id);
        if (llUserAdsTabsWaitingPayment == null) {
          break missingId;
        }

        // All six container lookups come before any counter lookup, so a layout missing both a
        // container and a counter reports the container.
        TextView tvUserAdsTabsActiveCounter;
        id = R.id.tv_user_ads_tabs_active_counter;
        tvUserAdsTabsActiveCounter = ViewBindings.findChildViewById(view, id);
        if (tvUserAdsTabsActiveCounter == null) {
          break missingId;
        }

        TextView tvUserAdsTabsArchivedCounter;
        id = R.id.tv_user_ads_tabs_archived_counter;
        tvUserAdsTabsArchivedCounter = ViewBindings.findChildViewById(view, id);
        if (tvUserAdsTabsArchivedCounter == null) {
          break missingId;
        }

        TextView tvUserAdsTabsExpiringCounter;
        id = R.id.tv_user_ads_tabs_expiring_counter;
        tvUserAdsTabsExpiringCounter = ViewBindings.findChildViewById(view, id);
        if (tvUserAdsTabsExpiringCounter == null) {
          break missingId;
        }

        TextView tvUserAdsTabsRefusedCounter;
        id = R.id.tv_user_ads_tabs_refused_counter;
        tvUserAdsTabsRefusedCounter = ViewBindings.findChildViewById(view, id);
        if (tvUserAdsTabsRefusedCounter == null) {
          break missingId;
        }

        TextView userAdsTabsWaitingCounter;
        id = R.id.user_ads_tabs_waiting_counter;
        userAdsTabsWaitingCounter = ViewBindings.findChildViewById(view, id);
        if (userAdsTabsWaitingCounter == null) {
          break missingId;
        }

        TextView userAdsTabsWaitingPaymentCounter;
        id = R.id.user_ads_tabs_waiting_payment_counter;
        userAdsTabsWaitingPaymentCounter = ViewBindings.findChildViewById(view, id);
        if (userAdsTabsWaitingPaymentCounter == null) {
          break missingId;
        }

        // Reached only when all twelve lookups succeeded.
        return new FragmentMyAdsTabsBinding((ConstraintLayout) view, llUserAdsTabsActive,
            llUserAdsTabsArchived, llUserAdsTabsExpiring, llUserAdsTabsRefused, llUserAdsTabsWaiting,
            llUserAdsTabsWaitingPayment, tvUserAdsTabsActiveCounter, tvUserAdsTabsArchivedCounter,
            tvUserAdsTabsExpiringCounter, tvUserAdsTabsRefusedCounter, userAdsTabsWaitingCounter,
            userAdsTabsWaitingPaymentCounter);
      }
      // getResourceName gives the package:type/entry form, so a missing archived tab yields
      // "<package>:id/ll_user_ads_tabs_archived" in the message.
      String missingId = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
