/*
 * Binds the views of the fragment_search_maps layout to typed final fields, so callers reach them
 * without repeated id lookups. A caller either inflates the layout through one of the two inflate
 * methods, which both end in bind, or passes an already inflated root view straight to bind. bind
 * looks up all twenty-six child ids in a fixed order. It throws a NullPointerException naming the
 * first id not found; otherwise it hands every view to the private constructor. The root is
 * exposed through getRoot, and since every field is final, one binding always refers to one
 * inflated view tree.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;
import com.evvito.bazar.utils.BazaarFavouriteButtonView;

/**
 * Holds one reference per bound child view plus the root. Instances come only from bind because
 * the constructor is private, so a binding never exists with any field unset.
 */
public final class FragmentSearchMapsBinding implements ViewBinding {
    /**
     * Typed as the project's BazaarFavouriteButtonView, so bind's cast throws ClassCastException
     * if the layout gives this id a view of another class.
     */
    @NonNull
    public final BazaarFavouriteButtonView bfbvTopNavigationSearchGoogleMaps;
    @NonNull
    public final ConstraintLayout clSearchGoogleMapsDetailsWrapper;
    @NonNull
    public final ConstraintLayout clSearchGoogleMapsListWrapper;
    @NonNull
    public final ConstraintLayout clSearchGoogleMapsSearchFilters;
    @NonNull
    public final ConstraintLayout clSearchMapFavouriteWrapper;
    @NonNull
    public final ConstraintLayout clTopSearchGoogleMapsNavigation;
    /**
     * Found by id like the others. bind only checks that the container view exists, and nothing in
     * this class places a fragment into it.
     */
    @NonNull
    public final FragmentContainerView fcvSearchGoogleMaps;
    @NonNull
    public final FrameLayout flTopNavigationSearchGoogleMaps;
    @NonNull
    public final ImageView ivSearchGoogleMapsPhone;
    @NonNull
    public final ImageView ivSearchGoogleMapsSearchFilters;
    @NonNull
    public final ImageView ivSearchGoogleMapsSelectedMarkerAdFavourite;
    @NonNull
    public final ImageView ivSearchGoogleMapsSelectedMarkerAdImage;
    /**
     * Typed TextView, as are the next two fields, whatever their prefix suggests. bind casts the
     * lookup result to TextView, so callers set text on these rather than images.
     */
    @NonNull
    public final TextView ivSearchGoogleMapsSelectedMarkerAdInfo;
    @NonNull
    public final TextView ivSearchGoogleMapsSelectedMarkerAdPhone;
    @NonNull
    public final TextView ivSearchGoogleMapsSelectedMarkerAdPrice;
    /**
     * This wrapper and the inactive one below are separate required views. Removing either from
     * the layout makes every bind call throw, even if a caller only ever uses one of them.
     */
    @NonNull
    public final LinearLayout llSearchGoogleMapsActiveMarkerWrapper;
    @NonNull
    public final LinearLayout llSearchGoogleMapsInactiveMarkerWrapper;
    @NonNull
    public final LinearLayout llSearchMapsAdsInWrapper;
    @NonNull
    public final LinearLayout llSearchMapsOnMapWrapper;
    /**
     * Private and exposed only through getRoot. It is the very view passed to bind, cast to
     * ConstraintLayout, not a child found by id.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TextView tvSearchGoogleMapsGroupLocation;
    @NonNull
    public final TextView tvSearchGoogleMapsListText;
    @NonNull
    public final TextView tvSearchGoogleMapsOnMapCount;
    /**
     * Like every field here, it is final and non-null once the binding exists, so callers need no
     * null checks before updating it.
     */
    @NonNull
    public final TextView tvSearchGoogleMapsSearchFiltersCounter;
    @NonNull
    public final TextView tvSearchGoogleMapsSearchFiltersText;
    @NonNull
    public final TextView tvSearchGoogleMapsSelectedMarkerAdTitle;
    @NonNull
    public final TextView tvSearchGoogleMapsTotalAdsCount;

