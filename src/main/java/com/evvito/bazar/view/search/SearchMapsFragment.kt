/*
 * Shows search results on a Google map. The search parameters go to AdsViewModel, and when the
 * result has ads the fragment asks the child SupportMapFragment for the map, then adds one blue
 * group marker per area group and one marker per ad. Each ad marker keeps its ad id as title, its
 * favourites id as tag and its display fields packed into the snippet, joined by the vertical_bar
 * string; the click listener splits that snippet back to fill the details panel. A camera idle
 * listener swaps every ad icon between priced labels and plain pins when zoom crosses 15, and the
 * click listeners turn the chosen marker orange and the previous one green. Ids of viewed ads are
 * stored in shared preferences under "id_list" and decide green versus yellow icons, while
 * favourites observers write new favourites ids back onto the current marker.
 */
package com.evvito.bazar.view.search

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.evvito.bazar.R
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.search.SearchImageTypeEnum
import com.evvito.bazar.entity.search.SearchMapsAdsData
import com.evvito.bazar.entity.search.SearchMapsGroupData
import com.evvito.bazar.entity.search.SearchViewTypeEnum
import com.evvito.bazar.repository.storage.HomeComponentsIO
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.utils.BazaarFavouriteButtonView
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.viewCommunicators.search.SearchMapsFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel
import java.io.IOException
import java.util.HashSet
import java.util.LinkedHashSet
import kotlin.jvm.JvmStatic

/**
 * The map arrives through onMapReady, because this fragment is the OnMapReadyCallback passed to
 * getMapAsync in the search result observer.
 */
class SearchMapsFragment : Fragment(R.layout.fragment_search_maps), OnMapReadyCallback {

    companion object {
        /**
         * Sets the parameters and view type directly on the instance fields rather than in
         * arguments. onViewCreated adds a "view" entry to this same map object, so the caller's
         * map changes too.
         */
        @JvmStatic
        fun newInstance(
            parametersHashMap: HashMap<String, SealedAdValueData<*>>,
            viewType: SearchViewTypeEnum
        ): SearchMapsFragment {
            val fragment = SearchMapsFragment()
            fragment.parametersHashMap = parametersHashMap
            fragment.viewType = viewType
            return fragment
        }
    }

    /**
     * Bottom details panel shared by group and ad clicks. Its inactive wrapper is shown for groups
     * and its active wrapper for ads.
     */
    private lateinit var clDetailsWrapper: ConstraintLayout
    private lateinit var llAdsInWrapper: LinearLayout
    private lateinit var llInactiveMarkerWrapper: LinearLayout
    private lateinit var llActiveMarkerWrapper: LinearLayout
    private lateinit var llOnMapWrapper: LinearLayout
    private lateinit var tvTotalAdsCount: TextView
    private lateinit var tvOnMapCount: TextView
    private lateinit var tvGroupLocation: TextView
    private lateinit var ivSelectedMarkerAdImage: ImageView
    private lateinit var tvSelectedMarkerAdTitle: TextView
    private lateinit var tvSelectedMarkerAdPrice: TextView
    private lateinit var tvSelectedMarkerAdInfo: TextView
    private lateinit var tvSelectedMarkerAdPhone: TextView
    private lateinit var ivMarkerAdFavourite: ImageView
    /**
     * Ids of ads already opened from the map, read from the "id_list" preference set. An id in
     * this set makes that ad's marker green instead of yellow.
     */
    private lateinit var existingIds: MutableSet<String>
    /**
     * Search query parameters. Keys ending in _from or _to are range bounds, and a pair of them
     * counts as one filter in onViewCreated.
     */
    private var parametersHashMap: HashMap<String, SealedAdValueData<*>> = HashMap()
    /**
     * Ad id of the last opened ad marker, or 0 after a group marker click. The details panel opens
     * AdDetailsActivity only when this is not 0.
     */
    private var chosenMarkerId: Int = 0
    /**
     * Icon types used to repaint a clicked or previously clicked marker. The camera idle listener
     * first assigns them and switches them between label and pin variants by zoom, and the marker
     * click listener reads them.
     */
    private lateinit var greenIconEnumType: SearchImageTypeEnum
    private lateinit var orangeIconEnumType: SearchImageTypeEnum
    private lateinit var yellowIconEnumType: SearchImageTypeEnum
    private lateinit var iconEnumType: SearchImageTypeEnum
    /**
     * Favourites id of the ad shown in the panel, or 0 when it is not a favourite. The heart click
     * deletes by this id when it is above 0 and creates a favourite otherwise.
     */
    private var markerTag: Int = 0
    /**
     * Price texts of the current and the previous opened ad, drawn on their labels when those
     * markers are repainted at high zoom.
     */
    private var currentMarkerPrice: String? = null
    private var previousMarkerPrice: String? = null
    /**
     * Camera target from the search result as latitude, longitude and zoom when forceCenter is
     * set, otherwise (null, null, 15). onMapReady only checks that it is not null.
     */
    private var locationCenterCoordinates: Triple<Double?, Double?, Int?>? = null
    private var forceCenter = false
    /**
     * Ad id text of the marker whose panel is open. A second click on the same title closes the
     * panel and sets this back to null.
     */
    private var previousMarkerTitle: String? = null
    /**
     * True while the panel was opened by the last marker click. Together with shownGroupMarker it
     * makes a second tap on the same group close the panel, and buildMarkers uses it to keep the
     * open ad orange.
     */
    private var isGroupMarkerClicked = false

