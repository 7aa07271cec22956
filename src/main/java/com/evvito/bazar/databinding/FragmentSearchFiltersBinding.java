/*
 * Inflates or wraps the fragment_search_filters layout and holds final, typed references to its
 * root LinearLayout and sixteen of its descendant views. These include two FlexboxLayout groups
 * from Google's flexbox library and a nested ScrollView. Both inflate overloads reach bind, and
 * bind is the only place the private constructor is called. The constructor runs only after bind
 * has found every one of the sixteen ids beneath the root. If any id is missing, bind throws a
 * NullPointerException naming the first absent id in its lookup order, so a binding object never
 * holds a null field. The root is a LinearLayout; the scrolling container is a separate
 * descendant, svSearchFilters.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.evvito.bazar.R;

public final class FragmentSearchFiltersBinding implements ViewBinding {
  /**
   * Only bind assigns this, casting its argument, so the outermost element of the layout must be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clSearchFiltersLocation;

  /**
   * Both FlexboxLayout fields need the flexbox library on the classpath; if the element with this
   * id is of another class, the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final FlexboxLayout fl2SearchFiltersFirstParametersGroup;

  @NonNull
  public final FlexboxLayout fl2SearchFiltersSecondaryParametersGroup;

  /**
   * The gallery and list views each come as a FrameLayout and ImageView pair; they are bound
   * independently, and nothing here relates one pair to the other.
   */
  @NonNull
  public final FrameLayout flGalleryView;

  @NonNull
  public final FrameLayout flListView;

  @NonNull
  public final FrameLayout flSearchFiltersBackButton;

  @NonNull
  public final FrameLayout flSearchFiltersClearAll;

  @NonNull
  public final ImageView ivGalleryView;

  @NonNull
  public final ImageView ivListView;

  @NonNull
  public final LinearLayout llSearchFiltersLocationChoiceWrapper;

  @NonNull
  public final LinearLayout llSearchFiltersLocationNoChoiceWrapper;

  @NonNull
  public final LinearLayout llSearchFiltersTransparentBackground;

  /**
   * Unlike the root, this ScrollView is found by id lookup, so it is null-checked like the other
   * children rather than cast.
   */
  @NonNull
  public final ScrollView svSearchFilters;

  @NonNull
  public final TextView tvSearchFiltersExecute;

  @NonNull
  public final TextView tvSearchFiltersLocationChoiceWrapperDescription;

  @NonNull
  public final TextView tvSearchFiltersLocationChoiceWrapperHeader;

  private FragmentSearchFiltersBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clSearchFiltersLocation,
      @NonNull FlexboxLayout fl2SearchFiltersFirstParametersGroup,
      @NonNull FlexboxLayout fl2SearchFiltersSecondaryParametersGroup,
      @NonNull FrameLayout flGalleryView, @NonNull FrameLayout flListView,
      @NonNull FrameLayout flSearchFiltersBackButton,
      @NonNull FrameLayout flSearchFiltersClearAll, @NonNull ImageView ivGalleryView,
      @NonNull ImageView ivListView, @NonNull LinearLayout llSearchFiltersLocationChoiceWrapper,
      @NonNull LinearLayout llSearchFiltersLocationNoChoiceWrapper,
      @NonNull LinearLayout llSearchFiltersTransparentBackground,
      @NonNull ScrollView svSearchFilters, @NonNull TextView tvSearchFiltersExecute,
      @NonNull TextView tvSearchFiltersLocationChoiceWrapperDescription,
      @NonNull TextView tvSearchFiltersLocationChoiceWrapperHeader) {
    this.rootView = rootView;
    this.clSearchFiltersLocation = clSearchFiltersLocation;
    this.fl2SearchFiltersFirstParametersGroup = fl2SearchFiltersFirstParametersGroup;
    this.fl2SearchFiltersSecondaryParametersGroup = fl2SearchFiltersSecondaryParametersGroup;
    this.flGalleryView = flGalleryView;
    this.flListView = flListView;
    this.flSearchFiltersBackButton = flSearchFiltersBackButton;
    this.flSearchFiltersClearAll = flSearchFiltersClearAll;
    this.ivGalleryView = ivGalleryView;
    this.ivListView = ivListView;
    this.llSearchFiltersLocationChoiceWrapper = llSearchFiltersLocationChoiceWrapper;
    this.llSearchFiltersLocationNoChoiceWrapper = llSearchFiltersLocationNoChoiceWrapper;
    this.llSearchFiltersTransparentBackground = llSearchFiltersTransparentBackground;
    this.svSearchFilters = svSearchFilters;
    this.tvSearchFiltersExecute = tvSearchFiltersExecute;
    this.tvSearchFiltersLocationChoiceWrapperDescription = tvSearchFiltersLocationChoiceWrapperDescription;
    this.tvSearchFiltersLocationChoiceWrapperHeader = tvSearchFiltersLocationChoiceWrapperHeader;
  }

  /**
   * Returns the LinearLayout root with its concrete type, narrowing ViewBinding's View return
   * type.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as passing a null parent and false, so the root is left unattached and gets no
   * LayoutParams from any container.
   */
  @NonNull
  public static FragmentSearchFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because addView is then invoked on it
   * directly.
   */
  @NonNull
  public static FragmentSearchFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root itself; with
    // attachment it would return the parent, which bind could not use.
    View root = inflater.inflate(R.layout.fragment_search_filters, parent, false);
    // The view is added to parent before bind runs, so a later missing-id failure leaves the root
    // already attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the fragment_search_filters root; all lookups start from it, and it is cast
   * to LinearLayout only after they succeed.
   */
  @NonNull
  public static FragmentSearchFiltersBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out
    // and its id is reported in the exception below.
    int id;
    // Every failed check jumps here via break, and id, declared before the block, keeps the value
    // from the last assignment.
    missingId: {
      // The sequence fixes which id is reported; e.g. if only
      // tv_search_filters_location_choice_wrapper_header is missing, all fifteen earlier checks
      // pass, id holds that last value when the break happens, and the message names it.
      id = R.id.cl_search_filters_location;
      ConstraintLayout clSearchFiltersLocation = ViewBindings.findChildViewById(rootView, id);
      if (clSearchFiltersLocation == null) {
        break missingId;
      }

      id = R.id.fl2_search_filters_first_parameters_group;
      FlexboxLayout fl2SearchFiltersFirstParametersGroup = ViewBindings.findChildViewById(rootView, id);
      if (fl2SearchFiltersFirstParametersGroup == null) {
        break missingId;
      }

      id = R.id.fl2_search_filters_secondary_parameters_group;
      FlexboxLayout fl2SearchFiltersSecondaryParametersGroup = ViewBindings.findChildViewById(rootView, id);
      if (fl2SearchFiltersSecondaryParametersGroup == null) {
        break missingId;
      }

      id = R.id.fl_gallery_view;
      FrameLayout flGalleryView = ViewBindings.findChildViewById(rootView, id);
      if (flGalleryView == null) {
        break missingId;
      }

      id = R.id.fl_list_view;
      FrameLayout flListView = ViewBindings.findChildViewById(rootView, id);
      if (flListView == null) {
        break missingId;
      }

      id = R.id.fl_search_filters_back_button;
      FrameLayout flSearchFiltersBackButton = ViewBindings.findChildViewById(rootView, id);
      if (flSearchFiltersBackButton == null) {
        break missingId;
      }

      id = R.id.fl_search_filters_clear_all;
      FrameLayout flSearchFiltersClearAll = ViewBindings.findChildViewById(rootView, id);
      if (flSearchFiltersClearAll == null) {
        break missingId;
      }

      id = R.id.iv_gallery_view;
      ImageView ivGalleryView = ViewBindings.findChildViewById(rootView, id);
      if (ivGalleryView == null) {
        break missingId;
      }

      id = R.id.iv_list_view;
      ImageView ivListView = ViewBindings.findChildViewById(rootView, id);
      if (ivListView == null) {
        break missingId;
      }

      id = R.id.ll_search_filters_location_choice_wrapper;
      LinearLayout llSearchFiltersLocationChoiceWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llSearchFiltersLocationChoiceWrapper == null) {
        break missingId;
      }

      id = R.id.ll_search_filters_location_no_choice_wrapper;
      LinearLayout llSearchFiltersLocationNoChoiceWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llSearchFiltersLocationNoChoiceWrapper == null) {
        break missingId;
      }

      id = R.id.ll_search_filters_transparent_background;
      LinearLayout llSearchFiltersTransparentBackground = ViewBindings.findChildViewById(rootView, id);
      if (llSearchFiltersTransparentBackground == null) {
        break missingId;
      }

      id = R.id.sv_search_filters;
      ScrollView svSearchFilters = ViewBindings.findChildViewById(rootView, id);
      if (svSearchFilters == null) {
        break missingId;
      }

      id = R.id.tv_search_filters_execute;
      TextView tvSearchFiltersExecute = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchFiltersExecute == null) {
        break missingId;
      }

      id = R.id.tv_search_filters_location_choice_wrapper_description;
      TextView tvSearchFiltersLocationChoiceWrapperDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchFiltersLocationChoiceWrapperDescription == null) {
        break missingId;
      }

      id = R.id.tv_search_filters_location_choice_wrapper_header;
      TextView tvSearchFiltersLocationChoiceWrapperHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchFiltersLocationChoiceWrapperHeader == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned non-null; a root that is not a LinearLayout
      // makes the cast throw ClassCastException here, after the id checks.
      return new FragmentSearchFiltersBinding((LinearLayout) rootView, clSearchFiltersLocation,
          fl2SearchFiltersFirstParametersGroup, fl2SearchFiltersSecondaryParametersGroup,
          flGalleryView, flListView, flSearchFiltersBackButton, flSearchFiltersClearAll,
          ivGalleryView, ivListView, llSearchFiltersLocationChoiceWrapper,
          llSearchFiltersLocationNoChoiceWrapper, llSearchFiltersTransparentBackground,
          svSearchFilters, tvSearchFiltersExecute, tvSearchFiltersLocationChoiceWrapperDescription,
          tvSearchFiltersLocationChoiceWrapperHeader);
    }
    // Converts the numeric id left by the failed check into its resource name, of the form
    // package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Not caught in this class, so the exception reaches the caller of bind or of either inflate
    // overload.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
