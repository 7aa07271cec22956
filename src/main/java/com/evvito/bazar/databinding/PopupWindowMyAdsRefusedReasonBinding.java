/*
 * Binds the popup layout for a refused ad, a LinearLayout root with an edit Button, a close
 * Button, an inner LinearLayout wrapper and a TextView for the reasons. Either inflate overload
 * inflates the layout and hands it to bind, which can also be given a view inflated elsewhere.
 * bind looks up the four children in order and either returns a binding with all of them set or
 * throws, naming the first missing view.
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
public final class PopupWindowMyAdsRefusedReasonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bEditAd;

  @NonNull
  public final Button bUserRefusedAdClose;

  /**
   * A separate LinearLayout inside the root, not the root itself, which getRoot returns.
   */
  @NonNull
  public final LinearLayout llUserRefusedAdsReasonsWrapper;

  @NonNull
  public final TextView tvUserRefusedAdsReasons;

  /**
   * Only bind calls this, once all four children are found.
   */
  private PopupWindowMyAdsRefusedReasonBinding(@NonNull LinearLayout rootView,
      @NonNull Button bEditAd, @NonNull Button bUserRefusedAdClose,
      @NonNull LinearLayout llUserRefusedAdsReasonsWrapper,
      @NonNull TextView tvUserRefusedAdsReasons) {
    this.rootView = rootView;
    this.bEditAd = bEditAd;
    this.bUserRefusedAdClose = bUserRefusedAdClose;
    this.llUserRefusedAdsReasonsWrapper = llUserRefusedAdsReasonsWrapper;
    this.tvUserRefusedAdsReasons = tvUserRefusedAdsReasons;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowMyAdsRefusedReasonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowMyAdsRefusedReasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lets the inflater build layout params, and addView below attaches only on
    // request. attachToParent true with a null parent ends in a NullPointerException.
    View root = inflater.inflate(R.layout.popup_window_my_ads_refused_reason, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowMyAdsRefusedReasonBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.b_edit_ad;
      Button bEditAd = ViewBindings.findChildViewById(rootView, id);
      if (bEditAd == null) {
        break missingId;
      }

      id = R.id.b_user_refused_ad_close;
      Button bUserRefusedAdClose = ViewBindings.findChildViewById(rootView, id);
      if (bUserRefusedAdClose == null) {
        break missingId;
      }

      id = R.id.ll_user_refused_ads_reasons_wrapper;
      // The wrapper is fetched by its own id and typed as LinearLayout; the root is never matched
      // here.
      LinearLayout llUserRefusedAdsReasonsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llUserRefusedAdsReasonsWrapper == null) {
        break missingId;
      }

      id = R.id.tv_user_refused_ads_reasons;
      TextView tvUserRefusedAdsReasons = ViewBindings.findChildViewById(rootView, id);
      if (tvUserRefusedAdsReasons == null) {
        break missingId;
      }

      // The cast needs the passed root to be a LinearLayout, or it throws a ClassCastException.
      return new PopupWindowMyAdsRefusedReasonBinding((LinearLayout) rootView, bEditAd,
          bUserRefusedAdClose, llUserRefusedAdsReasonsWrapper, tvUserRefusedAdsReasons);
    }
    // id holds the lookup that failed, so its resource name is what the exception reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