    private var viewType = SearchViewTypeEnum.LIST
    private val searchMapsFragmentCommunicatorViewModel: SearchMapsFragmentCommunicatorViewModel by activityViewModels()
    /**
     * Ads from the last result. markerDataList is filled in this same order, and buildMarkers
     * relies on the shared index to fetch each price.
     */
    private var ads: ArrayList<SearchMapsAdsData>? = null
    private lateinit var groupData: ArrayList<SearchMapsGroupData>
    /**
     * The ad marker opened before the current one. It is set only in the ad branch of the click
     * listener, so it never holds a group marker.
     */
    private var previousMarker: Marker? = null
    /**
     * The marker clicked last or, before any click, the last ad marker added in onMapReady. The
     * favourites observers write the new tag to it.
     */
    private lateinit var updatedMarker: Marker
    private lateinit var currentContext: Context
    private lateinit var currentActivity: FragmentActivity
    private lateinit var favouritesViewModel: FavouritesViewModel
    private lateinit var adsViewModel: AdsViewModel
    private lateinit var storageIO: StorageIO
    /**
     * Overall ad count from the result, drawn on the group with id "all" and shown in the group
     * panel.
     */
    private var totalAdsCount: Int = 0

    // Ad marker paired with the icon type it was created with
    private val markerDataList: MutableList<Pair<Marker, SearchImageTypeEnum>> = mutableListOf()

    /**
     * Wires the views, computes the filter badge, starts the search and registers the observers.
     * Map work starts only when the search result observer calls getMapAsync.
     */
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The context, activity, view models and storage all come from the created view, so each
        // is built anew with every view.
        currentActivity = requireActivity()
        currentContext = view.context
        favouritesViewModel = FavouritesViewModel(view.context)
        adsViewModel = AdsViewModel(view.context)
        storageIO = StorageIO(view.context)

        // Falls back to an empty set when the preference lookup returns null.
        existingIds = storageIO.getSharedPreferencesStringSet("id_list", HashSet())?.toMutableSet() ?: HashSet()

        clDetailsWrapper = view.findViewById(R.id.cl_search_google_maps_details_wrapper)
        ivSelectedMarkerAdImage = view.findViewById(R.id.iv_search_google_maps_selected_marker_ad_image)
        tvSelectedMarkerAdTitle = view.findViewById(R.id.tv_search_google_maps_selected_marker_ad_title)
        tvSelectedMarkerAdPrice = view.findViewById(R.id.iv_search_google_maps_selected_marker_ad_price)
        tvSelectedMarkerAdInfo = view.findViewById(R.id.iv_search_google_maps_selected_marker_ad_info)
        tvSelectedMarkerAdPhone = view.findViewById(R.id.iv_search_google_maps_selected_marker_ad_phone)
        llInactiveMarkerWrapper = view.findViewById(R.id.ll_search_google_maps_inactive_marker_wrapper)
        llActiveMarkerWrapper = view.findViewById(R.id.ll_search_google_maps_active_marker_wrapper)
        tvTotalAdsCount = view.findViewById(R.id.tv_search_google_maps_total_ads_count)
        tvGroupLocation = view.findViewById(R.id.tv_search_google_maps_group_location)
        tvOnMapCount = view.findViewById(R.id.tv_search_google_maps_on_map_count)
        llAdsInWrapper = view.findViewById(R.id.ll_search_maps_ads_in_wrapper)
        llOnMapWrapper = view.findViewById(R.id.ll_search_maps_on_map_wrapper)
        ivMarkerAdFavourite = view.findViewById(R.id.iv_search_google_maps_selected_marker_ad_favourite)
        val tvSearchFiltersCounter = view.findViewById<TextView>(R.id.tv_search_google_maps_search_filters_counter)
        val bfbvFavourite = view.findViewById<BazaarFavouriteButtonView>(R.id.bfbv_top_navigation_search_google_maps)

        // Disables the button before asking the communicator to open the filters, so repeated taps
        // on this view send a single request.
        view.findViewById<ConstraintLayout>(R.id.cl_search_google_maps_search_filters).setOnClickListener { button ->
            button.isEnabled = false
            searchMapsFragmentCommunicatorViewModel.triggerOpen()
        }

