/*
 * Binds the search_result_gallery_item layout, whose root is a ConstraintLayout, to typed
 * references for fourteen descendant views, among them a RecyclerView, a HorizontalScrollView, a
 * FlexboxLayout and the app's BazaarFavouriteButtonView. Callers either inflate the layout through
 * one of the two inflate overloads or pass an already inflated view to bind. Both paths end in
 * bind, which resolves every child by ID in a fixed order and only then calls the private
 * constructor. All fields are final and set once, so the references stay fixed for the binding's
 * lifetime and none is ever null.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.evvito.bazar.R;
import com.evvito.bazar.utils.BazaarFavouriteButtonView;

public final class SearchResultGalleryItemBinding implements ViewBinding {
  /**
   * Reached through getRoot, whose override narrows the return type to ConstraintLayout so callers
   * need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the app's own view class. bind assigns the found view to this type, so a layout that
   * puts another view class under bfbv_favourite_ad fails with ClassCastException instead of
   * binding.
   */
  @NonNull
  public final BazaarFavouriteButtonView bfbvFavouriteAd;

  @NonNull
  public final FlexboxLayout fl2PricesWrapper;

  @NonNull
  public final HorizontalScrollView hsvSearchResultItemParameters;

  @NonNull
  public final ImageView ivSearchResultFirstItem;

  @NonNull
  public final LinearLayout llSearchResultItemIsPromoted;

  @NonNull
  public final RecyclerView rvSearchResultItem;

  @NonNull
  public final TextView tvSearchResultItemDiscountAmount;

  @NonNull
  public final TextView tvSearchResultItemDiscountPercentage;

  @NonNull
  public final TextView tvSearchResultItemIsUrgent;

  @NonNull
  public final TextView tvSearchResultItemLocationAndDate;

  @NonNull
  public final TextView tvSearchResultItemOldPrice;

  @NonNull
  public final TextView tvSearchResultItemPrice;

  @NonNull
  public final TextView tvSearchResultItemPriceVatType;

  @NonNull
  public final TextView tvSearchResultItemTitle;

  private SearchResultGalleryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull BazaarFavouriteButtonView bfbvFavouriteAd,
      @NonNull FlexboxLayout fl2PricesWrapper,
      @NonNull HorizontalScrollView hsvSearchResultItemParameters,
      @NonNull ImageView ivSearchResultFirstItem,
      @NonNull LinearLayout llSearchResultItemIsPromoted,
      @NonNull RecyclerView rvSearchResultItem,
      @NonNull TextView tvSearchResultItemDiscountAmount,
      @NonNull TextView tvSearchResultItemDiscountPercentage,
      @NonNull TextView tvSearchResultItemIsUrgent,
      @NonNull TextView tvSearchResultItemLocationAndDate,
      @NonNull TextView tvSearchResultItemOldPrice, @NonNull TextView tvSearchResultItemPrice,
      @NonNull TextView tvSearchResultItemPriceVatType, @NonNull TextView tvSearchResultItemTitle) {
    this.rootView = rootView;
    this.bfbvFavouriteAd = bfbvFavouriteAd;
    this.fl2PricesWrapper = fl2PricesWrapper;
    this.hsvSearchResultItemParameters = hsvSearchResultItemParameters;
    this.ivSearchResultFirstItem = ivSearchResultFirstItem;
    this.llSearchResultItemIsPromoted = llSearchResultItemIsPromoted;
    this.rvSearchResultItem = rvSearchResultItem;
    this.tvSearchResultItemDiscountAmount = tvSearchResultItemDiscountAmount;
    this.tvSearchResultItemDiscountPercentage = tvSearchResultItemDiscountPercentage;
    this.tvSearchResultItemIsUrgent = tvSearchResultItemIsUrgent;
    this.tvSearchResultItemLocationAndDate = tvSearchResultItemLocationAndDate;
    this.tvSearchResultItemOldPrice = tvSearchResultItemOldPrice;
    this.tvSearchResultItemPrice = tvSearchResultItemPrice;
    this.tvSearchResultItemPriceVatType = tvSearchResultItemPriceVatType;
    this.tvSearchResultItemTitle = tvSearchResultItemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultGalleryItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to resolve the root's layout_* attributes
    // against. Use the three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultGalleryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly: parent only supplies layout params, and addView does the
    // attaching. That call throws NullPointerException if attachToParent is true while parent is
    // null.
    View root = inflater.inflate(R.layout.search_result_gallery_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultGalleryItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the next ID in id before looking it up. A break therefore leaves id naming
    // the first missing view and skips the remaining lookups, so several missing views are
    // reported one at a time, in this order. Example: if the layout lacks only the discount
    // percentage text, the first seven lookups succeed, the eighth sets id to
    // tv_search_result_item_discount_percentage and breaks, and the exception names that ID.
    missingId: {
      id = R.id.bfbv_favourite_ad;
      BazaarFavouriteButtonView bfbvFavouriteAd = ViewBindings.findChildViewById(rootView, id);
      if (bfbvFavouriteAd == null) {
        break missingId;
      }

      id = R.id.fl2_prices_wrapper;
      FlexboxLayout fl2PricesWrapper = ViewBindings.findChildViewById(rootView, id);
      if (fl2PricesWrapper == null) {
        break missingId;
      }

      id = R.id.hsv_search_result_item_parameters;
      HorizontalScrollView hsvSearchResultItemParameters = ViewBindings.findChildViewById(rootView, id);
      if (hsvSearchResultItemParameters == null) {
        break missingId;
      }

      id = R.id.iv_search_result_first_item;
      ImageView ivSearchResultFirstItem = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchResultFirstItem == null) {
        break missingId;
      }

      id = R.id.ll_search_result_item_is_promoted;
      LinearLayout llSearchResultItemIsPromoted = ViewBindings.findChildViewById(rootView, id);
      if (llSearchResultItemIsPromoted == null) {
        break missingId;
      }

      id = R.id.rv_search_result_item;
      RecyclerView rvSearchResultItem = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResultItem == null) {
        break missingId;
      }

      id = R.id.tv_search_result_item_discount_amount;
      TextView tvSearchResultItemDiscountAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchResultItemDiscountAmount == null) {
        break missingId;
      }

      id = R.id.tv_search_result_item_discount_percentage;
      TextView tvSearchResultItemDiscountPercentage = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchResultItemDiscountPercentage == null) {
        break missingId;
      }

      id = R.id.tv_search_result_item_is_urgent;
      TextView tvSearchResultItemIsUrgent = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchResultItemIsUrgent == null) {
        break missingId;
      }

      id = R.id.tv_search_result_item_location_and_date;
      TextView tvSearchResultItemLocationAndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchResultItemLocationAndDate == null) {
        break missingId;
      }

      id = R.id.tv_search_result_item_old_price;
      TextView tvSearchResultItemOldPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchResultItemOldPrice == null) {
        break missingId;
      }

      id = R.id.tv_search_result_item_price;
      TextView tvSearchResultItemPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchResultItemPrice == null) {
        break missingId;
      }

      id = R.id.tv_search_result_item_price_vat_type;
      TextView tvSearchResultItemPriceVatType = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchResultItemPriceVatType == null) {
        break missingId;
      }

      id = R.id.tv_search_result_item_title;
      TextView tvSearchResultItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchResultItemTitle == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout requires the layout's top element to be one.
      // Otherwise ClassCastException is thrown here, even after all lookups succeeded.
      return new SearchResultGalleryItemBinding((ConstraintLayout) rootView, bfbvFavouriteAd,
          fl2PricesWrapper, hsvSearchResultItemParameters, ivSearchResultFirstItem,
          llSearchResultItemIsPromoted, rvSearchResultItem, tvSearchResultItemDiscountAmount,
          tvSearchResultItemDiscountPercentage, tvSearchResultItemIsUrgent,
          tvSearchResultItemLocationAndDate, tvSearchResultItemOldPrice, tvSearchResultItemPrice,
          tvSearchResultItemPriceVatType, tvSearchResultItemTitle);
    }
    // getResourceName converts the numeric ID into its package:type/entry name. The failure
    // surfaces as an unchecked NullPointerException, so callers are not forced to catch it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
