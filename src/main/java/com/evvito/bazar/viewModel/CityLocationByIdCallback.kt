/*
 * Looks up one location by id in a list result and publishes it to the view model's
 * cityLocationSerializableMutableData as (location, null), or as (null, message). The list arrives
 * as a (list, error) pair, the shape that CityLocationsDataCallback hands on. Only the id is
 * compared, so the first item with that number wins, whether it is a CITY or a DISTRICT.
 */
package com.evvito.bazar.viewModel

import com.evvito.bazar.entity.LocationSerializable

internal class CityLocationByIdCallback(
    private val districtId: Int,
    private val viewModel: DictionaryViewModel
) : ((Pair<ArrayList<LocationSerializable>?, String?>) -> Unit) {

    override fun invoke(response: Pair<ArrayList<LocationSerializable>?, String?>) {
        if (response.first != null) {
            for (location: LocationSerializable in response.first!!) {
                if (location.id == districtId) {
                    viewModel.cityLocationSerializableMutableData.postValue(Pair(location, null))
                    return
                }
            }
            // An empty list, or a list with no matching id, posts a fixed message instead of a
            // location.
            viewModel.cityLocationSerializableMutableData.postValue(Pair(null, "Няма резултати"))
        } else if (response.second != null) {
            // Reached only when the list is null. If both halves of the pair are null, nothing is
            // posted and observers see no new value.
            viewModel.cityLocationSerializableMutableData.postValue(Pair(null, response.second))
        }
    }
}
