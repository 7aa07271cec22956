package com.evvito.bazar.view.adUpsert

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.adUpsert.AdUpsertFormUserDataSerializable
import com.evvito.bazar.entity.adUpsert.AdUpsertResponseData
import com.evvito.bazar.repository.storage.AdUpsertFormUserDataIO
import com.evvito.bazar.utils.AndroidFileExtractor
import com.evvito.bazar.viewModel.DictionaryViewModel

class AdUpsertSubmissionFragment :
    Fragment() {
    lateinit var dictionaryViewModel: DictionaryViewModel
    private var chosenPrimaryLocation : LocationSerializable? = null
    private var chosenSecondaryLocation : LocationSerializable? = null
    private lateinit var rootCategoryTree: CategoryTreeSerializable
    private lateinit var llAdUpsertErrorBox : LinearLayout
    private lateinit var imagesList: ArrayList<String>
    private lateinit var imagesRotationsMap: HashMap<Int, Int>
    private var locationExactCoordinates : Triple<Double, Double, Int>? = null

    private lateinit var androidFileExtractor: AndroidFileExtractor
    private lateinit var newImagesLocalPaths: ArrayList<String>

    private lateinit var currentContext : Context

    // Boolean for the upsert params.
    private var shouldTriggerRealEstateEdgeCase = false

    private var displayCategoryLimitsFragmentAfterUpsert = false

    // Boolean for the upsert params.
    private var usePrepaidCategoryLimitsPackage = false

    private var chosenRegionLocation : LocationSerializable? = null
    private var chosenCityLocation : LocationSerializable? = null
    private var chosenSofiaCityLocation : LocationSerializable? = null
    private var chosenDistrictLocation : LocationSerializable? = null


    private fun creationResponseEvaluator(adUpsertResponse: Pair<AdUpsertResponseData?, Pair<String, ArrayList<Pair<String, String>>>?>) {
        val responseAdUpsert = adUpsertResponse.first
        val responseErrors = adUpsertResponse.second
        if (responseAdUpsert != null) {
            llAdUpsertErrorBox.visibility = View.GONE

            // The params are rebuilt only to read the chosen location ids and phone to store as
            // form defaults for the next ad.
            val params = getAdUpsertQueryParams(true)

            // Flag, показващ дали категорията на обявата е наследник на категория имоти.
            var isRealEstateDirectDescendant = false
            // If no family tree is found for the returned category, the ad is treated as not real
            // estate.
            val buildAdFullCategoryTree = rootCategoryTree.findFamilyTreeById(responseAdUpsert.categoryId)
            if (buildAdFullCategoryTree != null) {
                val realEstateSlugString = currentContext.getString(R.string.categories_real_estate_slug)
                val refugeesSlugString = currentContext.getString(R.string.categories_refugees)
                val refugeesCategoryId = rootCategoryTree.findIdBySlug(refugeesSlugString)
                val realEstateCategoryId = rootCategoryTree.findIdBySlug(realEstateSlugString)
                val currentAdCategoryId = responseAdUpsert.categoryId
                // An ad in the refugees category is never counted as real estate. If the refugees
                // slug is not found in the tree, the check still runs.
                if (refugeesCategoryId == null || refugeesCategoryId != currentAdCategoryId) {
                    for (i in buildAdFullCategoryTree.indices) {
                        val currentIt = buildAdFullCategoryTree[i]
                        if (realEstateCategoryId != null && realEstateCategoryId == currentIt.id) {
                            isRealEstateDirectDescendant = true
                            break
                        }
                    }
                }
            }

            val sharedPrefs = AdUpsertFormUserDataIO(currentContext.filesDir)
            val provinceIdData = params["province_id"]
            // A province, city or district not sent as an Int (e.g. Unit when nothing was chosen)
            // is stored as 0, "" and null respectively.
            val provinceId = if (provinceIdData is SealedAdValueData.AdIntValueData) {
                provinceIdData.value.toInt()
            } else {
                0
            }
            val cityIdData = params["city_id"]
            val cityId = if (cityIdData is SealedAdValueData.AdIntValueData) {
                cityIdData.value.toInt().toString()
            } else {
                ""
            }
            val districtIdData = params["district_id"]
            val districtId = if (districtIdData is SealedAdValueData.AdIntValueData) {
                districtIdData.value.toInt().toString()
            } else {
                null
            }

            sharedPrefs.write(
                AdUpsertFormUserDataSerializable(
                    provinceId = provinceId,
                    cityId = cityId,
                    districtId = districtId,
                    primaryAdAddress = chosenPrimaryLocation?.title ?: "",
                    secondaryAdAddress = chosenSecondaryLocation?.title ?: "",
                    phone = (params["phone"] as? SealedAdValueData.AdStringValueData)?.value?.toString() ?: ""
                )
            )

            // Local image copies are deleted only after a successful upsert. On an error response
            // they stay in place so a retry can reuse them.
            for (i in newImagesLocalPaths.indices) {
                androidFileExtractor.delete(newImagesLocalPaths[i])
            }
            // The flag is true only when all three hold: shouldTriggerRealEstateEdgeCase is set,
            // the category sits under real estate, and either
            // displayCategoryLimitsFragmentAfterUpsert is set or no prepaid package is used. Any
            // single failing condition gives false.
            getAdUpsertSubmissionFragmentCommunicatorViewModel().getAdUpsertResponseData(
                responseAdUpsert,
                !((!displayCategoryLimitsFragmentAfterUpsert && usePrepaidCategoryLimitsPackage) || !isRealEstateDirectDescendant || !shouldTriggerRealEstateEdgeCase)
            )
        } else if (responseErrors != null) {
            failureResponseEvaluator(responseErrors)
        }
    }

    private fun getAdUpsertQueryParams(isCreate: Boolean) : HashMap<String, SealedAdValueData<*>> {
        val hashMap = getCategoryParamsBuilderQueryParams()
        // Extracts the YouTube video id from the video link.
        var youTubeShortRegex = Regex(
            """^(https?://)?(www\.)?(youtube\.com/(watch\?v=|shorts/)?|youtu\.be/)([a-zA-Z0-9_-]+)"""
        )
        // With no video the lookup yields "null", which never matches, so the value is left as it
        // was. A link that does not match is also sent unchanged.
        val matchResult = youTubeShortRegex.find(hashMap["video"]?.value.toString())
        // Group 5 is the id. For "youtu.be/abc_12" it is "abc_12".
        val youTubeVideoId = matchResult?.groupValues?.getOrNull(5)
        if (youTubeVideoId != null) {
            hashMap["video"] = SealedAdValueData.AdStringValueData(youTubeVideoId)
        }


        // Задаване на локациите.
        hashMap["province_id"] = if (chosenRegionLocation != null) {
            SealedAdValueData.AdIntValueData(chosenRegionLocation!!.id)
        } else if (chosenCityLocation != null) {
            SealedAdValueData.AdIntValueData(chosenCityLocation!!.id)
        } else {
            SealedAdValueData.AdUnitValueData(Unit)
        }


        hashMap["city_id"] = if (chosenCityLocation != null) {
            // The Sofia city entry is replaced by the more specific Sofia location when one was
            // chosen.
            if (chosenCityLocation!!.id == dictionaryViewModel.SOFIA_CITY_IDENTIFIER && chosenSofiaCityLocation != null) {
                SealedAdValueData.AdIntValueData(chosenSofiaCityLocation!!.id)
            } else {
                SealedAdValueData.AdIntValueData(chosenCityLocation!!.id)
            }
        } else {
            SealedAdValueData.AdUnitValueData(Unit)
        }

        hashMap["district_id"] = if (chosenDistrictLocation != null) {
            SealedAdValueData.AdIntValueData(chosenDistrictLocation!!.id)
        } else {
            SealedAdValueData.AdUnitValueData(Unit)
        }


        if (isCreate) {
            hashMap["pics"] = SealedAdValueData.AdPicturesValueData(ArrayList((0 until imagesList.size).map { i ->
                val imageData = imagesList[i]
                // Rotations are keyed by position in imagesList, so reordering images without
                // reordering the map mismatches them.
                val rotation = imagesRotationsMap[i] ?: 0 // 0 if ratation was not set on the image.
                imageData to rotation
            }))
        } else {
            hashMap["pics"] = SealedAdValueData.AdPicturesValueData( ArrayList((0 until imagesList.size).map { i ->
                val imageData = imagesList[i]
                val rotation = imagesRotationsMap[i] ?: 0
                // When editing, existing images on the site's host are sent with the host replaced
                // by "//". New local paths pass through unchanged.
                if (imageData.startsWith("classifieds.example")) {
                    imageData.replace("classifieds.example", "//") to rotation
                } else if (imageData.startsWith("https://classifieds.example")) {
                    imageData.replace("https://classifieds.example", "//") to rotation
                } else {
                    imageData to rotation
                }
            }))
        }
        if (locationExactCoordinates != null) {
            hashMap["lat"] = SealedAdValueData.AdDoubleValueData(locationExactCoordinates!!.first)
            hashMap["long"] = SealedAdValueData.AdDoubleValueData(locationExactCoordinates!!.second)
            hashMap["exact_coordinates"] = SealedAdValueData.AdIntValueData(locationExactCoordinates!!.third)
        }

        // use_prepaid is sent only for the edge case. 1 means use the prepaid package and 2 means
        // do not.
        if (shouldTriggerRealEstateEdgeCase) {
            hashMap["use_prepaid"] = if (usePrepaidCategoryLimitsPackage) SealedAdValueData.AdIntValueData(1)  else SealedAdValueData.AdIntValueData(2)
        }
        return hashMap
    }

}
