package com.evvito.bazar.view.adUpsert

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.google.android.flexbox.FlexboxLayout
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.utils.AndroidFileExtractor
import com.evvito.bazar.utils.AndroidImageCache
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.adUpsert.AdUpsertImageListAdapter
import com.evvito.bazar.utils.adUpsert.AdUpsertImageMoveCallback
import com.evvito.bazar.utils.adUpsert.AdUpsertImageMoveListener
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import com.evvito.bazar.viewModel.PackagesViewModel
import com.evvito.bazar.viewModel.UploadViewModel
import com.evvito.bazar.viewModel.UserViewModel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Form for creating or updating an ad. A save or update tap first loads the active packages. Real
 * estate limits are checked against them before any create or update request is sent.
 */
class AdUpsertSubmissionFragment : Fragment() {

    private lateinit var currentContext : Context
    private lateinit var currentActivity : FragmentActivity

    private lateinit var currentView : View

    private lateinit var categoryViewModel : CategoryViewModel
    private lateinit var uploadViewModel : UploadViewModel
    lateinit var dictionaryViewModel : DictionaryViewModel
    private lateinit var userViewModel : UserViewModel
    private lateinit var packagesViewModel : PackagesViewModel

    private val genericViewAnimations = GenericViewAnimations()

    private val genericViewFunctionalities = GenericViewFunctionalities()

    private lateinit var fcvSideNavigation : FragmentContainerView
    private lateinit var fcvBottomNavigation : FragmentContainerView
    private lateinit var clGeneric : ConstraintLayout
    private var isSideNavigationFragmentAdded = false

    private lateinit var rvAdUpsertImages : RecyclerView
    private lateinit var adUpsertImageListAdapter : AdUpsertImageListAdapter

    private lateinit var clAdUpsertCategoryWrapper : ConstraintLayout
    private lateinit var tvAdUpsertCategoryLabel : TextView
    private lateinit var tvAdUpsertCategoryError : TextView
    private lateinit var llAdUpsertErrorBox : LinearLayout
    private lateinit var fl2AdUpsertFirstParametersGroup : FlexboxLayout
    private lateinit var fl2AdUpsertSecondParametersGroup : FlexboxLayout
    private lateinit var fl2AdUpsertThirdParametersGroup : FlexboxLayout

    private lateinit var tvAdUpsertImageCounter : TextView
    private lateinit var androidImageCache : AndroidImageCache

    private var adId : Int? = null
    private var adType : String? = null

    private lateinit var rootCategoryTree : CategoryTreeSerializable
    private var chosenCategory : CategoryTreeSerializable? = null
    /**
     * Null until the category tree loads, or when its slug is absent.
     */
    private var girlsDressesAndSkirtsId : Int? = null

    private lateinit var tvAdUpsertLocationHeader : TextView
    private lateinit var tvAdUpsertLocationError : TextView
    private lateinit var tvAdUpsertLocationContent : TextView

    private lateinit var adUpsertExactLocationFragment : AdUpsertExactLocationFragment
    private var adUpsertExactLocationFragmentTag : String? = null
    private lateinit var clAdUpsertExactLocation : ConstraintLayout
    private var chosenRegionLocation : LocationSerializable? = null
    private var chosenCityLocation : LocationSerializable? = null
    private var chosenSofiaCityLocation : LocationSerializable? = null
    /**
     * Only the first two values are passed to the exact location fragment.
     */
    private var locationExactCoordinates : Triple<Double, Double, Int>? = null

    /**
     * Set while a real estate limit is pending. It blocks the default upsert at the end of the
     * packages observer.
     */
    private var shouldTriggerRealEstateEdgeCase = false
    private var displayCategoryLimitsFragmentAfterUpsert = false
    private var usePrepaidCategoryLimitsPackage = false
    private var myActiveAdsCount : Int? = null

    /**
     * Still null when the adapter is built in onViewCreated.
     */
    private var imagesList : ArrayList<String>? = null
    private var imagesRotationsMap : HashMap<Int, Int>? = null

