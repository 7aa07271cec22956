package com.evvito.bazar.view.myAds

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.LifecycleOwner
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.myAds.MyAdsListData
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.viewModel.AdsViewModel

class MyAdsFragment : Fragment() {

    private lateinit var adsViewModel: AdsViewModel

    private lateinit var currentActivity: FragmentActivity

    private var promotedPremiumFilter = false
    private var messagesPremiumFilter = false
    private var bookmarksPremiumFilter = false

    private var limit = 10
    private var currentPage = 1
    private var type = ""
    private var finalSearch = ""
    private var finalCategoryId: Int? = null

    /**
     * Stays INACTIVE unless newInstance supplies a status.
     */
    private var adDataStatusEnum: AdDataStatusEnum = AdDataStatusEnum.INACTIVE

    private lateinit var clGeneric: ConstraintLayout

    private lateinit var myAdsFridayBazaarUpsertFragment: MyAdsFridayBazaarUpsertFragment

    private fun openFridayBazaarUpsertFragment(content: MyAdsListData) {
        myAdsFridayBazaarUpsertFragment = MyAdsFridayBazaarUpsertFragment.newInstance(content)

        // Observers are registered before the transaction commits, so a close signal from the new
        // fragment is not missed.
        loadUserAdsFridayBazaarUpsertFragmentObservers()

        val fragmentTransaction = this.currentActivity.supportFragmentManager.beginTransaction()

        fragmentTransaction
            .add(R.id.fcv_bottom_navigation, myAdsFridayBazaarUpsertFragment)
            .commit()

        val fridayBazaarUpsertWrapper = this.currentActivity.findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)
        val fridayBazaarUpsertLoadAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom_to_top)
        fridayBazaarUpsertWrapper.animation = fridayBazaarUpsertLoadAnimation
        fridayBazaarUpsertWrapper.visibility = View.VISIBLE
        // The container is stretched to fill its parent so the upsert window covers the whole
        // screen.
        fridayBazaarUpsertWrapper.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )

        // Dims the background while the window is open; closing restores it to transparent white.
        this.genericViewAnimations.triggerBackgroundAnimation(
            R.color.transparent_45_pct_black,
            clGeneric
        )
    }

    private fun loadUserAdsFridayBazaarUpsertFragmentObservers() {
        // When the upsert window closes, a true first value means the ads list must be reloaded
        this.myAdsFridayBazaarUpsertFragment.communicatorViewModel.closeFridayBazaarUpsertWindowMutableLiveData.observe(
            context as LifecycleOwner
        ) {
            // The callback is empty, so the reload below starts at once instead of waiting for the
            // window's removal.
            closeFridayBazaarUpsertFragment {}
            if (it.first) {
                this.getMyAdsCommunicatorViewModel().triggerDisplay(
                    adDataStatusEnum,
                    true
                )

                // The reload repeats the current page, limit and filters, so the list keeps its
                // position and filters.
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

            // The upsert fragment is removed only after the slide-out finishes, and the callback
            // runs after that removal.
            override fun onAnimationEnd(animation: Animation?) {
                val fragmentTransaction = currentActivity.supportFragmentManager.beginTransaction()

                fragmentTransaction.remove(myAdsFridayBazaarUpsertFragment).commit()

                callback()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })
        // Visibility is set as soon as the unload animation is assigned; the removal still waits
        // for the animation's end.
        fridayBazaarUpsertWrapper.visibility = View.GONE
    }

    val genericViewAnimations: GenericViewAnimations = GenericViewAnimations()

    companion object {

        @JvmStatic
        fun newInstance(adDataStatusEnum: AdDataStatusEnum) = MyAdsFragment().apply {
            this.adDataStatusEnum = adDataStatusEnum
        }

    }

}
