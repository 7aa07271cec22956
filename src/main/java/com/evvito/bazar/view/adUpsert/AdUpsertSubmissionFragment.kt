/*
 * Builds the create-or-edit ad form from server parameter definitions, submits it and handles the
 * answer. Start-up loads the category tree and the current user, then the active-ad count, and
 * only then buildInitialData. That method prefills an edited ad or the last saved location and
 * requests the parameter list, which generateUpsertParametersResponse turns into three groups of
 * tagged rows. Child fragments for categories, locations, options, images and exact location
 * report back through observers into shared fields, and getAdUpsertQueryParams reads those
 * together with the rows. Save and update fetch active packages first, and that observer checks
 * real estate limits before anything is sent.
 */
package com.evvito.bazar.view.adUpsert

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.style.TypefaceSpan
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.google.android.flexbox.FlexboxLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.entity.LocationTypeEnum
import com.evvito.bazar.entity.ParameterKeyData
import com.evvito.bazar.entity.ParameterKeyInputEnum
import com.evvito.bazar.entity.ParameterKeyTypeEnum
import com.evvito.bazar.entity.ParameterValueData
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.adUpsert.AdUpsertFormUserDataSerializable
import com.evvito.bazar.entity.adUpsert.AdUpsertResponseData
import com.evvito.bazar.repository.storage.AdUpsertFormUserDataIO
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.utils.AndroidFileExtractor
import com.evvito.bazar.utils.AndroidImageCache
import com.evvito.bazar.utils.BazaarCheckboxView
import com.evvito.bazar.utils.GenericParametersListAdapter
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.ViewModelUtilities
import com.evvito.bazar.utils.adDetails.Coordinates
import com.evvito.bazar.utils.adUpsert.AdUpsertImageListAdapter
import com.evvito.bazar.utils.adUpsert.AdUpsertImageMoveCallback
import com.evvito.bazar.utils.adUpsert.AdUpsertImageMoveListener
import com.evvito.bazar.view.FilterOptionsFragment
import com.evvito.bazar.view.LocationFragment
import com.evvito.bazar.view.conversations.ConversationsActivity
import com.evvito.bazar.viewCommunicators.adUpsert.AdUpsertSubmissionFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import com.evvito.bazar.viewModel.PackagesViewModel
import com.evvito.bazar.viewModel.UploadViewModel
import com.evvito.bazar.viewModel.UserViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.JvmStatic

/**
 * Passing the layout id to the Fragment constructor lets the default onCreateView inflate
 * fragment_ad_upsert_submission, so no onCreateView override is needed for that.
 *
 * Form for creating or updating an ad. A save or update tap first loads the active packages. Real
 * estate limits are checked against them before any create or update request is sent.
 *
 * Holds the state of the ad submission form and writes it into the saved-instance Bundle so it can
 * be rebuilt after recreation.
 *
 * Hosts the ad upsert form. Category picking and parameter options open in the shared
 * fcv_side_navigation container, and the chosen category decides which form parts are shown.
 *
 * Submission fragment of the ad form. It gathers the form's parameter values into
 * one map, shows a short feedback banner at the bottom of the screen, and attaches
 * live-data observers for the image list and the image source selection.
 *
 * Fragment for the ad upsert submission form. It shows the exact location section only for real
 * estate categories and keeps the exact coordinates chosen there.
 */
class AdUpsertSubmissionFragment : Fragment(R.layout.fragment_ad_upsert_submission) {

    //Activity Context
    private lateinit var currentActivity: FragmentActivity
    /**
     * Captured once in onViewCreated and reused by the load* observer helpers, which cast it to
     * LifecycleOwner. Those observers therefore follow the host activity's lifecycle. Each helper
     * call adds new observers, and none are removed in this class.
     */
    private lateinit var currentContext: Context
    /**
     * Root view of this fragment. Label and error TextViews of generated rows are found under it
     * by the tags tv_<key>_label and tv_<key>_error, and the save and update buttons are also
     * looked up through it.
     */
    private lateinit var currentView: View

    //Fragment Container Views
    private var fcvBottomNavigation: FragmentContainerView? = null
    /**
     * Activity-level container shared with the host. Categories, locations, image settings and
     * option pickers are added into it, and visuallyHideElements clears its child views right
     * after starting the slide-out.
     */
    private lateinit var fcvSideNavigation: FragmentContainerView

    //ViewModels
    private val adUpsertSubmissionFragmentCommunicatorViewModel: AdUpsertSubmissionFragmentCommunicatorViewModel by activityViewModels()
    /**
     * The view models are built directly with the context in onViewCreated, so every onViewCreated
     * call creates new instances with no state carried over from an earlier view.
     */
    private lateinit var uploadViewModel: UploadViewModel
    /**
     * Internal visibility makes it reachable from the rest of the module. This class uses its
     * SOFIA_CITY_IDENTIFIER, BURGAS, VARNA, PLOVDIV and ABROAD identifiers to classify cities and
     * to resolve stored locations.
     */
    internal lateinit var dictionaryViewModel: DictionaryViewModel
    private lateinit var categoryViewModel: CategoryViewModel
    private lateinit var userViewModel: UserViewModel
    private lateinit var packagesViewModel: PackagesViewModel

    //View Nodes
    private lateinit var svAdUpsert: ScrollView
    /**
     * Root layout of the host activity. Its background is animated to a dark overlay while a child
     * fragment or popup is open, and back to transparent white when it closes.
     */
    private lateinit var clGeneric: ConstraintLayout
    /**
     * Shown by failureResponseEvaluator and hidden again only after a successful creation.
     */
    private lateinit var llAdUpsertErrorBox: LinearLayout
    /**
     * Banner that displayLocalBottomFeedback slides in and out; the text view below it receives
     * the message.
     */
    private lateinit var llLocalBottomFeedback: LinearLayout
    private lateinit var tvLocalBottomFeedback: TextView

    //Animations
    private val genericViewAnimations: GenericViewAnimations = GenericViewAnimations()

    //Functionalities
    private val genericViewFunctionalities: GenericViewFunctionalities = GenericViewFunctionalities()

    //Ad Upsert Image Variables & Views
    private lateinit var tvAdUpsertImageCounter: TextView
    /**
     * Loads the category image for the first entry of the chosen category's reversed family tree
     * in setChosenCategory.
     */
    private lateinit var androidImageCache: AndroidImageCache
    /**
     * Replaced by a new instance whenever the list is refilled, uploaded to or changed through
     * image settings. Its tap observers are tied to one instance's communicator. Replacements call
     * loadAdUpsertImageListAdapterObservers afterwards to attach to the new one, except the
     * interim adapter set in imageUploadRequest.
     */
    private lateinit var adUpsertImageListAdapter: AdUpsertImageListAdapter
    /**
     * Four-column vertical grid. The ItemTouchHelper attached in onViewCreated lets images be
     * dragged to new positions, and the layout manager is rebuilt each time the adapter is
     * replaced.
     */
    private lateinit var rvAdUpsertImages: RecyclerView
    /**
     * Bottom sheet offering camera or gallery; each addNewImage call creates a new one.
     */
    private lateinit var adUpsertImageSourceSelectionFragment: AdUpsertImageSourceSelectionFragment
    /**
     * FragmentManager tag for that sheet. All the *FragmentTag fields start empty and are set only
     * through newInstance.
     */
    private var adUpsertImageSourceSelectionFragmentTag: String = ""
    /**
     * Side panel that receives the current list, the rotations and the tapped position. Its
     * applyNewRules result replaces imagesList and imagesRotationsMap.
     */
    private lateinit var adUpsertImageSettingsFragment: AdUpsertImageSettingsFragment
    private var adUpsertImageSettingsFragmentTag: String = ""
    /**
     * Uploaded image URLs in display order. The same object is handed to each new adapter, and the
     * index of an entry is its key in imagesRotationsMap. It grows when an upload returns a URL
     * and is refilled from the pics entry in edit mode.
     */
    private var imagesList: ArrayList<String> = ArrayList()
    /**
     * addNewImageViaCamera must initialize it before the camera result callback reads it. The
     * callback then overwrites the file with the rotated, resized JPEG.
     */
    private lateinit var cameraTemporaryFile: File
    /**
     * Rotation for each image position. A position without an entry counts as 0, both when saving
     * state and when building pics.
     */
    private var imagesRotationsMap: HashMap<Int, Int> = HashMap()
    /**
     * Local files of images picked or shot in this session. creationResponseEvaluator deletes them
     * through androidFileExtractor after a successful creation.
     */
    private var newImagesLocalPaths: ArrayList<String> = ArrayList()

    //Categories
    // The root category tree
    private lateinit var rootCategoryTree: CategoryTreeSerializable
    /**
     * Category picked in the tree, after duplicateId redirection. While it is null, the packages
     * observer uses id 1 and so skips the limit check.
     */
    private var chosenCategory: CategoryTreeSerializable? = null
    /**
     * Found by slug whenever a category tree arrives. When the chosen category has this id, the
     * gender option row is hidden.
     */
    private var girlsDressesAndSkirtsId: Int? = null
    /**
     * Side panel for picking a category. addCategoryFragment creates it only once rootCategoryTree
     * is available.
     */
    private lateinit var adUpsertCategoriesFragment: AdUpsertCategoriesFragment
    private var adUpsertCategoriesFragmentTag: String = ""

    //Category DOM Nodes
    private lateinit var tvAdUpsertCategoryError: TextView
    /**
     * Turned incorrect when a category_id error comes back, and neutral again in
     * setChosenCategory.
     */
    private lateinit var tvAdUpsertCategoryLabel: TextView
    /**
     * Tap target that opens the category picker. generateUpsertParametersResponse hides it while
     * rows are rebuilt and shows it again at the end.
     */
    private lateinit var clAdUpsertCategoryWrapper: ConstraintLayout

    //Filters & Options
    private lateinit var fl2AdUpsertFirstParametersGroup: FlexboxLayout
    /**
     * Generated rows go into the three groups in server order. Entries before the category_id
     * marker go to the first group, those between category_id and location to the second, and
     * those after location to the third. chooseFiltersOptions and the price watcher search only
     * the second group.
     */
    private lateinit var fl2AdUpsertSecondParametersGroup: FlexboxLayout
    private lateinit var fl2AdUpsertThirdParametersGroup: FlexboxLayout

    //Filters Options Choices
    private val adUpsertFiltersOptionsChoices = hashMapOf<String,ArrayList<Any>>()

    //Filter Options Fragment
    private lateinit var filterOptionsFragment: FilterOptionsFragment
    /**
     * Tag for the options side panel. Like the other tags it stays empty unless newInstance
     * received one.
     */
    private var filterOptionsFragmentTag: String = ""

    //Header Parameters
    // The ad to edit if available
    private var adId: Int? = null
    // EITHER null OR regular || dealer OR business
    private var adType: String? = null
    private var adStatus: String? = null
    /**
     * Follows the text of the generated title field and is passed to AdUpsertCategoriesFragment
     * when the category picker opens.
     */
    private var adTitleText: String = ""
    /**
     * Last number submitted in the requirement popup. The code popup shows it in its header, and
     * its resend link requests a new code for it.
     */
    private var confirmationPhoneNumber: String = ""
    /**
     * Reset at each packages response. It is set when a real estate ad has no zone credit left
     * outside the free zone, and it then feeds the flag passed on with the upsert result.
     */
    private var displayCategoryLimitsFragmentAfterUpsert: Boolean = false

    //Popup Windows
    private lateinit var phoneNumberConfirmationRequirementPopupView: View
    /**
     * createPhoneNumberConfirmationRequirementPopupWindow creates it when the current user's
     * hasConfirmedPhoneNumber is null. telephoneRequestResponseEvaluator dismisses it on success,
     * so it must exist before a telephone request answers.
     */
    private lateinit var phoneNumberConfirmationRequirementPopupWindow: PopupWindow
    private lateinit var phoneNumberConfirmationCodeSubmissionPopupView: View
    /**
     * Null while no code popup exists. On a successful request telephoneRequestResponseEvaluator
     * creates one if it is null, and only shows a toast when one exists, for example after a
     * resend.
     */
    private var phoneNumberConfirmationCodeSubmissionPopupWindow: PopupWindow? = null

    //Ad Locations
    private lateinit var tvAdUpsertLocationError: TextView
    /**
     * Location label. It turns incorrect on failures for location, province_id, city_id or
     * district_id, and neutral again when a location is set.
     */
    private lateinit var tvAdUpsertLocationHeader: TextView
    /**
     * Shows the joined titles of the chosen region, city, district and Sofia sub-city. Its text is
     * compared with the lorem_ipsum placeholder to tell whether a location has been chosen.
     */
    private lateinit var tvAdUpsertLocationContent: TextView
    /**
     * Exact location row. It is shown only for categories under the real estate branch that are
     * not the refugees category.
     */
    private lateinit var clAdUpsertExactLocation: ConstraintLayout
    /**
     * Shows the choose text when no exact point is set, and the change text after a point is
     * finalized or restored.
     */
    private lateinit var tvAdUpsertExactLocationChoiceType: TextView
    /**
     * addLocationFragment recreates it for each stage; its communicator delivers the primary and
     * secondary picks.
     */
    private lateinit var locationFragment: LocationFragment
    private var locationFragmentTag: String = ""
    private lateinit var adUpsertExactLocationFragment: AdUpsertExactLocationFragment
    private var adUpsertExactLocationFragmentTag: String = ""
    /**
     * First-level pick, either a region or a city. It preselects the picker and is passed as
     * parent to the second stage. Changing it to a different id clears chosenSecondaryLocation.
     */
    internal var chosenPrimaryLocation: LocationSerializable? = null
    /**
     * Second-level pick under chosenPrimaryLocation. Its title is stored for the next new ad after
     * a successful creation.
     */
    private var chosenSecondaryLocation: LocationSerializable? = null
    /**
     * These four fields hold the location that is actually submitted, and setChosenLocation writes
     * them. A main pick sets either the region or the city and clears the district. A secondary
     * pick under a region becomes the city. Under a city it becomes the district or, for Sofia,
     * the Sofia sub-city.
     */
    private var chosenRegionLocation: LocationSerializable? = null
    private var chosenDistrictLocation: LocationSerializable? = null
    private var chosenCityLocation: LocationSerializable? = null
    private var chosenSofiaCityLocation: LocationSerializable? = null
    private var chosenPrimaryCoordinates: Coordinates? = null
    /**
     * Holds latitude, longitude and an int flag, which is sent as exact_coordinates. The exact
     * location fragment sets the flag to 1. toggleExactLocation and the delete action clear the
     * whole triple.
     */
    private var locationExactCoordinates: Triple<Double,Double,Int>? = null

    //Camera & Gallery Result Launchers
    private lateinit var cameraResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Registered during onViewCreated, before the fragment is started, as the Activity Result API
     * requires.
     */
    private lateinit var galleryResultLauncher: ActivityResultLauncher<Intent>

    //General
    private var isSideNavigationFragmentAdded: Boolean = false
    /**
     * The val fixes only the list reference; entries can still be added or removed.
     * Keys of inline option lists whose parameter has watch set. These are rebuilt on every form
     * generation.
     */
    private val bazaarViewListAdapterKeysToWatch: ArrayList<String> = ArrayList<String>()
    /**
     * True from edit-mode buildInitialData until the next getCategoryParamsBuilderQueryParams
     * call. That call returns the stored ad parameters instead of reading the rows, then clears
     * this flag and existingAdParameters. setChosenCategory also reads it to show the exact
     * location row.
     */
    private var isInitialUpdate: Boolean = false
    /**
     * Set when addCategoryFragment or setSuggestedCategory sends a category tree request, so a
     * second call before the tree arrives sends no further request. It is cleared once the tree is
     * used.
     */
    private var hasAlreadyRequiredManualCategoryTreeCreation: Boolean = false
    /**
     * Last location and phone saved after a successful creation, read from disk only for new ads.
     * Its phone fills an empty phone field.
     */
    private var adUpsertFormUserDataSerializable: AdUpsertFormUserDataSerializable? = null
    // The values to be used as initiators if the ad is editable
    private var existingAdParameters: HashMap<String, SealedAdValueData<*>>? = null
    /**
     * Set while a real estate limit is pending. It blocks the default upsert at the end of the
     * packages observer.
     * While this is false, a successful upsert never requests the real-estate step.
     */
    private var shouldTriggerRealEstateEdgeCase: Boolean = false
    // DEALING WITH INTERNAL ERRORS I CAUGHT
    private var internalTempType: String = ""
    /**
     * Answer of the category limits evaluation. While the real estate edge case applies, true
     * sends use_prepaid 1 and false sends 2.
     */
    private var usePrepaidCategoryLimitsPackage: Boolean = false
    /**
     * In this class it appears only in the image counter text.
     */
    private val maxAllowedImages: Int = 18
    /**
     * Filled by the active-ads count response; when it is greater than 0 the user_type row is
     * hidden. It stays null if that request failed.
     */
    private var myActiveAdsCount: Int? = null
    /**
     * Shared extractor that reads gallery results, resizes camera images and deletes local copies.
     */
    private var androidFileExtractor = AndroidFileExtractor()

