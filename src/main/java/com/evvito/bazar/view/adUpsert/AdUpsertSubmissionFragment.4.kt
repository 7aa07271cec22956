package com.evvito.bazar.view.adUpsert

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.entity.LocationTypeEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.adUpsert.AdUpsertFormUserDataSerializable
import com.evvito.bazar.repository.storage.AdUpsertFormUserDataIO
import com.evvito.bazar.utils.adUpsert.AdUpsertImageListAdapter
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel

class AdUpsertSubmissionFragment : Fragment() {

    private lateinit var currentContext: Context
    private lateinit var currentView: View
    private var existingAdParameters : HashMap<String, SealedAdValueData<*>>? = null
    private lateinit var rootCategoryTree: CategoryTreeSerializable
    private lateinit var adUpsertImageListAdapter: AdUpsertImageListAdapter
    lateinit var dictionaryViewModel: DictionaryViewModel
    private lateinit var categoryViewModel: CategoryViewModel
    private var isInitialUpdate: Boolean = false
    private var adUpsertFormUserDataSerializable: AdUpsertFormUserDataSerializable? = null
    private var chosenCategory: CategoryTreeSerializable? = null
    var chosenPrimaryLocation: LocationSerializable? = null
    private var chosenSecondaryLocation: LocationSerializable? = null
    private var locationExactCoordinates: Triple<Double?, Double?, Int?>? = null
    private lateinit var clAdUpsertExactLocation: ConstraintLayout
    private lateinit var rvAdUpsertImages: RecyclerView
    private lateinit var tvAdUpsertExactLocationChoiceType: TextView
    private lateinit var tvAdUpsertImageCounter: TextView
    private var imagesList: ArrayList<String>
    private var imagesRotationsMap: HashMap<Int, Int>
    private val maxAllowedImages: Int

