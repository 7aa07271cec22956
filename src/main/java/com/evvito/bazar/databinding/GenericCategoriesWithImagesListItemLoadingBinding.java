/*
 * Binds the loading-state version of the category-with-image item: a ConstraintLayout root, an
 * ImageView and a BazaarBlurredTextView. inflate produces the root and hands it to bind, which
 * resolves the image first and the name second. It throws, naming the ID, on the first one
 * missing. The image shares the ID iv_category_image with
 * GenericCategoriesWithImagesListItemBinding, while the text view here is looked up under
 * tv_category_name rather than tv_category_title.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;
import com.evvito.bazar.utils.BazaarBlurredTextView;

public final class GenericCategoriesWithImagesListItemLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCategoryImage;

  @NonNull
  public final BazaarBlurredTextView tvCategoryName;

  private GenericCategoriesWithImagesListItemLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCategoryImage, @NonNull BazaarBlurredTextView tvCategoryName) {
    this.rootView = rootView;
    this.ivCategoryImage = ivCategoryImage;
    this.tvCategoryName = tvCategoryName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenericCategoriesWithImagesListItemLoadingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenericCategoriesWithImagesListItemLoadingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching is done afterwards and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.generic_categories_with_images_list_item_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenericCategoriesWithImagesListItemLoadingBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block carries the current id to the error path, skipping the later
    // lookups.
    missingId: {
      id = R.id.iv_category_image;
      ImageView ivCategoryImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCategoryImage == null) {
        break missingId;
      }

      id = R.id.tv_category_name;
      // The generic lookup takes its type from this assignment, so a view of another class under
      // this ID throws ClassCastException instead of falling through to the missing-view error.
      BazaarBlurredTextView tvCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryName == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new GenericCategoriesWithImagesListItemLoadingBinding((ConstraintLayout) rootView,
          ivCategoryImage, tvCategoryName);
    }
    // The full resource name of the missing ID is added to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
