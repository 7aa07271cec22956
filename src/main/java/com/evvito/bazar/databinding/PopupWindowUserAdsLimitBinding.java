/*
 * Binds the popup_window_user_ads_limit layout to typed fields: a LinearLayout root, the buttons
 * bNoSale and bSale, and the TextView tvUserAdsLimitsUseSingleFromPackages. The one-argument
 * inflate delegates to the three-argument form, which inflates, optionally adds the view to the
 * parent and then calls bind. bind checks each child in turn and throws a NullPointerException
 * naming the first absent ID.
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

public final class PopupWindowUserAdsLimitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bNoSale;

  @NonNull
  public final Button bSale;

  @NonNull
  public final TextView tvUserAdsLimitsUseSingleFromPackages;

  private PopupWindowUserAdsLimitBinding(@NonNull LinearLayout rootView, @NonNull Button bNoSale,
      @NonNull Button bSale, @NonNull TextView tvUserAdsLimitsUseSingleFromPackages) {
    this.rootView = rootView;
    this.bNoSale = bNoSale;
    this.bSale = bSale;
    this.tvUserAdsLimitsUseSingleFromPackages = tvUserAdsLimitsUseSingleFromPackages;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowUserAdsLimitBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and a false flag, the root is neither attached nor given layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowUserAdsLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_window_user_ads_limit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowUserAdsLimitBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // id changes before each lookup, so after a break it still holds the failing one. For
      // example, if only b_sale is absent, id equals R.id.b_sale and the message names it.
      id = R.id.b_no_sale;
      Button bNoSale = ViewBindings.findChildViewById(rootView, id);
      if (bNoSale == null) {
        break missingId;
      }

      id = R.id.b_sale;
      Button bSale = ViewBindings.findChildViewById(rootView, id);
      if (bSale == null) {
        break missingId;
      }

      id = R.id.tv_user_ads_limits_use_single_from_packages;
      TextView tvUserAdsLimitsUseSingleFromPackages = ViewBindings.findChildViewById(rootView, id);
      if (tvUserAdsLimitsUseSingleFromPackages == null) {
        break missingId;
      }

      // All three finds succeeded; the cast throws ClassCastException if the layout root is not a
      // LinearLayout.
      return new PopupWindowUserAdsLimitBinding((LinearLayout) rootView, bNoSale, bSale,
          tvUserAdsLimitsUseSingleFromPackages);
    }
    // Reached only through a break, since the block otherwise ends in a return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
