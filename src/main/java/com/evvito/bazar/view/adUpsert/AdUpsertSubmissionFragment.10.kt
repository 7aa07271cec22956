package com.evvito.bazar.view.adUpsert

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.entity.LocationTypeEnum
import com.evvito.bazar.entity.adUpsert.AdUpsertFormUserDataSerializable
import com.evvito.bazar.entity.adUpsert.AdUpsertResponseData
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.ViewModelUtilities
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import java.time.LocalTime
import java.time.format.DateTimeFormatter

class AdUpsertSubmissionFragment : Fragment() {

    internal lateinit var dictionaryViewModel: DictionaryViewModel

    // OTHERS ONLY
    private var usePrepaidCategoryLimitsPackage = false
    private var displayCategoryLimitsFragmentAfterUpsert = false
    private lateinit var rootCategoryTree: CategoryTreeSerializable

    private val genericViewAnimations = GenericViewAnimations()

    // VALUES CHOSEN BY THE USER
    internal lateinit var chosenPrimaryLocation: LocationSerializable

    private var chosenRegionLocation: LocationSerializable? = null
    private var chosenCityLocation: LocationSerializable? = null
    private var chosenDistrictLocation: LocationSerializable? = null
    private var chosenSofiaCityLocation: LocationSerializable? = null
    private var chosenSecondaryLocation: LocationSerializable? = null

    private var chosenPrimaryCoordinates: Coordinates? = null
    private var adId: Int? = null
    private var adStatus: String? = null

    // COMPONENTS
    // attach
    private lateinit var currentActivity: FragmentActivity
    private lateinit var currentContext: Context
    private lateinit var currentView: View

    // initialize
    private lateinit var svAdUpsert: ScrollView
    private lateinit var llAdUpsertErrorBox: LinearLayout
    private lateinit var tvAdUpsertCategoryError: TextView
    private lateinit var tvAdUpsertLocationError: TextView
    private lateinit var tvAdUpsertCategoryLabel: TextView
    private lateinit var tvAdUpsertLocationHeader: TextView
    private lateinit var tvAdUpsertLocationContent: TextView

    // DEALING WITH INTERNAL ERRORS I CAUGHT
    private var internalTempType: String = ""

    /**
     * A MAIN choice that is neither REGION nor CITY changes no stored location but still resets
     * the label and error.
     */
    internal fun setChosenLocation(type: LocationStageTypeEnum, location: LocationSerializable) {
        visuallyHideElements()

        when (type) {
            LocationStageTypeEnum.MAIN -> {
                when (location.type) {
                    // A region and a city are exclusive main choices, and each clears the district
                    // picked under the previous main choice.
                    LocationTypeEnum.REGION -> {
                        chosenRegionLocation = location
                        chosenCityLocation = null
                        chosenDistrictLocation = null
                    }

                    LocationTypeEnum.CITY -> {
                        chosenRegionLocation = null
                        chosenCityLocation = location
                        chosenDistrictLocation = null
                    }

                    else -> {}
                }
            }

            LocationStageTypeEnum.SECONDARY_REGION -> {
                chosenCityLocation = location
            }

            LocationStageTypeEnum.SECONDARY_CITY -> {
                val cityLocation = chosenCityLocation
                // Sofia is the one city whose secondary choice can itself be a CITY. It is then
                // kept apart from a district, and each branch clears the other so only one of the
                // two ever appears in the location text.
                if ((cityLocation != null) && (cityLocation.id == dictionaryViewModel.SOFIA_CITY_IDENTIFIER) && (location.type == LocationTypeEnum.CITY)) {
                    chosenDistrictLocation = null
                    chosenSofiaCityLocation = location
                } else {
                    chosenDistrictLocation = location
                    chosenSofiaCityLocation = null
                }
            }

            else -> {}
        }

        // A new choice resets the label from any earlier error state.
        resources.displayMetrics.also {
            genericViewAnimations.defineLabelAsNeutral(currentContext, it, tvAdUpsertLocationHeader)
        }

        // Hide error about this field
        tvAdUpsertLocationError.visibility = View.GONE

        // Set the corresponding value
        setLocationString()
    }

