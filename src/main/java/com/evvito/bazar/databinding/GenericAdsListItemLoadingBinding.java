/*
 * Binds a loading-state list item with a LinearLayout root, an ImageView and a
 * BazaarBlurredTextView. inflate creates the views and passes the root to bind, which resolves
 * both children by ID and throws, naming the ID, if either is absent. The ID tv_ad_price_vat_type
 * is also used by GenericAdsListItemBinding, where it is bound as a plain TextView.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;
import com.evvito.bazar.utils.BazaarBlurredTextView;

public final class GenericAdsListItemLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAdImage;

  @NonNull
  public final BazaarBlurredTextView tvAdPriceVatType;

  private GenericAdsListItemLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivAdImage, @NonNull BazaarBlurredTextView tvAdPriceVatType) {
    this.rootView = rootView;
    this.ivAdImage = ivAdImage;
    this.tvAdPriceVatType = tvAdPriceVatType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenericAdsListItemLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenericAdsListItemLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; attachToParent true requires a non-null parent
    // for the addView call.
    View root = inflater.inflate(R.layout.generic_ads_list_item_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenericAdsListItemLoadingBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the error path below reports the first child that was not
    // found.
    missingId: {
      id = R.id.iv_ad_image;
      ImageView ivAdImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAdImage == null) {
        break missingId;
      }

      id = R.id.tv_ad_price_vat_type;
      // The generic lookup takes its type from this assignment, so a view of another class under
      // this ID throws ClassCastException here rather than returning null.
      BazaarBlurredTextView tvAdPriceVatType = ViewBindings.findChildViewById(rootView, id);
      if (tvAdPriceVatType == null) {
        break missingId;
      }

      return new GenericAdsListItemLoadingBinding((LinearLayout) rootView, ivAdImage,
          tvAdPriceVatType);
    }
    // Only a break reaches this line; the resource name of the missing ID becomes part of the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
