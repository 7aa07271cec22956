/*
 * Turns a click into a call to DeliveryUpsertStepFiveFragment.onClick8, passing the fragment,
 * several EditText fields, two layouts, the activity and three kinds of Ref holders.
 * Ref.BooleanRef and Ref.ObjectRef are mutable boxes, so whatever onClick8 writes into
 * officeClicked, quartetsClicked, fastestPickupOfficeId or econtBearerToken is seen by all other
 * code holding the same box. That is how these flags and values outlive a single click.
 */
package com.evvito.bazar.view.deliveries

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import kotlin.jvm.internal.Ref

/**
 * The Ref fields hold shared boxes rather than copied values. Building this listener with fresh
 * Ref instances would cut it off from the state that other holders of the original boxes read and
 * write.
 */
class DeliveryUpsertStepFiveFragmentClickListener8(
    private val fragment: DeliveryUpsertStepFiveFragment,
    private val step5ErrorTextPrivatePersonOfficeDeliveryWorkingDay: EditText,
    private val step5ErrorTextPrivatePersonOfficeDeliveryFridayTime: EditText,
    private val step5ErrorTextPrivatePersonOfficeDeliveryFridayTimeClose: EditText,
    private val step5ErrorTextPrivatePersonOfficeDeliveryWorkingTimeForWorkingDays: EditText,
    private val viewToRespond: View,
    private val officeClicked: Ref.BooleanRef,
    private val fastestPickupOfficeId: Ref.ObjectRef<Long>,
    private val quartetsClicked: Ref.BooleanRef,
    private val step5DeliveryNagooInOfficeOfferedRestrictionsLayout: LinearLayout,
    private val step5DeliveryNagooInOfficeHolder: ConstraintLayout,
    private val step5ErrorTextPrivatePersonOfficeDeliveryFirstNonWorkingDay: EditText,
    private val step5ErrorTextPrivatePersonOfficeDeliverySpecialNonWorkingDays: EditText,
    private val step5ErrorTextPrivatePersonOfficeDeliveryLimitedService: EditText,
    private val step5ErrorTextPrivatePersonOfficeDeliveryQuartetsDetails: EditText,
    private val activity: FragmentActivity,
    private val econtBearerToken: Ref.ObjectRef<String>
) : View.OnClickListener {
    override fun onClick(it: View) {
        // Arguments follow onClick8's parameter order exactly. Many of them share the EditText
        // type, so swapping two would still compile but send each field to the wrong role.
        DeliveryUpsertStepFiveFragment.onClick8(
            fragment,
            step5ErrorTextPrivatePersonOfficeDeliveryWorkingDay,
            step5ErrorTextPrivatePersonOfficeDeliveryFridayTime,
            step5ErrorTextPrivatePersonOfficeDeliveryFridayTimeClose,
            step5ErrorTextPrivatePersonOfficeDeliveryWorkingTimeForWorkingDays,
            viewToRespond,
            officeClicked,
            fastestPickupOfficeId,
            quartetsClicked,
            step5DeliveryNagooInOfficeOfferedRestrictionsLayout,
            step5DeliveryNagooInOfficeHolder,
            step5ErrorTextPrivatePersonOfficeDeliveryFirstNonWorkingDay,
            step5ErrorTextPrivatePersonOfficeDeliverySpecialNonWorkingDays,
            step5ErrorTextPrivatePersonOfficeDeliveryLimitedService,
            step5ErrorTextPrivatePersonOfficeDeliveryQuartetsDetails,
            activity,
            econtBearerToken,
            it
        )
    }
}
