/*
 * Gives typed access to the fragment_sort layout: four sort rows, their four icons, a back-button
 * frame and a background layout under a LinearLayout root. Both inflate methods inflate the layout
 * and pass the result to bind. bind is also usable on a view that already exists. It resolves
 * every child by id and only then calls the private constructor. A missing child stops binding
 * with a NullPointerException naming the first absent id, so every field of a built instance is
 * non-null.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentSortBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to LinearLayout after all child lookups succeed; getRoot returns
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clSortDate;

  @NonNull
  public final ConstraintLayout clSortDefault;

  @NonNull
  public final ConstraintLayout clSortPriceAsc;

  @NonNull
  public final ConstraintLayout clSortPriceDesc;

  @NonNull
  public final FrameLayout flSortBackButton;

  @NonNull
  public final ImageView ivSortDate;

  @NonNull
  public final ImageView ivSortDefault;

  @NonNull
  public final ImageView ivSortPriceAsc;

  @NonNull
  public final ImageView ivSortPriceDesc;

  @NonNull
  public final LinearLayout llSortTransparentBackground;

  private FragmentSortBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clSortDate, @NonNull ConstraintLayout clSortDefault,
      @NonNull ConstraintLayout clSortPriceAsc, @NonNull ConstraintLayout clSortPriceDesc,
      @NonNull FrameLayout flSortBackButton, @NonNull ImageView ivSortDate,
      @NonNull ImageView ivSortDefault, @NonNull ImageView ivSortPriceAsc,
      @NonNull ImageView ivSortPriceDesc, @NonNull LinearLayout llSortTransparentBackground) {
    this.rootView = rootView;
    this.clSortDate = clSortDate;
    this.clSortDefault = clSortDefault;
    this.clSortPriceAsc = clSortPriceAsc;
    this.clSortPriceDesc = clSortPriceDesc;
    this.flSortBackButton = flSortBackButton;
    this.ivSortDate = ivSortDate;
    this.ivSortDefault = ivSortDefault;
    this.ivSortPriceAsc = ivSortPriceAsc;
    this.ivSortPriceDesc = ivSortPriceDesc;
    this.llSortTransparentBackground = llSortTransparentBackground;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSortBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // detached; the caller must add getRoot() to a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here because inflating with attach true would return the parent
    // instead of the layout root, and bind would then search the wrong view. The parent still
    // supplies layout parameters, and attaching is done separately below; attachToParent true with
    // a null parent throws a NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSortBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Lookups run in a fixed order and the first null leaves the labelled block. If both
    // cl_sort_price_asc (third) and iv_sort_date (sixth) are absent, the error names
    // cl_sort_price_asc.
    missingId: {
      id = R.id.cl_sort_date;
      ConstraintLayout clSortDate = ViewBindings.findChildViewById(rootView, id);
      if (clSortDate == null) {
        break missingId;
      }

      id = R.id.cl_sort_default;
      ConstraintLayout clSortDefault = ViewBindings.findChildViewById(rootView, id);
      if (clSortDefault == null) {
        break missingId;
      }

      id = R.id.cl_sort_price_asc;
      ConstraintLayout clSortPriceAsc = ViewBindings.findChildViewById(rootView, id);
      if (clSortPriceAsc == null) {
        break missingId;
      }

      id = R.id.cl_sort_price_desc;
      ConstraintLayout clSortPriceDesc = ViewBindings.findChildViewById(rootView, id);
      if (clSortPriceDesc == null) {
        break missingId;
      }

      id = R.id.fl_sort_back_button;
      FrameLayout flSortBackButton = ViewBindings.findChildViewById(rootView, id);
      if (flSortBackButton == null) {
        break missingId;
      }

      id = R.id.iv_sort_date;
      ImageView ivSortDate = ViewBindings.findChildViewById(rootView, id);
      if (ivSortDate == null) {
        break missingId;
      }

      id = R.id.iv_sort_default;
      ImageView ivSortDefault = ViewBindings.findChildViewById(rootView, id);
      if (ivSortDefault == null) {
        break missingId;
      }

      id = R.id.iv_sort_price_asc;
      ImageView ivSortPriceAsc = ViewBindings.findChildViewById(rootView, id);
      if (ivSortPriceAsc == null) {
        break missingId;
      }

      id = R.id.iv_sort_price_desc;
      ImageView ivSortPriceDesc = ViewBindings.findChildViewById(rootView, id);
      if (ivSortPriceDesc == null) {
        break missingId;
      }

      id = R.id.ll_sort_transparent_background;
      LinearLayout llSortTransparentBackground = ViewBindings.findChildViewById(rootView, id);
      if (llSortTransparentBackground == null) {
        break missingId;
      }

      // The root is cast only after all ten lookups succeed; a root that is not a LinearLayout
      // fails here with ClassCastException rather than the missing-id error.
      return new FragmentSortBinding((LinearLayout) rootView, clSortDate, clSortDefault,
          clSortPriceAsc, clSortPriceDesc, flSortBackButton, ivSortDate, ivSortDefault,
          ivSortPriceAsc, ivSortPriceDesc, llSortTransparentBackground);
    }
    // Reached only through a break; getResourceName turns the stored int id into a readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
