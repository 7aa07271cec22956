/*
 * Holds typed references to the views of the fragment_ad_upsert_success layout: a NestedScrollView
 * root holding a ConstraintLayout, an ImageView and six TextViews. Both inflate overloads inflate
 * the layout and pass the new root to bind, and callers with an already inflated root can call
 * bind directly. bind looks up all eight child ids in turn and either builds the binding through
 * the private constructor or throws for the first missing one. So every public field of a returned
 * instance is non-null, and the final fields keep pointing at that one root's views.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentAdUpsertSuccessBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, so callers get the root typed as NestedScrollView
   * rather than as a plain View.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ConstraintLayout clAdUpsertDetailsWrapper;

  @NonNull
  public final ImageView ivAdUpsertSuccess;

  @NonNull
  public final TextView tvAdUpsertSuccessAddNewAd;

  @NonNull
  public final TextView tvAdUpsertSuccessBackToMain;

  @NonNull
  public final TextView tvAdUpsertSuccessBackToMyAds;

  @NonNull
  public final TextView tvAdUpsertSuccessLocationAndDate;

  @NonNull
  public final TextView tvAdUpsertSuccessName;

  @NonNull
  public final TextView tvAdUpsertSuccessPrice;

  private FragmentAdUpsertSuccessBinding(@NonNull NestedScrollView rootView,
      @NonNull ConstraintLayout clAdUpsertDetailsWrapper, @NonNull ImageView ivAdUpsertSuccess,
      @NonNull TextView tvAdUpsertSuccessAddNewAd, @NonNull TextView tvAdUpsertSuccessBackToMain,
      @NonNull TextView tvAdUpsertSuccessBackToMyAds,
      @NonNull TextView tvAdUpsertSuccessLocationAndDate, @NonNull TextView tvAdUpsertSuccessName,
      @NonNull TextView tvAdUpsertSuccessPrice) {
    this.rootView = rootView;
    this.clAdUpsertDetailsWrapper = clAdUpsertDetailsWrapper;
    this.ivAdUpsertSuccess = ivAdUpsertSuccess;
    this.tvAdUpsertSuccessAddNewAd = tvAdUpsertSuccessAddNewAd;
    this.tvAdUpsertSuccessBackToMain = tvAdUpsertSuccessBackToMain;
    this.tvAdUpsertSuccessBackToMyAds = tvAdUpsertSuccessBackToMyAds;
    this.tvAdUpsertSuccessLocationAndDate = tvAdUpsertSuccessLocationAndDate;
    this.tvAdUpsertSuccessName = tvAdUpsertSuccessName;
    this.tvAdUpsertSuccessPrice = tvAdUpsertSuccessPrice;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a container
   * and stays detached until the caller adds getRoot() to a hierarchy.
   */
  @NonNull
  public static FragmentAdUpsertSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdUpsertSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and parent only supplies layout params. If it
    // attached, inflate would return parent instead of the new root, and bind would then search
    // the wrong tree.
    View root = inflater.inflate(R.layout.fragment_ad_upsert_success, parent, false);
    // When attachToParent is true, parent must be non-null, or this addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Reads an existing tree and creates no views. The root must be a NestedScrollView: a root of
   * another type passes all lookups but throws ClassCastException at the cast in the constructor
   * call.
   */
  @NonNull
  public static FragmentAdUpsertSuccessBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in field order, so when several views are missing, only the first is reported;
      // here that is cl_ad_upsert_details_wrapper if it is absent.
      id = R.id.cl_ad_upsert_details_wrapper;
      ConstraintLayout clAdUpsertDetailsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (clAdUpsertDetailsWrapper == null) {
        break missingId;
      }

      id = R.id.iv_ad_upsert_success;
      ImageView ivAdUpsertSuccess = ViewBindings.findChildViewById(rootView, id);
      if (ivAdUpsertSuccess == null) {
        break missingId;
      }

      id = R.id.tv_ad_upsert_success_add_new_ad;
      TextView tvAdUpsertSuccessAddNewAd = ViewBindings.findChildViewById(rootView, id);
      if (tvAdUpsertSuccessAddNewAd == null) {
        break missingId;
      }

      id = R.id.tv_ad_upsert_success_back_to_main;
      TextView tvAdUpsertSuccessBackToMain = ViewBindings.findChildViewById(rootView, id);
      if (tvAdUpsertSuccessBackToMain == null) {
        break missingId;
      }

      id = R.id.tv_ad_upsert_success_back_to_my_ads;
      TextView tvAdUpsertSuccessBackToMyAds = ViewBindings.findChildViewById(rootView, id);
      if (tvAdUpsertSuccessBackToMyAds == null) {
        break missingId;
      }

      id = R.id.tv_ad_upsert_success_location_and_date;
      TextView tvAdUpsertSuccessLocationAndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvAdUpsertSuccessLocationAndDate == null) {
        break missingId;
      }

      id = R.id.tv_ad_upsert_success_name;
      TextView tvAdUpsertSuccessName = ViewBindings.findChildViewById(rootView, id);
      if (tvAdUpsertSuccessName == null) {
        break missingId;
      }

      id = R.id.tv_ad_upsert_success_price;
      TextView tvAdUpsertSuccessPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvAdUpsertSuccessPrice == null) {
        break missingId;
      }

      // Reached only when all eight locals are non-null; the argument order must match the
      // constructor's, where six TextViews share a type and a swap would still compile.
      return new FragmentAdUpsertSuccessBinding((NestedScrollView) rootView,
          clAdUpsertDetailsWrapper, ivAdUpsertSuccess, tvAdUpsertSuccessAddNewAd,
          tvAdUpsertSuccessBackToMain, tvAdUpsertSuccessBackToMyAds,
          tvAdUpsertSuccessLocationAndDate, tvAdUpsertSuccessName, tvAdUpsertSuccessPrice);
    }
    // Reached only through a break, with id holding the id that failed. For example, a layout
    // lacking only tv_ad_upsert_success_price passes seven checks, breaks on the eighth, and the
    // message ends with that entry's full package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
