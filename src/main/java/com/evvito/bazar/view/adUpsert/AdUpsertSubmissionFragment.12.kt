package com.evvito.bazar.view.adUpsert

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.ParameterKeyInputEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.utils.BazaarCheckboxView
import com.evvito.bazar.utils.adUpsert.AdUpsertImageListAdapter

// Submission fragment of the ad form. It gathers the form's parameter values into
// one map, shows a short feedback banner at the bottom of the screen, and attaches
// live-data observers for the image list and the image source selection.
class AdUpsertSubmissionFragment : Fragment() {

    private var chosenCategory: CategoryTreeSerializable? = null
    private val adUpsertFiltersOptionsChoices: HashMap<String, ArrayList<Any>> = hashMapOf()

    private lateinit var llLocalBottomFeedback: LinearLayout
    private lateinit var tvLocalBottomFeedback: TextView

    private lateinit var fl2AdUpsertFirstParametersGroup: FlexboxLayout
    private lateinit var fl2AdUpsertSecondParametersGroup: FlexboxLayout
    private lateinit var fl2AdUpsertThirdParametersGroup: FlexboxLayout

    private var existingAdParameters: HashMap<String, SealedAdValueData<*>>? = null

    private var isInitialUpdate = false

    private lateinit var adUpsertImageSourceSelectionFragment: AdUpsertImageSourceSelectionFragment

    private lateinit var adUpsertImageListAdapter: AdUpsertImageListAdapter

    private lateinit var currentContext: Context


    private fun getCategoryParamsBuilderQueryParams(): HashMap<String, SealedAdValueData<*>> {
        val queryParams = HashMap<String, SealedAdValueData<*>>()

        // Stored parameters are used only on the first call after an initial update; both fields
        // are reset below, so later calls read the current view values instead.
        if (existingAdParameters != null && isInitialUpdate) {
            queryParams.putAll(existingAdParameters!!)

            // For category 156 the stored "surface" value is moved to "decares". It is copied only
            // when it is a double or int value, but "surface" is removed in every case.
            if (queryParams["category_id"]?.let {
                    (it as SealedAdValueData.AdIntValueData).value
                } == 156 && queryParams["surface"] != null) {

                if (queryParams["surface"] is SealedAdValueData.AdDoubleValueData) {
                    queryParams["decares"] = queryParams["surface"] as SealedAdValueData.AdDoubleValueData
                }
                else if (queryParams["surface"] is SealedAdValueData.AdIntValueData) {
                    queryParams["decares"] = queryParams["surface"] as SealedAdValueData.AdIntValueData
                }

                queryParams.remove("surface")
            }

            isInitialUpdate = false
            existingAdParameters = null
        }
        else {
            // add category
            chosenCategory?.id?.let {
                queryParams["category_id"] = SealedAdValueData.AdIntValueData(it)
            }


            // add the rest
            mutableListOf(
                fl2AdUpsertFirstParametersGroup,
                fl2AdUpsertSecondParametersGroup,
                fl2AdUpsertThirdParametersGroup
            ).forEach {
                for (i in 0 until it.childCount) {
                    // Every child of the three groups must be a LinearLayout row; any other view
                    // makes this cast throw.
                    val containerLinearLayout = it.getChildAt(i) as LinearLayout

                    // A row is either label plus input or input alone, so the input sits at index
                    // 1 or 0.
                    val element = if (containerLinearLayout.getChildAt(0) is TextView) {
                        containerLinearLayout.getChildAt(1) // parameter input/container when the row contains label+parameter
                    } else {
                        containerLinearLayout.getChildAt(0) // parameter input when the row doesn't contain label to the left of the parameter
                    }

                    if (element is EditText) {
                        val key = element.getTag(R.id.ad_upsert_parameters_tag_key).toString()
                        val type = element.getTag(R.id.ad_upsert_parameters_tag_input)

                        if (type == ParameterKeyInputEnum.NUMBER) {
                            // a 'number' field that doesn't parse as an int is sent as plain text
                            val input = element.text.toString().toIntOrNull()

                            // For example "12" is sent as int 12, while "12.5" or an empty field
                            // is sent as a string.
                            if (input != null) {
                                queryParams[key] = SealedAdValueData.AdIntValueData(element.text.toString().toInt())
                            }
                            else {
                                queryParams[key] = SealedAdValueData.AdStringValueData(element.text.toString())
                            }
                        }
                        else if (type == ParameterKeyInputEnum.TEXT || type == ParameterKeyInputEnum.TEXTAREA) {
                            queryParams[key] = SealedAdValueData.AdStringValueData(element.text.toString())
                        }
                    }
                    else if (element is BazaarCheckboxView) {
                        val key = element.getTag(R.id.ad_upsert_parameters_tag_key).toString()

                        queryParams[key] = SealedAdValueData.AdBooleanValueData(element.getIsChecked())
                    }
                    else if (element is RecyclerView || element is RelativeLayout) {
                        val key = element.getTag(R.id.ad_upsert_parameters_tag_key).toString()
                        val type = element.getTag(R.id.ad_upsert_parameters_tag_input)

                        // A key with no recorded choices adds no entry at all.
                        adUpsertFiltersOptionsChoices[key]?.let { arrayList: ArrayList<Any> ->
                            if (type == ParameterKeyInputEnum.RADIO) {
                                if (arrayList.isNotEmpty()) {
                                    if (arrayList[0] is Int) {
                                        queryParams[key] = SealedAdValueData.AdIntValueData(arrayList[0] as Int)
                                    }
                                    else if (arrayList[0]?.toString()?.toBooleanStrictOrNull() != null) {
                                        queryParams[key] = SealedAdValueData.AdBooleanValueData(arrayList[0] == "true")
                                    }
                                    else {
                                        queryParams[key] = SealedAdValueData.AdStringValueData(arrayList[0].toString())
                                    }
                                }
                                else {
                                    // An empty radio selection is still sent, as a Unit value.
                                    queryParams[key] = SealedAdValueData.AdUnitValueData(Unit)
                                }
                            }
                            else if (type == ParameterKeyInputEnum.CHECKBOX) {
                                // An empty choice list leaves both flags true, so it is sent as an
                                // empty int array.
                                var allInt = true
                                var allString = true

                                val multichoiceIntsArrayList = ArrayList<Int>()
                                val multichoiceStringsArrayList = ArrayList<String>()

                                for (j in arrayList.indices) {
                                    if (arrayList[j] is String) { // a list mixing types is not added at all
                                        allInt = false
                                        multichoiceStringsArrayList.add(arrayList[j] as String)
                                    }
                                    else {
                                        if (arrayList[j] is Int) {
                                            allString = false
                                            multichoiceIntsArrayList.add(arrayList[j] as Int)
                                        }
                                        else {
                                            allString = false
                                            allInt = false
                                        }
                                    }
                                }

                                if (allInt) {
                                    queryParams[key] = SealedAdValueData.AdArrayOfIntsValueData(multichoiceIntsArrayList)
                                }
                                else if (allString) {
                                    queryParams[key] = SealedAdValueData.AdArrayOfStringsValueData(multichoiceStringsArrayList)
                                }
                            }
                        }
                    }
                    else if (element is Spinner) {
                        val key = element.getTag(R.id.ad_upsert_parameters_tag_key).toString()

                        // only the first two currency positions are mapped to values
                        if (key == "currency") {
                            when (element.selectedItemPosition) {
                                0 -> queryParams[key] = SealedAdValueData.AdIntValueData(1)
                                1 -> queryParams[key] = SealedAdValueData.AdIntValueData(2)
                            }
                        }
                    }
                }
            }
        }

        // a price was entered while price_type is 0, so switch price_type to 1
        if (queryParams["price_type"] != null && queryParams["price_type"] is SealedAdValueData.AdIntValueData && (queryParams["price_type"] as SealedAdValueData.AdIntValueData).value == 0 && queryParams["price"] != null) {
            // A price counts as entered when it is a non-empty string or an int above 0, so a
            // price of 0 or "" leaves price_type at 0. This check also runs on stored parameters
            // from the initial update.
            var hasPriceDefined = false

            if (queryParams["price"] is SealedAdValueData.AdStringValueData && (queryParams["price"] as SealedAdValueData.AdStringValueData).value.isNotEmpty()) {
                hasPriceDefined = true
            }

            if (queryParams["price"] is SealedAdValueData.AdIntValueData && (queryParams["price"] as SealedAdValueData.AdIntValueData).value > 0) {
                hasPriceDefined = true
            }

            if (hasPriceDefined) {
                queryParams["price_type"] =  SealedAdValueData.AdIntValueData(1)
            }
        }

        return queryParams
    }


