/*
 * A timer task that, on the UI thread, removes one feedback fragment and then opens the wallet
 * screen.
 */
package com.evvito.bazar.view.myAds

import android.app.Activity
import android.content.Intent
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.wallet.WalletActivity
import java.util.TimerTask

class RemoveBalanceFeedbackTask(
    private val fragment: MyAdsFragment,
    private val feedbackFragment: BottomFeedbackFragment
) : TimerTask() {

    override fun run() {
        (fragment.currentContext as Activity).runOnUiThread {
            // Committing after the state is saved would throw, so in that case neither the removal
            // nor the wallet launch happens.
            if (fragment.currentActivity.supportFragmentManager.isStateSaved.not()) {
                fragment.currentActivity.supportFragmentManager
                    .beginTransaction()
                    .remove(feedbackFragment)
                    .commit()
                fragment.currentContext.startActivity(Intent(fragment.currentContext, WalletActivity::class.java))
            }
        }
        this.cancel()
    }
}
