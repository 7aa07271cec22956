package com.evvito.bazar.view.search

import com.evvito.bazar.R
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.view.BottomFeedbackFragment
import kotlin.jvm.internal.Ref

class DictionaryLocationsObserver(
    private val cityId: Any?,
    private val secondaryLocations: Ref.ObjectRef<ArrayList<LocationSerializable>?>,
    private val source: Ref.ObjectRef<LocationSerializable?>,
    private val searchActivity: SearchActivity
) : (Pair<ArrayList<LocationSerializable>?, String?>) -> Unit {
    override fun invoke(locationsWithErrorPair: Pair<ArrayList<LocationSerializable>?, String?>) {
        // A location list takes precedence over an error. When both are null nothing happens.
        if (locationsWithErrorPair.first != null) {
            val locationsList: ArrayList<LocationSerializable> = locationsWithErrorPair.first!!

            // A non-null cityId must be an ArrayList, or this throws. Null leaves the secondary
            // list empty.
            val cityIds: List<*> = if (cityId != null) cityId as ArrayList<*> else emptyList<Any>()
            secondaryLocations.element = arrayListOf()

            // Results follow the order of cityIds, taking the first match per id. Unmatched ids
            // are skipped, and duplicate ids add duplicates.
            cityIds.forEach { cityId ->
                for (location in locationsList) {
                    if (cityId == location.id) {
                        secondaryLocations.element?.add(location)
                        break
                    }
                }
            }

            // The choices are only updated once a source is set.
            if (source.element != null && secondaryLocations.element != null) {
                searchActivity.searchFiltersLocationChoices = Pair(source.element!!, secondaryLocations.element!!)
            }
        }
        else if (locationsWithErrorPair.second != null) {
            val bottomFeedbackFragment = BottomFeedbackFragment.newInstance(locationsWithErrorPair.second!!)
            searchActivity.supportFragmentManager.beginTransaction()
                .add(R.id.fcv_bottom_navigation, bottomFeedbackFragment)
                .commit()
        }
    }
}
