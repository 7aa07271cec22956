/*
 * Handles the result of loading secondary locations, which arrives as a pair of an optional list
 * and an optional message. A list wins: it gets a new LocationAdapter in the main RecyclerView.
 * The adapter and its communicator are published through shared holders so other callbacks reach
 * the current ones. The fragment's observers are registered on that communicator, and free-text
 * search over the same list is wired in when enabled. With no list, a non-null message is shown in
 * a BottomFeedbackFragment. If both are null, nothing happens.
 */
package com.evvito.bazar.view

import android.view.View
import android.widget.EditText

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.utils.LocationAdapter
import com.evvito.bazar.viewCommunicators.LocationAdapterCommunicatorViewModel

import kotlin.jvm.internal.Ref

private class LocationPairCallback14(
    private val locationAdapter: Ref.ObjectRef<LocationAdapter?>,
    private val view: View,
    private val fragment: LocationFragment,
    private val locationAdapterCommunicatorViewModel: Ref.ObjectRef<LocationAdapterCommunicatorViewModel?>,
    private val rvLocations: RecyclerView,
    private val currentActivity: FragmentActivity,
    private val etFreeTextSearch: EditText,
    private val rvFreeTextSearchLocations: RecyclerView
) : (Pair<ArrayList<LocationSerializable>?, String?>) -> Unit {
    override fun invoke(locationListPair: Pair<ArrayList<LocationSerializable>?, String?>) {
        if (null != locationListPair.first) {
            locationAdapter.element = LocationAdapter(
                view.context,
                fragment.type,
                locationListPair.first!!,
                fragment.chosenLocationsSerializableList,
                fragment.isSecondaryLocationsMultipleChoiceAllowed
            )
            // This must be stored before loadSecondaryLocationsObservers is called, because that
            // call reads the communicator back out of the holder.
            locationAdapterCommunicatorViewModel.element =
                locationAdapter.element!!.communicatorViewModel
            rvLocations.layoutManager = LinearLayoutManager(currentActivity)
            rvLocations.adapter = locationAdapter.element
            fragment.loadSecondaryLocationsObservers(locationAdapterCommunicatorViewModel.element!!)
            // The listener filters the list just received, so typed text searches exactly the rows
            // loaded here.
            if (fragment.shouldDisplayFreeFormLocationSearchTextView) {
                fragment.loadFreeTextSearchListener(
                    etFreeTextSearch,
                    locationListPair.first!!,
                    rvFreeTextSearchLocations,
                    currentActivity,
                    fragment.type
                )
            }
        } else if (null != locationListPair.second) {
            currentActivity.supportFragmentManager.beginTransaction()
                .add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(locationListPair.second!!)
                ).commit()
        }
    }
}
