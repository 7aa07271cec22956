/*
 * Rebuilds the location fragments after a location is picked. It first removes the current ones,
 * then adds the secondary stage matching the location type, then refreshes the location text.
 */
package com.evvito.bazar.view.settings

import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.entity.LocationTypeEnum

class ProfileLocationsRegionCityAction(private val fragment : ProfileSettingsFragment,
                                       private val location : LocationSerializable) : () -> Unit {

    override fun invoke() {
        fragment.removeFragments()

        // Types other than REGION and CITY add no fragment, so only the removal and the text
        // refresh happen.
        if (location.type == LocationTypeEnum.REGION) {
            fragment.addLocationFragment(LocationStageTypeEnum.SECONDARY_REGION)
        }
        else if (location.type == LocationTypeEnum.CITY) {
            fragment.addLocationFragment(LocationStageTypeEnum.SECONDARY_CITY)
        }

        fragment.setLocationString()
    }
}
