package com.evvito.bazar.view.adUpsert

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.viewModel.DictionaryViewModel

/**
 * Holds the state of the ad submission form and writes it into the saved-instance Bundle so it can
 * be rebuilt after recreation.
 */
class AdUpsertSubmissionFragment : Fragment()  {

    private var adId: Int? = null
    private var adType: String? = null
    private var imagesRotationsMap = HashMap<Int, Int>()
    private var imagesList = ArrayList<String>()

    private lateinit var currentActivity: FragmentActivity

    private var chosenRegionLocation: LocationSerializable? = null
    private var chosenCityLocation: LocationSerializable? = null
    private var chosenSofiaCityLocation: LocationSerializable? = null
    private var chosenDistrictLocation: LocationSerializable? = null

    lateinit var dictionaryViewModel: DictionaryViewModel
    private val genericViewFunctionalities = GenericViewFunctionalities()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The id and type are left out of the Bundle when null, so a missing key stands for "no
        // value".
        if ( adId !== null ) {
            outState.putInt("adId", adId!!)
        }

        if ( adType !== null ) {
            outState.putString("adType", adType!!)
        }

        val imageIndexes = ArrayList<String>()
        val imageRotationValues = ArrayList<Int>()

        for( controlIndex in 0 until imagesList.size - 1 ) {
            val oldImageUrl = imagesList[controlIndex]

            imageIndexes.add(oldImageUrl)

            // Images without a rotation entry are saved with rotation 0, keeping both lists the
            // same length and aligned by index.
            val rotItem = if ( imagesRotationsMap[controlIndex] !== null ) {
                imagesRotationsMap[controlIndex]!!
            } else {
                0
            }

            imageRotationValues.add(rotItem)
        }

        outState.putStringArrayList("imageIndexList", imageIndexes)
        outState.putIntegerArrayList("imageRotationValuesList", imageRotationValues)

        val categoryFormsParams = getCategoryParamsBuilderQueryParams()
        val categoryParamKeyList = ArrayList<String>()
        val categoryParamStringValueList = ArrayList<String?>()
        val categoryParamIntValueList = ArrayList<Int?>()
        // The key list and these three value lists run in parallel: each key adds exactly one
        // entry to every value list, and only the list matching its type gets a non-null value.
        // For example, key "rooms" with an int value of 3 adds null, 3 and null.
        val categoryParamBooleanValueList = ArrayList<Int?>()

        for ( categoryParam in categoryFormsParams ) {
            val key = categoryParam.key
            val value = categoryParam.value

            when(value) {
                is SealedAdValueData.AdStringValueData -> {
                    categoryParamStringValueList.add(value.value)
                    categoryParamIntValueList.add(null)
                    categoryParamBooleanValueList.add(null)
                }
                is SealedAdValueData.AdIntValueData -> {
                    categoryParamStringValueList.add(null)
                    categoryParamIntValueList.add(value.value)
                    categoryParamBooleanValueList.add(null)
                }
                is SealedAdValueData.AdBooleanValueData -> {
                    categoryParamStringValueList.add(null)
                    categoryParamIntValueList.add(null)
                    // Booleans are saved as 1 or 0 so they fit an Integer list that can also hold
                    // nulls.
                    categoryParamBooleanValueList.add(if(value.value) 1 else 0)
                }
                else -> {
                    categoryParamStringValueList.add(null)
                    categoryParamIntValueList.add(null)
                    categoryParamBooleanValueList.add(null)
                }
            }
            categoryParamKeyList.add(key)
        }

        // The region id takes priority over the city id as province_id. When neither is chosen,
        // the slot is null so the lists stay aligned.
        categoryParamKeyList.add("province_id")
        if ( this.chosenRegionLocation !== null ){
            categoryParamStringValueList.add(null)
            categoryParamIntValueList.add(this.chosenRegionLocation!!.id)
            categoryParamBooleanValueList.add(null)
        } else if ( this.chosenCityLocation !== null ){
            categoryParamStringValueList.add(null)
            categoryParamIntValueList.add(this.chosenCityLocation!!.id)
            categoryParamBooleanValueList.add(null)
        } else {
            categoryParamStringValueList.add(null)
            categoryParamIntValueList.add(null)
            categoryParamBooleanValueList.add(null)
        }

        categoryParamKeyList.add("city_id")
        if ( this.chosenCityLocation !== null ){
            val cityIdentifier = this.chosenCityLocation!!.id
            // For the Sofia city id, the chosen Sofia sub-location replaces the city id, but only
            // when one was picked.
            if ( cityIdentifier == dictionaryViewModel.SOFIA_CITY_IDENTIFIER && this.chosenSofiaCityLocation !== null  ) {
                categoryParamStringValueList.add(null)
                categoryParamIntValueList.add(this.chosenSofiaCityLocation!!.id)
                categoryParamBooleanValueList.add(null)
            } else {
                categoryParamStringValueList.add(null)
                categoryParamIntValueList.add(this.chosenCityLocation!!.id)
                categoryParamBooleanValueList.add(null)
            }

        } else {
            categoryParamStringValueList.add(null)
            categoryParamIntValueList.add(null)
            categoryParamBooleanValueList.add(null)
        }

        categoryParamKeyList.add("district_id")
        if ( this.chosenDistrictLocation !== null ){
            categoryParamStringValueList.add(null)
            categoryParamIntValueList.add(this.chosenDistrictLocation!!.id)
            categoryParamBooleanValueList.add(null)
        } else {
            categoryParamStringValueList.add(null)
            categoryParamIntValueList.add(null)
            categoryParamBooleanValueList.add(null)
        }

        outState.putStringArrayList("categoryParamKeyList", categoryParamKeyList)

        outState.putStringArrayList("categoryParamValueStringList", categoryParamStringValueList)
        outState.putIntegerArrayList("categoryParamValueIntList", categoryParamIntValueList)
        outState.putIntegerArrayList("categoryParamValueBooleanList", categoryParamBooleanValueList)

        val categoryParamArrayKeyList = ArrayList<String>()
        val categoryParamArrayKeyTypeList = ArrayList<String>()

        for ( categoryParam in categoryFormsParams ) {

            val key = categoryParam.key
            val value = categoryParam.value

            when(value) {
                is SealedAdValueData.AdArrayOfStringsValueData -> {
                    // Each array is stored under its own parameter key. The key list and type list
                    // below tell which keys to read back, and whether to read each as strings or
                    // as ints.
                    outState.putStringArrayList(key, value.value as ArrayList<String>)
                    categoryParamArrayKeyList.add(key)
                    categoryParamArrayKeyTypeList.add("strings")
                }
                is SealedAdValueData.AdArrayOfIntsValueData -> {
                    outState.putIntegerArrayList(key, value.value as ArrayList<Int>)
                    categoryParamArrayKeyList.add(key)
                    categoryParamArrayKeyTypeList.add("ints")
                }
            }
        }

        outState.putStringArrayList("categoryListParamKeyList", categoryParamArrayKeyList)
        outState.putStringArrayList("categoryListParamKeyTypeList", categoryParamArrayKeyTypeList)
    }

    companion object {

        private fun hideKeyboardOnScroll(lastTapTime: Long, fragment: AdUpsertSubmissionFragment, rootView: View, view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            // Times are in tenths of a second; hide the keyboard only once more than a second has passed since lastTapTime
            if ( lastTapTime + 10 < System.currentTimeMillis() / 100 ) {
                fragment.genericViewFunctionalities.hideKeyboard(fragment.currentActivity, rootView)
            }
        }
    }
}
