/*
 * Wraps the view tree of the stores_list_item layout and holds typed references to its ten child
 * views: a favourite button, three containers, two images and four text views. Both inflate
 * overloads build the tree and pass its root to bind. bind resolves each child once by ID and
 * either returns a filled binding or throws. The references are final and set only in the private
 * constructor, so a binding always belongs to the tree it was built from.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.evvito.bazar.R;
import com.evvito.bazar.utils.BazaarFavouriteButtonView;

public final class StoresListItemBinding implements ViewBinding {
  /**
   * Root of the tree, kept private and exposed through getRoot; bind casts it to ConstraintLayout,
   * so that is the type getRoot returns.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below holds the child that bind found under the matching R.id. None is null
   * once a binding exists, because bind throws before it constructs one if any child is absent.
   */
  @NonNull
  public final BazaarFavouriteButtonView bfbvStoresFavouriteButton;

  @NonNull
  public final ConstraintLayout clFirstLineContent;

  @NonNull
  public final LinearLayout llStoreAdsButton;

  @NonNull
  public final LinearLayout llStoresRatingWrapper;

  @NonNull
  public final ShapeableImageView sivStoreAvatar;

  @NonNull
  public final ShapeableImageView sivStoreCover;

  @NonNull
  public final TextView tvStoreCreatedAt;

  @NonNull
  public final TextView tvStoreRatingCount;

  @NonNull
  public final TextView tvStoreTitle;

  @NonNull
  public final TextView tvStoreTotalCounter;

  /**
   * Private, so instances come only from bind after every lookup has returned a view; the
   * arguments are stored without further checks.
   */
  private StoresListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull BazaarFavouriteButtonView bfbvStoresFavouriteButton,
      @NonNull ConstraintLayout clFirstLineContent, @NonNull LinearLayout llStoreAdsButton,
      @NonNull LinearLayout llStoresRatingWrapper, @NonNull ShapeableImageView sivStoreAvatar,
      @NonNull ShapeableImageView sivStoreCover, @NonNull TextView tvStoreCreatedAt,
      @NonNull TextView tvStoreRatingCount, @NonNull TextView tvStoreTitle,
      @NonNull TextView tvStoreTotalCounter) {
    this.rootView = rootView;
    this.bfbvStoresFavouriteButton = bfbvStoresFavouriteButton;
    this.clFirstLineContent = clFirstLineContent;
    this.llStoreAdsButton = llStoreAdsButton;
    this.llStoresRatingWrapper = llStoresRatingWrapper;
    this.sivStoreAvatar = sivStoreAvatar;
    this.sivStoreCover = sivStoreCover;
    this.tvStoreCreatedAt = tvStoreCreatedAt;
    this.tvStoreRatingCount = tvStoreRatingCount;
    this.tvStoreTitle = tvStoreTitle;
    this.tvStoreTotalCounter = tvStoreTotalCounter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoresListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree: with no parent, the inflater gives the root no layout params taken
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoresListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater size the root's layout params from parent while
    // still returning the new root itself; with true it would return parent, and bind would
    // receive that instead.
    View root = inflater.inflate(R.layout.stores_list_item, parent, false);
    // A true flag needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoresListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // The labelled block lets any failed lookup skip the return and fall through to the throw
    // below, while id still holds the ID that was being searched.
    missingId: {
      id = R.id.bfbv_stores_favourite_button;
      // findChildViewById searches only the descendants of rootView, not rootView itself. The
      // assignment casts the result, so a view of another type under this ID throws
      // ClassCastException instead of the missing-view error.
      BazaarFavouriteButtonView bfbvStoresFavouriteButton = ViewBindings.findChildViewById(rootView, id);
      if (bfbvStoresFavouriteButton == null) {
        break missingId;
      }

      id = R.id.cl_first_line_content;
      ConstraintLayout clFirstLineContent = ViewBindings.findChildViewById(rootView, id);
      if (clFirstLineContent == null) {
        break missingId;
      }

      id = R.id.ll_store_ads_button;
      LinearLayout llStoreAdsButton = ViewBindings.findChildViewById(rootView, id);
      if (llStoreAdsButton == null) {
        break missingId;
      }

      id = R.id.ll_stores_rating_wrapper;
      LinearLayout llStoresRatingWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llStoresRatingWrapper == null) {
        break missingId;
      }

      id = R.id.siv_store_avatar;
      ShapeableImageView sivStoreAvatar = ViewBindings.findChildViewById(rootView, id);
      if (sivStoreAvatar == null) {
        break missingId;
      }

      id = R.id.siv_store_cover;
      ShapeableImageView sivStoreCover = ViewBindings.findChildViewById(rootView, id);
      if (sivStoreCover == null) {
        break missingId;
      }

      id = R.id.tv_store_created_at;
      TextView tvStoreCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreCreatedAt == null) {
        break missingId;
      }

      id = R.id.tv_store_rating_count;
      TextView tvStoreRatingCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreRatingCount == null) {
        break missingId;
      }

      id = R.id.tv_store_title;
      TextView tvStoreTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreTitle == null) {
        break missingId;
      }

      id = R.id.tv_store_total_counter;
      TextView tvStoreTotalCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreTotalCounter == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; if the root is not a ConstraintLayout,
      // ClassCastException is thrown here.
      return new StoresListItemBinding((ConstraintLayout) rootView, bfbvStoresFavouriteButton,
          clFirstLineContent, llStoreAdsButton, llStoresRatingWrapper, sivStoreAvatar, sivStoreCover,
          tvStoreCreatedAt, tvStoreRatingCount, tvStoreTitle, tvStoreTotalCounter);
    }
    // Example: if cl_first_line_content is absent, id still holds R.id.cl_first_line_content, and
    // the message ends in id/cl_first_line_content even when later views are also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
