/*
 * Shows a three-option delivery menu that highlights the current option by animating its icon, and
 * keeps that option in step with a view model shared across the activity. Taps on the active or
 * archived rows go through choice: it un-highlights the old icon, sends the new option to the view
 * model and highlights the new icon. The add row opens DeliveryUpsertActivity instead. Values
 * posted to the view model's visual-option live data are applied the same way, and the option is
 * kept across recreation as a JSON string in the instance state.
 */
package com.evvito.bazar.view.deliveries

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.entity.deliveries.DeliveriesMenuEnum
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.viewCommunicators.deliveries.DeliveryMenuFragmentCommunicatorViewModel
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class DeliveryMenuFragment : Fragment(R.layout.fragment_delivery_menu) {
    private val deliveryMenuFragmentCommunicatorViewModel : DeliveryMenuFragmentCommunicatorViewModel by activityViewModels()
    /**
     * Defaults to ACTIVE. newInstance may set it before the view exists, and a saved bundle
     * overrides it in onViewCreated.
     */
    private var deliveriesMenuEnum        : DeliveriesMenuEnum    = DeliveriesMenuEnum.ACTIVE
    private lateinit var context          : Context
    private lateinit var ivActiveDeliveries    : ImageView
    private lateinit var ivNewDeliveries  : ImageView
    private lateinit var ivArchivedDeliveries : ImageView
    private val genericViewAnimations                   = GenericViewAnimations()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the string stored under the same key by onSaveInstanceState.
        savedInstanceState?.let { bundle ->
            this.deliveriesMenuEnum = bundle.getString("deliveriesMenuEnum").let{serializedDeliveriesMenuEnum ->
                Json.decodeFromString<DeliveriesMenuEnum>(serializedDeliveriesMenuEnum!!)
            }
        }
        // These lateinit views must be bound before any selection or deselection, because
        // getImageViewByEnumKey reads them.
        context = view.context
        ivActiveDeliveries = view.findViewById(R.id.iv_active_deliveries)
        ivNewDeliveries = view.findViewById(R.id.iv_new_deliveries)
        ivArchivedDeliveries = view.findViewById(R.id.iv_archived_deliveries)

        view
            .findViewById<LinearLayout>(R.id.ll_active_deliveries)
            .setOnClickListener {
                choice(DeliveriesMenuEnum.ACTIVE)
            }


        // Adding opens another activity and leaves the selected option unchanged. NEW is never
        // chosen by a tap here, so its icon is highlighted only through newInstance, saved state
        // or the view model.
        view
            .findViewById<LinearLayout>(R.id.ll_add_delivery)
            .setOnClickListener {
                val intent = Intent(view.context, DeliveryUpsertActivity::class.java)
                view.context.startActivity(intent)
            }

        view
            .findViewById<LinearLayout>(R.id.ll_archived_deliveries)
            .setOnClickListener {
                choice(DeliveriesMenuEnum.ARCHIVED)
            }

        // Highlights the starting option without notifying the view model.
        selection(getImageViewByEnumKey(deliveriesMenuEnum))

        // Deselects using the stored option before overwriting it. If the same option arrives
        // again, both animations run on the same icon.
        deliveryMenuFragmentCommunicatorViewModel.visualOptionTriggerMutableLiveData.observe(viewLifecycleOwner) {updatedDeliveriesMenuEnum ->
            deselection(getImageViewByEnumKey(deliveriesMenuEnum))
            selection(getImageViewByEnumKey(updatedDeliveriesMenuEnum))
            deliveriesMenuEnum = updatedDeliveriesMenuEnum
        }

    }

    /**
     * Does nothing when the option is already selected, so repeat taps neither re-animate nor
     * re-notify the view model.
     */
    private fun choice(selectedDeliveriesMenuEnum : DeliveriesMenuEnum){
        if (deliveriesMenuEnum != selectedDeliveriesMenuEnum){
            deselection(getImageViewByEnumKey(deliveriesMenuEnum))
            deliveriesMenuEnum = selectedDeliveriesMenuEnum
            deliveryMenuFragmentCommunicatorViewModel.optionTrigger(deliveriesMenuEnum)
            selection(getImageViewByEnumKey(deliveriesMenuEnum))
        }
    }

    /**
     * The when is exhaustive over the enum, so a new enum value will not compile until it is
     * mapped to a view here.
     */
    private fun getImageViewByEnumKey(deliveriesMenuEnum: DeliveriesMenuEnum)
            :ImageView    = when(deliveriesMenuEnum){
                                DeliveriesMenuEnum.ACTIVE   -> ivActiveDeliveries
                                DeliveriesMenuEnum.NEW      -> ivNewDeliveries
                                DeliveriesMenuEnum.ARCHIVED -> ivArchivedDeliveries
                            }

    private fun selection(iv: ImageView) {
        genericViewAnimations.animateImage(context,iv,R.anim.slide_in_bottom_image_and_slide_out_top_image)
    }

    private fun deselection(iv: ImageView) {
        genericViewAnimations.animateImage(context,iv,R.anim.slide_in_top_image_and_slide_out_bottom_image)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Serializes the option as a quoted JSON string, for example "ARCHIVED", which
        // onViewCreated decodes back.
        val serializedDeliveriesMenuEnum : String = Json.encodeToString(deliveriesMenuEnum)
        outState.putString("deliveriesMenuEnum", serializedDeliveriesMenuEnum)
    }

    companion object {
        @JvmStatic fun newInstance(deliveriesMenuEnum : DeliveriesMenuEnum) : DeliveryMenuFragment{
            val deliveryMenuFragment = DeliveryMenuFragment()
            // Sets the field directly rather than through fragment arguments, so after recreation
            // only the saved instance state restores the option.
            deliveryMenuFragment.deliveriesMenuEnum = deliveriesMenuEnum
            return deliveryMenuFragment
        }
    }
}
