/*
 * Builds the home screen by inflating its layout into the base screen's ViewStub and then wiring
 * the search bar, category carousel, scam warning, history and ad sections, floating and bottom
 * buttons, Friday Bazaar countdown and deep-link sales feedback. Most sections start with empty
 * placeholder adapters and are rebuilt when a view model delivers data, either through a LiveData
 * observer or through a completion callback. The category carousel and the countdown banner share
 * one AdsFridayBazaarViewModel, so a fetch started for the categories reaches the categories
 * observer. Favourites results flow from FavouritesViewModel back into the preferred ads adapter,
 * which has to exist first. The countdown timer is kept in a field so it can be replaced and
 * cancelled on destroy.
 */
package com.evvito.bazar.view.main

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.HistoryData
import com.evvito.bazar.entity.HistoryListData
import com.evvito.bazar.entity.LoggedUserSelectedActivityEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.entity.search.SearchResultData
import com.evvito.bazar.repository.storage.FridayBazaarIO
import com.evvito.bazar.repository.storage.HomeComponentsIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.utils.FirebaseUtilities
import com.evvito.bazar.utils.GenericAdsListAdapter
import com.evvito.bazar.utils.GenericCategoriesListAdapter
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.HistoryListAdapter
import com.evvito.bazar.utils.main.PreferredAdsListAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.SearchBarFragment
import com.evvito.bazar.view.adUpsert.AdCreateActivity
import com.evvito.bazar.view.categories.CategoriesActivity
import com.evvito.bazar.view.fridayBazaar.FridayBazaarInformationActivity
import com.evvito.bazar.view.help.FAQWebViewActivity
import com.evvito.bazar.view.search.SearchActivity
import com.evvito.bazar.view.stores.StoresActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericThreeFragment
import com.evvito.bazar.viewCommunicators.SearchBarFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.topNavigation.TopNavigationGenericThreeFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsFridayBazaarViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel

/**
 * Home activity shown inside GenericActivity's shared frame; its own layout is supplied through a
 * ViewStub instead of setContentView.
 */
class MainActivity : GenericActivity(){

    /**
     * Both are obtained with viewModels(), so they live in this activity's ViewModelStore and
     * survive configuration changes; they carry triggers between the activity and its fragments
     * rather than screen data.
     */
    private val topNavigationGenericThreeFragmentCommunicatorViewModel: TopNavigationGenericThreeFragmentCommunicatorViewModel by viewModels()
    private val searchBarFragmentCommunicatorViewModel: SearchBarFragmentCommunicatorViewModel by viewModels()

