/*
 * Lets the user pick an ad's exact location on a Google map, either by tapping the map or from an
 * address string passed in at creation. newInstance stores the starting address and any earlier
 * coordinates in fields. Once the map is ready, it marks the earlier coordinates, or else geocodes
 * the address and marks the first match. Map taps replace the marker and update chosenLocation.
 * Close, delete and save are reported to the parent through the communicator view model; save
 * sends the coordinates only if some are set.
 */
package com.evvito.bazar.view.adUpsert

import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.evvito.bazar.R
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.viewCommunicators.adUpsert.AdUpsertExactLocationFragmentCommunicatorViewModel
import java.io.IOException

class AdUpsertExactLocationFragment : Fragment(R.layout.fragment_ad_upsert_exact_location) {
    private var initiallyChosenLocationString: String? = null
    /**
     * Holds latitude first and longitude second; it is set by newInstance, by map taps or by
     * geocoding, and is read by Save.
     */
    private var chosenLocation: Pair<Double, Double>? = null
    /**
     * Each fragment instance builds its own communicator; the parent reaches it through this field
     * or getCommunicatorViewModel, and it is the only path by which results leave this fragment.
     */
    val adUpsertExactLocationFragmentCommunicatorViewModel = AdUpsertExactLocationFragmentCommunicatorViewModel()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The superclass inflates the layout given to the Fragment constructor; the safe cast
        // below means nothing is wired if the map fragment isn't found.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val activity = requireActivity()

