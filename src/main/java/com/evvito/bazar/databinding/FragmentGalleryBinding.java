/*
 * Gives typed access to the fragment_gallery layout, whose root is a ConstraintLayout holding a
 * ViewPager2, three FrameLayouts, three text views and a nested ConstraintLayout. The inflate
 * overloads funnel into bind, which looks up eight children in a fixed order. It either builds the
 * binding with all of them or throws, naming the first id it did not find. Because the fields are
 * final and set only from bind, code that uses the binding can read them without null checks.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.evvito.bazar.R;

public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flGalleryClose;

  @NonNull
  public final FrameLayout flGalleryNextImage;

  @NonNull
  public final FrameLayout flGalleryPreviousImage;

  @NonNull
  public final TextView tvGalleryCounter;

  @NonNull
  public final TextView tvGalleryImageTitle;

  @NonNull
  public final TextView tvGalleryProductPrice;

  /**
   * Typed as ConstraintLayout; bind resolves the id to that class, so changing the view's class in
   * the layout means changing this type too, or the lookup throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout tvGalleryTitlesWrapper;

  @NonNull
  public final ViewPager2 vp2Gallery;

  private FragmentGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flGalleryClose, @NonNull FrameLayout flGalleryNextImage,
      @NonNull FrameLayout flGalleryPreviousImage, @NonNull TextView tvGalleryCounter,
      @NonNull TextView tvGalleryImageTitle, @NonNull TextView tvGalleryProductPrice,
      @NonNull ConstraintLayout tvGalleryTitlesWrapper, @NonNull ViewPager2 vp2Gallery) {
    this.rootView = rootView;
    this.flGalleryClose = flGalleryClose;
    this.flGalleryNextImage = flGalleryNextImage;
    this.flGalleryPreviousImage = flGalleryPreviousImage;
    this.tvGalleryCounter = tvGalleryCounter;
    this.tvGalleryImageTitle = tvGalleryImageTitle;
    this.tvGalleryProductPrice = tvGalleryProductPrice;
    this.tvGalleryTitlesWrapper = tvGalleryTitlesWrapper;
    this.vp2Gallery = vp2Gallery;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is the layout root, not parent; attaching,
    // if asked, happens by hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order; e.g. with both tv_gallery_counter and vp2_gallery absent, the
    // block exits at the counter, the message names tv_gallery_counter, and the pager is never
    // searched.
    missingId: {
      id = R.id.fl_gallery_close;
      FrameLayout flGalleryClose = ViewBindings.findChildViewById(rootView, id);
      if (flGalleryClose == null) {
        break missingId;
      }

      id = R.id.fl_gallery_next_image;
      FrameLayout flGalleryNextImage = ViewBindings.findChildViewById(rootView, id);
      if (flGalleryNextImage == null) {
        break missingId;
      }

      id = R.id.fl_gallery_previous_image;
      FrameLayout flGalleryPreviousImage = ViewBindings.findChildViewById(rootView, id);
      if (flGalleryPreviousImage == null) {
        break missingId;
      }

      id = R.id.tv_gallery_counter;
      TextView tvGalleryCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvGalleryCounter == null) {
        break missingId;
      }

      id = R.id.tv_gallery_image_title;
      TextView tvGalleryImageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGalleryImageTitle == null) {
        break missingId;
      }

      id = R.id.tv_gallery_product_price;
      TextView tvGalleryProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvGalleryProductPrice == null) {
        break missingId;
      }

      id = R.id.tv_gallery_titles_wrapper;
      ConstraintLayout tvGalleryTitlesWrapper = ViewBindings.findChildViewById(rootView, id);
      if (tvGalleryTitlesWrapper == null) {
        break missingId;
      }

      id = R.id.vp2_gallery;
      ViewPager2 vp2Gallery = ViewBindings.findChildViewById(rootView, id);
      if (vp2Gallery == null) {
        break missingId;
      }

      // All eight views are non-null here; the root must be a ConstraintLayout or the cast throws
      // ClassCastException.
      return new FragmentGalleryBinding((ConstraintLayout) rootView, flGalleryClose,
          flGalleryNextImage, flGalleryPreviousImage, tvGalleryCounter, tvGalleryImageTitle,
          tvGalleryProductPrice, tvGalleryTitlesWrapper, vp2Gallery);
    }
    // Reached only through a break, so id is assigned here; getResourceName yields the
    // package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
