/*
 * Binds the ad_upsert_categories_suggested_list_item layout, a LinearLayout root with a category
 * name TextView and a parent category name TextView, to typed fields. Callers either inflate the
 * layout through an inflate overload or pass an existing root to bind, and both routes go through
 * bind. bind finds the two TextViews in order and throws a NullPointerException naming the first
 * one that is absent.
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

public final class AdUpsertCategoriesSuggestedListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAdUpsertCategoriesSuggestedCategoryName;

  @NonNull
  public final TextView tvAdUpsertCategoriesSuggestedParentCategoryName;

  private AdUpsertCategoriesSuggestedListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvAdUpsertCategoriesSuggestedCategoryName,
      @NonNull TextView tvAdUpsertCategoriesSuggestedParentCategoryName) {
    this.rootView = rootView;
    this.tvAdUpsertCategoriesSuggestedCategoryName = tvAdUpsertCategoriesSuggestedCategoryName;
    this.tvAdUpsertCategoriesSuggestedParentCategoryName = tvAdUpsertCategoriesSuggestedParentCategoryName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdUpsertCategoriesSuggestedListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the returned root has no layout parameters from a container
    // and the caller must add it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdUpsertCategoriesSuggestedListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps root as the layout's own view. With true, the
    // inflater would return parent and bind would receive the container instead.
    View root = inflater.inflate(R.layout.ad_upsert_categories_suggested_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdUpsertCategoriesSuggestedListItemBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.tv_ad_upsert_categories_suggested_category_name;
      TextView tvAdUpsertCategoriesSuggestedCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (tvAdUpsertCategoriesSuggestedCategoryName == null) {
        break missingId;
      }

      id = R.id.tv_ad_upsert_categories_suggested_parent_category_name;
      // Example: if the root holds only the category name view, this lookup returns null. id stays
      // at tv_ad_upsert_categories_suggested_parent_category_name, and that name goes into the
      // exception.
      TextView tvAdUpsertCategoriesSuggestedParentCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (tvAdUpsertCategoriesSuggestedParentCategoryName == null) {
        break missingId;
      }

      return new AdUpsertCategoriesSuggestedListItemBinding((LinearLayout) rootView,
          tvAdUpsertCategoriesSuggestedCategoryName, tvAdUpsertCategoriesSuggestedParentCategoryName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
