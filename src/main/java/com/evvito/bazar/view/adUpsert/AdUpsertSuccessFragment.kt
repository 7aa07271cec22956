/*
 * Shows the result of a successful ad create or edit and lets the user open that ad or move on to
 * create another, My Ads or the main screen. The response comes from a view model shared with the
 * host activity; its observer fills the image, title and price, then starts a location lookup in a
 * DictionaryViewModel. The lookups chain: the response picks either the core-locations or the
 * region request, the core-locations observer may request a district, and each observer rewrites
 * one text line built from the shared locationString plus the date.
 */
package com.evvito.bazar.view.adUpsert

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationTypeEnum
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.myAds.MyAdsActivity
import com.evvito.bazar.viewCommunicators.adUpsert.AdUpsertSuccessFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel

class AdUpsertSuccessFragment : Fragment(R.layout.fragment_ad_upsert_success) {
    /**
     * Scoped to the host activity, so this fragment reads the upsert response that another part of
     * that activity posted.
     */
    private val adUpsertSuccessFragmentCommunicatorViewModel: AdUpsertSuccessFragmentCommunicatorViewModel by activityViewModels()

    companion object {
        @JvmStatic
        fun newInstance(): AdUpsertSuccessFragment {
            return AdUpsertSuccessFragment()
        }
    }

    //region ---------- Lifecycle methods
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built directly, so each view creation gets its own instance and its own set of LiveData.
        val dictionaryViewModel = DictionaryViewModel(view.context)

        //region ---------- Initialization of the data structures
        var provinceId = 0
        var cityId = 0
        // A null value later means there is no district, so the locations observer writes the text
        // itself instead of requesting a district.
        var districtId: Int? = 0
        // Stays null until the response arrives, so taps on the details card before then do
        // nothing.
        var adId: Int? = null
        var date = ""
        // Location text shared between the dictionary observers
        var locationString = ""
        //endregion

        //region ---------- Self-implemented listeners
        view.findViewById<TextView>(R.id.tv_ad_upsert_success_add_new_ad).setOnClickListener {
            startActivity(
                Intent(
                    view.context,
                    AdCreateActivity::class.java
                )
            )
        }
        view.findViewById<TextView>(R.id.tv_ad_upsert_success_back_to_my_ads).setOnClickListener {
            startActivity(
                Intent(
                    view.context,
                    MyAdsActivity::class.java
                )
            )
        }
        view.findViewById<TextView>(R.id.tv_ad_upsert_success_back_to_main).setOnClickListener {
            startActivity(
                Intent(
                    view.context,
                    MainActivity::class.java
                )
            )
        }
        view.findViewById<ConstraintLayout>(R.id.cl_ad_upsert_details_wrapper)
            .setOnClickListener {
                // Opens the saved ad's details, tagging the source so the details screen knows it
                // came from here.
                if (adId != null) {
                    val adDetailsIntent = Intent(view.context, AdDetailsActivity::class.java)
                    adDetailsIntent.putExtra("adId", adId)
                    adDetailsIntent.putExtra(
                        "sourceType",
                        "ad-upsert-success"
                    )
                    view.context.startActivity(adDetailsIntent)
                }
            }
        //endregion

        //region ---------- MutableLiveData observing
        dictionaryViewModel.cityLocationSerializableMutableData.observe(viewLifecycleOwner) {
            // Appends the district title to the city already held, e.g. city "X", district "Y",
            // date "D" gives "X", comma, "Y", comma, "D". The text is rewritten even when no
            // district title is returned.
            if (it.first != null) {
                locationString =
                    locationString.plus(view.context.getString(R.string.comma) + it.first!!.title)
            }
            view.findViewById<TextView>(R.id.tv_ad_upsert_success_location_and_date).text =
                locationString.plus(view.context.getString(R.string.comma) + date)
        }
        dictionaryViewModel.locationsMutableData.observe(viewLifecycleOwner) {
            // Picks the CITY entry whose id equals cityId; if none matches, locationString keeps
            // its previous value.
            for (currentRegionLocation: LocationSerializable in it.first!!) {
                if (currentRegionLocation.type == LocationTypeEnum.CITY && currentRegionLocation.id == cityId) {
                    locationString = currentRegionLocation.title
                    break
                }
            }
            if (districtId != null) {
                dictionaryViewModel.getCityLocationById(cityId, districtId!!)
            } else {
                view.findViewById<TextView>(R.id.tv_ad_upsert_success_location_and_date).text =
                    locationString.plus(
                        view.context.getString(R.string.comma) + date
                    )
            }
        }
        dictionaryViewModel.regionLocationSerializableMutableData.observe(viewLifecycleOwner) {
            // Replaces locationString with the region title; when no title comes back, the text
            // line is left unchanged.
            if (it.first != null) {
                locationString = it.first!!.title
                view.findViewById<TextView>(R.id.tv_ad_upsert_success_location_and_date).text =
                    locationString.plus(
                        view.context.getString(R.string.comma) + date
                    )
            }
        }

        // Observed with the view's lifecycle, so updates stop when the view is destroyed and are
        // delivered again to a recreated view.
        adUpsertSuccessFragmentCommunicatorViewModel.getAdUpsertResponseDataMutableLiveData.observe(
            viewLifecycleOwner
        ) {
            adId = it.id

            Glide.with(view.context)
                .load(it.imagePath)
                .error(R.drawable.ic_no_photo)
                .into(view.findViewById<ImageView>(R.id.iv_ad_upsert_success))
            view.findViewById<TextView>(R.id.tv_ad_upsert_success_name).text = it.title
            view.findViewById<TextView>(R.id.tv_ad_upsert_success_price).text = it.price

            // Without a date the text ends with the comma and an empty date.
            if (it.date != null) {
                date = it.date
            }

            // If either id is missing, no lookup starts and this code never sets the location
            // line.
            if (it.provinceId != null && it.cityId != null) {
                provinceId = it.provinceId!!
                cityId = it.cityId!!
                districtId = it.districtId

                // Equal ids take the core-locations path, which matches a city in a list; unequal
                // ids request the region title directly.
                if (provinceId == cityId) {
                    dictionaryViewModel.getCoreLocations()
                } else {
                    dictionaryViewModel.getRegionLocationById(provinceId, cityId)
                }
            }
        }
        //endregion
    }
    //endregion
}
