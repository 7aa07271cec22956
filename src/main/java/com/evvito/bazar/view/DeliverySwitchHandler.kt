/*
 * Turns each new state of the delivery switch into a call on that switch view. On a check it
 * builds a DeliveryAddressSetUpAction from the views, view model and holders it was given. On an
 * uncheck it asks the switch to uncheck with a callback that hides the address layout. It keeps no
 * state of its own: every changing value sits in a Ref holder whose element any other code holding
 * the same Ref can read or overwrite.
 */
package com.evvito.bazar.view

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.evvito.bazar.R
import com.evvito.bazar.entity.DeliveriesParticipantTypeEnum
import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.viewModel.DeliveriesViewModel

import kotlin.jvm.internal.Ref

/**
 * Handler for the delivery switch. Checking it passes every shared holder to
 * DeliveryAddressSetUpAction. Unchecking it hides the address block.
 */
internal class DeliverySwitchHandler(
    private val bsscvDeliveryEnabled: BazaarSwitchCompatCheckboxView,
    private val fragment: MessagingMenuFragment,
    private val isactvCitySelectedFromList: Ref.BooleanRef,
    private val isactvDistrictSelectedFromList:  Ref.BooleanRef,
    private val isactvStreetSelectedFromList:  Ref.BooleanRef,
    private val etName: EditText,
    private val etPhone: EditText,
    private val deliveriesViewModel: DeliveriesViewModel,
    private val view: View,
    private val bsccvEcont: BazaarSwitchCompatCheckboxView,
    private val bsccvHome: BazaarSwitchCompatCheckboxView,
    private val cityId: Ref.ObjectRef<Int?>,
    private val type: Ref.ObjectRef<DeliveriesParticipantTypeEnum?>,
    private val llDeliveryAddressErrorBox: LinearLayout,
    private val districtName: Ref.ObjectRef<String?>,
    private val districtId: Ref.ObjectRef<Int?>,
    private val streetName: Ref.ObjectRef<String?>,
    private val streetId: Ref.ObjectRef<Int?>,
    private val deliveryAddressData: Ref.ObjectRef<DeliveriesStepThreeParametersData?>,
    private val cityName: Ref.ObjectRef<String?>,
    private val cityNameLong: Ref.ObjectRef<String?>,
    private val visualsOfficeName: Ref.ObjectRef<String?>,
    private val deliveryOfficeCode: Ref.ObjectRef<String?>
) : (Boolean) -> Unit {
    /**
     * Each check builds a fresh DeliveryAddressSetUpAction, so no action instance carries over
     * between one enabling and the next.
     */
    override fun invoke(isChecked: Boolean) {
        if (isChecked) {
            // The Ref holders themselves are passed, not their values, so later writes by
            // DeliveryAddressSetUpAction are visible to every other holder of the same Refs.
            bsscvDeliveryEnabled.check(
                DeliveryAddressSetUpAction(
                    fragment,
                    isactvCitySelectedFromList,
                    isactvDistrictSelectedFromList,
                    isactvStreetSelectedFromList,
                    etName,
                    etPhone,
                    deliveriesViewModel,
                    view,
                    bsccvEcont,
                    bsccvHome,
                    cityId,
                    type,
                    llDeliveryAddressErrorBox,
                    districtName,
                    districtId,
                    streetName,
                    streetId,
                    deliveryAddressData,
                    cityName,
                    cityNameLong,
                    visualsOfficeName,
                    deliveryOfficeCode
                )
            )
        } else {
            // The layout is found through the activity only when uncheck invokes the callback.
            // Because no reference is kept, the view is looked up afresh each time.
            bsscvDeliveryEnabled.uncheck(
                callback = {
                    fragment.currentActivity.findViewById<LinearLayout>(R.id.ll_delivery_address).visibility =
                        View.GONE
                }
            )
        }
    }
}
