/*
 * Callback that starts the heart icon's stage 4 scaling animation through the adapter and passes
 * HideHeartAction as the step that follows.
 */
package com.evvito.bazar.utils.adDetails

import android.widget.ImageView

import com.evvito.bazar.R

internal class HeartStage4Action(
    private val adapter: AdDetailsAdapter,
    private val ivHeart: ImageView
) : () -> Unit {

    override fun invoke() {
        adapter.animateHeartIcon(ivHeart, R.anim.heart_icon_scaling_stage_4, HideHeartAction(ivHeart, adapter))
    }

}
