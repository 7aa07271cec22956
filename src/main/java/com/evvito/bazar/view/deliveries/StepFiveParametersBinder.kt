/*
 * Fills the step-five form from previously saved parameters when invoked. Null data, or data
 * without step-five parameters, leaves the form untouched. Each field is set only when its saved
 * value exists, so existing text otherwise stays. The agreement block fills the label, the
 * checkbox, the department edge-case layout, the invoice fields and the packing rows. It runs only
 * for a non-empty agreement number. Checkboxes are ticked through check with a callback: a no-op,
 * a notification re-enabler, or CustomPayerCheckAction for the payer slider.
 */
package com.evvito.bazar.view.deliveries

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.evvito.bazar.R
import com.evvito.bazar.entity.deliveries.PayerTypeEnum
import com.evvito.bazar.entity.deliveries.StepsParametersData
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

internal class StepFiveParametersBinder(
    private val etCashOnDeliveryValue: EditText,
    private val etDeclaredValue: EditText,
    private val bsccvSmsNotifications: BazaarSwitchCompatCheckboxView,
    private val rootView: View,
    private val bsccvDeliveryAgreement: BazaarSwitchCompatCheckboxView,
    private val fragment: DeliveryUpsertStepFiveFragment,
    private val etInvoiceNumber: EditText,
    private val etInvoiceDay: EditText,
    private val etInvoiceMonth: EditText,
    private val etInvoiceYear: EditText,
    private val llStepFiveInvoiceAddNewPackingElements: LinearLayout,
    private val etCourierRequestTimeFromHour: EditText,
    private val etCourierRequestTimeFromMinute: EditText,
    private val etCourierRequestTimeToHour: EditText,
    private val etCourierRequestTimeToMinute: EditText,
    private val bsccvPayerSender: BazaarSwitchCompatCheckboxView,
    private val bsccvPayerCustom: BazaarSwitchCompatCheckboxView
) : (StepsParametersData?) -> Unit {
    @Suppress("LongMethod")
    override fun invoke(stepsParametersData: StepsParametersData?) {
        val existingStepFiveParameters = stepsParametersData?.stepFiveParametersDataSerializable
        existingStepFiveParameters?.let {
            existingStepFiveParameters.cashOnDeliveryValue?.let {
                etCashOnDeliveryValue.setText(it.toString())
            }
            existingStepFiveParameters.declaredValue?.let {
                etDeclaredValue.setText(it.toString())
            }
            val smsNotificationChosen = existingStepFiveParameters.smsNotification
            // A false flag does not uncheck the box; the box is only ever checked here.
            if (smsNotificationChosen) {
                bsccvSmsNotifications.check(NoOpCheckAction)
            }
            val agreementNumber = existingStepFiveParameters.agreementNumber
            // An empty agreement number is handled like a missing one, so the whole agreement
            // block is skipped.
            if (agreementNumber != null && agreementNumber.isNotEmpty()) {
                val switchCompatLabelText =
                    rootView.context
                        .getString(R.string.delivery_upsert_step_five_chosen_delivery_agreement) +
                            agreementNumber
                val spannable = SpannableStringBuilder(switchCompatLabelText)
                // The span always covers exactly the last 8 characters, whatever the number's
                // length. A 6-character number therefore also bolds the final 2 characters of the
                // label text.
                spannable.setSpan(
                    AgreementLinkSpan(fragment),
                    switchCompatLabelText.length - 8, // bold the trailing 8 characters
                    switchCompatLabelText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                bsccvDeliveryAgreement
                    .findViewById<TextView>(R.id.tv_switch_compat_label)
                    .text = spannable
                // Notifications are muted before checking so that restoring state does not fire
                // the listener. EnableAgreementNotificationAction, passed to check, turns them
                // back on.
                bsccvDeliveryAgreement.setAllowOnCheckedChangeListenerNotification(false)
                bsccvDeliveryAgreement
                    .check(EnableAgreementNotificationAction(bsccvDeliveryAgreement))
                fragment.llEcontAgreementDepartmentNumberEdgeCase
                    .visibility = View.VISIBLE
                val invoiceNumber = existingStepFiveParameters.invoiceNumber
                // The string "false" counts as no invoice number and leaves the field empty.
                if (invoiceNumber != null && invoiceNumber != "false") {
                    etInvoiceNumber.setText(invoiceNumber.toString())
                }
                existingStepFiveParameters.invoiceDay?.let {
                    etInvoiceDay.setText(it.toString())
                }
                existingStepFiveParameters.invoiceMonth?.let {
                    etInvoiceMonth.setText(it.toString())
                }
                existingStepFiveParameters.invoiceYear?.let {
                    etInvoiceYear.setText(it.toString())
                }
                val packingList = existingStepFiveParameters.packingList
                packingList?.let {
                    // A row is generated before reading packingListContent[i], which the code
                    // expects to hold that new row's view ids at the same index.
                    for (i in packingList.indices) {
                        fragment.generateNewPackagingListElement(
                            rootView,
                            llStepFiveInvoiceAddNewPackingElements
                        )
                        // Each saved entry is a triple whose third element is another triple. That
                        // triple's middle value is converted with toString before display.
                        val listForPacking = packingList[i]
                        val fragmentPackingListMapping = fragment.packingListContent[i]
                        rootView
                            .findViewById<EditText>(fragmentPackingListMapping.first)
                            .setText(listForPacking.first)
                        rootView
                            .findViewById<EditText>(fragmentPackingListMapping.second)
                            .setText(listForPacking.second)
                        rootView
                            .findViewById<EditText>(fragmentPackingListMapping.third.first)
                            .setText(
                                listForPacking.third.first
                            )
                        rootView
                            .findViewById<EditText>(fragmentPackingListMapping.third.second)
                            .setText(
                                listForPacking.third.second.toString()
                            )
                        rootView
                            .findViewById<EditText>(fragmentPackingListMapping.third.third)
                            .setText(
                                listForPacking.third.third
                            )
                    }
                }
            }
            // Only a value that splits into exactly two parts on ":" fills the fields. "9:30"
            // gives "9" and "30", while "09:30:00" has three parts and is ignored.
            existingStepFiveParameters.requestTimeFrom?.let { requestTimeFrom ->
                val explodedTimeFrom = requestTimeFrom
                    .split(":")
                if (explodedTimeFrom.size == 2) {
                    etCourierRequestTimeFromHour.setText(explodedTimeFrom[0])
                    etCourierRequestTimeFromMinute.setText(explodedTimeFrom[1])
                }
            }
            existingStepFiveParameters.requestTimeTo?.let { requestTimeTo ->
                val explodedTimeTo = requestTimeTo.split(":")
                if (explodedTimeTo.size == 2) {
                    etCourierRequestTimeToHour.setText(explodedTimeTo[0])
                    etCourierRequestTimeToMinute.setText(explodedTimeTo[1])
                }
            }
            when {
                // Only SENDER and CUSTOM check a payer box. Any other payer leaves both boxes as
                // they are.
                existingStepFiveParameters.payer == PayerTypeEnum.SENDER -> {
                    bsccvPayerSender.check(NoOpPayerSenderCheckAction)
                }
                existingStepFiveParameters.payer == PayerTypeEnum.CUSTOM -> {
                    bsccvPayerCustom.check(
                        CustomPayerCheckAction(existingStepFiveParameters, fragment, rootView)
                    )
                }
            }
        }
    }
}
