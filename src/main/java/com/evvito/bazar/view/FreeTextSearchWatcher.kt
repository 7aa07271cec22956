/*
 * Filters an already loaded list of locations on the device as the user types and shows the
 * matches in a second RecyclerView. Once the text reaches three characters, each title that
 * contains it, ignoring case, becomes a SearchLocationData labelled with the fragment's primary
 * location title. A new adapter is installed, and its communicator view model is handed to the
 * fragment so that picks among the results are observed. Shorter text leaves the previous results
 * on screen.
 */
package com.evvito.bazar.view

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.entity.SearchLocationData
import com.evvito.bazar.utils.SearchLocationsAdapter

import java.util.Locale

private class FreeTextSearchWatcher(
    private val content: ArrayList<LocationSerializable>,
    private val type: LocationStageTypeEnum,
    private val fragment: LocationFragment,
    private val rvFreeTextSearchLocations: RecyclerView,
    private val currentActivity: Activity?
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s.toString().length >= 3) {
            // Both sides are lowercased with Locale.ROOT, so matching does not depend on the
            // device locale; for example, typing "Par" matches a title "Paris".
            val searchStr = s.toString().lowercase(Locale.ROOT)
            val newContent: ArrayList<SearchLocationData> = ArrayList()
            content.forEach{
                if (it.title.lowercase(Locale.ROOT).contains(searchStr)) {
                    // Only SECONDARY_REGION and SECONDARY_CITY add results, so any other type
                    // leaves the list empty. A region puts its own id fourth, while a city repeats
                    // the primary id there and moves its own id fifth.
                    if (LocationStageTypeEnum.SECONDARY_REGION == type) {
                        newContent.add(
                            SearchLocationData(
                                it.type,
                                it.title + ", " + fragment.primaryLocationSerializable!!.title,
                                fragment.primaryLocationSerializable!!.id,
                                it.id,
                                null
                            )
                        )
                    } else if (LocationStageTypeEnum.SECONDARY_CITY == type) {
                        newContent.add(
                            SearchLocationData(
                                it.type,
                                it.title + ", " + fragment.primaryLocationSerializable!!.title,
                                fragment.primaryLocationSerializable!!.id,
                                fragment.primaryLocationSerializable!!.id,
                                it.id
                            )
                        )
                    }
                }
            }
            // A new adapter and layout manager are built on every qualifying keystroke, replacing
            // the earlier results.
            val rvFreeTextSearchLocationsAdapter = SearchLocationsAdapter(
                fragment.currentContext,
                newContent
            )
            rvFreeTextSearchLocations.layoutManager = LinearLayoutManager(currentActivity)
            rvFreeTextSearchLocations.adapter = rvFreeTextSearchLocationsAdapter
            fragment.loadSearchLocationsObservers(rvFreeTextSearchLocationsAdapter.getCommunicatorViewModel())
        }
    }
}
