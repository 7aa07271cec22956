/*
 * Shows the categories of the user's own ads for one ad status as a pickable list and passes the
 * pick to the activity. The fragment starts with an empty adapter, maps the status to a numeric
 * state and asks AdsViewModel for categories. When the response arrives it swaps in a filled
 * adapter and only then listens to that adapter's communicator. Errors go to a feedback fragment,
 * and three controls remove this fragment.
 */
package com.evvito.bazar.view.myAds

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.myAds.MyAdsFiltersCategoriesData
import com.evvito.bazar.utils.myAds.MyAdsFiltersCategoriesAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewCommunicators.myAds.MyAdsFiltersCategoriesCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel

import kotlin.jvm.JvmStatic

class MyAdsFiltersCategoriesFragment : Fragment(R.layout.fragment_my_ads_filters_categories) {

    private lateinit var myAdsFiltersCategoriesAdapter: MyAdsFiltersCategoriesAdapter

    /**
     * Stays 1 for any status other than archived (2) or expiring (5); for example, ACTIVE keeps 1.
     */
    private var state: Int = 1
    /**
     * Set by newInstance before the fragment is attached; if the fragment is built another way, it
     * stays ACTIVE.
     */
    private var enumType: AdDataStatusEnum = AdDataStatusEnum.ACTIVE

    private lateinit var adsViewModel: AdsViewModel

    /**
     * Scoped to the activity, so other fragments of the same activity can observe the chosen
     * category.
     */
    private val myAdsFiltersCategoriesCommunicatorViewModel: MyAdsFiltersCategoriesCommunicatorViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rvUserAdsFiltersCategoriesMain =
            view.findViewById<RecyclerView>(R.id.rv_user_ads_filters_categories_main)

        val currentActivity = requireActivity()
        val context: Context = currentActivity

        val myAdsFiltersCategoriesDataList = arrayListOf<MyAdsFiltersCategoriesData>()

        // This empty adapter gives the list something to show until the response replaces it.
        myAdsFiltersCategoriesAdapter =
            MyAdsFiltersCategoriesAdapter(context, myAdsFiltersCategoriesDataList)

        rvUserAdsFiltersCategoriesMain.layoutManager = LinearLayoutManager(context)
        rvUserAdsFiltersCategoriesMain.adapter = myAdsFiltersCategoriesAdapter

        // Map the ad status to the state code expected by the categories request
        if (AdDataStatusEnum.getString(enumType) == "archived") {
            state = 2
        } else if (AdDataStatusEnum.getString(enumType) == "expiring") {
            state = 5
        }
        adsViewModel = AdsViewModel(view.context)

        // The request is sent before the observer below is attached, and its result arrives
        // through that LiveData.
        adsViewModel.getMyAdsCategories(state)
        // This observer follows the lifecycle of this fragment's view.
        adsViewModel.userAdsFiltersCategoriesResponseMutableData.observe(viewLifecycleOwner) {
            // The response is a pair: first holds the categories and second holds an error
            // message. If both are set, the list wins.
            if (it.first != null) {
                myAdsFiltersCategoriesAdapter =
                    MyAdsFiltersCategoriesAdapter(view.context, it.first!!)
                rvUserAdsFiltersCategoriesMain.layoutManager = LinearLayoutManager(view.context)
                rvUserAdsFiltersCategoriesMain.adapter = myAdsFiltersCategoriesAdapter
                // Observers are attached after each new adapter, because the communicator they
                // watch belongs to that adapter instance.
                startFiltersCategoryObservers(currentActivity)
            } else {
                if (it.second != null) {
                    // The error is shown by adding a feedback fragment to the bottom navigation
                    // container.
                    currentActivity.supportFragmentManager.beginTransaction()
                        .add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(it.second!!)
                        ).commit()
                }
            }
        }

        val tvUserAdsFilterAds = view.findViewById<TextView>(R.id.tv_user_ads_filter_ads)
        tvUserAdsFilterAds.setOnClickListener {
            currentActivity.supportFragmentManager.beginTransaction().remove(this).commit()
        }

        val ivUserAdsFiltersTopNavigationBack =
            view.findViewById<ImageView>(R.id.iv_user_ads_filters_top_navigation_back_button)
        ivUserAdsFiltersTopNavigationBack.setOnClickListener {
            currentActivity.supportFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    private fun startFiltersCategoryObservers(currentActivity: FragmentActivity) {
        myAdsFiltersCategoriesAdapter.getCommunicatorViewModel().mutableFiltersCategory.observe(
            viewLifecycleOwner
        ) {
            // Forwards the picked pair to the shared communicator unchanged.
            myAdsFiltersCategoriesCommunicatorViewModel.categoryFilter(it.first, it.second)
        }

        myAdsFiltersCategoriesAdapter.getCommunicatorViewModel().closeCategoriesFilterMutableLiveData.observe(
            viewLifecycleOwner
        ) {
            // Closes the same way as the two buttons, by removing this fragment.
            currentActivity.supportFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    companion object {

        /**
         * Lets Java callers use newInstance without going through Companion.
         */
        @JvmStatic
        fun newInstance(enumType: AdDataStatusEnum) =
            MyAdsFiltersCategoriesFragment().apply {
                this.enumType = enumType
            }
    }
}
