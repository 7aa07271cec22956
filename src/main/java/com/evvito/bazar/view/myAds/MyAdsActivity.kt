/*
 * Shows the signed-in user's ads in a ViewPager2 with one page per ad status, and keeps the tab
 * bar, pagination, filter bar, batch-action mode, limit banners, discount banner and back
 * navigation in step with the selected page. The count response from AdsViewModel goes to
 * MyAdsCountsHandler along with Ref holders for the tab list, the counter map and the pager
 * adapter. onPageSelected and the tab observers later read those same holders to set chosenEnum
 * and refresh the page. Communicator view models carry events between this activity and its
 * fragments, while chosenEnum and the filter fields are shared state that those observers read.
 * onCreate must finish before the helper methods run, because they use vp2UserAds and
 * fcvMyAdsTabs.
 */
package com.evvito.bazar.view.myAds

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ImageView

import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentContainerView
import androidx.viewpager2.widget.ViewPager2

import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.myAds.MyAdsPagerAdapter
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.PaginationFragment
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.view.TopBatchActionsFragment
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.topNavigation.TopNavigationMyAdsFragment
import com.evvito.bazar.view.wallet.LimitsBuyPackagesActivity
import com.evvito.bazar.viewCommunicators.PaginationCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.myAds.MyAdsCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.myAds.MyAdsMarkAndFiltersFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.myAds.MyAdsTabsFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.PackagesViewModel
import kotlin.jvm.internal.Ref

class MyAdsActivity : GenericActivity() {
    val myAdsTabsFragmentCommunicatorViewModel: MyAdsTabsFragmentCommunicatorViewModel by viewModels()
    private val myAdsCommunicatorViewModel: MyAdsCommunicatorViewModel by viewModels()
    private val paginationCommunicatorViewModel: PaginationCommunicatorViewModel by viewModels()
    /**
     * Current filter state, read when the counts are reloaded, when the filter fragment is rebuilt
     * and when deciding whether swiping is allowed; categoryId 1 together with all flags off is
     * the only state that counts as unfiltered for swiping.
     */
    var search: String? = null
    var promotedPremiumFilter: Boolean = false
    var messagesPremiumFilter: Boolean = false
    var bookmarksPremiumFilter: Boolean = false
    var searchInDescription: Boolean = false
    /**
     * Status of the selected page; it starts at ACTIVE because page 0 always maps to ACTIVE, and
     * observers compare incoming events against it.
     */
    var chosenEnum: AdDataStatusEnum = AdDataStatusEnum.ACTIVE
    var categoryId: Int = 1
    var categoryKey: String? = null
    private lateinit var myAdsMarkAndFiltersFragmentCommunicatorViewModel: MyAdsMarkAndFiltersFragmentCommunicatorViewModel
    private val stubLoaderFragmentCommunicatorViewModel: StubLoaderFragmentCommunicatorViewModel by viewModels()
    private lateinit var fcvMyAdsTabs: FragmentContainerView
    /**
     * Tags used with findFragmentByTag in the back handler to decide which overlay to close first.
     */
    private val myAdsFiltersFragmentTag = "myAdsFiltersFragmentTag"
    private val genericViewFunctionalities = GenericViewFunctionalities()
    val genericViewAnimations = GenericViewAnimations()
    private val myAdsFiltersCategoriesFragmentTag = "myAdsFiltersCategoriesFragmentTag"
    private val batchActionsFragmentTag = "batchActionsFragmentTag"
    private val myAdsMarkAndFiltersFragmentTag = "myAdsMarkAndFiltersFragmentTag"
    lateinit var vp2UserAds: ViewPager2
    /**
     * Public because it is passed to TopNavigationMyAdsFragment, which adds the info fragment
     * under this tag; the back handler later looks it up by the same tag.
     */
    val myAdsInfoFragmentTag = "myAdsInfoFragmentTag"
    private lateinit var markAndFiltersFragment: MyAdsMarkAndFiltersFragment
    /**
     * Stays null until batch mode is entered; the hideActionsList observer removes it only when it
     * is set.
     */
    private var batchActionsFragment: TopBatchActionsFragment? = null
    private var paginationFragment: PaginationFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no stored login token, the user is sent to login, tagged with type userAds; finish
        // plus return stops the rest of the setup from touching views that are never inflated.
        if (LoginTokenIO(filesDir).read().isEmpty()) {
            val loginIntent = Intent(this, LoginActivity::class.java)
            loginIntent.putExtra("type", "userAds")
            startActivity(loginIntent)
            finish()
            return
        }

