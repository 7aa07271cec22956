/*
 * Restores the fourth-step form from saved StepsParametersData, checking the matching switch or
 * filling the matching field for each flag or value present. The work goes through the switches'
 * check calls, each given a callback object. The return-instruction and courier binders receive
 * the whole StepFourParametersData plus the fields they need, and the address and office binders
 * also get the fragment and DeliveriesViewModel. Nothing is unchecked or cleared, so the resulting
 * form combines its earlier state with whatever the data turns on. The five return-type switches
 * are read from the fragment rather than passed in.
 */
package com.evvito.bazar.view.deliveries

import android.widget.EditText

import com.evvito.bazar.entity.deliveries.ReturnInstructionsTypeEnum
import com.evvito.bazar.entity.deliveries.StepFourParametersData
import com.evvito.bazar.entity.deliveries.StepsParametersData
import com.evvito.bazar.utils.BazaarCheckboxView
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.viewModel.DeliveriesViewModel

/**
 * Holds every view the restore may touch. The return-address, office, telephone-or-email,
 * plain-text and courier fields are only handed to binders; emailReceiverEditText is the one field
 * this class writes itself.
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
    private val returnToAddressApartmentNumberEditText: EditText,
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
    // Takes nullable data, as an observer of nullable values would. A null snapshot, or one
    // without step-four data, leaves every view unchanged.
    override fun invoke(
        data: StepsParametersData?
    ) {
        // The safe call rejects both a null data and a null stepFourParametersData in one test.
        // That lets the next line assign the property to a non-null type through a smart cast.
        if (data?.stepFourParametersData != null) {
            val stepFourParametersData: StepFourParametersData = data.stepFourParametersData
            // The three process-type flags are handled independently. If payAfterAccept and
            // payAfterTest are both true, both switches are checked, and a false flag leaves its
            // switch as it already was.
            if (stepFourParametersData.payAfterAccept) {
                this.processTypePayAfterAcceptCheckbox.check(
                    callback = NoOpCheckAction
                )
            }
            if (stepFourParametersData.payAfterTest) {
                this.processTypePayAfterTestCheckbox.check(
                    callback = NoOpCheckAction
                )
            }
            // The return-instructions type is considered only when isAddingRefusedInstructions is
            // true. When it is false, any saved returnInstructionsType is ignored.
            if (stepFourParametersData.isAddingRefusedInstructions) {
                // The refused-instructions switch is checked before any return-type switch below,
                // so the two check calls happen in that order.
                this.processTypeIsAddingRefusedInstructionsCheckbox.check(
                    callback = NoOpCheckAction
                )
                // Selects at most one of five fragment switches by comparing against the enum. For
                // example, RETURN_TO_OFFICE checks bsccvReturnInstructionsReturnToOffice with a
                // ReturnToOfficeBinder holding the office name and phone fields and both payee
                // checkboxes. RETURN_TO_ADDRESS gets the eight address fields and the payees,
                // RETURN_TO_SENDER gets only the payee checkboxes, and TELEPHONE_OR_EMAIL and
                // PLAIN_TEXT get just their single field. A type matching none of the five checks
                // nothing.
                if (stepFourParametersData.returnInstructionsType
                    == ReturnInstructionsTypeEnum.RETURN_TO_SENDER
                ) {
                    (this.fragment.bsccvReturnInstructionsReturnToSender)
                        .check(
                            callback = ReturnToSenderPayeeClicker(
                                stepFourParametersDataContent = stepFourParametersData,
                                bscDeliveryReturnInstructionsReturnToSenderDeliveryPayeeSender = this
                                    .returnToSenderDeliveryPayeeSenderCheckbox,
                                bscDeliveryReturnInstructionsReturnToSenderRejectionDeliveryPayeeSender = this
                                    .returnToSenderRejectionDeliveryPayeeSenderCheckbox
                            )
                        )
                }
                else if (stepFourParametersData.returnInstructionsType
                    == ReturnInstructionsTypeEnum.RETURN_TO_ADDRESS
                ) {
                    (this.fragment.bsccvReturnInstructionsReturnToAddress)
                        .check(
                            callback = ReturnToAddressBinder(
                                stepFourParametersDataContent = stepFourParametersData,
                                fragment = this.fragment,
                                deliveriesViewModel = this.deliveriesViewModel,
                                etDeliveryReturnInstructionsReturnToAddressName = this.returnToAddressNameEditText,
                                etDeliveryReturnInstructionsReturnToAddressPhoneNumber = this
                                    .returnToAddressPhoneNumberEditText,
                                etDeliveryReturnInstructionsReturnToAddressStreetNumber = this
                                    .returnToAddressStreetNumberEditText,
                                etDeliveryReturnInstructionsReturnToAddressBuildingNumber = this
                                    .returnToAddressBuildingNumberEditText,
                                etDeliveryReturnInstructionsReturnToAddressEntrance = this
                                    .returnToAddressEntranceEditText,
                                etDeliveryReturnInstructionsReturnToAddressFloor = this
                                    .returnToAddressFloorEditText,
                                etDeliveryReturnInstructionsReturnToAddressApartmentNumber = this
                                    .returnToAddressApartmentNumberEditText,
                                etDeliveryReturnInstructionsReturnToAddressOther = this
                                    .returnToAddressOtherEditText,
                                bscDeliveryReturnInstructionsReturnToSenderDeliveryPayeeSender = this
                                    .returnToSenderDeliveryPayeeSenderCheckbox,
                                bscDeliveryReturnInstructionsReturnToSenderRejectionDeliveryPayeeSender = this
                                    .returnToSenderRejectionDeliveryPayeeSenderCheckbox
                            )
                        )
                }
                else if (stepFourParametersData.returnInstructionsType
                    == ReturnInstructionsTypeEnum.RETURN_TO_OFFICE
                ) {
                    (this.fragment.bsccvReturnInstructionsReturnToOffice)
                        .check(
                            callback = ReturnToOfficeBinder(
                                stepFourParametersDataContent = stepFourParametersData,
                                fragment = this.fragment,
                                deliveriesViewModel = this.deliveriesViewModel,
                                etDeliveryReturnInstructionsReturnToOfficeName = this.returnToOfficeNameEditText,
                                etDeliveryReturnInstructionsReturnToOfficePhoneNumber = this
                                    .returnToOfficePhoneNumberEditText,
                                bscDeliveryReturnInstructionsReturnToSenderDeliveryPayeeSender = this
                                    .returnToSenderDeliveryPayeeSenderCheckbox,
                                bscDeliveryReturnInstructionsReturnToSenderRejectionDeliveryPayeeSender = this
                                    .returnToSenderRejectionDeliveryPayeeSenderCheckbox
                            )
                        )
                }
                else if (stepFourParametersData.returnInstructionsType
                    == ReturnInstructionsTypeEnum.TELEPHONE_OR_EMAIL
                ) {
                    (this.fragment.bsccvReturnInstructionsTelephoneOrEmail)
                        .check(
                            callback = TelephoneOrEmailBinder(
                                stepFourParametersDataContent = stepFourParametersData,
                                etStepFourReturnInstructionsTelephoneOrEmail = this.telephoneOrEmailEditText
                            )
                        )
                }
                else if (stepFourParametersData.returnInstructionsType
                    == ReturnInstructionsTypeEnum.PLAIN_TEXT
                ) {
                    (this.fragment.bsccvReturnInstructionsPlainText)
                        .check(
                            callback = PlainTextBinder(
                                stepFourParametersDataContent = stepFourParametersData,
                                etStepFourReturnInstructionsPlainText = this.plainTextEditText
                            )
                        )
                }
            }
            // The email goes straight into its field with setText. A null email leaves whatever
            // text the field already had.
            if (stepFourParametersData.receiverEmail != null) {
                this.emailReceiverEditText.setText(
                    stepFourParametersData.receiverEmail
                )
            }
            // Any non-null string, empty included, checks the receiving-courier switch. The binder
            // receives the field and the data, so this class never sets that text itself.
            if (stepFourParametersData.instructionsTowardsReceivingCourier != null) {
                this.instructionsTowardsReceivingCourierCheckbox
                    .check(
                        callback = ReceivingCourierInstructionsBinder(
                            etInstructionsTowardsReceivingCourier = this
                                .instructionsTowardsReceivingCourierEditText,
                            stepFourParametersDataContent = stepFourParametersData
                        )
                    )
            }
            // The same rule applies to the forwarding courier, independently of the receiving one,
            // so both switches can end up checked.
            if (stepFourParametersData.instructionsTowardsForwardingCourier != null) {
                this.instructionsTowardsForwardingCourierCheckbox
                    .check(
                        callback = ForwardingCourierInstructionsBinder(
                            etInstructionsTowardsForwardingCourier = this
                                .instructionsTowardsForwardingCourierEditText,
                            stepFourParametersDataContent = stepFourParametersData
                        )
                    )
            }
        }
    }
}
