package com.evvito.bazar.view.myAds

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdActivationCheckupTypeEnum
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.AdPromotionCheckupTypeEnum
import com.evvito.bazar.entity.AdRenewCheckupTypeEnum
import com.evvito.bazar.entity.PackagesCountersData
import com.evvito.bazar.entity.PackagesEnum
import com.evvito.bazar.entity.myAds.MyAdsListData
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.myAds.MyAdsListAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.adUpsert.AdCreateActivity
import com.evvito.bazar.view.adUpsert.AdUpdateActivity
import com.evvito.bazar.view.help.FAQPremiumActivity
import com.evvito.bazar.view.wallet.WalletActivity
import com.evvito.bazar.viewModel.AdsFridayBazaarViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.PackagesViewModel
import com.evvito.bazar.viewModel.UserViewModel
import kotlin.jvm.internal.Ref

/**
 * Shows one tab of the user's own ads, chosen by adDataStatusEnum, and reacts to every list action
 * (renew, promote, archive, delete, activate, batch actions) by reloading the current page with
 * the stored filters.
 */
class MyAdsFragment : Fragment() {

    private var type: String? = null
    /**
     * Never reassigned in this class, so every request sends 0 as the limit.
     */
    private var limit: Int = 0
    /**
     * Last page reported by the communicator; action reloads reuse it so the user stays on the
     * same page.
     */
    private var currentPage: Int = 0

    private var adsList: ArrayList<MyAdsListData>? = null;

    private var freeAdsInRealEstate: Int = 0
    private var packagesCounters: PackagesCountersData? = null
    private var isPremium: Boolean = false
    private var isFridayBazaar: Boolean = false

    private lateinit var adsViewModel: AdsViewModel
    private lateinit var currentActivity: FragmentActivity
    private lateinit var currentContext: Context
    private lateinit var clGeneric: ConstraintLayout


    private lateinit var adDataStatusEnum: AdDataStatusEnum

    private lateinit var rvUserAdsList: RecyclerView;
    private lateinit var myAdsListAdapter: MyAdsListAdapter;

    private lateinit var localInflater: LayoutInflater

    /**
     * Read by the refused-reason popup for its edit button and title text.
     */
    private var adId: Int? = null
    private var adTitle: String? = null

    private val genericViewFunctionalities = GenericViewFunctionalities()
    private val genericViewAnimations = GenericViewAnimations()

    /**
     * These filter fields are written only by the filters observer and are reused by every later
     * reload, so one filter change carries over to page changes and post-action refreshes.
     */
    private var promotedPremiumFilter: Boolean = false
    private var messagesPremiumFilter: Boolean = false
    private var bookmarksPremiumFilter: Boolean = false

    private var finalSearch: String? = null
    private var finalCategoryId: Int? = null

    private var currentView: View? = null