        val fcvHiddenMiddleContainer = findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container)
        fcvHiddenMiddleContainer.visibility = View.VISIBLE

        // The fragment manager restores added fragments after recreation, so the loader is added
        // only on first creation to avoid stacking a second copy in the container.
        if (savedInstanceState == null) {
            val middleStubLoaderFragment = StubLoaderFragment.newInstance()
            supportFragmentManager.beginTransaction().add(R.id.fcv_hidden_middle_container, middleStubLoaderFragment).commit()
        }

        val vsGeneric = findViewById<ViewStub>(R.id.vs_generic)
        vsGeneric.layoutResource = R.layout.activity_my_ads
        // The inflated layout is kept so that child views such as the tabs container and pager are
        // looked up inside it, and it is also used to hide the keyboard on back.
        val viewStubInflated = vsGeneric.inflate()

        // Deep-link handling: the text after /ads/up/ must parse as an Int, so a data string
        // ending in /ads/up/42 renews ad 42, while a trailing query or a non-numeric id gives null
        // and is ignored.
        intent?.data?.let {
            if (it.toString().contains("/ads/up")) {
                val entry = it.toString().substringAfter("/ads/up/")
                if (entry.toIntOrNull() != null) {
                    val adId = entry.toInt()
                    myAdsCommunicatorViewModel.triggerManualRenew(adId)
                }
            }
        }

        val adsViewModel = AdsViewModel(this)
        val packagesViewModel = PackagesViewModel(this)
        // Ref holders let the handler objects and the lambdas below share one mutable slot, so
        // whatever list is stored in element is the one that page selection and the slide trigger
        // index into.
        val batchActionsAvailableButtons = Ref.ObjectRef<ArrayList<AdDataStatusEnum>>().apply { element = ArrayList() }
        val currentUserAdsCountersHashMap: LinkedHashMap<AdDataStatusEnum, Int> = linkedMapOf()

        if (savedInstanceState == null) {
            val topNavigationMyAdsFragment = TopNavigationMyAdsFragment.newInstance(getString(R.string.ads_header), chosenEnum, myAdsInfoFragmentTag)
            supportFragmentManager.beginTransaction().add(R.id.fcv_top_navigation, topNavigationMyAdsFragment).commit()
        }

        // Replace rather than add, and without the savedInstanceState guard, so that a recreated
        // activity swaps in a fresh tabs fragment instead of stacking a second one.
        supportFragmentManager.beginTransaction().replace(R.id.fcv_user_ads_tabs, MyAdsTabsFragment.newInstance()).commit()

        val nsvUserAds = findViewById<NestedScrollView>(R.id.nsv_user_ads)
        fcvMyAdsTabs = viewStubInflated.findViewById(R.id.fcv_user_ads_tabs)

        // Posted so that it runs after layout; before that, fcvMyAdsTabs.height is still 0 and the
        // margin would be wrong.
        fcvMyAdsTabs.post {
            val layoutParams = fcvHiddenMiddleContainer.layoutParams as ViewGroup.MarginLayoutParams
            nsvUserAds.viewTreeObserver.addOnScrollChangedListener {
                val currentScrollY: Int = nsvUserAds.scrollY

                // Once the scroll passes the tabs' height, the middle container pins to the top;
                // otherwise it sits just below the tabs. With tabs 120 px high, scrollY 150 gives
                // margin 0 and scrollY 80 gives margin 120.
                if (currentScrollY > fcvMyAdsTabs.height && currentScrollY != 0) {
                    layoutParams.topMargin = 0
                } else {
                    layoutParams.topMargin = fcvMyAdsTabs.height
                }
                // Reassigning layoutParams is what makes the view request a new layout with the
                // changed margin.
                fcvHiddenMiddleContainer.layoutParams = layoutParams
            }
            layoutParams.topMargin = fcvMyAdsTabs.height
            fcvHiddenMiddleContainer.layoutParams = layoutParams
        }

        // Reports the scroll offset together with the full content height, taken from the scroll
        // view's single child, to the communicator.
        nsvUserAds.setOnScrollChangeListener { nestedScrollView: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            myAdsCommunicatorViewModel.triggerScroll(scrollY, nestedScrollView.getChildAt(0).height)
        }

        vp2UserAds = viewStubInflated.findViewById(R.id.vp2_user_ads)
        val myAdsPagerAdapter = Ref.ObjectRef<MyAdsPagerAdapter>().apply { element = MyAdsPagerAdapter(this@MyAdsActivity, ArrayList()) }
        vp2UserAds.adapter = myAdsPagerAdapter.element
        // ViewPager2 keeps this many pages on each side of the current one alive, so the status
        // pages are not recreated while the user swipes between them.
        vp2UserAds.offscreenPageLimit = 6

        val firstRun = Ref.BooleanRef().apply { element = true }
        // The observer is registered before the request so that the count response is delivered to
        // MyAdsCountsHandler; firstRun starts true and is handed to it as a shared flag.
        adsViewModel.userAdsCountResponseMutableData.observe(this, FunctionObserver(MyAdsCountsHandler(batchActionsAvailableButtons, currentUserAdsCountersHashMap, firstRun, myAdsPagerAdapter, this)))
        adsViewModel.userAdsCount()

        // --- Start of custom text components ---
        //1. the messages showed prominently on the page
        val myAdsLimitsMessageNotClickable =
            SpannableStringBuilder(getString(R.string.my_ads_limits_message))
        // This span is used only for its drawing: orange colour, the opensans600 font and no
        // underline over the start of the message. Clicks are handled by the separate buy-packages
        // TextView below.
        val buyPackagesClickableSpan = object : ClickableSpan() {
            override fun onClick(tv: View) {}
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@MyAdsActivity, R.color.orange_1)
                ds.typeface = ResourcesCompat.getFont(this@MyAdsActivity, R.font.opensans600)
                ds.isUnderlineText = false
            }
        }
        // The span covers characters 0 to 19 of the resource string, so the styled range depends
        // on the string's length in each language.
        myAdsLimitsMessageNotClickable.setSpan(
            buyPackagesClickableSpan,
            0,
            19,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_my_ads_limits_message).text = myAdsLimitsMessageNotClickable

        val tvUserAdsLimitsBuyPackages = findViewById<TextView>(R.id.tv_user_ads_limits_buy_packages)
        tvUserAdsLimitsBuyPackages.setOnClickListener{
            val intent = Intent(this, LimitsBuyPackagesActivity::class.java)
            startActivity(intent)
        }

        //2. the messages showed when the user has reached the limits of active ads
        val myAdsLimitsInfoMessageNotClickable =
            SpannableStringBuilder(getString(R.string.my_ads_limits_info_message))
        val activatePackagesClickableSpan = object : ClickableSpan() {
            override fun onClick(tv: View) {}
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@MyAdsActivity, R.color.orange_1)
                ds.typeface = ResourcesCompat.getFont(this@MyAdsActivity, R.font.opensans600)
                ds.isUnderlineText = false
            }
        }
        // The same styling is applied to characters 0 to 41 of the limits-info message.
        myAdsLimitsInfoMessageNotClickable.setSpan(
            activatePackagesClickableSpan,
            0,
            41,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_my_ads_limits_info_message).text =
            myAdsLimitsInfoMessageNotClickable

        val tvUserAdsLimitsInfoActivate = findViewById<TextView>(R.id.tv_user_ads_limits_info_activate)
        tvUserAdsLimitsInfoActivate.setOnClickListener {
            // The elvis operator binds tighter than >, so a missing EXPIRING entry counts as 0.
            // With no expiring ads the pager jumps to page 1, otherwise to page 2.
            if (!(currentUserAdsCountersHashMap[AdDataStatusEnum.EXPIRING]?: 0 > 0)) {
                vp2UserAds.currentItem = 1
            } else {
                vp2UserAds.currentItem = 2
            }
        }
        // ---  End of custom text components  ---


        myAdsCommunicatorViewModel.triggerUpdateTabsMutableLiveData.observe(this) {
            vp2UserAds.isUserInputEnabled = true
            adsViewModel.userAdsCount(
                categoryId,
                search,
                promotedPremiumFilter,
                messagesPremiumFilter,
                bookmarksPremiumFilter,
                searchInDescription
            )
        }

        myAdsCommunicatorViewModel.batchActionsReverseMutableLiveData.observe(this)
        {
            val topHiddenContainer = findViewById<FragmentContainerView>(R.id.fcv_hidden_top_container)

            // The top container is slid up by its own height so that it moves out of view above
            // the screen, leaving batch mode visually.
            topHiddenContainer.animate().translationY(-topHiddenContainer.height.toFloat())

            fcvMyAdsTabs.visibility = View.VISIBLE

            findViewById<ConstraintLayout>(R.id.cl_user_ads_mark_and_filters_wrapper).visibility =
                View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_user_ads_selected_decline_wrapper).visibility =
                View.GONE

            // The view is restored first, then the reverse event for the current status is sent.
            myAdsCommunicatorViewModel.reverseTriggerBatchActions(chosenEnum)
        }


        val llLimitsWarning = findViewById<LinearLayout>(R.id.ll_user_ads_limits_warning)
        val llLimitsInfo = findViewById<LinearLayout>(R.id.ll_user_ads_limits_info)

        // These holders are filled by MyAdsLimitsCountersCallback and read on every page change,
        // so the limit banners use the latest package counters.
        val countersRealEstate = Ref.IntRef()
        val usedAdsInRealEstate = Ref.IntRef()
        myAdsCommunicatorViewModel.activePackagesCountersMutableLiveData.observe(this, FunctionObserver(MyAdsLimitsCountersCallback(usedAdsInRealEstate, countersRealEstate, this, llLimitsWarning, llLimitsInfo, currentUserAdsCountersHashMap)))

        vp2UserAds.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Page 0 is always ACTIVE, and every other position indexes the shared tab list,
                // so that list must hold an entry for each page by the time the page is selected.
                chosenEnum = if (position > 0) {
                    batchActionsAvailableButtons.element[position]
                } else {
                    AdDataStatusEnum.ACTIVE
                }

                // The PENDING_PAYMENT count may be null when the map lacks it; limitsNotifications
                // then changes nothing on the ACTIVE tab.
                limitsNotifications(countersRealEstate.element, llLimitsWarning, llLimitsInfo, usedAdsInRealEstate.element, currentUserAdsCountersHashMap[AdDataStatusEnum.PENDING_PAYMENT])

                findViewById<NestedScrollView>(R.id.nsv_user_ads).scrollY = 0

                // chosenEnum is set before these calls because refreshMarkAndFilters and the
                // pagination observer read the field, not the position.
                myAdsTabsFragmentCommunicatorViewModel.optionTrigger(chosenEnum)
                refreshPagination(chosenEnum, currentUserAdsCountersHashMap)
                refreshMarkAndFilters(chosenEnum)
                super.onPageSelected(position)
            }
        })

        myAdsTabsFragmentCommunicatorViewModel.hideActionsListMutableLiveData.observe(this)
        {
            // Swiping between pages is allowed only when no search, no premium filter, no
            // description search and the default category 1 are in effect; otherwise the filtered
            // page stays fixed.
            vp2UserAds.isUserInputEnabled = search.isNullOrEmpty() && !promotedPremiumFilter && !messagesPremiumFilter && !bookmarksPremiumFilter && !searchInDescription && categoryId == 1

            batchActionsFragment?.let {
                supportFragmentManager.beginTransaction()
                    .remove(it)
                    .commit()
            }
        }

        myAdsTabsFragmentCommunicatorViewModel.slideTriggerMutableLiveData.observe(this)
        {
            // indexOf returns -1 for a status that has no page, and that case is ignored so the
            // pager is never given an invalid index.
            val tabIndex = batchActionsAvailableButtons.element.indexOf(it)
            if (tabIndex >= 0) {
                vp2UserAds.currentItem = tabIndex
            }
        }

        myAdsCommunicatorViewModel.slideRefreshLiveData.observe(this, FunctionObserver(MyAdsFiltersCallback(adsViewModel, this)))

        myAdsCommunicatorViewModel.triggerDisplayMutableLiveData.observe(this)
        {
            // Display events carry a status; only the one matching the visible page reaches the
            // loader, so loads on offscreen pages do not toggle it.
            if (chosenEnum == it.first) {
                stubLoaderFragmentCommunicatorViewModel.triggerDisplay(it.second)
            }
        }

        //start if there's a new message indicator
        genericViewFunctionalities.newMessageNotify(this) {
            // The indicator is only ever shown here, never hidden again by this callback.
            if (it) { //new message
                findViewById<ImageView>(R.id.iv_new_message_indicator).visibility = View.VISIBLE
            }
        }
        //end if there's a new message indicator

        //start initialize component with the pricing for renew ads
        val clUserAdsDiscountWrapper = findViewById<ConstraintLayout>(R.id.cl_user_ads_discount_wrapper)
        val tvUserAdsDiscountLabel = findViewById<TextView>(R.id.tv_user_ads_discount_label)
        val tvUserAdsDiscountCountdown = findViewById<TextView>(R.id.tv_user_ads_discount_countdown)
        val tvUserAdsDiscountText = findViewById<TextView>(R.id.tv_user_ads_discount_text)
        val tvUserAdsDiscountPercentage =
            findViewById<TextView>(R.id.tv_user_ads_discount_percentage)

        // The observer is attached before packagesPricing is requested so that the pricing
        // response reaches DiscountBannerCallback with the banner views.
        packagesViewModel.packagesPricingResponseMutableData.observe(this, FunctionObserver(DiscountBannerCallback(tvUserAdsDiscountText, this, clUserAdsDiscountWrapper, tvUserAdsDiscountPercentage, tvUserAdsDiscountLabel, tvUserAdsDiscountCountdown)))
        packagesViewModel.packagesPricing()
        //end initialize component with the pricing for renew ads

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // Back closes one layer at a time, in a fixed priority: info sheet,
                // batch-selection mode, categories list, filters side panel, and only then the
                // screen itself.
                override fun handleOnBackPressed() {
                    val myAdsFiltersFragment =
                        supportFragmentManager.findFragmentByTag(myAdsFiltersFragmentTag)
                    val myAdsFiltersCategoriesFragment = supportFragmentManager.findFragmentByTag(
                        myAdsFiltersCategoriesFragmentTag
                    )
                    val myAdsMarkAndFiltersFragment =
                        supportFragmentManager.findFragmentByTag(myAdsMarkAndFiltersFragmentTag)
                    val myAdsInfoFragment =
                        supportFragmentManager.findFragmentByTag(myAdsInfoFragmentTag)

                    // The info fragment is removed in onAnimationEnd, so it stays attached until
                    // the bottom navigation has finished sliding out.
                    if (myAdsInfoFragment != null) {
                        genericViewAnimations.triggerBackgroundAnimation(
                            com.evvito.bazar.R.color.transparent_100_pct_white,
                            findViewById(com.evvito.bazar.R.id.cl_generic)
                        )

                        val fcvBottomNavigation =
                            findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)
                        val slideOutToBottomFlagMyAdsInfoAnimation: Animation =
                            AnimationUtils.loadAnimation(
                                this@MyAdsActivity,
                                com.evvito.bazar.R.anim.slide_out_from_top_to_bottom
                            )
                        fcvBottomNavigation.animation = slideOutToBottomFlagMyAdsInfoAnimation

                        slideOutToBottomFlagMyAdsInfoAnimation.setAnimationListener(object :
                            Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {}
                            override fun onAnimationRepeat(animation: Animation?) {}
                            override fun onAnimationEnd(animation: Animation?) {
                                supportFragmentManager.beginTransaction()
                                    .remove(myAdsInfoFragment)
                                    .commit()
                            }
                        })
                        fcvBottomNavigation.visibility = View.GONE

                    } else if (myAdsMarkAndFiltersFragment != null && !(fcvMyAdsTabs.visibility == View.VISIBLE)) {
                        myAdsMarkAndFiltersFragmentCommunicatorViewModel.reverseRefreshLayout()
                    } else if (myAdsFiltersCategoriesFragment != null) {
                        supportFragmentManager.beginTransaction().remove(
                            myAdsFiltersCategoriesFragment
                        ).commit()
                    } else if (myAdsFiltersFragment != null) {
                        //hide keyboard when we exit the side navigation bar
                        genericViewFunctionalities.hideKeyboard(
                            this@MyAdsActivity,
                            viewStubInflated
                        )
                        //slide out side navigation
                        genericViewAnimations.animateSideNavigation(
                            false,
                            findViewById(R.id.fcv_side_navigation)
                        ) {
                            // The filters fragment is removed only after the side panel's
                            // slide-out animation completes.
                            supportFragmentManager.beginTransaction()
                                .remove(myAdsFiltersFragment)
                                .commit()
                        }
                    } else {
                        // When this is the only activity in the task, MainActivity is started
                        // first so that back does not leave the app.
                        if (isTaskRoot) {
                            val intent = Intent(this@MyAdsActivity, MainActivity::class.java)
                            startActivity(intent)
                            finish()
                        } else {
                            finish()
                        }
                    }
                }
            })
    }

    /**
     * Walks the entries in insertion order and returns the position of the first matching key, or
     * null when the key is absent; for ACTIVE=3, EXPIRING=0, ARCHIVED=5 the key ARCHIVED gives 2.
     */
    fun getIndexForKey(map: LinkedHashMap<AdDataStatusEnum, Int>, key: AdDataStatusEnum): Int? {
        map.entries.forEachIndexed { index, entry ->
            if (entry.key == key) {
                return index
            }
        }
        return null
    }

    private fun loadPaginationObserver() {
        // refreshPagination can call this on every page change, and the guard keeps a single
        // observer on selectedItem.
        if (paginationCommunicatorViewModel.selectedItem.hasObservers()) return
        // A pagination pick shows the loader for the current tab, asks for the chosen page, then
        // scrolls back to the top.
        paginationCommunicatorViewModel.selectedItem.observe(this)
        { item ->
            myAdsCommunicatorViewModel.triggerDisplay(chosenEnum, true)

            myAdsCommunicatorViewModel.triggerPageChange(item)

            //always scroll to top when pagination is changed
            findViewById<NestedScrollView>(R.id.nsv_user_ads).scrollY = 0
        }
    }

    /**
     * The counter for the status decides pagination at 20 ads per page: 45 ads create a fragment
     * starting at page 1, 20 or fewer ads (including 0) remove any existing one, and a status
     * missing from the map leaves everything as it is.
     */
    fun refreshPagination(enumType: AdDataStatusEnum, countersHashMap: LinkedHashMap<AdDataStatusEnum, Int>) {
        val currentMessagesCount = countersHashMap[enumType] ?: return

        if (currentMessagesCount > 0) { //has ads
            if (currentMessagesCount > 20) {
                // A commit after the state is saved would throw, so in that case the pagination is
                // left unchanged.
                if (!supportFragmentManager.isStateSaved) {
                    paginationFragment = PaginationFragment.newInstance(
                        currentMessagesCount,
                        20,
                        1
                    )
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fcv_user_ads_pagination, paginationFragment!!)
                        .commit()

                    loadPaginationObserver()
                }
            } else if (paginationFragment != null) {
                //ads exist but they don't need to fill more than one bracket, so we kill pagination
                supportFragmentManager.beginTransaction()
                    .remove(paginationFragment!!)
                    .commit()
            }
        } else if (paginationFragment != null) {
            //ads don't exist so there isn't a need for pagination
            supportFragmentManager.beginTransaction()
                .remove(paginationFragment!!)
                .commit()
        }
    }

    /**
     * Only ACTIVE, ARCHIVED and EXPIRING get the mark-and-filters bar; the test reads chosenEnum,
     * while enumType is what the new fragment receives, and callers here pass the same value.
     */
    fun refreshMarkAndFilters(enumType: AdDataStatusEnum) {
        if (chosenEnum == AdDataStatusEnum.ACTIVE || chosenEnum == AdDataStatusEnum.ARCHIVED || chosenEnum == AdDataStatusEnum.EXPIRING) {
            markAndFiltersFragment = MyAdsMarkAndFiltersFragment.newInstance(
                categoryId,
                categoryKey,
                enumType,
                search,
                promotedPremiumFilter,
                messagesPremiumFilter,
                bookmarksPremiumFilter,
                searchInDescription,
                myAdsFiltersFragmentTag,
                myAdsFiltersCategoriesFragmentTag
            )
            // The fragment is replaced under its tag so that the back handler can find it; this
            // commit allows state loss, unlike the removal below.
            supportFragmentManager.beginTransaction().replace(
                R.id.fcv_user_ads_mark_and_filters,
                markAndFiltersFragment,
                myAdsMarkAndFiltersFragmentTag
            ).commitAllowingStateLoss()

            markAndFiltersFragmentStartObservers()
        } else {
            // Other statuses remove the fragment created on an earlier call.
            supportFragmentManager.beginTransaction().remove(markAndFiltersFragment).commit()
        }
    }

    /**
     * The communicator comes from the newly created fragment, so observers must be attached again
     * every time the fragment is replaced.
     */
    private fun markAndFiltersFragmentStartObservers() {
        myAdsMarkAndFiltersFragmentCommunicatorViewModel =
            markAndFiltersFragment.getCommunicatorViewModel()

        myAdsMarkAndFiltersFragmentCommunicatorViewModel.mutableRefreshLayout.observe(this)
        {
            // Entering batch mode hides the tabs and the filter bar, shows the selected/decline
            // bar, adds the batch-actions fragment under its tag and locks swiping so that the
            // selection stays on one page.
            fcvMyAdsTabs.visibility = View.GONE

            findViewById<ConstraintLayout>(R.id.cl_user_ads_mark_and_filters_wrapper).visibility =
                View.GONE

            findViewById<ConstraintLayout>(R.id.cl_user_ads_selected_decline_wrapper).visibility =
                View.VISIBLE

            batchActionsFragment = TopBatchActionsFragment.newInstance(chosenEnum, null)
            supportFragmentManager.beginTransaction().add(
                R.id.fcv_hidden_top_container,
                batchActionsFragment!!,
                batchActionsFragmentTag
            ).commit()

            vp2UserAds.isUserInputEnabled = false

            myAdsCommunicatorViewModel.triggerBatchActions(chosenEnum)
        }

        myAdsMarkAndFiltersFragmentCommunicatorViewModel.mutableReverseRefreshLayout.observe(this)
        {
            // Leaving batch mode restores the tabs and filter bar, resets the marked counter text,
            // unlocks swiping and slides the top container out, mirroring the batchActionsReverse
            // observer in onCreate.
            fcvMyAdsTabs.visibility = View.VISIBLE

            findViewById<ConstraintLayout>(R.id.cl_user_ads_mark_and_filters_wrapper).visibility =
                View.VISIBLE

            findViewById<ConstraintLayout>(R.id.cl_user_ads_selected_decline_wrapper).visibility =
                View.GONE

            findViewById<TextView>(R.id.tv_marked_ads_counter).text =
                getString(R.string.conversations_zero_marked_conversations)
            vp2UserAds.isUserInputEnabled = true
            val topHiddenContainer = findViewById<FragmentContainerView>(R.id.fcv_hidden_top_container)
            topHiddenContainer.animate().translationY(-topHiddenContainer.height.toFloat())
            myAdsCommunicatorViewModel.reverseTriggerBatchActions(chosenEnum)
        }
    }


    fun limitsNotifications(
        counters: Int,
        llLimitsWarning: LinearLayout,
        llLimitsInfo: LinearLayout,
        usedRealEstateCounter: Int,
        pendingPaymentCountersHashMap: Int? = 0
    ) {
        // Banners apply only once 3 or more real-estate ads are used; below that, both banners are
        // hidden on every tab.
        if (usedRealEstateCounter >= 3) {
            if (AdDataStatusEnum.ACTIVE == chosenEnum) {
                //when the user has reached the limit of the Real Estate category,
                //we check if there are counters left and ads pending payment,
                //so that another ad can still be activated
                if (pendingPaymentCountersHashMap != null) {
                    // On ACTIVE with used 3, counters 2 and pending 1, the info banner shows with
                    // its activate button; with counters 0 or pending 0, the warning shows
                    // instead.
                    if (counters > 0 && pendingPaymentCountersHashMap > 0) {
                        //another budget to activate another ad is available
                        llLimitsWarning.visibility = View.GONE
                        llLimitsInfo.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_user_ads_limits_info_activate).visibility =
                            View.VISIBLE
                    } else {
                        //the user has reached the limit of active ads, and there isn't
                        //another limit to activate another ad available
                        //notify the user he has reached the limit
                        llLimitsWarning.visibility = View.VISIBLE
                        llLimitsInfo.visibility = View.GONE
                    }
                }
            } else if (AdDataStatusEnum.PENDING_PAYMENT == chosenEnum) {
                // On PENDING_PAYMENT, the info banner shows without the activate button only when
                // both counts are positive; otherwise the banners keep their previous state.
                if (pendingPaymentCountersHashMap != null && pendingPaymentCountersHashMap > 0 && counters > 0) {
                    llLimitsWarning.visibility = View.GONE
                    llLimitsInfo.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_user_ads_limits_info_activate).visibility =
                        View.GONE
                }
            } else {
                //the other tabs show no limit notifications
                llLimitsWarning.visibility = View.GONE
                llLimitsInfo.visibility = View.GONE
            }
        } else {
            llLimitsWarning.visibility = View.GONE
            llLimitsInfo.visibility = View.GONE

        }
    }
}
