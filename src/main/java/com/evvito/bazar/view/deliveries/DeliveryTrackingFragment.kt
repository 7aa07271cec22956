/*
 * Shows the tracking history of one parcel in a list and lets the user refresh it or close the
 * panel. The parcel comes from newInstance, or, after recreation, from the JSON saved under
 * "parcelData". Both close targets run the bottom-navigation animation first and only then fire
 * the trigger on the activity-scoped communicator view model. A refresh tap asks
 * DeliveriesViewModel to reload by loading number, and its observer either rebuilds the list or
 * shows the error.
 */
package com.evvito.bazar.view.deliveries

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.deliveries.ParcelDataSerializable
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.deliveries.DeliveryParcelsTrackingAdapter
import com.evvito.bazar.viewCommunicators.deliveries.DeliveryTrackingFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.DeliveriesViewModel
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class DeliveryTrackingFragment : Fragment(R.layout.fragment_delivery_tracking) {

    companion object {
        @JvmStatic
        fun newInstance(parcelDataSerializable: ParcelDataSerializable) =
            DeliveryTrackingFragment().apply {
                // The parcel is put straight into a field rather than into fragment arguments, so
                // after recreation onSaveInstanceState is the only place it can come back from.
                this.parcelDataSerializable = parcelDataSerializable
            }
    }

    /**
     * Must be set by newInstance or by the restore step before onViewCreated reads it, or an
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var parcelDataSerializable: ParcelDataSerializable

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A fresh view model is built on every view creation instead of being taken from a
        // provider, so its observed data does not outlive this view.
        val viewModel = DeliveriesViewModel(view.context)
        val context = requireContext()

        // Saved state takes precedence over the field, and the !! throws if the bundle lacks the
        // key.
        savedInstanceState?.let {
            parcelDataSerializable =
                Json.decodeFromString<ParcelDataSerializable>(it.getString("parcelData")!!)
        }

        val genericViewAnimations = GenericViewAnimations()

        val fcvBottomNavigation =
            requireActivity().findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)

        genericViewAnimations.animateBottomNavigation(true, fcvBottomNavigation, view) {}

        view.findViewById<FrameLayout>(R.id.fl_delivery_tracking_close).setOnClickListener {
            // The close trigger runs inside the callback given to the animation, not right after
            // this call returns.
            genericViewAnimations.animateBottomNavigation(false, fcvBottomNavigation, view) {
                deliveryTrackingFragmentCommunicatorViewModel.closeDeliveryTrackingTrigger()
            }
        }

        view.findViewById<LinearLayout>(R.id.ll_delivery_tracking_transparent).setOnClickListener {
            genericViewAnimations.animateBottomNavigation(false, fcvBottomNavigation, view) {
                deliveryTrackingFragmentCommunicatorViewModel.closeDeliveryTrackingTrigger()
            }
        }

        view.findViewById<TextView>(R.id.tv_delivery_tracking_header_loading_number).text =
            getString(R.string.numero_sign) + parcelDataSerializable.loadingNumber

        view.findViewById<LinearLayout>(R.id.ll_refresh_tracking_information).setOnClickListener {
            viewModel.refreshTrackingData(parcelDataSerializable.loadingNumber)
        }

        val rvDeliveryTrackingData = view.findViewById<RecyclerView>(R.id.rv_delivery_tracking_data)

        rvDeliveryTrackingData.layoutManager = LinearLayoutManager(context)
        rvDeliveryTrackingData.adapter =
            DeliveryParcelsTrackingAdapter(context, parcelDataSerializable.trackingData)

        //////////////////////////////////////////////////////////////////////////////////////////// OBSERVERS
        viewModel.refreshTrackingDataMutableData.observe(viewLifecycleOwner) {
            // The pair holds the new tracking list first and an error message second. A list wins
            // if both are set, and nothing happens if both are null.
            if (it.first != null) {
                rvDeliveryTrackingData.layoutManager = LinearLayoutManager(context)
                rvDeliveryTrackingData.adapter =
                    DeliveryParcelsTrackingAdapter(context, it.first!!)
            } else if (it.second != null) {
                Toast.makeText(view.context, it.second!!, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read when the view is restored.
        outState.putString("parcelData", Json.encodeToString(parcelDataSerializable))
    }

    /**
     * Resolved lazily and shared with the host activity, and it is first touched only inside the
     * close callbacks.
     */
    private val deliveryTrackingFragmentCommunicatorViewModel: DeliveryTrackingFragmentCommunicatorViewModel by activityViewModels()
}
