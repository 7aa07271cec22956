/*
 * Stores the chosen page index in the shared counter, then moves the activity's view pager to that
 * page.
 */
package com.evvito.bazar.view.deliveries

import kotlin.jvm.internal.Ref

internal class PageProgressionAction(
    private val pageProgressionIndex: Ref.IntRef,
    private val activity: DeliveryUpsertActivity
): (Int) -> Unit {

    override fun invoke(index: Int) {
        pageProgressionIndex.element = index
        activity.changeViewPagerCurrentItem(index)
    }
}
