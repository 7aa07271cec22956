package com.evvito.bazar.view.adUpsert

import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.entity.LocationTypeEnum

internal class BuildInitialDataLocationCallback(
    private val isMainLocationCity: Boolean,
    private val districtId: Int?,
    private val fragment: AdUpsertSubmissionFragment,
    private val cityId: Int?,
    private val isSofiaEdgeCase: Boolean,
    private val provinceId: Int?
) : (Pair<LocationSerializable?, String?>) -> Unit {
    /**
     * The location in first takes precedence. The message in second is used only when no location
     * came back.
     */
    override fun invoke(response: Pair<LocationSerializable?, String?>) {
        if (response.first != null) {
            // Since && binds tighter than ||, the second branch reads !isMainLocationCity ||
            // (isSofiaEdgeCase && provinceId != cityId).
            if (isMainLocationCity && districtId != null) {
                // city with a district, so load and find option
                fragment.dictionaryViewModel.getCityLocationById(cityId!!, districtId)
            } else if (!isMainLocationCity || isSofiaEdgeCase && provinceId != cityId) {
                // region, or sofia edge case with region, so load and find option
                fragment.dictionaryViewModel.getRegionLocationById(provinceId!!, cityId!!)
            }
            // This keeps id and title but re-types the location: CITY when provinceId equals
            // cityId, otherwise REGION.
            if (isSofiaEdgeCase && districtId == null) {
                // sofia edge case without a district - set it as the primary location
                fragment.chosenPrimaryLocation = LocationSerializable(
                    response.first!!.id,
                    response.first!!.title,
                    if (provinceId == cityId) LocationTypeEnum.CITY else LocationTypeEnum.REGION
                )
                // then place the view
                fragment.setChosenLocation(
                    LocationStageTypeEnum.MAIN,
                    fragment.chosenPrimaryLocation!!
                )
            } else {
                fragment.chosenPrimaryLocation = response.first
                // then place the view
                fragment.setChosenLocation(
                    LocationStageTypeEnum.MAIN,
                    fragment.chosenPrimaryLocation!!
                )
            }
        } else if (response.second != null) {
            fragment.displayLocalBottomFeedback(response.second!!)
        }
    }
}
