/*
 * Binds the filter-options list item layout, which needs an icon ImageView and a title TextView
 * under a ConstraintLayout root. inflate builds the tree from R.layout.filter_options_list_item
 * and delegates to bind. bind looks up the two children in order and returns the holder, or throws
 * a NullPointerException naming the first missing id.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FilterOptionsListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivSearchFiltersOptionIcon;

  @NonNull
  public final TextView tvSearchFiltersOptionTitle;

  private FilterOptionsListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivSearchFiltersOptionIcon,
      @NonNull TextView tvSearchFiltersOptionTitle) {
    this.rootView = rootView;
    this.ivSearchFiltersOptionIcon = ivSearchFiltersOptionIcon;
    this.tvSearchFiltersOptionTitle = tvSearchFiltersOptionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterOptionsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the view is left detached and gets no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterOptionsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only shapes layout params here; attaching happens through addView when
    // attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.filter_options_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterOptionsListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported below.
    int id;
    // The icon is checked first, so when both ids are absent the message names
    // iv_search_filters_option_icon.
    missingId: {
      id = R.id.iv_search_filters_option_icon;
      ImageView ivSearchFiltersOptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchFiltersOptionIcon == null) {
        break missingId;
      }

      id = R.id.tv_search_filters_option_title;
      TextView tvSearchFiltersOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchFiltersOptionTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new FilterOptionsListItemBinding((ConstraintLayout) rootView, ivSearchFiltersOptionIcon,
          tvSearchFiltersOptionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
