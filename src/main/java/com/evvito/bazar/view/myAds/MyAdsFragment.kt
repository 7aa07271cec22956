package com.evvito.bazar.view.myAds

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.PackagesCountersData
import com.evvito.bazar.entity.myAds.MyAdsListData
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.myAds.MyAdsListAdapter
import com.evvito.bazar.view.MyAdOptionsFragment
import com.evvito.bazar.viewCommunicators.myAds.MyAdsCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel

/**
 * Passing the layout id to the Fragment constructor lets the default onCreateView inflate
 * fragment_my_ads.
 */
class MyAdsFragment : Fragment(R.layout.fragment_my_ads) {
    //region Context & View
    private lateinit var localInflater: LayoutInflater
    private lateinit var currentView: View

    private var adsList: ArrayList<MyAdsListData>? = null

    private var myAdOptionsFragment: MyAdOptionsFragment? = null

    private var myAdsFridayBazaarUpsertFragment: MyAdsFridayBazaarUpsertFragment? = null

    // Shared with the hosting activity
    private val myAdsCommunicatorViewModel: MyAdsCommunicatorViewModel by activityViewModels()


    //region Pagination & Sort & Search
    private var limit: Int = 20
    /**
     * Pages start at 1, with limit items per page.
     */
    private var currentPage = 1
    lateinit var adsViewModel: AdsViewModel
    private var type: String? = null

    private var isFridayBazaar = false
    //endregion

    // region Views
    private lateinit var rvUserAdsList: RecyclerView
    private lateinit var clGeneric: ConstraintLayout
    // endregion

    // region Others
    lateinit var currentActivity: FragmentActivity
    lateinit var currentContext: Context
    private var isPremium = false
    private var freeAdsInRealEstate = 0
    private var packagesCounters: PackagesCountersData? = null
    private var adId: Int? = null
    private var adTitle: String? = null
    //endregion

    //region Filter Options
    private var finalSearch: String? = null
    private var messagesPremiumFilter = false
    private var bookmarksPremiumFilter = false
    private var promotedPremiumFilter = false
    private var finalCategoryId: Int? = null
    //endregion
    val genericViewAnimations: GenericViewAnimations = GenericViewAnimations()
    private val genericViewFunctionalities: GenericViewFunctionalities = GenericViewFunctionalities()
    /**
     * Used when the fragment is built without newInstance.
     */
    private var adDataStatusEnum: AdDataStatusEnum = AdDataStatusEnum.ACTIVE
    // endregion

    override fun onResume() {
        super.onResume()
        // currentView is lateinit; reading it before it is assigned throws
        // UninitializedPropertyAccessException, so the layout request only runs once a view
        // exists.
        if (::currentView.isInitialized) {
            currentView.requestLayout()
        }
    }

    lateinit var myAdsListAdapter: MyAdsListAdapter


    companion object {
        @JvmStatic
        fun newInstance(
            adDataStatusEnum: AdDataStatusEnum,
        ): MyAdsFragment {
            // A fragment rebuilt by the system after recreation goes through the no-argument
            // constructor, so a value set here is not restored and the status falls back to
            // ACTIVE.
            return MyAdsFragment().apply {
                this.adDataStatusEnum = adDataStatusEnum
            }
        }
    }



}