    companion object {
        @JvmStatic
        fun newInstance(adDataStatusEnum: AdDataStatusEnum) =
            MyAdsFragment().apply {
                // The status is set as a plain field, not through arguments, so the fragment must
                // be created through newInstance; reading the lateinit field in onViewCreated
                // throws otherwise.
                this.adDataStatusEnum = adDataStatusEnum
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        currentView = view

        currentActivity = requireActivity();
        currentContext = view.context

        /** View for promoting an ad logic procedure. */
        localInflater = currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Promote and renew popup views are inflated once per view creation and reused for every
        // popup of that kind; the activation and refused-reason views are inflated fresh each
        // time.
        val promoteAdCheckupPopupWindowView = localInflater.inflate(R.layout.popup_window_own_ad_promote_checkup, null)

        /** View for the dialog that comes after the promotion. */
        val promoteAdResponsePopupWindowView = localInflater.inflate(R.layout.popup_window_own_ad_promote_checkup_response, null)

        /** View for renewing an ad. */
        val renewAdCheckupResponsePopupWindowView = localInflater.inflate(R.layout.popup_window_own_ad_renew_checkup, null)

        clGeneric = currentActivity.findViewById(R.id.cl_generic)

        // The request is sent near the end of onViewCreated; until its answer arrives
        // isFridayBazaar stays false.
        var adsFridayBazaarViewModel = AdsFridayBazaarViewModel(view.context)
        // The flag is only ever set to true here, never back to false, and each adapter copies its
        // value at construction, so adapters built before this answer keep false until the next
        // rebuild.
        adsFridayBazaarViewModel.viewCurrentAndNextFridayBazaarMutableData.observe(context as LifecycleOwner) {
            if (null != it.first) {
                if (null != it.first!!.first) {
                    isFridayBazaar = true
                }
            }
        }

        rvUserAdsList = view.findViewById(R.id.rv_user_ads_list) as RecyclerView
        rvUserAdsList.layoutManager = LinearLayoutManager(view.context)
        // Empty placeholder adapter so the list has an adapter before the first response;
        // isFridayBazaar is still false at this point.
        rvUserAdsList.adapter = MyAdsListAdapter(view.context, ArrayList(), adDataStatusEnum, false, isFridayBazaar)

        // Stored current user, read below to decide whether the expiring tab may list ads.
        val io = CurrentUserIO(view.context.filesDir)

        // Turns the tab status into the type string the list request filters on; a status with no
        // branch here leaves type null.
        when(adDataStatusEnum) {
            AdDataStatusEnum.ACTIVE -> {
                type = AdDataStatusEnum.getString(AdDataStatusEnum.ACTIVE)
            }

            AdDataStatusEnum.PENDING_PAYMENT -> {
                type = AdDataStatusEnum.getString(AdDataStatusEnum.PENDING_PAYMENT)
            }

            AdDataStatusEnum.ARCHIVED -> {
                type = AdDataStatusEnum.getString(AdDataStatusEnum.ARCHIVED)
            }
            AdDataStatusEnum.WAITING -> {
                type = AdDataStatusEnum.getString(AdDataStatusEnum.WAITING)
            }
            AdDataStatusEnum.EXPIRING -> {
                type = AdDataStatusEnum.getString(AdDataStatusEnum.EXPIRING)
            }
            AdDataStatusEnum.REFUSED -> {
                type = AdDataStatusEnum.getString(AdDataStatusEnum.REFUSED)
            }
            AdDataStatusEnum.STOPPED -> {
                type = AdDataStatusEnum.getString(AdDataStatusEnum.STOPPED)
            }
        }

        var userViewModel = UserViewModel(view.context)

        val packagesViewModel = PackagesViewModel(view.context)

        adsViewModel = AdsViewModel(view.context)

        // A captured local, not a field: the filters observer updates it and every reload closure
        // below reads the updated value because they share the same variable.
        var searchInDescription = false

        // Observers here are tied to the fragment's context, which is the host activity, so they
        // stay registered for the activity's lifetime rather than this view's.
        getMyAdsCommunicatorViewModel().currentPageMutableLiveData.observe(context as LifecycleOwner) {
            currentPage = it
            adsViewModel.userAdsWithParams(
                page = currentPage,
                limit = limit,
                type = type,
                categoryId = finalCategoryId,
                query = finalSearch,
                isPromoted = promotedPremiumFilter,
                hasMessages = messagesPremiumFilter,
                isBookmarked = bookmarksPremiumFilter,
                searchInDescription = searchInDescription,
            )
        }

        // Filters are stored before the request so later page changes and action reloads send the
        // same filters; the request itself always restarts at page 1.
        getMyAdsCommunicatorViewModel().filtersItemMutableLiveData.observe(context as LifecycleOwner) {

            promotedPremiumFilter = it.promoted
            messagesPremiumFilter = it.messages
            bookmarksPremiumFilter = it.bookmarks
            searchInDescription = it.searchInDescription
            finalSearch = it.search
            finalCategoryId = it.categoryId

            adsViewModel.userAdsWithParams(
                page = 1,
                limit = limit,
                type = type,
                categoryId = it.categoryId,
                query = it.search,
                isPromoted = it.promoted,
                hasMessages = it.messages,
                isBookmarked = it.bookmarks,
                searchInDescription = it.searchInDescription,
            )

            // Passes the same filter values on to the communicator.
            getMyAdsCommunicatorViewModel().slideRefresh(
                categoryId = it.categoryId,
                search = it.search,
                isPromoted = it.promoted,
                hasMessages = it.messages,
                isBookmarked = it.bookmarks,
                searchInDescription = it.searchInDescription
            )


        }


        /** Switching the list into the batch selection mode. */
        getMyAdsCommunicatorViewModel().triggerBatchActionsMutableLiveData.observe(context as LifecycleOwner) { boolean ->
            if (null != adsList) {
                // The tabs container is hidden while selecting; it is shown again only by the
                // batch result observers after a successful premium batch action.
                currentActivity.findViewById<FragmentContainerView>(R.id.fcv_user_ads_tabs).visibility = View.GONE

                // Rebuilt from the cached list with selection mode on, so no new request is made;
                // nothing happens before the first list response has set adsList.
                myAdsListAdapter = MyAdsListAdapter(
                    view.context,
                    adsList as ArrayList<MyAdsListData>,
                    adDataStatusEnum,
                    true,
                    isFridayBazaar
                )
                rvUserAdsList.layoutManager = LinearLayoutManager(view.context)
                rvUserAdsList.adapter = myAdsListAdapter

                loadUserAdsListAdapterObservers(view)

                // Each new adapter has its own communicatorViewModel, so count and selected-id
                // observers must be attached to every adapter built in batch mode.
                myAdsListAdapter.communicatorViewModel.mutableCountLiveData.observe(view.context as LifecycleOwner, adapterCountObserver(this))

                myAdsListAdapter.communicatorViewModel.mutableAdsIdsListLiveData.observe(view.context as LifecycleOwner, adapterAdsIdsObserver(this))
            }

        }

        /** Switching the list back from the batch selection mode. */
        getMyAdsCommunicatorViewModel().reverseTriggerBatchActionsMutableLiveData.observe(context as LifecycleOwner) { boolean ->

            if (null != adsList) {
                myAdsListAdapter = MyAdsListAdapter(
                    view.context,
                    adsList as ArrayList<MyAdsListData>,
                    adDataStatusEnum,
                    false,
                    isFridayBazaar
                )
                rvUserAdsList.layoutManager = LinearLayoutManager(view.context)
                rvUserAdsList.adapter = myAdsListAdapter

                loadUserAdsListAdapterObservers(view)

            }

        }

        // Mutable holder shared with the scroll observer so state it changes survives between
        // scroll events; a plain Boolean would be copied.
        val ref1: Ref.BooleanRef = Ref.BooleanRef()

        // Local that shadows the field of the same name; both are looked up from the same id, and
        // the closures below use this one.
        val clGeneric = currentActivity.findViewById<ConstraintLayout>(R.id.cl_generic)
        // Full display height in pixels from system resources, not the window or this view, used
        // as the scroll trigger height.
        val height = Resources.getSystem().displayMetrics.heightPixels

        val addAdFloating = currentActivity.findViewById<LinearLayout>(R.id.ll_user_ads_floating_buttons)

        addAdFloating.setOnClickListener {
            val createNewAdIntent = Intent(context, AdCreateActivity::class.java)
            view.context.startActivity(createNewAdIntent)
        }

        /** This function will trigger some important parts of the appearance of the floating button add new ad... */
        getMyAdsCommunicatorViewModel().triggerScrollMutableLiveData.observe(
            view.context as LifecycleOwner,
            triggerScrollObserver(
                triggerViewHeight = height,
                ref = ref1,
                fragment = this,
                addAdFloatingLL = addAdFloating
            )
        )


        /**
         * **************************************************OBSERVERS FOR ACTIONS MADE ON THE LIST**************************************************
         * *********************RENEW*********************
         */
        /** REACTION TO RENEWING AN AD:
         * After the confirmation of the renew popup, the user gets the information regarding
         * the result of renewing an ad.
         */
        adsViewModel.renewAdResponseMutableData.observe(context as LifecycleOwner) {
            /** Reloading user ads list when an ad is renewed. */

            adsViewModel.userAdsWithParams(
                page = currentPage,
                limit = limit,
                type = type,
                categoryId = finalCategoryId,
                query = finalSearch,
                isPromoted = promotedPremiumFilter,
                hasMessages = messagesPremiumFilter,
                isBookmarked = bookmarksPremiumFilter,
                searchInDescription = searchInDescription,
            )

            // Responses here are pairs: first holds the success value, second the error message;
            // when both are null nothing is shown.
            if (null != it.first) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(currentContext.getString(R.string.my_ads_renewed_ad))).commit()
            }
            else if (null != it.second) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }
        }

        /** REACTION TO RENEW CHECKUP: */
        adsViewModel.renewAdCheckupResponseMutableData.observe(context as LifecycleOwner) {
            // SUCCESS renews at once without a popup, both confirmation types open the renew
            // popup, and every other type sends the user to the edit screen in promoting mode.
            if (null != it.first) {
                /** The popup dialog that lets the user 1) renew the ad, 2) renewing the ad and paying premium tax, 3) not renewing. */
                when(it.first!!.type) {
                    AdRenewCheckupTypeEnum.SUCCESS -> {
                        adsViewModel.renewAd(it.first!!.adId)
                    }

                    AdRenewCheckupTypeEnum.CONFIRMATION_REQUIRED, AdRenewCheckupTypeEnum.EXTRA_CONFIRMATION_REQUIRED -> {
                        genericViewFunctionalities.setRenewAdCheckupResponsePopupWindowListeners(
                            layout = clGeneric,
                            view = view,
                            popupWindowView = renewAdCheckupResponsePopupWindowView,
                            checkup = it.first!!,
                        )
                    }

                    else -> {
                        val intent = Intent(view.context, AdUpdateActivity::class.java)
                        // These extra keys are read by AdUpdateActivity; the internal-temp-type
                        // value tells it which screen sent the user.
                        intent.putExtra("id", it.first!!.adId)
                        intent.putExtra("isPromoting", true)
                        intent.putExtra("internal-temp-type", "my-ads-renew-ad-checkup-redirect")

                        view.context.startActivity(intent)
                    }
                }
            }

            else if (null != it.second) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()

            }
        }

        /**
         * **************************************************OBSERVERS FOR ACTIONS MADE ON THE LIST ENDS**************************************************
         *
         * *********************REFUSED AD REASON POPUP*********************
         */
        /** REACTION TO REQUESTING THE REASONS AN AD WAS REFUSED. */
        adsViewModel.refusedAdReasonMutableData.observe(context as LifecycleOwner) {
            if (null != it) {
                if (null != it.first) {
                    val refusedReasons = it.first!!
                    val reasons = refusedReasons.reasons
                    val generic = refusedReasons.generic

                    // The popup opens only when both reasons and generic are present; if either is
                    // null nothing is shown, and the missing-reason message covers only a null
                    // first.
                    if (null != reasons && null != generic) {
                        val refusedAdReasonPopupWindowView = localInflater.inflate(R.layout.popup_window_my_ads_refused_reason, null)
                        val refusedAdReasonPopupWindow = PopupWindow(
                            refusedAdReasonPopupWindowView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            true
                        )
                        // Focusable so the popup takes key input, including back.
                        refusedAdReasonPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)

                        // Undoes the dimming applied when the popup opens.
                        refusedAdReasonPopupWindow.setOnDismissListener {
                            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
                        }

                        refusedAdReasonPopupWindowView.findViewById<Button>(R.id.b_user_refused_ad_close).setOnClickListener {
                            refusedAdReasonPopupWindow.dismiss()
                        }

                        val reasonsWrapper: LinearLayout = refusedAdReasonPopupWindowView.findViewById(R.id.ll_user_refused_ads_reasons_wrapper)

                        /** All the reasons are shown in one text view, a line each. */
                        val reasonsTextView = TextView(view.context)
                        val reasonsList = ArrayList<String>()
                        // The text is rewritten on every pass, so it ends as all reasons joined by
                        // newlines, e.g. "a" and "b" give "a\nb"; an empty list still adds an
                        // empty text view.
                        for (i in 0 until reasons.size) {
                            reasonsList.add(reasons[i])
                            reasonsTextView.text = reasonsList.joinToString("\n")
                        }
                        reasonsWrapper.addView(reasonsTextView)

                        val genericTextView = TextView(view.context)
                        // The generic text is added only when non-empty.
                        if (generic.isNotEmpty()) {
                            genericTextView.text = generic
                            reasonsWrapper.addView(genericTextView)
                        }

                        refusedAdReasonPopupWindowView.findViewById<Button>(R.id.b_edit_ad).setOnClickListener {
                            val intent = Intent(view.context, AdUpdateActivity::class.java)
                            // Uses the adId field at click time, not a value from the response.
                            intent.putExtra("id", adId)
                            intent.putExtra("internal-temp-type", "edit-button-in-my-ads-refused-ad-reason-popup")

                            startActivity(intent)
                        }

                        // Title placed between two string resources.
                        refusedAdReasonPopupWindowView.findViewById<TextView>(R.id.tv_user_refused_ads_reasons).text =
                            getString(R.string.my_ads_ad_not_allowed_1) + adTitle + getString(R.string.my_ads_ad_not_allowed_2)

                        // Dims the background while the popup is open; the dismiss listener clears
                        // it.
                        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
                    }
                }
                else {
                    currentActivity.supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.my_ads_ad_missing_reason))).commit()
                }
            }
        }

        /** REACTION TO FETCHING THE CURRENTLY ACTIVE PACKAGES COUNTERS. */
        packagesViewModel.currentlyActivePackagesResponseMutableList.observe(context as LifecycleOwner) {
            if (null != it.first) {

                // Free real estate count comes from the second part of the payload, the package
                // counters from the first.
                freeAdsInRealEstate = it.first!!.second.realEstateAdsLimitsCounter

                getMyAdsCommunicatorViewModel().activePackagesCounters(
                    currentActivePackagesCountersData = it.first!!.first,
                    freeRealEstateAdsCount = freeAdsInRealEstate
                )

                packagesCounters = it.first!!.first

                genericViewFunctionalities.setAcquiredPackagesCountersByUser(it.first!!.first)
                // Listeners are re-attached on every counters response, which also follows each
                // successful promotion and every activation response.
                genericViewFunctionalities.setPromoteAdCheckupPopupWindowListeners(view.context, clGeneric, promoteAdCheckupPopupWindowView)
            }

            else if (null != it.second) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }
        }

        /** REACTION TO PROMOTE AN AD CHECKUP. */
        adsViewModel.promoteAdCheckupResponseMutableData.observe(context as LifecycleOwner) {
            // The checkup popup is closed first, whatever the result.
            genericViewFunctionalities.closePromoteAdCheckupPopupWindow()
            if (null != it.first) {
                when (it.first!!.type) {
                    /** API notifies that promoting an ad requires confirmation from user. */
                    AdPromotionCheckupTypeEnum.CONFIRMATION_REQUIRED -> {
                        genericViewFunctionalities.setPromoteAdCheckupResponsePopupWindowListeners(
                            layout = clGeneric,
                            view = view,
                            popupWindowView = promoteAdResponsePopupWindowView,
                            checkup = it.first!!,
                        )
                    }

                    /** Promoting the ad with the promotion type returned by the API. */
                    AdPromotionCheckupTypeEnum.REDIRECT_REQUIRED -> {
                        adsViewModel.promoteAd(
                            adId = it.first!!.adId,
                            promoType = it.first!!.promotionType,
                        )
                    }

                    /** Default to moving to the Wallet activity page. */
                    else -> {
                        val intent = Intent(view.context, WalletActivity::class.java)
                        startActivity(intent)
                    }
                }
            }

            else if (null != it.second) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }


        }

        /** REACTION TO PROMOTE AN AD. */
        adsViewModel.promoteAdResponseMutableData.observe(context as LifecycleOwner) {
            genericViewFunctionalities.closePromoteAdCheckupResponsePopupWindow()
            if (null != it.first) {
                // Here first is a Boolean: true means promoted, false shows the generic promotion
                // error.
                if (it.first!!) {
                    /** Loading again user ads list when an ad is promoted. */

                    adsViewModel.userAdsWithParams(
                        page = currentPage,
                        limit = limit,
                        type = type,
                        categoryId = finalCategoryId,
                        query = finalSearch,
                        isPromoted = promotedPremiumFilter,
                        hasMessages = messagesPremiumFilter,
                        isBookmarked = bookmarksPremiumFilter,
                        searchInDescription = searchInDescription,
                    )

                    // Refreshes counters, which also re-attaches the promote popup listeners.
                    packagesViewModel.currentlyActivePackages()

                    val fragment: Fragment = BottomFeedbackFragment.newInstance(currentContext.getString(R.string.my_ads_promoted_ad))
                    val fm: FragmentManager = currentActivity.supportFragmentManager
                    val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
                    fragmentTransaction.add(R.id.fcv_bottom_navigation, fragment).commit()

                } else {
                    currentActivity.supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.promotion_error_text))).commit()
                }
            }
            else if (null != it.second) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }

        }

        /** REACTION TO ARCHIVE AN AD. */
        adsViewModel.archiveAdResponseMutableData.observe(context as LifecycleOwner) {
            // Archive result is a non-null pair: first true on success, otherwise second holds the
            // message shown.
            if (it.first) {
                adsViewModel.userAdsWithParams(
                    page = currentPage,
                    limit = limit,
                    type = type,
                    categoryId = finalCategoryId,
                    query = finalSearch,
                    isPromoted = promotedPremiumFilter,
                    hasMessages = messagesPremiumFilter,
                    isBookmarked = bookmarksPremiumFilter,
                    searchInDescription = searchInDescription,
                )
                getMyAdsCommunicatorViewModel().triggerUpdateTabs()
            }
            else {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }

        }

        /** REACTION TO DELETE AN AD. */
        adsViewModel.deleteAdResponseMutableData.observe(context as LifecycleOwner) {
            // Any non-null delete response reloads the list and tabs; no feedback message is shown
            // here.
            if (null != it) {
                adsViewModel.userAdsWithParams(
                    page = currentPage,
                    limit = limit,
                    type = type,
                    categoryId = finalCategoryId,
                    query = finalSearch,
                    isPromoted = promotedPremiumFilter,
                    hasMessages = messagesPremiumFilter,
                    isBookmarked = bookmarksPremiumFilter,
                    searchInDescription = searchInDescription,
                )
                getMyAdsCommunicatorViewModel().triggerUpdateTabs()
            }

        }

        /** REACTION TO TOGGLING AN AD PREMIUM STATUS. */
        adsViewModel.togglePremiumMutableData.observe(context as LifecycleOwner) {
            if (null != it.first) {
                // On success first holds the message text to show, then the list is reloaded.
                val fragment: Fragment = BottomFeedbackFragment.newInstance(it.first!!)
                val fm: FragmentManager = currentActivity.supportFragmentManager
                val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
                fragmentTransaction.add(R.id.fcv_bottom_navigation, fragment).commit()
                adsViewModel.userAdsWithParams(
                    page = currentPage,
                    limit = limit,
                    type = type,
                    categoryId = finalCategoryId,
                    query = finalSearch,
                    isPromoted = promotedPremiumFilter,
                    hasMessages = messagesPremiumFilter,
                    isBookmarked = bookmarksPremiumFilter,
                    searchInDescription = searchInDescription,
                )
            }
            else if(null != it.second) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }
        }

        /** REACTION TO AD PROMOTION USER REQUEST ERROR. */
        genericViewFunctionalities.communicatorViewModel.triggerAdPromotionErrorMutableLiveData.observe(context as LifecycleOwner) {
            currentActivity.supportFragmentManager.beginTransaction()
                .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.promotion_error_text_only_renew_allowed))).commit()
        }

        /** REACTION TO INITIAL DEFAULT USER AD PROMOTION. */
        genericViewFunctionalities.communicatorViewModel.triggerDefaultAdPromotionLogicMutableLiveData.observe(
            context as LifecycleOwner,
            defaultAdPromotionObserver(
                view = view,
                fragment = this,
            )
        )

        /** REACTION TO PROMOTION OPTION SELECTION ON POPUP MENU. */
        genericViewFunctionalities.communicatorViewModel.promoAdOptionSelectionMutableLiveData.observe(context as LifecycleOwner) { it ->
            /** Hiding the views before making the request. */
            getMyAdsCommunicatorViewModel().triggerDisplay(adDataStatusEnum, true)
            // PackagesEnum to API promo type; any value other than silver, gold or platinum is
            // sent as "other". The same mapping is repeated for the checkup request below and both
            // must match.
            adsViewModel.promoteAd(
                adId = it.first.toInt(),
                promoType =
                        if (PackagesEnum.SILVER == it.second) { "silver" }
                        else if (PackagesEnum.GOLD == it.second) { "gold" }
                        else if (PackagesEnum.PLATINUM == it.second) { "platinum" }
                        else { "other" }
            )
        }

        /** Responds to the select option in the promote ad popup window. */

        genericViewFunctionalities.communicatorViewModel.promoAdCheckupOptionSelectionMutableLiveData.observe(context as LifecycleOwner) { it ->
            if (PackagesEnum.OTHER == it.second) {
                genericViewFunctionalities.closePromoteAdCheckupPopupWindow()
                val intent = Intent(view.context, AdUpdateActivity::class.java)
                intent.putExtra("id", it.first.toInt())
                intent.putExtra("isPromoting", true)
                intent.putExtra("internal-temp-type", "choose-promo-option-in-my-ads-promote-checkup-popup")

                startActivity(intent)
            }
            else {
                adsViewModel.promoteAdCheckup(
                    adId = it.first.toInt(),
                    promoType =
                    if (PackagesEnum.SILVER == it.second) { "silver" }
                    else if (PackagesEnum.GOLD == it.second) { "gold" }
                    else if (PackagesEnum.PLATINUM == it.second) { "platinum" }
                    else { "other" }
                )
            }
        }

        genericViewFunctionalities.communicatorViewModel.renewAdCheckupConfirmationMutableLiveData.observe(context as LifecycleOwner) {
            /** Hiding the views before making the request */
            getMyAdsCommunicatorViewModel().triggerDisplay(adDataStatusEnum, true)
            adsViewModel.renewAd(it)
        }

        /** REACTION TO CONFIRMING THE ACTIVATION OF AN AD. */
        genericViewFunctionalities.communicatorViewModel.activateAdCheckupConfirmationMutableLiveData.observe(context as LifecycleOwner) {
            getMyAdsCommunicatorViewModel().triggerDisplay(adDataStatusEnum, true)
            adsViewModel.activateAd(it)
        }

        /** REACTION TO FETCHING THE USER ADS LIST.
         * Expiring ads are only listed for premium users.
         */
        adsViewModel.userAdsWithParamsResponseMutableData.observe(context as LifecycleOwner) { it ->

            if (null != it.first) {

                // The expiring tab lists ads only when the stored user is premium; when no stored
                // user file exists, the tab falls through to the normal listing below.
                if (AdDataStatusEnum.EXPIRING == adDataStatusEnum && io.exists()) {
                    // Uses the stored user, not the isPremium field set from the network response.
                    if (io.read()!!.isPremium) {
                        adsList = it.first
                        myAdsListAdapter = MyAdsListAdapter(
                            view.context,
                            adsList as ArrayList<MyAdsListData>,
                            adDataStatusEnum,
                            false,
                            isFridayBazaar
                        )
                        rvUserAdsList.layoutManager = LinearLayoutManager(view.context)
                        rvUserAdsList.adapter = myAdsListAdapter
                        view.findViewById<LinearLayout>(R.id.ll_user_ads_empty_results_wrapper).visibility = View.GONE

                        loadUserAdsListAdapterObservers(view)
                    }
                    else  {
                        // The old adapter is left in place; only the not-premium notice and its
                        // link to the premium FAQ are shown.
                        view.findViewById<LinearLayout>(R.id.ll_user_ads_not_premium_wrapper).visibility = View.VISIBLE

                        val activatePremiumLinearLayout: LinearLayout = view.findViewById(R.id.ll_user_ads_activate_premium)

                        activatePremiumLinearLayout.setOnClickListener {
                            val faqIntent = Intent(view.context, FAQPremiumActivity::class.java)
                            startActivity(faqIntent)
                        }
                    }
                } else {
                    adsList = it.first
                    myAdsListAdapter = MyAdsListAdapter(
                        view.context,
                        adsList as ArrayList<MyAdsListData>,
                        adDataStatusEnum,
                        false,
                        isFridayBazaar
                    )
                    rvUserAdsList.layoutManager = LinearLayoutManager(view.context)
                    rvUserAdsList.adapter = myAdsListAdapter
                    view.findViewById<LinearLayout>(R.id.ll_user_ads_empty_results_wrapper).visibility = View.GONE

                    loadUserAdsListAdapterObservers(view)

                }
            }
            else {
                // A null first covers both an error and no results: the cached list is emptied so
                // batch mode starts with zero items, and the empty-state view with its add button
                // is shown.
                adsList = arrayListOf()
                myAdsListAdapter = MyAdsListAdapter(
                    view.context,
                    arrayListOf(),
                    adDataStatusEnum,
                    false,
                    isFridayBazaar
                )
                rvUserAdsList.layoutManager = LinearLayoutManager(view.context)
                rvUserAdsList.adapter = myAdsListAdapter
                view.findViewById<LinearLayout>(R.id.ll_user_ads_empty_results_wrapper).visibility = View.VISIBLE

                val addAdLinearLayout: LinearLayout = view.findViewById(R.id.ll_user_ads_add_button)

                addAdLinearLayout.setOnClickListener {
                    val intent = Intent(view.context, AdCreateActivity::class.java)
                    startActivity(intent)
                }


            }

            // Posted to the list's message queue so the views are shown again only after this
            // callback returns and the new adapter is applied.
            rvUserAdsList.post{
                getMyAdsCommunicatorViewModel().triggerDisplay(adDataStatusEnum, false)
            }

        }

        userViewModel.currentUserResponseMutableSerializable.observe(context as LifecycleOwner) { it ->
            if (null != it.first) {
                // Premium status from the network; it stays false until this answer arrives, so
                // batch results received earlier show the premium restriction.
                isPremium = it.first!!.isPremium
            }
            else if (null != it.second) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }
        }



        adsViewModel.batchArchiveResponseMutableData.observe(context as LifecycleOwner) {
            if (it.first) {
                // A successful batch result is applied only for premium users; otherwise the
                // restriction message is shown even though the request succeeded.
                if (isPremium) {
                    currentActivity.findViewById<FragmentContainerView>(R.id.fcv_user_ads_tabs).visibility = View.VISIBLE

                    getMyAdsCommunicatorViewModel().triggerDisplay(adDataStatusEnum, true)
                    adsViewModel.userAdsWithParams(
                        page = currentPage,
                        limit = limit,
                        type = type,
                        categoryId = finalCategoryId,
                        query = finalSearch,
                        isPromoted = promotedPremiumFilter,
                        hasMessages = messagesPremiumFilter,
                        isBookmarked = bookmarksPremiumFilter,
                        searchInDescription = searchInDescription,
                    )


                    // Leaves batch mode after the list reload has been requested, then the success
                    // message in second is shown.
                    getMyAdsCommunicatorViewModel().batchActionsReverse()

                    getMyAdsCommunicatorViewModel().triggerUpdateTabs()

                    currentActivity.supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
                } else {
                    currentActivity.supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.my_ads_ad_premium_restriction))).commit()
                }
            } else {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }

        }

        // Same flow as batch archive, except the tabs are not updated here.
        adsViewModel.batchRenewResponseMutableData.observe(context as LifecycleOwner) {
            if (it.first) {
                if (isPremium) {
                    currentActivity.findViewById<FragmentContainerView>(R.id.fcv_user_ads_tabs).visibility = View.VISIBLE

                    getMyAdsCommunicatorViewModel().triggerDisplay(adDataStatusEnum, true)
                    adsViewModel.userAdsWithParams(
                        page = currentPage,
                        limit = limit,
                        type = type,
                        categoryId = finalCategoryId,
                        query = finalSearch,
                        isPromoted = promotedPremiumFilter,
                        hasMessages = messagesPremiumFilter,
                        isBookmarked = bookmarksPremiumFilter,
                        searchInDescription = searchInDescription,
                    )


                    getMyAdsCommunicatorViewModel().batchActionsReverse()

                    currentActivity.supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
                } else {
                    currentActivity.supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.my_ads_ad_premium_restriction))).commit()
                }
            }
            else if (null != it.second) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }
        }

        adsViewModel.batchActivateResponseMutableData.observe(context as LifecycleOwner) {
            if (it.first) {
                if (isPremium) {
                    currentActivity.findViewById<FragmentContainerView>(R.id.fcv_user_ads_tabs).visibility = View.VISIBLE

                    getMyAdsCommunicatorViewModel().triggerDisplay(adDataStatusEnum, true)
                    adsViewModel.userAdsWithParams(
                        page = currentPage,
                        limit = limit,
                        type = type,
                        categoryId = finalCategoryId,
                        query = finalSearch,
                        isPromoted = promotedPremiumFilter,
                        hasMessages = messagesPremiumFilter,
                        isBookmarked = bookmarksPremiumFilter,
                        searchInDescription = searchInDescription,
                    )


                    getMyAdsCommunicatorViewModel().batchActionsReverse()

                    getMyAdsCommunicatorViewModel().triggerUpdateTabs()


                    currentActivity.supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
                } else {
                    currentActivity.supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.my_ads_ad_premium_restriction))).commit()
                }
            }
            else {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }
        }

        adsViewModel.batchDeleteResponseMutableData.observe(context as LifecycleOwner) {
            if (it.first) {
                if (isPremium) {
                    currentActivity.findViewById<FragmentContainerView>(R.id.fcv_user_ads_tabs).visibility = View.VISIBLE

                    getMyAdsCommunicatorViewModel().triggerDisplay(adDataStatusEnum, true)
                    adsViewModel.userAdsWithParams(
                        page = currentPage,
                        limit = limit,
                        type = type,
                        categoryId = finalCategoryId,
                        query = finalSearch,
                        isPromoted = promotedPremiumFilter,
                        hasMessages = messagesPremiumFilter,
                        isBookmarked = bookmarksPremiumFilter,
                        searchInDescription = searchInDescription,
                    )


                    getMyAdsCommunicatorViewModel().batchActionsReverse()

                    getMyAdsCommunicatorViewModel().triggerUpdateTabs()

                    currentActivity.supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
                } else {
                    currentActivity.supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.my_ads_ad_premium_restriction))).commit()
                }
            }
            else if (null != it.second) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }
        }

        /** REACTION TO ACTIVATE AN AD CHECKUP. */
        adsViewModel.activateAdCheckupResponseMutableData.observe(context as LifecycleOwner) {
            if (null != it.first) {
                when (it.first!!.type) {
                    /** API notifies that activating an ad requires no confirmation from user. */
                    AdActivationCheckupTypeEnum.SUCCESS -> {
                        // Ads that are not promos go through the default promotion logic before
                        // activation is sent.
                        if (!it.first!!.isPromo) {
                            genericViewFunctionalities.defaultAdPromotionLogic(it.first!!.adId)
                        }

                        adsViewModel.activateAd(
                            adId = it.first!!.adId,
                        )
                    }

                    /** API notifies that activating an ad requires confirmation from user. */
                    AdActivationCheckupTypeEnum.CONFIRMATION_REQUIRED -> {
                        // Inflated fresh for each confirmation popup.
                        val activateAdCheckupPopupWindowView = localInflater.inflate(R.layout.popup_window_own_ad_activation_checkup, null)

                        genericViewFunctionalities.setActivationAdCheckupResponsePopupWindowListeners(
                            layout = clGeneric,
                            view = view,
                            popupWindowView = activateAdCheckupPopupWindowView,
                            checkup = it.first!!,
                        )
                    }

                    /** Default to moving to the Wallet activity page. */
                    else -> {
                        val intent = Intent(view.context, WalletActivity::class.java)
                        startActivity(intent)
                    }
                }
            }

            else if (null != it.second) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }
        }

        /** REACTION TO ACTIVATE AN AD. */
        adsViewModel.activateAdResponseMutableData.observe(context as LifecycleOwner) {

            if (null != it.first) {
                adsViewModel.userAdsWithParams(
                    page = currentPage,
                    limit = limit,
                    type = type,
                    categoryId = finalCategoryId,
                    query = finalSearch,
                    isPromoted = promotedPremiumFilter,
                    hasMessages = messagesPremiumFilter,
                    isBookmarked = bookmarksPremiumFilter,
                    searchInDescription = searchInDescription,
                )
                getMyAdsCommunicatorViewModel().triggerUpdateTabs()
            }
            else if (null != it.second) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }


            // Counters are refreshed after every activation response, success or error.
            packagesViewModel.currentlyActivePackages()
        }

        /** UPDATING CHANGE IN THE UI BEFORE THE API CALL. */
        getMyAdsCommunicatorViewModel().triggerDisplay(adDataStatusEnum, true)

        /** FETCHING APPROPRIATE TAB DATA CALL */
        adsViewModel.userAdsWithParams(
            page = 1,
            limit = limit,
            type = type,
            categoryId = finalCategoryId,
            query = finalSearch,
            isPromoted = promotedPremiumFilter,
            hasMessages = messagesPremiumFilter,
            isBookmarked = bookmarksPremiumFilter,
            searchInDescription = searchInDescription,
        )

        /** CHECKING USER PREMIUM STATUS CALL */
        userViewModel.currentUser()

        // Sent after the list request, so the two answers may come in either order; see the flag
        // note above.
        adsFridayBazaarViewModel.viewCurrentAndNextFridayBazaar()

        /** FETCHING PACKAGES COUNTERS CALL */
        packagesViewModel.currentlyActivePackages()

        /** ACTIONS SECTION */
        getMyAdsCommunicatorViewModel().triggerManualRenewMutableLiveData.observe(context as LifecycleOwner) {
            // A manual renew always goes through the checkup first; its response decides between
            // renewing, confirming or editing.
            adsViewModel.renewAdCheckup(it)
        }
    }
}
