/*
 * Wraps the user_profile_premium_ads_list_item layout with typed references to its thirteen child
 * views: a favourite button, five containers, one image and six text views, including an old-price
 * label. The two inflate overloads create the tree without attaching it through the inflater,
 * optionally add it to a parent, and then pass the root to bind. bind finds each child by ID in
 * declaration order and builds the binding only if all thirteen are present. Otherwise it throws
 * with the resource name of the first missing one.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class UserProfilePremiumAdsListItemBinding implements ViewBinding {
  /**
   * Private root held as the ConstraintLayout that bind casts it to; getRoot hands it out with
   * that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Public references are final and set once in the constructor, so they always point into the
   * tree passed to bind.
   */
  @NonNull
  public final BazaarFavouriteButtonView bfbvUserProfileAdFavourite;

  @NonNull
  public final ConstraintLayout clUserProfileAd;

  @NonNull
  public final LinearLayout llUserProfileAdIsPromoted;

  @NonNull
  public final LinearLayout llUserProfileAdLocationAndDate;

  @NonNull
  public final LinearLayout llUserProfileAdPrices;

  @NonNull
  public final LinearLayout llUserProfileAdPricesWrapper;

  /**
   * Declared as plain ImageView despite its prefix, so any ImageView subclass under this ID
   * satisfies the lookup.
   */
  @NonNull
  public final ImageView sivUserProfileAd;

  @NonNull
  public final TextView tvUserProfileAdIsUrgent;

  @NonNull
  public final TextView tvUserProfileAdLocationAndDate;

  @NonNull
  public final TextView tvUserProfileAdOldPrice;

  @NonNull
  public final TextView tvUserProfileAdPrice;

  @NonNull
  public final TextView tvUserProfileAdTitle;

  @NonNull
  public final TextView tvUserProfilePriceVatType;

  /**
   * Reachable only through bind, which calls it after every lookup has returned a non-null view.
   */
  private UserProfilePremiumAdsListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull BazaarFavouriteButtonView bfbvUserProfileAdFavourite,
      @NonNull ConstraintLayout clUserProfileAd,
      @NonNull LinearLayout llUserProfileAdIsPromoted,
      @NonNull LinearLayout llUserProfileAdLocationAndDate,
      @NonNull LinearLayout llUserProfileAdPrices,
      @NonNull LinearLayout llUserProfileAdPricesWrapper, @NonNull ImageView sivUserProfileAd,
      @NonNull TextView tvUserProfileAdIsUrgent, @NonNull TextView tvUserProfileAdLocationAndDate,
      @NonNull TextView tvUserProfileAdOldPrice, @NonNull TextView tvUserProfileAdPrice,
      @NonNull TextView tvUserProfileAdTitle, @NonNull TextView tvUserProfilePriceVatType) {
    this.rootView = rootView;
    this.bfbvUserProfileAdFavourite = bfbvUserProfileAdFavourite;
    this.clUserProfileAd = clUserProfileAd;
    this.llUserProfileAdIsPromoted = llUserProfileAdIsPromoted;
    this.llUserProfileAdLocationAndDate = llUserProfileAdLocationAndDate;
    this.llUserProfileAdPrices = llUserProfileAdPrices;
    this.llUserProfileAdPricesWrapper = llUserProfileAdPricesWrapper;
    this.sivUserProfileAd = sivUserProfileAd;
    this.tvUserProfileAdIsUrgent = tvUserProfileAdIsUrgent;
    this.tvUserProfileAdLocationAndDate = tvUserProfileAdLocationAndDate;
    this.tvUserProfileAdOldPrice = tvUserProfileAdOldPrice;
    this.tvUserProfileAdPrice = tvUserProfileAdPrice;
    this.tvUserProfileAdTitle = tvUserProfileAdTitle;
    this.tvUserProfilePriceVatType = tvUserProfilePriceVatType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserProfilePremiumAdsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserProfilePremiumAdsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the new root rather than parent.
    // parent still shapes the root's layout params when given.
    View root = inflater.inflate(R.layout.user_profile_premium_ads_list_item, parent, false);
    // With true, parent must be non-null, because addView is invoked on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserProfilePremiumAdsListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Breaking out of this block skips the return; id then holds the ID of the lookup that failed.
    missingId: {
      id = R.id.bfbv_user_profile_ad_favourite;
      // The search covers descendants of rootView but not rootView itself. Because the result is
      // cast on assignment, a view of the wrong type under this ID throws ClassCastException
      // rather than reaching the missing-view message.
      BazaarFavouriteButtonView bfbvUserProfileAdFavourite = ViewBindings.findChildViewById(rootView, id);
      if (bfbvUserProfileAdFavourite == null) {
        break missingId;
      }

      id = R.id.cl_user_profile_ad;
      ConstraintLayout clUserProfileAd = ViewBindings.findChildViewById(rootView, id);
      if (clUserProfileAd == null) {
        break missingId;
      }

      id = R.id.ll_user_profile_ad_is_promoted;
      LinearLayout llUserProfileAdIsPromoted = ViewBindings.findChildViewById(rootView, id);
      if (llUserProfileAdIsPromoted == null) {
        break missingId;
      }

      // This LinearLayout ID and the later tv_user_profile_ad_location_and_date TextView ID are
      // distinct; each must resolve to its own declared type.
      id = R.id.ll_user_profile_ad_location_and_date;
      LinearLayout llUserProfileAdLocationAndDate = ViewBindings.findChildViewById(rootView, id);
      if (llUserProfileAdLocationAndDate == null) {
        break missingId;
      }

      id = R.id.ll_user_profile_ad_prices;
      LinearLayout llUserProfileAdPrices = ViewBindings.findChildViewById(rootView, id);
      if (llUserProfileAdPrices == null) {
        break missingId;
      }

      id = R.id.ll_user_profile_ad_prices_wrapper;
      LinearLayout llUserProfileAdPricesWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llUserProfileAdPricesWrapper == null) {
        break missingId;
      }

      id = R.id.siv_user_profile_ad;
      // The lookup result is assigned to an ImageView, so a ShapeableImageView or any other
      // ImageView subclass under this ID is accepted.
      ImageView sivUserProfileAd = ViewBindings.findChildViewById(rootView, id);
      if (sivUserProfileAd == null) {
        break missingId;
      }

      id = R.id.tv_user_profile_ad_is_urgent;
      TextView tvUserProfileAdIsUrgent = ViewBindings.findChildViewById(rootView, id);
      if (tvUserProfileAdIsUrgent == null) {
        break missingId;
      }

      id = R.id.tv_user_profile_ad_location_and_date;
      TextView tvUserProfileAdLocationAndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvUserProfileAdLocationAndDate == null) {
        break missingId;
      }

      id = R.id.tv_user_profile_ad_old_price;
      TextView tvUserProfileAdOldPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvUserProfileAdOldPrice == null) {
        break missingId;
      }

      id = R.id.tv_user_profile_ad_price;
      TextView tvUserProfileAdPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvUserProfileAdPrice == null) {
        break missingId;
      }

      id = R.id.tv_user_profile_ad_title;
      TextView tvUserProfileAdTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUserProfileAdTitle == null) {
        break missingId;
      }

      id = R.id.tv_user_profile_price_vat_type;
      TextView tvUserProfilePriceVatType = ViewBindings.findChildViewById(rootView, id);
      if (tvUserProfilePriceVatType == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new UserProfilePremiumAdsListItemBinding((ConstraintLayout) rootView,
          bfbvUserProfileAdFavourite, clUserProfileAd, llUserProfileAdIsPromoted,
          llUserProfileAdLocationAndDate, llUserProfileAdPrices, llUserProfileAdPricesWrapper,
          sivUserProfileAd, tvUserProfileAdIsUrgent, tvUserProfileAdLocationAndDate,
          tvUserProfileAdOldPrice, tvUserProfileAdPrice, tvUserProfileAdTitle,
          tvUserProfilePriceVatType);
    }
    // Example: if ll_user_profile_ad_prices and tv_user_profile_ad_title are both absent, only
    // ll_user_profile_ad_prices is reported, because its lookup runs first.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException whose message carries the full resource
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
