/*
 * Binds the ad_details_images_list_item layout, a FrameLayout root holding one ImageView, to typed
 * fields. Both inflate overloads inflate the layout and hand its root to bind. bind looks up the
 * ImageView by id and either builds the binding or throws an exception that names the absent id.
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

public final class AdDetailsImagesListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivAdActiveImagesListItem;

  private AdDetailsImagesListItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivAdActiveImagesListItem) {
    this.rootView = rootView;
    this.ivAdActiveImagesListItem = ivAdActiveImagesListItem;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdDetailsImagesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdDetailsImagesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here only supplies layout parameters. With attachToRoot false the inflater
    // returns the layout's own root rather than the parent, and that root is what bind needs.
    View root = inflater.inflate(R.layout.ad_details_images_list_item, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdDetailsImagesListItemBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.iv_ad_active_images_list_item;
      ImageView ivAdActiveImagesListItem = ViewBindings.findChildViewById(rootView, id);
      if (ivAdActiveImagesListItem == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout, so bind accepts only
      // a root of this layout's type.
      return new AdDetailsImagesListItemBinding((FrameLayout) rootView, ivAdActiveImagesListItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