    /**
     * Set only by buildHomeComponents, so it stays null until the home components have loaded; the
     * favourites observers skip adapter updates while it is null.
     */
    private var preferredAdsListAdapter: PreferredAdsListAdapter? = null
    /**
     * Holds the running countdown so that a newer one can cancel it and onDestroy can stop it.
     */
    private var activeFridayBazaarCountDownTimer: CountDownTimer? = null
    /**
     * Assigned in onCreate before any observer or adapter callback can reach it; reading it
     * earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var favouritesViewModel: FavouritesViewModel

    private val genericViewFunctionalities = GenericViewFunctionalities()
    internal val genericViewAnimations = GenericViewAnimations()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set the activityEnum before super's onCreate call
        activityEnum = LoggedUserSelectedActivityEnum.MAIN
        // Mark the child activity as loading data before super's onCreate call
        isChildActivityLoadingData = true

        super.onCreate(savedInstanceState)

        //we load the child view that will be included in the parent view
        val viewStub: ViewStub = findViewById(R.id.vs_generic)
        //set the child view
        viewStub.layoutResource = R.layout.activity_main
        // The inflated child root is the lookup scope for every section helper below, and a
        // ViewStub can be inflated only once.
        val inflated: View = viewStub.inflate()

        // On recreation the fragment manager restores this fragment by itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            //TopNavigationGenericThreeFragment is used for access buttons and search functionality
            supportFragmentManager.beginTransaction().add(R.id.fcv_top_navigation, TopNavigationGenericThreeFragment.newInstance()).commit()
        }

        // Init favouritesViewModel before every other function
        val activityContext = this
        // Created directly instead of through viewModels(), so every onCreate makes a new instance
        // tied to this activity context.
        favouritesViewModel = FavouritesViewModel(activityContext)

        // Init adsFridayBazaarViewModel before every other function
        val adsFridayBazaarViewModel = AdsFridayBazaarViewModel(activityContext)

        // Home components are in NestedScrollView;
        val nsvMain: NestedScrollView = inflated.findViewById(R.id.nsv_main)

        //---SEARCH BAR---
        loadSearchBar(nsvMain)

        //---CATEGORIES---
        loadCategoriesContent(inflated, adsFridayBazaarViewModel)

        //---SCAM WARNING---
        displayScamWarning(inflated)

        //---HOME COMPONENTS---
        displayHomeComponents(inflated)

        //---FLOATING BUTTONS---
        loadFloatingButtonsLogic(inflated, nsvMain)

        //---BOTTOM BUTTONS---
        loadBottomButtonsLogic(inflated)

        //---FRIDAY BAZAAR INFORMATION---
        displayFridayBazaarInformationContent(inflated, adsFridayBazaarViewModel)

        //---SALES FEEDBACK---
        loadSalesFeedbackLogic()

        //---OBSERVERS---
        loadFavouritesViewModelObservers()

        //---BOTTOM MENU ANIMATIONS---
        animateBottomMenuIcons()

        // The generic constraint layout is cl_generic
        val activity = this
        val genericScreenConstraintLayout: ConstraintLayout = findViewById(R.id.cl_generic)
        //---RATE APP IMAGE OPTION---
        genericViewFunctionalities.rateApp(activityContext, activity, genericScreenConstraintLayout, inflated)

        // Registered with this activity as lifecycle owner; back first closes an open search panel
        // and finishes the activity only when no panel is showing.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The search panel's backward button may not be in the hierarchy, so the null
                // lookup is checked before its visibility is read.
                if(activity.findViewById<FrameLayout>(R.id.fl_search_backwards) != null && activity.findViewById<View>(R.id.fl_search_backwards).visibility == View.VISIBLE){
                    searchBarFragmentCommunicatorViewModel.closeSearchPanel()
                }else{
                    finish()
                }
            }
        })
    }

    override fun onDestroy() {
        // A CountDownTimer keeps posting ticks until it is cancelled or finishes, so it is stopped
        // here to keep it from updating views of a destroyed activity.
        activeFridayBazaarCountDownTimer?.cancel()
        activeFridayBazaarCountDownTimer = null
        super.onDestroy()
    }

    /**
     * Connects one preferred ads adapter to FavouritesViewModel by passing each Int the adapter's
     * communicator emits on to createAd or delete. The observers are bound to this activity's
     * lifecycle, and a new pair is added for every adapter that buildHomeComponents creates.
     */
    private fun loadGenericAdsListAdapterObservers(localPreferredAdsListAdapter: PreferredAdsListAdapter){
        localPreferredAdsListAdapter.communicatorViewModel.triggerFavouritesCreationFromAdapterMutableLiveData.observe(this) { i: Int ->
            favouritesViewModel.createAd(i)
        }
        localPreferredAdsListAdapter.communicatorViewModel.triggerFavouritesDeletionFromAdapterMutableLiveData.observe(this) { i: Int ->
            favouritesViewModel.delete(i)
        }
    }

    /**
     * Loads the slide animation from resources and forces its duration to 0, so it completes at
     * once instead of playing over time.
     */
    private fun animateIcon(image: ImageView){
        val slideUp = AnimationUtils.loadAnimation(this@MainActivity, R.anim.slide_up_to_bottom_image)
        image.animation = slideUp
        image.animation.duration = 0
        image.startAnimation(slideUp)
    }

