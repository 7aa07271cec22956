/*
 * Renders the result of a locations load, a pair of an optional list and an optional error
 * message. With a list, it creates a LocationAdapter from the fragment's type and chosen
 * locations, and writes the adapter's communicator view model into a shared reference. It then
 * shows the list and asks the fragment to wire observers for both the popular and the primary view
 * models. With only an error, it adds a feedback fragment that shows the message.
 */
package com.evvito.bazar.view

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.utils.LocationAdapter
import com.evvito.bazar.viewCommunicators.LocationAdapterCommunicatorViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

internal class LocationsObserver(
    private val view: View,
    private val fragment: LocationFragment,
    private val locationAdapterCommunicatorViewModel: Ref.ObjectRef<LocationAdapterCommunicatorViewModel>,
    private val rvLocations: RecyclerView,
    private val currentActivity: FragmentActivity,
    private val popularLocationAdapterCommunicatorViewModel: Ref.ObjectRef<LocationAdapterCommunicatorViewModel>,
) :
    Function1<Pair<ArrayList<LocationSerializable>?, String?>, Unit> {
    override fun invoke(data: Pair<ArrayList<LocationSerializable>?, String?>) {
        if (data.first != null) {
            val locationAdapter = LocationAdapter(
                view.context,
                fragment.type,
                data.first!!,
                fragment.chosenLocationsSerializableList,
                false
            )
            // Written through the ObjectRef so any caller holding the same reference sees the new
            // view model.
            locationAdapterCommunicatorViewModel.element = locationAdapter.communicatorViewModel

            rvLocations.layoutManager = LinearLayoutManager(currentActivity)
            rvLocations.adapter = locationAdapter

            // Both references are force-unwrapped, so the popular view model must already have
            // been set elsewhere, or this throws a NullPointerException.
            fragment.loadPrimaryLocationsObservers(
                popularLocationAdapterCommunicatorViewModel.element!!,
                locationAdapterCommunicatorViewModel.element!!
            )
        } else if (data.second != null) {
            // Each error adds another feedback fragment to the bottom container instead of
            // replacing an earlier one.
            currentActivity.supportFragmentManager.beginTransaction()
                .add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(message = data.second!!)
                )
                .commit()
        }
    }
}
