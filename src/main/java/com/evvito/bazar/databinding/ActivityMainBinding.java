/*
 * Turns the main activity's layout into one object that holds typed references to its views.
 * Either inflate overload builds the view tree from R.layout.activity_main and hands its root to
 * bind. bind finds each required child view by id and passes them all to the private constructor,
 * or throws if any is absent. Callers normally inflate once, show getRoot() as the content view,
 * and then reach each view through the public final fields. The object keeps no state beyond the
 * view references captured at bind time, and nothing here looks those views up again.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Instances can only come from bind, which first checks that every view exists, so every public
 * field is set and non-null once an instance exists. The fields refer to the views present at bind
 * time; views added to or removed from the tree later are not reflected.
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clHeaderCategoryListHome;

    @NonNull
    public final ConstraintLayout clScamWarning;

    /**
     * Holds only the container view; any fragment shown inside it is managed by a FragmentManager,
     * not by this object.
     */
    @NonNull
    public final FragmentContainerView fcvMainSearchBar;

    @NonNull
    public final FrameLayout flRecentSearchesButton;

    @NonNull
    public final FrameLayout flScamWarningClose;

    @NonNull
    public final FrameLayout flScamWarningViewMore;

    @NonNull
    public final HorizontalScrollView hsvLoadingRecentlyViewed;

    @NonNull
    public final HorizontalScrollView hsvLoadingUserHistoryHome;

    @NonNull
    public final ImageView ivMainPercentageGif;

    @NonNull
    public final LinearLayout llCategoryListHome;

    @NonNull
    public final LinearLayout llChooseCategory;

    @NonNull
    public final LinearLayout llContentWrapper;

    @NonNull
    public final LinearLayout llLoadingPreferred;

    @NonNull
    public final LinearLayout llMainFloatingButtons;

    @NonNull
    public final LinearLayout llMainFridayBazaarCountdownWrapper;

    @NonNull
    public final LinearLayout llPopularUsers;

    @NonNull
    public final LinearLayout llPreferred;

    @NonNull
    public final LinearLayout llRecentlyViewed;

    @NonNull
    public final LinearLayout llSearchPromoAds;

    @NonNull
    public final LinearLayout llUserHistoryHome;

    @NonNull
    public final NestedScrollView nsvMain;

    @NonNull
    public final RecyclerView rvCategoryListHome;

    @NonNull
    public final RecyclerView rvPreferred;

    @NonNull
    public final RecyclerView rvRecentlyViewed;

    @NonNull
    public final RecyclerView rvUserHistoryHome;

    @NonNull
    public final TextView tvMainActivityBazaarEveryLastFriday;

    @NonNull
    public final TextView tvMainActivityBigDiscounts;

    @NonNull
    public final TextView tvMainFridayBazaarEndingHours;

    @NonNull
    public final TextView tvMainFridayBazaarEndingMinutes;

    @NonNull
    public final TextView tvMainFridayBazaarEndingSeconds;

    @NonNull
    public final TextView tvScamWarningLine1;

    @NonNull
    public final TextView tvScamWarningLine2;

    /**
     * Parameters are positional and many share a type, such as the eleven LinearLayouts and four
     * RecyclerViews. If two same-typed arguments are swapped in the call at the end of bind, the
     * code still compiles but each field ends up with the other's view. Any new or reordered
     * parameter must match that call exactly.
     */
    private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clHeaderCategoryListHome,
            @NonNull ConstraintLayout clScamWarning, @NonNull FragmentContainerView fcvMainSearchBar,
            @NonNull FrameLayout flRecentSearchesButton, @NonNull FrameLayout flScamWarningClose,
            @NonNull FrameLayout flScamWarningViewMore, @NonNull HorizontalScrollView hsvLoadingRecentlyViewed,
            @NonNull HorizontalScrollView hsvLoadingUserHistoryHome, @NonNull ImageView ivMainPercentageGif,
            @NonNull LinearLayout llCategoryListHome, @NonNull LinearLayout llChooseCategory,
            @NonNull LinearLayout llContentWrapper, @NonNull LinearLayout llLoadingPreferred,
            @NonNull LinearLayout llMainFloatingButtons, @NonNull LinearLayout llMainFridayBazaarCountdownWrapper,
            @NonNull LinearLayout llPopularUsers, @NonNull LinearLayout llPreferred,
            @NonNull LinearLayout llRecentlyViewed, @NonNull LinearLayout llSearchPromoAds,
            @NonNull LinearLayout llUserHistoryHome, @NonNull NestedScrollView nsvMain,
            @NonNull RecyclerView rvCategoryListHome, @NonNull RecyclerView rvPreferred,
            @NonNull RecyclerView rvRecentlyViewed, @NonNull RecyclerView rvUserHistoryHome,
            @NonNull TextView tvMainActivityBazaarEveryLastFriday, @NonNull TextView tvMainActivityBigDiscounts,
            @NonNull TextView tvMainFridayBazaarEndingHours, @NonNull TextView tvMainFridayBazaarEndingMinutes,
            @NonNull TextView tvMainFridayBazaarEndingSeconds, @NonNull TextView tvScamWarningLine1,
            @NonNull TextView tvScamWarningLine2) {
        this.rootView = rootView;
        this.clHeaderCategoryListHome = clHeaderCategoryListHome;
        this.clScamWarning = clScamWarning;
        this.fcvMainSearchBar = fcvMainSearchBar;
        this.flRecentSearchesButton = flRecentSearchesButton;
        this.flScamWarningClose = flScamWarningClose;
        this.flScamWarningViewMore = flScamWarningViewMore;
        this.hsvLoadingRecentlyViewed = hsvLoadingRecentlyViewed;
        this.hsvLoadingUserHistoryHome = hsvLoadingUserHistoryHome;
        this.ivMainPercentageGif = ivMainPercentageGif;
        this.llCategoryListHome = llCategoryListHome;
        this.llChooseCategory = llChooseCategory;
        this.llContentWrapper = llContentWrapper;
        this.llLoadingPreferred = llLoadingPreferred;
        this.llMainFloatingButtons = llMainFloatingButtons;
        this.llMainFridayBazaarCountdownWrapper = llMainFridayBazaarCountdownWrapper;
        this.llPopularUsers = llPopularUsers;
        this.llPreferred = llPreferred;
        this.llRecentlyViewed = llRecentlyViewed;
        this.llSearchPromoAds = llSearchPromoAds;
        this.llUserHistoryHome = llUserHistoryHome;
        this.nsvMain = nsvMain;
        this.rvCategoryListHome = rvCategoryListHome;
        this.rvPreferred = rvPreferred;
        this.rvRecentlyViewed = rvRecentlyViewed;
        this.rvUserHistoryHome = rvUserHistoryHome;
        this.tvMainActivityBazaarEveryLastFriday = tvMainActivityBazaarEveryLastFriday;
        this.tvMainActivityBigDiscounts = tvMainActivityBigDiscounts;
        this.tvMainFridayBazaarEndingHours = tvMainFridayBazaarEndingHours;
        this.tvMainFridayBazaarEndingMinutes = tvMainFridayBazaarEndingMinutes;
        this.tvMainFridayBazaarEndingSeconds = tvMainFridayBazaarEndingSeconds;
        this.tvScamWarningLine1 = tvScamWarningLine1;
        this.tvScamWarningLine2 = tvScamWarningLine2;
    }

    /**
     * Satisfies the ViewBinding contract with the narrower ConstraintLayout type, so callers can
     * pass it straight to setContentView or add it to a parent without casting.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with no parent and no attaching. With a null parent, the
     * inflater has nothing to build layout params from, so the root's own layout_* attributes only
     * take effect once something like setContentView gives it params.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent, if given, is used during inflation to build the root's layout params, and it
     * receives the view only when attachToParent is true. attachToParent may be true only with a
     * non-null parent, because addView is then called on it directly.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always passes false here. With true, the inflater would add the view itself and return
        // the parent rather than the layout root, and bind would then search the wrong view.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // Attaches after inflation, so the root keeps the layout params generated from this
            // same parent.
            parent.addView(root);
        }
        // Both inflate overloads end here, so a layout missing any required view fails at
        // inflation time rather than on first field access.
        return bind(root);
    }

    /**
     * Searches beneath rootView for each id, in the order of the fields, using
     * ViewBindings.findChildViewById, which looks at rootView's descendants rather than at
     * rootView itself. Each result is assigned to a typed local variable. A view that exists with
     * the right id but the wrong class therefore throws ClassCastException there, not the
     * missing-view exception. rootView must be the ConstraintLayout root of this layout, or of one
     * with the same ids.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Any missing view breaks out of the block so its id can be reported.
        int id;
        // id always holds the id of the lookup in progress, so after a break it names the first
        // view that was not found. For example, if cl_header_category_list_home is found but
        // cl_scam_warning is not, id is left at R.id.cl_scam_warning, the remaining lookups never
        // run, and only that one view is reported. Falling out of the block is possible only
        // through a break, because the block's last statement returns.
        missingId: {
            // When several views are missing, this lookup order decides which one is reported; it
            // has no other effect.
            id = R.id.cl_header_category_list_home;
            ConstraintLayout clHeaderCategoryListHome = ViewBindings.findChildViewById(rootView, id);
            if (clHeaderCategoryListHome == null) {
                break missingId;
            }

            id = R.id.cl_scam_warning;
            ConstraintLayout clScamWarning = ViewBindings.findChildViewById(rootView, id);
            if (clScamWarning == null) {
                break missingId;
            }

            id = R.id.fcv_main_search_bar;
            FragmentContainerView fcvMainSearchBar = ViewBindings.findChildViewById(rootView, id);
            if (fcvMainSearchBar == null) {
                break missingId;
            }

            id = R.id.fl_recent_searches_button;
            FrameLayout flRecentSearchesButton = ViewBindings.findChildViewById(rootView, id);
            if (flRecentSearchesButton == null) {
                break missingId;
            }

            id = R.id.fl_scam_warning_close;
            FrameLayout flScamWarningClose = ViewBindings.findChildViewById(rootView, id);
            if (flScamWarningClose == null) {
                break missingId;
            }

            id = R.id.fl_scam_warning_view_more;
            FrameLayout flScamWarningViewMore = ViewBindings.findChildViewById(rootView, id);
            if (flScamWarningViewMore == null) {
                break missingId;
            }

            id = R.id.hsv_loading_recently_viewed;
            HorizontalScrollView hsvLoadingRecentlyViewed = ViewBindings.findChildViewById(rootView, id);
            if (hsvLoadingRecentlyViewed == null) {
                break missingId;
            }

            id = R.id.hsv_loading_user_history_home;
            HorizontalScrollView hsvLoadingUserHistoryHome = ViewBindings.findChildViewById(rootView, id);
            if (hsvLoadingUserHistoryHome == null) {
                break missingId;
            }

            id = R.id.iv_main_percentage_gif;
            ImageView ivMainPercentageGif = ViewBindings.findChildViewById(rootView, id);
            if (ivMainPercentageGif == null) {
                break missingId;
            }

            id = R.id.ll_category_list_home;
            LinearLayout llCategoryListHome = ViewBindings.findChildViewById(rootView, id);
            if (llCategoryListHome == null) {
                break missingId;
            }

            id = R.id.ll_choose_category;
            LinearLayout llChooseCategory = ViewBindings.findChildViewById(rootView, id);
            if (llChooseCategory == null) {
                break missingId;
            }

            id = R.id.ll_content_wrapper;
            LinearLayout llContentWrapper = ViewBindings.findChildViewById(rootView, id);
            if (llContentWrapper == null) {
                break missingId;
            }

            id = R.id.ll_loading_preferred;
            LinearLayout llLoadingPreferred = ViewBindings.findChildViewById(rootView, id);
            if (llLoadingPreferred == null) {
                break missingId;
            }

            id = R.id.ll_main_floating_buttons;
            LinearLayout llMainFloatingButtons = ViewBindings.findChildViewById(rootView, id);
            if (llMainFloatingButtons == null) {
                break missingId;
            }

            id = R.id.ll_main_friday_bazaar_countdown_wrapper;
            LinearLayout llMainFridayBazaarCountdownWrapper = ViewBindings.findChildViewById(rootView, id);
            if (llMainFridayBazaarCountdownWrapper == null) {
                break missingId;
            }

            id = R.id.ll_popular_users;
            LinearLayout llPopularUsers = ViewBindings.findChildViewById(rootView, id);
            if (llPopularUsers == null) {
                break missingId;
            }

            id = R.id.ll_preferred;
            LinearLayout llPreferred = ViewBindings.findChildViewById(rootView, id);
            if (llPreferred == null) {
                break missingId;
            }

            id = R.id.ll_recently_viewed;
            LinearLayout llRecentlyViewed = ViewBindings.findChildViewById(rootView, id);
            if (llRecentlyViewed == null) {
                break missingId;
            }

            id = R.id.ll_search_promo_ads;
            LinearLayout llSearchPromoAds = ViewBindings.findChildViewById(rootView, id);
            if (llSearchPromoAds == null) {
                break missingId;
            }

            id = R.id.ll_user_history_home;
            LinearLayout llUserHistoryHome = ViewBindings.findChildViewById(rootView, id);
            if (llUserHistoryHome == null) {
                break missingId;
            }

            id = R.id.nsv_main;
            NestedScrollView nsvMain = ViewBindings.findChildViewById(rootView, id);
            if (nsvMain == null) {
                break missingId;
            }

            id = R.id.rv_category_list_home;
            RecyclerView rvCategoryListHome = ViewBindings.findChildViewById(rootView, id);
            if (rvCategoryListHome == null) {
                break missingId;
            }

            id = R.id.rv_preferred;
            RecyclerView rvPreferred = ViewBindings.findChildViewById(rootView, id);
            if (rvPreferred == null) {
                break missingId;
            }

            id = R.id.rv_recently_viewed;
            RecyclerView rvRecentlyViewed = ViewBindings.findChildViewById(rootView, id);
            if (rvRecentlyViewed == null) {
                break missingId;
            }

            id = R.id.rv_user_history_home;
            RecyclerView rvUserHistoryHome = ViewBindings.findChildViewById(rootView, id);
            if (rvUserHistoryHome == null) {
                break missingId;
            }

            id = R.id.tv_main_activity_bazaar_every_last_friday;
            TextView tvMainActivityBazaarEveryLastFriday = ViewBindings.findChildViewById(rootView, id);
            if (tvMainActivityBazaarEveryLastFriday == null) {
                break missingId;
            }

            id = R.id.tv_main_activity_big_discounts;
            TextView tvMainActivityBigDiscounts = ViewBindings.findChildViewById(rootView, id);
            if (tvMainActivityBigDiscounts == null) {
                break missingId;
            }

            id = R.id.tv_main_friday_bazaar_ending_hours;
            TextView tvMainFridayBazaarEndingHours = ViewBindings.findChildViewById(rootView, id);
            if (tvMainFridayBazaarEndingHours == null) {
                break missingId;
            }

            id = R.id.tv_main_friday_bazaar_ending_minutes;
            TextView tvMainFridayBazaarEndingMinutes = ViewBindings.findChildViewById(rootView, id);
            if (tvMainFridayBazaarEndingMinutes == null) {
                break missingId;
            }

            id = R.id.tv_main_friday_bazaar_ending_seconds;
            TextView tvMainFridayBazaarEndingSeconds = ViewBindings.findChildViewById(rootView, id);
            if (tvMainFridayBazaarEndingSeconds == null) {
                break missingId;
            }

            id = R.id.tv_scam_warning_line_1;
            TextView tvScamWarningLine1 = ViewBindings.findChildViewById(rootView, id);
            if (tvScamWarningLine1 == null) {
                break missingId;
            }

            id = R.id.tv_scam_warning_line_2;
            TextView tvScamWarningLine2 = ViewBindings.findChildViewById(rootView, id);
            if (tvScamWarningLine2 == null) {
                break missingId;
            }

            // The root is cast here, after every child has been found, so a root of the wrong type
            // is reported as ClassCastException only when all children are present. The arguments
            // must keep exactly the constructor's parameter order.
            return new ActivityMainBinding((ConstraintLayout) rootView, clHeaderCategoryListHome, clScamWarning,
                    fcvMainSearchBar, flRecentSearchesButton, flScamWarningClose, flScamWarningViewMore,
                    hsvLoadingRecentlyViewed, hsvLoadingUserHistoryHome, ivMainPercentageGif, llCategoryListHome,
                    llChooseCategory, llContentWrapper, llLoadingPreferred, llMainFloatingButtons,
                    llMainFridayBazaarCountdownWrapper, llPopularUsers, llPreferred, llRecentlyViewed, llSearchPromoAds,
                    llUserHistoryHome, nsvMain, rvCategoryListHome, rvPreferred, rvRecentlyViewed, rvUserHistoryHome,
                    tvMainActivityBazaarEveryLastFriday, tvMainActivityBigDiscounts, tvMainFridayBazaarEndingHours,
                    tvMainFridayBazaarEndingMinutes, tvMainFridayBazaarEndingSeconds, tvScamWarningLine1,
                    tvScamWarningLine2);
        }
        // Converts the numeric id back to its full resource name in package:type/entry form, for
        // example package:id/nsv_main, so the message can name the view in layout terms.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as NullPointerException, so a caller catching this failure must catch that type
        // rather than an IllegalStateException or a resources exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
