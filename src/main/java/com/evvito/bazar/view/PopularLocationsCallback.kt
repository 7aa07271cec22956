/*
 * Shows the popular locations in their own RecyclerView and then requests the core locations. The
 * adapter shares the fragment's chosen-locations list and passes false where the other lists pass
 * the fragment's multiple-choice flag. Its communicator is published through a shared holder so
 * the popular-list selection handling can reach it.
 */
package com.evvito.bazar.view

import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.utils.LocationAdapter
import com.evvito.bazar.viewCommunicators.LocationAdapterCommunicatorViewModel

import kotlin.jvm.internal.Ref

private class PopularLocationsCallback(
    private val view: View,
    private val fragment: LocationFragment,
    private val popularLocationAdapterCommunicatorViewModel: Ref.ObjectRef<LocationAdapterCommunicatorViewModel?>,
    private val rvPopularLocations: RecyclerView,
    private val currentActivity: FragmentActivity
) :
    (ArrayList<LocationSerializable>) -> Unit {
    override fun invoke(popularLocations: ArrayList<LocationSerializable>) {
        val popularLocationAdapter = LocationAdapter(
            view.context,
            fragment.type,
            popularLocations,
            fragment.chosenLocationsSerializableList,
            false
        )
        popularLocationAdapterCommunicatorViewModel.element =
            popularLocationAdapter.communicatorViewModel
        rvPopularLocations.layoutManager = LinearLayoutManager(currentActivity)
        rvPopularLocations.adapter = popularLocationAdapter
        // The core-location request is made only after the popular list is installed, so it
        // follows each delivery of popular locations.
        fragment.dictionaryViewModel.getCoreLocations()
    }
}
