/*
 * Turns a chosen category into search parameters on the activity, then starts search navigation
 * with that rebuilt parameter map.
 */
package com.evvito.bazar.view.userProfile

import com.evvito.bazar.entity.CategoryTreeSerializable

internal class CategoryTreeSelectedCallback(private val activity: UserProfileActivity) : (CategoryTreeSerializable) -> Unit {

    override fun invoke(result: CategoryTreeSerializable) {
        activity.buildParametersHashMap(result)
        activity.adsViewModel.searchNavigation(activity.parametersHashMap)
    }

}
