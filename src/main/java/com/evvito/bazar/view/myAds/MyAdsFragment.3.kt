package com.evvito.bazar.view.myAds

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.LifecycleOwner
import com.evvito.bazar.R
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.view.MyAdOptionsFragment

class MyAdsFragment : Fragment() {

    private lateinit var clGeneric: ConstraintLayout

    lateinit var currentActivity: FragmentActivity
    private lateinit var myAdOptionsFragment: MyAdOptionsFragment

    private val genericViewAnimations = GenericViewAnimations()
    private val genericViewFunctionalities = GenericViewFunctionalities()

    fun promoteAdCheckup(adId: Int, adPromoType: String? = null, view: View) {
        genericViewFunctionalities.promoteAdCheckup(view, clGeneric, adId, adPromoType)
    }

    // Clears the background, slides the side navigation closed, then removes the
    // options fragment and runs the callback.
    private fun closeOwnAdOptionsFragmentProcedure(callBack: () -> Unit) {

        with(genericViewAnimations) {
            triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)

            val sideNavigationView =
                currentActivity.findViewById<FragmentContainerView>(R.id.fcv_side_navigation)
            // The removal and the action wait until animateSideNavigation invokes this lambda.
            animateSideNavigation(false, sideNavigationView) {

                // commit() only schedules the removal, so the callback runs before the fragment is
                // actually gone.
                currentActivity.supportFragmentManager.beginTransaction().remove(myAdOptionsFragment).commit()
                callBack()

            }
        }
    }

    /**
     * Each call adds another set of observers, so a second call on the same options fragment makes
     * every action run once per call. Requires currentActivity, clGeneric and myAdOptionsFragment
     * to be set first, or the lateinit access throws.
     */
    fun loadUserOwnAdOptionsFragmentObservers(view: View) {

        with(myAdOptionsFragment.communicatorViewModel) {

            // The cast throws if context is null or not a LifecycleOwner.
            viewMutableLiveData.observe(context as LifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    viewAdAction(it)
                }
            }

            editMutableLiveData.observe(context as LifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    editAdAction(it)
                }
            }

            renewMutableLiveData.observe(context as LifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    renewAdAction(it)
                }
            }

            promoteMutableLiveData.observe(context as LifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    // Promote is the only action that needs the view passed to this method.
                    promoteAdAction(it, view)
                }
            }

            archiveMutableLiveData.observe(context as LifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    archiveAdAction(it)
                }
            }

            deleteMutableLiveData.observe(context as LifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    deleteAdAction(it)
                }
            }

            hideMutableLiveData.observe(context as LifecycleOwner) {

                // Hide only closes the options; no ad action follows.
                closeOwnAdOptionsFragmentProcedure { }
            }

            shareMutableLiveData.observe(context as LifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    shareAdAction(it)
                }
            }

            togglePremiumBlockMutableLiveData.observe(context as LifecycleOwner) {

                closeOwnAdOptionsFragmentProcedure {
                    togglePremiumBlockAdAction(it)
                }
            }

        }

    }
}
