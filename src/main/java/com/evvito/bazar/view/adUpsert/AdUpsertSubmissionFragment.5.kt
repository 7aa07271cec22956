package com.evvito.bazar.view.adUpsert

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.utils.AndroidFileExtractor
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.adUpsert.AdUpsertImageListAdapter
import com.evvito.bazar.view.FilterOptionsFragment
import com.evvito.bazar.view.LocationFragment
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.UploadViewModel
import java.io.File

class AdUpsertSubmissionFragment : Fragment() {

    // Utils
    private val genericViewFunctionalities = GenericViewFunctionalities()
    private val genericViewAnimations = GenericViewAnimations()
    private var androidFileExtractor = AndroidFileExtractor()

    // Other UI
    private lateinit var adUpsertCategoriesFragment: AdUpsertCategoriesFragment
    private lateinit var adUpsertImageSettingsFragment: AdUpsertImageSettingsFragment
    private lateinit var adUpsertImageSourceSelectionFragment: AdUpsertImageSourceSelectionFragment
    private lateinit var filterOptionsFragment: FilterOptionsFragment
    private lateinit var locationFragment: LocationFragment
    private lateinit var adUpsertExactLocationFragment: AdUpsertExactLocationFragment

    // image related
    private val maxAllowedImages = 8
    private var newImagesLocalPaths = arrayListOf<String>()
    private lateinit var cameraTemporaryFile: File
    private lateinit var currentContext: Context
    private lateinit var currentActivity: FragmentActivity
    private lateinit var currentView: View
    private var imagesList = ArrayList<String>()
    private var imagesRotationsMap = HashMap<Int, Int>()
    private var adUpsertImageSourceSelectionFragmentTag = ""
    private var adUpsertImageSettingsFragmentTag = ""
    private lateinit var adUpsertImageListAdapter: AdUpsertImageListAdapter

    private lateinit var galleryResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var cameraResultLauncher: ActivityResultLauncher<Intent>

    // Layout - recycler views
    private lateinit var rvAdUpsertImages: RecyclerView

    // Layout - constraint layouts
    private lateinit var clGeneric: ConstraintLayout

    // Layout - frame layouts (fragment containers)
    private lateinit var fcvSideNavigation: FragmentContainerView

    // Layout - text views
    private lateinit var tvAdUpsertImageCounter: TextView

    private var isSideNavigationFragmentAdded: Boolean = false

    private lateinit var categoryViewModel: CategoryViewModel
    private lateinit var uploadViewModel: UploadViewModel
    /**
     * Fragment removal is passed to the slide animation as its callback, while the container's
     * views are cleared right away.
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
     * The bottom sheet has no slide animation, so its fragments are removed immediately.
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
            val transaction = currentActivity.supportFragmentManager.beginTransaction()
            transaction.remove(adUpsertCategoriesFragment).commit()
            // Only the categories, location and image-settings branches reset the side-navigation
            // flag.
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

    private fun imageUploadRequest(
        file: File, fileName: String
    ) {

        // The grid is rebuilt with 4 columns before every upload request.
        rvAdUpsertImages.layoutManager = GridLayoutManager(
            currentContext, 4, GridLayoutManager.VERTICAL, false
        )

        adUpsertImageListAdapter = AdUpsertImageListAdapter(
            currentContext, imagesList, imagesRotationsMap, true
        )
        rvAdUpsertImages.adapter = adUpsertImageListAdapter

        uploadViewModel.upload(file, fileName)
    }

    private fun imageUploadResponseEvaluator(
        response: Pair<String?, String?>
    ) {

        val imageUrl = response.first
        val feedbackMessage = response.second

        // A returned URL takes precedence over the message. If both are null, only the counter and
        // the list are refreshed.
        if (imageUrl != null) {
            imagesList.add(imageUrl)
        } else if (feedbackMessage != null) {
            displayLocalBottomFeedback(feedbackMessage)
        }

        // For example, with 3 uploaded images this shows the left parenthesis, 3, the "out of"
        // text, 8 and the right parenthesis.
        tvAdUpsertImageCounter.text =
            getString(R.string.left_parenthesis) + imagesList.size.toString() +
                    getString(R.string.ad_upsert_image_counter_out_of_text) +
                    maxAllowedImages.toString() +
                    getString(R.string.right_parenthesis)


        rvAdUpsertImages.layoutManager = GridLayoutManager(
            currentContext, 4, GridLayoutManager.VERTICAL, false
        )

        // Each response replaces the adapter instance, so its observers are attached again right
        // after it is assigned.
        adUpsertImageListAdapter = AdUpsertImageListAdapter(
            currentContext, imagesList, imagesRotationsMap
        )
        rvAdUpsertImages.adapter = adUpsertImageListAdapter
        loadAdUpsertImageListAdapterObservers()
    }

    private fun galleryIntentResultEvaluator(
        activityResult: ActivityResult
    ) {
        // the extractor returns the picked files as a list, or null

        val imgToUploadList: ArrayList<Triple<File, String, String>>? =
            androidFileExtractor.get(currentActivity, currentContext, activityResult, true)

        // A null list means nothing was picked, so nothing is uploaded. Otherwise each file is
        // uploaded separately, in list order, and its local path is recorded.
        imgToUploadList?.forEach {
            imageUploadRequest(it.first, it.second)
            newImagesLocalPaths.add(it.first.path)
        }
    }


    private fun addNewImageViaCamera() {

        // The source-selection sheet is closed before the camera opens.
        visuallyHideBottomNavigation()
        var intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // display camera
        cameraTemporaryFile = File.createTempFile("camera_image", ".jpg", currentContext.filesDir)
        // The authority string must match a FileProvider declared in the app manifest, and
        // filesDir must be covered by that provider's paths, or getUriForFile throws
        // IllegalArgumentException.
        val cameraImageUri = FileProvider.getUriForFile(
            currentContext,
            "com.evvito.com.bazarbg.provider",
            cameraTemporaryFile
        )
        // With EXTRA_OUTPUT set, the camera app writes the full-size image to this URI instead of
        // returning a thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)

        cameraResultLauncher.launch(intent)
    }


    private fun addNewImageViaGallery() {
        // launch throws ActivityNotFoundException when no installed app handles ACTION_PICK for
        // images; that case is logged and reported with code T17.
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

    private fun addNewImage() {
        // A new instance is created on every call, and its observers are loaded before the add is
        // committed.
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
        // The keyboard is hidden so it does not cover the bottom sheet.
        genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
    }

    private fun showImageSettings(
        imageDom: ArrayList<String>, rotationDom: HashMap<Int, Int>, position: Int
    ) {
        genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
        // The images and rotations are passed in together with the tapped position, so the
        // settings screen opens on that image.
        adUpsertImageSettingsFragment =
            AdUpsertImageSettingsFragment.newInstance(imageDom, rotationDom, position)
        loadAdUpsertImageSettingsObservers()
        val transaction = currentActivity.supportFragmentManager.beginTransaction()
        transaction.add(
            R.id.fcv_side_navigation,
            adUpsertImageSettingsFragment,
            adUpsertImageSettingsFragmentTag
        ).commit()
        // This flag records that a side-navigation fragment is showing, and removeFragments clears
        // it.
        isSideNavigationFragmentAdded = true
        addFragmentAnimations()
    }

    private fun getCategoryUpsertParameters() {
        categoryViewModel.getUpsertParameters(
            getCategoryParamsBuilderQueryParams()
        )
    }
}