    /**
     * The parts are joined in the order region, city, district, Sofia city. For example, a region
     * "A" with a city "B" gives "A, B". When nothing is chosen, the text is cleared and hidden.
     */
    private fun setLocationString() {
        val locationAddressStringArray = ArrayList<String>()
        chosenRegionLocation?.let { locationAddressStringArray.add(it.title) }
        chosenCityLocation?.let { locationAddressStringArray.add(it.title) }
        chosenDistrictLocation?.let { locationAddressStringArray.add(it.title) }
        chosenSofiaCityLocation?.let { locationAddressStringArray.add(it.title) }

        when (locationAddressStringArray.isNotEmpty()) {
            true -> {
                tvAdUpsertLocationContent.visibility = View.VISIBLE
                tvAdUpsertLocationContent.text = locationAddressStringArray.joinToString(", ")
            }

            false -> {
                tvAdUpsertLocationContent.visibility = View.GONE
                tvAdUpsertLocationContent.text = ""
            }
        }
    }

    /**
     * MAIN must be applied before the secondary stage, because a MAIN choice clears the city and
     * district that the secondary stage then fills in.
     */
    private fun localStorageLocationSetup(adUpsertFormUserDataSerializable: AdUpsertFormUserDataSerializable) {
        // A district counts only when the province and city ids match, meaning the main location
        // is a city, and a district id is present. For example, provinceId 5, cityId 5 and
        // districtId 12 give main CITY 5 and secondary DISTRICT 12.
        val detectedSelectedSecondaryDistrict: Boolean =
            (adUpsertFormUserDataSerializable.provinceId ==
                    adUpsertFormUserDataSerializable.cityId.toInt()) &&
                    (adUpsertFormUserDataSerializable.districtId != null)

        LocationSerializable(
            adUpsertFormUserDataSerializable.provinceId,
            adUpsertFormUserDataSerializable.mainLocationName,
            if (adUpsertFormUserDataSerializable.provinceId == adUpsertFormUserDataSerializable.cityId.toInt()) LocationTypeEnum.CITY else LocationTypeEnum.REGION
        ).also {
            chosenPrimaryLocation = it
            setChosenLocation(LocationStageTypeEnum.MAIN, it)
        }

        // Without a district, the secondary location is the city, stored through SECONDARY_REGION.
        LocationSerializable(
            if (detectedSelectedSecondaryDistrict) adUpsertFormUserDataSerializable.districtId!!.toInt() else adUpsertFormUserDataSerializable.cityId.toInt(),
            adUpsertFormUserDataSerializable.secondaryLocationName,
            if (detectedSelectedSecondaryDistrict) LocationTypeEnum.DISTRICT else LocationTypeEnum.CITY
        ).also {
            chosenSecondaryLocation = it
            setChosenLocation(
                if (detectedSelectedSecondaryDistrict)
                    LocationStageTypeEnum.SECONDARY_CITY
                else
                    LocationStageTypeEnum.SECONDARY_REGION,
                it
            )
        }
    }

