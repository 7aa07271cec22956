/*
 * Binds the search_category_unselected_list_item layout, whose root is a FrameLayout, to typed
 * references for four child views. Both inflate overloads build the view tree and pass it to bind.
 * Only bind calls the private constructor, so an instance exists only when all four IDs were
 * found.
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

public final class SearchCategoryUnselectedListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clSearchCategoryItem;

  @NonNull
  public final ImageView ivSearchCategoryItem;

  @NonNull
  public final TextView tvSearchCategoryItemCount;

  @NonNull
  public final TextView tvSearchCategoryItemTitle;

  private SearchCategoryUnselectedListItemBinding(@NonNull FrameLayout rootView,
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
  public static SearchCategoryUnselectedListItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchCategoryUnselectedListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false lets parent supply layout params only. The explicit addView does the
    // attaching, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.search_category_unselected_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchCategoryUnselectedListItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the first view not found, and the
    // later lookups never run. Example: if only the count text view is absent, the container and
    // image lookups succeed, id becomes tv_search_category_item_count, and the exception names
    // that ID.
    missingId: {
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

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new SearchCategoryUnselectedListItemBinding((FrameLayout) rootView, clSearchCategoryItem,
          ivSearchCategoryItem, tvSearchCategoryItemCount, tvSearchCategoryItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