    private fun buildInitialData() {
        if (existingAdParameters != null) {
            // Editing an existing ad, so the save bar is hidden. isInitialUpdate marks that the
            // form is being filled from stored values.
            currentView.findViewById<LinearLayout>(R.id.ll_ad_upsert_save).visibility = View.GONE
            isInitialUpdate = true
            if(existingAdParameters!!["category_id"] != null){
                setSuggestedCategory((existingAdParameters!!["category_id"] as SealedAdValueData.AdIntValueData<Int>).value)
            }
            // A province is taken only when it holds an int value; any other kind leaves it null
            // and skips location setup.
            val province = if(existingAdParameters!!["province_id"] != null && existingAdParameters!!["province_id"]!! is SealedAdValueData.AdIntValueData<*>){
                (existingAdParameters!!["province_id"] as SealedAdValueData.AdIntValueData<Int>).value
            } else {
                null
            }
            val city = if(existingAdParameters!!["city_id"] != null && existingAdParameters!!["city_id"] is SealedAdValueData.AdIntValueData<*>){
                (existingAdParameters!!["city_id"] as SealedAdValueData.AdIntValueData<Int>).value
            } else {
                null
            }
            // The district is used when present and not a unit value.
            val district = if(existingAdParameters!!["district_id"] != null && existingAdParameters!!["district_id"] !is SealedAdValueData.AdUnitValueData<*>){
                (existingAdParameters!!["district_id"] as SealedAdValueData.AdIntValueData<Int>).value
            } else {
                null
            }
            if(province != null && city != null) {
                val isSofia = province == dictionaryViewModel.SOFIA_CITY_IDENTIFIER
                // When province equals city, the ad is treated as a city. When they differ, only
                // the Sofia province counts as a city.
                val isCity = if(province != city) {
                    province == dictionaryViewModel.SOFIA_CITY_IDENTIFIER
                } else {
                    true
                }
                /**
                 * Setup region observer for getting the region location
                 */
                dictionaryViewModel.regionLocationSerializableMutableData.observe(context as LifecycleOwner) {
                    // Each pair carries either a result (first) or a feedback message (second). A
                    // message is shown only when no result came back.
                    if (it.first != null) {
                        chosenSecondaryLocation = it.first
                        setChosenLocation(LocationStageTypeEnum.SECONDARY_REGION, chosenSecondaryLocation!!)
                    } else if (it.second != null) {
                        displayLocalBottomFeedback(it.second!!)
                    }
                }
                /**
                 * Setup city observer for getting city location
                 */
                dictionaryViewModel.cityLocationSerializableMutableData.observe(context as LifecycleOwner) {
                    if (it.first != null) {
                        chosenSecondaryLocation = it.first
                        setChosenLocation(LocationStageTypeEnum.SECONDARY_CITY, chosenSecondaryLocation!!)
                    } else if (it.second != null) {
                        displayLocalBottomFeedback(it.second!!)
                    }
                }
                /**
                 * Setup correct city/region observer for getting the main location
                 */
                dictionaryViewModel.locationSerializableMutableData.observe(context as LifecycleOwner) {
                    if (it.first != null) {
                        chosenPrimaryLocation = it.first
                        setChosenLocation(LocationStageTypeEnum.MAIN, chosenPrimaryLocation!!)

                        // The main location arrives first, and only then is the secondary lookup
                        // started. This cascade relies on the observers being registered before
                        // getCoreLocationById is called.
                        if(isCity && city != null){
                            dictionaryViewModel.getRegionLocationById(city)
                        } else if(isSofia && district != null) {
                            dictionaryViewModel.getCityLocationById(district)
                        }
                    } else if (it.second != null) {
                        displayLocalBottomFeedback(it.second!!)
                    }
                }
                // When both ids are the abroad identifier, no service call is made and both
                // locations are built locally from the same label.
                if(province == dictionaryViewModel.ABROAD_IDENTIFIER && city == dictionaryViewModel.ABROAD_IDENTIFIER){
                    chosenPrimaryLocation = LocationSerializable(dictionaryViewModel.ABROAD_IDENTIFIER,getString(
                        R.string.abroad_text
                    ), LocationTypeEnum.REGION)
                    chosenSecondaryLocation = LocationSerializable(dictionaryViewModel.ABROAD_IDENTIFIER,getString(
                        R.string.abroad_text
                    ), LocationTypeEnum.CITY)
                    setChosenLocation(LocationStageTypeEnum.MAIN, chosenPrimaryLocation!!)
                    setChosenLocation(LocationStageTypeEnum.SECONDARY_REGION, chosenSecondaryLocation!!)
                } else{
                    /**
                     * Communicate with core locations service if the region/city is initially found
                     * it will start a cascade trigger inside the observer(s) which are setup above
                     */
                    dictionaryViewModel.getCoreLocationById(
                        province,
                        if(isCity) {
                            LocationTypeEnum.CITY
                        } else {
                            LocationTypeEnum.REGION
                        }
                    )
                }
            }
            // Cleared before refilling so that a repeated call does not append the images twice.
            imagesList.clear()
            val receivedImagesList = if(existingAdParameters!!["pics"] != null){
                (existingAdParameters!!["pics"] as SealedAdValueData.AdPicturesValueData).value
            } else {
                arrayListOf<Pair<String, Int>>()
            }
            // Rotations are keyed by each image's index in imagesList, which matches i because the
            // list was just cleared.
            for(i in 0 until receivedImagesList.size){
                imagesList.add(receivedImagesList[i].first)
                imagesRotationsMap[i] = receivedImagesList[i].second
            }
            rvAdUpsertImages.layoutManager = GridLayoutManager(currentContext, 4, GridLayoutManager.VERTICAL, false)
            adUpsertImageListAdapter = AdUpsertImageListAdapter(currentContext, imagesList, imagesRotationsMap)
            rvAdUpsertImages.adapter = adUpsertImageListAdapter
            loadAdUpsertImageListAdapterObservers()
            // With 3 images and a limit of 10, this reads "(3", then the out-of text, then "10)".
            tvAdUpsertImageCounter.text = getString(R.string.left_parenthesis) + imagesList.size + getString(
                R.string.ad_upsert_image_counter_out_of_text
            ) + maxAllowedImages + getString(R.string.right_parenthesis)

            // All three keys must be present and not unit values. Otherwise
            // locationExactCoordinates stays as it was and the exact-location panel's visibility
            // is left unchanged.
            if(existingAdParameters!!["lat"] != null && !(existingAdParameters!!["lat"]!! is SealedAdValueData.AdUnitValueData<*>) &&
                existingAdParameters!!["long"] != null && !(existingAdParameters!!["long"]!! is SealedAdValueData.AdUnitValueData<*>) &&
                existingAdParameters!!["exact_coordinates"] != null && !(existingAdParameters!!["exact_coordinates"]!! is SealedAdValueData.AdUnitValueData<*>)){
                locationExactCoordinates = Triple((existingAdParameters!!["lat"] as SealedAdValueData.AdDoubleValueData<Double>).value,
                    (existingAdParameters!!["long"] as SealedAdValueData.AdDoubleValueData<Double>).value,
                    (existingAdParameters!!["exact_coordinates"] as SealedAdValueData.AdIntValueData<Int>).value)
                tvAdUpsertExactLocationChoiceType.text = currentContext.getString(R.string.ad_upsert_change)

                /**
                 * Logic for displaying the exact location button
                 * Check if the initial category chosen is a (sub-)category of Real Estate
                 * and if a category is not Refugees -> show the exact location button
                 */
                if(this::rootCategoryTree.isInitialized){
                    if(chosenCategory != null){
                        val categoryFamilyParents = rootCategoryTree.findFamilyTreeById(chosenCategory!!.id)
                        if(categoryFamilyParents != null){
                            val realEstateCategoryId = rootCategoryTree.findIdBySlug(getString(R.string.categories_real_estate_slug))
                            val refugeesCategoryId =
                                rootCategoryTree.findIdBySlug(getString(R.string.categories_refugees))
                            // Refugees is excluded only by its own id; other categories under Real
                            // Estate still show the button.
                            if(refugeesCategoryId == null || refugeesCategoryId != chosenCategory!!.id){
                                // The button shows if any entry of the chosen category's family
                                // list has the Real Estate id.
                                for(family in categoryFamilyParents) {
                                    if (realEstateCategoryId != null) {
                                        if (realEstateCategoryId == family.id) {
                                            clAdUpsertExactLocation.visibility = View.VISIBLE
                                            getAdUpsertSubmissionFragmentCommunicatorViewModel().triggerDisplay()
                                            // Returning here skips the hide below, so
                                            // triggerDisplay is called right before it; each call
                                            // of this method then signals display exactly once.
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached when the exact-location data exists but the category tree isn't loaded,
                // no category is chosen, the category is Refugees, or no family entry matches Real
                // Estate.
                clAdUpsertExactLocation.visibility = View.GONE
            }
        } else {
            // Creating a new ad, so the update bar is hidden.
            currentView.findViewById<LinearLayout>(R.id.ll_ad_upsert_update).visibility = View.GONE
            val uuidValues = hashMapOf<String, SealedAdValueData<*>>()
            // Upsert parameters are requested for category id 1 when no ad exists yet.
            uuidValues["category_id"] = (SealedAdValueData.AdIntValueData(1))
            categoryViewModel.getUpsertParameters(uuidValues)
            // A draft saved in filesDir, if one is found, restores the location choice. A null
            // read leaves the form empty.
            adUpsertFormUserDataSerializable = AdUpsertFormUserDataIO(currentContext.filesDir).read()
            if(adUpsertFormUserDataSerializable != null) {
                localStorageLocationSetup(adUpsertFormUserDataSerializable!!)
            }
        }
        // This covers the create path and every edit path that did not return early above.
        getAdUpsertSubmissionFragmentCommunicatorViewModel().triggerDisplay()
    }

}
