/*
 * Handles a dictionary load result that carries either a location list or an error message. With a
 * list, it collects the entries matching the requested ids into the shared secondary-locations
 * reference, using district ids first and region keys otherwise, then gives the source location
 * and matches to the activity as the filter choice. With only a message, it shows a feedback
 * fragment over the bottom navigation.
 */
package com.evvito.bazar.view.search

import com.evvito.bazar.R
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationTypeEnum
import com.evvito.bazar.view.BottomFeedbackFragment
import kotlin.jvm.internal.Ref

/**
 * The source and secondary locations are Ref holders shared with the caller, so the list written
 * here is visible outside this observer.
 */
internal class DictionaryLocationsObserver(
    private val secondaryLocations: Ref.ObjectRef<ArrayList<LocationSerializable>?>,
    private val districtId: ArrayList<Any>?,
    private val regionId: ArrayList<Any>?,
    private val source: Ref.ObjectRef<LocationSerializable?>,
    private val activity: SearchActivity
) : (Pair<ArrayList<LocationSerializable>?, String?>) -> Unit {
    override fun invoke(pair: Pair<ArrayList<LocationSerializable>?, String?>) {
        if (pair.first != null) {
            val list = pair.first as ArrayList<LocationSerializable>
            // Starts a fresh list on every result, even when neither id list is given, so earlier
            // matches never carry over.
            secondaryLocations.element = ArrayList()
            if (districtId != null) {
                val districtIdAsArrayList = districtId as ArrayList<Any>
                var i = 0
                val size = districtIdAsArrayList.size
                while (i < size) {
                    // Each id takes only the first location that matches it, and an id with no
                    // match adds nothing. The output follows id order: ids [5, 9] against
                    // locations 9, 5 give [5, 9].
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        val it = iterator.next() as LocationSerializable
                        if (districtIdAsArrayList.get(i) == it.id) {
                            secondaryLocations.element!!.add(it)
                            break
                        }
                    }
                    ++i
                }
            } else if (regionId != null) {
                val regionIdAsArrayList = regionId as ArrayList<Any>
                var i = 0
                val size = regionIdAsArrayList.size
                while (i < size) {
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        val it = iterator.next() as LocationSerializable
                        // Region ids are keyed as "d_<id>" for districts and "c_<id>" for cities
                        if ((LocationTypeEnum.DISTRICT == it.type && regionIdAsArrayList.get(i) == "d_" + it.id)
                            || (LocationTypeEnum.CITY == it.type && regionIdAsArrayList.get(i) == "c_" + it.id)
                        ) {
                            secondaryLocations.element!!.add(it)
                            break
                        }
                    }
                    ++i
                }
            }
            // The choice is set only when a source location exists; otherwise the matches stay in
            // the shared reference alone.
            if (source.element != null && secondaryLocations.element != null) {
                activity.searchFiltersLocationChoices = Pair(
                    source.element!!,
                    secondaryLocations.element!!
                )
            }
        } else if (pair.second != null) {
            // The list takes precedence, so the message is shown only when the list is null.
            val ft = activity.supportFragmentManager.beginTransaction()
            ft.add(
                R.id.fcv_bottom_navigation,
                BottomFeedbackFragment.Companion.newInstance(pair.second as String)
            ).commit()
        }
    }
}