    private lateinit var tvAdUpsertExactLocationChoiceType : TextView

    private lateinit var svAdUpsert : ScrollView

    private lateinit var llLocalBottomFeedback : LinearLayout
    private lateinit var tvLocalBottomFeedback : TextView

    private lateinit var cameraTemporaryFile : File
    private lateinit var cameraResultLauncher : ActivityResultLauncher<Intent>
    private lateinit var galleryResultLauncher : ActivityResultLauncher<Intent>


    private var androidFileExtractor = AndroidFileExtractor()

    /**
     * Paths of camera images that have been sent for upload.
     */
    private var newImagesLocalPaths = ArrayList<String>()



    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        currentActivity = requireActivity()
        currentContext = requireContext()
        currentView = requireView()

        val adsViewModel = AdsViewModel(currentContext)
        userViewModel = UserViewModel(currentContext)
        packagesViewModel = PackagesViewModel(currentContext)
        categoryViewModel = CategoryViewModel(currentContext)
        uploadViewModel = UploadViewModel(currentContext)
        dictionaryViewModel = DictionaryViewModel(currentContext)
        androidImageCache = AndroidImageCache(currentContext)


        fcvSideNavigation = currentActivity.findViewById(R.id.fcv_side_navigation)
        fcvBottomNavigation = currentActivity.findViewById(R.id.fcv_bottom_navigation)
        clGeneric = currentActivity.findViewById(R.id.cl_generic)

        tvAdUpsertImageCounter = view.findViewById(R.id.tv_ad_upsert_image_counter)


        fl2AdUpsertFirstParametersGroup = view.findViewById(R.id.fl2_ad_upsert_first_parameters_group)
        fl2AdUpsertSecondParametersGroup = view.findViewById(R.id.fl2_ad_upsert_second_parameters_group)
        fl2AdUpsertThirdParametersGroup = view.findViewById(R.id.fl2_ad_upsert_third_parameters_group)

        tvAdUpsertCategoryLabel = view.findViewById(R.id.tv_ad_upsert_category_label)
        tvAdUpsertCategoryError = view.findViewById(R.id.tv_ad_upsert_category_error)
        tvAdUpsertLocationHeader = view.findViewById(R.id.tv_ad_upsert_location_header)
        tvAdUpsertLocationError = view.findViewById(R.id.tv_ad_upsert_location_error)
        llAdUpsertErrorBox = view.findViewById(R.id.ll_ad_upsert_error_box)
        clAdUpsertCategoryWrapper = view.findViewById(R.id.cl_ad_upsert_category_wrapper)
        tvAdUpsertLocationContent = view.findViewById(R.id.tv_ad_upsert_location_content)
        rvAdUpsertImages = view.findViewById(R.id.rv_ad_upsert_images)
        svAdUpsert = view.findViewById(R.id.sv_ad_upsert)

        // This asks the ScrollView's parents not to intercept its touch events.
        svAdUpsert.requestDisallowInterceptTouchEvent(true)

        tvAdUpsertExactLocationChoiceType = view.findViewById(R.id.tv_ad_upsert_exact_location_choice_type)

        llLocalBottomFeedback = view.findViewById(R.id.ll_local_bottom_feedback)
        tvLocalBottomFeedback = view.findViewById(R.id.tv_local_bottom_feedback)


        // Images are shown four per row.
        rvAdUpsertImages.layoutManager = GridLayoutManager(currentContext, 4, GridLayoutManager.VERTICAL, false)

        adUpsertImageListAdapter = AdUpsertImageListAdapter(currentContext, imagesList, imagesRotationsMap)

        // Drag moves are forwarded to the adapter so its order follows the drag.
        val imageMoveCallback = AdUpsertImageMoveCallback(object : AdUpsertImageMoveListener {
            override fun onItemMoved(fromPosition : Int, toPosition : Int) {
                adUpsertImageListAdapter.onItemMoved(fromPosition, toPosition)
            }
        })

