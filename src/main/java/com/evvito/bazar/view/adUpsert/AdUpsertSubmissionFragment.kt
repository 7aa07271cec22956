package com.evvito.bazar.view.adUpsert

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.adUpsert.AdUpsertFormUserDataSerializable
import com.evvito.bazar.utils.AndroidFileExtractor
import com.evvito.bazar.utils.AndroidImageCache
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.adUpsert.AdUpsertImageListAdapter
import com.evvito.bazar.view.FilterOptionsFragment
import com.evvito.bazar.view.LocationFragment
import com.evvito.bazar.viewCommunicators.adUpsert.AdUpsertSubmissionFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import com.evvito.bazar.viewModel.PackagesViewModel
import com.evvito.bazar.viewModel.UploadViewModel
import com.evvito.bazar.viewModel.UserViewModel
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Passing the layout id to the Fragment constructor lets the default onCreateView inflate
 * fragment_ad_upsert_submission, so no onCreateView override is needed for that.
 */
class AdUpsertSubmissionFragment : Fragment(R.layout.fragment_ad_upsert_submission) {

    //Activity Context
    private var currentActivity: FragmentActivity? = null
    private var currentContext: Context? = null
    private var currentView: View? = null

    //Fragment Container Views
    private var fcvBottomNavigation: FragmentContainerView? = null
    private var fcvSideNavigation: FragmentContainerView? = null

    //ViewModels
    private val adUpsertSubmissionFragmentCommunicatorViewModel: AdUpsertSubmissionFragmentCommunicatorViewModel by activityViewModels()
    private var uploadViewModel: UploadViewModel? = null
    /**
     * Internal rather than private, so other classes in the same module can read and reassign this
     * reference.
     */
    internal var dictionaryViewModel: DictionaryViewModel? = null
    private var categoryViewModel: CategoryViewModel? = null
    private var userViewModel: UserViewModel? = null
    private var packagesViewModel: PackagesViewModel? = null

    //View Nodes
    private var svAdUpsert: ScrollView? = null
    private var clGeneric: ConstraintLayout? = null
    private var llAdUpsertErrorBox: LinearLayout? = null
    private var llLocalBottomFeedback: LinearLayout? = null
    private var tvLocalBottomFeedback: TextView? = null

    //Animations
    private val genericViewAnimations: GenericViewAnimations = GenericViewAnimations()

    //Functionalities
    private val genericViewFunctionalities: GenericViewFunctionalities = GenericViewFunctionalities()

    //Ad Upsert Image Variables & Views
    private var tvAdUpsertImageCounter: TextView? = null
    private var androidImageCache: AndroidImageCache? = null
    private var adUpsertImageListAdapter: AdUpsertImageListAdapter? = null
    private var rvAdUpsertImages: RecyclerView? = null
    private var adUpsertImageSourceSelectionFragment: AdUpsertImageSourceSelectionFragment? = null
    private var adUpsertImageSourceSelectionFragmentTag: String = ""
    private var adUpsertImageSettingsFragment: AdUpsertImageSettingsFragment? = null
    private var adUpsertImageSettingsFragmentTag: String = ""
    private var imagesList: ArrayList<String> = ArrayList()
    private var cameraTemporaryFile: File? = null
    private var imagesRotationsMap: HashMap<Int, Int> = HashMap()
    private var newImagesLocalPaths: ArrayList<String> = ArrayList()

    //Categories
    private lateinit var rootCategoryTree: CategoryTreeSerializable
    private var chosenCategory: CategoryTreeSerializable? = null
    private var girlsDressesAndSkirtsId: Int? = null
    private var adUpsertCategoriesFragment: AdUpsertCategoriesFragment? = null
    private var adUpsertCategoriesFragmentTag: String = ""

    //Category DOM Nodes
    private var tvAdUpsertCategoryError: TextView? = null
    private var tvAdUpsertCategoryLabel: TextView? = null
    private var clAdUpsertCategoryWrapper: ConstraintLayout? = null

