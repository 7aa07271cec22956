/*
 * Binds the ad_upsert_categories_list_item layout, whose LinearLayout root holds an arrow
 * ImageView and a category title TextView, to typed fields. Both inflate overloads end in bind,
 * which resolves the two child views by id, arrow first, and builds the binding from them. The
 * one-argument inflate passes no parent, so the root gets no layout parameters from a container.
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

public final class AdUpsertCategoriesListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView tvAdUpsertCategoriesArrowImage;

  @NonNull
  public final TextView tvAdUpsertCategoriesCategoryTitle;

  private AdUpsertCategoriesListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView tvAdUpsertCategoriesArrowImage,
      @NonNull TextView tvAdUpsertCategoriesCategoryTitle) {
    this.rootView = rootView;
    this.tvAdUpsertCategoriesArrowImage = tvAdUpsertCategoriesArrowImage;
    this.tvAdUpsertCategoriesCategoryTitle = tvAdUpsertCategoriesCategoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdUpsertCategoriesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdUpsertCategoriesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the inflated LinearLayout, which bind then
    // checks and casts.
    View root = inflater.inflate(R.layout.ad_upsert_categories_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdUpsertCategoriesListItemBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.tv_ad_upsert_categories_arrow_image;
      // The arrow is resolved first, so when both children are absent the exception reports the
      // arrow's id.
      ImageView tvAdUpsertCategoriesArrowImage = ViewBindings.findChildViewById(rootView, id);
      if (tvAdUpsertCategoriesArrowImage == null) {
        break missingId;
      }

      id = R.id.tv_ad_upsert_categories_category_title;
      TextView tvAdUpsertCategoriesCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAdUpsertCategoriesCategoryTitle == null) {
        break missingId;
      }

      // Casting to LinearLayout throws ClassCastException when rootView comes from a layout with a
      // different root type.
      return new AdUpsertCategoriesListItemBinding((LinearLayout) rootView,
          tvAdUpsertCategoriesArrowImage, tvAdUpsertCategoriesCategoryTitle);
    }
    // getResourceName turns the int id into a readable name of the form
    // package:id/tv_ad_upsert_categories_category_title. An id unknown to the resources makes it
    // throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