        (childFragmentManager.findFragmentById(R.id.fcv_exact_location_google_maps) as? SupportMapFragment)?.getMapAsync { googleMap ->
            // Pick the location by clicking on the map
            googleMap.setOnMapClickListener { position ->
                chosenLocation = Pair(position.latitude, position.longitude)
                createMarker(
                    googleMap,
                    LatLng(position.latitude, position.longitude)
                )
            }

            // If LatLng or address is already selected
            val geocoder = Geocoder(inflater.context)
            // Existing coordinates take priority over the address string, so reopening with
            // earlier coordinates skips geocoding.
            if (this.chosenLocation != null) {
                createMarker(
                    googleMap,
                    LatLng(this.chosenLocation!!.first, this.chosenLocation!!.second)
                )
            } else {
                // Look up the initially chosen address and mark it on the map
                if (initiallyChosenLocationString != null) {
                    // On Android 13 and later the geocoder answers through a listener that may run
                    // off the main thread, so map changes are posted back with runOnUiThread.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // A maximum of 1 result means only the best match is used.
                        geocoder.getFromLocationName(initiallyChosenLocationString!!, 1) { addressLocation ->
                            if (addressLocation.isNotEmpty()) {
                                val address = addressLocation.first()
                                activity.runOnUiThread {
                                    // Storing the geocoded point lets Save succeed without the
                                    // user tapping the map.
                                    chosenLocation = Pair(address.latitude, address.longitude)
                                    val latLng = LatLng(address.latitude, address.longitude)
                                    val marker = MarkerOptions().position(latLng)
                                    marker.title(initiallyChosenLocationString!!)
                                    // Unlike createMarker, this path doesn't clear the map first,
                                    // and it titles the marker with the address instead of the
                                    // coordinates.
                                    googleMap.addMarker(marker)
                                    googleMap.animateCamera(
                                        CameraUpdateFactory.newLatLngZoom(
                                            latLng,
                                            15f
                                        )
                                    )
                                }
                            }
                        }
                    } else {
                        // A failed lookup (no network or no geocoder service) counts as no
                        // result.
                        @Suppress("DEPRECATION")
                        val addressLocation = try {
                            // This synchronous call runs inside the getMapAsync callback, which
                            // the Maps SDK delivers on the main thread, so the UI waits while the
                            // lookup runs.
                            geocoder.getFromLocationName(initiallyChosenLocationString!!, 1)
                        } catch (e: IOException) {
                            null
                        }
                        // Both a null from a failed lookup and an empty list skip the marker,
                        // leaving chosenLocation null, so Save shows its error until the user taps
                        // the map.
                        if (!addressLocation.isNullOrEmpty()) {
                            val address = addressLocation.first()
                            chosenLocation = Pair(address.latitude, address.longitude)
                            val latLng = LatLng(address.latitude, address.longitude)
                            val marker = MarkerOptions().position(latLng)
                            marker.title(initiallyChosenLocationString!!)
                            googleMap.addMarker(marker)
                            googleMap.animateCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                    latLng,
                                    15f
                                )
                            )
                        }
                    }
                }
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val genericViewAnimations = GenericViewAnimations()
        // The bottom navigation container belongs to the activity's layout, not this fragment's,
        // so it is looked up through the activity.
        val fcvBottomNavigation = requireActivity().findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)
        // Animate bottom navigation
        genericViewAnimations.animateBottomNavigation(true, fcvBottomNavigation, view) {
        }

        // Transparent space
        view.findViewById<LinearLayout>(R.id.ll_ad_exact_location_transparent)
            .setOnClickListener {
                // Tapping the transparent area behaves exactly like the close icon: hide the
                // bottom navigation, then signal close from the animation callback.
                genericViewAnimations.animateBottomNavigation(false, fcvBottomNavigation, view) {
                    adUpsertExactLocationFragmentCommunicatorViewModel.triggerClose()
                }
            }

        // Close
        view.findViewById<ImageView>(R.id.iv_ad_exact_location_menu_close)
            .setOnClickListener {
                genericViewAnimations.animateBottomNavigation(false, fcvBottomNavigation, view) {
                    adUpsertExactLocationFragmentCommunicatorViewModel.triggerClose()
                }
            }

        // Delete
        view.findViewById<LinearLayout>(R.id.ll_ad_exact_location_delete)
            .setOnClickListener {
                genericViewAnimations.animateBottomNavigation(false, fcvBottomNavigation, view) {
                    // Delete follows the same animation path but signals a different action to the
                    // parent.
                    adUpsertExactLocationFragmentCommunicatorViewModel.triggerDelete()
                }
            }

        // Save
        view.findViewById<LinearLayout>(R.id.ll_ad_exact_location_save)
            .setOnClickListener {
                // Finalize with the chosen location
                if (this.chosenLocation != null) {
                    // Save sends the Pair as is, latitude first, and doesn't animate or close
                    // anything itself.
                    adUpsertExactLocationFragmentCommunicatorViewModel.triggerFinalize(this.chosenLocation!!)
                } else {
                    // With no location chosen, the panel stays open and only a long toast is
                    // shown.
                    Toast.makeText(
                        view.context,
                        view.context.getString(R.string.ad_exact_location_save_error),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
    }

    /**
     * Clearing the map before adding means repeated taps leave one marker; a tap at 41.0, 29.0
     * gives the title "41.0 : 29.0".
     */
    private fun createMarker(googleMap: GoogleMap, latLng: LatLng) {
        val marker = MarkerOptions()
        marker.position(latLng)
        marker.title(latLng.latitude.toString() + " : " + latLng.longitude)

        googleMap.clear() // Make sure there is only one marker
        googleMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                latLng,
                15f
            )
        ) // Automatically zoom to latlng
        googleMap.addMarker(marker)
    }

    companion object {
        @JvmStatic
        fun newInstance(initiallyChosenLocationString: String?, chosenLocation: Pair<Double, Double>?) =
            AdUpsertExactLocationFragment().run {
                // Both values go straight into fields before the view exists, so onCreateView can
                // read them when the map becomes ready.
                this.initiallyChosenLocationString = initiallyChosenLocationString
                this.chosenLocation = chosenLocation
                this
            }
    }

    /**
     * Returns the same object as the public field; callers must fetch it from this instance to
     * receive its triggers.
     */
    fun getCommunicatorViewModel(): AdUpsertExactLocationFragmentCommunicatorViewModel {
        return adUpsertExactLocationFragmentCommunicatorViewModel
    }
}
