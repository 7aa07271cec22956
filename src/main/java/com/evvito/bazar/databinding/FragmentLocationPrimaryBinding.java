/*
 * Holds typed references to the views of the fragment_location_primary layout, among them a
 * free-text search field and four RecyclerViews. Instances come only from bind, reached either
 * directly or through the inflate overloads. bind resolves ten children in a fixed order before
 * constructing; if one is absent, it throws with that view's id name instead. Several ids, such as
 * et_free_text_search and rv_locations, also appear in FragmentLocationSecondaryBinding. Each
 * binding searches only under its own root, so the shared names do not clash.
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

public final class FragmentLocationPrimaryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etFreeTextSearch;

  @NonNull
  public final FrameLayout flLocationBackButton;

  @NonNull
  public final FrameLayout flLocationClearAll;

  @NonNull
  public final LinearLayout llLocationAbroad;

  @NonNull
  public final LinearLayout llLocationTransparentBackground;

  /**
   * Four RecyclerViews share this root and each is found by its own id; since they share one type,
   * swapped ids in the layout would bind lists to the wrong fields without any cast failing.
   */
  @NonNull
  public final RecyclerView rvFreeTextSearchLocations;

  @NonNull
  public final RecyclerView rvLastSearchedLocations;

  @NonNull
  public final RecyclerView rvLocations;

  @NonNull
  public final RecyclerView rvPopularLocations;

  @NonNull
  public final TextView tvLastSearchedLocations;

  private FragmentLocationPrimaryBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etFreeTextSearch, @NonNull FrameLayout flLocationBackButton,
      @NonNull FrameLayout flLocationClearAll, @NonNull LinearLayout llLocationAbroad,
      @NonNull LinearLayout llLocationTransparentBackground,
      @NonNull RecyclerView rvFreeTextSearchLocations,
      @NonNull RecyclerView rvLastSearchedLocations, @NonNull RecyclerView rvLocations,
      @NonNull RecyclerView rvPopularLocations, @NonNull TextView tvLastSearchedLocations) {
    this.rootView = rootView;
    this.etFreeTextSearch = etFreeTextSearch;
    this.flLocationBackButton = flLocationBackButton;
    this.flLocationClearAll = flLocationClearAll;
    this.llLocationAbroad = llLocationAbroad;
    this.llLocationTransparentBackground = llLocationTransparentBackground;
    this.rvFreeTextSearchLocations = rvFreeTextSearchLocations;
    this.rvLastSearchedLocations = rvLastSearchedLocations;
    this.rvLocations = rvLocations;
    this.rvPopularLocations = rvPopularLocations;
    this.tvLastSearchedLocations = tvLastSearchedLocations;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocationPrimaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the root is inflated standalone
    // and its layout_ attributes get no params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocationPrimaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true the inflater would return parent rather than the
    // layout root, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.fragment_location_primary, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocationPrimaryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Ten lookups, each storing its id first; e.g. if only rv_popular_locations is absent, eight
    // succeed, the ninth breaks, and the message names rv_popular_locations.
    missingId: {
      id = R.id.et_free_text_search;
      // findChildViewById walks only rootView's children, so an id set on the root itself would
      // not be found; the typed result means a view of the wrong class surfaces as
      // ClassCastException.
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

      id = R.id.ll_location_abroad;
      LinearLayout llLocationAbroad = ViewBindings.findChildViewById(rootView, id);
      if (llLocationAbroad == null) {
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

      id = R.id.rv_last_searched_locations;
      RecyclerView rvLastSearchedLocations = ViewBindings.findChildViewById(rootView, id);
      if (rvLastSearchedLocations == null) {
        break missingId;
      }

      id = R.id.rv_locations;
      RecyclerView rvLocations = ViewBindings.findChildViewById(rootView, id);
      if (rvLocations == null) {
        break missingId;
      }

      id = R.id.rv_popular_locations;
      RecyclerView rvPopularLocations = ViewBindings.findChildViewById(rootView, id);
      if (rvPopularLocations == null) {
        break missingId;
      }

      id = R.id.tv_last_searched_locations;
      TextView tvLastSearchedLocations = ViewBindings.findChildViewById(rootView, id);
      if (tvLastSearchedLocations == null) {
        break missingId;
      }

      // All ten views are non-null here, which the constructor's @NonNull parameters rely on; the
      // root must be a LinearLayout for the cast to pass.
      return new FragmentLocationPrimaryBinding((LinearLayout) rootView, etFreeTextSearch,
          flLocationBackButton, flLocationClearAll, llLocationAbroad, llLocationTransparentBackground,
          rvFreeTextSearchLocations, rvLastSearchedLocations, rvLocations, rvPopularLocations,
          tvLastSearchedLocations);
    }
    // Runs only after a break, when id holds the failing lookup; getResourceName converts it to a
    // readable package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