        val itemTouchHelper = ItemTouchHelper((imageMoveCallback))

        itemTouchHelper.attachToRecyclerView(rvAdUpsertImages)

        rvAdUpsertImages.adapter = adUpsertImageListAdapter

        loadAdUpsertImageListAdapterObservers()




        // Every observer here uses the host activity as its LifecycleOwner. The cast throws if the
        // fragment's context does not implement LifecycleOwner.
        uploadViewModel.uploadResponseMutableData.observe(context as LifecycleOwner) { formattedResponsePair ->
            imageUploadResponseEvaluator(formattedResponsePair)
        }

        cameraResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()){result->
            try {
                val filePath = cameraTemporaryFile.path


                // BitmapFactory ignores the EXIF orientation tag, so the pixels are rotated here
                // to match it. Other orientation values, including flips, leave the bitmap as
                // decoded.
                var bitmap = BitmapFactory.decodeFile(filePath)

                val exif = ExifInterface(filePath)

                val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED
                )

                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> {
                        bitmap = TransformationUtils.rotateImage(bitmap, 90)
                    }

                    ExifInterface.ORIENTATION_ROTATE_180 -> {
                        bitmap = TransformationUtils.rotateImage(bitmap, 180)
                    }

                    ExifInterface.ORIENTATION_ROTATE_270 -> {
                        bitmap = TransformationUtils.rotateImage(bitmap, 270)
                    }
                }

                if (bitmap != null) {
                    val maxWidth = AndroidFileExtractor().maxWidth
                    val maxHeight = AndroidFileExtractor().maxHeight

                    var resizedBitmap = bitmap

                    // Images within both bounds are kept at their size. Larger ones are passed to
                    // resize with the maximum width and height.
                    if (bitmap.width > maxWidth || bitmap.height > maxHeight) {
                        resizedBitmap = androidFileExtractor.resize(bitmap, maxWidth, maxHeight)
                    }

                    val bos = ByteArrayOutputStream()
                    // Bitmap.compress writes no EXIF orientation, so the rotated pixels in the
                    // rewritten file are not turned a second time.
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                    val bitmapData = bos.toByteArray()

                    // Write the compressed bytes back to the temporary file
                    val fos = FileOutputStream(cameraTemporaryFile)

                    fos.write(bitmapData)

                    fos.flush()

                    fos.close()


                    // The upload is requested only after the file holds the rotated, resized JPEG.
                    // Its path is then kept in newImagesLocalPaths.
                    imageUploadRequest(cameraTemporaryFile, cameraTemporaryFile.name)


                    newImagesLocalPaths.add(cameraTemporaryFile.path)

                }

            } catch (t: Throwable) {
                throw t
            }

        }

        galleryResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()){result->
            galleryIntentResultEvaluator(result)
        }


        categoryViewModel.categoryTreeSerializableMutableList.observe(context as LifecycleOwner) { formattedResponsePair ->
            if (formattedResponsePair.first != null) {
                rootCategoryTree = formattedResponsePair.first!!

                // This is recomputed whenever a category tree arrives. It stays null if the slug
                // is not in the tree.
                girlsDressesAndSkirtsId = rootCategoryTree.findIdBySlug(getString(R.string.categories_girls_dresses_and_skirts_slug))

            }

        }

        categoryViewModel.upsertParametersResponseMutableData.observe(context as LifecycleOwner) { formattedResponsePair ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                if (formattedResponsePair.first != null) {
                    generateUpsertParametersResponse(formattedResponsePair.first!!)

                } else if (formattedResponsePair.second != null) {
                    displayLocalBottomFeedback(formattedResponsePair.second!!)

                }

            }

        }


        clAdUpsertCategoryWrapper.setOnClickListener{
            addCategoryFragment()

        }


        getAdUpsertSubmissionFragmentCommunicatorViewModel().changeIsSideNavigationFragmentAddedBooleanMutableLiveData.observe(context as LifecycleOwner) { isFragmentAdded ->
            isSideNavigationFragmentAdded = isFragmentAdded

        }

        adsViewModel.viewMyActiveAdsCountMutableData.observe(context as LifecycleOwner) { responseData ->
            if (responseData.first != null) {
                myActiveAdsCount = responseData.first

            } else if (responseData.second != null) {
                displayLocalBottomFeedback(responseData.second!!)

            }

            // Initial data is built after the active ads count response, whether it succeeded or
            // failed. On failure myActiveAdsCount stays null.
            buildInitialData()

        }


        // Start-up order is current user, then active ads count, then buildInitialData. The ads
        // count is requested even when the user request failed.
        userViewModel.currentUserResponseMutableSerializable.observe(context as LifecycleOwner) { responseData ->
            if (responseData.first != null) {


                // The confirmation popup only appears when hasConfirmedPhoneNumber is null. A
                // false value does not show it.
                if (responseData.first!!.hasConfirmedPhoneNumber == null) {
                    createPhoneNumberConfirmationRequirementPopupWindow()

                }

            }

            adsViewModel.viewMyActiveAdsCount()

        }


        userViewModel.telephoneRequestMutableData.observe(context as LifecycleOwner) { formattedResponsePair ->
            telephoneRequestResponseEvaluator(formattedResponsePair)

        }


        userViewModel.telephoneConfirmationMutableData.observe(context as LifecycleOwner) { formattedResponsePair ->
            telephoneConfirmationResponseEvaluator(formattedResponsePair)

        }


        clAdUpsertExactLocation = view.findViewById(R.id.cl_ad_upsert_exact_location)
        view.findViewById<ConstraintLayout>(R.id.cl_ad_upsert_location)
            .setOnClickListener {
                addLocationFragment(LocationStageTypeEnum.MAIN)
                
            }

        clAdUpsertExactLocation.setOnClickListener {
            // The current location text is passed unless it is still the placeholder string. Only
            // the first two values of the exact coordinates are passed.
            adUpsertExactLocationFragment = AdUpsertExactLocationFragment.newInstance(
                if (tvAdUpsertLocationContent.text.toString() != view.context.getString(R.string.lorem_ipsum)) tvAdUpsertLocationContent.text.toString() else null,locationExactCoordinates?.let {
                Pair(it.first, it.second)
            }
            )

            // The exact location fragment is added into the bottom navigation container. Its tag
            // may be null.
            currentActivity.supportFragmentManager.beginTransaction().
            add(
                R.id.fcv_bottom_navigation,
                adUpsertExactLocationFragment,
                adUpsertExactLocationFragmentTag
            ).commit()


            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, currentActivity.findViewById<ConstraintLayout>(R.id.cl_generic))


            genericViewFunctionalities.hideKeyboard(currentActivity as Activity, view)

            // Each tap creates a new exact location fragment, and observers are attached to that
            // new instance.
            loadAdUpsertExactLocationFragmentObservers(adUpsertExactLocationFragment)


        }





        // The flag from the limits evaluation is stored before the request is built, so the query
        // params built below can read it. An existing ad is updated, and a new one is created.
        genericViewFunctionalities.communicatorViewModel.adUpsertCategoryLimitsEvaluationResponseMutableLiveData.observe(context as LifecycleOwner){ sufficientLimitsBooleanFlag ->
            usePrepaidCategoryLimitsPackage = sufficientLimitsBooleanFlag

            if (adId != null) {
                updateRequestTrigger(adsViewModel, savedInstanceState, "category-limits-edge-case")

            } else {
                adsViewModel.create(getAdUpsertQueryParams(true))

            }

        }




        packagesViewModel.currentlyActivePackagesResponseMutableList.observe(context as LifecycleOwner) { responseData ->
            shouldTriggerRealEstateEdgeCase = false

            displayCategoryLimitsFragmentAfterUpsert = false

            if (responseData.first != null) {
                // When the city is Sofia and a Sofia sub-location was picked, the sub-location id
                // is used as the city id.
                val cityId: Int? = if (chosenCityLocation != null) {
                     if (chosenCityLocation!!.id == dictionaryViewModel.SOFIA_CITY_IDENTIFIER
                        && chosenSofiaCityLocation != null) {
                        chosenSofiaCityLocation!!.id
                    } else {
                        chosenCityLocation!!.id
                    }
                } else {
                    null
                }
                val regionId: Int? = if (chosenRegionLocation != null) chosenRegionLocation!!.id else null

                // Category id 1 stands for "no category chosen". Together with a missing city, it
                // skips all limit checks.
                val categoryId: Int = if (chosenCategory != null) {
                    chosenCategory!!.id
                } else {
                    // No category chosen
                    1
                }



                if (categoryId != 1 && cityId != null) {

                    val packagesCountersData = responseData.first!!.first
                    val packagesCountersSettingsData = responseData.first!!.second

                    // This is the chosen category's family tree. The loop below looks through it
                    // for the real estate category.
                    val parentCategoriesList = rootCategoryTree.findFamilyTreeById(categoryId)

                    if (parentCategoriesList != null) {

                        val realEstateCategoryId = rootCategoryTree.findIdBySlug(getString(R.string.categories_real_estate_slug))
                        val refugeesCategoryId = rootCategoryTree.findIdBySlug(getString(R.string.categories_refugees))

                        // Refugee ads should never be limited
                        if (refugeesCategoryId == null || refugeesCategoryId != categoryId) {

                            for (ancestorCategoryIndex in parentCategoriesList.indices) {
                                val ancestorCategoryId = parentCategoriesList[ancestorCategoryIndex].id

                                if (realEstateCategoryId != null && realEstateCategoryId == ancestorCategoryId) {

                                    val realEstateAdsCounter = packagesCountersSettingsData.realEstateAdsLimitsCounter

                                    // Real estate limits only apply once the counter reaches 3.
                                    // Below that, the edge case stays false and the ad is sent
                                    // normally.
                                    if (realEstateAdsCounter >= 3) {
                                        var remainingAdsLimit = 0

                                        // Zones come from the city: the Sofia city id is zone 1,
                                        // Burgas, Varna and Plovdiv are zone 2, and every other
                                        // city is zone 3. A region listed in zoneFourFreeRegions
                                        // overrides this to zone 4.
                                        var districtId = if (dictionaryViewModel.SOFIA_CITY_IDENTIFIER == cityId) {
                                            1

                                        } else if (listOf(
                                            dictionaryViewModel.BURGAS_IDENTIFIER,
                                            dictionaryViewModel.VARNA_IDENTIFIER,
                                            dictionaryViewModel.PLOVDIV_IDENTIFIER
                                        ).contains(cityId)) {
                                            2

                                        } else {
                                            3
                                        }


                                        shouldTriggerRealEstateEdgeCase = true

                                        if (packagesCountersSettingsData.zoneFourFreeRegions.contains(regionId)) {
                                            // Zone 4 regions are never limited, so clearing the
                                            // flag lets the normal upsert below run.
                                            shouldTriggerRealEstateEdgeCase = false
                                            districtId = 4
                                        }

                                        // An ad in a zone can use a limit from its own zone or
                                        // from any lower-numbered zone, so zone 1 limits cover
                                        // every zone. For example, districtId 3 with limit3Zone1 =
                                        // 0 and limit3Zone2 = 2 picks zone 2 for the popup.
                                        if (districtId == 1 && packagesCountersData.limit3Zone1 > 0
                                            || districtId == 2 && (packagesCountersData.limit3Zone1 > 0 || packagesCountersData.limit3Zone2 > 0)
                                            || districtId == 3 && (packagesCountersData.limit3Zone1 > 0 || packagesCountersData.limit3Zone2 > 0 || packagesCountersData.limit3Zone3 > 0)
                                        ) {
                                            // Prefer the lowest zone that still has limits left
                                            remainingAdsLimit = when (districtId) {
                                                2 -> if (packagesCountersData.limit3Zone1 > 0) 1 else districtId
                                                3 -> if (packagesCountersData.limit3Zone1 > 0) 1
                                                    else if (packagesCountersData.limit3Zone2 > 0) 2 else districtId
                                                else -> districtId
                                            }

                                            // On this path shouldTriggerRealEstateEdgeCase stays
                                            // true, so this observer sends no create or update
                                            // request.
                                            genericViewFunctionalities.setLimitsResponsePopupWindow(currentContext, clGeneric, currentView,
                                                currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let {
                                                    it as LayoutInflater
                                                }.inflate(R.layout.popup_window_user_ads_limit, null), remainingAdsLimit)

                                            break

                                        } else if (districtId != 4) {
                                            // No limit is left in any zone that could cover this
                                            // ad. The request still goes out, and the flag records
                                            // that the category limits screen should follow the
                                            // upsert.
                                            displayCategoryLimitsFragmentAfterUpsert = true

                                            if (adId != null) {
                                                // The break skips the create call below, so an
                                                // existing ad is only updated.
                                                updateRequestTrigger(adsViewModel, savedInstanceState, "category-limits-edge-case-2")
                                                break
                                            }

                                            adsViewModel.create(getAdUpsertQueryParams(true))
                                        }
                                    }

                                    // Only the first real estate ancestor is evaluated. The loop
                                    // stops there whether or not a limit applied.
                                    break
                                }

                            }

                        }

                    }

                }

            }

            // This runs when no real estate limit blocked the ad. That includes zone 4, a category
            // outside real estate, no category, no city, or an error response.
            if (!shouldTriggerRealEstateEdgeCase) {

                if (adId != null) {
                    updateRequestTrigger(adsViewModel, savedInstanceState, "default")

                } else {
                    adsViewModel.create(getAdUpsertQueryParams(true))

                }

            }

        }



        // Save and update both start from the packages request. The packages observer then decides
        // between create and update.
        view.findViewById<LinearLayout>(R.id.ll_ad_upsert_save)
            .setOnClickListener{
                packagesViewModel.currentlyActivePackages()

            }


        view.findViewById<LinearLayout>(R.id.ll_ad_upsert_update)
            .setOnClickListener{
                packagesViewModel.currentlyActivePackages()

            }


        adsViewModel.creationResponseMutableData.observe(context as LifecycleOwner) { responseData ->
            creationResponseEvaluator(responseData)

        }


        adsViewModel.updateResponseMutableData.observe(context as LifecycleOwner) { responseData ->
            updateResponseEvaluator(responseData)

        }


        // This is the restore path. The category parameters were saved as parallel lists, and the
        // key at index i matches the value lists at the same index.
        if (savedInstanceState != null) {
            adId = savedInstanceState.getInt("adId")
            adType = savedInstanceState.getString("adType")

            val categoryParamKeyList = savedInstanceState.getStringArrayList("categoryParamKeyList")
            val categoryParamValueStringList = savedInstanceState.getStringArrayList("categoryParamValueStringList")
            val categoryParamValueIntList = savedInstanceState.getIntegerArrayList("categoryParamValueIntList")
            val categoryParamValueBooleanList = savedInstanceState.getIntegerArrayList("categoryParamValueBooleanList")

            val parametersMap = HashMap<String, SealedAdValueData<*>>()

            if (categoryParamKeyList != null && categoryParamValueStringList != null && categoryParamValueIntList != null && categoryParamValueBooleanList != null) {
                for (i in 0 until categoryParamKeyList.size) {
                    // For each key, the first non-null value wins in the order string, int,
                    // boolean. Booleans are stored as ints where 1 means true, and a key with no
                    // value becomes a Unit entry.
                    if (categoryParamValueStringList[i] != null) {
                        parametersMap[categoryParamKeyList[i]] = SealedAdValueData.AdStringValueData(categoryParamValueStringList[i] as String)

                    } else if (categoryParamValueIntList[i] != null) {
                        parametersMap[categoryParamKeyList[i]] = SealedAdValueData.AdIntValueData(categoryParamValueIntList[i] as Int)

                    } else if (categoryParamValueBooleanList[i] != null) {
                        parametersMap[categoryParamKeyList[i]] = SealedAdValueData.AdBooleanValueData(categoryParamValueBooleanList[i] == 1)

                    } else {
                        parametersMap[categoryParamKeyList[i]] = SealedAdValueData.AdUnitValueData(Unit)

                    }

                }

            }



            val picturesList = ArrayList<Pair<String, Int>>()

            val imageIndexList = savedInstanceState.getStringArrayList("imageIndexList")
            val imageRotationValueList = savedInstanceState.getIntegerArrayList("imageRotationValuesList")

            // Image names and rotations pair up position by position into the "pics" entry. If
            // either list is missing, "pics" is an empty list.
            if (imageIndexList != null && imageRotationValueList != null) {
                for (i in 0 until imageIndexList.size) {
                    picturesList.add(Pair(imageIndexList[i], imageRotationValueList[i]))

                }

            }

            parametersMap["pics"] = SealedAdValueData.AdPicturesValueData(picturesList)



            val categoryParamListKeyList = savedInstanceState.getStringArrayList("categoryListParamKeyList")
            val categoryParamListKeyTypeList = savedInstanceState.getStringArrayList("categoryListParamKeyTypeList")

            // List parameters are stored under their own keys. The type list says "ints" or
            // "strings", and any other type is skipped.
            if (categoryParamListKeyList != null && categoryParamListKeyTypeList != null) {
                for (i in 0 until categoryParamListKeyList.size) {

                    if ("ints" == categoryParamListKeyTypeList[i]) {
                        val categoryParamListIntList = savedInstanceState.getIntegerArrayList(categoryParamListKeyList[i])

                        if (categoryParamListIntList != null) {
                            parametersMap[categoryParamListKeyList[i]] = SealedAdValueData.AdArrayOfIntsValueData(categoryParamListIntList)

                        }

                    } else if ("strings" == categoryParamListKeyTypeList[i]) {
                        val categoryParamListStringList = savedInstanceState.getStringArrayList(categoryParamListKeyList[i])

                        if (categoryParamListStringList != null) {
                            parametersMap[categoryParamListKeyList[i]] = SealedAdValueData.AdArrayOfStringsValueData(categoryParamListStringList)

                        }

                    }

                }

            }

            // 1 is the same "no category" value used in the packages check.
            if (parametersMap["category_id"] == null) {
                parametersMap["category_id"] = SealedAdValueData.AdIntValueData(1)

            }


            // getInt returns 0 when "adId" is absent, so adId is never null here.
            getAdUpsertSubmissionFragmentCommunicatorViewModel().triggerParametersDataExtraction(adId!!, adType, parametersMap)

            // After handing the restored data on, this fragment removes itself instead of
            // redrawing the form.
            currentActivity.supportFragmentManager.beginTransaction().
            remove(this).commit()


        } else {
            // On a fresh start the category tree is loaded first. The user request then starts the
            // start-up chain.
            categoryViewModel.getCategoryTree { rootCategoryTree = it
                girlsDressesAndSkirtsId = rootCategoryTree.findIdBySlug(getString(R.string.categories_girls_dresses_and_skirts_slug))
            }

            userViewModel.currentUser()

        }


        svAdUpsert.setOnScrollChangeListener{ _, _, scrollY, _, oldScrollY ->
            var scrollDY = scrollY - oldScrollY

            if (oldScrollY!! < 0) {
                scrollDY = 0

            }

            if (scrollY.and(1) == 1) {
                scrollDY -= 1

            }

        }



    }
}
