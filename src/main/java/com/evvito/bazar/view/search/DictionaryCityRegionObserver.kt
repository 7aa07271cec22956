/*
 * Turns a location-dictionary result into a follow-up lookup or an error message. With a list
 * present, an Int cityId picks the matching city entry and requests that city's locations from the
 * activity's dictionary view model. Otherwise, with a province set and cityId null or a list, it
 * picks the matching region and requests that region's locations. The chosen entry is stored in
 * the shared source reference. With no list but a message, the message is shown in a feedback
 * fragment.
 */
package com.evvito.bazar.view.search

import com.evvito.bazar.R
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationTypeEnum
import com.evvito.bazar.view.BottomFeedbackFragment
import kotlin.jvm.internal.Ref

internal class DictionaryCityRegionObserver(
    private val provinceId: Int?,
    private val cityId: Any?,
    private val source: Ref.ObjectRef<LocationSerializable?>,
    private val activity: SearchActivity
) : (Pair<ArrayList<LocationSerializable>?, String?>) -> Unit {
    override fun invoke(pair: Pair<ArrayList<LocationSerializable>?, String?>) {
        if (pair.first != null) {
            val list = pair.first as ArrayList<LocationSerializable>
            if (provinceId != null && cityId != null && cityId is Int) {
                val iterator = list.iterator()
                // There is no break, so if several entries match, the last one is kept.
                while (iterator.hasNext()) {
                    val it = iterator.next() as LocationSerializable
                    if (LocationTypeEnum.CITY == it.type && cityId == it.id) {
                        source.element = it
                    }
                }
                if (source.element != null) {
                    activity.dictionaryViewModel.getCityLocations(source.element!!.id)
                }
                // Returns even when nothing matched, so the region branch never runs for an Int
                // cityId.
                return
            }
            if ((provinceId != null) && ((cityId != null && cityId is ArrayList<*>) ||
                cityId == null)
            ) {
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val it = iterator.next() as LocationSerializable
                    if (LocationTypeEnum.REGION == it.type &&
                        provinceId == it.id
                    ) {
                        source.element = it
                    }
                }
                if (source.element != null) {
                    activity.dictionaryViewModel.getRegionLocations(source.element!!.id)
                }
            }
        } else if (pair.second != null) {
            val ft = activity.supportFragmentManager.beginTransaction()
            ft.add(
                R.id.fcv_bottom_navigation,
                BottomFeedbackFragment.Companion.newInstance(pair.second as String)
            ).commit()
        }
    }
}
