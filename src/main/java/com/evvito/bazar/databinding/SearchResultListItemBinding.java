/*
 * Binds the search_result_list_item layout, whose ConstraintLayout root holds twelve required
 * descendants: two nested ConstraintLayouts, a FlexboxLayout, a FrameLayout, a LinearLayout, the
 * app's BazaarFavouriteButtonView and six text views. Unlike the gallery item binding, it has no
 * RecyclerView, scroll view, image view or discount texts, yet it shares IDs such as
 * bfbv_favourite_ad and fl2_prices_wrapper with it. Both inflate overloads funnel into bind, which
 * must find every ID before it calls the private constructor.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.evvito.bazar.R;
import com.evvito.bazar.utils.BazaarFavouriteButtonView;

public final class SearchResultListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BazaarFavouriteButtonView bfbvFavouriteAd;

  /**
   * Not to be confused with rootView. getRoot returns the outer ConstraintLayout, while this field
   * holds the view found under cl_search_result_item.
   */
  @NonNull
  public final ConstraintLayout clSearchResultItem;

  @NonNull
  public final ConstraintLayout clSearchResultItemAdditionalData;

  @NonNull
  public final FlexboxLayout fl2PricesWrapper;

  @NonNull
  public final FrameLayout flImageWrapper;

  @NonNull
  public final LinearLayout llSearchResultItemIsPromoted;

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

  /**
   * Parameters arrive in bind's lookup order. The private constructor is reachable only from bind,
   * after all twelve lookups returned non-null.
   */
  private SearchResultListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull BazaarFavouriteButtonView bfbvFavouriteAd,
      @NonNull ConstraintLayout clSearchResultItem,
      @NonNull ConstraintLayout clSearchResultItemAdditionalData,
      @NonNull FlexboxLayout fl2PricesWrapper, @NonNull FrameLayout flImageWrapper,
      @NonNull LinearLayout llSearchResultItemIsPromoted,
      @NonNull TextView tvSearchResultItemIsUrgent,
      @NonNull TextView tvSearchResultItemLocationAndDate,
      @NonNull TextView tvSearchResultItemOldPrice, @NonNull TextView tvSearchResultItemPrice,
      @NonNull TextView tvSearchResultItemPriceVatType, @NonNull TextView tvSearchResultItemTitle) {
    this.rootView = rootView;
    this.bfbvFavouriteAd = bfbvFavouriteAd;
    this.clSearchResultItem = clSearchResultItem;
    this.clSearchResultItemAdditionalData = clSearchResultItemAdditionalData;
    this.fl2PricesWrapper = fl2PricesWrapper;
    this.flImageWrapper = flImageWrapper;
    this.llSearchResultItemIsPromoted = llSearchResultItemIsPromoted;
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
  public static SearchResultListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflater has no container to resolve the root's layout_* attributes
    // against. Use the three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent serves only for layout params. addView attaches
    // afterwards and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.search_result_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultListItemBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it holding the first ID not found and
    // skips the rest. Example: if the layout drops the additional-data container, the favourite
    // button and cl_search_result_item are found, the third step sets id to
    // cl_search_result_item_additional_data and breaks, and the thrown message ends with that
    // resource name. A view found under an ID but of a different class fails with
    // ClassCastException on assignment instead.
    missingId: {
      id = R.id.bfbv_favourite_ad;
      BazaarFavouriteButtonView bfbvFavouriteAd = ViewBindings.findChildViewById(rootView, id);
      if (bfbvFavouriteAd == null) {
        break missingId;
      }

      id = R.id.cl_search_result_item;
      ConstraintLayout clSearchResultItem = ViewBindings.findChildViewById(rootView, id);
      if (clSearchResultItem == null) {
        break missingId;
      }

      id = R.id.cl_search_result_item_additional_data;
      ConstraintLayout clSearchResultItemAdditionalData = ViewBindings.findChildViewById(rootView, id);
      if (clSearchResultItemAdditionalData == null) {
        break missingId;
      }

      id = R.id.fl2_prices_wrapper;
      FlexboxLayout fl2PricesWrapper = ViewBindings.findChildViewById(rootView, id);
      if (fl2PricesWrapper == null) {
        break missingId;
      }

      id = R.id.fl_image_wrapper;
      FrameLayout flImageWrapper = ViewBindings.findChildViewById(rootView, id);
      if (flImageWrapper == null) {
        break missingId;
      }

      id = R.id.ll_search_result_item_is_promoted;
      LinearLayout llSearchResultItemIsPromoted = ViewBindings.findChildViewById(rootView, id);
      if (llSearchResultItemIsPromoted == null) {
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

      // The cast needs the layout's top element to be a ConstraintLayout. Any other root throws
      // ClassCastException, even after all twelve lookups succeeded.
      return new SearchResultListItemBinding((ConstraintLayout) rootView, bfbvFavouriteAd,
          clSearchResultItem, clSearchResultItemAdditionalData, fl2PricesWrapper, flImageWrapper,
          llSearchResultItemIsPromoted, tvSearchResultItemIsUrgent,
          tvSearchResultItemLocationAndDate, tvSearchResultItemOldPrice, tvSearchResultItemPrice,
          tvSearchResultItemPriceVatType, tvSearchResultItemTitle);
    }
    // getResourceName gives the package:type/entry form of the numeric ID, so the
    // NullPointerException message points at the missing layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
