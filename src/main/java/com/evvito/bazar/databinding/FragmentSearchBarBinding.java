/*
 * Inflates or wraps the fragment_search_bar layout and holds final, typed references to its root
 * NestedScrollView and sixteen descendant views, among them two BazaarCheckboxView options, an
 * EditText and three RecyclerViews. The one-argument inflate forwards to the three-argument one,
 * which inflates without attaching, optionally adds the result to a parent, and then passes it to
 * bind. bind looks up each id in a fixed order, and it builds an instance through the private
 * constructor only if every lookup succeeded. Otherwise it throws a NullPointerException naming
 * the first id it could not find, so callers never receive a binding with a null field.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;
import com.evvito.bazar.utils.BazaarCheckboxView;

public final class FragmentSearchBarBinding implements ViewBinding {
  /**
   * Only bind sets this, by casting its argument, so the layout's outermost element must be a
   * NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Declared as the app's BazaarCheckboxView; the typed assignment in bind fails with
   * ClassCastException if the element with this id has another class, and the same holds for every
   * field below.
   */
  @NonNull
  public final BazaarCheckboxView bcvSearchInCurrentCategoryOption;

  @NonNull
  public final BazaarCheckboxView bcvSearchInTheWholeWebsiteOption;

  @NonNull
  public final ConstraintLayout clFragmentMainSearchBar;

  @NonNull
  public final ConstraintLayout clSearch;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final FrameLayout flClearSearchEditText;

  @NonNull
  public final FrameLayout flSearch;

  @NonNull
  public final FrameLayout flSearchBackwards;

  @NonNull
  public final FrameLayout flSearchMagnifier;

  @NonNull
  public final LinearLayout llSearchContent;

  @NonNull
  public final LinearLayout llSearchFilters;

  @NonNull
  public final LinearLayout llUserFavouriteAdsButton;

  @NonNull
  public final LinearLayout llUserHistoryHomeButton;

  /**
   * The three RecyclerViews are bound as plain views; no adapter or layout manager is set here, so
   * whoever uses this binding must attach them.
   */
  @NonNull
  public final RecyclerView rvQuerySearches;

  @NonNull
  public final RecyclerView rvUserFavouriteSearches;

  @NonNull
  public final RecyclerView rvUserHistoryHome2;

  private FragmentSearchBarBinding(@NonNull NestedScrollView rootView,
      @NonNull BazaarCheckboxView bcvSearchInCurrentCategoryOption,
      @NonNull BazaarCheckboxView bcvSearchInTheWholeWebsiteOption,
      @NonNull ConstraintLayout clFragmentMainSearchBar, @NonNull ConstraintLayout clSearch,
      @NonNull EditText etSearch, @NonNull FrameLayout flClearSearchEditText,
      @NonNull FrameLayout flSearch, @NonNull FrameLayout flSearchBackwards,
      @NonNull FrameLayout flSearchMagnifier, @NonNull LinearLayout llSearchContent,
      @NonNull LinearLayout llSearchFilters, @NonNull LinearLayout llUserFavouriteAdsButton,
      @NonNull LinearLayout llUserHistoryHomeButton, @NonNull RecyclerView rvQuerySearches,
      @NonNull RecyclerView rvUserFavouriteSearches, @NonNull RecyclerView rvUserHistoryHome2) {
    this.rootView = rootView;
    this.bcvSearchInCurrentCategoryOption = bcvSearchInCurrentCategoryOption;
    this.bcvSearchInTheWholeWebsiteOption = bcvSearchInTheWholeWebsiteOption;
    this.clFragmentMainSearchBar = clFragmentMainSearchBar;
    this.clSearch = clSearch;
    this.etSearch = etSearch;
    this.flClearSearchEditText = flClearSearchEditText;
    this.flSearch = flSearch;
    this.flSearchBackwards = flSearchBackwards;
    this.flSearchMagnifier = flSearchMagnifier;
    this.llSearchContent = llSearchContent;
    this.llSearchFilters = llSearchFilters;
    this.llUserFavouriteAdsButton = llUserFavouriteAdsButton;
    this.llUserHistoryHomeButton = llUserHistoryHomeButton;
    this.rvQuerySearches = rvQuerySearches;
    this.rvUserFavouriteSearches = rvUserFavouriteSearches;
    this.rvUserHistoryHome2 = rvUserHistoryHome2;
  }

  /**
   * Narrows the ViewBinding return type to NestedScrollView so callers can use its scrolling
   * methods without casting.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Equivalent to passing a null parent and false, so the root gets no container-derived
   * LayoutParams and is not attached anywhere.
   */
  @NonNull
  public static FragmentSearchBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent, because addView is called on it directly.
   */
  @NonNull
  public static FragmentSearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here so the inflater returns the layout root rather than the parent,
    // which is what bind needs; the parent, when given, only shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_search_bar, parent, false);
    // Attachment precedes bind, so a failed lookup still leaves the root inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any already-inflated view; it must be the fragment_search_bar root, or the lookups
   * fail or the final cast throws.
   */
  @NonNull
  public static FragmentSearchBarBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out
    // and its id is reported in the exception below.
    int id;
    // id lives outside the labeled block, so after a break it still holds the id of the check that
    // failed.
    missingId: {
      // Lookups follow field order and stop at the first null; e.g. if only rv_query_searches and
      // rv_user_history_home_2 are missing, the thirteen earlier checks pass, the check for
      // rv_query_searches breaks, and the message names that id, never rv_user_history_home_2.
      id = R.id.bcv_search_in_current_category_option;
      BazaarCheckboxView bcvSearchInCurrentCategoryOption = ViewBindings.findChildViewById(rootView, id);
      if (bcvSearchInCurrentCategoryOption == null) {
        break missingId;
      }

      id = R.id.bcv_search_in_the_whole_website_option;
      BazaarCheckboxView bcvSearchInTheWholeWebsiteOption = ViewBindings.findChildViewById(rootView, id);
      if (bcvSearchInTheWholeWebsiteOption == null) {
        break missingId;
      }

      id = R.id.cl_fragment_main_search_bar;
      ConstraintLayout clFragmentMainSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (clFragmentMainSearchBar == null) {
        break missingId;
      }

      id = R.id.cl_search;
      ConstraintLayout clSearch = ViewBindings.findChildViewById(rootView, id);
      if (clSearch == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.fl_clear_search_edit_text;
      FrameLayout flClearSearchEditText = ViewBindings.findChildViewById(rootView, id);
      if (flClearSearchEditText == null) {
        break missingId;
      }

      id = R.id.fl_search;
      FrameLayout flSearch = ViewBindings.findChildViewById(rootView, id);
      if (flSearch == null) {
        break missingId;
      }

      id = R.id.fl_search_backwards;
      FrameLayout flSearchBackwards = ViewBindings.findChildViewById(rootView, id);
      if (flSearchBackwards == null) {
        break missingId;
      }

      id = R.id.fl_search_magnifier;
      FrameLayout flSearchMagnifier = ViewBindings.findChildViewById(rootView, id);
      if (flSearchMagnifier == null) {
        break missingId;
      }

      id = R.id.ll_search_content;
      LinearLayout llSearchContent = ViewBindings.findChildViewById(rootView, id);
      if (llSearchContent == null) {
        break missingId;
      }

      id = R.id.ll_search_filters;
      LinearLayout llSearchFilters = ViewBindings.findChildViewById(rootView, id);
      if (llSearchFilters == null) {
        break missingId;
      }

      id = R.id.ll_user_favourite_ads_button;
      LinearLayout llUserFavouriteAdsButton = ViewBindings.findChildViewById(rootView, id);
      if (llUserFavouriteAdsButton == null) {
        break missingId;
      }

      id = R.id.ll_user_history_home_button;
      LinearLayout llUserHistoryHomeButton = ViewBindings.findChildViewById(rootView, id);
      if (llUserHistoryHomeButton == null) {
        break missingId;
      }

      id = R.id.rv_query_searches;
      RecyclerView rvQuerySearches = ViewBindings.findChildViewById(rootView, id);
      if (rvQuerySearches == null) {
        break missingId;
      }

      id = R.id.rv_user_favourite_searches;
      RecyclerView rvUserFavouriteSearches = ViewBindings.findChildViewById(rootView, id);
      if (rvUserFavouriteSearches == null) {
        break missingId;
      }

      id = R.id.rv_user_history_home_2;
      RecyclerView rvUserHistoryHome2 = ViewBindings.findChildViewById(rootView, id);
      if (rvUserHistoryHome2 == null) {
        break missingId;
      }

      // The cast to NestedScrollView happens only after all sixteen lookups succeed, so a missing
      // id is reported before a wrong root type would be.
      return new FragmentSearchBarBinding((NestedScrollView) rootView,
          bcvSearchInCurrentCategoryOption, bcvSearchInTheWholeWebsiteOption,
          clFragmentMainSearchBar, clSearch, etSearch, flClearSearchEditText, flSearch,
          flSearchBackwards, flSearchMagnifier, llSearchContent, llSearchFilters,
          llUserFavouriteAdsButton, llUserHistoryHomeButton, rvQuerySearches,
          rvUserFavouriteSearches, rvUserHistoryHome2);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, which makes
    // the failure message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Uncaught here, so it propagates out of bind and either inflate overload.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
