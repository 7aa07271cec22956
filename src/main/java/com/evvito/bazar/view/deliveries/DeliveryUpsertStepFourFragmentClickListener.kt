/*
 * Bundles the step-four fragment and the views of its return-instructions, online-card,
 * authorized-user, fiscal-device and transaction-address sections into one click listener, so that
 * one object can be set on any clickable view of the step. Every click hands the same captured
 * fragment and views, plus the clicked view, to handleStepFourClick, which makes all the
 * decisions. The listener keeps no state of its own and never reads or changes the views itself.
 */
package com.evvito.bazar.view.deliveries

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Spinner
import com.evvito.bazar.utils.BazaarCheckboxView
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

/**
 * All references are fixed at construction, so if the fragment inflates a new view hierarchy, a
 * new listener must be built; otherwise clicks would keep passing the old views. Holding the
 * fragment and every view also keeps them reachable for as long as this listener stays set on a
 * view.
 */
class DeliveryUpsertStepFourFragmentClickListener(
    private val deliveryUpsertStepFourFragment: DeliveryUpsertStepFourFragment,
    private val bcvDeliveryIncludeInReturn: BazaarCheckboxView,
    private val bcvDeliveryPreventChange: BazaarCheckboxView,
    private val etDeliveryReturnInstructions: EditText,
    private val actvDeliveryReturnInstructionsToAddressType: AutoCompleteTextView,
    private val actvDeliveryReturnInstructionsAddressCountry: AutoCompleteTextView,
    private val actvDeliveryReturnInstructionsAddressType: AutoCompleteTextView,
    private val etDeliveryReturnInstructionsReturnToAddressPlace: EditText,
    private val etDeliveryReturnInstructionsReturnToAddressZip: EditText,
    private val etDeliveryReturnInstructionsReturnToAddressBlock: EditText,
    private val etDeliveryReturnInstructionsReturnToAddressEntrance: EditText,
    private val etDeliveryReturnInstructionsReturnToAddressFloor: EditText,
    private val etDeliveryReturnInstructionsReturnToAddressApt: EditText,
    private val etDeliveryReturnInstructionsReturnToAddressNumber: EditText,
    private val actvDeliveryReturnInstructionsReturnToOfficeCity: AutoCompleteTextView,
    private val sDeliveryReturnInstructionsReturnToOffice: Spinner,
    private val etDeliveryReturnInstructionsCardOnline: EditText,
    private val etDeliveryReturnInstructionsCardOnlineExpirationYear: EditText,
    private val etDeliveryReturnInstructionsCardOnlineExpirationMonth: EditText,
    private val etDeliveryReturnInstructionsCardOnlineName: EditText,
    private val scvCardOnlineDeleteCard: BazaarSwitchCompatCheckboxView,
    private val scvCardOnlineSimilarCardExists: BazaarSwitchCompatCheckboxView,
    private val scvEnPayAuthorizedUserExists: BazaarSwitchCompatCheckboxView,
    private val etEnPayAuthorizedUserName: EditText,
    private val scvFiscalDeviceExists: BazaarSwitchCompatCheckboxView,
    private val etFiscalDevice: EditText,
    private val scvWithAddressOfTransaction: BazaarSwitchCompatCheckboxView,
    private val etWithAddressOfTransactionAddress: EditText,
):View.OnClickListener {
    // The view argument is nullable in View.OnClickListener's Kotlin signature and is forwarded
    // unchanged as currentView. Because of this, one listener instance can be attached to several
    // views, and the callee still receives the one that was actually clicked.
    override fun onClick(view: View?) {
        // Arguments are passed by name, so their order here does not have to follow the parameter
        // order of handleStepFourClick. The fragment field goes in under the name fragment. Adding
        // a view to that function means adding both a constructor parameter here and a matching
        // named argument.
        handleStepFourClick(
            fragment = deliveryUpsertStepFourFragment,
            bcvDeliveryIncludeInReturn = bcvDeliveryIncludeInReturn,
            bcvDeliveryPreventChange = bcvDeliveryPreventChange,
            etDeliveryReturnInstructions = etDeliveryReturnInstructions,
            actvDeliveryReturnInstructionsToAddressType = actvDeliveryReturnInstructionsToAddressType,
            actvDeliveryReturnInstructionsAddressCountry = actvDeliveryReturnInstructionsAddressCountry,
            actvDeliveryReturnInstructionsAddressType = actvDeliveryReturnInstructionsAddressType,
            etDeliveryReturnInstructionsReturnToAddressPlace = etDeliveryReturnInstructionsReturnToAddressPlace,
            etDeliveryReturnInstructionsReturnToAddressZip = etDeliveryReturnInstructionsReturnToAddressZip,
            etDeliveryReturnInstructionsReturnToAddressBlock = etDeliveryReturnInstructionsReturnToAddressBlock,
            etDeliveryReturnInstructionsReturnToAddressEntrance = etDeliveryReturnInstructionsReturnToAddressEntrance,
            etDeliveryReturnInstructionsReturnToAddressFloor = etDeliveryReturnInstructionsReturnToAddressFloor,
            etDeliveryReturnInstructionsReturnToAddressApt = etDeliveryReturnInstructionsReturnToAddressApt,
            etDeliveryReturnInstructionsReturnToAddressNumber = etDeliveryReturnInstructionsReturnToAddressNumber,
            actvDeliveryReturnInstructionsReturnToOfficeCity = actvDeliveryReturnInstructionsReturnToOfficeCity,
            sDeliveryReturnInstructionsReturnToOffice = sDeliveryReturnInstructionsReturnToOffice,
            etDeliveryReturnInstructionsCardOnline = etDeliveryReturnInstructionsCardOnline,
            etDeliveryReturnInstructionsCardOnlineExpirationYear = etDeliveryReturnInstructionsCardOnlineExpirationYear,
            etDeliveryReturnInstructionsCardOnlineExpirationMonth = etDeliveryReturnInstructionsCardOnlineExpirationMonth,
            etDeliveryReturnInstructionsCardOnlineName = etDeliveryReturnInstructionsCardOnlineName,
            scvCardOnlineDeleteCard = scvCardOnlineDeleteCard,
            scvCardOnlineSimilarCardExists = scvCardOnlineSimilarCardExists,
            scvEnPayAuthorizedUserExists = scvEnPayAuthorizedUserExists,
            etEnPayAuthorizedUserName = etEnPayAuthorizedUserName,
            scvFiscalDeviceExists = scvFiscalDeviceExists,
            etFiscalDevice = etFiscalDevice,
            scvWithAddressOfTransaction = scvWithAddressOfTransaction,
            etWithAddressOfTransactionAddress = etWithAddressOfTransactionAddress,
            currentView = view
        )
    }
}
