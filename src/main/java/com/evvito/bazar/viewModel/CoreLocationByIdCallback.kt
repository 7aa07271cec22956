/*
 * Looks up one location by both id and type in a (list, error) result, and posts it or a message
 * to the view model's locationSerializableMutableData. The type has to match because a list parsed
 * for the Sofia id can hold a CITY and a DISTRICT with the same number.
 */
package com.evvito.bazar.viewModel

import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationTypeEnum

internal class CoreLocationByIdCallback(
    private val id: Int,
    private val type: LocationTypeEnum,
    private val viewModel: DictionaryViewModel
) : ((Pair<ArrayList<LocationSerializable>?, String?>) -> Unit) {

    override fun invoke(response: Pair<ArrayList<LocationSerializable>?, String?>) {
        if (response.first != null) {
            for (location: LocationSerializable in response.first!!) {
                // With id 3 and type DISTRICT, an item CITY 3 is passed over and DISTRICT 3 is
                // posted.
                if (location.id == id && location.type == type) {
                    viewModel.locationSerializableMutableData.postValue(Pair(location, null))
                    return
                }
            }
            // A list with no item matching both fields, including an empty list, posts a fixed
            // message.
            viewModel.locationSerializableMutableData.postValue(Pair(null, "Няма резултати"))
        } else if (response.second != null) {
            // When both halves are null, nothing is posted.
            viewModel.locationSerializableMutableData.postValue(Pair(null, response.second))
        }
    }
}
