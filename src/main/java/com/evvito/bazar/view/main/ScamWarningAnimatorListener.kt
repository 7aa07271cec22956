/*
 * When the scam warning's animation ends, hides the warning layout and saves a true flag in shared
 * preferences under a fixed key. Cancel, repeat and start events do nothing, so a cancelled
 * animation neither hides the warning nor records it as seen.
 */
package com.evvito.bazar.view.main

import android.animation.Animator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evvito.bazar.repository.storage.StorageIO

class ScamWarningAnimatorListener(private val clScamWarning: ConstraintLayout,
                                  private val storageIO: StorageIO) : Animator.AnimatorListener {

    override fun onAnimationEnd(animator: Animator) {
        // GONE removes the layout from layout passes entirely instead of only making it invisible.
        clScamWarning.visibility = View.GONE

        /* Mark that the scam warning was seen. */
        storageIO.editSharedPreferencesBoolean("com.evvito.bazar.scamWarning", true)
    }

    override fun onAnimationCancel(animator: Animator) { /* No implementation. */ }
    override fun onAnimationRepeat(animator: Animator) { /* No implementation. */ }
    override fun onAnimationStart(animator: Animator) { /* No implementation. */ }
}
