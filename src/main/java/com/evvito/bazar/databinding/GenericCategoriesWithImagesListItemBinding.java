/*
 * Binds a category list item with a ConstraintLayout root, one ImageView and one TextView. inflate
 * creates the views and passes the root to bind, which finds the image first and the title second.
 * The first missing child ends the search with an exception naming its ID, so a returned binding
 * always has both fields set.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class GenericCategoriesWithImagesListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCategoryImage;

  @NonNull
  public final TextView tvCategoryTitle;

  private GenericCategoriesWithImagesListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCategoryImage, @NonNull TextView tvCategoryTitle) {
    this.rootView = rootView;
    this.ivCategoryImage = ivCategoryImage;
    this.tvCategoryTitle = tvCategoryTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenericCategoriesWithImagesListItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenericCategoriesWithImagesListItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from the parent while attachment is left to the next step; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.generic_categories_with_images_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenericCategoriesWithImagesListItemBinding bind(@NonNull View rootView) {
    int id;
    // Because id is updated before each lookup, a break reports whichever child was not found
    // first. If both are missing, only iv_category_image is named.
    missingId: {
      id = R.id.iv_category_image;
      ImageView ivCategoryImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCategoryImage == null) {
        break missingId;
      }

      id = R.id.tv_category_title;
      TextView tvCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type throws ClassCastException at this
      // cast.
      return new GenericCategoriesWithImagesListItemBinding((ConstraintLayout) rootView,
          ivCategoryImage, tvCategoryTitle);
    }
    // Only a break reaches this line, so id always refers to a lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
