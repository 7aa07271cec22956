/*
 * Holds the fourth-step delivery choices: payment conditions, refusal and return instructions, and
 * courier notes; every property has a default of false or null, so the options can be built empty
 * and filled through copy.
 */
package com.evvito.bazar.entity.deliveries

/**
 * Nothing here links returnInstructionsType to the three return-target properties, so callers must
 * keep them consistent.
 */
data class StepFourParametersData(
    val payAfterAccept: Boolean = false,
    val payAfterTest: Boolean = false,
    val isAddingRefusedInstructions: Boolean = false,
    val returnInstructionsType: ReturnInstructionsTypeEnum? = null,
    val returnInstructionsToSender: StepFourParametersReturnToSender? = null,
    val returnInstructionsToAddressData: StepFourParametersReturnToAddressData? = null,
    val returnInstructionsToOfficeData: StepFourParametersReturnToOfficeData? = null,
    val returnInstructionsTelephoneOrEmail: String? = null,
    val returnInstructionsPlainText: String? = null,
    val receiverEmail: String? = null,
    val instructionsTowardsReceivingCourier: String? = null,
    val instructionsTowardsForwardingCourier: String? = null,
)
