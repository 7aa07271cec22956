/*
 * Rebuilds the location pickers for a chosen location: removeFragments runs first, then a
 * secondary stage fragment matching the location's type is added, and then toggleExactLocation
 * refreshes the buttons. A type other than REGION or CITY adds no secondary fragment.
 */
package com.evvito.bazar.view.adUpsert

import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.entity.LocationTypeEnum

internal class LoadAdUpsertLocationsCallback(
    private val fragment: AdUpsertSubmissionFragment,
    private val response: LocationSerializable
) : () -> Unit {
    override fun invoke() {
        // reset all location fragments
        fragment.removeFragments()
        // reattach the secondary location fragment
        if (response.type == LocationTypeEnum.REGION) {
            fragment.addLocationFragment(LocationStageTypeEnum.SECONDARY_REGION)
        } else if (response.type == LocationTypeEnum.CITY) {
            fragment.addLocationFragment(LocationStageTypeEnum.SECONDARY_CITY)
        }
        // check and toggle the location buttons
        fragment.toggleExactLocation()
    }
}