    /**
     * Adds SearchBarFragment only when the container is empty, which avoids a duplicate after
     * recreation, and lets the top navigation's search icon open it.
     */
    private fun loadSearchBar(nsvMain: NestedScrollView){
        // SearchBarFragment is used for searching every kind of data
        if (supportFragmentManager.findFragmentById(R.id.fcv_main_search_bar) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fcv_main_search_bar, SearchBarFragment.newInstance()).commit()
        }
        // Inject logic to open search bar on search icon click
        topNavigationGenericThreeFragmentCommunicatorViewModel.triggerSearchBarMutableLiveData.observe(this) {
            // Each trigger from the top navigation opens the panel through the search bar's
            // communicator and then jumps the scroll view back to its top.
            searchBarFragmentCommunicatorViewModel.triggerSearchPanel()
            // On opening, scroll to top
            nsvMain.fullScroll(View.FOCUS_UP)
        }
    }

    /**
     * Drives the home category carousel. The category tree can arrive through the LiveData or the
     * getCategoryTree callback, and either path runs categoriesContentLogic. That method either
     * shows the list straight away from stored Friday Bazaar data or starts a fetch, and the fetch
     * result comes back through the viewCurrentAndNextFridayBazaarMutableData observer.
     */
    private fun loadCategoriesContent(inflated: View, adsFridayBazaarViewModel: AdsFridayBazaarViewModel){
        val rvCategoryListHome: RecyclerView = inflated.findViewById(R.id.rv_category_list_home)
        val activityContext = this
        rvCategoryListHome.layoutManager = LinearLayoutManager(activityContext)
        // Placeholder adapter with no tree and a vertical manager; displayCategoriesContent
        // replaces both with a horizontal list once the tree is known.
        rvCategoryListHome.adapter = GenericCategoriesListAdapter(activityContext, null, R.layout.generic_categories_with_images_list_item)

        // Captured by the callbacks below; if the Friday Bazaar response arrives while it is still
        // null, displayCategoriesContent does nothing and no categories appear from that response.
        var localCategoryTreeSerializable: CategoryTreeSerializable? = null
        // We fetch the stored Friday Bazaar and last fetch time
        val fridayBazaarIO = FridayBazaarIO(filesDir)
        // Load the category tree
        val categoryViewModel = CategoryViewModel(activityContext)
        // A null tree emission is ignored, and a non-null one is stored before the same decision
        // logic as the callback below is run.
        categoryViewModel.categoryTreeSerializableMutableList.observe(this) { (categoryTreeSerializable, _) ->
            if (categoryTreeSerializable != null) {
                localCategoryTreeSerializable = categoryTreeSerializable
                categoriesContentLogic(localCategoryTreeSerializable, adsFridayBazaarViewModel, rvCategoryListHome, fridayBazaarIO)
            }
        }
        // The flag passed on is true only when a response exists and its first element is
        // non-null. For example, a response whose first part is null shows the regular categories,
        // and a missing response does the same.
        adsFridayBazaarViewModel.viewCurrentAndNextFridayBazaarMutableData.observe(this) { (viewCurrentAndNextFridayBazaarOkResponseMessage, _) ->
            displayCategoriesContent(localCategoryTreeSerializable, rvCategoryListHome, viewCurrentAndNextFridayBazaarOkResponseMessage != null && viewCurrentAndNextFridayBazaarOkResponseMessage.first != null)
        }
        categoryViewModel.getCategoryTree { categoryTreeSerializable ->
            localCategoryTreeSerializable = categoryTreeSerializable
            categoriesContentLogic(localCategoryTreeSerializable, adsFridayBazaarViewModel, rvCategoryListHome, fridayBazaarIO)
        }

        val activity = this
        val clHeaderCategoryListHome: ConstraintLayout = inflated.findViewById(R.id.cl_header_category_list_home)
        // Opens the categories screen at categoryId 1, the same target as the bottom category
        // button; the new intent is stored on activity.intent before it is launched.
        clHeaderCategoryListHome.setOnClickListener {
            activity.intent = Intent(activity, CategoriesActivity::class.java)
            activity.intent.putExtra("categoryId", 1)
            activity.startActivity(activity.intent)
        }
    }

    /**
     * Chooses how the categories are shown from the Friday Bazaar data stored on disk. In both
     * stored cases it displays at once. When nothing is stored it displays nothing here, and the
     * fetch result is shown by the observer in loadCategoriesContent. It runs on every tree
     * arrival, so with nothing stored each arrival starts another fetch.
     */
    internal fun categoriesContentLogic(
        localCategoryTreeSerializable: CategoryTreeSerializable?,
        adsFridayBazaarViewModel: AdsFridayBazaarViewModel,
        rvCategoryListHome: RecyclerView,
        fridayBazaarIO: FridayBazaarIO
    ){
        // Based on current local Friday Bazaar date, either display regular categories or load and display alcoholic categories
        if (fridayBazaarIO.exists(true)) {
            // Current local Friday Bazaar date is current time
            displayCategoriesContent(
                localCategoryTreeSerializable,
                rvCategoryListHome,
                true
            )
        } else {
            // Current local Friday Bazaar date is older then current date OR is missing
            if (fridayBazaarIO.exists(false)) {
                // Current local Friday Bazaar date exists and has a future date
                displayCategoriesContent(
                    localCategoryTreeSerializable,
                    rvCategoryListHome,
                    false
                )
            } else {
                // Current local Friday Bazaar is missing -> it needs to be fetched
                // (after being fetched the next function will trigger)
                adsFridayBazaarViewModel.viewCurrentAndNextFridayBazaar()
            }
        }
    }

    /**
     * Does nothing until the tree is known. Otherwise each call installs a horizontal manager and
     * a new adapter, so a later call with a different flag fully replaces the earlier list. Only
     * isCurrentlyFridayBazaar changes between calls; showFridayBazaar, showMainCategory and the
     * extra styling are fixed.
     */
    private fun displayCategoriesContent(
        localCategoryTreeSerializable: CategoryTreeSerializable? = null,
        rvCategoryListHome: RecyclerView,
        isCurrentlyFridayBazaar: Boolean
    ){
        // Display regular categories or alcohol categories only when category tree has been successfully fetched
        if (localCategoryTreeSerializable != null) {
            // display proper categories list
            val activityContext = this
            rvCategoryListHome.layoutManager = LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false)
            rvCategoryListHome.adapter = GenericCategoriesListAdapter(
                activityContext,
                localCategoryTreeSerializable,
                R.layout.generic_categories_with_images_list_item,
                showFridayBazaar = true,
                isCurrentlyFridayBazaar,
                showMainCategory = false,
                addExtraCategoryStyling = true
            )
        }
    }

    /**
     * Shows the scam warning card until the user closes it once; the closed state is a boolean
     * shared preference that is read on each creation.
     */
    private fun displayScamWarning(inflated: View){
        val storageIO = StorageIO(this)

        val clScamWarning: ConstraintLayout = inflated.findViewById(R.id.cl_scam_warning)
        // The false default means the card is visible when the flag has never been written.
        if(storageIO.getSharedPreferencesBoolean("com.evvito.bazar.scamWarning", false)){
            clScamWarning.visibility = View.GONE
        }

        val activity = this
        val flScamWarningClose: FrameLayout = inflated.findViewById(R.id.fl_scam_warning_close)
        // Collapses the card by animating its height down to 0, then removes it from layout and
        // saves the closed flag.
        flScamWarningClose.setOnClickListener {
            var objectAnimator: ValueAnimator
            try{
                // measuredHeight comes from the last layout pass; if building the animator throws
                // IllegalStateException, the catch starts the collapse from a fixed height
                // instead.
                objectAnimator = ValueAnimator.ofInt(clScamWarning.measuredHeight, 0)
            }catch (e: IllegalStateException){
                Log.d("TESTER", "MainActivity T01 e : $e")
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "T01")
                    recordException(e)
                }
                // 100 dp converted to pixels with the device density; at density 2.0 this gives
                // 200 px, so the collapse runs from 200 to 0.
                val alternativeHeight = 100
                val realHeightInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alternativeHeight.toFloat(), resources.displayMetrics).toInt()
                // If we failed to get clScamWarning size we use alternativeHeight instead
                objectAnimator = ValueAnimator.ofInt(realHeightInPixels, 0)
            }

            // Each frame writes the animated Int into layoutParams.height and reassigns the params
            // so the parent lays the card out again at its new height.
            objectAnimator.addUpdateListener { valueAnimator ->
                val params: ViewGroup.LayoutParams = clScamWarning.layoutParams
                params.height = valueAnimator.animatedValue as Int
                clScamWarning.layoutParams = params
            }
            objectAnimator.addListener(object : Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {}

                // GONE takes the card out of layout once its height has reached 0, and the stored
                // flag makes the check above hide it on later creations.
                override fun onAnimationEnd(animation: Animator) {
                    clScamWarning.visibility = View.GONE

                    storageIO.editSharedPreferencesBoolean("com.evvito.bazar.scamWarning", true)
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}

            })
            objectAnimator.duration = 400
            objectAnimator.start()
        }

        val flScamWarningViewMore: FrameLayout = inflated.findViewById(R.id.fl_scam_warning_view_more)
        // Opens the FAQ web view on the help article named by the slug extra.
        flScamWarningViewMore.setOnClickListener {
            val intent = Intent(activity, FAQWebViewActivity::class.java)
            intent.putExtra("slug","/help/безопасност-при-сключване-на-сделки")
            activity.startActivity(intent)
        }
    }

    /**
     * Prepares the history, recently viewed and preferred sections with empty placeholders and
     * then loads their data. The data can reach buildHomeComponents through the LiveData observer
     * or through the viewHomeComponents callback, and each path clears isChildActivityLoadingData
     * afterwards.
     */
    private fun displayHomeComponents(inflated: View){
        val activityContext = this

        //---USER HISTORY---
        val llUserHistoryHome: LinearLayout = inflated.findViewById(R.id.ll_user_history_home)
        val rvUserHistoryHome: RecyclerView = inflated.findViewById(R.id.rv_user_history_home)
        rvUserHistoryHome.layoutManager = LinearLayoutManager(activityContext)
        // An empty list keeps the RecyclerView usable until buildHomeComponents swaps in real
        // data.
        rvUserHistoryHome.adapter = HistoryListAdapter(activityContext, R.layout.main_history_list_item, arrayListOf())
        val hsvLoadingUserHistoryHome: HorizontalScrollView = inflated.findViewById(R.id.hsv_loading_user_history_home)
        // Returning true consumes every touch, so the loading placeholder row cannot be scrolled;
        // the same is done for the recently viewed placeholder.
        hsvLoadingUserHistoryHome.setOnTouchListener { _, _ -> true }

        //---RECENTLY VIEWED---
        val llRecentlyViewed: LinearLayout = inflated.findViewById(R.id.ll_recently_viewed)
        val rvRecentlyViewed: RecyclerView = inflated.findViewById(R.id.rv_recently_viewed)
        rvRecentlyViewed.layoutManager = LinearLayoutManager(activityContext)
        rvRecentlyViewed.adapter = GenericAdsListAdapter(activityContext, arrayListOf(), R.layout.generic_ads_list_item)
        val hsvLoadingRecentlyViewed: HorizontalScrollView = inflated.findViewById(R.id.hsv_loading_recently_viewed)
        hsvLoadingRecentlyViewed.setOnTouchListener { _, _ -> true }

        //---PREFERRED---
        val llPreferred: LinearLayout = inflated.findViewById(R.id.ll_preferred)
        val rvPreferred: RecyclerView = inflated.findViewById(R.id.rv_preferred)
        // Two columns; buildHomeComponents sets the same grid again together with the real
        // adapter.
        rvPreferred.layoutManager = GridLayoutManager(activityContext, 2)
        rvPreferred.adapter = PreferredAdsListAdapter(activityContext, arrayListOf())
        val llLoadingPreferred: LinearLayout = inflated.findViewById(R.id.ll_loading_preferred)

        val dictionaryViewModel = DictionaryViewModel(activityContext)
        // second is looked at only when first is null, and a non-null second hides all three
        // sections. The loading flag is cleared in every case, including when both parts are null.
        dictionaryViewModel.viewHomeComponentsMutableData.observe(this) { (first, second) ->
            // Show history and viewed ads if there are any
            if (first != null) {
                val (localhUserHistoryArrayList, lastViewedAdsArrayList, preferredSearchResultsArrayList) = first
                buildHomeComponents(
                    Triple(localhUserHistoryArrayList, lastViewedAdsArrayList, preferredSearchResultsArrayList),
                    llUserHistoryHome,
                    rvUserHistoryHome,
                    llRecentlyViewed,
                    rvRecentlyViewed,
                    rvPreferred,
                    hsvLoadingUserHistoryHome,
                    hsvLoadingRecentlyViewed,
                    llLoadingPreferred
                )
            }else{
                if(second != null){
                    llUserHistoryHome.visibility = View.GONE
                    llRecentlyViewed.visibility = View.GONE
                    llPreferred.visibility = View.GONE
                }
            }
            isChildActivityLoadingData = false
        }

        // The three stored arrays are removed before the load below only when this activity is the
        // root of its task; in that case the loading flag stays true until a result arrives.
        if(isTaskRoot){
            val homeComponentsIO = HomeComponentsIO(activityContext)
            // Delete history and all viewed ads history
            homeComponentsIO.deleteJsonArray("mySearchHistory")
            homeComponentsIO.deleteJsonArray("lastViewedAds")
            homeComponentsIO.deleteJsonArray("preferredAds")
        }else{
            // Set the child activity data as loaded
            isChildActivityLoadingData = false
        }
        // Load home components data
        dictionaryViewModel.viewHomeComponents(true, true, true) {
            // The callback passes the triple directly, in the same shape the observer rebuilds
            // from first.
            buildHomeComponents(
                it,
                llUserHistoryHome,
                rvUserHistoryHome,
                llRecentlyViewed,
                rvRecentlyViewed,
                rvPreferred,
                hsvLoadingUserHistoryHome,
                hsvLoadingRecentlyViewed,
                llLoadingPreferred
            )
            // Set the child activity data as loaded after child view loading is done
            isChildActivityLoadingData = false
        }
    }

    /**
     * Wires the floating ad-creation button. Its click depends on the login state at click time,
     * and its visibility follows the scroll position of nsvMain, which is also forwarded to the
     * top navigation on every scroll.
     */
    private fun loadFloatingButtonsLogic(inflated: View, nsvMain: NestedScrollView){
        //---FLOATING BUTTONS---
        val mainFloatingButtonsLinearLayout: LinearLayout = inflated.findViewById(R.id.ll_main_floating_buttons)
        // Remembers the last requested state so that the show or hide animation starts only on a
        // change and not on every scroll event.
        var currentlyShown = false

        // Full display height in pixels from the system resources, used as the visible window size
        // in the bottom cut-off below.
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels

        // Open ad creation on floating button click, or login when logged out
        val activity = this
        mainFloatingButtonsLinearLayout.setOnClickListener {
            val loginTokenIO = LoginTokenIO(filesDir)
            // A new LoginTokenIO is read on each click, so a login made elsewhere takes effect
            // without recreating this screen.
            if(!loginTokenIO.isLoggedIn()){
                val intent = Intent(activity, LoginActivity::class.java)
                activity.startActivity(intent)
            }else{
                // Start create ad activity
                val intent = Intent(activity, AdCreateActivity::class.java)
                activity.startActivity(intent)
            }
        }

        // Add listener to show or hide the floating buttons depending on scroll position
        nsvMain.setOnScrollChangeListener { scrollView: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            topNavigationGenericThreeFragmentCommunicatorViewModel.triggerScroll(scrollY)
            // from specific scroll top distance we display or hide the floating button
            // we subtract the real bottom offset too for the specific animation
            val bottomOffset = scrollView.getChildAt(0).height - screenHeight - 600
            // The buttons show strictly between 480 px and bottomOffset. For example, 5000 px of
            // content on a 2000 px screen gives bottomOffset 2400, so they show for scrollY 481 to
            // 2399 and hide outside that range. At exactly 480 or 2400 neither branch runs and the
            // current state is kept.
            if (!currentlyShown && scrollY > 480 && scrollY < bottomOffset) {
                // Start show floating buttons animation
                currentlyShown = true
                genericViewAnimations.animateOnScrollButtons(true, mainFloatingButtonsLinearLayout) {}
            } else if (currentlyShown && (scrollY < 480 || scrollY > bottomOffset)) {
                // Start hide floating buttons animation
                currentlyShown = false
                genericViewAnimations.animateOnScrollButtons(false, mainFloatingButtonsLinearLayout) {}
            }
        }
    }

    /**
     * Reacts to favourites create and delete results. Updating the adapter requires
     * preferredAdsListAdapter, so a success that arrives before the home components are built
     * drops into the else branch, where feedback appears only if an error part is present.
     */
    private fun loadFavouritesViewModelObservers(){
        // Add observer for ad added to favourites
        favouritesViewModel.adAddedToFavouritesResponseMutableData.observe(this) { (first, second) ->
            if (first != null && preferredAdsListAdapter != null) {
                // We trigger favourites creation in adapter, and we also display feedback
                preferredAdsListAdapter!!.communicatorViewModel.triggerFavouritesCreationInAdapter(first.third, first.second)
                // Each result adds a new BottomFeedbackFragment to the bottom navigation
                // container.
                supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(getString(R.string.ad_added_to_favourites_text))
                ).commit()
            } else {
                // On a creation failure the message shown is second.first, while the deletion
                // observer below passes second itself.
                if (second != null) {
                    supportFragmentManager.beginTransaction().add(
                        R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(second.first)).commit()
                }
            }
        }
        // Add observer for favourites deletion
        favouritesViewModel.favouritesDeleteResponseMutableData.observe(this) { (first, second) ->
            if (first != null && preferredAdsListAdapter != null) {
                // We trigger favourites deletion in adapter, and we also display feedback
                preferredAdsListAdapter!!.communicatorViewModel.triggerFavouritesDeletionInAdapter(first.second)
                supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(getString(R.string.ad_removed_from_favourites_text))
                ).commit()
            } else {
                if(second != null){
                    supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(second)).commit()
                }
            }
        }
    }

    /**
     * Bottom shortcut buttons that open the categories root, a search limited to premium ads, and
     * the stores list.
     */
    private fun loadBottomButtonsLogic(inflated: View){
        val activity = this

        // Open the categories screen
        val llSearchCategory: LinearLayout = inflated.findViewById(R.id.ll_choose_category)
        llSearchCategory.setOnClickListener {
            activity.intent = Intent(activity, CategoriesActivity::class.java)
            activity.intent.putExtra("categoryId", 1)
            activity.startActivity(activity.intent)
        }

        // Open the search screen with predefined parameters for displaying promo ads
        val llSearchPromoAds: LinearLayout = inflated.findViewById(R.id.ll_search_promo_ads)
        llSearchPromoAds.setOnClickListener {
            val intent = Intent(activity, SearchActivity::class.java)
            // Define filters list which will be saved into history and displayed
            val parametersHashMap = linkedMapOf<String, SealedAdValueData<*>>(
                "premium" to SealedAdValueData.AdIntValueData(1)
            )
            // The single filter premium = 1 is wrapped in SealedAdValueDataClass and sent under
            // the parametersHashMap key; linkedMapOf keeps the filters in insertion order.
            val dataClass = SealedAdValueDataClass(parametersHashMap)
            intent.putExtra("parametersHashMap", dataClass)
            activity.startActivity(intent)
        }

        // Open the stores screen
        val llPopularShops: LinearLayout = inflated.findViewById(R.id.ll_popular_users)
        llPopularShops.setOnClickListener{
            // Display all stores
            val intent = Intent(activity, StoresActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Shows the Friday Bazaar countdown banner while the bazaar has not started. The observer is
     * registered before getFridayBazaarInformation is called at the end, so the result is
     * delivered to it. An error hides the banner and shows feedback instead.
     */
    private fun displayFridayBazaarInformationContent(inflated: View, adsFridayBazaarViewModel: AdsFridayBazaarViewModel){
        val llFridayBazaarCountDownWrapper: LinearLayout = inflated.findViewById(R.id.ll_main_friday_bazaar_countdown_wrapper)

        adsFridayBazaarViewModel.fridayBazaarInformationMutableData.observe(this) { (first, second) ->
            if (first != null) {
                // first.first is destructured into a flag and the seconds remaining; the countdown
                // runs only when the flag is false and the seconds are below 359999.
                val (boolean, secondsTillBazaarStart) = first.first
                val activity = this@MainActivity

                // Display friday bazaar countdown timer only if the current Friday Bazaar has not
                // started yet
                if (secondsTillBazaarStart < 359999 && !boolean) {
                    // For example, 3725 seconds become 3,725,000 ms, and a tick with 3,725,000 ms
                    // left shows 01:02:05 (3725/3600 = 1, 125/60 = 2, 125%60 = 5).
                    val millisecondsTillBazaarStart = (secondsTillBazaarStart * 1000).toLong()
                    // Ticks every 1000 ms, and each tick looks the text view up again from
                    // inflated.
                    val fridayBazaarCountDownTimer = object : CountDownTimer(millisecondsTillBazaarStart, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // Display the remaining time as hh:mm:ss
                            val secondsLeft = millisUntilFinished / 1000
                            inflated.findViewById<TextView>(R.id.tv_main_friday_bazaar_countdown).text =
                                String.format("%02d:%02d:%02d", secondsLeft / 3600, (secondsLeft % 3600) / 60, secondsLeft % 60)
                        }

                        // Hides the whole banner when the countdown reaches zero.
                        override fun onFinish() {
                            inflated.findViewById<LinearLayout>(R.id.ll_main_friday_bazaar_countdown_wrapper).visibility = View.GONE
                        }
                    }
                    // Countdown timer starts
                    activeFridayBazaarCountDownTimer?.cancel()
                    // The earlier timer has just been cancelled, so if the observer fires again
                    // only one timer keeps writing the text.
                    activeFridayBazaarCountDownTimer = fridayBazaarCountDownTimer
                    fridayBazaarCountDownTimer.start()

                    // Percentage icon
                    Glide.with(this@MainActivity)
                        .load(R.drawable.friday_bazaar_gif_small_yellow)
                        .into(inflated.findViewById<ImageView>(R.id.iv_main_percentage_gif))

                    // Animate friday bazaar banner
                    val tvBigDiscounts: TextView = inflated.findViewById(R.id.tv_main_activity_big_discounts)
                    val tvEveryLastFriday: TextView = inflated.findViewById(R.id.tv_main_activity_bazaar_every_last_friday)
                    val scaleDownAnimation = AnimationUtils.loadAnimation(this@MainActivity, R.anim.friday_bazaar_scale_down)
                    val scaleUpAnimation = AnimationUtils.loadAnimation(this@MainActivity, R.anim.friday_bazaar_scale_up)
                    // Tracks which text is on screen. It starts as true, so the first branch of
                    // the start-up block below is the one taken.
                    var bigDiscountsUp = true

                    // The two animations chain into an endless loop: the end of a scale-up starts
                    // a scale-down on the visible text, and the end of a scale-down swaps
                    // visibility and scales the other text up.
                    scaleDownAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {}

                        override fun onAnimationEnd(animation: Animation?) {
                            // Swap the displayed banner text and scale the other one up
                            if (bigDiscountsUp) {
                                bigDiscountsUp = false
                                tvBigDiscounts.visibility = View.GONE
                                tvEveryLastFriday.visibility = View.VISIBLE
                                tvEveryLastFriday.startAnimation(scaleUpAnimation)
                            } else {
                                bigDiscountsUp = true
                                tvEveryLastFriday.visibility = View.GONE
                                tvBigDiscounts.visibility = View.VISIBLE
                                tvBigDiscounts.startAnimation(scaleUpAnimation)
                            }
                        }

                        override fun onAnimationRepeat(animation: Animation?) {}
                    })
                    scaleUpAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {}

                        override fun onAnimationEnd(animation: Animation?) {
                            // Scale down the currently displayed banner text
                            if (bigDiscountsUp) {
                                tvBigDiscounts.startAnimation(scaleDownAnimation)
                            } else {
                                tvEveryLastFriday.startAnimation(scaleDownAnimation)
                            }
                        }

                        override fun onAnimationRepeat(animation: Animation?) {}
                    })

                    // Because bigDiscountsUp is true here, the loop starts by hiding the second
                    // text and scaling up the first.
                    if (bigDiscountsUp) {
                        tvEveryLastFriday.visibility = View.GONE
                        tvBigDiscounts.startAnimation(scaleUpAnimation)
                    } else {
                        tvEveryLastFriday.startAnimation(scaleUpAnimation)
                    }

                    // Launch friday bazaar information activity on click
                    llFridayBazaarCountDownWrapper.setOnClickListener {
                        // This listener is set only in the countdown case, so a hidden wrapper
                        // gets no click action.
                        val intent = Intent(activity, FridayBazaarInformationActivity::class.java)
                        activity.startActivity(intent)
                    }
                } else {
                    // Hidden when the flag is true or when the seconds are 359999 or more.
                    llFridayBazaarCountDownWrapper.visibility = View.GONE
                }
            } else {
                if(second != null){
                    // Hide the countdown banner
                    llFridayBazaarCountDownWrapper.visibility = View.GONE
                    // Display error snack bar
                    supportFragmentManager.beginTransaction().add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(second)
                    ).commit()
                }
            }
        }
        // Get Friday Bazaar information
        adsFridayBazaarViewModel.getFridayBazaarInformation()
    }

    /**
     * Handles a launch URI carrying sales feedback parameters. The observer is attached before the
     * request so that the response is handled.
     */
    private fun loadSalesFeedbackLogic(){
        val adsViewModel = AdsViewModel(this)

        // intent.data is the URI this activity was launched with, and it is null for a plain
        // launch.
        val data = intent?.data

        // Add observer for sales feedback
        adsViewModel.salesFeedbackResponseMutableData.observe(this, SalesFeedbackLogicHandler(FirebaseUtilities(), this))

        if (data != null) {
            if(data.toString().contains("/ads/deal")){
                // Parameters are taken by position, not by name. For example, a URI ending in
                // /ads/deal?x=12&y=ab splits into [x=12, y=ab] and leads to salesFeedback("12",
                // "ab"); anything after the second parameter is ignored.
                val dataList: List<String> = data.toString().substringAfter("?").split("&")

                // Both query parameters are needed for the sales feedback request
                if (dataList.size > 1) {
                    adsViewModel.salesFeedback(dataList[0].substringAfter("="), dataList[1].substringAfter("="))
                }
            }
        }
    }

    /**
     * Fills the three home sections from the triple of history, last viewed ads and preferred ads.
     * Every run replaces the adapters, stores the new preferred adapter for the favourites
     * observers, and finally hides the loading placeholders.
     */
    private fun buildHomeComponents(
        homeComponents: Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>,
        llUserHistoryHome: LinearLayout,
        rvUserHistoryHome: RecyclerView,
        llRecentlyViewed: LinearLayout,
        rvRecentlyViewed: RecyclerView,
        rvPreferred: RecyclerView,
        hsvLoadingUserHistoryHome: HorizontalScrollView,
        hsvLoadingRecentlyViewed: HorizontalScrollView,
        llLoadingPreferred: LinearLayout
    ){
        val localhUserHistoryArrayList = homeComponents.first

        val historyListDataArrayList: ArrayList<HistoryListData> = arrayListOf()
        // Each HistoryData becomes a HistoryListData that shows the magnifier icon for word
        // searches and the filters icon otherwise; the label, parameters and parameter count are
        // passed through.
        localhUserHistoryArrayList.forEach{historyListDataArrayList.add(HistoryListData(it.label, if (it.isSearchingByWord) R.drawable.ic_magnifier_gray_2 else R.drawable.ic_filters_gray, it.parameters, it.parametersCount))}

        val activityContext = this
        // An empty history hides the whole section; otherwise the list is shown horizontally.
        if(historyListDataArrayList.size > 0){
            rvUserHistoryHome.layoutManager = LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false)
            rvUserHistoryHome.adapter = HistoryListAdapter(activityContext, R.layout.main_history_list_item, historyListDataArrayList)
        }else{
            llUserHistoryHome.visibility = View.GONE
        }

        //---LAST VIEWED ADS---
        val lastViewedAdsArrayList = homeComponents.second

        rvRecentlyViewed.layoutManager = LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false)
        rvRecentlyViewed.adapter = GenericAdsListAdapter(activityContext, lastViewedAdsArrayList, R.layout.generic_ads_list_item)
        // The adapter is set even for an empty list, and the section is then hidden.
        if(lastViewedAdsArrayList.isEmpty()){
            llRecentlyViewed.visibility = View.GONE
        }

        val adIdList = lastViewedAdsArrayList.map { it.id }

        //---PREFERRED ADS---
        val preferredSearchResultsArrayList = homeComponents.third

        // The preferred section has no empty check here, so it stays visible with an empty grid;
        // only the error path in displayHomeComponents hides it.
        rvPreferred.layoutManager = GridLayoutManager(activityContext, 2)

        // Each call replaces the field with a new adapter, and the favourites observers forward
        // their results to whichever adapter is current.
        preferredAdsListAdapter = PreferredAdsListAdapter(activityContext, preferredSearchResultsArrayList)
        rvPreferred.adapter = preferredAdsListAdapter

        // Add observers (favourites create & delete) for items in genericAdsAdapter
        loadGenericAdsListAdapterObservers(preferredAdsListAdapter!!)

        //---HIDE LOADING PLACEHOLDERS---
        hsvLoadingUserHistoryHome.visibility = View.GONE
        hsvLoadingRecentlyViewed.visibility = View.GONE
        llLoadingPreferred.visibility = View.GONE
    }

    /**
     * Marks Home as the selected tab in the bottom menu with the icon animation, the orange title
     * colour and the opensans700condensed font.
     */
    private fun animateBottomMenuIcons(){
        //---HOME BUTTON---
        val ivHomeImage: ImageView = findViewById(R.id.iv_home_image)
        animateIcon(ivHomeImage)
        val tvHomeTitle: TextView = findViewById(R.id.tv_home_title)
        val activityContext = this
        tvHomeTitle.setTextColor(ContextCompat.getColor(activityContext, R.color.orange_1))
        tvHomeTitle.typeface = ResourcesCompat.getFont(activityContext, R.font.opensans700condensed)
        // Show the new message indicator when there are unread messages
        genericViewFunctionalities.newMessageNotify(activityContext) { activateIcon ->
            if (activateIcon) {
                // The callback only ever makes the indicator visible; a false result leaves its
                // visibility as it was.
                findViewById<ImageView>(R.id.iv_new_message_indicator).visibility = View.VISIBLE
            }
        }
    }
}
