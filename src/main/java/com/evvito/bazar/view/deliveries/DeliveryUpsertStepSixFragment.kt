/*
 * Shows a read-only summary of a delivery order built over several steps and lets the user submit
 * it. The fragment shares an activity-scoped view model with the other steps: it observes one
 * LiveData carrying the inputs of steps one, two, three and five, and fills the sender, receiver,
 * shipment and price sections from it. Pressing the finalize button calls triggerCreateOrder. The
 * button disables itself on that click and is enabled again only when the view model posts to its
 * reactivation LiveData. Both observers are tied to the view lifecycle, so they stop once the view
 * is destroyed.
 */
package com.evvito.bazar.view.deliveries

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.entity.DeliveriesParticipantTypeEnum
import com.evvito.bazar.viewCommunicators.deliveries.DeliveryUpsertActivityCommunicatorViewModel
import java.util.Locale

class DeliveryUpsertStepSixFragment : Fragment(R.layout.fragment_delivery_upsert_step_six)
{
    /**
     * activityViewModels returns the instance owned by the hosting activity, so this is the same
     * object the earlier step fragments write into; that shared instance is how their input
     * reaches this screen.
     */
    private val deliveryUpsertActivityCommunicatorViewModel: DeliveryUpsertActivityCommunicatorViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        with(view.findViewById<LinearLayout>(R.id.ll_finalize_step_button_six))
        {
            setOnClickListener {
                // Turning off focus and clicks before calling triggerCreateOrder stops repeated
                // taps from starting a second order while the first is pending; only the
                // reactivation observer below turns them back on.
                this.isFocusable = false
                this.isClickable = false

                deliveryUpsertActivityCommunicatorViewModel.triggerCreateOrder()
            }

            // Re-enable the finalize button when the order may be submitted again
            deliveryUpsertActivityCommunicatorViewModel.reactivateOrderButtonTriggerMutableLiveData.observe(
                this@DeliveryUpsertStepSixFragment.viewLifecycleOwner)
            {
                // The posted value is ignored; any emission re-enables the button.
                this.isFocusable = true
                this.isClickable = true
            }
        }

