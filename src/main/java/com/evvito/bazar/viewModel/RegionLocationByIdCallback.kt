/*
 * Looks up one item by cityId in a (list, error) result, such as the cities list built by
 * RegionLocationsDataCallback. It posts (location, null) or (null, message) to the view model's
 * regionLocationSerializableMutableData, and the first item with a matching id wins.
 */
package com.evvito.bazar.viewModel

import com.evvito.bazar.entity.LocationSerializable

internal class RegionLocationByIdCallback(
    private val cityId: Int,
    private val viewModel: DictionaryViewModel
) : ((Pair<ArrayList<LocationSerializable>?, String?>) -> Unit) {

    override fun invoke(response: Pair<ArrayList<LocationSerializable>?, String?>) {
        if (response.first != null) {
            for (location: LocationSerializable in response.first!!) {
                if (location.id == cityId) {
                    viewModel.regionLocationSerializableMutableData.postValue(Pair(location, null))
                    return
                }
            }
            // An empty list, or one without that id, posts a fixed message.
            viewModel.regionLocationSerializableMutableData.postValue(Pair(null, "Няма резултати"))
        } else if (response.second != null) {
            // If both halves of the pair are null, no value is posted.
            viewModel.regionLocationSerializableMutableData.postValue(Pair(null, response.second))
        }
    }
}
