/*
 * Binds the view_bazaar_favourite_button layout, whose LinearLayout root holds one image child.
 * Either inflate overload builds the tree and passes its root to bind, which finds the image by ID
 * and throws with its resource name if it is absent.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class ViewBazaarFavouriteButtonBinding implements ViewBinding {
  /**
   * Private root, exposed as a LinearLayout through getRoot because bind casts it to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivFavouriteIcon;

  private ViewBazaarFavouriteButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivFavouriteIcon) {
    this.rootView = rootView;
    this.ivFavouriteIcon = ivFavouriteIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBazaarFavouriteButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the root gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBazaarFavouriteButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the inflater return the new root; parent, if given, only
    // sizes its layout params.
    View root = inflater.inflate(R.layout.view_bazaar_favourite_button, parent, false);
    // With true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBazaarFavouriteButtonBinding bind(@NonNull View rootView) {
    // Reports the resource name of the child view if it is missing.
    int id;
    missingId: {
      // Only descendants of rootView are searched, so the icon must sit below the root rather than
      // be the root.
      id = R.id.iv_favourite_icon;
      ImageView ivFavouriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFavouriteIcon == null) {
        break missingId;
      }

      // A root that holds the icon but is not a LinearLayout throws ClassCastException here.
      return new ViewBazaarFavouriteButtonBinding((LinearLayout) rootView, ivFavouriteIcon);
    }
    // Example: a root without iv_favourite_icon yields a message ending in id/iv_favourite_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
