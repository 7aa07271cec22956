/*
 * Lists the user's own ads for one status tab and turns every action taken on that list into a
 * request to AdsViewModel. When a request succeeds, the current page is fetched again with the
 * stored filters. onViewCreated registers observers on several sources: the activity-scoped
 * MyAdsCommunicatorViewModel, new AdsViewModel, PackagesViewModel, UserViewModel and
 * AdsFridayBazaarViewModel instances, and the communicator of GenericViewFunctionalities. It then
 * sends the first list, user, Friday bazaar and package-counter requests. Every list answer
 * replaces MyAdsListAdapter, and list clicks reach the fragment only through that adapter's own
 * communicator, so loadUserAdsListAdapterObservers must run after every replacement. The options
 * side panel and the Friday bazaar upsert panel are fragments added to activity containers; their
 * observers are attached when they open, and closing them removes the fragment once a slide
 * animation ends.
 */
package com.evvito.bazar.view.myAds

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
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
import androidx.fragment.app.activityViewModels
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
import com.evvito.bazar.view.MyAdOptionsFragment
import com.evvito.bazar.view.adUpsert.AdCreateActivity
import com.evvito.bazar.view.adUpsert.AdUpdateActivity
import com.evvito.bazar.view.help.FAQPremiumActivity
import com.evvito.bazar.view.wallet.WalletActivity
import com.evvito.bazar.viewCommunicators.myAds.MyAdsCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsFridayBazaarViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.PackagesViewModel
import com.evvito.bazar.viewModel.UserViewModel
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

/**
 * Shows one tab of the user's own ads, chosen by adDataStatusEnum, and reacts to every list action
 * (renew, promote, archive, delete, activate, batch actions) by reloading the current page with
 * the stored filters.
 *
 * Passing the layout id to the Fragment constructor lets the default onCreateView inflate
 * fragment_my_ads.
 */
class MyAdsFragment : Fragment(R.layout.fragment_my_ads) {
    //region Context & View
    private lateinit var localInflater: LayoutInflater
    /**
     * Set in onViewCreated and read only by onResume, whose isInitialized check avoids the
     * lateinit exception when no view has been assigned yet.
     */
    private lateinit var currentView: View

    /**
     * The last list shown, kept so the batch-mode and Friday bazaar observers can rebuild the
     * adapter from it; while it is still null those observers do nothing. An answer without data
     * sets it to an empty list, and the non-premium expiring branch leaves it as it was.
     */
    private var adsList: ArrayList<MyAdsListData>? = null

    /**
     * Replaced each time the options panel opens. closeOwnAdOptionsFragmentProcedure removes
     * whichever instance is stored here, so it may only run after a panel has been shown, or the
     * lateinit access throws.
     */
    private lateinit var myAdOptionsFragment: MyAdOptionsFragment

    /**
     * Set by openFridayBazaarUpsertFragment before its observers are attached, and removed again
     * by closeFridayBazaarUpsertFragment when the slide-out animation ends.
     */
    private lateinit var myAdsFridayBazaarUpsertFragment: MyAdsFridayBazaarUpsertFragment

    // Shared with the hosting activity
    private val myAdsCommunicatorViewModel: MyAdsCommunicatorViewModel by activityViewModels()


    //region Pagination & Sort & Search
    private var limit: Int = 20
    /**
     * Page sent with every reload after an action; it changes only when currentPageMutableLiveData
     * emits. The filter observer asks for page 1 directly and does not touch this field.
     */
    private var currentPage = 1
    /**
     * Created in onViewCreated, so reading it before the view exists throws; it is public, so code
     * outside this class can reach it as well.
     */
    lateinit var adsViewModel: AdsViewModel
    /**
     * Server string for adDataStatusEnum, set once in onViewCreated; a status the when there does
     * not list leaves it null, and requests then go out with a null type.
     */
    private var type: String? = null

    /**
     * Only ever switched from false to true. Each MyAdsListAdapter copies the value when built, so
     * an adapter built before the Friday bazaar answer keeps false until it is replaced.
     */
    private var isFridayBazaar = false
    //endregion

    // region Views
    private lateinit var rvUserAdsList: RecyclerView
    /**
     * The activity's root layout, darkened with transparent_45_pct_black while a popup or panel is
     * open and cleared with transparent_100_pct_white when it closes.
     */
    private lateinit var clGeneric: ConstraintLayout
    // endregion

    // region Others
    lateinit var currentActivity: FragmentActivity
    /**
     * Context of the fragment's view, used to read the feedback strings shown after renewing and
     * promoting.
     */
    lateinit var currentContext: Context
    /**
     * Taken from the current-user answer and false until it arrives. Every batch response checks
     * it, so a batch answer that comes before the user answer shows the premium restriction
     * message. It is also handed to the options panel as the premium-user flag.
     */
    private var isPremium = false
    /**
     * Real estate counter from the active packages answer, 0 until then. It is written in the same
     * branch as packagesCounters, so any value of 3 or more means packagesCounters is already set.
     */
    private var freeAdsInRealEstate = 0
    /**
     * Read only when a pending-payment ad is activated; until the counters answer, no zone counts
     * as covered.
     */
    private lateinit var packagesCounters: PackagesCountersData
    /**
     * Ad id and title are stored when the refused reasons are requested and read when the answer
     * arrives; if two requests overlap, the popup uses the values of the later one.
     */
    private var adId: Int? = null
    private var adTitle: String? = null
    //endregion

    //region Filter Options
    private var finalSearch: String? = null
    /**
     * The four filter fields start empty and are replaced only by filtersItemMutableLiveData;
     * every reload after an action sends their latest values.
     */
    private var messagesPremiumFilter = false
    private var bookmarksPremiumFilter = false
    private var promotedPremiumFilter = false
    private var finalCategoryId: Int? = null
    //endregion
    val genericViewAnimations: GenericViewAnimations = GenericViewAnimations()
    /**
     * Owns the popups and the communicator observed in onViewCreated; popups opened through it are
     * closed through the same instance, as the promote checkup observers do.
     */
    private val genericViewFunctionalities: GenericViewFunctionalities = GenericViewFunctionalities()
    /**
     * Defaults to ACTIVE and is set by newInstance. It is held only in this field, not in the
     * arguments bundle, so an instance made through the no-argument constructor lists ACTIVE ads.
     */
    private var adDataStatusEnum: AdDataStatusEnum = AdDataStatusEnum.ACTIVE
    // endregion

