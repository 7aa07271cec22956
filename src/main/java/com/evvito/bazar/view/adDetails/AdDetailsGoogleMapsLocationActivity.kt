/*
 * Shows one ad location on a Google map, with a marker and the camera zoomed to level 15. onCreate
 * reads the location name and optional coordinates from the intent extras into fields, then asks
 * for the map asynchronously. onMapReady reads those fields once the map is ready. Coordinates
 * take priority. Only when they are absent is the name geocoded, and then only its first match is
 * used. On API 33 and later the lookup goes through a callback; on older versions it is a blocking
 * call.
 */
package com.evvito.bazar.view.adDetails

import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.evvito.bazar.R
import java.io.IOException

/**
 * [AppCompatActivity] for displaying Google Maps location.
 */
class AdDetailsGoogleMapsLocationActivity : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Null when the intent has no "location" extra. It serves both as the marker title and as the
     * geocoding query.
     */
    private var locationName: String? = null
    private var locationCoordinates: Pair<Double, Double>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_details_google_maps_location)

        intent.extras?.let {
            locationName = it.getString("location")
            // Coordinates are kept only when both keys are present, because getDouble returns 0.0
            // for a missing key.
            if (it.containsKey("locationLatitude") && it.containsKey("locationLongitude")) {
                locationCoordinates =
                    Pair(it.getDouble("locationLatitude"), it.getDouble("locationLongitude"))
            }
        }

        val mapFragment: SupportMapFragment? =
            supportFragmentManager.findFragmentById(R.id.fcv_google_maps_location) as? SupportMapFragment
        // If the layout holds no map fragment under this id, onMapReady is never called and no map
        // content is shown.
        mapFragment?.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        val geocoder = Geocoder(this)
        try {
            if (locationCoordinates != null) {
                val locationLatLng =
                    LatLng(locationCoordinates!!.first, locationCoordinates!!.second)
                googleMap.addMarker(MarkerOptions().position(locationLatLng).title(locationName ?: ""))
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locationLatLng, 15f))
            } else if (null != locationName) {
                // On API 33 and later the listener overload delivers its results to a callback,
                // which hands them to evaluateAddressList.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    geocoder.getFromLocationName(locationName!!, 1) { addressList ->
                        if (addressList.isNotEmpty()) {
                            evaluateAddressList(googleMap, addressList as ArrayList<Address>)
                        }
                    }
                } else {
                    // The pre-33 call blocks and may throw IOException. That exception is caught
                    // below and only logged, so no marker is placed.
                    val addressList = geocoder.getFromLocationName(locationName!!, 1) as ArrayList<Address>?
                    if (!addressList.isNullOrEmpty()) {
                        val location: LatLng = addressList.first().run {
                            LatLng(latitude, longitude)
                        }
                        googleMap.addMarker(MarkerOptions().position(location).title(locationName))
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15f))
                    }
                }
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }

    private fun evaluateAddressList(googleMap: GoogleMap, addressList: ArrayList<Address>) {
        // Posts the marker and camera update to the UI thread, whichever thread delivered the
        // geocoding results.
        runOnUiThread {
            if (addressList.isNotEmpty()) {
                val location: LatLng = addressList.first().run {
                    LatLng(latitude, longitude)
                }
                googleMap.addMarker(MarkerOptions().position(location).title(locationName))
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15f))
            }
        }
    }
}
