/*
 * Holds typed references to one list-item layout whose root is a FrameLayout with four required
 * children: a ConstraintLayout, an ImageView and two TextViews. Both inflate overloads end by
 * calling bind, and callers with an already inflated root can call bind directly. bind looks up
 * each child by ID in a fixed order and builds the instance only when all four are found.
 * Otherwise it throws before any object exists, so every public field of a returned instance is
 * non-null.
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

public final class FridayBazaarSearchCategoryUnselectedListItemBinding implements ViewBinding {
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

  private FridayBazaarSearchCategoryUnselectedListItemBinding(@NonNull FrameLayout rootView,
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
  public static FridayBazaarSearchCategoryUnselectedListItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent means the inflater has no container to derive the root's layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FridayBazaarSearchCategoryUnselectedListItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attachment
    // happens in the next step, and a true attachToParent needs a non-null parent there.
    View root = inflater.inflate(R.layout.friday_bazaar_search_category_unselected_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FridayBazaarSearchCategoryUnselectedListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the first view
    // not found, and the lookups after it are skipped.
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

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new FridayBazaarSearchCategoryUnselectedListItemBinding((FrameLayout) rootView,
          clSearchCategoryItem, ivSearchCategoryItem, tvSearchCategoryItemCount,
          tvSearchCategoryItemTitle);
    }
    // Reached only through a break. For example, if cl_search_category_item is found but
    // iv_search_category_item is not, id still holds the second ID, and its full resource name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