    override fun onResume() {
        super.onResume()
        // Requests a new layout pass of the fragment's root on every resume; the guard skips it
        // while onViewCreated has not assigned currentView.
        if (::currentView.isInitialized) {
            currentView.requestLayout()
        }
    }

    /**
     * Replaced on every list answer, batch toggle and Friday bazaar answer. After each replacement
     * loadUserAdsListAdapterObservers must run, because click events come through the communicator
     * of this particular adapter instance.
     */
    lateinit var myAdsListAdapter: MyAdsListAdapter


    companion object {
        @JvmStatic
        fun newInstance(
            adDataStatusEnum: AdDataStatusEnum,
        ): MyAdsFragment {
            // Builds the fragment with the no-argument constructor and writes the status straight
            // into the field.
            return MyAdsFragment().apply {
                this.adDataStatusEnum = adDataStatusEnum
            }
        }
    }

    /**
     * Runs on every view creation. All observers below use viewLifecycleOwner, so they are dropped
     * with the view and registered afresh, together with new view model instances, when the view
     * is created again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        currentView = view

        // The host activity holds the containers this fragment writes into: cl_generic,
        // fcv_user_ads_tabs, fcv_bottom_navigation, fcv_side_navigation and the floating buttons.
        // The lookups below expect these ids in the host's layout.
        currentActivity = requireActivity();
        currentContext = view.context

        /** View for promoting an ad logic procedure. */
        localInflater = currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated once per view creation with no parent and reused for every promote checkup. The
        // promote response and renew views below are reused the same way, while the activation and
        // refused-reason views are inflated on each answer.
        val promoteAdCheckupPopupWindowView = localInflater.inflate(R.layout.popup_window_own_ad_promote_checkup, null)

        /** View for the dialog that comes after the promotion. */
        val promoteAdResponsePopupWindowView = localInflater.inflate(R.layout.popup_window_own_ad_promote_checkup_response, null)

        /** View for renewing an ad. */
        val renewAdCheckupResponsePopupWindowView = localInflater.inflate(R.layout.popup_window_own_ad_renew_checkup, null)

        // Looked up in the activity, not in the fragment's own view.
        clGeneric = currentActivity.findViewById(R.id.cl_generic)

        // A new instance on each view creation; its answer may arrive before or after the first
        // list answer, so both orders are handled.
        var adsFridayBazaarViewModel = AdsFridayBazaarViewModel(view.context)
        // The flag is only ever set to true here, never back to false, and each adapter copies its
        // value at construction, so the list built before this answer is built again.
        adsFridayBazaarViewModel.viewCurrentAndNextFridayBazaarMutableData.observe(viewLifecycleOwner) {
            if (null != it.first) {
                // Only a non-null first.first counts; a null first or a null first.first leaves
                // isFridayBazaar as it was.
                if (null != it.first!!.first) {
                    isFridayBazaar = true
                    // A list that answered first is rebuilt from the cached list with the flag.
                    if (null != adsList) {
                        // Built with batch mode off, even if the list was in batch mode when this
                        // answer came.
                        myAdsListAdapter = MyAdsListAdapter(view.context, adsList as ArrayList<MyAdsListData>, adDataStatusEnum, false, isFridayBazaar)
                        rvUserAdsList.adapter = myAdsListAdapter
                        // The new adapter has its own communicator, so the list observers must be
                        // attached to it again.
                        loadUserAdsListAdapterObservers(view)
                    }
                }
            }
        }

        rvUserAdsList = view.findViewById(R.id.rv_user_ads_list) as RecyclerView
        rvUserAdsList.layoutManager = LinearLayoutManager(view.context)
        // Placeholder so the RecyclerView has an adapter before the first list answer. It is not
        // stored in myAdsListAdapter, so no list observers are attached to it.
        rvUserAdsList.adapter = MyAdsListAdapter(view.context, ArrayList(), adDataStatusEnum, false, isFridayBazaar)

        // Read only for the EXPIRING tab, to check the premium flag of the stored user.
        val io = CurrentUserIO(view.context.filesDir)