    /**
     * The first item is the general message for the bottom feedback. Each pair after it is a field
     * key with its error text.
     */
    private fun failureResponseEvaluator(failureResponse: Pair<String, ArrayList<Pair<String, String>>>) {
        displayLocalBottomFeedback(failureResponse.first)

        failureResponse.second.forEach { (keyFromResponse, message) ->
            when (keyFromResponse) {
                "category_id" -> {
                    // CATEGORY FOCUS LOST
                    // category tree selector - change label appearance to incorrect
                    resources.displayMetrics.also {
                        genericViewAnimations.defineLabelAsIncorrect(
                            currentContext,
                            it,
                            tvAdUpsertCategoryLabel
                        )
                    }
                    // category tree selector - set error message
                    tvAdUpsertCategoryError.visibility = View.VISIBLE
                    tvAdUpsertCategoryError.text = message
                }

                in arrayListOf<String>(
                    "location",
                    "province_id",
                    "city_id",
                    "district_id"
                ) -> {
                    // LOCATION FOCUS LOST
                    // location selector - change label appearance to incorrect
                    resources.displayMetrics.also {
                        genericViewAnimations.defineLabelAsIncorrect(
                            currentContext,
                            it,
                            tvAdUpsertLocationHeader
                        )
                    }
                    // location selector - set error message
                    tvAdUpsertLocationError.visibility = View.VISIBLE
                    tvAdUpsertLocationError.text = message
                }

                else -> {
                    // OTHER VALUES THAN CATEGORY AND LOCATION IN FOCUS LOST
                    val labelWithTag: TextView? =
                        currentView.findViewWithTag("tv_${keyFromResponse}_label")
                    if (labelWithTag != null) {
                        // default/other element text label with a tag - change appearance to incorrect
                        resources.displayMetrics.also {
                            genericViewAnimations.defineLabelAsIncorrect(
                                currentContext,
                                it,
                                labelWithTag
                            )
                        }
                    }
                    val errorWithTag: TextView? =
                        currentView.findViewWithTag("tv_${keyFromResponse}_error")
                    if (errorWithTag != null) {
                        // default/other element text error with a tag - set error message
                        errorWithTag.visibility = View.VISIBLE
                        errorWithTag.text = message
                    }
                }
            }
        }

        // show the error box and scroll to the top
        llAdUpsertErrorBox.visibility = View.VISIBLE
        // Scrolling to the top keeps the error box, which sits at the top, visible.
        svAdUpsert.fullScroll(View.FOCUS_UP)
    }

    private fun updateRequestTrigger(
        viewModel: AdsViewModel,
        savedInstanceState: Bundle?,
        updateType: String
    ) {
        // Only an adId of exactly 0 reaches the recovery branch. Any other value updates directly.
        if (adId == null || adId != 0) {
            viewModel.update(adId!!, getAdUpsertQueryParams(isCreate = false))
        } else {
            val localStorageIO = StorageIO(currentContext)
            val userCredentialsIoModel = CurrentUserIO(currentContext.filesDir)

            // The exception is thrown and caught at once so that it carries a stack trace for
            // recordException, and the recovery runs inside the catch.
            try {
                throw Exception("AdUpsertSubmissionFragment - Ad Id is 0 when updating")
            } catch (e: Exception) {
                Log.d("KESTREL", "AdUpsertSubmissionFragment T14 e : ${e}")

                // If no id was stored, -2 is used. That value is logged and, on the update path,
                // sent as the ad id.
                val tempAdId: Int = localStorageIO.getSharedPreferencesInt(
                    "com.evvito.bazar.internalTempAdId",
                    -2
                )

                // CRASHLYTICS
                val crashlytics = FirebaseCrashlytics.getInstance()

                crashlytics.setCustomKey(
                    "app_error_code",
                    "T14"
                )

                crashlytics.setCustomKey(
                    "currentUser",
                    if (userCredentialsIoModel.exists()) {
                        val userData = userCredentialsIoModel.read()

                        if (userData != null) {
                            userData.id.toString()
                        } else {
                            "N/A"
                        }
                    } else {
                        "N/A"
                    }
                )
                crashlytics.setCustomKey("internalTempTypePassed", internalTempType)

                crashlytics.setCustomKey(
                    "internalTempType",

                    localStorageIO.getSharedPreferencesString(
                        "com.evvito.bazar.internalTempType", "not-set"
                    ) ?: "not-found-1"
                )

                crashlytics.setCustomKey(
                    "internalTempTime",

                    localStorageIO.getSharedPreferencesString(
                        "com.evvito.bazar.internalTempTime", "not-set"
                    ) ?: "not-found-2"
                )

                crashlytics.setCustomKey("internalTempAdId", tempAdId)
                // A non-null saved state means the fragment was recreated, not opened fresh.
                crashlytics.setCustomKey("hasReloadedContent", savedInstanceState != null)
                crashlytics.setCustomKey("adId", adId?.toString() ?: "not-found-3")

                crashlytics.setCustomKey(
                    "currentTempTime",
                    LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
                )
                crashlytics.setCustomKey(
                    "followingAction",
                    if (
                        (internalTempType == "create-1") || (internalTempType == "create-2")
                    ) {
                        "Create"
                    } else {
                        "Update for ID ${tempAdId}"
                    }
                )

                crashlytics.setCustomKey("updateType", updateType)

                // This is the same update body the request would send, logged for diagnosis only.
                val localUpsertRequestBoyResponse = ViewModelUtilities().buildUpsertBodyParameters(
                    getAdUpsertQueryParams(isCreate = false)
                )

                crashlytics.log("Request body: ${localUpsertRequestBoyResponse}")

                crashlytics.recordException(e)

                // A stored create-1 or create-2 type means the ad was never created, so a create
                // is sent instead of an update.
                if (
                    (internalTempType == "create-1") || (internalTempType == "create-2")
                ) {
                    // state before creation
                    viewModel.create(getAdUpsertQueryParams(isCreate = true))
                } else {
                    // adId is overwritten so that later updates from this fragment use the
                    // recovered id.
                    adId = tempAdId

                    viewModel.update(adId!!, getAdUpsertQueryParams(isCreate = false))
                }
            }
        }
    }