    /**
     * Each call replaces the text and restarts the slide-in, which then schedules its own
     * slide-out.
     */
    internal fun displayLocalBottomFeedback(textToDisplay: String) {
        tvLocalBottomFeedback.text = textToDisplay


        val slideInAnimation = AnimationUtils.loadAnimation(currentContext, R.anim.slide_in_from_bottom)
        slideInAnimation.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(anim: Animation) {}

            override fun onAnimationRepeat(anim: Animation) {
            }

            // The slide-out is chained here so it starts only after the slide-in has fully
            // finished.
            override fun onAnimationEnd(anim: Animation) {
                // once slid in, slide the container back out after a delay
                val slideOutAnimation = AnimationUtils.loadAnimation(currentContext, R.anim.slide_out_to_bottom_with_delay)

                llLocalBottomFeedback.startAnimation(slideOutAnimation)
            } // onAnimationEnd end

        })

        llLocalBottomFeedback.startAnimation(slideInAnimation)
    }


    private fun loadAdUpsertImageListAdapterObservers() {
        // currentContext must be a LifecycleOwner or this cast throws. The observers follow that
        // owner's lifecycle, not this fragment's.
        adUpsertImageListAdapter.communicatorViewModel.showImageSettingsMutableLiveData.observe(currentContext as LifecycleOwner) { triple: Triple<ArrayList<String>, HashMap<Int, Int>, Int> ->
            showImageSettings(triple.first, triple.second, triple.third)
        }
        // The emitted Boolean is ignored; any emission adds a new image.
        adUpsertImageListAdapter.communicatorViewModel.triggerAdditionOfNewImagesMutableLiveData.observe(currentContext as LifecycleOwner) { bool: Boolean ->
            addNewImage()
        }
    }

    private fun loadAdUpsertImageSourceSelectionObservers() {
        // As with the adapter observers, currentContext must be a LifecycleOwner, and the emitted
        // values are ignored.
        adUpsertImageSourceSelectionFragment.communicatorViewModel.triggerAdditionOfNewImagesViaCameraMutableLiveData.observe(currentContext as LifecycleOwner) { bool: Boolean ->
            addNewImageViaCamera()
        }
        adUpsertImageSourceSelectionFragment.communicatorViewModel.triggerAdditionOfNewImagesViaGalleryMutableLiveData.observe(currentContext as LifecycleOwner) { bool: Boolean ->
            addNewImageViaGallery()
        }
        // Closing the source selection hides the bottom navigation whatever value is emitted.
        adUpsertImageSourceSelectionFragment.communicatorViewModel.triggerClosingMutableLiveData.observe(currentContext as LifecycleOwner) { bool: Boolean ->
            visuallyHideBottomNavigation()
        }
    }
}