        // Parameters that are not user-chosen filters are left out of the counter
        var filtersCount = 1

        // q, page, view and sort are search settings, so each one present adds 1 to the amount
        // subtracted from the distinct key count below.
        if (parametersHashMap["q"] != null) {
            ++filtersCount
        }

        if (parametersHashMap["page"] != null) {
            ++filtersCount
        }

        // The view type is written into the map before counting, so "view" is always present and
        // always subtracted.
        parametersHashMap["view"] = SealedAdValueData.AdStringValueData(SearchViewTypeEnum.getString(viewType))
        ++filtersCount

        if (parametersHashMap["sort"] != null) {
            ++filtersCount
        }

        val uniqueKeys = LinkedHashSet<String>()

        // Each area key present is also subtracted. Every key is reduced to its base by stripping
        // _from and then _to, so a range pair adds a single distinct key.
        parametersHashMap.forEach {

            val areas = listOf(
                "city_id",
                "city_id[]",
                "region_id",
                "region_id[]",
                "district_id",
                "district_id[]"
            )

            if (areas.contains(it.key)) {
                ++filtersCount
            }

            val key = it.key
                .removeSuffix("_from")
                .removeSuffix("_to")

            if (!uniqueKeys.contains(key)) {
                uniqueKeys.add(key)
            }
        }

        // Every parameter that is not a user filter is subtracted from the distinct keys, where a
        // _from/_to pair counts once, plus one for the category from the starting value. For
        // example, with category_id, view, city_id, price_from and price_to there are 4 distinct
        // keys and filtersCount is 1+1+1 = 3, so the counter shows 1.
        val searchFiltersCount = uniqueKeys.size - filtersCount

        // A difference of 0 or less hides the badge.
        tvSearchFiltersCounter.text = searchFiltersCount.toString()
        tvSearchFiltersCounter.isVisible = searchFiltersCount > 0

        // Starts the request. The result arrives in the observer below as a pair whose first holds
        // the data and whose second holds an error message.
        adsViewModel.searchMapsData(parametersHashMap)

