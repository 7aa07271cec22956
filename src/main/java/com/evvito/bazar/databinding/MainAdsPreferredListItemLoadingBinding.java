/*
 * Gives typed access to the placeholder version of the preferred ad row. Here the texts are
 * BazaarBlurredTextView instances, and there is no favourite button or price row. Inflating loads
 * the layout and passes its root to bind, which resolves six children by id and throws a
 * NullPointerException naming the first missing one. All six ids are also used by the full
 * preferred ad row binding, but with different cast types, so each binding fits only its own
 * layout.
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
import com.evvito.bazar.utils.BazaarBlurredTextView;

public final class MainAdsPreferredListItemLoadingBinding implements ViewBinding {
  /**
   * The root is a LinearLayout here, while clPreferredAdContent is a ConstraintLayout found below
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clPreferredAdContent;

  @NonNull
  public final ImageView ivAdImage;

  @NonNull
  public final BazaarBlurredTextView tvAdPreviousPrice;

  @NonNull
  public final BazaarBlurredTextView tvAdPrice;

  @NonNull
  public final BazaarBlurredTextView tvAdPriceVatType;

  @NonNull
  public final BazaarBlurredTextView tvAdTitle;

  private MainAdsPreferredListItemLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clPreferredAdContent, @NonNull ImageView ivAdImage,
      @NonNull BazaarBlurredTextView tvAdPreviousPrice,
      @NonNull BazaarBlurredTextView tvAdPrice,
      @NonNull BazaarBlurredTextView tvAdPriceVatType,
      @NonNull BazaarBlurredTextView tvAdTitle) {
    this.rootView = rootView;
    this.clPreferredAdContent = clPreferredAdContent;
    this.ivAdImage = ivAdImage;
    this.tvAdPreviousPrice = tvAdPreviousPrice;
    this.tvAdPrice = tvAdPrice;
    this.tvAdPriceVatType = tvAdPriceVatType;
    this.tvAdTitle = tvAdTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainAdsPreferredListItemLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent layout params; the caller attaches getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainAdsPreferredListItemLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view the row root, and parent only shapes layout params.
    // Attaching happens next and needs a non-null parent when requested.
    View root = inflater.inflate(R.layout.main_ads_preferred_list_item_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainAdsPreferredListItemLoadingBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.cl_preferred_ad_content;
      ConstraintLayout clPreferredAdContent = ViewBindings.findChildViewById(rootView, id);
      if (clPreferredAdContent == null) {
        break missingId;
      }

      id = R.id.iv_ad_image;
      ImageView ivAdImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAdImage == null) {
        break missingId;
      }

      id = R.id.tv_ad_previous_price;
      // The inferred type is BazaarBlurredTextView, so if this id is bound to a plain TextView the
      // assignment throws ClassCastException rather than the missing-view error.
      BazaarBlurredTextView tvAdPreviousPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvAdPreviousPrice == null) {
        break missingId;
      }

      id = R.id.tv_ad_price;
      BazaarBlurredTextView tvAdPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvAdPrice == null) {
        break missingId;
      }

      id = R.id.tv_ad_price_vat_type;
      BazaarBlurredTextView tvAdPriceVatType = ViewBindings.findChildViewById(rootView, id);
      if (tvAdPriceVatType == null) {
        break missingId;
      }

      id = R.id.tv_ad_title;
      BazaarBlurredTextView tvAdTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAdTitle == null) {
        break missingId;
      }

      // The root cast to LinearLayout happens only after all six lookups succeed.
      return new MainAdsPreferredListItemLoadingBinding((LinearLayout) rootView,
          clPreferredAdContent, ivAdImage, tvAdPreviousPrice, tvAdPrice, tvAdPriceVatType,
          tvAdTitle);
    }
    // Resolves the failing int id to its resource name for the message. For instance, if
    // tv_ad_price and tv_ad_title are both absent, the message reports tv_ad_price, since it is
    // checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