    //Filters & Options
    private var fl2AdUpsertFirstParametersGroup: FlexboxLayout? = null
    private var fl2AdUpsertSecondParametersGroup: FlexboxLayout? = null
    private var fl2AdUpsertThirdParametersGroup: FlexboxLayout? = null

    //Filters Options Choices
    private val adUpsertFiltersOptionsChoices = hashMapOf<String,ArrayList<Any>>()

    //Filter Options Fragment
    private var filterOptionsFragment: FilterOptionsFragment? = null
    private var filterOptionsFragmentTag: String = ""

    //Header Parameters
    private var adId: Int? = null
    private var adType: String? = null
    private var adTitleText: String = ""
    private var confirmationPhoneNumber: String = ""
    private var displayCategoryLimitsFragmentAfterUpsert: Boolean = false

    //Popup Windows
    private var phoneNumberConfirmationRequirementPopupView: View? = null
    private var phoneNumberConfirmationRequirementPopupWindow: PopupWindow? = null
    private var phoneNumberConfirmationCodeSubmissionPopupView: View? = null
    private var phoneNumberConfirmationCodeSubmissionPopupWindow: PopupWindow? = null

    //Ad Locations
    private var tvAdUpsertLocationError: TextView? = null
    private var tvAdUpsertLocationHeader: TextView? = null
    private var tvAdUpsertLocationContent: TextView? = null
    private var clAdUpsertExactLocation: ConstraintLayout? = null
    private var tvAdUpsertExactLocationChoiceType: TextView? = null
    private var locationFragment: LocationFragment? = null
    private var locationFragmentTag: String = ""
    private var adUpsertExactLocationFragment: AdUpsertExactLocationFragment? = null
    private var adUpsertExactLocationFragmentTag: String = ""
    /**
     * Internal like dictionaryViewModel, so code elsewhere in the module can read or replace the
     * chosen primary location.
     */
    internal var chosenPrimaryLocation: LocationSerializable? = null
    private var chosenSecondaryLocation: LocationSerializable? = null
    private var chosenRegionLocation: LocationSerializable? = null
    private var chosenDistrictLocation: LocationSerializable? = null
    private var chosenCityLocation: LocationSerializable? = null
    private var chosenSofiaCityLocation: LocationSerializable? = null
    /**
     * Nullable, so null is the state before any value is stored; the triple holds two Doubles and
     * one Int.
     */
    private var locationExactCoordinates: Triple<Double,Double,Int>? = null

    //Camera & Gallery Result Launchers
    private var cameraResultLauncher: ActivityResultLauncher<Intent>? = null
    private var galleryResultLauncher: ActivityResultLauncher<Intent>? = null

    //General
    private var isSideNavigationFragmentAdded: Boolean = false
    /**
     * The val fixes only the list reference; entries can still be added or removed.
     */
    private val bazaarViewListAdapterKeysToWatch: ArrayList<String> = ArrayList<String>()
    private var isInitialUpdate: Boolean = false
    private var hasAlreadyRequiredManualCategoryTreeCreation: Boolean = false
    /**
     * lateinit with no null state: reading it before the first assignment throws
     * UninitializedPropertyAccessException, unlike the nullable fields around it.
     */
    private lateinit var adUpsertFormUserDataSerializable: AdUpsertFormUserDataSerializable
    private var existingAdParameters: HashMap<String, SealedAdValueData<*>>? = null
    private var shouldTriggerRealEstateEdgeCase: Boolean = false
    /**
     * Starts as the string "not-set" rather than null, so a null check alone does not show whether
     * a type was ever assigned; both null and "not-set" must be handled.
     */
    private var internalTempType: String? = "not-set"
    private var usePrepaidCategoryLimitsPackage: Boolean = false
    /**
     * A val, so the image cap is fixed at 18 for every instance and cannot change at runtime.
     */
    private val maxAllowedImages: Int = 18
    private var myActiveAdsCount: Int? = null
    /**
     * Created eagerly with the fragment even though the type is nullable, so it holds an instance
     * until something sets it to null.
     */
    private var androidFileExtractor: AndroidFileExtractor? = AndroidFileExtractor()

}
