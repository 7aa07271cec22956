/*
 * Removes the given location fragment from the activity in a new transaction; commit schedules the
 * removal rather than running it immediately.
 */
package com.evvito.bazar.view.search

import com.evvito.bazar.view.LocationFragment

internal class RemoveLocationFragmentAction(
    private val activity: SearchActivity,
    private val locationFragment: LocationFragment
) : () -> Unit {
    override fun invoke() {
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.remove(locationFragment).commit()
    }
}