        // These observers are bound to this fragment's view lifecycle.
        adsViewModel.searchMapsDataMutableData.observe(viewLifecycleOwner) { data ->

            if (data.first != null) {

                data.first?.also {

                    // forceCenter decides whether the camera goes to the returned centre or to the
                    // bounds of the ads.
                    forceCenter = it.forceCenter
                    totalAdsCount = it.totalAds

                    ads = it.ads
                    groupData = it.groupData

                    // Without forceCenter, or when either coordinate is missing, the centre
                    // becomes (null, null, 15). For example, forceCenter true with (42.6, 23.3,
                    // 12) keeps those values, and onMapReady animates to them at zoom 12.
                    locationCenterCoordinates = if (!forceCenter || it.centerCoordinates.first == null || it.centerCoordinates.second == null) {
                        Triple(null, null, 15)
                    } else {
                        Triple(it.centerCoordinates.first, it.centerCoordinates.second, it.centerCoordinates.third)
                    }
                }

                // The map is requested only when there are ads, so onMapReady runs only after ads,
                // groupData and the centre are set. With no ads a feedback message goes to the
                // activity's bottom container and the communicator is closed with false.
                if (ads!!.size > 0) {
                    val supportMapFragment: SupportMapFragment? = childFragmentManager
                        .findFragmentById(R.id.fcv_search_google_maps) as SupportMapFragment?
                    supportMapFragment?.getMapAsync(this)
                }
                else {
                    currentActivity.supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(getString(R.string.search_map_no_ads_on_map)))
                        .commit()

                    searchMapsFragmentCommunicatorViewModel.triggerClose(false)
                }
            }
            else if (data.second != null) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(data.second!!))
                    .commit()

                searchMapsFragmentCommunicatorViewModel.triggerClose()
            }
        }


        // Add-to-favourites response. first holds the message and the new favourites id, which
        // becomes markerTag and the current marker's tag, so the next heart tap deletes it.
        favouritesViewModel.adAddedToFavouritesResponseMutableData.observe(viewLifecycleOwner) { data ->

            if (data.first != null) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(data.first!!.first))
                    .commit()

                markerTag = data.first!!.second!!
                updatedMarker.tag = data.first!!.second
            } else if (data.second != null) {

                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(data.second!!.first!!))
                    .commit()
            }
        }

        // A successful delete resets both markerTag and the current marker's tag to 0, so the next
        // heart tap creates the favourite again.
        favouritesViewModel.favouritesDeleteResponseMutableData.observe(viewLifecycleOwner) { data ->

            if (data.first != null) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(data.first!!.first))
                    .commit()

                markerTag = 0
                updatedMarker.tag = 0
            } else if (data.second != null) {

                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(data.second!!))
                    .commit()
            }
        }


        // The list button asks the communicator to close with true, the same call the ads-count
        // wrapper makes.
        view.findViewById<ConstraintLayout>(R.id.cl_search_google_maps_list_wrapper).setOnClickListener {

            searchMapsFragmentCommunicatorViewModel.triggerClose(true)
        }

        // Runs only when the activity holds the search favourite button. Its checked state is
        // copied once, and later taps are forwarded to it through performClick, so that button
        // keeps handling the action.
        if (currentActivity.findViewById<View>(R.id.bfbv_favourite_search) != null) {

            val sourceBazarFavouriteButtonView: BazaarFavouriteButtonView =
                currentActivity.findViewById(R.id.bfbv_favourite_search)

            if (sourceBazarFavouriteButtonView.getIsChecked()){
                bfbvFavourite.check {
                }
            }else {
                bfbvFavourite.uncheck(false) {
                }
            }

            bfbvFavourite.setOnClickListener {

                sourceBazarFavouriteButtonView.performClick()
            }
        }


        // The cast makes the view's context the lifecycle owner for this observer and for the
        // views-increment observer below, instead of viewLifecycleOwner.
        val dictionaryViewModel = DictionaryViewModel(currentContext)
        dictionaryViewModel.viewHomeComponentsMutableData.observe(currentContext as LifecycleOwner) {
        }


        // Storage handle passed to SearchMapsReloadHandler along with the dictionary view model.
        val io = HomeComponentsIO(currentContext)


        // After a view is counted, the cached ad lists are cleared and home components reloaded.
        adsViewModel.adIncrementViewsResponseMutableData.observe(currentContext as LifecycleOwner) { response ->
            if (response.first != null) {
                // Runs only for responses that carry a result. Responses where first is null get
                // no handling here.
                SearchMapsReloadHandler(io, dictionaryViewModel).invoke(response)
            }
        }
    }

    /**
     * Builds all markers and listeners in one pass once the map is ready. It reads the ads,
     * groupData and centre set by the search result observer.
     */
    @SuppressLint("SetTextI18n")
    override fun onMapReady(googleMap: GoogleMap) {

        try {

            if (locationCenterCoordinates != null && ads!!.size > 0) {

                // Group markers carry the fixed title "groupMarker". Their snippet packs the
                // on-map count, the area name and the group count; for example 12, a name and 30
                // are read by the click listener as fields 0, 1 and 2.
                for (ii in 0 until groupData.size) {

                    val coordinates = LatLng(
                        groupData[ii].coordinates.first.toDouble(),
                        groupData[ii].coordinates.second.toDouble()
                    )

                    // The group with id "all" shows the overall total instead of its own count.
                    // The number is drawn on the blue pin at text size 50 because changeFontSize
                    // is false.
                    val totalGroupAds = if(groupData[ii].id == "all") totalAdsCount else groupData[ii].count

                    val adsInGroupOnMap = groupData[ii].countOnMap

                    val snippet = "${adsInGroupOnMap}${getString(R.string.vertical_bar)}${groupData[ii].name}${getString(R.string.vertical_bar)}${groupData[ii].count}"

                    googleMap.addMarker(
                        MarkerOptions()
                        .position(coordinates)
                        .title("groupMarker")
                        .snippet(snippet)
                        .icon(bitmapFromVector(SearchImageTypeEnum.BLUE_MARKER, "$totalGroupAds", changeFontSize = false)))
                }

                // Collects every ad position, which gives the camera bounds when the centre is not
                // forced.
                val builder = LatLngBounds.Builder()


                for (i in 0 until ads!!.size) {
                    val location = LatLng(ads!![i].lat, ads!![i].lng)

                    builder.include(location)

                    // Each optional product field becomes text only when present, and blank parts
                    // are dropped before joining. For example, surface 80 and floor 3 with no year
                    // and no construction type give the surface text and the floor text joined by
                    // ", ".
                    val surface = ads!![i].product.surface?.let { "$it m2" } ?: ""
                    val year = ads!![i].product.year?.let { "$it г." } ?: ""
                    val storey = "${if (ads!![i].product.floorNumber != null) "ет. ${ads!![i].product.floorNumber}" else ""}"
                    val constructionType = "${ads!![i].product.constructionType ?: ""}"

                    val productInfo = listOf(surface, constructionType, year, storey)
                        .filter { it.isNotBlank() }
                        .joinToString(", ")

                    // Snippet layout: title|picture|price|product info|phone
                    val fullInfo = listOf(ads!![i].title, ads!![i].pictures?.get(0) ?: "", ads!![i].price ?: "", productInfo, ads!![i].phone).joinToString(getString(R.string.vertical_bar))

                    // Green marks an ad already viewed and yellow one not yet viewed. The same
                    // choice is stored with the marker so buildMarkers knows its starting colour.
                    iconEnumType = if (existingIds.contains(ads!![i].id.toString())) {
                        SearchImageTypeEnum.GREEN_MARKER
                    } else {
                        SearchImageTypeEnum.YELLOW_MARKER
                    }

                    // The title holds the ad id as text, which the click listener parses back to
                    // an Int for chosenMarkerId, view counting and favourites.
                    updatedMarker = googleMap.addMarker(MarkerOptions()
                        .position(location)
                        .title(ads!![i].id.toString())
                        .snippet(fullInfo)
                        .icon(bitmapFromVector(
                            if (existingIds.contains(ads!![i].id.toString())) {
                                SearchImageTypeEnum.GREEN_MARKER
                            } else {
                                SearchImageTypeEnum.YELLOW_MARKER
                            })
                        )
                    )!!

                    // The tag holds the ad's favourites id. A value above 0 shows the orange heart
                    // when the ad is opened.
                    updatedMarker.tag = ads!![i].favouritesId


                    // These three panel listeners are assigned on every pass with the same effect.
                    // Each one reads chosenMarkerId at click time, not at assignment.
                    clDetailsWrapper.setOnClickListener {
                        if (chosenMarkerId != 0) {
                            val intent = Intent(currentContext, AdDetailsActivity::class.java)
                            intent.putExtra("adId", chosenMarkerId)
                            intent.putExtra("sourceType", "search-maps")
                            startActivity(intent)
                        }
                    }

                    // Tapping the on-map wrapper only hides the panel and leaves marker icons
                    // unchanged.
                    llOnMapWrapper.setOnClickListener {
                        clDetailsWrapper.visibility = View.GONE
                    }

                    llAdsInWrapper.setOnClickListener {
                        searchMapsFragmentCommunicatorViewModel.triggerClose(true)
                    }


                    // Adds one entry per ad, in the order of ads, which buildMarkers uses as its
                    // index.
                    markerDataList.add(Pair(updatedMarker, iconEnumType))
                }

                // showDetailedMarkers starts true, so a first idle at zoom 15 or below still
                // rebuilds the pins. shownGroupMarker remembers the group whose panel is open.
                var showDetailedMarkers = true
                var shownGroupMarker: Marker? = null


                // Runs each time a camera move ends, including the animation started at the end of
                // onMapReady.
                googleMap.setOnCameraIdleListener {

                    val zoomLevel = googleMap.cameraPosition.zoom

                    // Labels with prices are drawn above zoom 15 and pins at 15 or below. Icons
                    // are rebuilt on the first idle and then only when the zoom crosses that line.
                    if (zoomLevel > 15f && (!showDetailedMarkers || !::yellowIconEnumType.isInitialized)) {

                        // Icons are rebuilt first. buildMarkers uses explicit icon types and
                        // markerDataList, not the fields assigned after it.
                        buildMarkers(zoomed = true)

                        showDetailedMarkers = true
                        yellowIconEnumType = SearchImageTypeEnum.YELLOW_LABEL
                        orangeIconEnumType = SearchImageTypeEnum.ORANGE_LABEL
                        greenIconEnumType = SearchImageTypeEnum.GREEN_LABEL

                    } else if (zoomLevel <= 15f && showDetailedMarkers){

                        buildMarkers(zoomed = false)

                        showDetailedMarkers = false
                        yellowIconEnumType = SearchImageTypeEnum.YELLOW_MARKER
                        orangeIconEnumType = SearchImageTypeEnum.ORANGE_MARKER
                        greenIconEnumType = SearchImageTypeEnum.GREEN_MARKER
                    }
                }


                // Handles both kinds of marker and always returns true, which tells the map the
                // click is consumed.
                googleMap.setOnMarkerClickListener { marker ->

                    chosenMarkerId = if (marker.title == "groupMarker"){
                        0
                    } else {
                        marker.title?.toIntOrNull()!!
                    }

                    // For an ad the fields are title, picture, price, info and phone. For a group
                    // they are on-map count, name and count, so the group branch reads only
                    // indexes 0 to 2.
                    val splitInfo = marker.snippet!!.split(getString(R.string.vertical_bar)).toMutableList()

                    updatedMarker = marker

                    // A blank field becomes an empty string.
                    val tvSelectedMarkerAdTitleData = if (splitInfo[0].isNotEmpty() && splitInfo[0].isNotBlank()) { splitInfo[0] } else { "" }
                    val tvSelectedMarkerAdImage = if (splitInfo[1].isNotEmpty() && splitInfo[1].isNotBlank()) { splitInfo[1] } else { "" }
                    val tvSelectedMarkerAdPriceData = if (splitInfo[2].isNotEmpty() && splitInfo[2].isNotBlank()) { splitInfo[2] } else { "" }

                    // Group branch: repaint the previous ad marker green, fill the inactive panel
                    // with the counts and area name, and toggle the panel.
                    if (updatedMarker.title == "groupMarker") {

                        // When previousMarker is set it is always an ad marker, so here it is
                        // repainted green, with its price only at high zoom.
                        if (previousMarker?.title != "groupMarker") {
                            if (showDetailedMarkers) {
                                previousMarker?.setIcon(bitmapFromVector(greenIconEnumType, previousMarkerPrice, changeFontSize = true))
                            } else {
                                previousMarker?.setIcon(bitmapFromVector(greenIconEnumType))
                            }
                        }

                        tvTotalAdsCount.text = "$totalAdsCount"
                        // The name field becomes the location text unless it equals "false", in
                        // which case a fixed word is shown.
                        tvGroupLocation.text = if (tvSelectedMarkerAdImage != "false") { tvSelectedMarkerAdImage } else { "района" }
                        tvOnMapCount.text = tvSelectedMarkerAdTitleData

                        clDetailsWrapper.visibility = View.VISIBLE

                        llActiveMarkerWrapper.visibility = View.GONE
                        llInactiveMarkerWrapper.visibility = View.VISIBLE

                        // A second tap on the group whose panel is open hides the panel. A tap on
                        // any other group shows it and makes that group the open one.
                        if (isGroupMarkerClicked && shownGroupMarker == updatedMarker) {
                            clDetailsWrapper.visibility = View.GONE
                            llInactiveMarkerWrapper.visibility = View.GONE
                            isGroupMarkerClicked = false
                        } else {
                            isGroupMarkerClicked = true
                            shownGroupMarker = updatedMarker
                        }


                    } else {

                        // Tapping the ad whose panel is open closes it, repaints that marker green
                        // (with its price at high zoom) and clears the toggle state.
                        if (previousMarkerTitle == updatedMarker.title && updatedMarker.title != null) {
                            updatedMarker.setIcon(bitmapFromVector(greenIconEnumType, if (showDetailedMarkers) {tvSelectedMarkerAdPriceData} else {null}, changeFontSize = true))
                            clDetailsWrapper.visibility = View.GONE
                            previousMarkerTitle = null
                            isGroupMarkerClicked = false
                            return@setOnMarkerClickListener true
                        }

                        // Opening an ad marks the panel open and clears the open group, so a later
                        // tap on a group shows the panel rather than hiding it.
                        isGroupMarkerClicked = true
                        shownGroupMarker = null

                        if (updatedMarker.snippet != null) {

                            // Each opening of an ad asks the server to count a view. The response
                            // goes to the increment observer in onViewCreated.
                            adsViewModel.incrementViews(updatedMarker.title!!.toInt())

                            tvSelectedMarkerAdTitle.text = tvSelectedMarkerAdTitleData

                            // Loads the picture field with an https scheme prefixed. A failed load
                            // shows the no-photo drawable.
                            Glide
                                .with(this)
                                .load("https://$tvSelectedMarkerAdImage")
                                .error(R.drawable.ic_no_photo)
                                .into(ivSelectedMarkerAdImage)

                            if (tvSelectedMarkerAdPriceData.isNotBlank()) {
                                tvSelectedMarkerAdPrice.visibility = View.VISIBLE
                                tvSelectedMarkerAdPrice.text = tvSelectedMarkerAdPriceData
                                currentMarkerPrice = tvSelectedMarkerAdPriceData
                            } else {
                                tvSelectedMarkerAdPrice.visibility = View.GONE
                                currentMarkerPrice = null
                            }

                            tvSelectedMarkerAdInfo.text = if (splitInfo[3].isNotEmpty() && splitInfo[3].isNotBlank()) { splitInfo[3] } else { "" }

                            val tvSelectedMarkerAdPhoneData = if (splitInfo[4].isNotEmpty() && splitInfo[4].isNotBlank()) { splitInfo[4] } else { "" }

                            if (tvSelectedMarkerAdPhoneData.isNotBlank()) {
                                tvSelectedMarkerAdPhone.visibility = View.VISIBLE
                                tvSelectedMarkerAdPhone.text = tvSelectedMarkerAdPhoneData
                            } else {
                                tvSelectedMarkerAdPhone.visibility = View.GONE
                            }

                            // A tag above 0 means the ad is a favourite, giving an orange heart
                            // and markerTag set to that id; otherwise the heart is gray and
                            // markerTag is 0.
                            markerTag = if (updatedMarker.tag != null && updatedMarker.tag.toString().toInt() > 0) {
                                ivMarkerAdFavourite.setImageResource(R.drawable.ic_heart_orange)
                                updatedMarker.tag as Int
                            } else {
                                ivMarkerAdFavourite.setImageResource(R.drawable.ic_heart_gray)
                                0
                            }

                            // The heart image changes at once, but markerTag changes only when a
                            // favourites observer receives the response. The write-back after the
                            // branch therefore stores the value from before the tap.
                            ivMarkerAdFavourite.setOnClickListener {
                                if (markerTag > 0) {
                                    ivMarkerAdFavourite.setImageResource(R.drawable.ic_heart_gray)
                                    favouritesViewModel.delete(markerTag)
                                } else {
                                    ivMarkerAdFavourite.setImageResource(R.drawable.ic_heart_orange)
                                    // Creating uses the ad id of the marker captured by this
                                    // click.
                                    favouritesViewModel.createAd(marker.title!!.toInt())
                                }

                                updatedMarker.tag = markerTag
                            }

                            // A different previously opened ad goes back to green and the clicked
                            // one turns orange. At zoom 15 or below both are drawn without text.
                            if (previousMarker != null && previousMarker!!.id != updatedMarker.id) {
                                previousMarker!!.setIcon(bitmapFromVector(greenIconEnumType, if (showDetailedMarkers) {previousMarkerPrice} else {null}, changeFontSize = true))
                            }

                            updatedMarker.setIcon(bitmapFromVector(orangeIconEnumType, if (showDetailedMarkers) {currentMarkerPrice} else {null}, changeFontSize = true))

                            llActiveMarkerWrapper.visibility = View.VISIBLE
                            llInactiveMarkerWrapper.visibility = View.GONE

                            clDetailsWrapper.visibility = View.VISIBLE

                            // Records the opened ad for the same-marker toggle and for repainting
                            // on the next click.
                            previousMarkerTitle = updatedMarker.title!!
                            previousMarker = updatedMarker
                            previousMarkerPrice = tvSelectedMarkerAdPriceData

                            // The set is reread before this id is added, so existingIds holds the
                            // ids stored up to the previous click, and buildMarkers checks that
                            // set on later zoom changes.
                            existingIds = storageIO.getSharedPreferencesStringSet("id_list", HashSet())?.toMutableSet() ?: HashSet()

                            val title: String? = updatedMarker.title
                            val idListMutable = existingIds.toMutableSet()

                            // Remember viewed ads, keeping at most 100 ids
                            if (!idListMutable.contains(title)) {

                                title?.let { idListMutable.add(it) }

                                // Past 100 entries the first id in the set's iteration order is
                                // removed, so the stored set keeps 100 ids.
                                if (idListMutable.size > 100) {

                                    val iterator = idListMutable.iterator()
                                    iterator.next()
                                    iterator.remove()
                                }
                                storageIO.editSharedPreferencesStringSet("id_list", idListMutable)
                            }
                        }
                    }
                    return@setOnMarkerClickListener true
                }

                // Tapping empty map hides the panel and redraws the last clicked ad marker as green,
                // as a price label or a pin depending on zoom.
                googleMap.setOnMapClickListener {

                    clDetailsWrapper.visibility = View.GONE

                    isGroupMarkerClicked = false

                    if (updatedMarker.title != "groupMarker" && showDetailedMarkers) {
                        // currentMarkerPrice is the price of the last clicked ad, or null when it
                        // has none.
                        updatedMarker.setIcon(bitmapFromVector(SearchImageTypeEnum.GREEN_LABEL, currentMarkerPrice, changeFontSize = true))
                    } else if (updatedMarker.title != "groupMarker") {
                        updatedMarker.setIcon(bitmapFromVector(SearchImageTypeEnum.GREEN_MARKER))
                    }
                }

                // A forced centre uses the returned coordinates and zoom. Otherwise the camera
                // target is limited to the ads' bounds and moved to their centre at zoom 13.
                // Either animation ends with the idle listener, which does the first icon rebuild.
                if (forceCenter) {
                    googleMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(locationCenterCoordinates!!.first!!, locationCenterCoordinates!!.second!!),
                            locationCenterCoordinates!!.third!!.toFloat()
                        )
                    )
                } else {
                    googleMap.setLatLngBoundsForCameraTarget(builder.build())
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(builder.build().center, 13f))
                }
            }
        } catch (e: IOException) {
            // Only IOException is caught here, and its stack trace is printed.
            e.printStackTrace()
        }
    }

    /**
     * Repaints each ad marker from its starting colour. A green start stays green, and a yellow
     * start turns green once its id is in existingIds. When zoomed it draws price labels taken
     * from ads at the same index, otherwise plain pins. The current ad marker is then repainted
     * orange if its panel is open, else green.
     */
    private fun buildMarkers(zoomed: Boolean) {

        for (i in 0 until markerDataList.size) {

            if (zoomed) {

                if (markerDataList[i].second == SearchImageTypeEnum.GREEN_MARKER) {
                    markerDataList[i].first.setIcon(bitmapFromVector(SearchImageTypeEnum.GREEN_LABEL, ads!![i].price, changeFontSize = true))


                } else if (markerDataList[i].second == SearchImageTypeEnum.YELLOW_MARKER){

                    if (existingIds.contains(markerDataList[i].first.title)) {
                        markerDataList[i].first.setIcon(bitmapFromVector(SearchImageTypeEnum.GREEN_LABEL, ads!![i].price, changeFontSize = true))
                    } else {
                        // Only yellow labels get black text through changeColor. All other icons
                        // keep white text.
                        markerDataList[i].first.setIcon(bitmapFromVector(SearchImageTypeEnum.YELLOW_LABEL, ads!![i].price, changeColor = true, changeFontSize = true))
                    }
                }


                if (updatedMarker.title != "groupMarker") {
                    if (isGroupMarkerClicked) {
                        updatedMarker.setIcon(bitmapFromVector(SearchImageTypeEnum.ORANGE_LABEL, currentMarkerPrice, changeFontSize = true))
                    } else {
                        // The price is found by matching the marker's title to an ad id. It is
                        // null when nothing matches, which leaves the label without text.
                        updatedMarker.setIcon(bitmapFromVector(SearchImageTypeEnum.GREEN_LABEL, ads!!.firstOrNull { it.id.toString() == updatedMarker.title }?.price, changeFontSize = true))
                    }
                }

            } else {

                if (markerDataList[i].second == SearchImageTypeEnum.GREEN_MARKER) {
                    markerDataList[i].first.setIcon(bitmapFromVector(SearchImageTypeEnum.GREEN_MARKER))


                } else if (markerDataList[i].second == SearchImageTypeEnum.YELLOW_MARKER){

                    if (existingIds.contains(markerDataList[i].first.title)) {
                        markerDataList[i].first.setIcon(bitmapFromVector(SearchImageTypeEnum.GREEN_MARKER))
                    } else {
                        markerDataList[i].first.setIcon(bitmapFromVector(SearchImageTypeEnum.YELLOW_MARKER))
                    }
                }


                if (updatedMarker.title != "groupMarker") {
                    if (isGroupMarkerClicked) {
                        updatedMarker.setIcon(bitmapFromVector(SearchImageTypeEnum.ORANGE_MARKER))
                    } else {
                        updatedMarker.setIcon(bitmapFromVector(SearchImageTypeEnum.GREEN_MARKER))
                    }
                }
            }
        }
    }

    /**
     * Renders the drawable for the icon type at its intrinsic size into a bitmap and, when text is
     * given, draws it over the icon. Null text gives a bare icon.
     */
    private fun bitmapFromVector(imageTypeEnum: SearchImageTypeEnum, text: String? = null, changeColor: Boolean = false, changeFontSize: Boolean = false): BitmapDescriptor {

        val vectorDrawable: Drawable = when (imageTypeEnum) {
            SearchImageTypeEnum.ORANGE_MARKER -> ContextCompat.getDrawable(currentContext, R.drawable.ic_pin_orange)!!
            SearchImageTypeEnum.ORANGE_LABEL -> ContextCompat.getDrawable(currentContext, R.drawable.ic_label_orange)!!
            SearchImageTypeEnum.GREEN_MARKER -> ContextCompat.getDrawable(currentContext, R.drawable.ic_pin_green)!!
            SearchImageTypeEnum.GREEN_LABEL -> ContextCompat.getDrawable(currentContext, R.drawable.ic_label_green)!!
            SearchImageTypeEnum.YELLOW_MARKER -> ContextCompat.getDrawable(currentContext, R.drawable.ic_pin_yellow)!!
            SearchImageTypeEnum.YELLOW_LABEL -> ContextCompat.getDrawable(currentContext, R.drawable.ic_label_yellow)!!
            SearchImageTypeEnum.BLUE_MARKER -> ContextCompat.getDrawable(currentContext, R.drawable.ic_pin_blue_2)!!
        }

        // setBounds is needed for draw to fill the canvas, and the ARGB_8888 bitmap matches the
        // drawable's intrinsic pixel size.
        vectorDrawable.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)

        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)

        vectorDrawable.draw(canvas)

        val paint = Paint()

        // Loads the font resource and wraps it with the normal style.
        val markerTypeface = ResourcesCompat.getFont(currentContext, R.font.opensans600).run {
            Typeface.create(this, Typeface.NORMAL)
        }

        paint.typeface = markerTypeface
        paint.color = Color.WHITE
        // Text is 50 pixels by default and 40 with changeFontSize, and white by default but black
        // with changeColor.
        paint.textSize = 50f

        if (changeColor) {
            paint.color = Color.BLACK
        }

        if (changeFontSize) {
            paint.textSize = 40f
        }
        paint.textAlign = Paint.Align.CENTER

        // With centre alignment x is the horizontal middle, but y is the text baseline, so text
        // sits just above the vertical middle. For a 120 by 60 icon the text centres on x 60 with
        // its baseline at y 30.
        val xPos = canvas.width / 2f
        val yPos = canvas.height / 2f

        text?.let {
            canvas.drawText(
                it,
                xPos,
                yPos,
                paint
            )
        }

        // Every call builds a new bitmap, and every marker icon in this fragment comes from here.
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}
