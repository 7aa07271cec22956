/*
 * Restores a saved post-office choice. It copies the city and office ids into the fragment, writes
 * the office display name into the shared reference for the caller, and then requests cities for
 * the saved city with "post" and "from".
 */
package com.evvito.bazar.view

import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.viewModel.DeliveriesViewModel
import kotlin.jvm.internal.Ref

class ExistingCityRestoreAction(
    private val fragment: MessagingMenuFragment,
    private val existingParameters: DeliveriesStepThreeParametersData,
    private val visualsOfficeName: Ref.ObjectRef<String?>,
    private val deliveriesViewModel: DeliveriesViewModel,
) : () -> Unit {
    override fun invoke() {
        fragment.actvCityManualSelectionCityId = existingParameters.generatedCityId
        fragment.actvCityManualSelectionOfficeId = existingParameters.officeCode
        visualsOfficeName.element = existingParameters.visualsOfficeName
        deliveriesViewModel.getCitiesLocations(
            existingParameters.city,
            "post",
            "from"
        )
    }
}