    /**
     * Only stores its arguments and does no null checks of its own, relying on bind having already
     * rejected every missing view. Parameter order must match the argument order in bind: many
     * parameters share a type, so a swap would still compile but bind the wrong view.
     */
    private FragmentSearchMapsBinding(@NonNull ConstraintLayout rootView, @NonNull BazaarFavouriteButtonView bfbvTopNavigationSearchGoogleMaps, @NonNull ConstraintLayout clSearchGoogleMapsDetailsWrapper, @NonNull ConstraintLayout clSearchGoogleMapsListWrapper, @NonNull ConstraintLayout clSearchGoogleMapsSearchFilters, @NonNull ConstraintLayout clSearchMapFavouriteWrapper, @NonNull ConstraintLayout clTopSearchGoogleMapsNavigation, @NonNull FragmentContainerView fcvSearchGoogleMaps, @NonNull FrameLayout flTopNavigationSearchGoogleMaps, @NonNull ImageView ivSearchGoogleMapsPhone, @NonNull ImageView ivSearchGoogleMapsSearchFilters, @NonNull ImageView ivSearchGoogleMapsSelectedMarkerAdFavourite, @NonNull ImageView ivSearchGoogleMapsSelectedMarkerAdImage, @NonNull TextView ivSearchGoogleMapsSelectedMarkerAdInfo, @NonNull TextView ivSearchGoogleMapsSelectedMarkerAdPhone, @NonNull TextView ivSearchGoogleMapsSelectedMarkerAdPrice, @NonNull LinearLayout llSearchGoogleMapsActiveMarkerWrapper, @NonNull LinearLayout llSearchGoogleMapsInactiveMarkerWrapper, @NonNull LinearLayout llSearchMapsAdsInWrapper, @NonNull LinearLayout llSearchMapsOnMapWrapper, @NonNull TextView tvSearchGoogleMapsGroupLocation, @NonNull TextView tvSearchGoogleMapsListText, @NonNull TextView tvSearchGoogleMapsOnMapCount, @NonNull TextView tvSearchGoogleMapsSearchFiltersCounter, @NonNull TextView tvSearchGoogleMapsSearchFiltersText, @NonNull TextView tvSearchGoogleMapsSelectedMarkerAdTitle, @NonNull TextView tvSearchGoogleMapsTotalAdsCount) {
        this.rootView = rootView;
        this.bfbvTopNavigationSearchGoogleMaps = bfbvTopNavigationSearchGoogleMaps;
        this.clSearchGoogleMapsDetailsWrapper = clSearchGoogleMapsDetailsWrapper;
        this.clSearchGoogleMapsListWrapper = clSearchGoogleMapsListWrapper;
        this.clSearchGoogleMapsSearchFilters = clSearchGoogleMapsSearchFilters;
        this.clSearchMapFavouriteWrapper = clSearchMapFavouriteWrapper;
        this.clTopSearchGoogleMapsNavigation = clTopSearchGoogleMapsNavigation;
        this.fcvSearchGoogleMaps = fcvSearchGoogleMaps;
        this.flTopNavigationSearchGoogleMaps = flTopNavigationSearchGoogleMaps;
        this.ivSearchGoogleMapsPhone = ivSearchGoogleMapsPhone;
        this.ivSearchGoogleMapsSearchFilters = ivSearchGoogleMapsSearchFilters;
        this.ivSearchGoogleMapsSelectedMarkerAdFavourite = ivSearchGoogleMapsSelectedMarkerAdFavourite;
        this.ivSearchGoogleMapsSelectedMarkerAdImage = ivSearchGoogleMapsSelectedMarkerAdImage;
        this.ivSearchGoogleMapsSelectedMarkerAdInfo = ivSearchGoogleMapsSelectedMarkerAdInfo;
        this.ivSearchGoogleMapsSelectedMarkerAdPhone = ivSearchGoogleMapsSelectedMarkerAdPhone;
        this.ivSearchGoogleMapsSelectedMarkerAdPrice = ivSearchGoogleMapsSelectedMarkerAdPrice;
        this.llSearchGoogleMapsActiveMarkerWrapper = llSearchGoogleMapsActiveMarkerWrapper;
        this.llSearchGoogleMapsInactiveMarkerWrapper = llSearchGoogleMapsInactiveMarkerWrapper;
        this.llSearchMapsAdsInWrapper = llSearchMapsAdsInWrapper;
        this.llSearchMapsOnMapWrapper = llSearchMapsOnMapWrapper;
        this.tvSearchGoogleMapsGroupLocation = tvSearchGoogleMapsGroupLocation;
        this.tvSearchGoogleMapsListText = tvSearchGoogleMapsListText;
        this.tvSearchGoogleMapsOnMapCount = tvSearchGoogleMapsOnMapCount;
        this.tvSearchGoogleMapsSearchFiltersCounter = tvSearchGoogleMapsSearchFiltersCounter;
        this.tvSearchGoogleMapsSearchFiltersText = tvSearchGoogleMapsSearchFiltersText;
        this.tvSearchGoogleMapsSelectedMarkerAdTitle = tvSearchGoogleMapsSelectedMarkerAdTitle;
        this.tvSearchGoogleMapsTotalAdsCount = tvSearchGoogleMapsTotalAdsCount;
    }

