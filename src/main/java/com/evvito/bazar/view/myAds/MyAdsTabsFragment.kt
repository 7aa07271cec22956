/*
 * Drives a strip of status tabs for the user's ads and marks which tab is selected by swapping its
 * background drawable. It works with an activity-scoped view model: one observer fills the
 * per-status counters and shows or hides tabs, and another lets other screens select a tab. Clicks
 * and outside triggers both go through choice, which moves the highlight and calls the view model
 * to slide pages and hide actions. The layout fields are lateinit, so choice, selection and
 * getLayoutViewByEnumKey only work after onViewCreated has bound them.
 */
package com.evvito.bazar.view.myAds

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.viewCommunicators.myAds.MyAdsTabsFragmentCommunicatorViewModel

class MyAdsTabsFragment : Fragment(R.layout.fragment_my_ads_tabs) {

    /**
     * The tab currently shown as selected. It starts at ACTIVE. choice reads it to find which tab
     * to un-highlight, so it must always match the highlighted tab.
     */
    private var adDataStatusEnum = AdDataStatusEnum.ACTIVE
    private lateinit var llActiveAds: LinearLayout
    private lateinit var llPaymentAds: LinearLayout
    private lateinit var llArchivedAds: LinearLayout
    private lateinit var llExpiringAds: LinearLayout
    private lateinit var llRefusedAds: LinearLayout
    private lateinit var llWaitingAds: LinearLayout
    /**
     * Scoped to the host activity, so every fragment in that activity that uses this type shares
     * the same instance and its LiveData.
     */
    private val myAdsTabsFragmentCommunicatorViewModel: MyAdsTabsFragmentCommunicatorViewModel by activityViewModels()
    /**
     * Kept for drawable lookups in selection and deselection, which run later from click handlers
     * and observers.
     */
    private lateinit var currentContext: Context


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentContext = requireContext()
        llActiveAds = view.findViewById(R.id.ll_user_ads_tabs_active)
        llPaymentAds = view.findViewById(R.id.ll_user_ads_tabs_waiting_payment)
        llArchivedAds = view.findViewById(R.id.ll_user_ads_tabs_archived)
        llWaitingAds = view.findViewById(R.id.ll_user_ads_tabs_waiting)
        llExpiringAds = view.findViewById(R.id.ll_user_ads_tabs_expiring)
        llRefusedAds = view.findViewById(R.id.ll_user_ads_tabs_refused)


        val tabList = mutableListOf<AdDataStatusEnum>()

        // Highlights the starting tab before any counts arrive. No deselection is needed here
        // because the other tabs still have their layout's own backgrounds.
        selection(getLayoutViewByEnumKey(adDataStatusEnum), R.drawable.background_half_squircle_half_square_gray_6)

        // Observed with the fragment's view lifecycle as owner, so observers are removed when the
        // view is destroyed.
        myAdsTabsFragmentCommunicatorViewModel.optionTriggerMutableLiveData.observe(viewLifecycleOwner, { res ->
            choice(res)
        })

