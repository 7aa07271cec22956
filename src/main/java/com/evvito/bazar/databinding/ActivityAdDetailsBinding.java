/*
 * Binds the activity_ad_details layout: a ConstraintLayout root holding four fragment containers
 * and a ViewPager2. inflate builds the tree detached, adds it to the given parent when asked, then
 * calls bind, which looks up each child by id in a fixed order. The first child not found stops
 * the lookup, and its resource name goes into a NullPointerException, so a layout missing any of
 * these views fails when bound rather than later. The root doubles as flAdDetails.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.evvito.bazar.R;

public final class ActivityAdDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView fcvAdImages;

  @NonNull
  public final FragmentContainerView fcvAdMessageMenu;

  @NonNull
  public final FragmentContainerView fcvAdReport;

  @NonNull
  public final FragmentContainerView fcvSearchBar;

  @NonNull
  public final ConstraintLayout flAdDetails;

  @NonNull
  public final ViewPager2 vp2AdDetails;

  private ActivityAdDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView fcvAdImages, @NonNull FragmentContainerView fcvAdMessageMenu,
      @NonNull FragmentContainerView fcvAdReport, @NonNull FragmentContainerView fcvSearchBar,
      @NonNull ConstraintLayout flAdDetails, @NonNull ViewPager2 vp2AdDetails) {
    this.rootView = rootView;
    this.fcvAdImages = fcvAdImages;
    this.fcvAdMessageMenu = fcvAdMessageMenu;
    this.fcvAdReport = fcvAdReport;
    this.fcvSearchBar = fcvSearchBar;
    this.flAdDetails = flAdDetails;
    this.vp2AdDetails = vp2AdDetails;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the root itself, so the view is added only
    // by the addView below.
    View root = inflater.inflate(R.layout.activity_ad_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdDetailsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    // The labelled block lets each failed lookup jump straight to the error code after it, with id
    // still holding the id that was being searched.
    missingId: {
      id = R.id.fcv_ad_images;
      FragmentContainerView fcvAdImages = ViewBindings.findChildViewById(rootView, id);
      if (fcvAdImages == null) {
        break missingId;
      }

      id = R.id.fcv_ad_message_menu;
      FragmentContainerView fcvAdMessageMenu = ViewBindings.findChildViewById(rootView, id);
      if (fcvAdMessageMenu == null) {
        break missingId;
      }

      id = R.id.fcv_ad_report;
      FragmentContainerView fcvAdReport = ViewBindings.findChildViewById(rootView, id);
      if (fcvAdReport == null) {
        break missingId;
      }

      id = R.id.fcv_search_bar;
      FragmentContainerView fcvSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (fcvSearchBar == null) {
        break missingId;
      }

      // flAdDetails is not looked up; it is the root cast to ConstraintLayout, so both fields hold
      // the same view.
      ConstraintLayout flAdDetails = (ConstraintLayout) rootView;

      id = R.id.vp2_ad_details;
      ViewPager2 vp2AdDetails = ViewBindings.findChildViewById(rootView, id);
      if (vp2AdDetails == null) {
        break missingId;
      }

      return new ActivityAdDetailsBinding((ConstraintLayout) rootView, fcvAdImages,
          fcvAdMessageMenu, fcvAdReport, fcvSearchBar, flAdDetails, vp2AdDetails);
    }
    // For example, if fcv_ad_report is absent, id still holds R.id.fcv_ad_report here, and
    // getResourceName turns it into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
