/*
 * Binds the four top batch-action layouts in the fragment's activity to the matching AdsViewModel
 * batch calls, each acting on the given ids. Each call replaces the earlier click listeners, so
 * clicks use the list from the latest call.
 */
package com.evvito.bazar.view.myAds

import android.widget.LinearLayout
import com.evvito.bazar.R
import com.evvito.bazar.viewModel.AdsViewModel

/**
 * Binder/ setter on listeners for each button found on the top batch actions.
 * Parameterized by the list of ids.
 */
internal class BatchActionsBinder(private val fragment: MyAdsFragment) : (ArrayList<Int>) -> Unit {
    /**
     * The lambdas keep the list itself, not a copy, so later changes to it reach the view model. A
     * layout missing from the activity makes this call fail with a NullPointerException.
     */
    override fun invoke(list: ArrayList<Int>) {
        (fragment.currentActivity.findViewById<LinearLayout>(R.id.ll_top_batch_actions_batch_archive))
            .setOnClickListener { fragment.adsViewModel.batchArchive(list) }

        (fragment.currentActivity.findViewById<LinearLayout>(R.id.ll_top_batch_actions_batch_renew))
            .setOnClickListener { fragment.adsViewModel.batchRenew(list) }

        (fragment.currentActivity.findViewById<LinearLayout>(R.id.ll_top_batch_actions_archived_batch_activate))
            .setOnClickListener { fragment.adsViewModel.batchActivate(list) }
        (fragment.currentActivity.findViewById<LinearLayout>(R.id.ll_top_batch_actions_archived_batch_delete))
            .setOnClickListener { fragment.adsViewModel.batchDelete(list) }
    }
}