    /**
     * Convenience form for callers with no parent. It passes a null parent and false, so the root
     * is created unattached and without layout params taken from any parent.
     */
    @NonNull
    public static FragmentSearchMapsBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates fragment_search_maps and binds it, with z deciding whether the new root is added to
     * viewGroup. When z is true, viewGroup must be non-null, because addView is called on it
     * directly and a null parent throws NullPointerException.
     */
    @NonNull
    public static FragmentSearchMapsBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // attachToRoot is always false here, even when z is true, so the parent only supplies the
        // root's layout params. Attaching is left to the explicit addView below, which keeps the
        // returned view equal to the layout's own root in both cases.
        View view = layoutInflater.inflate(R.layout.fragment_search_maps, viewGroup, false);
        if (z) {
            // Attaching happens before bind, so if bind then throws, the view is already added to
            // viewGroup.
            viewGroup.addView(view);
        }
        // bind receives the inflated root, not viewGroup, so its cast to ConstraintLayout sees the
        // layout's root in both branches.
        return bind(view);
    }

    /**
     * Builds a binding from an already inflated view tree, for example one a fragment inflated
     * itself. Each child id is looked up in turn. The first one not found ends the search with a
     * NullPointerException, and the binding is built only if all twenty-six are found.
     */
    @NonNull
    public static FragmentSearchMapsBinding bind(@NonNull View view) {
        // i always holds the id currently being looked up, so when a lookup fails the throw at the
        // end can name exactly that id. For the same reason, every step below updates i before its
        // lookup.
        int i = R.id.bfbv_top_navigation_search_google_maps;
        // ViewBindings.findChildViewById searches below view rather than matching view itself, and
        // returns null when nothing matches. If the id belongs to a view of another type, the cast
        // throws ClassCastException instead of yielding null.
        BazaarFavouriteButtonView bfbvTopNavigationSearchGoogleMaps = (BazaarFavouriteButtonView) ViewBindings.findChildViewById(view, R.id.bfbv_top_navigation_search_google_maps);
        // Each null test guards the next lookup. A miss skips every nested block, so later ids are
        // never looked up and control falls straight to the throw.
        if (bfbvTopNavigationSearchGoogleMaps != null) {
            i = R.id.cl_search_google_maps_details_wrapper;
            ConstraintLayout clSearchGoogleMapsDetailsWrapper = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.cl_search_google_maps_details_wrapper);
            if (clSearchGoogleMapsDetailsWrapper != null) {
                i = R.id.cl_search_google_maps_list_wrapper;
                ConstraintLayout clSearchGoogleMapsListWrapper = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.cl_search_google_maps_list_wrapper);
                if (clSearchGoogleMapsListWrapper != null) {
                    i = R.id.cl_search_google_maps_search_filters;
                    ConstraintLayout clSearchGoogleMapsSearchFilters = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.cl_search_google_maps_search_filters);
                    if (clSearchGoogleMapsSearchFilters != null) {
                        i = R.id.cl_search_map_favourite_wrapper;
                        ConstraintLayout clSearchMapFavouriteWrapper = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.cl_search_map_favourite_wrapper);
                        if (clSearchMapFavouriteWrapper != null) {
                            i = R.id.cl_top_search_google_maps_navigation;
                            ConstraintLayout clTopSearchGoogleMapsNavigation = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.cl_top_search_google_maps_navigation);
                            if (clTopSearchGoogleMapsNavigation != null) {
                                i = R.id.fcv_search_google_maps;
                                FragmentContainerView fcvSearchGoogleMaps = (FragmentContainerView) ViewBindings.findChildViewById(view, R.id.fcv_search_google_maps);
                                // Example: if the first six lookups succeed but
                                // fcv_search_google_maps is absent, i equals
                                // R.id.fcv_search_google_maps when this test fails. The message
                                // then reads Missing required view with ID: followed by that id's
                                // full resource name.
                                if (fcvSearchGoogleMaps != null) {
                                    i = R.id.fl_top_navigation_search_google_maps;
                                    FrameLayout flTopNavigationSearchGoogleMaps = (FrameLayout) ViewBindings.findChildViewById(view, R.id.fl_top_navigation_search_google_maps);
                                    if (flTopNavigationSearchGoogleMaps != null) {
                                        i = R.id.iv_search_google_maps_phone;
                                        ImageView ivSearchGoogleMapsPhone = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_search_google_maps_phone);
                                        if (ivSearchGoogleMapsPhone != null) {
                                            i = R.id.iv_search_google_maps_search_filters;
                                            ImageView ivSearchGoogleMapsSearchFilters = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_search_google_maps_search_filters);
                                            if (ivSearchGoogleMapsSearchFilters != null) {
                                                i = R.id.iv_search_google_maps_selected_marker_ad_favourite;
                                                ImageView ivSearchGoogleMapsSelectedMarkerAdFavourite = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_search_google_maps_selected_marker_ad_favourite);
                                                if (ivSearchGoogleMapsSelectedMarkerAdFavourite != null) {
                                                    i = R.id.iv_search_google_maps_selected_marker_ad_image;
                                                    ImageView ivSearchGoogleMapsSelectedMarkerAdImage = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_search_google_maps_selected_marker_ad_image);
                                                    if (ivSearchGoogleMapsSelectedMarkerAdImage != null) {
                                                        i = R.id.iv_search_google_maps_selected_marker_ad_info;
                                                        TextView ivSearchGoogleMapsSelectedMarkerAdInfo = (TextView) ViewBindings.findChildViewById(view, R.id.iv_search_google_maps_selected_marker_ad_info);
                                                        if (ivSearchGoogleMapsSelectedMarkerAdInfo != null) {
                                                            i = R.id.iv_search_google_maps_selected_marker_ad_phone;
                                                            TextView ivSearchGoogleMapsSelectedMarkerAdPhone = (TextView) ViewBindings.findChildViewById(view, R.id.iv_search_google_maps_selected_marker_ad_phone);
                                                            if (ivSearchGoogleMapsSelectedMarkerAdPhone != null) {
                                                                i = R.id.iv_search_google_maps_selected_marker_ad_price;
                                                                TextView ivSearchGoogleMapsSelectedMarkerAdPrice = (TextView) ViewBindings.findChildViewById(view, R.id.iv_search_google_maps_selected_marker_ad_price);
                                                                if (ivSearchGoogleMapsSelectedMarkerAdPrice != null) {
                                                                    i = R.id.ll_search_google_maps_active_marker_wrapper;
                                                                    LinearLayout llSearchGoogleMapsActiveMarkerWrapper = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_search_google_maps_active_marker_wrapper);
                                                                    if (llSearchGoogleMapsActiveMarkerWrapper != null) {
                                                                        i = R.id.ll_search_google_maps_inactive_marker_wrapper;
                                                                        LinearLayout llSearchGoogleMapsInactiveMarkerWrapper = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_search_google_maps_inactive_marker_wrapper);
                                                                        if (llSearchGoogleMapsInactiveMarkerWrapper != null) {
                                                                            i = R.id.ll_search_maps_ads_in_wrapper;
                                                                            LinearLayout llSearchMapsAdsInWrapper = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_search_maps_ads_in_wrapper);
                                                                            if (llSearchMapsAdsInWrapper != null) {
                                                                                i = R.id.ll_search_maps_on_map_wrapper;
                                                                                LinearLayout llSearchMapsOnMapWrapper = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_search_maps_on_map_wrapper);
                                                                                if (llSearchMapsOnMapWrapper != null) {
                                                                                    i = R.id.tv_search_google_maps_group_location;
                                                                                    TextView tvSearchGoogleMapsGroupLocation = (TextView) ViewBindings.findChildViewById(view, R.id.tv_search_google_maps_group_location);
                                                                                    if (tvSearchGoogleMapsGroupLocation != null) {
                                                                                        i = R.id.tv_search_google_maps_list_text;
                                                                                        TextView tvSearchGoogleMapsListText = (TextView) ViewBindings.findChildViewById(view, R.id.tv_search_google_maps_list_text);
                                                                                        if (tvSearchGoogleMapsListText != null) {
                                                                                            i = R.id.tv_search_google_maps_on_map_count;
                                                                                            TextView tvSearchGoogleMapsOnMapCount = (TextView) ViewBindings.findChildViewById(view, R.id.tv_search_google_maps_on_map_count);
                                                                                            if (tvSearchGoogleMapsOnMapCount != null) {
                                                                                                i = R.id.tv_search_google_maps_search_filters_counter;
                                                                                                TextView tvSearchGoogleMapsSearchFiltersCounter = (TextView) ViewBindings.findChildViewById(view, R.id.tv_search_google_maps_search_filters_counter);
                                                                                                if (tvSearchGoogleMapsSearchFiltersCounter != null) {
                                                                                                    i = R.id.tv_search_google_maps_search_filters_text;
                                                                                                    TextView tvSearchGoogleMapsSearchFiltersText = (TextView) ViewBindings.findChildViewById(view, R.id.tv_search_google_maps_search_filters_text);
                                                                                                    if (tvSearchGoogleMapsSearchFiltersText != null) {
                                                                                                        i = R.id.tv_search_google_maps_selected_marker_ad_title;
                                                                                                        TextView tvSearchGoogleMapsSelectedMarkerAdTitle = (TextView) ViewBindings.findChildViewById(view, R.id.tv_search_google_maps_selected_marker_ad_title);
                                                                                                        if (tvSearchGoogleMapsSelectedMarkerAdTitle != null) {
                                                                                                            i = R.id.tv_search_google_maps_total_ads_count;
                                                                                                            TextView tvSearchGoogleMapsTotalAdsCount = (TextView) ViewBindings.findChildViewById(view, R.id.tv_search_google_maps_total_ads_count);
                                                                                                            // The last id in the chain. Adding a view to this
                                                                                                            // binding means another nested level here, a new
                                                                                                            // constructor parameter and a new field, all in
                                                                                                            // matching order.
                                                                                                            if (tvSearchGoogleMapsTotalAdsCount != null) {
                                                                                                                // Reached only when all twenty-six lookups
                                                                                                                // succeeded. The root cast to ConstraintLayout is
                                                                                                                // the one check not guarded by a null test: a layout
                                                                                                                // whose root is another type throws
                                                                                                                // ClassCastException here, after every child was
                                                                                                                // found.
                                                                                                                return new FragmentSearchMapsBinding((ConstraintLayout) view, bfbvTopNavigationSearchGoogleMaps, clSearchGoogleMapsDetailsWrapper, clSearchGoogleMapsListWrapper, clSearchGoogleMapsSearchFilters, clSearchMapFavouriteWrapper, clTopSearchGoogleMapsNavigation, fcvSearchGoogleMaps, flTopNavigationSearchGoogleMaps, ivSearchGoogleMapsPhone, ivSearchGoogleMapsSearchFilters, ivSearchGoogleMapsSelectedMarkerAdFavourite, ivSearchGoogleMapsSelectedMarkerAdImage, ivSearchGoogleMapsSelectedMarkerAdInfo, ivSearchGoogleMapsSelectedMarkerAdPhone, ivSearchGoogleMapsSelectedMarkerAdPrice, llSearchGoogleMapsActiveMarkerWrapper, llSearchGoogleMapsInactiveMarkerWrapper, llSearchMapsAdsInWrapper, llSearchMapsOnMapWrapper, tvSearchGoogleMapsGroupLocation, tvSearchGoogleMapsListText, tvSearchGoogleMapsOnMapCount, tvSearchGoogleMapsSearchFiltersCounter, tvSearchGoogleMapsSearchFiltersText, tvSearchGoogleMapsSelectedMarkerAdTitle, tvSearchGoogleMapsTotalAdsCount);
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached by falling out of the nested blocks after any failed lookup. getResourceName
        // turns the numeric id in i into its package:type/entry name, so the message shows which
        // view was missing rather than a bare number.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Satisfies ViewBinding with a ConstraintLayout return type, so callers can use layout methods
     * on the root without a cast.
     */
    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public ConstraintLayout getRoot() {
        // The field is final, so every call on one binding returns the same root.
        return this.rootView;
    }
}
