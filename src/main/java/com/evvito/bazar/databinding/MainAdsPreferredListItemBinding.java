/*
 * Gives typed access to the ten child views of a preferred ad row, from a custom favourite button
 * to the price and title texts. The inflate overloads load the layout and pass its root to bind.
 * bind resolves every child by id in a fixed order and builds the holder only if all are found;
 * otherwise a NullPointerException names the first missing id. The ConstraintLayout root and
 * clPreferredAdContent are distinct views, and the latter is found by its own id.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;
import com.evvito.bazar.utils.BazaarFavouriteButtonView;

public final class MainAdsPreferredListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A project view type; bind requires the view under this id to be that class or a subclass.
   */
  @NonNull
  public final BazaarFavouriteButtonView bfbvPreferredAdFavouriteStatus;

  @NonNull
  public final ConstraintLayout clPreferredAdContent;

  @NonNull
  public final FrameLayout flAdImage;

  @NonNull
  public final ImageView ivAdImage;

  @NonNull
  public final ImageView ivAdPrice;

  @NonNull
  public final LinearLayout llAdPrice;

  @NonNull
  public final TextView tvAdPreviousPrice;

  @NonNull
  public final TextView tvAdPrice;

  @NonNull
  public final TextView tvAdPriceVatType;

  @NonNull
  public final TextView tvAdTitle;

  private MainAdsPreferredListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull BazaarFavouriteButtonView bfbvPreferredAdFavouriteStatus,
      @NonNull ConstraintLayout clPreferredAdContent, @NonNull FrameLayout flAdImage,
      @NonNull ImageView ivAdImage, @NonNull ImageView ivAdPrice, @NonNull LinearLayout llAdPrice,
      @NonNull TextView tvAdPreviousPrice, @NonNull TextView tvAdPrice,
      @NonNull TextView tvAdPriceVatType, @NonNull TextView tvAdTitle) {
    this.rootView = rootView;
    this.bfbvPreferredAdFavouriteStatus = bfbvPreferredAdFavouriteStatus;
    this.clPreferredAdContent = clPreferredAdContent;
    this.flAdImage = flAdImage;
    this.ivAdImage = ivAdImage;
    this.ivAdPrice = ivAdPrice;
    this.llAdPrice = llAdPrice;
    this.tvAdPreviousPrice = tvAdPreviousPrice;
    this.tvAdPrice = tvAdPrice;
    this.tvAdPriceVatType = tvAdPriceVatType;
    this.tvAdTitle = tvAdTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainAdsPreferredListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without parent layout params; the caller places getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainAdsPreferredListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the inflated row is returned rather than parent; parent still
    // lets the inflater build fitting layout params.
    View root = inflater.inflate(R.layout.main_ads_preferred_list_item, parent, false);
    // Attaching is done by hand, so a true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainAdsPreferredListItemBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.bfbv_preferred_ad_favourite_status;
      // findChildViewById infers its result type from this variable, so a view of another type
      // under this id throws ClassCastException here instead of breaking out.
      BazaarFavouriteButtonView bfbvPreferredAdFavouriteStatus = ViewBindings.findChildViewById(rootView, id);
      if (bfbvPreferredAdFavouriteStatus == null) {
        break missingId;
      }

      // Looked up as a child even though the root is also a ConstraintLayout; the two are separate
      // fields and must not be confused.
      id = R.id.cl_preferred_ad_content;
      ConstraintLayout clPreferredAdContent = ViewBindings.findChildViewById(rootView, id);
      if (clPreferredAdContent == null) {
        break missingId;
      }

      id = R.id.fl_ad_image;
      FrameLayout flAdImage = ViewBindings.findChildViewById(rootView, id);
      if (flAdImage == null) {
        break missingId;
      }

      id = R.id.iv_ad_image;
      ImageView ivAdImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAdImage == null) {
        break missingId;
      }

      id = R.id.iv_ad_price;
      ImageView ivAdPrice = ViewBindings.findChildViewById(rootView, id);
      if (ivAdPrice == null) {
        break missingId;
      }

      // The price row follows the image lookups. If, for example, both ll_ad_price and tv_ad_title
      // were absent, the error would name ll_ad_price.
      id = R.id.ll_ad_price;
      LinearLayout llAdPrice = ViewBindings.findChildViewById(rootView, id);
      if (llAdPrice == null) {
        break missingId;
      }

      id = R.id.tv_ad_previous_price;
      TextView tvAdPreviousPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvAdPreviousPrice == null) {
        break missingId;
      }

      id = R.id.tv_ad_price;
      TextView tvAdPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvAdPrice == null) {
        break missingId;
      }

      id = R.id.tv_ad_price_vat_type;
      TextView tvAdPriceVatType = ViewBindings.findChildViewById(rootView, id);
      if (tvAdPriceVatType == null) {
        break missingId;
      }

      id = R.id.tv_ad_title;
      TextView tvAdTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAdTitle == null) {
        break missingId;
      }

      // Only here is the root cast, so a root that is not a ConstraintLayout passes all ten
      // lookups and then throws ClassCastException.
      return new MainAdsPreferredListItemBinding((ConstraintLayout) rootView,
          bfbvPreferredAdFavouriteStatus, clPreferredAdContent, flAdImage, ivAdImage, ivAdPrice,
          llAdPrice, tvAdPreviousPrice, tvAdPrice, tvAdPriceVatType, tvAdTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
