/*
 * Takes package counters together with the number of used ads. It stores both in shared integer
 * refs that the creator also reads, then passes them with the pending-payment count to the
 * activity's limit notifications.
 */
package com.evvito.bazar.view.myAds

import android.widget.LinearLayout
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.PackagesCountersData
import kotlin.jvm.internal.Ref

internal class MyAdsLimitsCountersCallback(
    private val usedAdsInRealEstate: Ref.IntRef,
    private val countersRealEstate: Ref.IntRef,
    private val activity: MyAdsActivity,
    private val llLimitsWarning: LinearLayout,
    private val llLimitsInfo: LinearLayout,
    private val countersHashMap: LinkedHashMap<AdDataStatusEnum, Int>
) : (Pair<PackagesCountersData, Int>) -> Unit {
    override fun invoke(countersAndUsedAds: Pair<PackagesCountersData, Int>) {
        usedAdsInRealEstate.element = countersAndUsedAds.second
        // The limit is the sum of the three limit3 zones; for example, 2, 3 and 5 give 10.
        countersRealEstate.element = countersAndUsedAds.first.limit3Zone1+ countersAndUsedAds.first.limit3Zone2+ countersAndUsedAds.first.limit3Zone3
        activity.limitsNotifications(
            countersRealEstate.element, llLimitsWarning, llLimitsInfo, usedAdsInRealEstate.element, countersHashMap[AdDataStatusEnum.PENDING_PAYMENT]
        )
    }
}