        // Each emission rewrites the sections from scratch. A null step block is skipped, so its
        // views keep whatever they showed before. The one exception is the cash-on-delivery field,
        // which is cleared and hidden when step five data is null.
        deliveryUpsertActivityCommunicatorViewModel.sendUserInputToFinalStepMutableLiveData.observe(
            viewLifecycleOwner)
        { data ->
            with(data.stepTwoParametersDataSerializable)
            {
                this?.let {
                    val tvType: TextView = view.findViewById(R.id.tv_sender_type)
                    // Every type other than DOOR gets the office wording, not only OFFICE.
                    tvType.text = if (it.type == DeliveriesParticipantTypeEnum.DOOR)
                    {
                        view.context.getString(R.string.delivery_upsert_step_six_sender_type_door_text)
                    }
                    else
                    {
                        view.context.getString(R.string.delivery_upsert_step_six_sender_type_office_text)
                    }

                    view.findViewById<TextView>(R.id.tv_sender_name).text = it.name

                    val tvAuthorizedCompany: TextView = view.findViewById(R.id.tv_sender_authorized_company_name)
                    // Only the sender section has this row; a null or empty value hides it instead
                    // of showing a blank line.
                    if (it.authorizedCompanyPerson.isNullOrEmpty())
                    {
                        tvAuthorizedCompany.visibility = View.GONE
                    }
                    else
                    {
                        tvAuthorizedCompany.text = it.authorizedCompanyPerson
                        tvAuthorizedCompany.visibility = View.VISIBLE
                    }

                    view.findViewById<TextView>(R.id.tv_sender_phone).text = it.telephone

                    view.findViewById<TextView>(R.id.tv_sender_city).text = it.city

                    // The address appears only for DOOR and the office name only for OFFICE, so a
                    // type that is neither hides both rows.
                    if (it.type == DeliveriesParticipantTypeEnum.DOOR)
                    {
                        view.findViewById<TextView>(R.id.tv_sender_address).visibility = View.VISIBLE
                        // Each non-null part is appended with a leading space and each null part
                        // is skipped, so no double spaces appear. For example, district "Center",
                        // street null and street number "12" give the label followed by " Center
                        // 12". An empty but non-null part still adds its space.
                        view.findViewById<TextView>(R.id.tv_sender_address).text =
                            "${view.context.getString(R.string.delivery_upsert_step_six_address_label)}" +
                                    "${it.districtName.let { d -> if (d == null) "" else " $d" }}" +
                                    "${it.streetName.let { s -> if (s == null) "" else " $s" }}" +
                                    "${it.streetNumber.let { s -> if (s == null) "" else " $s" }}" +
                                    "${it.buildingNumber.let { b -> if (b == null) "" else " $b" }}" +
                                    "${it.entrance.let { e -> if (e == null) "" else " $e" }}" +
                                    "${it.floor.let { f -> if (f == null) "" else " $f" }}" +
                                    "${it.apartmentNumber.let { a -> if (a == null) "" else " $a" }}"
                    }
                    else
                    {
                        view.findViewById<TextView>(R.id.tv_sender_address).visibility = View.GONE
                    }

                    if (it.type == DeliveriesParticipantTypeEnum.OFFICE)
                    {
                        view.findViewById<TextView>(R.id.tv_sender_office_name).visibility = View.VISIBLE
                        // Unlike the address, no space is inserted between the label and the
                        // office name. A null name leaves only the label.
                        view.findViewById<TextView>(R.id.tv_sender_office_name).text = "${view.context.getString(R.string.delivery_upsert_step_six_office_label)}" +
                                "${it.visualsOfficeName.let { v -> v ?: "" }}"
                    }
                    else
                    {
                        view.findViewById<TextView>(R.id.tv_sender_office_name).visibility = View.GONE
                    }
                }
            }

            with(data.deliveriesStepThreeParametersData)
            {
                // The receiver section follows the sender logic, except that there is no
                // authorized-company row.
                this?.let {
                    val tvType: TextView = view.findViewById(R.id.tv_receiver_type)
                    tvType.text = if (it.type == DeliveriesParticipantTypeEnum.DOOR)
                    {
                        view.context.getString(R.string.delivery_upsert_step_six_receiver_type_door_text)
                    }
                    else
                    {
                        view.context.getString(R.string.delivery_upsert_step_six_receiver_type_office_text)
                    }

                    view.findViewById<TextView>(R.id.tv_receiver_name).text = it.name

                    view.findViewById<TextView>(R.id.tv_receiver_phone).text = it.telephone

                    view.findViewById<TextView>(R.id.tv_receiver_city).text = it.city

                    if (it.type == DeliveriesParticipantTypeEnum.DOOR)
                    {
                        view.findViewById<TextView>(R.id.tv_receiver_address).visibility = View.VISIBLE
                        // Same address concatenation as the sender section: the label plus a
                        // space-prefixed text for each non-null part.
                        view.findViewById<TextView>(R.id.tv_receiver_address).text =
                            "${view.context.getString(R.string.delivery_upsert_step_six_address_label)}" +
                                    "${it.districtName.let { d -> if (d == null) "" else " $d" }}" +
                                    "${it.streetName.let { s -> if (s == null) "" else " $s" }}" +
                                    "${it.streetNumber.let { s -> if (s == null) "" else " $s" }}" +
                                    "${it.buildingNumber.let { b -> if (b == null) "" else " $b" }}" +
                                    "${it.entrance.let { e -> if (e == null) "" else " $e" }}" +
                                    "${it.floor.let { f -> if (f == null) "" else " $f" }}" +
                                    "${it.apartmentNumber.let { a -> if (a == null) "" else " $a" }}"
                    }
                    else
                    {
                        view.findViewById<TextView>(R.id.tv_receiver_address).visibility = View.GONE
                    }

                    if (it.type == DeliveriesParticipantTypeEnum.OFFICE)
                    {
                        view.findViewById<TextView>(R.id.tv_receiver_office_name).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_receiver_office_name).text = "${view.context.getString(R.string.delivery_upsert_step_six_office_label)}" +
                                "${it.visualsOfficeName.let { v -> v ?: "" }}"
                    }
                    else
                    {
                        view.findViewById<TextView>(R.id.tv_receiver_office_name).visibility = View.GONE
                    }
                }
            }

