/*
 * Binds the search_category_selected_list_item layout: a FrameLayout root holding the
 * ConstraintLayout clSearchCategoryItem, an ImageView and two TextViews. Both inflate overloads
 * funnel into bind, which looks up the four children in field order. It returns a binding only
 * when all four are present, so holders of an instance can use every field without null checks.
 * getRoot returns the root with its FrameLayout type.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class SearchCategorySelectedListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found by ID like the other children, which are located under the root at any depth, whether or
   * not they sit inside this container.
   */
  @NonNull
  public final ConstraintLayout clSearchCategoryItem;

  @NonNull
  public final ImageView ivSearchCategoryItem;

  @NonNull
  public final TextView tvSearchCategoryItemCount;

  @NonNull
  public final TextView tvSearchCategoryItemTitle;

  private SearchCategorySelectedListItemBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout clSearchCategoryItem, @NonNull ImageView ivSearchCategoryItem,
      @NonNull TextView tvSearchCategoryItemCount, @NonNull TextView tvSearchCategoryItemTitle) {
    this.rootView = rootView;
    this.clSearchCategoryItem = clSearchCategoryItem;
    this.ivSearchCategoryItem = ivSearchCategoryItem;
    this.tvSearchCategoryItemCount = tvSearchCategoryItemCount;
    this.tvSearchCategoryItemTitle = tvSearchCategoryItemTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchCategorySelectedListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchCategorySelectedListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching depends on attachToParent alone; the inflater never attaches, so a parent passed
    // with false only supplies layout params.
    View root = inflater.inflate(R.layout.search_category_selected_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchCategorySelectedListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // Four checks run in sequence. For example, if iv_search_category_item and
      // tv_search_category_item_count are both absent, the block breaks at the ImageView and the
      // message names iv_search_category_item.
      id = R.id.cl_search_category_item;
      ConstraintLayout clSearchCategoryItem = ViewBindings.findChildViewById(rootView, id);
      if (clSearchCategoryItem == null) {
        break missingId;
      }

      id = R.id.iv_search_category_item;
      ImageView ivSearchCategoryItem = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchCategoryItem == null) {
        break missingId;
      }

      id = R.id.tv_search_category_item_count;
      TextView tvSearchCategoryItemCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchCategoryItemCount == null) {
        break missingId;
      }

      id = R.id.tv_search_category_item_title;
      TextView tvSearchCategoryItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchCategoryItemTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout, even though all four children
      // were found.
      return new SearchCategorySelectedListItemBinding((FrameLayout) rootView,
          clSearchCategoryItem, ivSearchCategoryItem, tvSearchCategoryItemCount,
          tvSearchCategoryItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
