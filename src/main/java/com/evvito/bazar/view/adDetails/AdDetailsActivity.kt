/*
 * Shows one or more ads as pages of a ViewPager2 and connects what the user does on those pages to
 * view models, overlay fragments and other activities. onCreate inflates the layout, reads adId
 * and sourceType from the intent extras or from a link URI, and then waits for the category tree.
 * When the tree arrives, initialLoadSetup picks one of three starts: a search result list that
 * loads further pages, a preloaded preferred or favourite list, or a single ad fetched by id.
 * Pages report actions through the adapter's communicatorViewModel LiveData, which the activity
 * turns into view model calls. Responses come back as LiveData pairs and are written into the
 * adapter at the page position carried in the response, or at the current page. Overlays are
 * tracked by fragment tags and flags so that the back callback can close the topmost one first.
 */
package com.evvito.bazar.view.adDetails

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import androidx.activity.viewModels
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.AdPromotionCheckupTypeEnum
import com.evvito.bazar.entity.AdRenewCheckupTypeEnum
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.GoogleAnalyticsEventEnum
import com.evvito.bazar.entity.PackagesEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.entity.adDetails.AdDataSerializable
import com.evvito.bazar.entity.adDetails.AdDataSerializableClass
import com.evvito.bazar.repository.storage.HomeComponentsIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.FirebaseUtilities
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.adDetails.AdDetailsAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GalleryFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.MessagingMenuFragment
import com.evvito.bazar.view.MyAdOptionsFragment
import com.evvito.bazar.view.SearchBarFragment
import com.evvito.bazar.view.adUpsert.AdUpdateActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.wallet.WalletActivity
import com.evvito.bazar.viewCommunicators.SearchBarFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel
import com.evvito.bazar.viewModel.PackagesViewModel
import kotlin.collections.ArrayList
import kotlin.collections.LinkedHashMap
import kotlin.text.substringAfter
import kotlin.text.substringBefore
import kotlin.text.toIntOrNull

/**
 * The activity's view hierarchy must hold the vs_generic ViewStub and the cl_generic,
 * fcv_bottom_navigation, fcv_side_navigation and overlay containers looked up by id below.
 */
class AdDetailsActivity : GenericActivity() {

    /**
     * Set only by the first search response, and until then that response is trimmed of results
     * the caller already passed in. It is never reset, so every later page is appended whole.
     */
    var hasFinishedUpLoadingTheCurrentPage = false

    /**
     * Comes from the intent extras. "search", "preferred-ads" and "favourite-ads" choose the start
     * in initialLoadSetup, and any other value or null falls back to loading adId alone. A null
     * value is reported as "external" in the archived-ad analytics event.
     */
    var sourceType: String? = null
    /**
     * Comes from the "adId" extra, which Bundle.getInt reads as 0 when absent. A numeric id parsed
     * from the intent's data URI replaces it. It is the id sent with the secondary, similar-ads,
     * view-count and user-ads requests for the opened page.
     */
    var adId: Int = 0
    /**
     * Holds this activity once onCreate runs; several observers cast it to LifecycleOwner.
     */
    lateinit var currentContext: Context
    lateinit var adsViewModel: AdsViewModel
    private lateinit var dictionaryViewModel: DictionaryViewModel
    lateinit var adDetailsAdapter: AdDetailsAdapter
    lateinit var favouritesViewModel: FavouritesViewModel
    private lateinit var homeComponentsIO: HomeComponentsIO
    private val searchBarFragmentCommunicatorViewModel: SearchBarFragmentCommunicatorViewModel by viewModels()
    /**
     * The pager whose currentItem decides which page the favourite, promotion, premium and
     * delivery responses update.
     */
    lateinit var vp2AdDetails: ViewPager2
    /**
     * True between the search bar's triggered and closed events. The back callback checks it
     * first, so back closes the search panel before any other overlay.
     */
    private var isSearchBarOpened = false
    /**
     * Root of the layout inflated from the ViewStub. It is used for the pager lookup and passed as
     * genericView to the popup helpers.
     */
    lateinit var inflated : View
    val firebaseUtilities = FirebaseUtilities()
    private val genericViewAnimations = GenericViewAnimations()
    val genericViewFunctionalities = GenericViewFunctionalities()

    /**
     * Set when a gallery is added and cleared when it closes. It is saved in onSaveInstanceState
     * and read back in onCreate to show the gallery container again after recreation.
     */
    private var isGalleryVisible: Boolean = false

    /**
     * Tags under which the overlay fragments are added. The back callback and the close handlers
     * find fragments by these tags, so each open must use the same tag as its close.
     */
    private val reportFragmentTag = "reportFragment"
    private val galleryFragmentTag = "galleryFragment"
    private val messagingMenuFragmentTag = "messagingMenuFragment"
    private val ownAdOptionsFragmentTag = "ownAdOptionsFragment"
    /**
     * Package name picked in the promotion popups. It is stored before promoteAd or
     * promoteAdCheckup is called and read when promoteAdResponseMutableData reports success. It
     * stays empty until a choice is made.
     */
    private var currentlyChosenPackageType = ""

    /**
     * Search filters taken from the "parametersHashMap" extra. Both search calls that load the
     * next page send them unchanged.
     */
    var parametersHashMap : LinkedHashMap<String, SealedAdValueData<*>> = linkedMapOf()

