/*
 * Holds typed references to the views of the activity_friday_bazaar_search layout, so callers need
 * not look them up again and again. inflate builds the view tree from that layout and hands its
 * root to bind. bind looks up nine child views by resource ID and builds an instance only when
 * every one of them is found; otherwise it throws, naming the first ID it could not find. The root
 * must be a ConstraintLayout, because bind casts it. Every field is final and set once by the
 * private constructor.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class ActivityFridayBazaarSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView fcvFridayBazaarSearchPagination;

  @NonNull
  public final HorizontalScrollView hsvFridayBazaarSearchCategories;

  @NonNull
  public final ImageView ivFridayBazaarSearchGif;

  @NonNull
  public final NestedScrollView nsvFridayBazaarSearch;

  @NonNull
  public final RecyclerView rvFridayBazaarAds;

  @NonNull
  public final TextView tvFridayBazaarAdsCounter;

  @NonNull
  public final TextView tvFridayBazaarSearchEndCountdownHours;

  @NonNull
  public final TextView tvFridayBazaarSearchEndCountdownMinutes;

  @NonNull
  public final TextView tvFridayBazaarSearchEndCountdownSeconds;

  /**
   * Private, so bind is the only way to build an instance, and every field is set only after its
   * lookup has succeeded.
   */
  private ActivityFridayBazaarSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView fcvFridayBazaarSearchPagination,
      @NonNull HorizontalScrollView hsvFridayBazaarSearchCategories,
      @NonNull ImageView ivFridayBazaarSearchGif, @NonNull NestedScrollView nsvFridayBazaarSearch,
      @NonNull RecyclerView rvFridayBazaarAds, @NonNull TextView tvFridayBazaarAdsCounter,
      @NonNull TextView tvFridayBazaarSearchEndCountdownHours,
      @NonNull TextView tvFridayBazaarSearchEndCountdownMinutes,
      @NonNull TextView tvFridayBazaarSearchEndCountdownSeconds) {
    this.rootView = rootView;
    this.fcvFridayBazaarSearchPagination = fcvFridayBazaarSearchPagination;
    this.hsvFridayBazaarSearchCategories = hsvFridayBazaarSearchCategories;
    this.ivFridayBazaarSearchGif = ivFridayBazaarSearchGif;
    this.nsvFridayBazaarSearch = nsvFridayBazaarSearch;
    this.rvFridayBazaarAds = rvFridayBazaarAds;
    this.tvFridayBazaarAdsCounter = tvFridayBazaarAdsCounter;
    this.tvFridayBazaarSearchEndCountdownHours = tvFridayBazaarSearchEndCountdownHours;
    this.tvFridayBazaarSearchEndCountdownMinutes = tvFridayBazaarSearchEndCountdownMinutes;
    this.tvFridayBazaarSearchEndCountdownSeconds = tvFridayBazaarSearchEndCountdownSeconds;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFridayBazaarSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no parent from which to derive LayoutParams, and nothing is
    // attached; the caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFridayBazaarSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested, so that the inflater
    // returns the layout's own root rather than the parent; passing parent still lets the inflater
    // derive LayoutParams, and attaching happens just below.
    View root = inflater.inflate(R.layout.activity_friday_bazaar_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFridayBazaarSearchBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed, for use in the error message.
    int id;
    // Each lookup breaks out of this block on null; leaving the block skips the return and reaches
    // the exception. If several views are missing, the one reported is the first in this lookup
    // order.
    missingId: {
      id = R.id.fcv_friday_bazaar_search_pagination;
      FragmentContainerView fcvFridayBazaarSearchPagination = ViewBindings.findChildViewById(rootView, id);
      if (fcvFridayBazaarSearchPagination == null) {
        break missingId;
      }

      id = R.id.hsv_friday_bazaar_search_categories;
      HorizontalScrollView hsvFridayBazaarSearchCategories = ViewBindings.findChildViewById(rootView, id);
      if (hsvFridayBazaarSearchCategories == null) {
        break missingId;
      }

      id = R.id.iv_friday_bazaar_search_gif;
      ImageView ivFridayBazaarSearchGif = ViewBindings.findChildViewById(rootView, id);
      if (ivFridayBazaarSearchGif == null) {
        break missingId;
      }

      id = R.id.nsv_friday_bazaar_search;
      NestedScrollView nsvFridayBazaarSearch = ViewBindings.findChildViewById(rootView, id);
      if (nsvFridayBazaarSearch == null) {
        break missingId;
      }

      id = R.id.rv_friday_bazaar_ads;
      RecyclerView rvFridayBazaarAds = ViewBindings.findChildViewById(rootView, id);
      if (rvFridayBazaarAds == null) {
        break missingId;
      }

      id = R.id.tv_friday_bazaar_ads_counter;
      TextView tvFridayBazaarAdsCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvFridayBazaarAdsCounter == null) {
        break missingId;
      }

      id = R.id.tv_friday_bazaar_search_end_countdown_hours;
      TextView tvFridayBazaarSearchEndCountdownHours = ViewBindings.findChildViewById(rootView, id);
      if (tvFridayBazaarSearchEndCountdownHours == null) {
        break missingId;
      }

      id = R.id.tv_friday_bazaar_search_end_countdown_minutes;
      TextView tvFridayBazaarSearchEndCountdownMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tvFridayBazaarSearchEndCountdownMinutes == null) {
        break missingId;
      }

      id = R.id.tv_friday_bazaar_search_end_countdown_seconds;
      TextView tvFridayBazaarSearchEndCountdownSeconds = ViewBindings.findChildViewById(rootView, id);
      if (tvFridayBazaarSearchEndCountdownSeconds == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root of the layout is not a ConstraintLayout.
      return new ActivityFridayBazaarSearchBinding((ConstraintLayout) rootView,
          fcvFridayBazaarSearchPagination, hsvFridayBazaarSearchCategories, ivFridayBazaarSearchGif,
          nsvFridayBazaarSearch, rvFridayBazaarAds, tvFridayBazaarAdsCounter,
          tvFridayBazaarSearchEndCountdownHours, tvFridayBazaarSearchEndCountdownMinutes,
          tvFridayBazaarSearchEndCountdownSeconds);
    }
    // getResourceName turns the numeric ID into its readable package:type/entry name, so the
    // message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