    private fun updateResponseEvaluator(
        response: Pair<AdUpsertResponseData?, Pair<String, ArrayList<Pair<String, String>>>?>
    ) {
        val successResponse: AdUpsertResponseData? = response.first
        val failureResponse: Pair<String, ArrayList<Pair<String, String>>>? = response.second

        // A success response takes precedence over a failure. If neither is present, the fragment
        // navigates back.
        when {
            (successResponse != null) -> {
                val categoryTreeSearchRealEstate: List<CategoryTreeSerializable>? =
                    rootCategoryTree.findFamilyTreeById(successResponse.categoryId)

                val realEstateRootString: String =
                    getString(R.string.categories_real_estate_slug)
                val realEstateRootId: Int? =
                    rootCategoryTree.findIdBySlug(realEstateRootString)

                val refugeesString: String = getString(R.string.categories_refugees)
                val refugeesId: Int? = rootCategoryTree.findIdBySlug(refugeesString)

                var realEstateEventWillBeCreated = false

                // The flag is set only when the saved category's family tree contains the real
                // estate root and the category itself is not the refugees one. It stays false if
                // either slug is not found in the tree.
                categoryTreeSearchRealEstate?.let {
                    if (!((refugeesId != null) && (refugeesId == successResponse.categoryId))) {
                        for (i in 0 until it.size) {
                            val treeId: Int = it[i].id

                            if ((realEstateRootId != null) && (realEstateRootId == treeId)) {
                                realEstateEventWillBeCreated = true
                                break
                            }
                        }
                    }
                }

                // The real-estate step is requested only when all three hold: the edge-case flag
                // is set, the category is real estate, and either the limits screen was requested
                // after upsert or no prepaid package is used.
                getAdUpsertSubmissionFragmentCommunicatorViewModel().getAdUpsertResponseData(
                    successResponse,
                    (displayCategoryLimitsFragmentAfterUpsert || !usePrepaidCategoryLimitsPackage) && realEstateEventWillBeCreated && shouldTriggerRealEstateEdgeCase
                )
            }

            (failureResponse != null) -> {
                failureResponseEvaluator(failureResponse)
            }

            else -> {
                currentActivity.onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    /**
     * While this is false, a successful upsert never requests the real-estate step.
     */
    private var shouldTriggerRealEstateEdgeCase: Boolean = false
}
