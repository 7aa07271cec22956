/*
 * Callback that starts the heart icon's stage 3 scaling animation through the adapter and passes
 * HeartStage4Action as the next step.
 */
package com.evvito.bazar.utils.adDetails

import android.widget.ImageView

import com.evvito.bazar.R

internal class HeartStage3Action(
    private val adapter: AdDetailsAdapter,
    private val ivHeart: ImageView
) : () -> Unit {

    override fun invoke() {
        adapter.animateHeartIcon(ivHeart, R.anim.heart_icon_scaling_stage_3, HeartStage4Action(adapter, ivHeart))
    }

}
