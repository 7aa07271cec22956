/*
 * Couples an integer region list with a real-estate ads limit, though the list itself stays
 * mutable.
 */
package com.evvito.bazar.entity

import java.util.ArrayList

data class PackagesCountersSettingsData (
    val zoneFourFreeRegions: ArrayList<Int>,
    val realEstateAdsLimitsCounter: Int
)
