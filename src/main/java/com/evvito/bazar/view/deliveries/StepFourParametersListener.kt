package com.evvito.bazar.view.deliveries

import android.widget.EditText

import com.evvito.bazar.entity.deliveries.ReturnInstructionsTypeEnum
import com.evvito.bazar.entity.deliveries.StepFourParametersData
import com.evvito.bazar.entity.deliveries.StepsParametersData
import com.evvito.bazar.utils.BazaarCheckboxView
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.viewModel.DeliveriesViewModel

/**
 * Restores step four controls from saved StepsParametersData. It only ever checks boxes and fills
 * text, never unchecks or clears, so a false flag or null field leaves the current control state
 * as it is.
 */
internal class StepFourParametersListener(
    private val processTypePayAfterAcceptCheckbox: BazaarSwitchCompatCheckboxView,
    private val processTypePayAfterTestCheckbox: BazaarSwitchCompatCheckboxView,
    private val processTypeIsAddingRefusedInstructionsCheckbox: BazaarSwitchCompatCheckboxView,
    private val fragment: DeliveryUpsertStepFourFragment,
    private val emailReceiverEditText: EditText,
    private val instructionsTowardsReceivingCourierCheckbox: BazaarSwitchCompatCheckboxView,
    private val instructionsTowardsForwardingCourierCheckbox: BazaarSwitchCompatCheckboxView,
    private val returnToSenderDeliveryPayeeSenderCheckbox: BazaarCheckboxView,
    private val returnToSenderRejectionDeliveryPayeeSenderCheckbox: BazaarCheckboxView,
    private val deliveriesViewModel: DeliveriesViewModel,
    private val returnToAddressNameEditText: EditText,
    private val returnToAddressPhoneNumberEditText: EditText,
    private val returnToAddressStreetNumberEditText: EditText,
    private val returnToAddressBuildingNumberEditText: EditText,
    private val returnToAddressEntranceEditText: EditText,
    private val returnToAddressFloorEditText: EditText,
    private val returnToAddressApartmentFloorEditText: EditText,
    private val returnToAddressOtherEditText: EditText,
    private val returnToOfficeNameEditText: EditText,
    private val returnToOfficePhoneNumberEditText: EditText,
    private val telephoneOrEmailEditText: EditText,
    private val plainTextEditText: EditText,
    private val instructionsTowardsReceivingCourierEditText: EditText,
    private val instructionsTowardsForwardingCourierEditText: EditText
) : (
    StepsParametersData?
) -> Unit {
    override fun invoke(
        data: StepsParametersData?
    ) {
        // Null data or null step-four data makes this a no-op.
        if (data?.stepFourParametersData != null) {
            val stepFourParametersData: StepFourParametersData = data.stepFourParametersData
            // Each flag maps to one checkbox; a false flag does nothing here rather than
            // unchecking.
            if (stepFourParametersData.payAfterAccept) {
                this.processTypePayAfterAcceptCheckbox.check(
                    action = PayAfterAcceptAction()
                )
            }
            if (stepFourParametersData.payAfterTest) {
                this.processTypePayAfterTestCheckbox.check(
                    action = PayAfterTestAction()
                )
            }
            // The return instruction type is only applied while refused instructions are enabled,
            // so a saved type is ignored when this flag is false.
            if (stepFourParametersData.isAddingRefusedInstructions) {
                this.processTypeIsAddingRefusedInstructionsCheckbox.check(
                    action = RefusedInstructionsAction()
                )
                // At most one return option gets checked; a type matching none of the five
                // branches leaves all return options untouched.
                if (stepFourParametersData.returnInstructionsType
                    == ReturnInstructionsTypeEnum.RETURN_TO_SENDER
                ) {
                    (this.fragment.bsccvReturnInstructionsReturnToSender)
                        .check(
                            action = ReturnToSenderAction(
                                stepFourParametersData = stepFourParametersData,
                                returnToSenderDeliveryPayeeSenderCheckbox = this
                                    .returnToSenderDeliveryPayeeSenderCheckbox,
                                returnToSenderRejectionDeliveryPayeeSenderCheckbox = this
                                    .returnToSenderRejectionDeliveryPayeeSenderCheckbox
                            )
                        )
                }
                else if (stepFourParametersData.returnInstructionsType
                    == ReturnInstructionsTypeEnum.RETURN_TO_ADDRESS
                ) {
                    (this.fragment.bsccvReturnInstructionsReturnToAddress)
                        .check(
                            action = ReturnToAddressAction(
                                stepFourParametersData = stepFourParametersData,
                                fragment = this.fragment,
                                deliveriesViewModel = this.deliveriesViewModel,
                                returnToAddressNameEditText = this.returnToAddressNameEditText,
                                returnToAddressPhoneNumberEditText = this
                                    .returnToAddressPhoneNumberEditText,
                                returnToAddressStreetNumberEditText = this
                                    .returnToAddressStreetNumberEditText,
                                returnToAddressBuildingNumberEditText = this
                                    .returnToAddressBuildingNumberEditText,
                                returnToAddressEntranceEditText = this
                                    .returnToAddressEntranceEditText,
                                returnToAddressFloorEditText = this
                                    .returnToAddressFloorEditText,
                                returnToAddressApartmentFloorEditText = this
                                    .returnToAddressApartmentFloorEditText,
                                returnToAddressOtherEditText = this
                                    .returnToAddressOtherEditText,
                                returnToSenderDeliveryPayeeSenderCheckbox = this
                                    .returnToSenderDeliveryPayeeSenderCheckbox,
                                returnToSenderRejectionDeliveryPayeeSenderCheckbox = this
                                    .returnToSenderRejectionDeliveryPayeeSenderCheckbox
                            )
                        )
                }
                else if (stepFourParametersData.returnInstructionsType
                    == ReturnInstructionsTypeEnum.RETURN_TO_OFFICE
                ) {
                    (this.fragment.bsccvReturnInstructionsReturnToOffice)
                        .check(
                            action = ReturnToOfficeAction(
                                stepFourParametersData = stepFourParametersData,
                                fragment = this.fragment,
                                deliveriesViewModel = this.deliveriesViewModel,
                                returnToOfficeNameEditText = this.returnToOfficeNameEditText,
                                returnToOfficePhoneNumberEditText = this
                                    .returnToOfficePhoneNumberEditText,
                                returnToSenderDeliveryPayeeSenderCheckbox = this
                                    .returnToSenderDeliveryPayeeSenderCheckbox,
                                returnToSenderRejectionDeliveryPayeeSenderCheckbox = this
                                    .returnToSenderRejectionDeliveryPayeeSenderCheckbox
                            )
                        )
                }
                else if (stepFourParametersData.returnInstructionsType
                    == ReturnInstructionsTypeEnum.TELEPHONE_OR_EMAIL
                ) {
                    (this.fragment.bsccvReturnInstructionsTelephoneOrEmail)
                        .check(
                            action = TelephoneOrEmailAction(
                                stepFourParametersData = stepFourParametersData,
                                telephoneOrEmailEditText = this.telephoneOrEmailEditText
                            )
                        )
                }
                else if (stepFourParametersData.returnInstructionsType
                    == ReturnInstructionsTypeEnum.PLAIN_TEXT
                ) {
                    (this.fragment.bsccvReturnInstructionsPlainText)
                        .check(
                            action = PlainTextAction(
                                stepFourParametersData = stepFourParametersData,
                                plainTextEditText = this.plainTextEditText
                            )
                        )
                }
            }
            // Any non-null value is written, an empty string included; null keeps whatever text
            // the field already holds.
            if (stepFourParametersData.receiverEmail != null) {
                this.emailReceiverEditText.setText(
                    stepFourParametersData.receiverEmail
                )
            }
            // A non-null text, even an empty one, checks the receiving-courier box; the box stays
            // unchecked only for null.
            if (stepFourParametersData.instructionsTowardsReceivingCourier != null) {
                this.instructionsTowardsReceivingCourierCheckbox
                    .check(
                        action = ReceivingCourierInstructionsAction(
                            instructionsTowardsReceivingCourierEditText = this
                                .instructionsTowardsReceivingCourierEditText,
                            stepFourParametersData = stepFourParametersData
                        )
                    )
            }
            // Same rule as above, for the forwarding-courier instructions.
            if (stepFourParametersData.instructionsTowardsForwardingCourier != null) {
                this.instructionsTowardsForwardingCourierCheckbox
                    .check(
                        action = ForwardingCourierInstructionsAction(
                            instructionsTowardsForwardingCourierEditText = this
                                .instructionsTowardsForwardingCourierEditText,
                            stepFourParametersData = stepFourParametersData
                        )
                    )
            }
        }
    }
}
