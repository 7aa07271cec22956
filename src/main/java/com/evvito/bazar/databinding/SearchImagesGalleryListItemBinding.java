/*
 * Binds the search_images_gallery_list_item layout, a FrameLayout root with one required ImageView
 * child. The inflate overloads create the tree and defer to bind. Only bind calls the private
 * constructor, and it throws NullPointerException if that child's ID is not found under the root.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class SearchImagesGalleryListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivSearchImagesGalleryListItem;

  private SearchImagesGalleryListItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivSearchImagesGalleryListItem) {
    this.rootView = rootView;
    this.ivSearchImagesGalleryListItem = ivSearchImagesGalleryListItem;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchImagesGalleryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchImagesGalleryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params here. addView below does the attaching and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.search_images_gallery_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchImagesGalleryListItemBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, any break reports iv_search_images_gallery_list_item. getResourceName
    // below turns the numeric ID into its readable package:type/entry name.
    missingId: {
      id = R.id.iv_search_images_gallery_list_item;
      ImageView ivSearchImagesGalleryListItem = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchImagesGalleryListItem == null) {
        break missingId;
      }

      return new SearchImagesGalleryListItemBinding((FrameLayout) rootView,
          ivSearchImagesGalleryListItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