        // Each branch passes the same value it matched, so WAITING yields
        // AdDataStatusEnum.getString(WAITING). Any other value falls into else and leaves type
        // null.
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
            else -> {}
        }

        // These view models are plain instances made with the view's context, not taken from a
        // ViewModel provider, so each view creation gets fresh ones.
        var userViewModel = UserViewModel(view.context)

        val packagesViewModel = PackagesViewModel(view.context)

        adsViewModel = AdsViewModel(view.context)

        // Local variable captured by the closures below; only the filter observer changes it, and
        // every later reload reads its current value.
        var searchInDescription = false

        // Observers here are tied to this fragment's view, so they end with it even when the host
        // activity lives on.
        myAdsCommunicatorViewModel.currentPageMutableLiveData.observe(viewLifecycleOwner) {
            // A page from the host replaces currentPage and is fetched at once with the stored
            // filters.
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

        // Stores the filters first so later reloads keep them, then fetches page 1 and passes the
        // same values on through slideRefresh.
        myAdsCommunicatorViewModel.filtersItemMutableLiveData.observe(viewLifecycleOwner) {

            promotedPremiumFilter = it.promoted
            messagesPremiumFilter = it.messages
            bookmarksPremiumFilter = it.bookmarks
            searchInDescription = it.searchInDescription
            finalSearch = it.search
            finalCategoryId = it.categoryId

            // Reads the values from the emitted item, which match the fields just stored.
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

            myAdsCommunicatorViewModel.slideRefresh(
                categoryId = it.categoryId,
                search = it.search,
                promoted = it.promoted,
                messages = it.messages,
                bookmarks = it.bookmarks,
                searchInDescription = it.searchInDescription
            )


        }


        /** Switching the list into the batch selection mode. */
        myAdsCommunicatorViewModel.triggerBatchActionsMutableLiveData.observe(viewLifecycleOwner) { boolean ->
            if (null != adsList) {
                // Batch mode hides the tabs container; only the successful premium branch of a
                // batch response shows it again.
                currentActivity.findViewById<FragmentContainerView>(R.id.fcv_user_ads_tabs).visibility = View.GONE

                // Same cached list, but with the batch flag true, so the items can be marked.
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

                // The marked-count and selected-ids streams are observed only here, in batch mode,
                // and not in loadUserAdsListAdapterObservers. Each observer is built from a helper
                // object that receives this fragment.
                myAdsListAdapter.getCommunicatorViewModel().mutableCountLiveData.observe(viewLifecycleOwner, FunctionObserver(UpdateMarkedAdsCounterAction(this)))

                myAdsListAdapter.getCommunicatorViewModel().mutableAdsIdsListLiveData.observe(viewLifecycleOwner, FunctionObserver(BatchActionsBinder(this)))
            }

        }

        /** Switching the list back from the batch selection mode. */
        myAdsCommunicatorViewModel.reverseTriggerBatchActionsMutableLiveData.observe(viewLifecycleOwner) { boolean ->

            if (null != adsList) {
                // Rebuilding with the flag false ends batch mode; this branch does not make the
                // tabs container visible again.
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

        // A Ref.BooleanRef gives the scroll listener a flag it can change and keep between calls;
        // it starts false.
        val isAddAdButtonVisible: Ref.BooleanRef = Ref.BooleanRef()

        val clGeneric = currentActivity.findViewById<ConstraintLayout>(R.id.cl_generic)
        // Height of the whole display from the system resources, not of this window.
        val height = Resources.getSystem().displayMetrics.heightPixels

        val addAdFloating = currentActivity.findViewById<LinearLayout>(R.id.ll_user_ads_floating_buttons)

        // The floating button lives in the activity, so this listener is set again on each view
        // creation.
        addAdFloating.setOnClickListener {
            val createNewAdIntent = Intent(context, AdCreateActivity::class.java)
            view.context.startActivity(createNewAdIntent)
        }

        /** This function will trigger some important parts of the appearance of the floating button add new ad... */
        myAdsCommunicatorViewModel.triggerScrollMutableLiveData.observe(
            viewLifecycleOwner,
            FunctionObserver(ScrollButtonVisibilityListener(
                currentScreenHeight = height,
                isCurrentlyVisible = isAddAdButtonVisible,
                fragment = this,
                layout = addAdFloating
            ))
        )


        /**
         * **************************************************OBSERVERS FOR ACTIONS MADE ON THE LIST**************************************************
         * *********************RENEW*********************
         */
        /** REACTION TO RENEWING AN AD:
         * After the confirmation of the renew popup, the user gets the information regarding
         * the result of renewing an ad.
         */
        adsViewModel.renewAdResponseMutableData.observe(viewLifecycleOwner) {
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

            // The reload above runs whatever the result; only the feedback differs. A non-null
            // first shows the renewed message, otherwise a non-null second is shown as the error
            // text.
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
        adsViewModel.renewAdCheckupResponseMutableData.observe(viewLifecycleOwner) {
            // SUCCESS renews at once. Both confirmation types open the popup whose confirm button
            // feeds renewAdCheckupConfirmationMutableLiveData below. Any other type opens
            // AdUpdateActivity for the ad.
            if (null != it.first) {
                /** The popup dialog that lets the user 1) renew the ad, 2) renewing the ad and paying premium tax, 3) not renewing. */
                when(it.first!!.type) {
                    AdRenewCheckupTypeEnum.SUCCESS -> {
                        adsViewModel.renewAd(it.first!!.adId)
                    }

                    AdRenewCheckupTypeEnum.CONFIRMATION_REQUIRED, AdRenewCheckupTypeEnum.EXTRA_CONFIRMATION_REQUIRED -> {
                        genericViewFunctionalities.setRenewAdCheckupResponsePopupWindowListeners(
                            genericConstraintLayout = clGeneric,
                            genericView = view,
                            popupView = renewAdCheckupResponsePopupWindowView,
                            adRenewCheckupData = it.first!!,
                        )
                    }

                    else -> {
                        // The extras carry the ad id, the promoting flag and a string tag naming
                        // where the redirect came from.
                        val intent = Intent(view.context, AdUpdateActivity::class.java)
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
        adsViewModel.refusedAdReasonMutableData.observe(viewLifecycleOwner) {
            // A null answer is ignored; a non-null answer with a null first shows the
            // missing-reason message instead of the popup.
            if (null != it) {
                if (null != it.first) {
                    val refusedReasons = it.first!!
                    val reasons = refusedReasons.reasons
                    val generic = refusedReasons.generic

                    // If either reasons or generic is null, neither a popup nor a message is
                    // shown.
                    if (null != reasons && null != generic) {
                        val refusedAdReasonPopupWindowView = localInflater.inflate(R.layout.popup_window_my_ads_refused_reason, null)
                        // Focusable full-screen popup shown centred over the fragment's view;
                        // dismissing it by any path clears the background again.
                        val refusedAdReasonPopupWindow = PopupWindow(
                            refusedAdReasonPopupWindowView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            true
                        )
                        refusedAdReasonPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)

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
                        // Rejoins the list on every pass, so after the last pass the text holds
                        // all reasons, one per line: ["Photo", "Price"] gives "Photo\nPrice". With
                        // no reasons the text view is still added, with no text.
                        for (i in 0 until reasons.size) {
                            reasonsList.add(reasons[i])
                            reasonsTextView.text = reasonsList.joinToString("\n")
                        }
                        reasonsWrapper.addView(reasonsTextView)

                        val genericTextView = TextView(view.context)
                        // The generic text gets its own view only when it is not empty.
                        if (generic.isNotEmpty()) {
                            genericTextView.text = generic
                            reasonsWrapper.addView(genericTextView)
                        }

                        // Uses the adId field stored when the reasons were requested, not a value
                        // from this answer.
                        refusedAdReasonPopupWindowView.findViewById<Button>(R.id.b_edit_ad).setOnClickListener {
                            val intent = Intent(view.context, AdUpdateActivity::class.java)
                            intent.putExtra("id", adId)
                            intent.putExtra("internal-temp-type", "edit-button-in-my-ads-refused-ad-reason-popup")

                            startActivity(intent)
                        }

                        // The message is built from two string resources with the stored title
                        // placed between them.
                        refusedAdReasonPopupWindowView.findViewById<TextView>(R.id.tv_user_refused_ads_reasons).text =
                            getString(R.string.my_ads_ad_not_allowed_1) + adTitle + getString(R.string.my_ads_ad_not_allowed_2)

                        // Darkened after the popup is shown; the dismiss listener above clears it
                        // again.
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
        packagesViewModel.currentlyActivePackagesResponseMutableData.observe(viewLifecycleOwner) {
            if (null != it.first) {

                // Read from the second part of the answer, while the first part holds the package
                // counters.
                freeAdsInRealEstate = it.first!!.second.realEstateAdsLimitsCounter

                // Passes the counters and the real estate count on to the host through the shared
                // communicator.
                myAdsCommunicatorViewModel.activePackagesCounters(
                    counters = it.first!!.first,
                    realEstateAdsCount = freeAdsInRealEstate
                )

                // From here on, pending-payment activation can check the zone counters.
                packagesCounters = it.first!!.first

                genericViewFunctionalities.setAcquiredPackagesCountersByUser(it.first!!.first)
                // The counters are handed to genericViewFunctionalities first, then the promote
                // checkup popup listeners are set again. This repeats on every counters answer,
                // including those requested after promoting and after activating.
                genericViewFunctionalities.setPromoteAdCheckupPopupWindowListeners(view.context, clGeneric, promoteAdCheckupPopupWindowView)
            }

            else if (null != it.second) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }
        }

        /** REACTION TO PROMOTE AN AD CHECKUP. */
        adsViewModel.promoteAdCheckupResponseMutableData.observe(viewLifecycleOwner) {
            // The checkup popup is closed whatever the answer.
            genericViewFunctionalities.closePromoteAdCheckupPopupWindow()
            if (null != it.first) {
                // CONFIRMATION_REQUIRED opens the confirmation popup, REDIRECT_REQUIRED promotes
                // at once with the type the answer names, and any other type opens WalletActivity.
                when (it.first!!.type) {
                    /** API notifies that promoting an ad requires confirmation from user. */
                    AdPromotionCheckupTypeEnum.CONFIRMATION_REQUIRED -> {
                        genericViewFunctionalities.setPromoteAdCheckupResponsePopupWindowListeners(
                            genericConstraintLayout = clGeneric,
                            genericView = view,
                            popupView = promoteAdResponsePopupWindowView,
                            adPromotionCheckupData = it.first!!,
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
        adsViewModel.promoteAdResponseMutableData.observe(viewLifecycleOwner) {
            // The response popup is closed whatever the answer.
            genericViewFunctionalities.closePromoteAdCheckupResponsePopupWindow()
            if (null != it.first) {
                // true reloads the list, fetches the counters again and shows the promoted
                // message; false shows the promotion error; a null first with a non-null second
                // shows the server text.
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

                    // Fetches the counters again after a promotion; their answer also sets the
                    // promote popup listeners again.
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
        adsViewModel.archiveAdResponseMutableData.observe(viewLifecycleOwner) {
            // A true first reloads the list and asks the host to update the tabs; false shows
            // second, which must then be non-null.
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
                myAdsCommunicatorViewModel.triggerUpdateTabs()
            }
            else {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }

        }

        /** REACTION TO DELETE AN AD. */
        adsViewModel.deleteAdResponseMutableData.observe(viewLifecycleOwner) {
            // Any non-null answer counts as success; no error message is shown on this path.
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
                // Archive, delete, activate and the batch archive, activate and delete paths ask
                // the host to update the tabs; neither renew path does.
                myAdsCommunicatorViewModel.triggerUpdateTabs()
            }

        }

        /** REACTION TO TOGGLING AN AD PREMIUM STATUS. */
        adsViewModel.togglePremiumMutableData.observe(viewLifecycleOwner) {
            // The first value is itself the feedback text; it is shown before the reload is sent.
            if (null != it.first) {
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
        genericViewFunctionalities.communicatorViewModel.triggerAdPromotionErrorMutableLiveData.observe(viewLifecycleOwner) {
            // Shows one fixed message whatever value was emitted.
            currentActivity.supportFragmentManager.beginTransaction()
                .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.promotion_error_text_only_renew_allowed))).commit()
        }

        /** REACTION TO INITIAL DEFAULT USER AD PROMOTION. */
        genericViewFunctionalities.communicatorViewModel.triggerDefaultAdPromotionLogicMutableLiveData.observe(
            viewLifecycleOwner,
            FunctionObserver(PromotionRedirectAction(
                view = view,
                fragment = this,
            ))
        )

        /** REACTION TO PROMOTION OPTION SELECTION ON POPUP MENU. */
        genericViewFunctionalities.communicatorViewModel.promoAdOptionSelectionMutableLiveData.observe(viewLifecycleOwner) { it ->
            /** Hiding the views before making the request. */
            myAdsCommunicatorViewModel.triggerDisplay(adDataStatusEnum, true)
            // Maps the package to the request string: SILVER gives "silver", GOLD gives "gold",
            // PLATINUM gives "platinum" and anything else gives "other". For example, a GOLD
            // selection for ad "42" sends adId 42 with promoType "gold".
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

        genericViewFunctionalities.communicatorViewModel.promoAdCheckupOptionSelectionMutableLiveData.observe(viewLifecycleOwner) { it ->
            if (PackagesEnum.OTHER == it.second) {
                // OTHER skips the checkup request: the popup closes and AdUpdateActivity opens
                // with the promoting flag.
                genericViewFunctionalities.closePromoteAdCheckupPopupWindow()
                val intent = Intent(view.context, AdUpdateActivity::class.java)
                intent.putExtra("id", it.first.toInt())
                intent.putExtra("isPromoting", true)
                intent.putExtra("internal-temp-type", "choose-promo-option-in-my-ads-promote-checkup-popup")

                startActivity(intent)
            }
            else {
                // Other packages go through the checkup first, with the same mapping as the
                // promotion request above; the answer arrives at
                // promoteAdCheckupResponseMutableData.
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

        // Emits the ad id confirmed in the renew popup.
        genericViewFunctionalities.communicatorViewModel.renewAdCheckupConfirmationMutableLiveData.observe(viewLifecycleOwner) {
            /** Hiding the views before making the request */
            myAdsCommunicatorViewModel.triggerDisplay(adDataStatusEnum, true)
            adsViewModel.renewAd(it)
        }

        /** REACTION TO CONFIRMING THE ACTIVATION OF AN AD. */
        genericViewFunctionalities.communicatorViewModel.activateAdCheckupConfirmationMutableLiveData.observe(viewLifecycleOwner) {
            // Views are hidden as with renewing, and the answer arrives at
            // activateAdResponseMutableData, which reloads the list.
            myAdsCommunicatorViewModel.triggerDisplay(adDataStatusEnum, true)
            adsViewModel.activateAd(it)
        }

        /** REACTION TO FETCHING THE USER ADS LIST.
         * Expiring ads are only listed for premium users.
         */
        adsViewModel.userAdsWithParamsResponseMutableData.observe(viewLifecycleOwner) { it ->

            if (null != it.first) {

                // Premium gate: it applies only to the EXPIRING tab and only when the stored user
                // file exists; without the file the answer is shown like any other tab.
                if (AdDataStatusEnum.EXPIRING == adDataStatusEnum && io.exists()) {
                    // read() is asserted non-null, so a file that exists but reads as null throws
                    // here.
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
                        // Non-premium: the list and adsList stay as they were, and the not-premium
                        // panel is shown with a link to the premium FAQ.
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
                // A null first is treated as no ads: the list empties and the empty-results panel
                // appears with its add button. No list observers are attached to this empty
                // adapter.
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

            // Posted so the display switch runs after the RecyclerView has taken the new adapter;
            // it runs for every answer, the non-premium case included.
            rvUserAdsList.post{
                myAdsCommunicatorViewModel.triggerDisplay(adDataStatusEnum, false)
            }

        }

        userViewModel.currentUserResponseMutableSerializable.observe(viewLifecycleOwner) { it ->
            if (null != it.first) {
                // Premium flag from the server answer, separate from the stored-user file used by
                // the EXPIRING gate.
                isPremium = it.first!!.isPremium
            }
            else if (null != it.second) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }
        }



        // Batch responses share one pattern. Success with premium shows the tabs, hides the list,
        // reloads, asks the host to leave batch mode and shows second as feedback, so second must
        // be non-null there. Success without premium shows the restriction message. Failure shows
        // second.
        adsViewModel.batchArchiveResponseMutableData.observe(viewLifecycleOwner) {
            if (it.first) {
                if (isPremium) {
                    currentActivity.findViewById<FragmentContainerView>(R.id.fcv_user_ads_tabs).visibility = View.VISIBLE

                    myAdsCommunicatorViewModel.triggerDisplay(adDataStatusEnum, true)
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


                    // Asks the host to leave batch mode after the reload has been sent.
                    myAdsCommunicatorViewModel.batchActionsReverse()

                    myAdsCommunicatorViewModel.triggerUpdateTabs()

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

        // Same pattern as batch archive, but without a tab update; the failure branch shows a
        // message only when second is non-null.
        adsViewModel.batchRenewResponseMutableData.observe(viewLifecycleOwner) {
            if (it.first) {
                if (isPremium) {
                    currentActivity.findViewById<FragmentContainerView>(R.id.fcv_user_ads_tabs).visibility = View.VISIBLE

                    myAdsCommunicatorViewModel.triggerDisplay(adDataStatusEnum, true)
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


                    myAdsCommunicatorViewModel.batchActionsReverse()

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

        // Same pattern as batch archive; here the failure branch shows second with no null check.
        adsViewModel.batchActivateResponseMutableData.observe(viewLifecycleOwner) {
            if (it.first) {
                if (isPremium) {
                    currentActivity.findViewById<FragmentContainerView>(R.id.fcv_user_ads_tabs).visibility = View.VISIBLE

                    myAdsCommunicatorViewModel.triggerDisplay(adDataStatusEnum, true)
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


                    myAdsCommunicatorViewModel.batchActionsReverse()

                    myAdsCommunicatorViewModel.triggerUpdateTabs()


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

        // Same pattern as batch archive; the failure branch shows a message only when second is
        // non-null.
        adsViewModel.batchDeleteResponseMutableData.observe(viewLifecycleOwner) {
            if (it.first) {
                if (isPremium) {
                    currentActivity.findViewById<FragmentContainerView>(R.id.fcv_user_ads_tabs).visibility = View.VISIBLE

                    myAdsCommunicatorViewModel.triggerDisplay(adDataStatusEnum, true)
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


                    myAdsCommunicatorViewModel.batchActionsReverse()

                    myAdsCommunicatorViewModel.triggerUpdateTabs()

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
        adsViewModel.activateAdCheckupResponseMutableData.observe(viewLifecycleOwner) {
            if (null != it.first) {
                when (it.first!!.type) {
                    /** API notifies that activating an ad requires no confirmation from user. */
                    AdActivationCheckupTypeEnum.SUCCESS -> {
                        // For ads that are not promos, the default promotion logic runs before
                        // activation. It answers through
                        // triggerDefaultAdPromotionLogicMutableLiveData above.
                        if (!it.first!!.isPromo) {
                            genericViewFunctionalities.defaultAdPromotionLogic(it.first!!.adId)
                        }

                        adsViewModel.activateAd(
                            adId = it.first!!.adId,
                        )
                    }

                    /** API notifies that activating an ad requires confirmation from user. */
                    AdActivationCheckupTypeEnum.CONFIRMATION_REQUIRED -> {
                        // Inflated fresh for each confirmation, unlike the promote and renew popup
                        // views.
                        val activateAdCheckupPopupWindowView = localInflater.inflate(R.layout.popup_window_own_ad_activation_checkup, null)

                        genericViewFunctionalities.setActivationAdCheckupResponsePopupWindowListeners(
                            genericConstraintLayout = clGeneric,
                            genericView = view,
                            popupView = activateAdCheckupPopupWindowView,
                            adActivationCheckupData = it.first!!,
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
        adsViewModel.activateAdResponseMutableData.observe(viewLifecycleOwner) {

            // Success reloads the list and updates the tabs; an error shows its text.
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
                myAdsCommunicatorViewModel.triggerUpdateTabs()
            }
            else if (null != it.second) {
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }


            // Counters are fetched again after every activation answer, whichever branch ran, so
            // packagesCounters and freeAdsInRealEstate are read again.
            packagesViewModel.currentlyActivePackages()
        }

        /** UPDATING CHANGE IN THE UI BEFORE THE API CALL. */
        myAdsCommunicatorViewModel.triggerDisplay(adDataStatusEnum, true)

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

        // The first requests go out together: display switch, page 1 list, current user, this call
        // and the counters. Their answers can come in any order, which is why isFridayBazaar
        // rebuilds the cached list and isPremium starts false.
        adsFridayBazaarViewModel.viewCurrentAndNextFridayBazaar()

        /** FETCHING PACKAGES COUNTERS CALL */
        packagesViewModel.currentlyActivePackages()

        /** ACTIONS SECTION */
        myAdsCommunicatorViewModel.triggerManualRenewMutableLiveData.observe(viewLifecycleOwner) {
            // A manual renew from the host passes an ad id straight into the renew checkup, the
            // same path as the list's renew button.
            adsViewModel.renewAdCheckup(it)
        }
    }

    /**
     * Public entry used by the list observer and by PromoteAdCheckupAction; adPromoType is null
     * unless the caller gives one.
     */
    fun promoteAdCheckup(adId: Int, adPromoType: String? = null, view: View) {
        genericViewFunctionalities.promoteAdCheckup(view, clGeneric, adId, adPromoType)
    }

    // Clears the background, slides the side navigation closed, then removes the
    // options fragment and runs the callback.
    private fun closeOwnAdOptionsFragmentProcedure(callBack: () -> Unit) {

        with(genericViewAnimations) {
            // The background is cleared at once, before the panel starts sliding out.
            triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)

            val sideNavigationView =
                currentActivity.findViewById<FragmentContainerView>(R.id.fcv_side_navigation)
            // The fragment is removed and the callback runs only in the animation's end block, so
            // the chosen action starts after the panel is gone.
            animateSideNavigation(false, sideNavigationView) {

                currentActivity.supportFragmentManager.beginTransaction().remove(myAdOptionsFragment).commit()
                callBack()

            }
        }
    }

    /**
     * Called from the end block of the opening slide, after the options fragment was added. Each
     * call observes the communicator of the current options fragment. Every event first closes the
     * panel, then builds the matching action object with this fragment and the emitted value and
     * calls it at once.
     */
    fun loadUserOwnAdOptionsFragmentObservers(view: View) {

        with(myAdOptionsFragment.getCommunicatorViewModel()) {

            // viewLifecycleOwner throws if this fragment has no view.
            viewMutableLiveData.observe(viewLifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    // The action object is created and invoked in one expression; nothing keeps a
                    // reference to it.
                    OpenAdDetailsAction(this@MyAdsFragment, it)()
                }
            }

            editMutableLiveData.observe(viewLifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    OpenAdUpdateAction(this@MyAdsFragment, it)()
                }
            }

            renewMutableLiveData.observe(viewLifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    RenewAdCheckupAction(this@MyAdsFragment, it)()
                }
            }

            promoteMutableLiveData.observe(viewLifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    PromoteAdCheckupAction(this@MyAdsFragment, it, view)()
                }
            }

            archiveMutableLiveData.observe(viewLifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    // The archive action gets the two emitted values and null as the third
                    // element.
                    ArchiveAdAction(this@MyAdsFragment, Triple(it.first, it.second, null))()
                }
            }

            deleteMutableLiveData.observe(viewLifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    DeleteAdAction(this@MyAdsFragment, it)()
                }
            }

            hideMutableLiveData.observe(viewLifecycleOwner) {

                // Hide only closes the panel and runs no action.
                closeOwnAdOptionsFragmentProcedure { }
            }

            shareMutableLiveData.observe(viewLifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    ShareAdAction(this@MyAdsFragment, it)()
                }
            }

            togglePremiumBlockMutableLiveData.observe(viewLifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    TogglePremiumAction(this@MyAdsFragment, it)()
                }
            }

        }

    }

    // Method that loads observers for the `myAdsListAdapter` communicator ViewModel
    private fun loadUserAdsListAdapterObservers(view: View) {
        // Retrieve the `communicatorViewModel` of the `myAdsListAdapter` adapter
        val myAdsListAdapterCommunicatorViewModel = myAdsListAdapter.getCommunicatorViewModel()
        // Every observer ends with this fragment's view.
        myAdsListAdapterCommunicatorViewModel.showFridayBazaarUpsertWindowMutableLiveData.observe(viewLifecycleOwner) {
            // Open the Friday Bazaar upsert fragment using the provided data
            openFridayBazaarUpsertFragment(it)
        }
        // Set up an observer for the `triggerMakeSaleBackgroundMutableLiveData` property,
        // which listens for changes to the boolean value indicating whether the background
        // of the "make sale" screen should be changed.
        myAdsListAdapterCommunicatorViewModel.triggerMakeSaleBackgroundMutableLiveData.observe(viewLifecycleOwner)
        {
            // Initialize a variable `backgroundColorPropertyId` with the color property ID
            // that corresponds to the selected background color. The default color is "transparent_100_pct_white".
            var backgroundColorPropertyId = R.color.transparent_100_pct_white
            // If the boolean value of `it` is true, set `backgroundColorPropertyId` to "transparent_45_pct_black".
            if (it)
                // The activity layout is looked up again by cl_generic instead of using the
                // clGeneric field; both refer to the same id.
                backgroundColorPropertyId = R.color.transparent_45_pct_black
            // Find a view with the id "cl_generic" in the currentActivity and cast it to a ConstraintLayout.
            // Then, trigger a background animation on the ConstraintLayout with the new background color property ID.
            genericViewAnimations.triggerBackgroundAnimation(backgroundColorPropertyId, currentActivity.findViewById(
                R.id.cl_generic) as ConstraintLayout)
        }
        // Observe the `triggerRenewAdCheckupMutableLiveData` property of the communicator ViewModel
        myAdsListAdapterCommunicatorViewModel.triggerRenewAdCheckupMutableLiveData.observe(viewLifecycleOwner) {
            // Call the `renewAdCheckup` method of the `adsViewModel`, passing in the ad ID to renew
            adsViewModel.renewAdCheckup(it)
        }

        // Observe the `triggerGetRefusedReasonMutableLiveData` property of the communicator ViewModel
        myAdsListAdapterCommunicatorViewModel.triggerGetRefusedReasonMutableLiveData.observe(viewLifecycleOwner) {
            // Call the `getRefusedAdReasons` method of the `adsViewModel`, passing in the ad ID to get the reasons
            adsViewModel.getRefusedAdReasons(it.first)
            // Store the ad ID and title in instance variables for use elsewhere in the code
            adId = it.first
            // These two fields are what the refused-reason popup reads for its title and its edit
            // button.
            adTitle = it.second
        }

        // Observe the ad deletion trigger of the communicator ViewModel
        myAdsListAdapterCommunicatorViewModel.triggerAdDeletionProcedureMutableLiveData.observe(viewLifecycleOwner) {
            // Trigger display of user ads
            myAdsCommunicatorViewModel.triggerDisplay(adDataStatusEnum, true)
            // Delete the ad with the provided ID using `adsViewModel`
            adsViewModel.deleteAd(it.first)
        }

        // Observe the ad activation trigger of the communicator ViewModel
        myAdsListAdapterCommunicatorViewModel.triggerAdActivateProcedureMutableLiveData.observe(viewLifecycleOwner) {
            // If this fragment lists archived ads
            if (adDataStatusEnum == AdDataStatusEnum.ARCHIVED) {
                // Run the activation check-up for the provided ad ID
                adsViewModel.activateAdCheckup(it.first)
                // If this fragment lists ads that are pending payment
            } else if (adDataStatusEnum == AdDataStatusEnum.PENDING_PAYMENT) {
                // Store the provided ad limit zone in a variable
                var adLimitZone = it.second
                // Store whether the provided ad is a real estate ad
                val isRealEstate = it.third.first
                // Each zone flag is true when the ad's zone or any lower-numbered zone still has
                // limit3 counters. All flags stay false while packagesCounters is unset. Example:
                // zone 2 with limit3Zone1 = 0 and limit3Zone2 = 1 sets countersAdLimitZone2 to
                // true.
                var countersAdLimitZone1 = false
                // Check if the ad limit zone is 1 and there are any counters with a limit of 3 zone 1 packages
                if (adLimitZone == 1 && ::packagesCounters.isInitialized)
                    countersAdLimitZone1 = packagesCounters.limit3Zone1 > 0
                // Check if the ad limit zone is 2 and there are any counters with a limit of 3 zone 1 or zone 2 packages
                var countersAdLimitZone2 = false
                if (adLimitZone == 2 && ::packagesCounters.isInitialized)
                    countersAdLimitZone2 = (packagesCounters.limit3Zone1 > 0 || packagesCounters.limit3Zone2 > 0)
                // Check if the ad limit zone is 3 and there are any counters with a limit of 3 zone 1, zone 2, or zone 3 packages
                var countersAdLimitZone3 = false
                // A zone outside 1 to 3 sets no flag. With no flag set and the real estate branch
                // taken, the ad goes to AdCreateActivity.
                if (adLimitZone == 3 && ::packagesCounters.isInitialized)
                    countersAdLimitZone3 = packagesCounters.limit3Zone1 > 0 || packagesCounters.limit3Zone2 > 0 || packagesCounters.limit3Zone3 > 0
                // With at least 3 free real estate ads and a real estate ad, apply the package limits; otherwise activate the ad normally
                if (freeAdsInRealEstate >= 3 && isRealEstate) {
                    // If there are no counters with a limit of 3 zone 1, zone 2, or zone 3 packages, then open the ad create activity.
                    if (!countersAdLimitZone1 && !countersAdLimitZone2 && !countersAdLimitZone3) {
                        // Create an intent to start the AdCreateActivity class.
                        val intent = Intent(view.context, AdCreateActivity::class.java)
                        // Pass the provided ad limit zone, ad ID, and category ID as extras in the intent.
                        intent.putExtra("adLimitZone", adLimitZone)
                        // Extras: the zone, the ad id, and the category id taken from the second
                        // value inside the third element.
                        intent.putExtra("adId", it.first)
                        intent.putExtra("adCategoryId", it.third.second)
                        // Start the AdCreateActivity class.
                        view.context.startActivity(intent)
                    }
                    // If there are counters with a limit of 3 zone 1, zone 2, or zone 3 packages, then display a popup window to warn the user.
                    else {
                        // Adjust the ad limit zone to the lowest zone that still has counters.
                        when (adLimitZone) {
                            // For zone 2, fall back to zone 1 if it has counters.
                            2 -> {
                                // packagesCounters is set here because freeAdsInRealEstate only
                                // reaches 3 or more after a counters answer, and that answer sets
                                // both.
                                if (packagesCounters.limit3Zone1 > 0)
                                    adLimitZone = 1
                            }
                            // For zone 3, fall back to zone 2 or zone 1 if they have counters.
                            3 -> {
                                // Example: zone 3 with limit3Zone1 = 0, limit3Zone2 = 2 and
                                // limit3Zone3 = 5 sets the zone 3 flag, so the popup branch runs.
                                // The zone drops to 2 because zone 2 has counters and zone 1 has
                                // none, and the popup gets zone 2.
                                if (packagesCounters.limit3Zone2 > 0)
                                    adLimitZone = 2
                                // The zone 1 check comes second, so it wins when both lower zones
                                // have counters: limit3Zone1 = 1 with limit3Zone2 = 4 ends at zone
                                // 1.
                                if (packagesCounters.limit3Zone1 > 0)
                                    adLimitZone = 1
                            }
                        }
                        // Show a popup window with the user ads limit response message.
                        genericViewFunctionalities.setLimitsResponsePopupWindow(
                            view.context,
                            currentActivity.findViewById(R.id.cl_generic),
                            view,
                            localInflater.inflate(R.layout.popup_window_user_ads_limit, null),
                            adLimitZone,
                            it.first
                        )
                    }
                } else {
                    // Not real estate, or a counter below 3: the ad goes straight to the
                    // activation checkup, as on the archived tab.
                    adsViewModel.activateAdCheckup(it.first)
                }
            }
        }


        // Observe the ad promotion check-up trigger of the communicator ViewModel
        myAdsListAdapterCommunicatorViewModel.triggerPromoteAdCheckupMutableLiveData.observe(viewLifecycleOwner) {
            // Proceed to perform an ad promote check-up operation
            promoteAdCheckup(it.first, it.second, view)
        }

        // Observe the ad archive trigger of the communicator ViewModel
        myAdsListAdapterCommunicatorViewModel.triggerAdArchiveProcedureMutableLiveData.observe(viewLifecycleOwner) {
            // Trigger display of user ads
            myAdsCommunicatorViewModel.triggerDisplay(adDataStatusEnum, true)
            // Archive the ad with the provided ID using `adsViewModel`
            adsViewModel.archiveAd(it.first, it.third)
        }

        // Observe the request to show the ad options fragment
        myAdsListAdapterCommunicatorViewModel.showAdOptionsFragmentMutableLiveData.observe(viewLifecycleOwner) {
            // Create a new instance of the `MyAdOptionsFragment` using the provided data
            myAdOptionsFragment = MyAdOptionsFragment.newInstance(
                // Pass the ad status listed by this fragment
                adDataStatusEnum,
                // isPremiumUser
                isPremium,
                // isPremiumAd
                it.first.isPremium,
                // adId
                it.first.id,
                // adTitle
                it.first.title,
                // adPicture
                it.first.picture,
                // adType
                it.first.type,
                it.second,
                // adUrl
                it.first.adUrl
            )
            // Add the `myAdOptionsFragment` to the `fcv_side_navigation` FragmentContainerView of the `currentActivity`
            currentActivity.supportFragmentManager.beginTransaction()
                .add(
                    R.id.fcv_side_navigation,
                    myAdOptionsFragment
                )
                .commit()
            // Trigger an animation to display the `fcv_side_navigation` FragmentContainerView
            genericViewAnimations.animateSideNavigation(
                true, currentActivity.findViewById(
                    R.id.fcv_side_navigation))
            { loadUserOwnAdOptionsFragmentObservers(view) }
            // Trigger an animation to set a black-transparent background to the `clGeneric`
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
        }
    }

    /**
     * Creates the upsert fragment, attaches its observers, adds it to the bottom container, then
     * stretches that container to full screen, slides it in, makes it visible and darkens the
     * background.
     */
    private fun openFridayBazaarUpsertFragment(content: MyAdsListData) {
        myAdsFridayBazaarUpsertFragment = MyAdsFridayBazaarUpsertFragment.newInstance(content)

        // Observers are attached right after the instance is created, before the transaction
        // commits.
        loadUserAdsFridayBazaarUpsertFragmentObservers()

        val fragmentTransaction = this.currentActivity.supportFragmentManager.beginTransaction()

        fragmentTransaction
            .add(R.id.fcv_bottom_navigation, myAdsFridayBazaarUpsertFragment)
            .commit()

        val fridayBazaarUpsertWrapper = this.currentActivity.findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)
        // Loaded with the fragment's context property, not currentContext.
        val fridayBazaarUpsertLoadAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom_to_top)
        fridayBazaarUpsertWrapper.animation = fridayBazaarUpsertLoadAnimation
        fridayBazaarUpsertWrapper.visibility = View.VISIBLE
        // closeFridayBazaarUpsertFragment hides the container but leaves these full-screen params
        // in place.
        fridayBazaarUpsertWrapper.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )

        this.genericViewAnimations.triggerBackgroundAnimation(
            R.color.transparent_45_pct_black,
            clGeneric
        )
    }

    /**
     * Every close event starts the slide-out. A true first value also hides the list and reloads
     * the current page with the stored filters.
     */
    private fun loadUserAdsFridayBazaarUpsertFragmentObservers() {
        // When the upsert window closes, a true first value means the ads list must be reloaded
        this.myAdsFridayBazaarUpsertFragment.communicatorViewModel.closeFridayBazaarUpsertWindowMutableLiveData.observe(
            viewLifecycleOwner
        ) {
            // The empty callback means nothing waits for the fragment removal; the reload below is
            // sent while the slide-out is still running.
            closeFridayBazaarUpsertFragment {}
            if (it.first) {
                this.myAdsCommunicatorViewModel.triggerDisplay(
                    adDataStatusEnum,
                    true
                )

                // Positional arguments in the order page, limit, type, category, query, promoted,
                // messages, bookmarks. searchInDescription is not passed, so the call uses that
                // parameter's default.
                this.adsViewModel.userAdsWithParams(
                    currentPage,
                    limit,
                    type,
                    finalCategoryId,
                    finalSearch,
                    promotedPremiumFilter,
                    messagesPremiumFilter,
                    bookmarksPremiumFilter
                )
            }
        }
    }

    /**
     * Clears the background, assigns the slide-out animation and hides the container at once. The
     * fragment is removed and the callback runs only in onAnimationEnd.
     */
    private fun closeFridayBazaarUpsertFragment(callback: () -> Unit) {
        this.genericViewAnimations.triggerBackgroundAnimation(
            R.color.transparent_100_pct_white,
            clGeneric
        )

        val fridayBazaarUpsertWrapper = this.currentActivity.findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)
        val fridayBazaarUpsertUnloadAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_from_top_to_bottom)
        fridayBazaarUpsertWrapper.animation = fridayBazaarUpsertUnloadAnimation
        fridayBazaarUpsertUnloadAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                val fragmentTransaction = currentActivity.supportFragmentManager.beginTransaction()

                // Removes whatever instance the field holds when the animation ends, so an upsert
                // opened in the meantime would be the one removed.
                fragmentTransaction.remove(myAdsFridayBazaarUpsertFragment).commit()

                callback()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })
        // Hidden immediately, while the fragment removal waits for the animation to end.
        fridayBazaarUpsertWrapper.visibility = View.GONE
    }
}
