/*
 * Shows the controls above the user's ad list: one opens a filters panel in the side navigation
 * container, one asks the communicator to switch the list into marking mode, and one cancels that
 * mode. State arrives only through newInstance, which writes the private fields directly, and
 * onViewCreated reads them to build the filters panel and the refresh calls. The communicator is
 * created per fragment and handed out through getCommunicatorViewModel, so whoever hosts the list
 * observes it there. The marking control is gated on the premium flag, which is filled in
 * asynchronously from the current-user response.
 */
package com.evvito.bazar.view.myAds

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.LifecycleOwner
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewCommunicators.myAds.MyAdsMarkAndFiltersFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.UserViewModel
import kotlin.jvm.JvmStatic

class MyAdsMarkAndFiltersFragment : Fragment(R.layout.fragment_my_ads_mark_and_filters) {

    private var categoryId: Int? = null
    private var categoryKey: String? = null
    private var enumType: AdDataStatusEnum = AdDataStatusEnum.ACTIVE
    private var searchText: String? = null
    private var promotedPremiumFilter: Boolean = false
    private var messagesPremiumFilter: Boolean = false
    private var bookmarksPremiumFilter: Boolean = false
    private var searchInDescription: Boolean = false
    /**
     * Starts false, so until the user response arrives a tap on the marking control shows the
     * premium-required message even for premium users.
     */
    private var isPremium: Boolean = false

    /**
     * A plain instance rather than one from a ViewModelProvider, so it lives and dies with this
     * fragment object.
     */
    private val myAdsMarkAndFiltersFragmentCommunicatorViewModel = MyAdsMarkAndFiltersFragmentCommunicatorViewModel()
    /**
     * Empty until newInstance sets it; used as the transaction tag when the filters panel replaces
     * the side navigation content.
     */
    private var myAdsFiltersFragmentTag: String = ""
    private var myAdsFiltersCategoriesFragmentTag: String = ""

    fun getCommunicatorViewModel(): MyAdsMarkAndFiltersFragmentCommunicatorViewModel {
        return myAdsMarkAndFiltersFragmentCommunicatorViewModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireActivity()

        // Built once per view creation from the current field values, so every tap on the filters
        // control reuses this same instance.
        val myAdsFiltersFragment = MyAdsFiltersFragment.newInstance(
                this.categoryId,
                this.categoryKey,
                this.enumType,
                this.searchText,
                this.promotedPremiumFilter,
                this.messagesPremiumFilter,
                this.bookmarksPremiumFilter,
                this.searchInDescription,
                this.myAdsFiltersCategoriesFragmentTag
        )

        val genericViewAnimations = GenericViewAnimations()

        val myAdsMarkAndFiltersFragment = this

        // Swaps the filters panel in first, then slides the side container open and dims the
        // shared wrapper layout with 45% transparent black.
        view.findViewById<ConstraintLayout>(R.id.cl_user_ads_filters).setOnClickListener {
            context.supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fcv_side_navigation, myAdsFiltersFragment, myAdsMarkAndFiltersFragment.myAdsFiltersFragmentTag)
                    .commit()

            val fcvMainSideNavigation = context.findViewById<FragmentContainerView>(R.id.fcv_side_navigation)

            genericViewAnimations.animateSideNavigation(true, fcvMainSideNavigation) {}

            val clGenericWrapperLayout = context.findViewById<ConstraintLayout>(R.id.cl_generic)

            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGenericWrapperLayout)
        }

        val userViewModel = UserViewModel(view.context)
        userViewModel.currentUser()
        // The cast requires the host context to be a LifecycleOwner, so the observation follows
        // the host's lifecycle rather than this view's.
        userViewModel.currentUserResponseMutableSerializable
                .observe(this.context as LifecycleOwner) {
                    // A null user leaves the previous premium value unchanged.
                    if (it.first != null) {
                        myAdsMarkAndFiltersFragment.isPremium = it.first!!.isPremium
                    }
                }

        view.findViewById<ConstraintLayout>(R.id.cl_user_ads_marked).setOnClickListener {
            // Premium users pass the current category and search to the communicator; others get a
            // feedback panel added to the bottom navigation container.
            if (this.isPremium) {
                myAdsMarkAndFiltersFragment.myAdsMarkAndFiltersFragmentCommunicatorViewModel.refreshLayout(
                        this.categoryId,
                        this.categoryKey,
                        this.searchText
                )
            } else {
                context.supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(this.getString(R.string.my_ads_filters_must_be_premium)))
                        .commit()
            }
        }

        view.findViewById<ConstraintLayout>(R.id.cl_user_ads_selected_decline_wrapper).setOnClickListener {
            // Cancels marking mode through the same communicator, with no premium check.
            myAdsMarkAndFiltersFragment.myAdsMarkAndFiltersFragmentCommunicatorViewModel.reverseRefreshLayout()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
                categoryId: Int? = null,
                categoryKey: String? = null,
                enumType: AdDataStatusEnum,
                search: String? = null,
                promoted: Boolean,
                messages: Boolean,
                bookmarks: Boolean,
                searchInDescription: Boolean,
                myAdsFiltersFragmentTag: String,
                myAdsFiltersCategoriesFragmentTag: String
        ): MyAdsMarkAndFiltersFragment {
            // Each parameter is copied into its matching field, with search stored as searchText
            // and promoted, messages and bookmarks stored as the three premium filter flags.
            val myAdsMarkAndFiltersFragment = MyAdsMarkAndFiltersFragment()

            myAdsMarkAndFiltersFragment.categoryId = categoryId
            myAdsMarkAndFiltersFragment.categoryKey = categoryKey
            myAdsMarkAndFiltersFragment.enumType = enumType
            myAdsMarkAndFiltersFragment.searchText = search
            myAdsMarkAndFiltersFragment.promotedPremiumFilter = promoted
            myAdsMarkAndFiltersFragment.messagesPremiumFilter = messages
            myAdsMarkAndFiltersFragment.bookmarksPremiumFilter = bookmarks
            myAdsMarkAndFiltersFragment.searchInDescription = searchInDescription
            myAdsMarkAndFiltersFragment.myAdsFiltersFragmentTag = myAdsFiltersFragmentTag
            myAdsMarkAndFiltersFragment.myAdsFiltersCategoriesFragmentTag = myAdsFiltersCategoriesFragmentTag

            return myAdsMarkAndFiltersFragment
        }
    }
}
