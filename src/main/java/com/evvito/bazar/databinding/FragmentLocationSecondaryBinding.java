/*
 * Holds typed references to the views of the fragment_location_secondary layout. It shares most
 * ids with FragmentLocationPrimaryBinding. It lacks llLocationAbroad, rvLastSearchedLocations,
 * rvPopularLocations and tvLastSearchedLocations, and adds tvLocationSearchButton and
 * tvLocationSecondaryHeader, so code written against one binding cannot take the other. Both
 * inflate overloads end in bind, which checks eight children in order and throws, naming the first
 * one absent.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentLocationSecondaryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etFreeTextSearch;

  @NonNull
  public final FrameLayout flLocationBackButton;

  @NonNull
  public final FrameLayout flLocationClearAll;

  @NonNull
  public final LinearLayout llLocationTransparentBackground;

  @NonNull
  public final RecyclerView rvFreeTextSearchLocations;

  @NonNull
  public final RecyclerView rvLocations;

  /**
   * Unlike the primary binding, this layout must contain a search button and a header; bind throws
   * if either is absent.
   */
  @NonNull
  public final TextView tvLocationSearchButton;

  @NonNull
  public final TextView tvLocationSecondaryHeader;

  private FragmentLocationSecondaryBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etFreeTextSearch, @NonNull FrameLayout flLocationBackButton,
      @NonNull FrameLayout flLocationClearAll, @NonNull LinearLayout llLocationTransparentBackground,
      @NonNull RecyclerView rvFreeTextSearchLocations, @NonNull RecyclerView rvLocations,
      @NonNull TextView tvLocationSearchButton, @NonNull TextView tvLocationSecondaryHeader) {
    this.rootView = rootView;
    this.etFreeTextSearch = etFreeTextSearch;
    this.flLocationBackButton = flLocationBackButton;
    this.flLocationClearAll = flLocationClearAll;
    this.llLocationTransparentBackground = llLocationTransparentBackground;
    this.rvFreeTextSearchLocations = rvFreeTextSearchLocations;
    this.rvLocations = rvLocations;
    this.tvLocationSearchButton = tvLocationSearchButton;
    this.tvLocationSecondaryHeader = tvLocationSecondaryHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocationSecondaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocationSecondaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the layout root, which bind needs;
    // passing parent still yields layout params for that parent type.
    View root = inflater.inflate(R.layout.fragment_location_secondary, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; parent must then be non-null, since addView is
      // called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocationSecondaryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The order of the lookups decides the reported id; e.g. with both rv_locations and
    // tv_location_secondary_header absent, the sixth lookup breaks and the message names
    // rv_locations.
    missingId: {
      id = R.id.et_free_text_search;
      // Searches only the children of rootView, and the result takes the declared type, so a view
      // of another class under this id throws ClassCastException rather than the missing-view
      // message.
      EditText etFreeTextSearch = ViewBindings.findChildViewById(rootView, id);
      if (etFreeTextSearch == null) {
        break missingId;
      }

      id = R.id.fl_location_back_button;
      FrameLayout flLocationBackButton = ViewBindings.findChildViewById(rootView, id);
      if (flLocationBackButton == null) {
        break missingId;
      }

      id = R.id.fl_location_clear_all;
      FrameLayout flLocationClearAll = ViewBindings.findChildViewById(rootView, id);
      if (flLocationClearAll == null) {
        break missingId;
      }

      id = R.id.ll_location_transparent_background;
      LinearLayout llLocationTransparentBackground = ViewBindings.findChildViewById(rootView, id);
      if (llLocationTransparentBackground == null) {
        break missingId;
      }

      id = R.id.rv_free_text_search_locations;
      RecyclerView rvFreeTextSearchLocations = ViewBindings.findChildViewById(rootView, id);
      if (rvFreeTextSearchLocations == null) {
        break missingId;
      }

      id = R.id.rv_locations;
      RecyclerView rvLocations = ViewBindings.findChildViewById(rootView, id);
      if (rvLocations == null) {
        break missingId;
      }

      id = R.id.tv_location_search_button;
      TextView tvLocationSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationSearchButton == null) {
        break missingId;
      }

      id = R.id.tv_location_secondary_header;
      TextView tvLocationSecondaryHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationSecondaryHeader == null) {
        break missingId;
      }

      // Every lookup succeeded, so each field is non-null; the cast needs the inflated root to be
      // a LinearLayout.
      return new FragmentLocationSecondaryBinding((LinearLayout) rootView, etFreeTextSearch,
          flLocationBackButton, flLocationClearAll, llLocationTransparentBackground,
          rvFreeTextSearchLocations, rvLocations, tvLocationSearchButton, tvLocationSecondaryHeader);
    }
    // id still holds the lookup that broke out; getResourceName gives its package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
