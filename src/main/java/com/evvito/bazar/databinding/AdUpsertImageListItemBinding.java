/*
 * Binds the ad_upsert_image_list_item layout, a ConstraintLayout root holding a FrameLayout, an
 * ImageView and a counter TextView, to typed fields. inflate produces the view tree and hands its
 * root to bind. bind resolves the three children in the order FrameLayout, ImageView, TextView and
 * stops at the first one missing. Otherwise it builds the binding with all three references.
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

public final class AdUpsertImageListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flAdUpsertImageListItemImage;

  @NonNull
  public final ImageView ivAdUpsertImageListItemImage;

  @NonNull
  public final TextView tvAdUpsertImageListItemImageCounter;

  private AdUpsertImageListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flAdUpsertImageListItemImage,
      @NonNull ImageView ivAdUpsertImageListItemImage,
      @NonNull TextView tvAdUpsertImageListItemImageCounter) {
    this.rootView = rootView;
    this.flAdUpsertImageListItemImage = flAdUpsertImageListItemImage;
    this.ivAdUpsertImageListItemImage = ivAdUpsertImageListItemImage;
    this.tvAdUpsertImageListItemImageCounter = tvAdUpsertImageListItemImageCounter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdUpsertImageListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdUpsertImageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so root stays the ConstraintLayout. parent, when
    // given, only shapes its layout parameters.
    View root = inflater.inflate(R.layout.ad_upsert_image_list_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, since addView is invoked on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdUpsertImageListItemBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.fl_ad_upsert_image_list_item_image;
      // Lookups run in declaration order and each one reassigns id first, so id always names the
      // view whose lookup just ran.
      FrameLayout flAdUpsertImageListItemImage = ViewBindings.findChildViewById(rootView, id);
      if (flAdUpsertImageListItemImage == null) {
        break missingId;
      }

      id = R.id.iv_ad_upsert_image_list_item_image;
      ImageView ivAdUpsertImageListItemImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAdUpsertImageListItemImage == null) {
        break missingId;
      }

      id = R.id.tv_ad_upsert_image_list_item_image_counter;
      TextView tvAdUpsertImageListItemImageCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvAdUpsertImageListItemImageCounter == null) {
        // Example: with the frame and image present but no counter, the first two checks pass.
        // This check then breaks out with id set to tv_ad_upsert_image_list_item_image_counter,
        // and the error names the counter.
        break missingId;
      }

      // The cast to ConstraintLayout fails with ClassCastException for any other root type.
      return new AdUpsertImageListItemBinding((ConstraintLayout) rootView,
          flAdUpsertImageListItemImage, ivAdUpsertImageListItemImage,
          tvAdUpsertImageListItemImageCounter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
