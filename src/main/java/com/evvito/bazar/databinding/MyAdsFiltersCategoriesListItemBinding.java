/*
 * Wraps the my_ads_filters_categories_list_item layout, a LinearLayout root holding a LinearLayout
 * and a TextView that are looked up by id under the root and exposed as public fields. Callers
 * inflate or bind, and inflation ends in bind, which finds each child in order and either builds
 * the binding or throws naming the first id not found.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class MyAdsFiltersCategoriesListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llUserAdsFiltersFurther;

  @NonNull
  public final TextView tvUserAdsFiltersCategoryTitle;

  private MyAdsFiltersCategoriesListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llUserAdsFiltersFurther,
      @NonNull TextView tvUserAdsFiltersCategoryTitle) {
    this.rootView = rootView;
    this.llUserAdsFiltersFurther = llUserAdsFiltersFurther;
    this.tvUserAdsFiltersCategoryTitle = tvUserAdsFiltersCategoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAdsFiltersCategoriesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAdsFiltersCategoriesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.my_ads_filters_categories_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAdsFiltersCategoriesListItemBinding bind(@NonNull View rootView) {
    // Each missing child view leaves the block with its id, which is reported below.
    int id;
    missingId: {
      // id is set before each lookup so that, on a break, it still holds the id of the view that
      // was not found; if the first lookup fails, the second is never tried.
      id = R.id.ll_user_ads_filters_further;
      LinearLayout llUserAdsFiltersFurther = ViewBindings.findChildViewById(rootView, id);
      if (llUserAdsFiltersFurther == null) {
        break missingId;
      }

      id = R.id.tv_user_ads_filters_category_title;
      TextView tvUserAdsFiltersCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUserAdsFiltersCategoryTitle == null) {
        break missingId;
      }

      // Reached only when both children were found; the root cast fails with ClassCastException if
      // it is not a LinearLayout.
      return new MyAdsFiltersCategoriesListItemBinding((LinearLayout) rootView,
          llUserAdsFiltersFurther, tvUserAdsFiltersCategoryTitle);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
