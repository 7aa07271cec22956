/*
 * Binds the categories_with_images_list_item layout, a LinearLayout root with an ImageView, two
 * LinearLayouts and a TextView, to typed fields. inflate builds the tree and passes its root to
 * bind. bind looks up the four views in the order image, image layout, title layout, title, and
 * throws a NullPointerException naming the first missing id. The iv_category_image and
 * tv_category_title ids are also looked up by CategoriesGridItemBinding, but each binding searches
 * only under its own root.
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

public final class CategoriesWithImagesListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCategoryImage;

  @NonNull
  public final LinearLayout llCategoryImage;

  @NonNull
  public final LinearLayout llCategoryTitle;

  @NonNull
  public final TextView tvCategoryTitle;

  private CategoriesWithImagesListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivCategoryImage, @NonNull LinearLayout llCategoryImage,
      @NonNull LinearLayout llCategoryTitle, @NonNull TextView tvCategoryTitle) {
    this.rootView = rootView;
    this.ivCategoryImage = ivCategoryImage;
    this.llCategoryImage = llCategoryImage;
    this.llCategoryTitle = llCategoryTitle;
    this.tvCategoryTitle = tvCategoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoriesWithImagesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategoriesWithImagesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so root is the item's LinearLayout, the type that
    // bind casts to.
    View root = inflater.inflate(R.layout.categories_with_images_list_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoriesWithImagesListItemBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.iv_category_image;
      ImageView ivCategoryImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCategoryImage == null) {
        break missingId;
      }

      // Example: if only ll_category_image is absent, the image check passes. This check then
      // breaks out with id set to ll_category_image, and the two later lookups never run.
      id = R.id.ll_category_image;
      LinearLayout llCategoryImage = ViewBindings.findChildViewById(rootView, id);
      if (llCategoryImage == null) {
        break missingId;
      }

      id = R.id.ll_category_title;
      LinearLayout llCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (llCategoryTitle == null) {
        break missingId;
      }

      id = R.id.tv_category_title;
      TextView tvCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryTitle == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if rootView is not a LinearLayout.
      return new CategoriesWithImagesListItemBinding((LinearLayout) rootView, ivCategoryImage,
          llCategoryImage, llCategoryTitle, tvCategoryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
