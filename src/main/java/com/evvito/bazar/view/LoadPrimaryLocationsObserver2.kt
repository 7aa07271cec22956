/*
 * Handles a location picked from the main location list by first calling triggerClear on its
 * communicator and then setting it as the fragment's primary location.
 */
package com.evvito.bazar.view

import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.viewCommunicators.LocationAdapterCommunicatorViewModel

private class LoadPrimaryLocationsObserver2(
    private val locationAdapterCommunicatorViewModel: LocationAdapterCommunicatorViewModel,
    private val fragment: LocationFragment
) : (LocationSerializable) -> Unit {
    override fun invoke(p1: LocationSerializable) {
        locationAdapterCommunicatorViewModel.triggerClear()
        fragment.locationFragmentCommunicatorViewModel.setPrimaryLocation(p1)
    }
}