    /**
     * Inflates the layout and builds the view models and a placeholder adapter. It then settles
     * adId, requests the category tree that starts initialLoadSetup, registers the response
     * observers and installs the layered back handling.
     */
    @SuppressLint("ServiceCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Hides the base activity's top and bottom navigation on this screen; both flags are set
        // to false before super.onCreate runs.
        super.topNavigationVisibility = false
        super.bottomNavigationVisibility = false
        super.onCreate(savedInstanceState)
        // Replaces the base layout's ViewStub with activity_ad_details. inflate() returns the new
        // root, which every later view lookup in this class goes through.
        this.inflated = findViewById<ViewStub>(R.id.vs_generic).apply {
            layoutResource = R.layout.activity_ad_details
        }.inflate()

        currentContext = this
        adsViewModel = AdsViewModel(this)
        favouritesViewModel = FavouritesViewModel(this)
        dictionaryViewModel = DictionaryViewModel(this)
        val categoryViewModel = CategoryViewModel(this.currentContext)
        // Placeholder adapter with no ads and no category tree, so the pager has an adapter before
        // the tree arrives. Each start path in initialLoadSetup replaces it with an adapter built
        // on the tree.
        this.adDetailsAdapter = AdDetailsAdapter(this, ArrayList(), null)
        this.vp2AdDetails = this.inflated.findViewById(R.id.vp2_ad_details)
        // Keeps up to two pages on each side of the current one attached, so nearby ads are
        // already bound when the user swipes to them.
        vp2AdDetails.offscreenPageLimit = 2
        vp2AdDetails.adapter = this.adDetailsAdapter
        this.homeComponentsIO = HomeComponentsIO(this)

        // The extras are optional. Without them adId stays 0 and sourceType stays null, which
        // leads to the single-ad start.
        var bundle = this.intent.extras
        if (bundle != null) {
            this.adId = bundle.getInt("adId")
            sourceType = bundle.getString("sourceType")
        }
        // Only the container's visibility is restored here; the fragment manager recreates the
        // gallery fragment itself along with the activity.
        if(savedInstanceState != null) {
            isGalleryVisible = savedInstanceState.getBoolean("isGalleryVisible")
            if(isGalleryVisible) {
                findViewById<FragmentContainerView>(R.id.fcv_ad_images).visibility = View.VISIBLE
            }
        }

        // A link URI replaces the extra's id when the text between the first hyphen and the next
        // slash is a number. For "x/ad-123/y" the two substring steps give "123", so adId becomes
        // 123. If that slice is not numeric, or the text has no hyphen and stays whole,
        // toIntOrNull returns null and adId is kept.
        val dataURI : Uri? = intent?.data
        if(dataURI != null){
            val dataURIString = dataURI.toString()

            val idAndSlugString = dataURIString.substringAfter("-").substringBefore("/")
            idAndSlugString.toIntOrNull()?.let { this.adId = it }
        }

        // The tree can reach initialLoadSetup through this observer, when the pair's first element
        // is set, or through the getCategoryTree callback below. Each delivery runs the setup,
        // which installs a fresh adapter.
        categoryViewModel.categoryTreeSerializableMutableList.observe(currentContext as LifecycleOwner){
            it.first?.let{ it2 -> initialLoadSetup(bundle, it2) }
        }

        categoryViewModel.getCategoryTree(callback = { initialLoadSetup(bundle, it) })
        loadAdsViewModelObservers()
        loadPackagesViewModelObservers()
        loadFavouritesModelObservers()
        loadDictionaryModelObservers()
        loadGenericViewFunctionalitiesObservers()
        // Adds the search bar fragment and tracks whether its panel is open, which the back
        // callback relies on.
        loadSearchBar()
        // Registered once; it reads adDetailsAdapter on each page change, so it also works with
        // adapters installed later.
        loadViewPager2Listener()

        // Back closes one layer per press, in this order: search panel, report menu, gallery,
        // messaging menu, own-ad options panel. With nothing open, it starts MainActivity and
        // finishes when this activity is the root of its task, so the user does not leave the app;
        // otherwise it just finishes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val reportFragment: Fragment? = supportFragmentManager.findFragmentByTag(reportFragmentTag)
                val galleryFragment: Fragment? = supportFragmentManager.findFragmentByTag(galleryFragmentTag)
                val messagingMenuFragment : Fragment? = supportFragmentManager.findFragmentByTag(messagingMenuFragmentTag)
                val ownAdOptionsFragment : Fragment? = supportFragmentManager.findFragmentByTag(ownAdOptionsFragmentTag)

                if(isSearchBarOpened){
                    searchBarFragmentCommunicatorViewModel.closeSearchPanel()
                }
                else if (reportFragment != null) {
                    supportFragmentManager.beginTransaction().remove(reportFragment).commit()
                    findViewById<FragmentContainerView>(R.id.fcv_ad_report).visibility = View.GONE
                }
                else if (galleryFragment != null) {
                    supportFragmentManager.beginTransaction().remove(galleryFragment).commit()
                    isGalleryVisible = false
                    findViewById<FragmentContainerView>(R.id.fcv_ad_images).visibility = View.GONE
                }
                else if (messagingMenuFragment != null) {
                    supportFragmentManager.beginTransaction().remove(messagingMenuFragment).commit()
                    findViewById<FragmentContainerView>(R.id.fcv_ad_message_menu).visibility = View.GONE
                }
                else if (ownAdOptionsFragment != null) {
                    // Runs the close animation and removes the panel; the empty callback means
                    // nothing follows the close.
                    closeOwnAdOptionsFragmentProcedure(fun(){ })
                }
                else if(isTaskRoot){
                    val intent = Intent(currentContext, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    finish()
                }
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets onCreate show the gallery container again after recreation.
        outState.putBoolean("isGalleryVisible", isGalleryVisible)
    }

    /**
     * Chooses the start. The search and list starts need the extras bundle because their ads and
     * start position come from it. With no bundle, or any other source, only the ad with adId is
     * loaded.
     */
    private fun initialLoadSetup(intentExtras : Bundle?, categoryTreeRoot : CategoryTreeSerializable){
        if("search" == sourceType && intentExtras != null) {
            this.evaluateInternalInitializationFromSearchSource(intentExtras, categoryTreeRoot)
        } else if(arrayOf("preferred-ads", "favourite-ads").contains(sourceType) && intentExtras != null) {
            this.evaluateInternalInitializationFromPreferredAdsOrFavouriteAdsSource(intentExtras, categoryTreeRoot)
        } else {
            this.evaluateDefaultInternalInitialization(categoryTreeRoot)
        }
    }

    /**
     * ViewPager2 reports the initial selection through onPageSelected, and isInitialPageSelection
     * skips that call. After that, in search mode, landing on the last page from a different page
     * requests more results. For example, with 32 ads, moving from page 30 to page 31 calls
     * search, but a repeated selection of page 31 does not.
     */
    private fun loadViewPager2Listener(){
        var isInitialPageSelection = true
        // Read when the listener is registered, before any adapter with ads is set, so it starts
        // from the pager's current item at that time.
        var previousPosition = this.vp2AdDetails.currentItem
        val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (isInitialPageSelection) {
                    isInitialPageSelection = false
                } else if (position != previousPosition
                    && "search" == sourceType
                    && position == adDetailsAdapter.itemCount - 1) {
                    // Request the next search page once the last loaded ad is reached
                    adsViewModel.search(parametersHashMap)
                }
                previousPosition = position
            }
        }
        this.vp2AdDetails.registerOnPageChangeCallback(pageChangeListener)
    }

    /**
     * Single-ad start. The adapter starts empty and swiping is off. The ad is added when
     * getByIdMutableDataSerializable delivers it, and pages can turn swiping back on through
     * setAdsSwiperUserInputEnabledMutableLiveData.
     */
    private fun evaluateDefaultInternalInitialization(categoryTreeRoot: CategoryTreeSerializable){
        this.adDetailsAdapter = AdDetailsAdapter(this, ArrayList(), categoryTreeRoot)
        vp2AdDetails.adapter = this.adDetailsAdapter
        vp2AdDetails.setUserInputEnabled(false)
        // Observers are attached to this adapter's communicatorViewModel, so each adapter that
        // replaces the current one gets its own call.
        this.loadAdDetailsAdapterObservers(this.adDetailsAdapter)
        // The response lands in the getById observer, which adds the ad as page 0 and requests its
        // extra content.
        adsViewModel.getById(this.adId)
    }

    /**
     * Search start. Both extras are Serializable wrappers, read with the typed getSerializable
     * from API 33 (TIRAMISU) and with the deprecated untyped form below that. A missing key gives
     * an empty map.
     */
    private fun evaluateInternalInitializationFromSearchSource(intentExtras: Bundle, categoryTreeRoot: CategoryTreeSerializable) {
        this.parametersHashMap =
            if (intentExtras.containsKey("parametersHashMap")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    (intentExtras.getSerializable(
                        "parametersHashMap",
                        SealedAdValueDataClass::class.java
                    ) as SealedAdValueDataClass).parameters
                else
                    @Suppress("DEPRECATION")
                    (intentExtras.getSerializable("parametersHashMap") as SealedAdValueDataClass).parameters
            } else {
                linkedMapOf()
            }
        val loadedAds: LinkedHashMap<Int, AdDataSerializable> =
            if (intentExtras.containsKey("loadedAds")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    (intentExtras.getSerializable(
                        "loadedAds",
                        AdDataSerializableClass::class.java
                    ) as AdDataSerializableClass).loadedAds
                else
                    @Suppress("DEPRECATION")
                    (intentExtras.getSerializable("loadedAds") as AdDataSerializableClass).loadedAds
            } else {
                linkedMapOf()
            }
        // Pages are built in key order, not in the map's insertion order.
        val adDetailsAdapterList = arrayListOf<AdDataSerializable>()

        // loadedAds is keyed by page position and must hold keys 0 until size with no gaps. For
        // keys {0, 1, 3}, the loop looks up 0, 1 and 2 and finds two ads, so the size check below
        // sends the start to the fallback.
        for (loadedAdsKey in 0 until loadedAds.size) {
            loadedAds[loadedAdsKey]?.let { adDetailsAdapterList.add(it) }
        }

        // Any exception in this block, including the size mismatch, falls back to the single-ad
        // start and sends diagnostics to Crashlytics.
        try {
            if (adDetailsAdapterList.size != loadedAds.size) {
                throw Exception("AdDetailsActivity - Lists Size Mismatch")
            }

            // The tree-backed adapter replaces the placeholder, and the pager resets to the new
            // items.
            this.adDetailsAdapter =
                AdDetailsAdapter(this, adDetailsAdapterList, categoryTreeRoot)
            vp2AdDetails.adapter = this.adDetailsAdapter

            // adIdPosition is the page of the ad that was tapped (0 if absent). setCurrentItem
            // without smooth scroll jumps straight to it.
            val currentPosition = intentExtras.getInt("adIdPosition")
            vp2AdDetails.setCurrentItem(currentPosition, false)
            firebaseUtilities.logGoogleAnalyticsEventViaFirebase("DEBUG_DETAILS_ADAPTER_DEFINED", null)
            // When the opened ad is the last one loaded, the next page is requested at once. The
            // pager listener ignores the initial selection, so without this call no request would
            // follow.
            if((currentPosition == (this.adDetailsAdapter.itemCount - 1))){
                adsViewModel.search(this.parametersHashMap)
            }
            this.loadAdDetailsAdapterObservers(adDetailsAdapter)

            // post waits until the current message finishes. The global layout listener removes
            // itself on its first call, so the opened page's requests run exactly once, after the
            // next layout.
            this.vp2AdDetails.post {
                vp2AdDetails.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        vp2AdDetails.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Requests pair the activity's adId with the page position so that
                        // responses return to that page. If no ad sits at the position, the
                        // callback ends without any request.
                        val individualAdData = loadedAds[currentPosition] ?: return
                        // Refused ads get no secondary, similar-ads, view-count or user-ads
                        // requests. Archived ads still get them and also log the archived-ad
                        // event.
                        if (individualAdData.status != AdDataStatusEnum.REFUSED) {
                            adsViewModel.getSecondaryInformation(adId, currentPosition)
                            adsViewModel.getSimilarAdsById(adId, currentPosition)
                            adsViewModel.incrementViews(adId)
                            if(individualAdData.userId != null){
                                adsViewModel.getAdsByUserId(individualAdData.userId, null, null, null, null, null, currentPosition, adId)
                            }
                        }
                        if (individualAdData.status == AdDataStatusEnum.ARCHIVED) {
                            archivedAdDisplayedGoogleAnalyticsEvent()
                        }
                    }
                })
            }
        } catch (e: Exception) {  //  If there is an index mismatch between adDetailsAdapterList and loadedAds
            // The fallback drops the list passed by the caller and loads only the ad with adId, on
            // a single page with swiping off.
            this.evaluateDefaultInternalInitialization(categoryTreeRoot)

            Log.d("DEV_TAG", "AdDetailsActivity T15 e : $e")
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()

            // The T15 key tags the report, and the logged maps and sizes show which positions were
            // missing.
            firebaseCrashlytics.setCustomKey("app_error_code", "T15")
            firebaseCrashlytics.log("loadedAds: $loadedAds")
            firebaseCrashlytics.log("adDetailsAdapterList: $adDetailsAdapterList")
            firebaseCrashlytics.log("loadedAds size: ${loadedAds.size}")
            firebaseCrashlytics.log("adDetailsAdapterList size: ${adDetailsAdapterList.size}")
            firebaseCrashlytics.recordException(e)
        }
    }

    /**
     * Same as the search start, but without search filters or next-page loading. Keys must run 0
     * until size: a missing key makes the !! below throw, and so does a missing entry at
     * adIdPosition inside the posted block.
     */
    private fun evaluateInternalInitializationFromPreferredAdsOrFavouriteAdsSource(intentExtras: Bundle, categoryTreeRoot: CategoryTreeSerializable) {
        val loadedAds: LinkedHashMap<Int, AdDataSerializable> =
            if (intentExtras.containsKey("loadedAds")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    (intentExtras.getSerializable(
                        "loadedAds",
                        AdDataSerializableClass::class.java
                    ) as AdDataSerializableClass).loadedAds
                else
                    @Suppress("DEPRECATION")
                    (intentExtras.getSerializable("loadedAds") as AdDataSerializableClass).loadedAds
            } else {
                linkedMapOf()
            }
        val adDetailsAdapterList = arrayListOf<AdDataSerializable>()

        for (loadedAdsKey in 0 until loadedAds.size) {
            adDetailsAdapterList.add(loadedAds[loadedAdsKey]!!)
        }

        this.adDetailsAdapter =
            AdDetailsAdapter(this, adDetailsAdapterList, categoryTreeRoot)
        vp2AdDetails.adapter = this.adDetailsAdapter

        val currentPosition: Int = intentExtras.getInt("adIdPosition")
        vp2AdDetails.setCurrentItem(currentPosition, false)
        this.loadAdDetailsAdapterObservers(adDetailsAdapter)

        // Runs once after the current message, without a layout listener, to request the opened
        // page's extra content using adId and its position.
        this.vp2AdDetails.post {
            val individualAdData = loadedAds[currentPosition]!!
            if (individualAdData.status != AdDataStatusEnum.REFUSED) {
                adsViewModel.getSecondaryInformation(this.adId, currentPosition)
                adsViewModel.getSimilarAdsById(this.adId, currentPosition)
                adsViewModel.incrementViews(this.adId)
                if(individualAdData.userId != null){
                    adsViewModel.getAdsByUserId(individualAdData.userId, null, null, null, null, null, currentPosition, this.adId)
                }
            }
            if (individualAdData.status == AdDataStatusEnum.ARCHIVED) {
                this.archivedAdDisplayedGoogleAnalyticsEvent()
            }
        }
    }

    /**
     * Records which screen led to an archived ad. A null sourceType is sent as "external".
     */
    fun archivedAdDisplayedGoogleAnalyticsEvent(){
        val bundle = Bundle()
        if(this.sourceType != null){
            bundle.putString("source_type", sourceType)
        } else {
            bundle.putString("source_type", "external")
        }

        firebaseUtilities.logGoogleAnalyticsEventViaFirebase(GoogleAnalyticsEventEnum.ARCHIVED_AD_DETAILS_DISPLAYED, bundle)
    }

    /**
     * Maps each action published by the adapter's pages to a handler in this activity. The
     * observers are bound to this activity's lifecycle.
     */
    private fun loadAdDetailsAdapterObservers(adDetailsAdapter: AdDetailsAdapter){
        adDetailsAdapter.communicatorViewModel.displayGalleryMutableLiveData.observe(this){
            // Pair of the ad and an image index; the index arrives as a number and is converted
            // with toInt.
            adDetailsImageClickHandler(it.first, it.second.toInt())
        }
        adDetailsAdapter.communicatorViewModel.setAdsSwiperUserInputEnabledMutableLiveData.observe(this){
            // Pages can turn pager swiping on or off, including the single-ad start, which begins
            // with it off.
            this.vp2AdDetails.setUserInputEnabled(it)
        }
        adDetailsAdapter.communicatorViewModel.triggerBackPressMutableLiveData.observe(this){
            // Goes through the dispatcher so the same layered back handling applies as for the
            // system back button.
            this.onBackPressedDispatcher.onBackPressed()
        }
        adDetailsAdapter.communicatorViewModel.addAdToFavouritesMutableLiveData.observe(this){
            this.favouritesViewModel.createAd(it)
        }
        adDetailsAdapter.communicatorViewModel.removeAdFromFavouritesMutableLiveData.observe(this){
            // The "ad" or "user" type is checked again on the delete response to choose the
            // message and the adapter update.
            this.favouritesViewModel.delete(it, "ad")
        }
        adDetailsAdapter.communicatorViewModel.addUserToFavouritesMutableLiveData.observe(this){
            this.favouritesViewModel.createUser(it)
        }
        adDetailsAdapter.communicatorViewModel.removeUserFromFavouritesMutableLiveData.observe(this){
            this.favouritesViewModel.delete(it, "user")
        }
        adDetailsAdapter.communicatorViewModel.displayReportMutableLiveData.observe(this){
            this.openReportContent(it)
        }
        adDetailsAdapter.communicatorViewModel.displaySearchBarMutableLiveData.observe(this){
            this.openSearchBarContent()
        }
        adDetailsAdapter.communicatorViewModel.displayMessagingMenuMutableLiveData.observe(this){
            this.openMessagesMenu(it)
        }
        adDetailsAdapter.communicatorViewModel.triggerDialIntentMutableLiveData.observe(this){
            // Pair of the ad id and a second value passed on as given. The revealed number returns
            // through adPhoneRevealResponseMutableData, which opens the dialer.
            this.adsViewModel.getPhoneReveal(it.first.toInt(), it.second)
        }
        adDetailsAdapter.communicatorViewModel.promoteAdCheckupMutableLiveData.observe(this){
            // Starts the promotion checkup popup for the ad on the activity's root layout.
            this.genericViewFunctionalities.promoteAdCheckup(genericView = this.inflated, genericConstraintLayout = findViewById(R.id.cl_generic), adId = it.first.toInt(), adPromoType = it.second)
        }
        adDetailsAdapter.communicatorViewModel.renewAdCheckupMutableLiveData.observe(this){
            this.adsViewModel.renewAdCheckup(it)
        }
        adDetailsAdapter.communicatorViewModel.displayOwnAdOptionsMutableLiveData.observe(this){
            // Triple of the ad, the user's premium flag and the chosen service, forwarded to the
            // own-ad options panel.
            this.openMyAdOptions(it.first, it.second, it.third)
        }
    }

    /**
     * Fetches the user's active package counters for the promotion popup. The request is made only
     * when a login token exists, so logged-out users get no counters or popup listeners from here.
     */
    private fun loadPackagesViewModelObservers() {
        val packagesViewModel = PackagesViewModel(this)
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // On success, the first element's first value holds the counters. On failure, the second
        // element is a message shown in the bottom navigation container.
        packagesViewModel.currentlyActivePackagesResponseMutableData.observe(this) {
            if (it.first != null) {
                val packagesCounters = it.first!!.first
                this.genericViewFunctionalities.setAcquiredPackagesCountersByUser(packagesCounters)
                // Each time counters arrive, a new popup view is inflated and handed to the helper
                // together with this activity's context and root layout.
                this.genericViewFunctionalities.setPromoteAdCheckupPopupWindowListeners(context = this.currentContext, genericConstraintLayout = findViewById(R.id.cl_generic), popupView = inflater.inflate(R.layout.popup_window_own_ad_promote_checkup, null))
            } else {
                if(it.second != null && !supportFragmentManager.isStateSaved) {
                    supportFragmentManager.beginTransaction().add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.second!!)
                    ).commit()
                }
            }
        }
        if(LoginTokenIO(this.currentContext.filesDir).isLoggedIn()){
            packagesViewModel.currentlyActivePackages()
        }
    }

    private fun loadDictionaryModelObservers() {
        // The home components response needs no handling on this screen
        this.dictionaryViewModel.viewHomeComponentsMutableData.observe(this) { }
    }

    /**
     * Favourite responses update the page shown when the response arrives, found through
     * vp2AdDetails.currentItem.
     */
    private fun loadFavouritesModelObservers() {
        this.favouritesViewModel.favouritesDeleteResponseMutableData.observe(this) {
            if (it.first != null) {
                // Delete responses carry the removed type in the third element. Any value other
                // than "ad" or "user" produces no message and no adapter update.
                if ("ad" == it.first!!.third) {
                    this.successfulFavouritesOperation(false, it.first!!.third)
                    adDetailsAdapter.successfulAdRemovalFromFavourites(this.vp2AdDetails.currentItem)
                }
                else if ("user" == it.first!!.third) {
                    this.successfulFavouritesOperation(false, it.first!!.third)
                    adDetailsAdapter.successfulUserRemovalFromFavourites(this.vp2AdDetails.currentItem)
                }
            }
        }
        this.favouritesViewModel.adAddedToFavouritesResponseMutableData.observe(this) {
            if (it.first != null) {
                this.successfulFavouritesOperation(true, "ad")
                // The response's second element is converted to Int and passed to the adapter
                // along with the current page.
                adDetailsAdapter.successfulAdAdditionToFavourites(vp2AdDetails.currentItem, it.first!!.second.toInt())
            }
            else if (it.second != null) {
                // On failure, the first element of the error pair is shown as the message.
                this.unsuccessfulFavouritesOperation(it.second!!.first)
            }
        }
        this.favouritesViewModel.userAddedToFavouritesResponseMutableData.observe(this) {
            if (it.first != null) {
                this.successfulFavouritesOperation(true, "user")
                adDetailsAdapter.successfulUserAdditionToFavourites(vp2AdDetails.currentItem, it.first!!.second.toInt())
            } else if (it.second != null) {
                this.unsuccessfulFavouritesOperation(it.second!!.first)
            }
        }
        // Copies each favourite's ad into an AdDataSerializable field by field and appends them as
        // new pages.
        this.favouritesViewModel.getAllFavouriteAdsResponseMutableData.observe(this){
            if(it.first != null){
                val favouriteAdsToSerializable = arrayListOf<AdDataSerializable>()
                for(adData in it.first!!) {
                    val responseAdData = adData.ad
                    favouriteAdsToSerializable.add(
                        AdDataSerializable(
                            id = responseAdData.id,
                            status = responseAdData.status,
                            title = responseAdData.title,
                            pictures = responseAdData.pictures,
                            currentPrice = responseAdData.currentPrice,
                            currentPriceVATType = responseAdData.currentPriceVATType,
                            previousPrice = responseAdData.previousPrice,
                            priceStatus = responseAdData.priceStatus,
                            sortedAtDateLongString = responseAdData.sortedAtDateLongString,
                            isPromoted = responseAdData.isPromoted,
                            favouriteId = responseAdData.favouriteId,
                            fridayBazaarPercentageDiscount = responseAdData.fridayBazaarPercentageDiscount,
                            isImportedAd = responseAdData.isImportedAd,
                            jobExternalId = responseAdData.jobExternalId,
                            adUrl = responseAdData.adUrl,
                            userId = responseAdData.userId,
                            phoneHash = responseAdData.phoneHash,
                            categoryId = responseAdData.categoryId,
                            parameters = responseAdData.parameters
                        ))
                }
                adDetailsAdapter.addNewElements(favouriteAdsToSerializable)
            }
        }
    }

    /**
     * status true means added and false means removed. type picks the ad or user texts, and any
     * other type shows the generic error. It is skipped once state is saved, because committing a
     * transaction after that throws.
     */
    private fun successfulFavouritesOperation(status: Boolean, type: String?) {
        if(!supportFragmentManager.isStateSaved) {
            var message = ""
            if ("ad" == type) {
                message =
                    if (status) getString(R.string.ad_added_to_favourites_text) else getString(R.string.ad_removed_from_favourites_text)
            } else if ("user" == type) {
                message =
                    if (status) getString(R.string.active_ad_details_user_added_to_favourites_text) else getString(
                        R.string.active_ad_details_user_removed_from_favourites_text
                    )
            } else {
                message = getString(R.string.error)
            }

            supportFragmentManager.beginTransaction()
                .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(message))
                .commit()
        }
    }

    private fun unsuccessfulFavouritesOperation(message: String){
        if(!supportFragmentManager.isStateSaved) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(message))
                .commit()
        }
    }

    /**
     * Registers the handlers for ads view model responses. Each paired value carries success data
     * in first and an error in second.
     */
    private fun loadAdsViewModelObservers() {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Result of the single-ad start. The ad becomes the only page, so its follow-up requests
        // use position 0.
        adsViewModel.getByIdMutableDataSerializable.observe(this) {
            var list = arrayListOf<AdDataSerializable>()
            if (it.first != null) {
                val responseAdData = it.first!!
                list.add(responseAdData)
                adDetailsAdapter.addNewElements(list)
                if(responseAdData.status != AdDataStatusEnum.REFUSED) {
                    adsViewModel.getSecondaryInformation(this.adId, 0)
                    adsViewModel.getSimilarAdsById(this.adId, 0)
                    adsViewModel.incrementViews(this.adId)
                    if(responseAdData.userId != null){
                        adsViewModel.getAdsByUserId(responseAdData.userId, null, null, null, null, null, 0, this.adId)
                    }
                }
                if (responseAdData.status == AdDataStatusEnum.ARCHIVED) {
                    this.archivedAdDisplayedGoogleAnalyticsEvent()
                }          } else if(it.second != null){
                list.add(
                    AdDataSerializable(
                    id = 0,
                    status = AdDataStatusEnum.REFUSED,
                    title = "",
                    pictures = arrayListOf(),
                    currentPrice = null,
                    currentPriceVATType = null,
                    previousPrice = null,
                    priceStatus = false,
                    sortedAtDateLongString = "",
                    isPromoted = false,
                    favouriteId = null,
                    fridayBazaarPercentageDiscount = null,
                    isImportedAd = false,
                    jobExternalId = "",
                    adUrl = "",
                    userId = 0,
                    phoneHash = null,
                    categoryId = 1,
                    parameters = linkedMapOf(),
                ))
                adDetailsAdapter.addNewElements(list)
                if(!supportFragmentManager.isStateSaved) {
                    supportFragmentManager.beginTransaction().add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.second!!)
                    ).commit()
                }
                // TODO : Handle scenario.
            }
        }
        // Each pair holds the content and the page position sent with the request. The position is
        // converted with toInt so the adapter fills the matching page.
        adsViewModel.secondaryInformationResponseMutableDataSerializable.observe(this){
            if(it.first != null){
                firebaseUtilities.logGoogleAnalyticsEventViaFirebase("DEBUG_DETAILS_SECONDARY_INFORMATION_QUERIED", null)
                val secondaryInformation = it.first
                adDetailsAdapter.loadSecondaryContent(secondaryInformation!!.second.toInt(), secondaryInformation!!.first)
            } else {
                if(it.second != null){
                    if(!supportFragmentManager.isStateSaved) {
                        supportFragmentManager.beginTransaction().add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(it.second!!)
                        ).commit()
                    }
                }
            }
        }
        // Routed like the secondary information: the second element is the page position that
        // receives the similar ads.
        adsViewModel.similarAdsResponseMutableData.observe(this) {
            if (it.first != null) {
                firebaseUtilities.logGoogleAnalyticsEventViaFirebase("DEBUG_DETAILS_SIMILAR_ADS_QUERIED", null)
                val similarAdsResponseData = it.first
                adDetailsAdapter.loadSimilarAds(similarAdsResponseData!!.second.toInt(), similarAdsResponseData!!.first)
            } else {
                if(it.second != null){
                    if(!supportFragmentManager.isStateSaved) {
                        supportFragmentManager.beginTransaction().add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(it.second!!)
                        ).commit()
                    }
                }
            }
        }
        // The third element is the page position, and a result without one is dropped. On failure,
        // the error's second element gives the position (0 if null), and an empty list is loaded
        // there.
        adsViewModel.userAdsResponseMutableData.observe(currentContext as LifecycleOwner) {
            if (it.first != null) {
                firebaseUtilities.logGoogleAnalyticsEventViaFirebase("DEBUG_DETAILS_USER_ADS_QUERIED", null)
                val userAdsResponseData = it.first
                if (userAdsResponseData!!.third != null)
                    adDetailsAdapter.loadUserAds(
                        userAdsResponseData!!.third!!.toInt(),
                        userAdsResponseData!!.first
                    )
            } else {
                if(it.second != null){
                    var adIdResponse: Int
                    adIdResponse = if(it.second!!.second != null) it.second!!.second!!.toInt() else 0
                    adDetailsAdapter.loadUserAds(
                        adIdResponse,
                        arrayListOf()
                    )
                }
            }
        }
        // Next-page results in search mode, appended after the existing pages.
        adsViewModel.searchResponseMutableData.observe(this) {
            if (it.first != null) {
                val searchResultData = it.first!!.first
                val searchResultList = arrayListOf<AdDataSerializable>()

                //  Assume 32 items per page
                //  On the first response, drop the leading results of the page that are already loaded in the adapter
                if (!this.hasFinishedUpLoadingTheCurrentPage) {
                    this.hasFinishedUpLoadingTheCurrentPage = true
                    // Example: with 40 ads already paged and a 32-item response, 40 % 32 = 8, so
                    // the first 8 results are removed. With 64 ads the remainder is 0 and nothing
                    // is removed. Nothing is removed either when the response has fewer items than
                    // the remainder.
                    val exclusionIndex =
                        if (this.adDetailsAdapter.itemCount % 32 <= searchResultData.size) this.adDetailsAdapter.itemCount % 32
                        else 0
                    searchResultData.removeAll(
                        searchResultData.subList(
                            fromIndex = 0,
                            toIndex = exclusionIndex
                        ).toSet()
                    )
                }
                for (searchResultDataElement in searchResultData) {
                    searchResultList.add(
                        AdDataSerializable(
                            id = searchResultDataElement.id,
                            status = searchResultDataElement.status,
                            title = searchResultDataElement.title,
                            pictures = searchResultDataElement.pictures,
                            currentPrice = searchResultDataElement.currentPrice,
                            currentPriceVATType = searchResultDataElement.currentPriceVATType,
                            previousPrice = searchResultDataElement.previousPrice,
                            priceStatus = searchResultDataElement.priceStatus,
                            sortedAtDateLongString = searchResultDataElement.sortedAtDateLongString,
                            isPromoted = searchResultDataElement.isPromoted,
                            favouriteId = searchResultDataElement.favouriteId,
                            fridayBazaarPercentageDiscount = searchResultDataElement.fridayBazaarPercentageDiscount,
                            isImportedAd = searchResultDataElement.isImportedAd,
                            jobExternalId = searchResultDataElement.jobExternalId,
                            adUrl = searchResultDataElement.adUrl,
                            userId = searchResultDataElement.userId,
                            phoneHash = searchResultDataElement.phoneHash,
                            categoryId = searchResultDataElement.categoryId,
                            parameters = searchResultDataElement.parameters
                        ))
                }
                this.adDetailsAdapter.addNewElements(searchResultList)
            }
        }
        // ACTION_DIAL only fills the number into the dialer and needs no call permission. If
        // starting it throws, an unavailable-calling message is shown instead.
        adsViewModel.adPhoneRevealResponseMutableData.observe(currentContext as LifecycleOwner) {
            if (it.first != null) {
                try {
                    firebaseUtilities.logGoogleAnalyticsEventViaFirebase(
                        GoogleAnalyticsEventEnum.ACTIVE_AD_DETAILS_REVEAL_PHONE_NUMBER
                    )
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" + it.first!!.toString())
                    startActivity(intent)
                } catch (e: Exception) {
                    if(!supportFragmentManager.isStateSaved) {
                        supportFragmentManager.beginTransaction().add(
                            R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(
                                getString(R.string.active_ad_details_unavailable_calling)
                            )
                        ).commit()
                    }
                }
            } else {
                if(it.second != null){
                    if(!supportFragmentManager.isStateSaved) {
                        supportFragmentManager.beginTransaction().add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(it.second!!)
                        ).commit()
                    }
                }
            }
        }
        // Shows a fixed success text or the server's error message; nothing is shown once state is
        // saved.
        adsViewModel.renewAdResponseMutableData.observe(this) {
            if(!supportFragmentManager.isStateSaved) {
                if (it.first != null) {
                    supportFragmentManager.beginTransaction().add(
                        R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(
                            getString(R.string.active_ad_details_renew_ad_success)
                        )
                    ).commit()
                } else {
                    if (it.second != null) {
                        supportFragmentManager.beginTransaction().add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(it.second!!)
                        ).commit()
                    }
                }
            }
        }
        // SUCCESS renews right away. The two confirmation types open the renew popup, whose
        // confirmation later calls renewAd through renewAdCheckupConfirmationMutableLiveData. Any
        // other type opens AdUpdateActivity for the ad in promoting mode.
        adsViewModel.renewAdCheckupResponseMutableData.observe(this){
            if(it.first != null){
                if(AdRenewCheckupTypeEnum.SUCCESS == it.first!!.type){
                    adsViewModel.renewAd(it.first!!.adId)
                } else if(AdRenewCheckupTypeEnum.CONFIRMATION_REQUIRED == it.first!!.type || AdRenewCheckupTypeEnum.EXTRA_CONFIRMATION_REQUIRED == it.first!!.type){
                    this.genericViewFunctionalities.setRenewAdCheckupResponsePopupWindowListeners(
                        genericConstraintLayout = findViewById(R.id.cl_generic),
                        genericView = this.inflated,
                        popupView = inflater.inflate(R.layout.popup_window_own_ad_renew_checkup, null),
                        adRenewCheckupData = it.first!!
                    )
                } else {
                    val intent = Intent(this.currentContext, AdUpdateActivity::class.java)
                    intent.putExtra("id", it.first!!.adId)
                    intent.putExtra("isPromoting", true)
                    intent.putExtra("internal-temp-type", "ad-details-renew-ad-checkup-redirect")
                    startActivity(intent)
                }
            } else {
                if(!supportFragmentManager.isStateSaved) {
                    if (it.second != null) {
                        supportFragmentManager.beginTransaction().add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(it.second!!)
                        ).commit()
                    }
                }
            }
        }
        // The checkup popup is closed before any outcome is handled. CONFIRMATION_REQUIRED opens
        // the response popup, REDIRECT_REQUIRED calls promoteAd with the returned type, and any
        // other type opens WalletActivity.
        adsViewModel.promoteAdCheckupResponseMutableData.observe(this) {
            this.genericViewFunctionalities.closePromoteAdCheckupPopupWindow()
            if (it.first != null) {
                if(AdPromotionCheckupTypeEnum.CONFIRMATION_REQUIRED == it.first!!.type) {
                    this.genericViewFunctionalities.setPromoteAdCheckupResponsePopupWindowListeners(
                        genericConstraintLayout = findViewById(R.id.cl_generic),
                        genericView = this.inflated,
                        popupView = inflater.inflate(R.layout.popup_window_own_ad_promote_checkup_response, null),
                        adPromotionCheckupData = it.first!!
                    )
                } else if(AdPromotionCheckupTypeEnum.REDIRECT_REQUIRED == it.first!!.type){
                    adsViewModel.promoteAd(it.first!!.adId, it.first!!.promotionType)
                } else {
                    val intent = Intent(this.currentContext, WalletActivity::class.java)
                    startActivity(intent)
                }
            } else {
                if(!supportFragmentManager.isStateSaved) {
                    if (it.second != null) {
                        supportFragmentManager.beginTransaction().add(
                            R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)
                        ).commit()
                    }
                }
            }
        }
        // true marks the current page as promoted with the package stored in
        // currentlyChosenPackageType; false shows the generic promotion error. The response popup
        // is closed in both cases.
        adsViewModel.promoteAdResponseMutableData.observe(this) {
            this.genericViewFunctionalities.closePromoteAdCheckupResponsePopupWindow()
            if(!supportFragmentManager.isStateSaved) {
                if (it.first != null) {
                    if(it.first!!){
                        adDetailsAdapter.successfulPromotion(this.vp2AdDetails.currentItem, this.currentlyChosenPackageType)
                        supportFragmentManager.beginTransaction().add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(getString(R.string.active_ad_details_ad_promotion_success))
                        ).commit()
                    } else {
                        supportFragmentManager.beginTransaction().add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(getString(R.string.promotion_error_text))
                        ).commit()
                    }
                } else {
                    if (it.second != null) {
                        supportFragmentManager.beginTransaction().add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(it.second!!)
                        ).commit()
                    }
                }
            }
        }

        // The first element is itself the success message, shown before the current page's premium
        // state is updated.
        adsViewModel.togglePremiumMutableData.observe(this) {
            if(!supportFragmentManager.isStateSaved) {
                if (it.first != null) {
                    supportFragmentManager.beginTransaction().add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.first!!)
                    ).commit()
                    adDetailsAdapter.successfulTogglePremium(this.vp2AdDetails.currentItem)
                } else {
                    if (it.second != null) {
                        supportFragmentManager.beginTransaction().add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(it.second!!)
                        ).commit()
                    }
                }
            }
        }

        // After a view is counted, the cached last-viewed and preferred ad lists are deleted and
        // requested again, so those home lists reflect the view. The search history is not
        // requested.
        adsViewModel.adIncrementViewsResponseMutableData.observe(this){
                homeComponentsIO.deleteJsonArray("lastViewedAds")
                homeComponentsIO.deleteJsonArray("preferredAds")
                dictionaryViewModel.viewHomeComponents(
                    requireMySearchHistory = false,
                    requireLastViewedAds = true,
                    requiredPreferredAds = true,
                    callback = { }
                )
        }
    }

    /**
     * Handles selections and errors from the promote and renew popups that
     * genericViewFunctionalities manages.
     */
    private fun loadGenericViewFunctionalitiesObservers(){
        this.genericViewFunctionalities.communicatorViewModel.triggerAdPromotionErrorMutableLiveData.observe(this){
            if(!supportFragmentManager.isStateSaved) {
                supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(
                        getString(R.string.promotion_error_text_only_renew_allowed)
                    )
                ).commit()
            }
        }
        // Opens AdUpdateActivity in promoting mode for the ad id carried by the event.
        this.genericViewFunctionalities.communicatorViewModel.triggerDefaultAdPromotionLogicMutableLiveData.observe(this){
            val intent = Intent(this.currentContext, AdUpdateActivity::class.java)
            intent.putExtra("id", it.toInt())
            intent.putExtra("isPromoting", true)
            intent.putExtra("internal-temp-type", "ad-details-ad-promotion-logic-redirect")
            this.startActivity(intent)
        }
        this.genericViewFunctionalities.communicatorViewModel.promoAdOptionSelectionMutableLiveData.observe(this){
            // SILVER, GOLD and PLATINUM map to lower-case names, and anything else maps to
            // "other". The value is stored before the call so the promote response observer can
            // update the page with it.
            this.currentlyChosenPackageType = when(it.second) {
                PackagesEnum.SILVER -> "silver"
                PackagesEnum.GOLD -> "gold"
                PackagesEnum.PLATINUM -> "platinum"
                else -> "other"
            }
            this.adsViewModel.promoteAd(adId = it.first.toInt(), promoType = this.currentlyChosenPackageType)
        }
        this.genericViewFunctionalities.communicatorViewModel.promoAdCheckupOptionSelectionMutableLiveData.observe(this){
            // OTHER closes the checkup popup and opens AdUpdateActivity for the ad in promoting
            // mode. A named package runs promoteAdCheckup instead.
            if(PackagesEnum.OTHER == it.second){
                this.genericViewFunctionalities.closePromoteAdCheckupPopupWindow()
                val intent = Intent(this.currentContext, AdUpdateActivity::class.java)
                intent.putExtra("id", it.first.toInt())
                intent.putExtra("isPromoting", true)
                intent.putExtra("internal-temp-type", "choose-promo-option-in-ad-details-promote-checkup-popup")
                this.startActivity(intent)
            } else {
                this.currentlyChosenPackageType = when (it.second) {
                    PackagesEnum.SILVER -> "silver"
                    PackagesEnum.GOLD -> "gold"
                    PackagesEnum.PLATINUM -> "platinum"
                    else -> "other"
                }
                this.adsViewModel.promoteAdCheckup(adId = it.first.toInt(), promoType = this.currentlyChosenPackageType)
            }
        }
        // Confirmation from the renew popup; it renews the ad whose id the event carries.
        this.genericViewFunctionalities.communicatorViewModel.renewAdCheckupConfirmationMutableLiveData.observe(currentContext as LifecycleOwner) {
            this.adsViewModel.renewAd(it)
        }
    }

    /**
     * Adds the search bar fragment only when its container is empty, so a recreated activity keeps
     * the restored fragment instead of stacking a second one. The open and close events keep
     * isSearchBarOpened in step with the panel.
     */
    private fun loadSearchBar(){
        if(!supportFragmentManager.isStateSaved) {
            if(supportFragmentManager.findFragmentById(R.id.fcv_search_bar) == null) {
                supportFragmentManager.beginTransaction().add(
                    R.id.fcv_search_bar,
                    SearchBarFragment.newInstance()
                ).commit()
            }
            searchBarFragmentCommunicatorViewModel.searchPanelTriggeredMutableLiveData.observe(this) {
                isSearchBarOpened = true
            }
            searchBarFragmentCommunicatorViewModel.searchPanelClosedMutableLiveData.observe(this) {
                isSearchBarOpened = false
                // Closing the panel also hides its container, which openSearchBarContent shows
                // again.
                findViewById<FragmentContainerView>(R.id.fcv_search_bar).visibility = View.GONE
            }
        }
    }

    /**
     * Opens the gallery at imageIndex for the tapped ad. Any existing gallery is removed first, so
     * only one fragment exists under galleryFragmentTag.
     */
    private fun adDetailsImageClickHandler(adDataSerializable: AdDataSerializable, imageIndex: Int){
        findViewById<FragmentContainerView>(R.id.fcv_ad_images).visibility = View.VISIBLE
        if(!supportFragmentManager.isStateSaved) {

            val galleryFragment: Fragment? =
                supportFragmentManager.findFragmentByTag(galleryFragmentTag)
            if (galleryFragment != null) {
                supportFragmentManager.beginTransaction().remove(galleryFragment).commit()
            }

            val newGalleryFragment: GalleryFragment =
                GalleryFragment.newInstance(
                    adDataSerializable.pictures,
                    imageIndex,
                    null,
                    adDataSerializable.currentPrice,
                    adDataSerializable.title
                )

            supportFragmentManager.beginTransaction()
                .add(R.id.fcv_ad_images, newGalleryFragment, galleryFragmentTag).commit()
            isGalleryVisible = true
            // The close event clears the flag, removes the fragment by tag and hides the
            // container, matching the back callback's gallery branch.
            val galleryCommunicatorViewModel = newGalleryFragment.getCommunicatorViewModel()
            galleryCommunicatorViewModel.triggerCloseMutableLiveData.observe(this){
                this.isGalleryVisible = false
                val fragment: Fragment? = supportFragmentManager.findFragmentByTag(galleryFragmentTag)
                if (fragment != null && !supportFragmentManager.isStateSaved) {
                    supportFragmentManager.beginTransaction().remove(fragment).commit()
                }
                findViewById<FragmentContainerView>(R.id.fcv_ad_images).visibility = View.GONE
            }
        }
    }

    /**
     * Opens the report menu for the ad, replacing any report menu already shown. Its close event
     * removes it by tag and hides the container.
     */
    private fun openReportContent(adId: Int) {
        findViewById<FragmentContainerView>(R.id.fcv_ad_report).visibility = View.VISIBLE
        if(!supportFragmentManager.isStateSaved) {
            val reportFragment: Fragment? =
                supportFragmentManager.findFragmentByTag(reportFragmentTag)
            if (reportFragment != null) {
                supportFragmentManager.beginTransaction().remove(reportFragment).commit()
            }
            val newReportFragment = AdDetailsReportMenuFragment.newInstance(adId)
            supportFragmentManager.beginTransaction()
                .add(R.id.fcv_ad_report, newReportFragment, reportFragmentTag).commit()
            val adDetailsReportMenuFragmentViewModel = newReportFragment.communicatorViewModel
            adDetailsReportMenuFragmentViewModel.triggerCloseReportMutableLiveData.observe(this) {
                val fragment: Fragment? =
                    supportFragmentManager.findFragmentByTag(reportFragmentTag)
                if (fragment != null && !supportFragmentManager.isStateSaved) {
                    supportFragmentManager.beginTransaction().remove(fragment).commit()
                }
                findViewById<FragmentContainerView>(R.id.fcv_ad_report).visibility = View.GONE
            }
        }
    }

    /**
     * Shows the search bar container and asks the search fragment to open its panel; the panel's
     * triggered event then sets isSearchBarOpened.
     */
    private fun openSearchBarContent(){
        if(!supportFragmentManager.isStateSaved) {
            findViewById<FragmentContainerView>(R.id.fcv_search_bar).visibility = View.VISIBLE
            searchBarFragmentCommunicatorViewModel.triggerSearchPanel()
        }
    }

    /**
     * Returns without doing anything when the ad has no user id, since the menu is built from it.
     * Delivery defaults to false until secondary content has loaded, and the last flag tells the
     * menu whether the ad has a discount.
     */
    private fun openMessagesMenu(adDataSerializable: AdDataSerializable) {
        if(adDataSerializable.userId == null){
            return
        }

        this.firebaseUtilities.logGoogleAnalyticsEventViaFirebase(
            GoogleAnalyticsEventEnum.ACTIVE_AD_DETAILS_OPEN_MESSAGE_MENU
        )

        findViewById<FragmentContainerView>(R.id.fcv_ad_message_menu).visibility = View.VISIBLE
        if(!supportFragmentManager.isStateSaved) {
            val messagingMenuFragment: Fragment? =
                supportFragmentManager.findFragmentByTag(messagingMenuFragmentTag)
            if (messagingMenuFragment != null) {
                supportFragmentManager.beginTransaction().remove(messagingMenuFragment).commit()
            }
            val newMessagingMenuFragment = MessagingMenuFragment.newInstance(
                adDataSerializable.userId,
                adDataSerializable.id,
                adDataSerializable.secondaryContent?.deliveryAllowed ?: false,
                adDataSerializable.fridayBazaarPercentageDiscount != null
            )
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.fcv_ad_message_menu,
                    newMessagingMenuFragment,
                    messagingMenuFragmentTag
                ).commit()
            val messagingMenuFragmentViewModel =
                newMessagingMenuFragment.communicatorViewModel
            messagingMenuFragmentViewModel.closeMessagingMenuMutableLiveData.observe(this) {
                this.closeMessagesMenu()
            }
            // After a message is finalized, the menu closes and the current page's delivery flag
            // is set to the opposite of the response's second value.
            messagingMenuFragmentViewModel.finalizeMessageMutableLiveData.observe(this) {
                this.closeMessagesMenu()
                adDetailsAdapter.setDeliveryAllowed(
                    this.vp2AdDetails.currentItem,
                    !it.second
                )
            }
        }
    }

    /**
     * Removes the menu by tag when state allows, and always hides its container.
     */
    private fun closeMessagesMenu() {
        val fragment: Fragment? =
            supportFragmentManager.findFragmentByTag(messagingMenuFragmentTag)
        if (fragment != null && !supportFragmentManager.isStateSaved) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
        findViewById<FragmentContainerView>(R.id.fcv_ad_message_menu).visibility = View.GONE
    }

    /**
     * Opens the own-ad options panel in the side navigation, replacing any existing panel, and
     * dims the background. Observers are attached in the open animation's callback, once the panel
     * has slid in.
     */
    private fun openMyAdOptions(adDataSerializable: AdDataSerializable, isUserPremium: Boolean, chosenService: String?){
        if(!supportFragmentManager.isStateSaved) {
            val ownAdOptionsFragment: Fragment? =
                supportFragmentManager.findFragmentByTag(ownAdOptionsFragmentTag)
            if (ownAdOptionsFragment != null) {
                supportFragmentManager.beginTransaction().remove(ownAdOptionsFragment).commit()
            }
            val newOwnAdOptionsFragment = MyAdOptionsFragment.newInstance(
                type = null,
                isUserPremium = isUserPremium,
                isAdPremium = adDataSerializable.secondaryContent?.isPremium ?: false,
                adId = adDataSerializable.id,
                title = adDataSerializable.title,
                image = adDataSerializable.pictures.firstOrNull(),
                adType = chosenService,
                position = null,
                adUrl = adDataSerializable.adUrl
            )

            supportFragmentManager.beginTransaction().add(
                R.id.fcv_side_navigation,
                newOwnAdOptionsFragment, ownAdOptionsFragmentTag
            ).commit()

            this.genericViewAnimations.animateSideNavigation(
                toOpen = true,
                fcvSideNavigation = findViewById(R.id.fcv_side_navigation),
                callback = {
                    this.loadUserOwnAdOptionsFragmentObservers(newOwnAdOptionsFragment)
                }
            )
            this.genericViewAnimations.triggerBackgroundAnimation(
                R.color.transparent_45_pct_black,
                findViewById<ConstraintLayout>(R.id.cl_generic)
            )
        }
    }

    /**
     * Every action first closes the panel and runs its follow-up only after the close animation.
     * Edit opens AdUpdateActivity, renew and promote start their checkups, share opens a chooser
     * with subject and text, toggle calls togglePremium, and hide only closes.
     */
    private fun loadUserOwnAdOptionsFragmentObservers(myAdOptionsFragment: MyAdOptionsFragment){
        myAdOptionsFragment.getCommunicatorViewModel().editMutableLiveData.observe(this){
            this.closeOwnAdOptionsFragmentProcedure(fun(){
                val intent = Intent(this.currentContext, AdUpdateActivity::class.java)
                intent.putExtra("id", it.first)
                this.startActivity(intent)
            })
        }
        myAdOptionsFragment.getCommunicatorViewModel().renewMutableLiveData.observe(this){
            this.closeOwnAdOptionsFragmentProcedure(fun(){ this.adsViewModel.renewAdCheckup(it) })
        }
        myAdOptionsFragment.getCommunicatorViewModel().promoteMutableLiveData.observe(this){
            this.closeOwnAdOptionsFragmentProcedure(fun(){
                this.genericViewFunctionalities.promoteAdCheckup(genericView = this.inflated, genericConstraintLayout = findViewById(R.id.cl_generic), adId = it.first, adPromoType = it.second)
            })
        }
        myAdOptionsFragment.getCommunicatorViewModel().hideMutableLiveData.observe(this){
            this.closeOwnAdOptionsFragmentProcedure(fun(){ })
        }
        myAdOptionsFragment.getCommunicatorViewModel().shareMutableLiveData.observe(this){
            this.closeOwnAdOptionsFragmentProcedure(fun(){
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, it.first)
                shareIntent.putExtra(Intent.EXTRA_TEXT, it.second)
                this.startActivity(Intent.createChooser(shareIntent, it.first))
            })
        }
        myAdOptionsFragment.getCommunicatorViewModel().togglePremiumBlockMutableLiveData.observe(this){
            this.closeOwnAdOptionsFragmentProcedure(fun(){ this.adsViewModel.togglePremium(it) })
        }
    }

    /**
     * Looks up the fragment before animating, restores the background and slides the panel out. In
     * the animation callback the fragment is removed if state is not yet saved, and the given
     * callback runs afterwards either way.
     */
    private fun closeOwnAdOptionsFragmentProcedure(callback: () -> Unit){
        val ownAdOptionsFragmentFragment: Fragment? = supportFragmentManager.findFragmentByTag(ownAdOptionsFragmentTag)

        val constraintLayout = findViewById<ConstraintLayout>(R.id.cl_generic)
        this.genericViewAnimations.triggerBackgroundAnimation(foregroundColor = R.color.transparent_100_pct_white, clGeneric = constraintLayout)
        val fragmentContainer = findViewById<View>(R.id.fcv_side_navigation)
        this.genericViewAnimations.animateSideNavigation(toOpen = false, fcvSideNavigation = fragmentContainer as FragmentContainerView, callback = fun(){
            if(!supportFragmentManager.isStateSaved) {
                if (ownAdOptionsFragmentFragment != null) {
                    supportFragmentManager.beginTransaction().remove(ownAdOptionsFragmentFragment).commit()
                }
            }
            callback()
        })
    }

}