            with(data.stepOneParametersDataSerializable)
            {
                this?.let {
                    view.findViewById<TextView>(R.id.tv_shipment_description).text = it.description

                    // The count is followed directly by the plural text only when it is greater
                    // than one, so 0 and 1 both take the singular text. For example, 3 gives "3"
                    // plus the plural string.
                    view.findViewById<TextView>(R.id.tv_items_count).text = "${it.itemsCount}${if (it.itemsCount > 1) {
                        view.context.getString(R.string.delivery_upsert_step_six_package_plural_text)
                    } else {
                        view.context.getString(R.string.delivery_upsert_step_six_package_singular_text)
                    }}"

                    // The weight is printed with its default toString rather than a fixed number
                    // of decimals.
                    view.findViewById<TextView>(R.id.tv_weight).text = "${it.weight}${view.context.getString(R.string.delivery_upsert_step_six_kg_text)}"
                }
            }

            with(data.stepFiveParametersDataSerializable)
            {
                this?.let {
                    // Missing amounts count as zero. The second share is whatever the receiver
                    // share leaves of the total: a total of 50 with a receiver share of 20 gives
                    // 30.
                    val totalAmount = it.totalAmount ?: 0F
                    val buyerShare = it.receiverShareSum ?: 0F
                    val sellerShare = totalAmount - buyerShare

                    // Locale.US makes the decimal separator a dot with exactly two decimals on
                    // every device, so 7.5 becomes "7.50" followed by the currency text.
                    view.findViewById<TextView>(R.id.tv_total_final_price).text = "${"%.2f".format(Locale.US, totalAmount)}${view.context.getString(R.string.currency_shorthand)}"
                    // The buyer label and receiver share go into tv_sender_amount, and the seller
                    // label and remainder go into tv_receiver_amount.
                    view.findViewById<TextView>(R.id.tv_sender_amount).text = "${view.context.getString(R.string.delivery_upsert_step_six_buyer_text)}${"%.2f".format(Locale.US, buyerShare)}${
                        view.context.getString(R.string.currency_shorthand)}"
                    view.findViewById<TextView>(R.id.tv_receiver_amount).text = "${view.context.getString(R.string.delivery_upsert_step_six_seller_text)}${
                        "%.2f".format(Locale.US, sellerShare)}${view.context.getString(R.string.currency_shorthand)}"

                    val tvCashOnDeliveryValue: TextView = view.findViewById(R.id.tv_cash_on_delivery_value)

                    // A present value is formatted like the other prices and shown. A null value
                    // clears the text and hides the view, so an earlier value does not linger.
                    it.cashOnDeliveryValue.let { cashOnDeliveryValue ->
                        cashOnDeliveryValue?.let { value ->
                            tvCashOnDeliveryValue.text = "${"%.2f".format(Locale.US, value)}" +
                                    "${view.context.getString(R.string.currency_shorthand)}"
                            tvCashOnDeliveryValue.visibility = View.VISIBLE
                        } ?: run {
                            tvCashOnDeliveryValue.text = ""
                            tvCashOnDeliveryValue.visibility = View.GONE
                        }
                    }
                } ?: run {
                    // When the whole step five block is null, only the cash-on-delivery field is
                    // reset here. The total and share views keep their previous text.
                    view.findViewById<TextView>(R.id.tv_cash_on_delivery_value).text = ""
                    view.findViewById<TextView>(R.id.tv_cash_on_delivery_value).visibility = View.GONE
                }
            }
        }
    }

    companion object
    {
        // The factory takes no arguments because all displayed data arrives through the shared
        // view model, not through fragment arguments.
        @JvmStatic
        fun newInstance() = DeliveryUpsertStepSixFragment()
    }
}