    /**
     * Sets up views, view models, launchers and observers, then branches on savedInstanceState. A
     * fresh start requests the category tree and the current user. The user observer asks for the
     * active-ad count, and the count observer calls buildInitialData, so the form is first built
     * once myActiveAdsCount is known. A restore instead rebuilds the parameter map from the
     * Bundle, hands it to the communicator view model and removes this fragment.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        currentActivity = requireActivity()
        currentContext = requireContext()
        currentView = requireView()

        // Kept local: the closures below capture it, and updateRequestTrigger receives it as a
        // parameter.
        val adsViewModel = AdsViewModel(currentContext)
        userViewModel = UserViewModel(currentContext)
        packagesViewModel = PackagesViewModel(currentContext)
        categoryViewModel = CategoryViewModel(currentContext)
        uploadViewModel = UploadViewModel(currentContext)
        dictionaryViewModel = DictionaryViewModel(currentContext)
        androidImageCache = AndroidImageCache(currentContext)


        // Looked up in the activity layout, not in this fragment's view, so the host activity must
        // provide these ids.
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

        // Asks the scroll view's parents not to intercept its touch events.
        svAdUpsert.requestDisallowInterceptTouchEvent(true)

        tvAdUpsertExactLocationChoiceType = view.findViewById(R.id.tv_ad_upsert_exact_location_choice_type)

        llLocalBottomFeedback = view.findViewById(R.id.ll_local_bottom_feedback)
        tvLocalBottomFeedback = view.findViewById(R.id.tv_local_bottom_feedback)


        rvAdUpsertImages.layoutManager = GridLayoutManager(currentContext, 4, GridLayoutManager.VERTICAL, false)

        // The adapter receives the same imagesList and imagesRotationsMap objects that this
        // fragment holds.
        adUpsertImageListAdapter = AdUpsertImageListAdapter(currentContext, imagesList, imagesRotationsMap)

        // Drag-and-drop forwards the from and to positions to the adapter, which performs the
        // move.
        val imageMoveCallback = AdUpsertImageMoveCallback(object : AdUpsertImageMoveListener {
            override fun onItemMoved(fromPosition : Int, toPosition : Int) {
                adUpsertImageListAdapter.onItemMoved(fromPosition, toPosition)
            }
        })

        val itemTouchHelper = ItemTouchHelper((imageMoveCallback))

        itemTouchHelper.attachToRecyclerView(rvAdUpsertImages)

        rvAdUpsertImages.adapter = adUpsertImageListAdapter

        // Attaches the handlers that open image settings and the add-image sheet to this adapter's
        // communicator.
        loadAdUpsertImageListAdapterObservers()




        // Observers here use the host activity as their LifecycleOwner, except the side-navigation
        // flag observer. The cast throws if the
        // fragment's context does not implement LifecycleOwner.
        uploadViewModel.uploadResponseMutableData.observe(context as LifecycleOwner) { formattedResponsePair ->
            imageUploadResponseEvaluator(formattedResponsePair)
        }

        // The camera writes the photo to cameraTemporaryFile. This callback turns it upright from
        // its EXIF orientation, shrinks it to the extractor's maximum size and overwrites the file
        // with a quality-100 JPEG. It then uploads the file and records its path for deletion
        // after creation.
        cameraResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()){result->
            try {
                val filePath = cameraTemporaryFile.path


                // decodeFile returns null when the file holds no decodable image; the null check
                // below then skips the resize and the upload.
                var bitmap = BitmapFactory.decodeFile(filePath)

                val exif = ExifInterface(filePath)

                // ORIENTATION_UNDEFINED is the fallback when the file has no orientation tag. It
                // matches none of the cases, so the bitmap stays as decoded.
                val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED
                )

                // Only the three pure rotations are handled; flips and other orientation values
                // leave the bitmap unchanged.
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
                    // Fresh extractor instances are created here only to read the size bounds; the
                    // resize itself uses the shared instance.
                    val maxWidth = AndroidFileExtractor().maxWidth
                    val maxHeight = AndroidFileExtractor().maxHeight

                    var resizedBitmap = bitmap

                    // Resizes when either side exceeds its bound; a bitmap within both bounds is
                    // written back at its own size.
                    if (bitmap.width > maxWidth || bitmap.height > maxHeight) {
                        resizedBitmap = androidFileExtractor.resize(bitmap, maxWidth, maxHeight)
                    }

                    // The image is encoded to bytes first, so the temporary file can be replaced
                    // with the rotated and resized version.
                    val bos = ByteArrayOutputStream()
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                    val bitmapData = bos.toByteArray()

                    // Write the compressed bytes back to the temporary file
                    val fos = FileOutputStream(cameraTemporaryFile)

                    // The file must be fully written and closed before imageUploadRequest reads
                    // it.
                    fos.write(bitmapData)

                    fos.flush()

                    fos.close()


                    // The upload answer arrives later in imageUploadResponseEvaluator, which
                    // appends the returned URL and refreshes the counter.
                    imageUploadRequest(cameraTemporaryFile, cameraTemporaryFile.name)


                    // Recorded so that creationResponseEvaluator can delete this local file after
                    // the ad is created.
                    newImagesLocalPaths.add(cameraTemporaryFile.path)

                }

            } catch (t: Throwable) {
                throw t
            }

        }

        // Gallery results go to galleryIntentResultEvaluator, which uploads each picked file.
        galleryResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()){result->
            galleryIntentResultEvaluator(result)
        }


        // Keeps the latest tree delivered by this LiveData; a null first element leaves the
        // current tree unchanged.
        categoryViewModel.categoryTreeSerializableMutableList.observe(context as LifecycleOwner) { formattedResponsePair ->
            if (formattedResponsePair.first != null) {
                rootCategoryTree = formattedResponsePair.first!!

                // Recomputed with each tree, so the gender-row rule in
                // generateUpsertParametersResponse compares against the current id.
                girlsDressesAndSkirtsId = rootCategoryTree.findIdBySlug(getString(R.string.categories_girls_dresses_and_skirts_slug))

            }

        }

        categoryViewModel.upsertParametersResponseMutableData.observe(context as LifecycleOwner) { formattedResponsePair ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                // The enclosing check lets a response through only while this fragment is at least
                // RESUMED. A parameter list then rebuilds the form, and an error shows its text in
                // the banner.
                if (formattedResponsePair.first != null) {
                    generateUpsertParametersResponse(formattedResponsePair.first!!)

                } else if (formattedResponsePair.second != null) {
                    displayLocalBottomFeedback(formattedResponsePair.second!!)

                }

            }

        }


        // Opens the category picker. When the tree is not available yet, the first tap only starts
        // loading it.
        clAdUpsertCategoryWrapper.setOnClickListener{
            addCategoryFragment()

        }


        // Child fragments can update this flag through the activity-scoped communicator.
        // addCategoryFragment reads it to block a second picker.
        adUpsertSubmissionFragmentCommunicatorViewModel.changeIsSideNavigationFragmentAddedBooleanMutableLiveData.observe(viewLifecycleOwner) { isFragmentAdded ->
            isSideNavigationFragmentAdded = isFragmentAdded

        }

        // buildInitialData runs after every count response, whatever the outcome, so a failed
        // count only leaves myActiveAdsCount unset.
        adsViewModel.viewMyActiveAdsCountMutableData.observe(context as LifecycleOwner) { responseData ->
            if (responseData.first != null) {
                myActiveAdsCount = responseData.first

            } else if (responseData.second != null) {
                displayLocalBottomFeedback(responseData.second!!)

            }

            buildInitialData()

        }


        // A null hasConfirmedPhoneNumber opens the phone confirmation popup. The active-ad count
        // is requested in every case, so the form loads even while that popup is open or when the
        // user request failed.
        userViewModel.currentUserResponseMutableSerializable.observe(context as LifecycleOwner) { responseData ->
            if (responseData.first != null) {


                if (responseData.first!!.hasConfirmedPhoneNumber == null) {
                    createPhoneNumberConfirmationRequirementPopupWindow()

                }

            }

            adsViewModel.viewMyActiveAdsCount()

        }


        // Answers to a phone number submission go to telephoneRequestResponseEvaluator.
        userViewModel.telephoneRequestMutableData.observe(context as LifecycleOwner) { formattedResponsePair ->
            telephoneRequestResponseEvaluator(formattedResponsePair)

        }


        // Answers to a confirmation code submission go to telephoneConfirmationResponseEvaluator.
        userViewModel.telephoneConfirmationMutableData.observe(context as LifecycleOwner) { formattedResponsePair ->
            telephoneConfirmationResponseEvaluator(formattedResponsePair)

        }


        clAdUpsertExactLocation = view.findViewById(R.id.cl_ad_upsert_exact_location)
        // Opens the location picker at the main stage.
        view.findViewById<ConstraintLayout>(R.id.cl_ad_upsert_location)
            .setOnClickListener {
                addLocationFragment(LocationStageTypeEnum.MAIN)
                
            }

        clAdUpsertExactLocation.setOnClickListener {
            // The exact location fragment gets the displayed location text, or null while it still
            // shows the lorem_ipsum placeholder, plus the current latitude and longitude if any.
            // Example: locationExactCoordinates (42.7, 23.3, 1) passes Pair(42.7, 23.3).
            adUpsertExactLocationFragment = AdUpsertExactLocationFragment.newInstance(
                if (tvAdUpsertLocationContent.text.toString() != view.context.getString(R.string.lorem_ipsum)) tvAdUpsertLocationContent.text.toString() else null,locationExactCoordinates?.let {
                Pair(it.first, it.second)
            }
            )

            // Added to the bottom container. visuallyHideBottomNavigation removes it when the
            // screen reports close, delete or finalize.
            currentActivity.supportFragmentManager.beginTransaction().
            add(
                R.id.fcv_bottom_navigation,
                adUpsertExactLocationFragment,
                adUpsertExactLocationFragmentTag
            ).commit()


            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, currentActivity.findViewById<ConstraintLayout>(R.id.cl_generic))


            genericViewFunctionalities.hideKeyboard(currentActivity, view)

            // Observers are attached to the new instance's communicator on every tap of this row.
            loadAdUpsertExactLocationFragmentObservers(adUpsertExactLocationFragment)


        }





        // The limits evaluation answer stores the prepaid choice, then sends the request: an
        // update when editing, a create otherwise. getAdUpsertQueryParams adds use_prepaid only
        // while shouldTriggerRealEstateEdgeCase is still true.
        genericViewFunctionalities.communicatorViewModel.adUpsertCategoryLimitsEvaluationResponseMutableLiveData.observe(context as LifecycleOwner){ sufficientLimitsBooleanFlag ->
            usePrepaidCategoryLimitsPackage = sufficientLimitsBooleanFlag

            if (adId != null) {
                // savedInstanceState here is the Bundle captured from onViewCreated;
                // updateRequestTrigger only logs whether it was non-null.
                updateRequestTrigger(adsViewModel, savedInstanceState, "category-limits-edge-case")

            } else {
                adsViewModel.create(getAdUpsertQueryParams(true))

            }

        }




        // Runs after each save or update tap and decides whether real estate limits block the
        // normal request. When a limit popup is shown, or a request is sent from inside the
        // checks, shouldTriggerRealEstateEdgeCase stays true and the default request at the end is
        // skipped. Otherwise the default update or create goes out.
        packagesViewModel.currentlyActivePackagesResponseMutableData.observe(context as LifecycleOwner) { responseData ->
            shouldTriggerRealEstateEdgeCase = false

            // Both flags are reset first, so each tap starts from a new decision.
            displayCategoryLimitsFragmentAfterUpsert = false

            if (responseData.first != null) {
                // A chosen Sofia sub-city replaces the Sofia city id here, in the same way as in
                // the submitted city_id.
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
                // Only a main region pick sets chosenRegionLocation; a main city pick leaves this
                // null.
                val regionId: Int? = if (chosenRegionLocation != null) chosenRegionLocation!!.id else null

                val categoryId: Int = if (chosenCategory != null) {
                    chosenCategory!!.id
                } else {
                    // No category chosen
                    1
                }



                // Limits are checked only when both a category and a city are set; otherwise
                // control falls through to the default request below.
                if (categoryId != 1 && cityId != null) {

                    // The response pair holds the package counters first and the counter settings
                    // second.
                    val packagesCountersData = responseData.first!!.first
                    val packagesCountersSettingsData = responseData.first!!.second

                    // The loop below looks for the real estate id in the list returned for the
                    // chosen category.
                    val parentCategoriesList = rootCategoryTree.findFamilyTreeById(categoryId)

                    if (parentCategoriesList != null) {

                        val realEstateCategoryId = rootCategoryTree.findIdBySlug(getString(R.string.categories_real_estate_slug))
                        val refugeesCategoryId = rootCategoryTree.findIdBySlug(getString(R.string.categories_refugees))

                        // Refugee ads should never be limited
                        if (refugeesCategoryId == null || refugeesCategoryId != categoryId) {

                            // At most one real estate match is handled. The break after the match
                            // ends the loop whether or not a limit applied.
                            for (ancestorCategoryIndex in parentCategoriesList.indices) {
                                val ancestorCategoryId = parentCategoriesList[ancestorCategoryIndex].id

                                if (realEstateCategoryId != null && realEstateCategoryId == ancestorCategoryId) {

                                    val realEstateAdsCounter = packagesCountersSettingsData.realEstateAdsLimitsCounter

                                    // Limits apply once the counter reaches 3. Example: with a
                                    // counter of 2 nothing is set, the loop breaks and the default
                                    // request goes out.
                                    if (realEstateAdsCounter >= 3) {
                                        var remainingAdsLimit = 0

                                        // Zone by city: 1 for Sofia, 2 for Burgas, Varna or
                                        // Plovdiv, and 3 for anything else.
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


                                        // A limit is assumed to apply until the region check below
                                        // says otherwise.
                                        shouldTriggerRealEstateEdgeCase = true

                                        // Regions in zoneFourFreeRegions are exempt. Zone 4
                                        // matches neither branch below, the flag is false again,
                                        // and the default request is sent.
                                        if (packagesCountersSettingsData.zoneFourFreeRegions.contains(regionId)) {
                                            shouldTriggerRealEstateEdgeCase = false
                                            districtId = 4
                                        }

                                        // True when the ad's zone, or a lower-numbered zone, still
                                        // has limit3 credit. Example: zone 3 with limit3Zone1 = 0
                                        // and limit3Zone2 = 2 passes, and remainingAdsLimit below
                                        // becomes 2.
                                        if (districtId == 1 && packagesCountersData.limit3Zone1 > 0
                                            || districtId == 2 && (packagesCountersData.limit3Zone1 > 0 || packagesCountersData.limit3Zone2 > 0)
                                            || districtId == 3 && (packagesCountersData.limit3Zone1 > 0 || packagesCountersData.limit3Zone2 > 0 || packagesCountersData.limit3Zone3 > 0)
                                        ) {
                                            // Prefer the lowest zone that still has limits left
                                            remainingAdsLimit = when (districtId) {
                                                2 -> if (packagesCountersData.limit3Zone1 > 0) 1 else districtId
                                                // Example: zone 3 with no credit in zones 1 or 2
                                                // falls back to 3, which the condition above
                                                // guarantees still has credit.
                                                3 -> if (packagesCountersData.limit3Zone1 > 0) 1
                                                    else if (packagesCountersData.limit3Zone2 > 0) 2 else districtId
                                                else -> districtId
                                            }

                                            // Shows the limit popup with the chosen zone number.
                                            // No request is sent here, and because the flag stays
                                            // true the default request below is skipped as well.
                                            genericViewFunctionalities.setLimitsResponsePopupWindow(currentContext, clGeneric, currentView,
                                                currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let {
                                                    it as LayoutInflater
                                                }.inflate(R.layout.popup_window_user_ads_limit, null), remainingAdsLimit)

                                            break

                                        } else if (districtId != 4) {
                                            // No zone usable for this ad has credit left. The
                                            // limits fragment is to be shown after the upsert, and
                                            // the request is sent right here.
                                            displayCategoryLimitsFragmentAfterUpsert = true

                                            if (adId != null) {
                                                // When editing, an update is sent instead of the
                                                // create below, and the loop ends.
                                                updateRequestTrigger(adsViewModel, savedInstanceState, "category-limits-edge-case-2")
                                                break
                                            }

                                            // Still inside the loop; the break after this block
                                            // ends it. The create carries use_prepaid because the
                                            // flag is still true.
                                            adsViewModel.create(getAdUpsertQueryParams(true))
                                        }
                                    }

                                    break
                                }

                            }

                        }

                    }

                }

            }

            // Default path. It is reached with the flag false when no limit applied, the category
            // or city was missing, the counter was below 3, or the region was in the free zone.
            if (!shouldTriggerRealEstateEdgeCase) {

                if (adId != null) {
                    updateRequestTrigger(adsViewModel, savedInstanceState, "default")

                } else {
                    adsViewModel.create(getAdUpsertQueryParams(true))

                }

            }

        }



        // Both buttons start with the packages request; the packages observer then chooses between
        // create and update by adId.
        view.findViewById<LinearLayout>(R.id.ll_ad_upsert_save)
            .setOnClickListener{
                packagesViewModel.currentlyActivePackages()

            }


        view.findViewById<LinearLayout>(R.id.ll_ad_upsert_update)
            .setOnClickListener{
                packagesViewModel.currentlyActivePackages()

            }


        // Creation results go to creationResponseEvaluator, update results to
        // updateResponseEvaluator.
        adsViewModel.creationResponseMutableData.observe(context as LifecycleOwner) { responseData ->
            creationResponseEvaluator(responseData)

        }


        adsViewModel.updateResponseMutableData.observe(context as LifecycleOwner) { responseData ->
            updateResponseEvaluator(responseData)

        }


        // Restore path, where the form is not rebuilt. Parameter values are read back from the
        // parallel lists written by onSaveInstanceState and handed to the communicator with adId
        // and adType. This fragment then removes itself.
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is missing, and onSaveInstanceState writes adId only
            // when it is non-null, so a new ad comes back as 0.
            adId = savedInstanceState.getInt("adId")
            adType = savedInstanceState.getString("adType")

            // These four lists have one entry per key at the same index, as written by
            // onSaveInstanceState.
            val categoryParamKeyList = savedInstanceState.getStringArrayList("categoryParamKeyList")
            val categoryParamValueStringList = savedInstanceState.getStringArrayList("categoryParamValueStringList")
            val categoryParamValueIntList = savedInstanceState.getIntegerArrayList("categoryParamValueIntList")
            val categoryParamValueBooleanList = savedInstanceState.getIntegerArrayList("categoryParamValueBooleanList")

            val parametersMap = HashMap<String, SealedAdValueData<*>>()

            if (categoryParamKeyList != null && categoryParamValueStringList != null && categoryParamValueIntList != null && categoryParamValueBooleanList != null) {
                for (i in 0 until categoryParamKeyList.size) {
                    // Each index uses the first non-null value, checking string, then int, then
                    // boolean. Example: key price saved with int 500 and a null string gives
                    // AdIntValueData(500); three nulls give AdUnitValueData.
                    if (categoryParamValueStringList[i] != null) {
                        parametersMap[categoryParamKeyList[i]] = SealedAdValueData.AdStringValueData(categoryParamValueStringList[i] as String)

                    } else if (categoryParamValueIntList[i] != null) {
                        parametersMap[categoryParamKeyList[i]] = SealedAdValueData.AdIntValueData(categoryParamValueIntList[i] as Int)

                    } else if (categoryParamValueBooleanList[i] != null) {
                        // Booleans were stored as 1 or 0, so 1 restores true and 0 restores false.
                        parametersMap[categoryParamKeyList[i]] = SealedAdValueData.AdBooleanValueData(categoryParamValueBooleanList[i] == 1)

                    } else {
                        parametersMap[categoryParamKeyList[i]] = SealedAdValueData.AdUnitValueData(Unit)

                    }

                }

            }



            val picturesList = ArrayList<Pair<String, Int>>()

            val imageIndexList = savedInstanceState.getStringArrayList("imageIndexList")
            val imageRotationValueList = savedInstanceState.getIntegerArrayList("imageRotationValuesList")

            if (imageIndexList != null && imageRotationValueList != null) {
                for (i in 0 until imageIndexList.size) {
                    // imageIndexList holds URLs, not indexes; index i of both lists forms one URL
                    // and rotation pair.
                    picturesList.add(Pair(imageIndexList[i], imageRotationValueList[i]))

                }

            }

            // pics is set even when no images were saved, as an empty list.
            parametersMap["pics"] = SealedAdValueData.AdPicturesValueData(picturesList)



            // List parameters were stored under their own keys. This pair of lists names those
            // keys and says whether each list holds ints or strings.
            val categoryParamListKeyList = savedInstanceState.getStringArrayList("categoryListParamKeyList")
            val categoryParamListKeyTypeList = savedInstanceState.getStringArrayList("categoryListParamKeyTypeList")

            if (categoryParamListKeyList != null && categoryParamListKeyTypeList != null) {
                for (i in 0 until categoryParamListKeyList.size) {

                    if ("ints" == categoryParamListKeyTypeList[i]) {
                        val categoryParamListIntList = savedInstanceState.getIntegerArrayList(categoryParamListKeyList[i])

                        if (categoryParamListIntList != null) {
                            // List entries are added after the scalar pass, so they replace the
                            // AdUnitValueData that the same key received from the scalar lists.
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

            // Defaults to category 1 when no category_id was saved.
            if (parametersMap["category_id"] == null) {
                parametersMap["category_id"] = SealedAdValueData.AdIntValueData(1)

            }


            // adId was just set from getInt, so the non-null assertion holds here.
            adUpsertSubmissionFragmentCommunicatorViewModel.triggerParametersDataExtraction(adId!!, adType, parametersMap)

            currentActivity.supportFragmentManager.beginTransaction().
            remove(this).commit()


        } else {
            // Fresh start. The tree callback stores the tree and the gender-row id, and
            // currentUser starts the chain that ends in buildInitialData.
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

    /**
     * Writes the form as parallel lists, because a Bundle stores lists of a single type. It writes
     * the keys, plus string, int and boolean value lists of equal length, then separate entries
     * for list-valued parameters. It calls getCategoryParamsBuilderQueryParams, which in edit mode
     * before any rebuild returns existingAdParameters and clears it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // A missing adId is not written; the restore reads it back as 0.
        if ( adId !== null ) {
            outState.putInt("adId", adId!!)
        }

        if ( adType !== null ) {
            outState.putString("adType", adType!!)
        }

        val imageIndexes = ArrayList<String>()
        val imageRotationValues = ArrayList<Int>()

        // A missing rotation entry is saved as 0.
        for( controlIndex in 0 until imagesList.size ) {
            val oldImageUrl = imagesList[controlIndex]

            imageIndexes.add(oldImageUrl)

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
        val categoryParamBooleanValueList = ArrayList<Int?>()

        // Every key adds exactly one entry to each value list, which keeps the indexes aligned.
        // Values of any other kind, such as lists, doubles or pictures, get three nulls and
        // restore as AdUnitValueData unless a later entry replaces them.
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

        // Location keys are appended after the form keys. If a form key has the same name, both
        // appear in the lists, and on restore the later location entry wins.
        categoryParamKeyList.add("province_id")
        // province_id is the region when one is picked, else the city itself, matching
        // getAdUpsertQueryParams.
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
            // Sofia uses the sub-city id when one is picked.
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

        // Second pass: list-valued parameters are written under their own key, with a parallel
        // list giving each key's element type.
        val categoryParamArrayKeyList = ArrayList<String>()
        val categoryParamArrayKeyTypeList = ArrayList<String>()

        for ( categoryParam in categoryFormsParams ) {

            val key = categoryParam.key
            val value = categoryParam.value

            when(value) {
                is SealedAdValueData.AdArrayOfStringsValueData -> {
                    // putStringArrayList needs an ArrayList, so the value is cast to one here.
                    outState.putStringArrayList(key, value.value as ArrayList<String>)
                    categoryParamArrayKeyList.add(key)
                    categoryParamArrayKeyTypeList.add("strings")
                }
                is SealedAdValueData.AdArrayOfIntsValueData -> {
                    outState.putIntegerArrayList(key, value.value as ArrayList<Int>)
                    categoryParamArrayKeyList.add(key)
                    categoryParamArrayKeyTypeList.add("ints")
                }
                else -> {}
            }
        }

        outState.putStringArrayList("categoryListParamKeyList", categoryParamArrayKeyList)
        outState.putStringArrayList("categoryListParamKeyTypeList", categoryParamArrayKeyTypeList)
    }

    /**
     * Called from the active-ads count observer. In edit mode it applies the ad's category and
     * resolves its stored location ids through the dictionary view model. It also restores images
     * and exact coordinates. In create mode it hides the update button, requests the base
     * parameter list for category 1 and restores the last saved location. One edit-mode branch
     * returns early after making its own triggerDisplay call.
     */
    private fun buildInitialData() {
        if (existingAdParameters != null) {
            // The stored values, kept here: the first parameters request below (setSuggestedCategory) uses and clears the field.
            val existingAdParameters = this.existingAdParameters
            // Edit mode keeps only the update button.
            currentView.findViewById<LinearLayout>(R.id.ll_ad_upsert_save).visibility = View.GONE
            // Makes the next getCategoryParamsBuilderQueryParams call send the stored parameters,
            // so the first parameter request reflects the ad as saved.
            isInitialUpdate = true
            if(existingAdParameters!!["category_id"] != null){
                // If the tree is not loaded yet, setSuggestedCategory requests it and applies the
                // category from its callback.
                setSuggestedCategory((existingAdParameters!!["category_id"] as SealedAdValueData.AdIntValueData).value)
            }
            // province_id and city_id are used only when they are plain ints; any other kind makes
            // them null, and the location restore is skipped.
            val province = if(existingAdParameters!!["province_id"] != null && existingAdParameters!!["province_id"]!! is SealedAdValueData.AdIntValueData){
                (existingAdParameters!!["province_id"] as SealedAdValueData.AdIntValueData).value
            } else {
                null
            }
            val city = if(existingAdParameters!!["city_id"] != null && existingAdParameters!!["city_id"] is SealedAdValueData.AdIntValueData){
                (existingAdParameters!!["city_id"] as SealedAdValueData.AdIntValueData).value
            } else {
                null
            }
            // district_id is read as an int whenever it is present and not AdUnitValueData.
            val district = if(existingAdParameters!!["district_id"] != null && existingAdParameters!!["district_id"] !is SealedAdValueData.AdUnitValueData){
                (existingAdParameters!!["district_id"] as SealedAdValueData.AdIntValueData).value
            } else {
                null
            }
            if(province != null && city != null) {
                // When province and city are equal, the main location is itself a city. Different
                // ids mean a region, except for Sofia, whose parts are also cities. Example:
                // province 5 with city 5 gives a city, province 5 with city 12 gives a region, and
                // province Sofia with city 40 gives a city.
                val isSofia = province == dictionaryViewModel.SOFIA_CITY_IDENTIFIER
                val isCity = if(province != city) {
                    province == dictionaryViewModel.SOFIA_CITY_IDENTIFIER
                } else {
                    true
                }
                /**
                 * Setup region observer for getting the region location
                 */
                dictionaryViewModel.regionLocationSerializableMutableData.observe(context as LifecycleOwner) {
                    // A region lookup fills the secondary location as the city under the chosen
                    // region.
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
                    // A city lookup fills the secondary location as a district or, under Sofia, as
                    // the Sofia sub-city.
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
                    // The main location arrives first, and this observer picks the second lookup.
                    // A city with a stored district looks up that district under the city. A
                    // region, or Sofia with a different city id, looks up the city under the
                    // province.
                    if (it.first != null) {
                        chosenPrimaryLocation = it.first
                        setChosenLocation(LocationStageTypeEnum.MAIN, chosenPrimaryLocation!!)

                        if(isCity && district != null){
                            dictionaryViewModel.getCityLocationById(city, district)
                        } else if(!isCity || isSofia && province != city) {
                            // The branch condition reads !isCity || (isSofia && province != city).
                            // Example: province Sofia, city 40 and no district takes this branch.
                            dictionaryViewModel.getRegionLocationById(province, city)
                        }
                    } else if (it.second != null) {
                        displayLocalBottomFeedback(it.second!!)
                    }
                }
                // Abroad is not looked up. Both levels are built locally from the abroad id and
                // text: the region first, then the city under it.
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
                            // The main lookup type follows isCity computed above.
                            LocationTypeEnum.CITY
                        } else {
                            LocationTypeEnum.REGION
                        }
                    )
                }
            }
            // Images come from the pics entry as URL and rotation pairs, and each rotation is
            // stored under its position.
            imagesList.clear()
            val receivedImagesList = if(existingAdParameters!!["pics"] != null){
                (existingAdParameters!!["pics"] as SealedAdValueData.AdPicturesValueData).value
            } else {
                arrayListOf<Pair<String, Int>>()
            }
            for(i in 0 until receivedImagesList.size){
                imagesList.add(receivedImagesList[i].first)
                imagesRotationsMap[i] = receivedImagesList[i].second
            }
            // A new adapter over the refilled list, with its observers attached again.
            rvAdUpsertImages.layoutManager = GridLayoutManager(currentContext, 4, GridLayoutManager.VERTICAL, false)
            adUpsertImageListAdapter = AdUpsertImageListAdapter(currentContext, imagesList, imagesRotationsMap)
            rvAdUpsertImages.adapter = adUpsertImageListAdapter
            loadAdUpsertImageListAdapterObservers()
            // Counter text is built from the left parenthesis, the count, the out-of text,
            // maxAllowedImages and the right parenthesis.
            tvAdUpsertImageCounter.text = getString(R.string.left_parenthesis) + imagesList.size + getString(
                R.string.ad_upsert_image_counter_out_of_text
            ) + maxAllowedImages + getString(R.string.right_parenthesis)

            // lat, long and exact_coordinates must all be present and not AdUnitValueData before
            // any of them is used.
            if(existingAdParameters!!["lat"] != null && !(existingAdParameters!!["lat"]!! is SealedAdValueData.AdUnitValueData) &&
                existingAdParameters!!["long"] != null && !(existingAdParameters!!["long"]!! is SealedAdValueData.AdUnitValueData) &&
                existingAdParameters!!["exact_coordinates"] != null && !(existingAdParameters!!["exact_coordinates"]!! is SealedAdValueData.AdUnitValueData)){
                // lat and long must hold doubles and exact_coordinates an int; any other kind
                // makes these casts throw ClassCastException.
                locationExactCoordinates = Triple((existingAdParameters!!["lat"] as SealedAdValueData.AdDoubleValueData).value,
                    (existingAdParameters!!["long"] as SealedAdValueData.AdDoubleValueData).value,
                    (existingAdParameters!!["exact_coordinates"] as SealedAdValueData.AdIntValueData).value)
                tvAdUpsertExactLocationChoiceType.text = currentContext.getString(R.string.ad_upsert_change)

                /**
                 * Logic for displaying the exact location button
                 * Check if the initial category chosen is a (sub-)category of Real Estate
                 * and if a category is not Refugees -> show the exact location button
                 */
                if(this::rootCategoryTree.isInitialized){
                    // With no chosen category yet, for example while the tree is still loading,
                    // control falls through to the GONE below. setChosenCategory sets the row
                    // again once the category is applied.
                    if(chosenCategory != null){
                        val categoryFamilyParents = rootCategoryTree.findFamilyTreeById(chosenCategory!!.id)
                        if(categoryFamilyParents != null){
                            val realEstateCategoryId = rootCategoryTree.findIdBySlug(getString(R.string.categories_real_estate_slug))
                            val refugeesCategoryId =
                                rootCategoryTree.findIdBySlug(getString(R.string.categories_refugees))
                            if(refugeesCategoryId == null || refugeesCategoryId != chosenCategory!!.id){
                                for(family in categoryFamilyParents) {
                                    if (realEstateCategoryId != null) {
                                        if (realEstateCategoryId == family.id) {
                                            clAdUpsertExactLocation.visibility = View.VISIBLE
                                            // This path returns early, so it calls triggerDisplay
                                            // itself instead of reaching the call at the end.
                                            adUpsertSubmissionFragmentCommunicatorViewModel.triggerDisplay()
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached when the tree is missing, no category is chosen yet, or the category
                // lies outside real estate or is refugees.
                clAdUpsertExactLocation.visibility = View.GONE
            }
        } else {
            // Create mode: the update button is hidden and the base form for category 1 is
            // requested.
            currentView.findViewById<LinearLayout>(R.id.ll_ad_upsert_update).visibility = View.GONE
            val uuidValues = hashMapOf<String, SealedAdValueData<*>>()
            uuidValues["category_id"] = (SealedAdValueData.AdIntValueData(1))
            categoryViewModel.getUpsertParameters(uuidValues)
            // Reads the location and phone saved after the last successful creation, if any.
            adUpsertFormUserDataSerializable = AdUpsertFormUserDataIO(currentContext.filesDir).read()
            if(adUpsertFormUserDataSerializable != null) {
                localStorageLocationSetup(adUpsertFormUserDataSerializable!!)
            }
        }
        // Tells the host, through the communicator, that the form can be shown.
        adUpsertSubmissionFragmentCommunicatorViewModel.triggerDisplay()
    }

    /**
     * Closes the side panel. It slides out with removeFragments as its completion callback, and
     * the overlay fades. The container's child views are removed at once, not after the animation.
     */
    private fun visuallyHideElements() {
        // hide side navigation
        genericViewAnimations.animateSideNavigation(
            false, fcvSideNavigation
        ) { removeFragments() }

        // hide transparent background
        genericViewAnimations.triggerBackgroundAnimation(
            R.color.transparent_100_pct_white, clGeneric
        )

        // remove views
        fcvSideNavigation.removeAllViews()
    }

    /**
     * Closes bottom sheets without a slide animation: the overlay fades and all child fragments
     * are removed right away.
     */
    private fun visuallyHideBottomNavigation() {
        // hide transparent background
        genericViewAnimations.triggerBackgroundAnimation(
            R.color.transparent_100_pct_white, clGeneric
        )

        removeFragments()
    }

    /**
     * When a fragment comes up in the side nav location, we apply some animations.
     */
    private fun addFragmentAnimations() {
        // bring up the navigation from the side
        genericViewAnimations.animateSideNavigation(
            true, fcvSideNavigation
        ) {}
        // trigger transparent background
        genericViewAnimations.triggerBackgroundAnimation(
            R.color.transparent_45_pct_black, clGeneric
        )
    }

    /**
     * Removes every side navigation and bottom navigation fragment that has been added.
     */
    internal fun removeFragments() {

        // remove fragments
        if (this::adUpsertCategoriesFragment.isInitialized) {
            // The isInitialized checks only show that a fragment was created at some point; the
            // removal is committed whether or not it is still added.
            val transaction = currentActivity.supportFragmentManager.beginTransaction()
            transaction.remove(adUpsertCategoriesFragment).commit()
            // isSideNavigationFragmentAdded is cleared only for the categories, location and image
            // settings fragments.
            isSideNavigationFragmentAdded = false
        }

        if (this::locationFragment.isInitialized) {
            val transaction = currentActivity.supportFragmentManager.beginTransaction()
            transaction.remove(locationFragment).commit()
            isSideNavigationFragmentAdded = false
        }

        if (this::adUpsertImageSettingsFragment.isInitialized) {
            val transaction = currentActivity.supportFragmentManager.beginTransaction()
            transaction.remove(adUpsertImageSettingsFragment).commit()
            isSideNavigationFragmentAdded = false
        }

        if (this::filterOptionsFragment.isInitialized) {
            val transaction = currentActivity.supportFragmentManager.beginTransaction()
            transaction.remove(filterOptionsFragment).commit()
        }

        if (this::adUpsertImageSourceSelectionFragment.isInitialized) {
            val transaction = currentActivity.supportFragmentManager.beginTransaction()
            transaction.remove(adUpsertImageSourceSelectionFragment).commit()
        }

        if (this::adUpsertExactLocationFragment.isInitialized) {
            val transaction = currentActivity.supportFragmentManager.beginTransaction()
            transaction.remove(adUpsertExactLocationFragment).commit()
        }
    }

    /**
     * Shows the grid with an adapter built with a fourth argument of true, then starts the upload.
     * imageUploadResponseEvaluator replaces this adapter when the answer arrives.
     */
    private fun imageUploadRequest(
        file: File, fileName: String
    ) {

        rvAdUpsertImages.layoutManager = GridLayoutManager(
            currentContext, 4, GridLayoutManager.VERTICAL, false
        )

        adUpsertImageListAdapter = AdUpsertImageListAdapter(
            currentContext, imagesList, imagesRotationsMap, true
        )
        rvAdUpsertImages.adapter = adUpsertImageListAdapter

        // The camera path passes the temporary file's own name; the gallery path passes the name
        // supplied by the extractor.
        uploadViewModel.upload(file, fileName)
    }

    /**
     * Handles an upload answer: a URL is appended, otherwise the message is shown. The counter and
     * adapter are refreshed in both cases, so the interim adapter from imageUploadRequest is
     * always replaced.
     */
    private fun imageUploadResponseEvaluator(
        response: Pair<String?, String?>
    ) {

        val imageUrl = response.first
        val feedbackMessage = response.second

        if (imageUrl != null) {
            imagesList.add(imageUrl)
        } else if (feedbackMessage != null) {
            displayLocalBottomFeedback(feedbackMessage)
        }

        tvAdUpsertImageCounter.text =
            getString(R.string.left_parenthesis) + imagesList.size.toString() +
                    getString(R.string.ad_upsert_image_counter_out_of_text) +
                    maxAllowedImages.toString() +
                    getString(R.string.right_parenthesis)


        rvAdUpsertImages.layoutManager = GridLayoutManager(
            currentContext, 4, GridLayoutManager.VERTICAL, false
        )

        adUpsertImageListAdapter = AdUpsertImageListAdapter(
            currentContext, imagesList, imagesRotationsMap
        )
        rvAdUpsertImages.adapter = adUpsertImageListAdapter
        loadAdUpsertImageListAdapterObservers()
    }

    /**
     * A null list from the extractor means nothing is uploaded. Each picked file is uploaded
     * separately, and its local path is kept for deletion after creation.
     */
    private fun galleryIntentResultEvaluator(
        activityResult: ActivityResult
    ) {
        // the extractor returns the picked files as a list, or null

        val imgToUploadList: ArrayList<Triple<File, String, String>>? =
            androidFileExtractor.get(currentActivity, currentContext, activityResult, true)

        imgToUploadList?.forEach {
            imageUploadRequest(it.first, it.second)
            newImagesLocalPaths.add(it.first.path)
        }
    }


    /**
     * Closes the source sheet, creates a temporary JPEG in internal storage and passes a content
     * URI for it as EXTRA_OUTPUT. The camera therefore writes the full-size photo there for the
     * result callback.
     */
    private fun addNewImageViaCamera() {

        visuallyHideBottomNavigation()
        var intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // display camera
        cameraTemporaryFile = File.createTempFile("camera_image", ".jpg", currentContext.filesDir)
        // getUriForFile throws IllegalArgumentException unless this authority belongs to a
        // FileProvider declared for the app whose paths cover filesDir.
        val cameraImageUri = FileProvider.getUriForFile(
            currentContext,
            "com.evvito.com.bazarbg.provider",
            cameraTemporaryFile
        )
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)

        cameraResultLauncher.launch(intent)
    }


    /**
     * Opens the picker for images with multiple selection allowed. When no app can handle the
     * intent, the error is logged and recorded in Crashlytics with code T17 instead of crashing.
     */
    private fun addNewImageViaGallery() {
        try {
            visuallyHideBottomNavigation()

            var intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            // allow picking several images at once
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

            galleryResultLauncher.launch(intent)
        } catch (activityNotFoundException: ActivityNotFoundException) {
            Log.d("VELMORE", "AdUpsertSubmissionFragment T17 e : $activityNotFoundException")
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.setCustomKey("app_error_code", "T17")
            firebaseCrashlytics.setCustomKey("type", "image/*")
            firebaseCrashlytics.recordException(activityNotFoundException)
        }
    }

    /**
     * Observers are attached before the sheet is committed, and the overlay darkens while it is
     * open.
     */
    private fun addNewImage() {
        adUpsertImageSourceSelectionFragment =
            AdUpsertImageSourceSelectionFragment.newInstance()
        loadAdUpsertImageSourceSelectionObservers()
        val transaction = currentActivity.supportFragmentManager.beginTransaction()
        transaction.add(
            R.id.fcv_bottom_navigation,
            adUpsertImageSourceSelectionFragment,
            adUpsertImageSourceSelectionFragmentTag
        ).commit()
        // trigger transparent background
        genericViewAnimations.triggerBackgroundAnimation(
            R.color.transparent_45_pct_black, clGeneric
        )
        genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
    }

    /**
     * Opens image settings in the side panel with the list, the rotation map and the tapped
     * position from the adapter's communicator.
     */
    private fun showImageSettings(
        imageDom: ArrayList<String>, rotationDom: HashMap<Int, Int>, position: Int
    ) {
        genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
        adUpsertImageSettingsFragment =
            AdUpsertImageSettingsFragment.newInstance(imageDom, rotationDom, position)
        loadAdUpsertImageSettingsObservers()
        val transaction = currentActivity.supportFragmentManager.beginTransaction()
        transaction.add(
            R.id.fcv_side_navigation,
            adUpsertImageSettingsFragment,
            adUpsertImageSettingsFragmentTag
        ).commit()
        isSideNavigationFragmentAdded = true
        addFragmentAnimations()
    }

    /**
     * Sends the current form values, collected from the rows or from the stored ad, to get a new
     * parameter list. The answer rebuilds the form through the upsertParameters observer.
     */
    private fun getCategoryUpsertParameters() {
        categoryViewModel.getUpsertParameters(
            getCategoryParamsBuilderQueryParams()
        )
    }

    /**
     * Rebuilds every row from the parameter list. Each row is a vertical LinearLayout with the
     * label TextView first, then the input, then the error TextView last. Option pickers instead
     * move the label inside a RelativeLayout. getCategoryParamsBuilderQueryParams and
     * chooseFiltersOptions find inputs by these child positions and by the key and input tags, so
     * the layout order must stay in step with them.
     */
    private fun generateUpsertParametersResponse(response: ArrayList<ParameterKeyData>) {
        // Watched keys are collected again as the rows are built.
        bazaarViewListAdapterKeysToWatch.clear()
        fl2AdUpsertFirstParametersGroup.removeAllViews()
        // The category row is hidden during the rebuild and shown again at the end.
        clAdUpsertCategoryWrapper.visibility = View.GONE
        fl2AdUpsertSecondParametersGroup.removeAllViews()
        fl2AdUpsertThirdParametersGroup.removeAllViews()
        // Group 1 until the category_id marker, then group 2 until location, then group 3.
        var parentHierarchyGroup = 1
        for (i in response.indices) {
            // "category_id" and "location" entries mark the start of the next parameters group
            if ("category_id" == response[i].key) parentHierarchyGroup = 2
            else if ("location" == response[i].key) parentHierarchyGroup = 3
            else {
                val linearLayout = LinearLayout(currentContext)
                linearLayout.id = View.generateViewId()
                val layoutParams: LinearLayout.LayoutParams
                // Price and currency get fixed widths of 200dp and 125dp, so they can share a line
                // in the flexbox; all other rows span the full width.
                if ("price" == response[i].key || "currency" == response[i].key) {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    if ("price" == response[i].key) layoutParams.width =
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200f, resources.displayMetrics).toInt()
                    else if ("currency" == response[i].key) layoutParams.width =
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125f, resources.displayMetrics).toInt()
                } else layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Label margin is 10dp by default and 5dp for rows with options. Group 3 rows get
                // a 12dp bottom margin, and other rows without options get 12dp top and 4dp
                // bottom.
                var topMarginAndPaddingBottomSize = 10f
                if (3 == parentHierarchyGroup) {
                    layoutParams.setMargins(
                        0,
                        0,
                        0,
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
                    )
                } else {
                    if (response[i].options.isEmpty()) {
                        layoutParams.setMargins(
                            0,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt(),
                            0,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics).toInt()
                        )
                    } else topMarginAndPaddingBottomSize = 5f
                }
                linearLayout.orientation = LinearLayout.VERTICAL
                // A boolean without options becomes a single checkbox that carries its own label,
                // so the separate label is hidden.
                val bypassTextViewField =
                    response[i].options.isEmpty() && response[i].type == ParameterKeyTypeEnum.BOOLEAN
                val labelExists = response[i].label != null
                val textView = TextView(currentContext)
                textView.tag = "tv_" + response[i].key + "_label"
                textView.typeface = ResourcesCompat.getFont(currentContext, R.font.opensans400)
                textView.setTextColor(ContextCompat.getColor(currentContext, R.color.gray_2))
                // Required fields end with the colon-and-asterisk text. A null label still
                // produces text here, but that label is hidden below.
                textView.text =
                    response[i].label + if (response[i].required) getString(R.string.colon_and_asterisk) else getString(
                        R.string.colon
                    )
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                val errorTextView = TextView(currentContext)
                // failureResponseEvaluator and the list adapters' events find this view later
                // through the tv_<key>_error tag.
                errorTextView.tag = "tv_" + response[i].key + "_error"
                errorTextView.typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
                errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                errorTextView.setTextColor(ContextCompat.getColor(currentContext, R.color.red_1))
                errorTextView.visibility = View.GONE
                // The label is hidden for the single checkbox, for parameters without a label, and
                // for price_type.
                fun manipulateFieldVisibility() {
                    if (bypassTextViewField || !labelExists || "price_type" == response[i].key) textView.visibility =
                        View.GONE
                }
                manipulateFieldVisibility()
                val textViewLayoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                textViewLayoutParams.bottomMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    topMarginAndPaddingBottomSize, currentContext.resources.displayMetrics
                ).toInt()
                textViewLayoutParams.topMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    topMarginAndPaddingBottomSize, currentContext.resources.displayMetrics
                ).toInt()
                textView.layoutParams = textViewLayoutParams
                // A row without a label gets 40dp of top padding instead.
                if (!labelExists) linearLayout.setPadding(
                    0,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        40f,
                        resources.displayMetrics
                    ).toInt(),
                    0,
                    0
                )
                linearLayout.addView(textView)
                // Text, number and textarea parameters become an EditText tagged with its key and
                // input type, so the value can be collected later.
                if (response[i].input == ParameterKeyInputEnum.TEXT || response[i].input == ParameterKeyInputEnum.NUMBER || response[i].input == ParameterKeyInputEnum.TEXTAREA) {
                    val editText = EditText(currentContext)
                    editText.setTag(R.id.ad_upsert_parameters_tag_key, response[i].key)
                    editText.setTag(R.id.ad_upsert_parameters_tag_input, response[i].input)
                    if (response[i].value != null) editText.setText(response[i].value.toString())
                    // An empty phone field is filled with the phone saved after the last
                    // successful creation.
                    if ("phone" == response[i].key && editText.text.isEmpty() && adUpsertFormUserDataSerializable != null) editText.setText(
                        adUpsertFormUserDataSerializable!!.phoneNumber
                    )
                    if ("video" == response[i].key || "phone" == response[i].key) {
                        editText.setCompoundDrawablesWithIntrinsicBounds(
                            when (response[i].key) {
                                "video" -> R.drawable.ic_youtube
                                "phone" -> R.drawable.ic_phone_gray
                                else -> 0
                            }, 0,
                            0,
                            0
                        )
                        editText.compoundDrawablePadding = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10f,
                            resources.displayMetrics
                        ).toInt()
                        if ("video" == response[i].key) {
                            editText.hint = getString(R.string.ad_upsert_video_hint)
                            // A stored video value is shown after the youtube prefix string. On
                            // submit, getAdUpsertQueryParams cuts a recognized link back to the
                            // id.
                            if (response[i].value != null) editText.setText(
                                getString(
                                    R.string.ad_upsert_youtube_prefix
                                ) + response[i].value
                            )
                        }
                    }
                    if ("price" == response[i].key) editText.hint = getString(R.string.ad_upsert_price_hint)
                    if (response[i].input == ParameterKeyInputEnum.TEXT || response[i].input == ParameterKeyInputEnum.NUMBER) editText.background =
                        ContextCompat.getDrawable(
                            currentContext,
                            R.drawable.background_circle_gray_5
                        )
                    else editText.background = ContextCompat.getDrawable(
                        currentContext,
                        R.drawable.background_squircle_gray
                    )
                    // Int fields accept digits only, and real fields also accept dot and comma. A
                    // value such as 12,5 then fails toIntOrNull and is sent as a string.
                    if (ParameterKeyInputEnum.NUMBER == response[i].input) {
                        editText.inputType = InputType.TYPE_CLASS_NUMBER
                        if (response[i].type == ParameterKeyTypeEnum.INT) editText.keyListener =
                            DigitsKeyListener.getInstance("0123456789")
                        else if (response[i].type == ParameterKeyTypeEnum.REAL) editText.keyListener =
                            DigitsKeyListener.getInstance("0123456789.,")
                    } else if (ParameterKeyInputEnum.TEXTAREA == response[i].input) {
                        editText.height = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            150f,
                            resources.displayMetrics
                        ).toInt()
                        editText.maxHeight = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            150f,
                            resources.displayMetrics
                        ).toInt()
                        editText.hint = getString(R.string.ad_upsert_textarea_hint)
                        editText.gravity = Gravity.TOP
                        // While focused, the textarea asks its parents not to intercept touches,
                        // so its own text can scroll inside the form's ScrollView.
                        editText.setOnTouchListener { view, event ->
                            if (editText.hasFocus()) view.parent.requestDisallowInterceptTouchEvent(true)
                            view.performClick()
                            view.onTouchEvent(event)
                        }
                    } else if (ParameterKeyInputEnum.TEXT == response[i].input) {
                        // Phone fields use the phone keyboard but accept digits only.
                        if ("phone" == response[i].key) {
                            editText.inputType = InputType.TYPE_CLASS_PHONE
                            editText.keyListener = DigitsKeyListener.getInstance("0123456789")
                        } else editText.inputType = InputType.TYPE_CLASS_TEXT
                    }
                    editText.setPadding(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 15f,
                            resources.displayMetrics
                        ).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics)
                            .toInt(),
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 15f,
                            resources.displayMetrics
                        ).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics)
                            .toInt()
                    )
                    // Any edit clears this row's error state. Title edits update adTitleText.
                    // Price edits reset the price_type list in the second group to its first item
                    // and store choice 1.
                    editText.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            genericViewAnimations.defineLabelAsNeutral(
                                currentContext, resources.displayMetrics, textView
                            )
                            errorTextView.visibility = View.GONE
                            if ("title" == response[i].key) adTitleText = s.toString()
                            else if ("price" == response[i].key) {
                                // Every child of the second group is cast to LinearLayout, as
                                // built above. The price_type list is the row whose child at index
                                // 1 is a RecyclerView tagged price_type.
                                for (j in 0 until fl2AdUpsertSecondParametersGroup.childCount) {
                                    val nodeLinearLayout =
                                        fl2AdUpsertSecondParametersGroup.getChildAt(j) as LinearLayout
                                    val nodeLinearLayoutChild = nodeLinearLayout.getChildAt(1)
                                    if (nodeLinearLayoutChild is RecyclerView) {
                                        if ("price_type" == nodeLinearLayoutChild.getTag(R.id.ad_upsert_parameters_tag_key)) {
                                            if (nodeLinearLayoutChild.adapter is GenericParametersListAdapter) {
                                                val genericParametersListAdapter =
                                                    nodeLinearLayoutChild.adapter as GenericParametersListAdapter
                                                genericParametersListAdapter.communicatorViewModel.redefineItemSelection(
                                                    0
                                                )
                                                adUpsertFiltersOptionsChoices["price_type"] = arrayListOf(1)
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        override fun afterTextChanged(s: Editable?) {
                        }
                    })
                    // Losing focus hides the keyboard.
                    editText.setOnFocusChangeListener { _, hasFocus ->
                        if (!hasFocus) genericViewFunctionalities.hideKeyboard(
                            currentActivity,
                            currentView
                        )
                    }
                    linearLayout.addView(editText)
                } else if (ParameterKeyInputEnum.CHECKBOX == response[i].input || ParameterKeyInputEnum.RADIO == response[i].input) {
                    // Checked when the value is true or the int 1.
                    if (bypassTextViewField) {
                        val bazaarCheckboxView = BazaarCheckboxView(currentContext)
                        bazaarCheckboxView.setTag(R.id.ad_upsert_parameters_tag_key, response[i].key)
                        bazaarCheckboxView.setTag(R.id.ad_upsert_parameters_tag_input, response[i].input)
                        bazaarCheckboxView.setText(response[i].label.toString())
                        if (response[i].value is Boolean && response[i].value as Boolean) bazaarCheckboxView.check()
                        else if (response[i].value is Int && response[i].value as Int == 1) bazaarCheckboxView.check()
                        linearLayout.addView(bazaarCheckboxView)
                    } else {
                        // Up to 4 options are shown inline, except for model, which opens a side
                        // panel like longer lists do.
                        if (!listOf("model").contains(response[i].key) && response[i].options.count() <= 4) {
                            if ("currency" == response[i].key) {
                                // currency uses a dialog spinner. A value of 2 selects position 1,
                                // and anything else leaves position 0.
                                // getCategoryParamsBuilderQueryParams maps position 0 back to 1
                                // and position 1 to 2.
                                val spinner = Spinner(currentContext, Spinner.MODE_DIALOG)
                                spinner.setTag(R.id.ad_upsert_parameters_tag_key, response[i].key)
                                val layoutParams1 = RelativeLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                                layoutParams1.setMargins(
                                    TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 5f,
                                        currentContext.resources.displayMetrics
                                    ).toInt(),
                                    TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 12f,
                                        currentContext.resources.displayMetrics
                                    ).toInt(),
                                    0,
                                    TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 5f,
                                        currentContext.resources.displayMetrics
                                    ).toInt()
                                )
                                spinner.layoutParams = layoutParams1
                                val padding = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 5f,
                                    currentContext.resources.displayMetrics
                                ).toInt()
                                spinner.setPadding(
                                    padding, 0,
                                    TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 5f,
                                        currentContext.resources.displayMetrics
                                    ).toInt(), 0
                                )
                                spinner.background = ContextCompat.getDrawable(
                                    currentContext,
                                    R.drawable.background_squircle_gray_10
                                )
                                // Returning false lets the spinner handle the touch itself after
                                // the keyboard is hidden.
                                spinner.setOnTouchListener { _, _ ->
                                    genericViewFunctionalities.hideKeyboard(
                                        currentActivity,
                                        currentView
                                    )
                                    false
                                }
                                val optionsList: ArrayList<String?> = ArrayList()
                                for (k in response[i].options.indices) optionsList.add(response[i].options[k].name)
                                val optionsArrayAdapter = ArrayAdapter(
                                    currentContext,
                                    android.R.layout.simple_spinner_dropdown_item,
                                    optionsList
                                )
                                spinner.adapter = optionsArrayAdapter
                                if (response[i].value == 2) spinner.setSelection(1)
                                linearLayout.addView(spinner)
                            } else {
                                linearLayout.setPadding(
                                    0, 0, 0, TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 15f,
                                        resources.displayMetrics
                                    ).toInt()
                                )
                                // Inline options use a horizontal RecyclerView fed by parallel id,
                                // name and selection lists.
                                val recyclerView = RecyclerView(currentContext)
                                val bazaarViewListAdapterIds: ArrayList<Any?> = ArrayList()
                                val bazaarViewListAdapterValues: ArrayList<String> = ArrayList()
                                val bazaarViewListAdapterSelections: ArrayList<Boolean> = ArrayList()
                                // With a list value, an option is selected when its id is in the
                                // list, or when its id is a numeric string whose int is in the
                                // list. Example: option id "7" with value [7] is selected.
                                if (response[i].value is ArrayList<*>) {
                                    val multipleSelectedIds = response[i].value as ArrayList<*>
                                    for (j in response[i].options.indices) {
                                        val id = response[i].options[j].id
                                        bazaarViewListAdapterValues.add(response[i].options[j].name)
                                        bazaarViewListAdapterIds.add(id)
                                        bazaarViewListAdapterSelections.add(
                                            multipleSelectedIds.contains(id)
                                                    || (id is String && id.matches(Regex("[0-9]+"))
                                                    && multipleSelectedIds.contains(id.toInt()))
                                        )
                                    }
                                } else {
                                    // With a single value, a boolean-text id is compared with the
                                    // value's boolean text, or with an int value where 1 means
                                    // true. Otherwise the id must equal the value. Example: id
                                    // "true" with value 1 is selected, and id "false" with value 1
                                    // is not.
                                    for (j in response[i].options.indices) {
                                        val id = response[i].options[j].id
                                        bazaarViewListAdapterValues.add(response[i].options[j].name)
                                        bazaarViewListAdapterIds.add(id)
                                        bazaarViewListAdapterSelections.add(
                                            if (id is String && id.toBooleanStrictOrNull() != null
                                                && response[i].value.toString()
                                                    .toBooleanStrictOrNull() != null
                                            ) id.toBoolean() == response[i].value.toString().toBoolean()
                                            else if (id is String && id.toBooleanStrictOrNull() != null
                                                && response[i].value is Int
                                            ) id.toBoolean() == (response[i].value as Int == 1)
                                            else (id == response[i].value)
                                        )
                                    }
                                }
                                // Users who already have active ads do not see the user_type row;
                                // while the count is unknown, the row stays visible.
                                if (myActiveAdsCount != null && response[i].key == "user_type") {
                                    if (myActiveAdsCount!! > 0) {
                                        textView.visibility = View.GONE
                                        recyclerView.visibility = View.GONE
                                    }
                                }
                                recyclerView.setTag(R.id.ad_upsert_parameters_tag_key, response[i].key)
                                recyclerView.setTag(R.id.ad_upsert_parameters_tag_input, response[i].input)
                                recyclerView.layoutManager = LinearLayoutManager(
                                    currentContext,
                                    LinearLayoutManager.HORIZONTAL, false
                                )
                                val genericParametersListAdapter = GenericParametersListAdapter(
                                    currentContext, bazaarViewListAdapterIds,
                                    bazaarViewListAdapterValues, bazaarViewListAdapterSelections, response[i].input!!,
                                    response[i].key
                                )
                                recyclerView.adapter = genericParametersListAdapter
                                loadAdUpsertBazaarViewListObservers(genericParametersListAdapter)
                                // Ids that are already selected are reported to the adapter's
                                // communicator under this key.
                                val preSelectedIds = ArrayList<Any>()
                                for (j in bazaarViewListAdapterIds.indices) {
                                    if (bazaarViewListAdapterIds[j] != null && bazaarViewListAdapterSelections[j]) preSelectedIds.add(
                                        bazaarViewListAdapterIds[j]!!
                                    )
                                }
                                genericParametersListAdapter.communicatorViewModel.bazaarViewListAdapterItemSelection(
                                    response[i].key, preSelectedIds
                                )
                                // The gender row is hidden for the girls dresses and skirts
                                // category.
                                if (chosenCategory != null && girlsDressesAndSkirtsId != null && chosenCategory!!.id == girlsDressesAndSkirtsId && response[i].key == "gender") {
                                    textView.visibility = View.GONE
                                    recyclerView.visibility = View.GONE
                                }
                                linearLayout.addView(recyclerView)
                                // Watched keys trigger a new parameter request when their
                                // selection changes.
                                if (response[i].watch) bazaarViewListAdapterKeysToWatch.add(response[i].key)
                            }
                        } else {
                            // Longer lists and model get a tappable row showing the current
                            // choice, which opens the options side panel.
                            linearLayout.setPadding(
                                0, 0, 0, TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 15f,
                                    resources.displayMetrics
                                ).toInt()
                            )
                            val relativeLayout = RelativeLayout(currentContext)
                            relativeLayout.setBackgroundResource(R.drawable.ripple_effect_rectangle_white_highlight_default)
                            relativeLayout.setTag(R.id.ad_upsert_parameters_tag_key, response[i].key)
                            relativeLayout.setTag(R.id.ad_upsert_parameters_tag_input, response[i].input)
                            relativeLayout.layoutParams = RelativeLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            val relativeLayoutLinearLayout = LinearLayout(currentContext)
                            relativeLayoutLinearLayout.layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            val contentTextView = TextView(currentContext)
                            contentTextView.tag = "tv_" + response[i].key + "_counter"
                            contentTextView.typeface = ResourcesCompat.getFont(currentContext, R.font.opensans400)
                            // The current value becomes the initial choice list. Values of sizes
                            // are stored as strings and other list items as they are. A non-empty
                            // string or int becomes a one-item list.
                            val contentAssignedArrayList = ArrayList<Any?>()
                            if (response[i].value is ArrayList<*>) {
                                val selectedValues = response[i].value as ArrayList<*>
                                for (j in selectedValues.indices) {
                                    if (arrayOf("sizes").contains(response[i].key)) contentAssignedArrayList.add(
                                        selectedValues[j].toString()
                                    )
                                    else contentAssignedArrayList.add(selectedValues[j])
                                }
                            } else if ((response[i].value is String || response[i].value is Int)
                                && response[i].value.toString().isNotEmpty()
                            ) contentAssignedArrayList.add(response[i].value!!)
                            // Stored only when something is selected; otherwise any earlier choice
                            // for this key stays in the map.
                            if (contentAssignedArrayList.isNotEmpty()) adUpsertFiltersOptionsChoices[response[i].key] =
                                contentAssignedArrayList as ArrayList<Any>
                            var arrowPresence = false
                            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                            contentTextView.setTextColor(ContextCompat.getColor(currentContext, R.color.orange_1))
                            // A single choice shows the matching option name. If no option id
                            // matches, the prompt and arrow are shown instead.
                            if (contentAssignedArrayList.size == 1) {
                                var contentAssignedSingleValue = ""
                                val singleContentAssignedId = contentAssignedArrayList[0]
                                for (k in response[i].options.indices) {
                                    if (singleContentAssignedId == response[i].options[k].id) contentAssignedSingleValue =
                                        response[i].options[k].name
                                }
                                contentTextView.text = contentAssignedSingleValue
                                if (contentTextView.text.isEmpty()) {
                                    contentTextView.text = currentContext.getString(R.string.ad_upsert_choose)
                                    contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                                    contentTextView.setTextColor(ContextCompat.getColor(currentContext, R.color.gray_2))
                                    arrowPresence = true
                                }
                            } else if (contentAssignedArrayList.isEmpty()) {
                                contentTextView.text = currentContext.getString(R.string.ad_upsert_choose)
                                contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                                contentTextView.setTextColor(ContextCompat.getColor(currentContext, R.color.gray_2))
                                arrowPresence = true
                            } else {
                                // Several choices show a plus sign and the count, with an orange
                                // border and bold font for checkbox parameters.
                                contentTextView.text =
                                    currentContext.getString(R.string.lorem_plus) + contentAssignedArrayList.size
                                if (ParameterKeyInputEnum.CHECKBOX == response[i].input) {
                                    contentTextView.background = ContextCompat.getDrawable(
                                        currentContext,
                                        R.drawable.background_border_circle_orange
                                    )
                                    contentTextView.typeface = ResourcesCompat.getFont(currentContext, R.font.opensans700)
                                }
                            }
                            contentTextView.setPadding(
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 10f,
                                    resources.displayMetrics
                                ).toInt(),
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics)
                                    .toInt(),
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 10f,
                                    resources.displayMetrics
                                ).toInt(),
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics)
                                    .toInt()
                            )
                            // The label and the current choice each take half of the row, with
                            // weight 50 out of a weight sum of 100. Both halves share this
                            // LayoutParams object.
                            val textViewParentLinearLayoutLayoutParams = LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.MATCH_PARENT
                            )
                            textViewParentLinearLayoutLayoutParams.weight = 50f
                            val textViewParentLinearLayout = LinearLayout(currentContext)
                            textViewParentLinearLayout.layoutParams = textViewParentLinearLayoutLayoutParams
                            // The label is moved out of the row into the left half, so the
                            // RelativeLayout becomes the row's first child.
                            // getCategoryParamsBuilderQueryParams relies on this to tell these
                            // rows apart from labelled inputs.
                            linearLayout.removeView(textView)
                            textViewParentLinearLayout.addView(textView)
                            val contentTextViewParentLinearLayout = LinearLayout(currentContext)
                            contentTextViewParentLinearLayout.layoutParams = textViewParentLinearLayoutLayoutParams
                            contentTextViewParentLinearLayout.gravity = Gravity.END
                            contentTextViewParentLinearLayout.addView(contentTextView)
                            // The arrow is added only while nothing is chosen;
                            // chooseFiltersOptions toggles its visibility later.
                            if (arrowPresence) {
                                val arrow = ImageView(currentContext)
                                val arrowParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                                arrowParams.width =
                                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, resources.displayMetrics).toInt()
                                arrowParams.height =
                                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, resources.displayMetrics).toInt()
                                arrow.layoutParams = arrowParams
                                arrow.setImageResource(R.drawable.ic_right_arrow_gray)
                                arrow.setPadding(
                                    0, TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 6f,
                                        resources.displayMetrics
                                    ).toInt(), 0, 0
                                )
                                contentTextViewParentLinearLayout.addView(arrow)
                            }
                            relativeLayoutLinearLayout.weightSum = 100f
                            relativeLayoutLinearLayout.orientation = LinearLayout.HORIZONTAL
                            relativeLayoutLinearLayout.addView(textViewParentLinearLayout)
                            relativeLayoutLinearLayout.addView(contentTextViewParentLinearLayout)
                            relativeLayout.addView(relativeLayoutLinearLayout)
                            linearLayout.addView(relativeLayout)
                            // The panel opens with the stored choices for this key, or with the
                            // server value when none are stored.
                            relativeLayout.setOnClickListener {
                                var contentAssignedArrayList =
                                    adUpsertFiltersOptionsChoices[(response[i].key)]
                                if (contentAssignedArrayList == null) {
                                    contentAssignedArrayList = ArrayList()
                                    if (response[i].value is ArrayList<*>) {
                                        val selectedValues = response[i].value as ArrayList<Any>?
                                        for (j in selectedValues!!.indices) {
                                            contentAssignedArrayList.add(
                                                selectedValues[j]
                                            )
                                        }
                                    } else if (response[i].value is String || response[i].value is Int) {
                                        contentAssignedArrayList = ArrayList<Any>()
                                        contentAssignedArrayList.add(response[i].value!!)
                                    }
                                }
                                // The parameter's watch flag is passed in the
                                // isParameterKeyRequired position.
                                addFiltersOptionsFragment(
                                    response[i].key,
                                    response[i].options,
                                    contentAssignedArrayList,
                                    response[i].input!!,
                                    response[i].watch,
                                    response[i].label.orEmpty()
                                )
                            }
                        }
                    }
                }
                // The error view is always the row's last child.
                linearLayout.addView(errorTextView)
                when (parentHierarchyGroup) {
                    1 -> fl2AdUpsertFirstParametersGroup.addView(linearLayout, layoutParams)
                    2 -> fl2AdUpsertSecondParametersGroup.addView(linearLayout, layoutParams)
                    3 -> fl2AdUpsertThirdParametersGroup.addView(linearLayout, layoutParams)
                }
            }
        }
        clAdUpsertCategoryWrapper.visibility = View.VISIBLE
    }

    /**
     * When no tree is loaded and none has been requested yet, the call only requests it and marks
     * the request. A later call opens the picker once the tree is set and no side panel is open.
     * Both paths still run the overlay animation and hide the keyboard. Example: a tap before the
     * tree loads only requests it, and the next tap opens the picker.
     */
    private fun addCategoryFragment() {

        if (!this::rootCategoryTree.isInitialized && !hasAlreadyRequiredManualCategoryTreeCreation) {
            categoryViewModel.getCategoryTree {
                rootCategoryTree = it
                girlsDressesAndSkirtsId = rootCategoryTree!!.findIdBySlug(getString(R.string.categories_girls_dresses_and_skirts_slug))
            }

            hasAlreadyRequiredManualCategoryTreeCreation = true
        } else {

            // This branch also runs right after a fetch was requested. The fragment is added only
            // once rootCategoryTree is set.
            if (!isSideNavigationFragmentAdded && this::rootCategoryTree.isInitialized) {

                // The manual request is finished, so a missing tree may be requested again later.
                hasAlreadyRequiredManualCategoryTreeCreation = false

                adUpsertCategoriesFragment = AdUpsertCategoriesFragment.newInstance(
                    rootCategoryTree!!,
                    adTitleText
                )

                loadAdUpsertCategoriesObservers()
                currentActivity
                    .supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_side_navigation,
                        adUpsertCategoriesFragment,
                        adUpsertCategoriesFragmentTag
                    )
                    .commit()

                // Blocks a second picker until something clears the flag.
                isSideNavigationFragmentAdded = true
            }

        }

        addFragmentAnimations()
        genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
    }

    /**
     * Applies a category by id. Without a tree and with no pending request, it requests the tree
     * and calls itself again from the callback. With a request already pending it does nothing. An
     * id that is not found in the tree only closes the side panel.
     */
    private fun setSuggestedCategory(categoryId: Int) {
        // When the tree is still missing, this call requests it. The suggested category is
        // applied once the tree arrives.
        if (!this::rootCategoryTree.isInitialized && !hasAlreadyRequiredManualCategoryTreeCreation) {
            categoryViewModel.getCategoryTree {
                rootCategoryTree = it
                girlsDressesAndSkirtsId = rootCategoryTree!!.findIdBySlug(getString(R.string.categories_girls_dresses_and_skirts_slug))
                setSuggestedCategory(categoryId)
            }

            hasAlreadyRequiredManualCategoryTreeCreation = true
        } else {

            if (this::rootCategoryTree.isInitialized) {

                hasAlreadyRequiredManualCategoryTreeCreation = false

                val categoryTree: CategoryTreeSerializable? =
                    rootCategoryTree!!.findById(categoryId)

                if (categoryTree != null) {
                    setChosenCategory(categoryTree)
                } else {
                    visuallyHideElements()
                }

            }
        }
    }

    /**
     * Resolves duplicateId to the real category, closes the side panel and decides whether the
     * exact location row is shown. It then fills the breadcrumb and image, clears the category
     * error and requests parameters for the new category. A duplicateId that is not found in the
     * tree stops the method after the panel closes.
     */
    private fun setChosenCategory(categoryTreeSerializable: CategoryTreeSerializable) {

        var category: CategoryTreeSerializable? = null

        if (categoryTreeSerializable.duplicateId != null) {
            category = rootCategoryTree!!.findById(categoryTreeSerializable.duplicateId)
        } else {
            category = categoryTreeSerializable
        }

        visuallyHideElements()

        if (category != null) {

            val categoryTree: List<CategoryTreeSerializable>? =
                rootCategoryTree!!.findFamilyTreeById(category.id)

            if (categoryTree != null) {

                val realEstateId: Int? =
                    rootCategoryTree!!.findIdBySlug(getString(R.string.categories_real_estate_slug))

                val refugeesId: Int? =
                    rootCategoryTree!!.findIdBySlug(getString(R.string.categories_refugees))

                val categoryId: Int = category.id

                if (refugeesId == null || refugeesId != categoryId) {

                    var isRealEstate: Boolean = false

                    for (category: CategoryTreeSerializable in categoryTree) {

                        if (realEstateId != null) {

                            if (realEstateId == category.id) {
                                isRealEstate = true

                                break
                            }

                        }

                    }

                    // The exact location is only offered within the real estate branch; otherwise its
                    // visibility is left as it is when no location is set outside the initial update
                    if (isRealEstate) {
                        // Example: a chosen location text shows the row, while the placeholder
                        // with isInitialUpdate false leaves the row as it was.
                        if (tvAdUpsertLocationContent.text.length > 0 && tvAdUpsertLocationContent.text.toString() != currentView.context.getString(
                                R.string.lorem_ipsum
                            ) || isInitialUpdate
                        ) {
                            clAdUpsertExactLocation.visibility = View.VISIBLE
                        }
                    } else {
                        clAdUpsertExactLocation.visibility = View.GONE
                    }
                } else {
                    clAdUpsertExactLocation.visibility = View.GONE
                }
            } else {
                clAdUpsertExactLocation.visibility = View.GONE
            }

            val llContainerVisualWrapper: LinearLayout =
                currentView.findViewById(R.id.ll_ad_upsert_chosen_category_visual_wrapper)

            llContainerVisualWrapper.visibility = View.VISIBLE

            // Set after the visibility check, so that check works on the resolved local category
            // rather than on this field.
            chosenCategory = category

            val categoryFamilyTree: MutableList<CategoryTreeSerializable>? =
                rootCategoryTree!!.findFamilyTreeById(category.id)

            val levelOneCategoryTextView: TextView =
                currentView.findViewById(R.id.tv_ad_upsert_chosen_category_level_1)

            val levelTwoCategoryTextView: TextView =
                currentView.findViewById(R.id.tv_ad_upsert_chosen_category_level_2)

            val levelThreeCategoryTextView: TextView =
                currentView.findViewById(R.id.tv_ad_upsert_chosen_category_level_3)

            levelOneCategoryTextView.text = ""
            levelTwoCategoryTextView.text = ""
            levelThreeCategoryTextView.text = ""

            if (categoryFamilyTree != null && categoryFamilyTree.isNotEmpty()) {

                // reverse works in place on the returned list. Afterwards index 0 fills level 1
                // and supplies the image id, and index 1 fills level 2. Every later index writes
                // level 3, so the last one remains.
                categoryFamilyTree.reverse()
                for (i in categoryFamilyTree.indices) {
                    when (i) {
                        0 -> levelOneCategoryTextView.text = categoryFamilyTree[i].name
                        1 -> levelTwoCategoryTextView.text = categoryFamilyTree[i].name
                        else -> {
                            levelThreeCategoryTextView.text = categoryFamilyTree[i].name
                        }
                    }

                }

                val ivChosenCategory: ImageView =
                    currentView.findViewById(R.id.iv_ad_upsert_chosen_category_image)

                androidImageCache.setImageByCategoryId(
                    categoryFamilyTree[0].id,
                    ivChosenCategory
                )

                val params: ViewGroup.LayoutParams = ivChosenCategory.layoutParams

                // Only the height in the existing LayoutParams is changed, to 80dp.
                params.height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    80f,
                    currentContext.resources.displayMetrics
                ).toInt()
            }

            val displayMetrics: DisplayMetrics = resources.displayMetrics

            genericViewAnimations.defineLabelAsNeutral(
                currentContext,
                displayMetrics,
                tvAdUpsertCategoryLabel
            )

            // Clears any category error left from an earlier failed submission.
            tvAdUpsertCategoryError.visibility = View.GONE

            // The new category's parameter list replaces the generated rows when it arrives.
            getCategoryUpsertParameters()
        }
    }

    /**
     * Opens the options side panel for one parameter after removing any open child fragments, and
     * records that a side panel is added.
     */
    private fun addFiltersOptionsFragment(
        parameterKeySlug: String,
        parameterValues: ArrayList<ParameterValueData>,
        defaultValue: ArrayList<Any>,
        inputType: ParameterKeyInputEnum,
        isParameterKeyRequired: Boolean,
        chosenOptionSlug: String
    ) {

        removeFragments()

        if (this::filterOptionsFragment.isInitialized) {
            currentActivity
                .supportFragmentManager
                .beginTransaction()
                .remove(filterOptionsFragment!!)
                .commit()
        }

        filterOptionsFragment = FilterOptionsFragment.newInstance(
            parameterKeySlug,
            parameterValues,
            defaultValue,
            inputType,
            chosenOptionSlug,
            isParameterKeyRequired,
            false
        )

        loadFilterOptionsFragmentObservers()
        currentActivity
            .supportFragmentManager
            .beginTransaction()
            .add(
                R.id.fcv_side_navigation,
                filterOptionsFragment!!,
                filterOptionsFragmentTag
            )
            .commit()

        isSideNavigationFragmentAdded = true

        addFragmentAnimations()
        genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
    }

    /**
     * endregion

     * region Private methods
     */
    private fun chooseFiltersOptions(
        key: String,
        value: Pair<ArrayList<Any>, ArrayList<String>>,
        watch: Boolean
    ) {
        // Stores the chosen ids; value.second holds the display names, which are used for the row
        // text. A watched key requests a new parameter list instead of updating the row, and that
        // request sends this map's choices.
        adUpsertFiltersOptionsChoices[key] = value.first
        if (watch) {
            getCategoryUpsertParameters()
        } else {
            // Only the second group is searched; rows in the other groups keep their old text
            // until the next rebuild.
            for (index in 0 until fl2AdUpsertSecondParametersGroup.childCount) {
                val adUpsertParameterGroupSingleParameter =
                    fl2AdUpsertSecondParametersGroup.getChildAt(index) as LinearLayout

                val flAdUpsertParameterRoot = adUpsertParameterGroupSingleParameter.getChildAt(0)
                // Rows whose first child is not a RelativeLayout are labelled inputs, not option
                // pickers.
                if (flAdUpsertParameterRoot !is RelativeLayout) continue

                val adUpsertParameterKeyInput =
                    flAdUpsertParameterRoot.getTag(R.id.ad_upsert_parameters_tag_input)

                val parameterKey =
                    flAdUpsertParameterRoot.getTag(R.id.ad_upsert_parameters_tag_key).toString()
                if (key != parameterKey) continue

                // Path to the choice text: the RelativeLayout, its horizontal LinearLayout, the
                // right half at index 1, then the text at index 0 and the optional arrow at index
                // 1.
                val flAdUpsertParameterInput =
                    flAdUpsertParameterRoot.getChildAt(0) as LinearLayout
                val outlinedBoxExposedDropdownMenu =
                    flAdUpsertParameterInput.getChildAt(1) as LinearLayout
                val tvAdFormParameterInputText =
                    outlinedBoxExposedDropdownMenu.getChildAt(0) as TextView

                // getChildAt returns null when no arrow was added, and the nullable cast accepts
                // that.
                val tvAdUpsertFiltersOptionsAnchorMore =
                    outlinedBoxExposedDropdownMenu.getChildAt(1) as ImageView?

                if (adUpsertParameterKeyInput == ParameterKeyInputEnum.CHECKBOX) {
                    // Checkbox choices show a plus sign and the count in orange bold with a
                    // border. With nothing chosen, the prompt appears in plain style with the
                    // arrow. Example: two names give a plus sign and 2.
                    if (value.second.isNotEmpty()) {
                        tvAdFormParameterInputText.text =
                            currentContext.getString(R.string.lorem_plus) + value.second.size
                        tvAdFormParameterInputText.setTextColor(
                            ContextCompat.getColor(
                                currentContext,
                                R.color.orange_1
                            )
                        )
                        tvAdFormParameterInputText.background = ContextCompat
                            .getDrawable(currentContext, R.drawable.background_border_circle_orange)
                        tvAdFormParameterInputText.typeface =
                            ResourcesCompat.getFont(currentContext, R.font.opensans700)
                        tvAdUpsertFiltersOptionsAnchorMore?.visibility = View.GONE
                    } else {
                        tvAdFormParameterInputText.setTextColor(
                            ContextCompat.getColor(
                                currentContext,
                                R.color.gray_2
                            )
                        )
                        tvAdFormParameterInputText.text =
                            currentContext.getString(R.string.ad_upsert_choose)
                        tvAdFormParameterInputText.typeface =
                            ResourcesCompat.getFont(currentContext, R.font.opensans400)
                        tvAdFormParameterInputText.background = null
                        tvAdUpsertFiltersOptionsAnchorMore?.visibility = View.VISIBLE
                    }
                } else {
                    // Radio choices show the first name, or the prompt and arrow when empty.
                    if (value.second.isNotEmpty()) {
                        tvAdFormParameterInputText.text = value.second[0]
                        tvAdFormParameterInputText.setTextColor(
                            ContextCompat.getColor(
                                currentContext,
                                R.color.orange_1
                            )
                        )
                        tvAdUpsertFiltersOptionsAnchorMore?.visibility = View.GONE
                    } else {
                        tvAdFormParameterInputText.text =
                            currentContext.getString(R.string.ad_upsert_choose)
                        tvAdFormParameterInputText.setTextColor(
                            ContextCompat.getColor(
                                currentContext,
                                R.color.gray_2
                            )
                        )
                        tvAdUpsertFiltersOptionsAnchorMore?.visibility = View.VISIBLE
                    }
                }

                // The row's label and error are reset because a choice was made.
                val displayMetrics = resources.displayMetrics
                val tvAdUpsertParameterLabel: TextView =
                    currentView.findViewWithTag("tv_${key}_label")
                genericViewAnimations.defineLabelAsNeutral(
                    currentContext,
                    displayMetrics,
                    tvAdUpsertParameterLabel
                )

                val tvAdUpsertParameterError: TextView =
                    currentView.findViewWithTag("tv_${key}_error")
                tvAdUpsertParameterError.visibility = View.GONE

                // Stops after the first matching row.
                return
            }
        }
    }

    /**
     * Handles the answer to a phone number request. Success closes the requirement popup, then
     * opens the code popup or, when one already exists as after a resend, shows the message as a
     * toast. The message also appears in the banner. Failure shows the error inside the
     * requirement popup.
     */
    private fun telephoneRequestResponseEvaluator(response: Pair<String?, String?>) {
        response.first?.let {
            phoneNumberConfirmationRequirementPopupWindow.dismiss()
            genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
            if (phoneNumberConfirmationCodeSubmissionPopupWindow == null) {
                createPhoneNumberConfirmationCodeSubmissionPopupWindow()
            } else {
                Toast.makeText(currentContext, it, Toast.LENGTH_LONG).show()
            }
            displayLocalBottomFeedback(it)

        } ?: response.second?.let {
            val etPhoneNumberConfirmationRequirementError =
                phoneNumberConfirmationRequirementPopupView.findViewById<TextView>(R.id.et_phone_number_confirmation_requirement_error)
            etPhoneNumberConfirmationRequirementError.visibility = View.VISIBLE
            etPhoneNumberConfirmationRequirementError.text = it
        }
    }

    /**
     * Handles the answer to a code submission. Success closes and forgets the code popup, deletes
     * the stored current-user file and shows the message. Failure shows the error inside the code
     * popup.
     */
    private fun telephoneConfirmationResponseEvaluator(response: Pair<String?, String?>) {
        response.first?.let {
            phoneNumberConfirmationCodeSubmissionPopupWindow?.dismiss()
            phoneNumberConfirmationCodeSubmissionPopupWindow = null
            genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
            CurrentUserIO(filesDir = currentContext.filesDir).delete()
            displayLocalBottomFeedback(it)
        } ?: response.second?.let {
            val etPhoneNumberConfirmationError =
                phoneNumberConfirmationCodeSubmissionPopupView.findViewById<TextView>(R.id.et_phone_number_confirmation_error)
            etPhoneNumberConfirmationError.visibility = View.VISIBLE
            etPhoneNumberConfirmationError.text = it
        }
    }

    //region POP-UPS

    /**
     * Initializes the phone number confirmation requirement popup window with all its fields and buttons.
     */
    private fun createPhoneNumberConfirmationRequirementPopupWindow() {
        // Builds a full-screen focusable popup for entering a phone number. The overlay darkens,
        // and dismissing the popup restores it.
        val inflater: LayoutInflater =
            currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        phoneNumberConfirmationRequirementPopupView =
            inflater.inflate(R.layout.popup_window_phone_number_confirmation_requirement, null)

        val phoneNumberConfirmationRequirementErrorTextView =
            phoneNumberConfirmationRequirementPopupView.findViewById<TextView>(R.id.et_phone_number_confirmation_requirement_error)
        phoneNumberConfirmationRequirementErrorTextView.visibility = View.GONE

        // initialize a pop up window type
        phoneNumberConfirmationRequirementPopupWindow = PopupWindow(
            phoneNumberConfirmationRequirementPopupView, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT, true)

        phoneNumberConfirmationRequirementPopupWindow.showAtLocation(currentView, Gravity.CENTER, 0, 0)

        phoneNumberConfirmationRequirementPopupWindow.setOnDismissListener {
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
        }

        val phoneNumberConfirmationDenialButton =
            phoneNumberConfirmationRequirementPopupView.findViewById<TextView>(R.id.tv_phone_number_confirmation_requirement_denial_button)
        phoneNumberConfirmationDenialButton.setOnClickListener {
            // Opens the ConversationsActivity when the phone number confirmation is denied.
            val conversationsActivityIntent = Intent(currentContext, ConversationsActivity::class.java)
            currentContext.startActivity(conversationsActivityIntent)
        }

        // Submit phone number button click listener
        val phoneNumberConfirmationRequirementSubmissionButton =
            phoneNumberConfirmationRequirementPopupView.findViewById<TextView>(R.id.tv_phone_number_confirmation_requirement_submission)
        phoneNumberConfirmationRequirementSubmissionButton.setOnClickListener {

            // Get the typed phone number input
            val typedPhoneNumberConfirmation =
                phoneNumberConfirmationRequirementPopupView.findViewById<EditText>(R.id.et_phone_number_confirmation_requirement).text.toString()

            // An empty number shows the error text and sends no request.
            if (typedPhoneNumberConfirmation.isNotEmpty()) {
                confirmationPhoneNumber = typedPhoneNumberConfirmation
                userViewModel.telephoneRequest(confirmationPhoneNumber)
            } else {
                phoneNumberConfirmationRequirementErrorTextView.visibility = View.VISIBLE
                phoneNumberConfirmationRequirementErrorTextView.text = getString(R.string.ad_upsert_popup_window_phone_number_confirmation_request_error)
            }
        }

        // When the popup window is triggered the animation that makes the background darker is called.
        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
    }

    /**
     * Initializes the phone number confirmation code submission popup window with all its fields and buttons.
     */
    private fun createPhoneNumberConfirmationCodeSubmissionPopupWindow() {
        // Builds the full-screen code popup. Its header names the number being confirmed in bold.
        // Resend requests another code for the same number, and change number returns to the
        // requirement popup.
        val inflater: LayoutInflater =
            currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        phoneNumberConfirmationCodeSubmissionPopupView =
            inflater.inflate(R.layout.popup_window_phone_number_confirmation_code_submission, null)

        val phoneNumberConfirmationCodeSubmissionErrorTextView =
            phoneNumberConfirmationCodeSubmissionPopupView.findViewById<TextView>(R.id.et_phone_number_confirmation_error)
        phoneNumberConfirmationCodeSubmissionErrorTextView.visibility = View.GONE

        // Prefix the phone number with a leading zero if it is missing
        val formattedPhoneNumberToBeConfirmed = if (confirmationPhoneNumber.startsWith("0")) {
            confirmationPhoneNumber
        } else {
            "0$confirmationPhoneNumber"
        }

        // The header is part 1, then the number, then part 2. A number without a leading zero gets
        // one, so 881234567 appears as 0881234567.
        val phoneNumberConfirmationCodeSubmissionHeaderText = currentContext.getString(R.string
            .ad_upsert_popup_window_phone_number_confirmation_code_submission_header_part_1) + formattedPhoneNumberToBeConfirmed +
                currentContext.getString(R.string.ad_upsert_popup_window_phone_number_confirmation_code_submission_header_part_2)

        // Set header TextView spans
        val phoneNumberConfirmationCodeSubmissionHeaderSpannable = SpannableStringBuilder(phoneNumberConfirmationCodeSubmissionHeaderText)

        // Overrides updateDrawState so the covered text is drawn with the bold font.
        val typefaceSpan: TypefaceSpan = object : TypefaceSpan(null as String?
        ) {
            override fun updateDrawState(textPaint: TextPaint) {
                textPaint.typeface = Typeface.create(ResourcesCompat.getFont(currentContext, R.font.opensans700), Typeface.NORMAL)
            }
        }

        // The span starts at a fixed offset of 29 characters and covers the number's length. It
        // marks the number only when header part 1 is 29 characters long, and setSpan throws if
        // the end passes the text length.
        val startIndex = 29
        phoneNumberConfirmationCodeSubmissionHeaderSpannable.setSpan(
            typefaceSpan, startIndex, startIndex + formattedPhoneNumberToBeConfirmed.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val phoneNumberConfirmationCodeSubmissionHeaderTextView =
            phoneNumberConfirmationCodeSubmissionPopupView.findViewById<TextView>(
                R.id
                    .tv_ad_upsert_popup_window_phone_number_confirmation_code_submission_header
            )
        phoneNumberConfirmationCodeSubmissionHeaderTextView.text = phoneNumberConfirmationCodeSubmissionHeaderSpannable

        // initialize a pop up window type
        phoneNumberConfirmationCodeSubmissionPopupWindow = PopupWindow(
            phoneNumberConfirmationCodeSubmissionPopupView, ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT, true
        )

        phoneNumberConfirmationCodeSubmissionPopupWindow!!.showAtLocation(currentView, Gravity.CENTER, 0, 0)

        phoneNumberConfirmationCodeSubmissionPopupWindow!!.setOnDismissListener {
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
        }

        val phoneNumberConfirmationDenialButton =
            phoneNumberConfirmationCodeSubmissionPopupView.findViewById<TextView>(R.id.tv_phone_number_confirmation_denial_button)
        phoneNumberConfirmationDenialButton.setOnClickListener {
            // Opens the ConversationsActivity when the phone number confirmation is denied.
            val conversationsActivityIntent = Intent(currentContext, ConversationsActivity::class.java)
            currentContext.startActivity(conversationsActivityIntent)
        }

        // Submit confirmation code button click listener
        val phoneNumberConfirmationCodeSubmissionButton =
            phoneNumberConfirmationCodeSubmissionPopupView.findViewById<TextView>(R.id.tv_phone_number_confirmation_code_submission)
        // An empty code shows the error text and sends no request.
        phoneNumberConfirmationCodeSubmissionButton.setOnClickListener {

            // Get the typed phone number confirmation code
            val typedPhoneNumberConfirmationCode =
                phoneNumberConfirmationCodeSubmissionPopupView.findViewById<EditText>(R.id.et_number_confirmation_code).text.toString()

            if (typedPhoneNumberConfirmationCode.isNotEmpty()) {
                userViewModel.telephoneConfirmation(typedPhoneNumberConfirmationCode)
            } else {
                phoneNumberConfirmationCodeSubmissionErrorTextView.visibility = View.VISIBLE
                phoneNumberConfirmationCodeSubmissionErrorTextView.text = getString(R.string.ad_upsert_popup_window_phone_number_confirmation_code_error)
            }
        }

        // Send new confirmation code click listener
        val sendNewConfirmationCodeTextView =
            phoneNumberConfirmationCodeSubmissionPopupView.findViewById<TextView>(R.id.tv_phone_number_confirmation_send_new_confirmation_code)
        sendNewConfirmationCodeTextView.setOnClickListener {
            if (confirmationPhoneNumber.isNotEmpty()) {
                userViewModel.telephoneRequest(confirmationPhoneNumber)
            }
        }

        // Change the telephone number TextView click listener
        val changePhoneNumberConfirmationTextView =
            phoneNumberConfirmationCodeSubmissionPopupView.findViewById<TextView>(R.id.tv_phone_number_confirmation_change_phone_number)
        // The code popup is dismissed and cleared before the requirement popup is rebuilt, so the
        // next successful request opens a new code popup.
        changePhoneNumberConfirmationTextView.setOnClickListener {
            phoneNumberConfirmationCodeSubmissionPopupWindow!!.dismiss()
            phoneNumberConfirmationCodeSubmissionPopupWindow = null
            createPhoneNumberConfirmationRequirementPopupWindow()
        }
    }

    //endregion

    //region Location management

    /**
     * Adds a LocationFragment to the side navigation fragment container.
     */
    fun addLocationFragment(locationStageTypeEnum: LocationStageTypeEnum) {

        // A second-stage picker gets the current secondary pick as preselection and the primary as
        // parent. The main stage preselects the primary, and without a primary the picker starts
        // empty.
        locationFragment = if (chosenPrimaryLocation != null) {

            if (LocationStageTypeEnum.MAIN != locationStageTypeEnum) {
                LocationFragment.newInstance(
                    locationStageTypeEnum, if (chosenSecondaryLocation != null) arrayListOf(chosenSecondaryLocation!!) else arrayListOf(), chosenPrimaryLocation
                )

            } else {
                LocationFragment.newInstance(
                    locationStageTypeEnum, arrayListOf(chosenPrimaryLocation!!)
                )

            }
        } else {
            LocationFragment.newInstance(
                locationStageTypeEnum, arrayListOf()
            )
        }

        currentActivity.supportFragmentManager.beginTransaction()
            .add(R.id.fcv_side_navigation, locationFragment, locationFragmentTag).commit()

        isSideNavigationFragmentAdded = true
        addFragmentAnimations()
        loadAdUpsertLocationsObservers(locationFragment)

        // Hide the keyboard.
        genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
    }

    //endregion

    internal fun setChosenLocation(type: LocationStageTypeEnum, location: LocationSerializable) {
        // Closes the side panel first, then updates the location fields, resets the label and
        // error, and rewrites the displayed text.
        visuallyHideElements()

        when (type) {
            LocationStageTypeEnum.MAIN -> {
                when (location.type) {
                    // A main region replaces the region and clears city and district; a main city
                    // sets the city and clears region and district. The Sofia sub-city field is
                    // not touched here.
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
                // Under a region, the second pick is the city.
                chosenCityLocation = location
            }

            LocationStageTypeEnum.SECONDARY_CITY -> {
                val cityLocation = chosenCityLocation
                // Under Sofia, a city-type pick becomes the Sofia sub-city and clears the
                // district; any other pick becomes a district and clears the sub-city.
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

        resources.displayMetrics.also {
            genericViewAnimations.defineLabelAsNeutral(currentContext, it, tvAdUpsertLocationHeader)
        }

        // Hide error about this field
        tvAdUpsertLocationError.visibility = View.GONE

        // Set the corresponding value
        setLocationString()
    }

    private fun setLocationString() {
        // Titles are joined with commas in the order region, city, district, Sofia sub-city.
        // Example: region A and city B give A, B. When nothing is chosen, the text is emptied and
        // hidden.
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

    private fun localStorageLocationSetup(adUpsertFormUserDataSerializable: AdUpsertFormUserDataSerializable) {
        // The stored ids decide the shape. Equal province and city mean the main location is a
        // city, and a stored district is then the second level. cityId must parse as an int, since
        // toInt throws on other text.
        val detectedSelectedSecondaryDistrict: Boolean =
            (adUpsertFormUserDataSerializable.provinceId ==
                    adUpsertFormUserDataSerializable.cityId.toInt()) &&
                    (adUpsertFormUserDataSerializable.districtId != null)

        // Example: province 10, city 10, district 55 gives main city 10 and district 55 through
        // SECONDARY_CITY. Province 10, city 20 gives main region 10 and city 20 through
        // SECONDARY_REGION.
        LocationSerializable(
            adUpsertFormUserDataSerializable.provinceId,
            adUpsertFormUserDataSerializable.mainLocationName,
            if (adUpsertFormUserDataSerializable.provinceId == adUpsertFormUserDataSerializable.cityId.toInt()) LocationTypeEnum.CITY else LocationTypeEnum.REGION
        ).also {
            chosenPrimaryLocation = it
            setChosenLocation(LocationStageTypeEnum.MAIN, it)
        }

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
     * Shows the general message in the banner, then marks each reported field. category_id and the
     * location keys use the fixed category and location views. Other keys use the tv_<key>_label
     * and tv_<key>_error views when such rows exist. Finally the error box is shown and the form
     * scrolls to the top.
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
                    // Keys without a generated row are skipped silently.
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
        svAdUpsert.fullScroll(View.FOCUS_UP)
    }

    /**
     * Sends an update for any adId other than 0. An adId of 0 is recorded to Crashlytics under
     * code T14 with the user id, the stored temp type, time and ad id, the current time and the
     * request body. Then a create-1 or create-2 internalTempType sends a create; anything else
     * sends an update for the stored temp ad id.
     */
    private fun updateRequestTrigger(
        viewModel: AdsViewModel,
        savedInstanceState: Bundle?,
        updateType: String
    ) {
        if (adId == null || adId != 0) {
            viewModel.update(adId!!, getAdUpsertQueryParams(isCreate = false))
        } else {
            val localStorageIO = StorageIO(currentContext)
            val userCredentialsIoModel = CurrentUserIO(currentContext.filesDir)

            try {
                // The exception is thrown and caught at once, which gives recordException an
                // exception object with a stack trace.
                throw Exception("AdUpsertSubmissionFragment - Ad Id is 0 when updating")
            } catch (e: Exception) {
                Log.d("KESTREL", "AdUpsertSubmissionFragment T14 e : ${e}")

                // -2 is returned when no temp ad id is stored.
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

                // The body is built from the update parameters only for the log line below.
                val upsertRequestBody = ViewModelUtilities().buildUpsertBodyParameters(
                    getAdUpsertQueryParams(isCreate = false)
                )

                crashlytics.log("Request body: ${upsertRequestBody}")

                crashlytics.recordException(e)

                if (
                    (internalTempType == "create-1") || (internalTempType == "create-2")
                ) {
                    // state before creation
                    viewModel.create(getAdUpsertQueryParams(isCreate = true))
                } else {
                    // adId is overwritten, so later updates from this fragment use the stored id.
                    adId = tempAdId

                    viewModel.update(adId!!, getAdUpsertQueryParams(isCreate = false))
                }
            }
        }
    }

    /**
     * A success passes the result to the communicator with a flag. The flag is true only for a
     * real estate category other than refugees, with shouldTriggerRealEstateEdgeCase set, and with
     * either the limits fragment requested or no prepaid package used. Example: a real estate ad
     * with the edge case set and usePrepaid false gives true; with the edge case unset it gives
     * false. Errors mark fields, and a response with neither part navigates back.
     */
    private fun updateResponseEvaluator(
        response: Pair<AdUpsertResponseData?, Pair<String, ArrayList<Pair<String, String>>>?>
    ) {
        val successResponse: AdUpsertResponseData? = response.first
        val failureResponse: Pair<String, ArrayList<Pair<String, String>>>? = response.second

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

                adUpsertSubmissionFragmentCommunicatorViewModel.getAdUpsertResponseData(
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
     * On success it hides the error box, saves the submitted location and phone for the next new
     * ad, deletes the local image copies and passes the result on with a flag. By De Morgan the
     * flag equals (displayCategoryLimitsFragmentAfterUpsert || !usePrepaidCategoryLimitsPackage)
     * && isRealEstateDirectDescendant && shouldTriggerRealEstateEdgeCase, the same rule as for
     * updates.
     */
    private fun creationResponseEvaluator(adUpsertResponse: Pair<AdUpsertResponseData?, Pair<String, ArrayList<Pair<String, String>>>?>) {
        val responseAdUpsert = adUpsertResponse.first
        val responseErrors = adUpsertResponse.second
        if (responseAdUpsert != null) {
            llAdUpsertErrorBox.visibility = View.GONE

            // Rebuilds the submitted parameters from the current form state to read the location
            // ids and the phone.
            val params = getAdUpsertQueryParams(true)

            // Flag, показващ дали категорията на обявата е наследник на категория имоти.
            var isRealEstateDirectDescendant = false
            val buildAdFullCategoryTree = rootCategoryTree.findFamilyTreeById(responseAdUpsert.categoryId)
            if (buildAdFullCategoryTree != null) {
                val realEstateSlugString = currentContext.getString(R.string.categories_real_estate_slug)
                val refugeesSlugString = currentContext.getString(R.string.categories_refugees)
                val refugeesCategoryId = rootCategoryTree.findIdBySlug(refugeesSlugString)
                val realEstateCategoryId = rootCategoryTree.findIdBySlug(realEstateSlugString)
                val currentAdCategoryId = responseAdUpsert.categoryId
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

            // buildInitialData reads this data back through localStorageLocationSetup when the
            // next new ad opens.
            val sharedPrefs = AdUpsertFormUserDataIO(currentContext.filesDir)
            val provinceIdData = params["province_id"]
            // Missing ids are stored as 0 for province, an empty string for city and null for
            // district.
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
                    mainLocationName = chosenPrimaryLocation?.title ?: "",
                    secondaryLocationName = chosenSecondaryLocation?.title ?: "",
                    phoneNumber = (params["phone"] as? SealedAdValueData.AdStringValueData)?.value?.toString() ?: ""
                )
            )

            for (i in newImagesLocalPaths.indices) {
                // Local copies are deleted only here, after a successful creation; update
                // responses leave them.
                androidFileExtractor.delete(newImagesLocalPaths[i])
            }
            adUpsertSubmissionFragmentCommunicatorViewModel.getAdUpsertResponseData(
                responseAdUpsert,
                !((!displayCategoryLimitsFragmentAfterUpsert && usePrepaidCategoryLimitsPackage) || !isRealEstateDirectDescendant || !shouldTriggerRealEstateEdgeCase)
            )
        } else if (responseErrors != null) {
            failureResponseEvaluator(responseErrors)
        }
    }

    /**
     * Starts from the form parameters and overrides video, province_id, city_id, district_id and
     * pics from this fragment's state. It adds exact coordinates when they are set, and
     * use_prepaid when the real estate edge case is active.
     */
    private fun getAdUpsertQueryParams(isCreate: Boolean) : HashMap<String, SealedAdValueData<*>> {
        val hashMap = getCategoryParamsBuilderQueryParams()
        // Extracts the YouTube video id from the video link.
        var youTubeShortRegex = Regex(
            """^(https?://)?(www\.)?(youtube\.com/(watch\?v=|shorts/)?|youtu\.be/)([a-zA-Z0-9_-]+)"""
        )
        val matchResult = youTubeShortRegex.find(hashMap["video"]?.value.toString())
        val youTubeVideoId = matchResult?.groupValues?.getOrNull(5)
        if (youTubeVideoId != null) {
            hashMap["video"] = SealedAdValueData.AdStringValueData(youTubeVideoId)
        }


        // Задаване на локациите.
        hashMap["province_id"] = if (chosenRegionLocation != null) {
            // Example: a main city of Sofia with a sub-city gives province_id Sofia and city_id
            // the sub-city. A main region with a city gives province_id the region and city_id the
            // city.
            SealedAdValueData.AdIntValueData(chosenRegionLocation!!.id)
        } else if (chosenCityLocation != null) {
            SealedAdValueData.AdIntValueData(chosenCityLocation!!.id)
        } else {
            SealedAdValueData.AdUnitValueData(Unit)
        }


        hashMap["city_id"] = if (chosenCityLocation != null) {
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


        // Create sends each URL with its rotation, or 0 when none is stored.
        if (isCreate) {
            hashMap["pics"] = SealedAdValueData.AdPicturesValueData(ArrayList((0 until imagesList.size).map { i ->
                val imageData = imagesList[i]
                val rotation = imagesRotationsMap[i] ?: 0 // 0 if ratation was not set on the image.
                imageData to rotation
            }))
        } else {
            hashMap["pics"] = SealedAdValueData.AdPicturesValueData( ArrayList((0 until imagesList.size).map { i ->
                val imageData = imagesList[i]
                val rotation = imagesRotationsMap[i] ?: 0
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

        // use_prepaid is 1 when the prepaid package is used and 2 when it is not.
        if (shouldTriggerRealEstateEdgeCase) {
            hashMap["use_prepaid"] = if (usePrepaidCategoryLimitsPackage) SealedAdValueData.AdIntValueData(1)  else SealedAdValueData.AdIntValueData(2)
        }
        return hashMap
    }

    /**
     * Returns all form values as typed entries. The first call after edit-mode setup returns a
     * copy of the stored ad parameters and clears them; later calls read the generated rows in
     * group order. In both cases a price_type of 0 with a price set is raised to 1.
     */
    private fun getCategoryParamsBuilderQueryParams(): HashMap<String, SealedAdValueData<*>> {
        val queryParams = HashMap<String, SealedAdValueData<*>>()

        if (existingAdParameters != null && isInitialUpdate) {
            queryParams.putAll(existingAdParameters!!)

            // For category id 156, a stored surface value is moved to the decares key and keeps
            // its double or int kind.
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
                    // Every group child is taken to be a row LinearLayout, as built by
                    // generateUpsertParametersResponse.
                    val containerLinearLayout = it.getChildAt(i) as LinearLayout

                    val element = if (containerLinearLayout.getChildAt(0) is TextView) {
                        containerLinearLayout.getChildAt(1) // parameter input/container when the row contains label+parameter
                    } else {
                        containerLinearLayout.getChildAt(0) // parameter input when the row doesn't contain label to the left of the parameter
                    }

                    if (element is EditText) {
                        val key = element.getTag(R.id.ad_upsert_parameters_tag_key).toString()
                        val type = element.getTag(R.id.ad_upsert_parameters_tag_input)

                        // Number fields send an int when the text parses, else the raw text.
                        // Example: 1500 gives 1500, 12,5 gives the string 12,5, and an empty field
                        // gives an empty string.
                        if (type == ParameterKeyInputEnum.NUMBER) {
                            // a 'number' field that doesn't parse as an int is sent as plain text
                            val input = element.text.toString().toIntOrNull()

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
                        // Single checkboxes send their checked state.
                        val key = element.getTag(R.id.ad_upsert_parameters_tag_key).toString()

                        queryParams[key] = SealedAdValueData.AdBooleanValueData(element.getIsChecked())
                    }
                    else if (element is RecyclerView || element is RelativeLayout) {
                        val key = element.getTag(R.id.ad_upsert_parameters_tag_key).toString()
                        val type = element.getTag(R.id.ad_upsert_parameters_tag_input)

                        // Picker rows send only what is stored in adUpsertFiltersOptionsChoices; a
                        // row with no stored choice adds nothing.
                        adUpsertFiltersOptionsChoices[key]?.let { arrayList: ArrayList<Any> ->
                            if (type == ParameterKeyInputEnum.RADIO) {
                                // Radio choices: an Int is sent as an int, the text true or false
                                // as a boolean, and anything else as a string. An empty choice
                                // list sends AdUnitValueData. Example: ["45"] is sent as a string,
                                // not an int.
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
                                    queryParams[key] = SealedAdValueData.AdUnitValueData(Unit)
                                }
                            }
                            else if (type == ParameterKeyInputEnum.CHECKBOX) {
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

                                // An empty choice list leaves both flags true and is sent as an
                                // empty int list.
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
                            // Only the currency spinner is collected, and only its first two
                            // positions are mapped.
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
            // Example: price_type 0 with a price of 250 or the text 12,5 becomes 1; with a price
            // of 0 or an empty string it stays 0.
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
     * Sets the message and slides the banner in; when that ends, a delayed slide-out starts. A new
     * call restarts the slide-in with the new text.
     */
    internal fun displayLocalBottomFeedback(textToDisplay: String) {
        tvLocalBottomFeedback.text = textToDisplay


        val slideInAnimation = AnimationUtils.loadAnimation(currentContext, R.anim.slide_in_from_bottom)
        slideInAnimation.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(anim: Animation) {}

            override fun onAnimationRepeat(anim: Animation) {
            }

            override fun onAnimationEnd(anim: Animation) {
                // once slid in, slide the container back out after a delay
                val slideOutAnimation = AnimationUtils.loadAnimation(currentContext, R.anim.slide_out_to_bottom_with_delay)

                llLocalBottomFeedback.startAnimation(slideOutAnimation)
            } // onAnimationEnd end

        })

        llLocalBottomFeedback.startAnimation(slideInAnimation)
    }


    /**
     * Attached to the current adapter's communicator. Settings taps open the side panel, and add
     * taps open the source sheet.
     */
    private fun loadAdUpsertImageListAdapterObservers() {
        adUpsertImageListAdapter.communicatorViewModel.showImageSettingsMutableLiveData.observe(currentContext as LifecycleOwner) { triple: Triple<ArrayList<String>, HashMap<Int, Int>, Int> ->
            showImageSettings(triple.first, triple.second, triple.third)
        }
        adUpsertImageListAdapter.communicatorViewModel.triggerAdditionOfNewImagesMutableLiveData.observe(currentContext as LifecycleOwner) { bool: Boolean ->
            addNewImage()
        }
    }

    private fun loadAdUpsertImageSourceSelectionObservers() {
        // Camera and gallery choices start the matching launcher; close fades the overlay and
        // removes child fragments.
        adUpsertImageSourceSelectionFragment.communicatorViewModel.triggerAdditionOfNewImagesViaCameraMutableLiveData.observe(currentContext as LifecycleOwner) { bool: Boolean ->
            addNewImageViaCamera()
        }
        adUpsertImageSourceSelectionFragment.communicatorViewModel.triggerAdditionOfNewImagesViaGalleryMutableLiveData.observe(currentContext as LifecycleOwner) { bool: Boolean ->
            addNewImageViaGallery()
        }
        adUpsertImageSourceSelectionFragment.communicatorViewModel.triggerClosingMutableLiveData.observe(currentContext as LifecycleOwner) { bool: Boolean ->
            visuallyHideBottomNavigation()
        }
    }

    // Loading the observers of the Image Settings Fragment.
    private fun loadAdUpsertImageSettingsObservers() {
        adUpsertImageSettingsFragment.communicatorViewModel
            .applyNewRulesMutableLiveData.observe(currentContext as LifecycleOwner) {
                // The settings result replaces both references, so the new adapter built next, and
                // later saves and submissions, use the new list and map.
                this.imagesList = it.first
                this.imagesRotationsMap = it.second

                // Setting up the Image Settings List Adapter.
                rvAdUpsertImages.layoutManager = GridLayoutManager(currentContext, 4, GridLayoutManager.VERTICAL, false)
                adUpsertImageListAdapter = AdUpsertImageListAdapter(currentContext, imagesList, imagesRotationsMap)
                rvAdUpsertImages.adapter = adUpsertImageListAdapter

                // Loading the AdUpsertImageListAdapter's observers.
                loadAdUpsertImageListAdapterObservers()

                // Hiding the Container View.
                visuallyHideElements()
            }
    }

    // Loading the observers of the Categories Fragment.
    private fun loadAdUpsertCategoriesObservers() {
        // Defining the Categories Fragment's ViewModel.
        val categoriesViewModel = adUpsertCategoriesFragment.getCommunicatorViewModel()

        // Handling the Chosen Category's selection.
        categoriesViewModel.setChosenCategoryMutableLiveData.observe(currentContext as LifecycleOwner) {
            // A picked category is applied directly; a suggested one is first looked up by id.
            setChosenCategory(it)
        }

        // Handling the Suggested Category's selection.
        categoriesViewModel.setSuggestedCategoryMutableLiveData.observe(currentContext as LifecycleOwner) {
            setSuggestedCategory(it)
        }

        // Handling the View's closing.
        categoriesViewModel.triggerClosingMutableLiveData.observe(currentContext as LifecycleOwner) {
            isAny->
            visuallyHideElements()
        }
    }

    // Loading the observers of the Filter Options Fragment.
    private fun loadFilterOptionsFragmentObservers() {
        // Defining the Filter Options Fragment's ViewModel.
        val filterOptionsViewModel = filterOptionsFragment.getCommunicatorViewModel()

        // Handling the View's closing.
        filterOptionsViewModel.triggerCloseMutableLiveData.observe(currentContext as LifecycleOwner) {
            // Close and selection both come from the options panel. Selections update the map and
            // then either the row or the parameter list.
            visuallyHideElements()
        }

        // Handling the option's selection.
        filterOptionsViewModel.triggerSelectionMutableLiveData.observe(currentContext as LifecycleOwner) {
            chooseFiltersOptions(it.first, it.second, it.third)
        }
    }

    // Loading the Locations Fragments' observers.
    private fun loadAdUpsertLocationsObservers(adUpsertLocationsFragment: LocationFragment) {
        // Defining the Locations Fragment's ViewModel.
        val locationsViewModel = adUpsertLocationsFragment.getCommunicatorViewModel()

        // Handling the chosen primary Location and initiating the secondary one.
        locationsViewModel.setPrimaryLocationMutableLiveData.observe(currentContext as LifecycleOwner) { _primaryLocation ->
            // If the primary Location has changed, the secondary one needs to be reset.
            chosenPrimaryLocation?.let {
                // Picking a different primary clears the secondary pick; picking the same id keeps
                // it.
                if (it.id != _primaryLocation.id) {
                    this.chosenSecondaryLocation = null
                }
            }

            // The side panel then slides out without a completion callback, so the location
            // fragment is not removed here.
            this.chosenPrimaryLocation = _primaryLocation

            // Setting up the primary chosen Location.
            setChosenLocation(LocationStageTypeEnum.MAIN, _primaryLocation)

            // Closing the Side Navigation.
            genericViewAnimations.animateSideNavigation(
                false,
                fcvSideNavigation
            ) {
            }
        }

        // Handling the chosen secondary Location.
        locationsViewModel.setSecondaryLocationsMutableLiveData.observe(currentContext as LifecycleOwner) { _secondaryLocations ->
            if (_secondaryLocations.isNotEmpty()) {
                // Only the first secondary location is used. The stage follows the primary's type,
                // and toggleExactLocation then clears any exact point.
                this.chosenSecondaryLocation = _secondaryLocations.first()
                chosenPrimaryLocation?.let {
                    if (it.type == LocationTypeEnum.REGION) {
                        setChosenLocation(LocationStageTypeEnum.SECONDARY_REGION, chosenSecondaryLocation!!)
                    } else if (it.type == LocationTypeEnum.CITY) {
                        setChosenLocation(LocationStageTypeEnum.SECONDARY_CITY, chosenSecondaryLocation!!)
                    }

                    // Toggling the exact location.
                    toggleExactLocation()
                }
            }

            // Hiding the current View.
            visuallyHideElements()
        }

        // Handling the Close button Click Listener.
        locationsViewModel.triggerCloseMutableLiveData.observe(currentContext as LifecycleOwner) {
            // Hiding the current View.
            visuallyHideElements()

            // Hiding the keyboard.
            genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
        }
    }

    /**
     * Function used to check if the exact location is present, to show or hide it vs its layout when required.
     **/
    fun toggleExactLocation() {

        // True only when the tree is loaded, a category is chosen, the category is not refugees
        // and its family list contains the real estate id.
        fun recursiveCheckIfExactLocationNeedsToBeVisible(): Boolean {
            if (!this::rootCategoryTree.isInitialized) {
                return false
            }
            val categoryTree = rootCategoryTree

            chosenCategory?.let { chosenCategoryModel ->
                categoryTree.findFamilyTreeById(chosenCategoryModel.id)?.let { familyTree ->

                    // Get the values needed for checking if the layout should be visible
                    val realEstateCategoryId = categoryTree.findIdBySlug(
                        getString(R.string.categories_real_estate_slug)
                    )

                    val refugeesCategoryId = categoryTree.findIdBySlug(
                        getString(R.string.categories_refugees)
                    )

                    val choiceCategoryId = chosenCategoryModel.id

                    // The refugees category never shows the exact location
                    if (refugeesCategoryId != null && refugeesCategoryId == choiceCategoryId) {
                        return false
                    }

                    val visibleLayoutForRealEstate = familyTree.any { categoryModel ->
                        realEstateCategoryId != null && realEstateCategoryId == categoryModel.id
                    }

                    // If it has real estate in the family tree, the layout is shown
                    if (visibleLayoutForRealEstate) {
                        return true
                    }
                }
            }
            return false
        }

        val checkIfExactLocationNeedsToBeVisible = recursiveCheckIfExactLocationNeedsToBeVisible()

        // The exact point is cleared on every call, even when the row stays visible, so a new
        // secondary location requires choosing the point again.
        locationExactCoordinates = null

        clAdUpsertExactLocation.visibility = if (checkIfExactLocationNeedsToBeVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Selections from an inline list are stored under their key, and watched keys request a new
     * parameter list. The neutral-label event clears the label and error of the row with that tag.
     */
    private fun loadAdUpsertBazaarViewListObservers(genericParametersListAdapter: GenericParametersListAdapter) {
        // This helps us with variation requests and updates from the microgeneration of the form based on user choices
        genericParametersListAdapter.communicatorViewModel.bazaarViewAdapterItemSelectionMutableLiveData.observe(
            currentContext as LifecycleOwner
        ) { pair ->
            adUpsertFiltersOptionsChoices[pair.first] = pair.second

            // If the key is watched, get upsert parameters
            if (pair.first in bazaarViewListAdapterKeysToWatch) {
                getCategoryUpsertParameters()
            }
        }

        // Whenever we need to remove label warnings
        genericParametersListAdapter.communicatorViewModel.defineAdapterLabelAsNeutralMutableLiveData.observe(
            currentContext as LifecycleOwner
        ) { tag ->
            genericViewAnimations.defineLabelAsNeutral(
                currentContext,
                resources.displayMetrics,
                currentView.findViewWithTag("tv_${tag}_label")
            )
            currentView.findViewWithTag<TextView>("tv_${tag}_error").visibility = View.GONE
        }

    }

    /**
     * Close only hides the sheet. Delete also resets the text and clears the coordinates. Finalize
     * stores the point with flag 1 and shows the change text.
     */
    private fun loadAdUpsertExactLocationFragmentObservers(adUpsertExactLocationFragment: AdUpsertExactLocationFragment) {
        with(adUpsertExactLocationFragment.getCommunicatorViewModel()) {
            // Exact location screen was closed
            triggerCloseMutableLiveData.observe(currentContext as LifecycleOwner) {
                visuallyHideBottomNavigation()
            }

            // Exact location was deleted
            triggerDeleteMutableLiveData.observe(currentContext as LifecycleOwner) {
                tvAdUpsertExactLocationChoiceType.text = currentContext.getString(R.string.ad_upsert_choose)
                locationExactCoordinates = null
                visuallyHideBottomNavigation()
            }

            // Exact location was finalized
            triggerFinalizeMutableLiveData.observe(currentContext as LifecycleOwner) { pair ->
                tvAdUpsertExactLocationChoiceType.text = currentContext.getString(R.string.ad_upsert_change)
                locationExactCoordinates = Triple(pair.first, pair.second, 1)
                visuallyHideBottomNavigation()
            }
        }
    }

    companion object {

        /**
         * lastTapTime must be in the same tenth-of-a-second units. Example: with lastTapTime 1000
         * the keyboard hides at 1011 but not at 1010.
         */
        private fun hideKeyboardOnScroll(lastTapTime: Long, fragment: AdUpsertSubmissionFragment, rootView: View, view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            // Times are in tenths of a second; hide the keyboard only once more than a second has passed since lastTapTime
            if ( lastTapTime + 10 < System.currentTimeMillis() / 100 ) {
                fragment.genericViewFunctionalities.hideKeyboard(fragment.currentActivity, rootView)
            }
        }

        // This is used to initialize and create the fragment
        @JvmStatic
        fun newInstance(
            adUpsertCategoriesFragmentTag: String,
            locationFragmentTag: String,
            adUpsertImageSourceSelectionFragmentTag: String,
            adUpsertImageSettingsFragmentTag: String,
            filterOptionsFragmentTag: String,
            adUpsertExactLocationFragmentTag: String,
            adId: Int? = null,
            adType: String? = null,
            existingAdParameters: HashMap<String, SealedAdValueData<*>>? = null,
            internalTempType: String,
        ) = AdUpsertSubmissionFragment().apply {
            // These values live only in fields, not in the fragment arguments. A fragment
            // recreated by the system starts with empty tags and null ids, and onViewCreated then
            // takes adId and adType from the saved Bundle.
            this.adUpsertCategoriesFragmentTag = adUpsertCategoriesFragmentTag
            this.locationFragmentTag = locationFragmentTag
            this.adUpsertImageSourceSelectionFragmentTag = adUpsertImageSourceSelectionFragmentTag
            this.adUpsertImageSettingsFragmentTag = adUpsertImageSettingsFragmentTag
            this.filterOptionsFragmentTag = filterOptionsFragmentTag
            this.adUpsertExactLocationFragmentTag = adUpsertExactLocationFragmentTag
            this.adId = adId
            this.adType = adType
            // Non-null existing parameters put buildInitialData into edit mode.
            this.existingAdParameters = existingAdParameters
            // updateRequestTrigger reads this when adId turns out to be 0.
            this.internalTempType = internalTempType
        }
    }
}