        // Runs on every emission. It rewrites the counters and sets the click listeners again.
        // setOnClickListener replaces the previous listener, so repeated emissions do not stack
        // handlers.
        myAdsTabsFragmentCommunicatorViewModel.tabsListMutableLiveData.observe(viewLifecycleOwner, { tabsDataResponse ->

            val tvTabsUserAdsActiveQtyCounter: TextView = view.findViewById(R.id.tv_user_ads_tabs_active_counter)
            val tvTabsUserAdsWaitingPaymentQtyCounter: TextView = view.findViewById(R.id.user_ads_tabs_waiting_payment_counter)
            val tvTabsUserAdsArchivedQtyCounter: TextView = view.findViewById(R.id.tv_user_ads_tabs_archived_counter)
            val tvTabsUserAdsRefusedQtyCounter: TextView = view.findViewById(R.id.tv_user_ads_tabs_refused_counter)
            val tvTabsUserAdsWaitingQtyCounter: TextView = view.findViewById(R.id.user_ads_tabs_waiting_counter)
            val tvTabsUserAdsExpiringQtyCounter: TextView = view.findViewById(R.id.tv_user_ads_tabs_expiring_counter)


            // The Active tab always gets its count and listener, even when the count is zero, so
            // it is never hidden here.
            tvTabsUserAdsActiveQtyCounter.text =
                tabsDataResponse.active.toString() + view.context.getString(R.string.my_ads_tabs_ads_suffix)
            tabList.add(AdDataStatusEnum.ACTIVE)
            // This lookup finds the same view as llActiveAds. The variable is reassigned for each
            // tab that gets a listener.
            var linearLayout: LinearLayout = view.findViewById(R.id.ll_user_ads_tabs_active)
            linearLayout.setOnClickListener {
                choice(AdDataStatusEnum.ACTIVE)
            }

            // The tab is shown only when the count is positive. For example, pendingPayment = 0
            // sets the tab to GONE and leaves its counter text as it was.
            when (tabsDataResponse.pendingPayment > 0) {
                true -> {
                    tvTabsUserAdsWaitingPaymentQtyCounter.text =
                        tabsDataResponse.pendingPayment.toString() + view.context.getString(R.string.my_ads_tabs_ads_suffix)
                    tabList.add(AdDataStatusEnum.PENDING_PAYMENT)

                    linearLayout = view.findViewById(R.id.ll_user_ads_tabs_waiting_payment)
                    linearLayout.setOnClickListener {
                        choice(AdDataStatusEnum.PENDING_PAYMENT)
                    }
                    llPaymentAds.visibility = View.VISIBLE
                }
                false -> llPaymentAds.visibility = View.GONE
            }

            // Like Active, the Archived tab is always filled in and clickable, whatever the count.
            tvTabsUserAdsArchivedQtyCounter.text =
                tabsDataResponse.archived.toString() + view.context.getString(R.string.my_ads_tabs_ads_suffix)
            tabList.add(AdDataStatusEnum.ARCHIVED)

            linearLayout = view.findViewById(R.id.ll_user_ads_tabs_archived)
            linearLayout.setOnClickListener {
                choice(AdDataStatusEnum.ARCHIVED)
            }

            when (tabsDataResponse.expiring > 0) {
                true -> {
                    tvTabsUserAdsExpiringQtyCounter.text =
                        tabsDataResponse.expiring.toString() + view.context.getString(R.string.my_ads_tabs_ads_suffix)
                    tabList.add(AdDataStatusEnum.EXPIRING)

                    linearLayout = view.findViewById(R.id.ll_user_ads_tabs_expiring)
                    linearLayout.setOnClickListener {
                        choice(AdDataStatusEnum.EXPIRING)
                    }
                    llExpiringAds.visibility = View.VISIBLE
                }
                false -> llExpiringAds.visibility = View.GONE
            }

            when (tabsDataResponse.refused > 0) {
                true -> {
                    tvTabsUserAdsRefusedQtyCounter.text =
                        tabsDataResponse.refused.toString() + view.context.getString(R.string.my_ads_tabs_ads_suffix)
                    tabList.add(AdDataStatusEnum.REFUSED)

                    linearLayout = view.findViewById(R.id.ll_user_ads_tabs_refused)
                    linearLayout.setOnClickListener {
                        choice(AdDataStatusEnum.REFUSED)
                    }
                    llRefusedAds.visibility = View.VISIBLE
                }
                false -> llRefusedAds.visibility = View.GONE
            }

            when (tabsDataResponse.waiting > 0) {
                true -> {
                    tvTabsUserAdsWaitingQtyCounter.text =
                        tabsDataResponse.waiting.toString() + view.context.getString(R.string.my_ads_tabs_ads_suffix)
                    tabList.add(AdDataStatusEnum.WAITING)

                    linearLayout = view.findViewById(R.id.ll_user_ads_tabs_waiting)
                    linearLayout.setOnClickListener {
                        choice(AdDataStatusEnum.WAITING)
                    }
                    llWaitingAds.visibility = View.VISIBLE
                }
                false -> llWaitingAds.visibility = View.GONE
            }
        })

    }


    /**
     * Does nothing if the requested tab is already selected, so a repeated trigger for the current
     * tab has no effect. The old tab is deselected before adDataStatusEnum changes. Reversing that
     * order would look up the new tab instead, and the old highlight would stay. A tab that is
     * GONE can still be chosen this way, and it gets its background set while invisible.
     */
    private fun choice(selectedUserAdMenuEnum: AdDataStatusEnum) {
        if (adDataStatusEnum != selectedUserAdMenuEnum) {
            deselection(getLayoutViewByEnumKey(adDataStatusEnum), R.drawable.background_border_squircle_gray_3)
            adDataStatusEnum = selectedUserAdMenuEnum
            // Passes the new status to the view model after the field is updated, so both sides
            // agree on the current tab.
            myAdsTabsFragmentCommunicatorViewModel.slideTrigger(adDataStatusEnum)
            selection(getLayoutViewByEnumKey(adDataStatusEnum), R.drawable.background_half_squircle_half_square_gray_6)
            myAdsTabsFragmentCommunicatorViewModel.hideActions()
        }
    }

    /**
     * PENDING_PAYMENT, ARCHIVED, EXPIRING, REFUSED and WAITING map to their own layouts. ACTIVE
     * and any other enum value fall through to llActiveAds.
     */
    private fun getLayoutViewByEnumKey(adDataStatusEnum: AdDataStatusEnum): LinearLayout {
        val linearLayout: LinearLayout = when (adDataStatusEnum) {
            AdDataStatusEnum.PENDING_PAYMENT -> llPaymentAds
            AdDataStatusEnum.ARCHIVED -> llArchivedAds
            AdDataStatusEnum.EXPIRING -> llExpiringAds
            AdDataStatusEnum.REFUSED -> llRefusedAds
            AdDataStatusEnum.WAITING -> llWaitingAds
            else -> llActiveAds
        }
        return linearLayout
    }

    /**
     * If drawable is null, the background is left unchanged. Every call shown here passes the
     * selected drawable.
     */
    private fun selection(ll: LinearLayout, drawable: Int? = null) {
        drawable?.let { ll.background = ContextCompat.getDrawable(currentContext, drawable) }
    }

    /**
     * Puts the bordered background back on a tab that is no longer selected.
     */
    private fun deselection(ll: LinearLayout, drawable: Int) {
        ll.background = ContextCompat.getDrawable(currentContext, drawable)
    }

    companion object {

        /**
         * Lets Java callers write MyAdsTabsFragment.newInstance() without going through Companion.
         * No arguments are set, so every instance starts on the ACTIVE tab.
         */
        @JvmStatic
        fun newInstance() = MyAdsTabsFragment()

    }
}
