/*
 * Combines the total views and phone reveals with a mutable list of per-day statistics.
 */
package com.evvito.bazar.entity

import java.util.ArrayList

data class AdStatisticsData(
    val view : Int,
    val phoneReveals : Int,
    val statistics : ArrayList<AdStatisticsDailyData>
)
