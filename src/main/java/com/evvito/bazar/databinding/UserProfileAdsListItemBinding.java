/*
 * Holds typed references to the ten child views of the user_profile_ads_list_item layout: a
 * favourite button, three containers, one image and five text views. Callers either inflate the
 * layout through one of two inflate overloads, both of which end in bind, or call bind on a tree
 * they already have. bind looks up every child by ID in a fixed order and builds the binding only
 * when all of them are present. Otherwise it throws, naming the first absent ID.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.evvito.bazar.R;
import com.evvito.bazar.utils.BazaarFavouriteButtonView;

public final class UserProfileAdsListItemBinding implements ViewBinding {
  /**
   * Private root; bind casts it to ConstraintLayout, which is why getRoot can return that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final and non-null, assigned once from the view bind found under the
   * matching ID.
   */
  @NonNull
  public final BazaarFavouriteButtonView bfbvUserProfileAdFavourite;

  @NonNull
  public final ConstraintLayout clUserProfileWrapper;

  @NonNull
  public final LinearLayout llUserProfileAdIsPromoted;

  @NonNull
  public final LinearLayout llUserProfileAdPricesWrapper;

  @NonNull
  public final ShapeableImageView sivUserProfileAd;

  @NonNull
  public final TextView tvUserProfileAdIsUrgent;

  @NonNull
  public final TextView tvUserProfileAdLocationAndDate;

  @NonNull
  public final TextView tvUserProfileAdPrice;

  @NonNull
  public final TextView tvUserProfileAdTitle;

  @NonNull
  public final TextView tvUserProfilePriceVatType;

  /**
   * Called only from bind after every lookup has returned a view, so no argument reaches it as
   * null.
   */
  private UserProfileAdsListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull BazaarFavouriteButtonView bfbvUserProfileAdFavourite,
      @NonNull ConstraintLayout clUserProfileWrapper,
      @NonNull LinearLayout llUserProfileAdIsPromoted,
      @NonNull LinearLayout llUserProfileAdPricesWrapper, @NonNull ShapeableImageView sivUserProfileAd,
      @NonNull TextView tvUserProfileAdIsUrgent, @NonNull TextView tvUserProfileAdLocationAndDate,
      @NonNull TextView tvUserProfileAdPrice, @NonNull TextView tvUserProfileAdTitle,
      @NonNull TextView tvUserProfilePriceVatType) {
    this.rootView = rootView;
    this.bfbvUserProfileAdFavourite = bfbvUserProfileAdFavourite;
    this.clUserProfileWrapper = clUserProfileWrapper;
    this.llUserProfileAdIsPromoted = llUserProfileAdIsPromoted;
    this.llUserProfileAdPricesWrapper = llUserProfileAdPricesWrapper;
    this.sivUserProfileAd = sivUserProfileAd;
    this.tvUserProfileAdIsUrgent = tvUserProfileAdIsUrgent;
    this.tvUserProfileAdLocationAndDate = tvUserProfileAdLocationAndDate;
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
  public static UserProfileAdsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the returned root carries no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserProfileAdsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded: the inflater always returns the new root, and parent, when
    // given, only supplies layout params.
    View root = inflater.inflate(R.layout.user_profile_ads_list_item, parent, false);
    // Attaching by hand afterwards requires a non-null parent; null with true fails inside
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserProfileAdsListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Each step writes its ID into id before searching, so breaking out leaves the failing ID
    // available for the message.
    missingId: {
      id = R.id.bfbv_user_profile_ad_favourite;
      // Only descendants of rootView are searched. A root that is not a ViewGroup has none, so
      // this first lookup already breaks out.
      BazaarFavouriteButtonView bfbvUserProfileAdFavourite = ViewBindings.findChildViewById(rootView, id);
      if (bfbvUserProfileAdFavourite == null) {
        break missingId;
      }

      id = R.id.cl_user_profile_wrapper;
      ConstraintLayout clUserProfileWrapper = ViewBindings.findChildViewById(rootView, id);
      if (clUserProfileWrapper == null) {
        break missingId;
      }

      id = R.id.ll_user_profile_ad_is_promoted;
      LinearLayout llUserProfileAdIsPromoted = ViewBindings.findChildViewById(rootView, id);
      if (llUserProfileAdIsPromoted == null) {
        break missingId;
      }

      id = R.id.ll_user_profile_ad_prices_wrapper;
      LinearLayout llUserProfileAdPricesWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llUserProfileAdPricesWrapper == null) {
        break missingId;
      }

      id = R.id.siv_user_profile_ad;
      ShapeableImageView sivUserProfileAd = ViewBindings.findChildViewById(rootView, id);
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

      // A rootView that passes every lookup but is not a ConstraintLayout fails here with
      // ClassCastException rather than with the missing-view message.
      return new UserProfileAdsListItemBinding((ConstraintLayout) rootView,
          bfbvUserProfileAdFavourite, clUserProfileWrapper, llUserProfileAdIsPromoted,
          llUserProfileAdPricesWrapper, sivUserProfileAd, tvUserProfileAdIsUrgent,
          tvUserProfileAdLocationAndDate, tvUserProfileAdPrice, tvUserProfileAdTitle,
          tvUserProfilePriceVatType);
    }
    // getResourceName returns the full package:type/name form. For example, a missing
    // tv_user_profile_ad_price produces a message ending in id/tv_user_profile_ad_price.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that catch layout errors from bind must catch NullPointerException, since that is
    // the type thrown for a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
