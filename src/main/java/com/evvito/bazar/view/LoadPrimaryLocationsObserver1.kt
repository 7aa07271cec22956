/*
 * Handles a location picked from the popular list by first calling triggerClear on that list's
 * communicator and then setting the location as the fragment's primary location.
 */
package com.evvito.bazar.view

import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.viewCommunicators.LocationAdapterCommunicatorViewModel

private class LoadPrimaryLocationsObserver1(
    private val popularLocationAdapterCommunicatorViewModel: LocationAdapterCommunicatorViewModel,
    private val fragment: LocationFragment
) : (LocationSerializable) -> Unit {
    override fun invoke(p1: LocationSerializable) {
        popularLocationAdapterCommunicatorViewModel.triggerClear()
        fragment.locationFragmentCommunicatorViewModel.setPrimaryLocation(p1)
    }
}
