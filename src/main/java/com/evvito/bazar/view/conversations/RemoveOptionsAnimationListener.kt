/*
 * Removes the given options fragment only when its animation ends, so it stays attached while the
 * animation plays; start and repeat events are ignored.
 */
package com.evvito.bazar.view.conversations

import android.view.animation.Animation
import androidx.fragment.app.Fragment

class RemoveOptionsAnimationListener(
    private val activity: ConversationActivity,
    private val conversationMoreOptionsFragment: Fragment
): Animation.AnimationListener {

    override fun onAnimationStart(
        animation: Animation?
    ) {}

    override fun onAnimationRepeat(
        animation: Animation?
    ) {}

    override fun onAnimationEnd(
        animation: Animation?
    ) {
        activity.supportFragmentManager.beginTransaction()
            .remove(conversationMoreOptionsFragment)
            .commit()
    }

}
