/*
 * Moves the my-ads pager to the page whose status matches the given value, then rebuilds the top
 * navigation fragment and scrolls the ads list back to the top.
 */
package com.evvito.bazar.view.myAds

import androidx.core.widget.NestedScrollView
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.view.topNavigation.TopNavigationMyAdsFragment
import kotlin.jvm.internal.Ref

/**
 * The list is held in an ObjectRef so that the creator can swap in a new list, which this selector
 * then searches.
 */
internal class MyAdsEnumPageSelector(
    private val list: Ref.ObjectRef<ArrayList<AdDataStatusEnum>>,
    private val activity: MyAdsActivity
) : (AdDataStatusEnum) -> Unit {
    override fun invoke(adse: AdDataStatusEnum) {

        // A linear search for the first matching status; if none matches, nothing changes. The
        // navigation header is built from activity.chosenEnum, not from the argument.
        for (i in 0 until list.element.size) {
            if (list.element[i] == adse) {
                activity.vp2UserAds.setCurrentItem(i)
                activity.supportFragmentManager.beginTransaction().replace(
                    R.id.fcv_top_navigation,
                    TopNavigationMyAdsFragment.newInstance(
                        activity.getString(R.string.ads_header),
                        activity.chosenEnum,
                        activity.myAdsInfoFragmentTag
                    )
                ).commit()
                activity.findViewById<NestedScrollView>(R.id.nsv_user_ads).scrollY = 0
                break
            }
        }
    }
}
