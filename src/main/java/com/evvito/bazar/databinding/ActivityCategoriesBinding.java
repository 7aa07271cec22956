/*
 * Binds the activity_categories layout: a ConstraintLayout root with an image, a back
 * LinearLayout, a RecyclerView, a header TextView and two included item layouts. bind looks up
 * each child by id in field order; for the two includes it finds the included root view and passes
 * it to the bind method of that item's binding class, storing the nested binding instead of the
 * raw view. Any id not found ends the lookup and throws a NullPointerException naming that id.
 * inflate creates the tree detached, attaches it when asked, then calls bind.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class ActivityCategoriesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a nested binding rather than a view, built in bind from the root of the included layout.
   */
  @NonNull
  public final CategoriesWithImagesListItemBinding iCategoryParentWithImage;

  @NonNull
  public final GenericCategoriesListItemBinding iCategoryParentWithoutImage;

  @NonNull
  public final ImageView ivCategoryParentImage;

  @NonNull
  public final LinearLayout llCategoriesBack;

  @NonNull
  public final RecyclerView rvListCategories;

  @NonNull
  public final TextView tvCategoriesHeader;

  private ActivityCategoriesBinding(@NonNull ConstraintLayout rootView,
      @NonNull CategoriesWithImagesListItemBinding iCategoryParentWithImage,
      @NonNull GenericCategoriesListItemBinding iCategoryParentWithoutImage,
      @NonNull ImageView ivCategoryParentImage, @NonNull LinearLayout llCategoriesBack,
      @NonNull RecyclerView rvListCategories, @NonNull TextView tvCategoriesHeader) {
    this.rootView = rootView;
    this.iCategoryParentWithImage = iCategoryParentWithImage;
    this.iCategoryParentWithoutImage = iCategoryParentWithoutImage;
    this.ivCategoryParentImage = ivCategoryParentImage;
    this.llCategoriesBack = llCategoriesBack;
    this.rvListCategories = rvListCategories;
    this.tvCategoriesHeader = tvCategoriesHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCategoriesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCategoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching is left to the addView below.
    View root = inflater.inflate(R.layout.activity_categories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCategoriesBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      id = R.id.i_category_parent_with_image;
      View iCategoryParentWithImage = ViewBindings.findChildViewById(rootView, id);
      if (iCategoryParentWithImage == null) {
        break missingId;
      }
      // The nested binding is built right after its root view is found, before the remaining ids
      // of this layout are checked.
      CategoriesWithImagesListItemBinding binding_iCategoryParentWithImage = CategoriesWithImagesListItemBinding.bind(iCategoryParentWithImage);

      id = R.id.i_category_parent_without_image;
      View iCategoryParentWithoutImage = ViewBindings.findChildViewById(rootView, id);
      if (iCategoryParentWithoutImage == null) {
        break missingId;
      }
      // Same pattern for the include without an image: the found view becomes the root given to
      // GenericCategoriesListItemBinding.bind.
      GenericCategoriesListItemBinding binding_iCategoryParentWithoutImage = GenericCategoriesListItemBinding.bind(iCategoryParentWithoutImage);

      id = R.id.iv_category_parent_image;
      ImageView ivCategoryParentImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCategoryParentImage == null) {
        break missingId;
      }

      id = R.id.ll_categories_back;
      LinearLayout llCategoriesBack = ViewBindings.findChildViewById(rootView, id);
      if (llCategoriesBack == null) {
        break missingId;
      }

      id = R.id.rv_list_categories;
      RecyclerView rvListCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvListCategories == null) {
        break missingId;
      }

      id = R.id.tv_categories_header;
      TextView tvCategoriesHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoriesHeader == null) {
        break missingId;
      }

      // Only the two nested bindings, not their raw root views, are passed to the constructor.
      return new ActivityCategoriesBinding((ConstraintLayout) rootView,
          binding_iCategoryParentWithImage, binding_iCategoryParentWithoutImage, ivCategoryParentImage,
          llCategoriesBack, rvListCategories, tvCategoriesHeader);
    }
    // If rv_list_categories were absent, for example, id would still hold R.id.rv_list_categories
    // here and its full resource name would end the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
