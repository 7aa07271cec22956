/*
 * Applies a fetched set of ad counts to the my-ads screen. It rebuilds the shared list of status
 * tabs and the per-status counter map, and creates the pager adapter on the first call only. It
 * then selects the page for the activity's chosen status and has the activity refresh tabs, marks,
 * filters and pagination. Clearing initial at the end is what makes later calls skip adapter
 * creation.
 */
package com.evvito.bazar.view.myAds

import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.myAds.MyAdsCountData
import com.evvito.bazar.utils.myAds.MyAdsPagerAdapter
import kotlin.jvm.internal.Ref

// The refs are shared with the activity's onCreate, so changes made here are seen there too.
internal class MyAdsCountsHandler(
    private val list: Ref.ObjectRef<ArrayList<AdDataStatusEnum>>,
    private val countersHashMap: LinkedHashMap<AdDataStatusEnum, Int>,
    private val initial: Ref.BooleanRef,
    private val myAdsPagerAdapter: Ref.ObjectRef<MyAdsPagerAdapter>,
    private val activity: MyAdsActivity
) : (Pair<MyAdsCountData?, String?>) -> Unit {
    override fun invoke(
        pair: Pair<MyAdsCountData?, String?>
    ) {
        // A null count object makes the call do nothing, and the string half of the pair is never
        // read.
        if (pair.first != null) {
            pair.first?.let {
                // A fresh list is built on each call: ACTIVE and ARCHIVED tabs are always present,
                // and the other four appear only when their count is positive. Example: active 0,
                // expiring 2 and all others 0 gives [ACTIVE, EXPIRING, ARCHIVED].
                list.element = arrayListOf()
                list.element.add(AdDataStatusEnum.ACTIVE)
                if (it.active > 0) {
                    countersHashMap[AdDataStatusEnum.ACTIVE] = it.active
                } else {
                    countersHashMap[AdDataStatusEnum.ACTIVE] = 0
                }
                if (it.expiring > 0) {
                    list.element.add(AdDataStatusEnum.EXPIRING)
                    countersHashMap[AdDataStatusEnum.EXPIRING] = it.expiring
                } else {
                    // Removing the key before putting 0 moves it to the end of the LinkedHashMap's
                    // iteration order, whereas a plain put on an existing key keeps its place.
                    // ACTIVE and ARCHIVED are never moved this way.
                    countersHashMap.remove(AdDataStatusEnum.EXPIRING)
                    countersHashMap[AdDataStatusEnum.EXPIRING] = 0
                }
                if (it.pendingPayment > 0) {
                    list.element.add(AdDataStatusEnum.PENDING_PAYMENT)
                    countersHashMap[AdDataStatusEnum.PENDING_PAYMENT] = it.pendingPayment
                } else {
                    countersHashMap.remove(AdDataStatusEnum.PENDING_PAYMENT)
                    countersHashMap[AdDataStatusEnum.PENDING_PAYMENT] = 0
                }
                list.element.add(AdDataStatusEnum.ARCHIVED)
                if (it.archived > 0) {
                    countersHashMap[AdDataStatusEnum.ARCHIVED] = it.archived
                } else {
                    countersHashMap[AdDataStatusEnum.ARCHIVED] = 0
                }
                if(it.refused > 0){
                    list.element.add(AdDataStatusEnum.REFUSED)
                    countersHashMap[AdDataStatusEnum.REFUSED] = it.refused
                } else {
                    countersHashMap.remove(AdDataStatusEnum.REFUSED)
                    countersHashMap[AdDataStatusEnum.REFUSED] = 0
                }
                if(it.waiting > 0){
                    list.element.add(AdDataStatusEnum.WAITING)
                    countersHashMap[AdDataStatusEnum.WAITING] = it.waiting
                } else {
                    countersHashMap.remove(AdDataStatusEnum.WAITING)
                    countersHashMap[AdDataStatusEnum.WAITING] = 0
                }

                // Only the first call builds the adapter; later calls reassign list.element but do
                // not hand the new list to any adapter here.
                if (initial.element) {
                    myAdsPagerAdapter.element = MyAdsPagerAdapter(
                        activity,
                        list.element
                    )
                    activity.vp2UserAds.adapter = myAdsPagerAdapter.element
                }
                // All six statuses have a key by this point, so the lookup finds a value for any
                // of them; a zero count sends the pager to the first page.
                if (countersHashMap[activity.chosenEnum]!! == 0) {
                    activity.vp2UserAds.setCurrentItem(0)
                } else {
                    activity.vp2UserAds.setCurrentItem(
                        activity.getIndexForKey(
                            countersHashMap,
                            activity.chosenEnum
                        )!!
                    )
                }
                activity.myAdsTabsFragmentCommunicatorViewModel.updateTabs(it)
                activity.refreshMarkAndFilters(activity.chosenEnum)
                activity.refreshPagination(
                    activity.chosenEnum,
                    countersHashMap
                )
                initial.element = false
            }
        }

    }
}
