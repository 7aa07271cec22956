/*
 * Binds the six required children of a list-item layout with a LinearLayout root: two ImageViews
 * and four TextViews. inflate builds the view tree and passes its root to bind; callers with an
 * existing root may call bind themselves. bind resolves the children in declaration order, and the
 * first one that is absent stops the search and raises an exception naming its ID. A returned
 * binding therefore always has all six fields set, and the instance keeps no state beyond these
 * final references.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class GenericAdsListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAdImage;

  @NonNull
  public final ImageView ivAdPrice;

  @NonNull
  public final TextView tvAdPreviousPrice;

  @NonNull
  public final TextView tvAdPrice;

  @NonNull
  public final TextView tvAdPriceVatType;

  @NonNull
  public final TextView tvAdTitle;

  private GenericAdsListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivAdImage,
      @NonNull ImageView ivAdPrice, @NonNull TextView tvAdPreviousPrice,
      @NonNull TextView tvAdPrice, @NonNull TextView tvAdPriceVatType,
      @NonNull TextView tvAdTitle) {
    this.rootView = rootView;
    this.ivAdImage = ivAdImage;
    this.ivAdPrice = ivAdPrice;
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
  public static GenericAdsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout params are not derived from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenericAdsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred so the root gets the parent's layout params while bind still receives
    // the inflated root itself; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.generic_ads_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenericAdsListItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below; id always
    // holds the ID tried last.
    missingId: {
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

      // Reached only when all six lookups succeeded; the root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new GenericAdsListItemBinding((LinearLayout) rootView, ivAdImage, ivAdPrice,
          tvAdPreviousPrice, tvAdPrice, tvAdPriceVatType, tvAdTitle);
    }
    // For example, if the first three views exist but tv_ad_price is missing, id is that ID and
    // the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
