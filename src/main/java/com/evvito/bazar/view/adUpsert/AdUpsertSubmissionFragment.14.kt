package com.evvito.bazar.view.adUpsert

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.utils.GenericParametersListAdapter
import com.evvito.bazar.utils.GenericViewAnimations
import kotlin.jvm.JvmStatic

/**
 * Fragment for the ad upsert submission form. It shows the exact location section only for real
 * estate categories and keeps the exact coordinates chosen there.
 */
class AdUpsertSubmissionFragment : Fragment() {

    private lateinit var tvAdUpsertExactLocationChoiceType: TextView
    private lateinit var clAdUpsertExactLocation: ConstraintLayout

    // The values to be used for exact location
    private var locationExactCoordinates: Triple<Double, Double, Int>? = null

    private val genericViewAnimations = GenericViewAnimations()

    private lateinit var currentContext: Context
    private lateinit var currentView: View

    private lateinit var adUpsertCategoriesFragmentTag: String
    private lateinit var adUpsertImageSourceSelectionFragmentTag: String
    private lateinit var adUpsertImageSettingsFragmentTag: String
    private lateinit var filterOptionsFragmentTag: String
    private lateinit var locationFragmentTag: String
    private lateinit var adUpsertExactLocationFragmentTag: String

    private lateinit var internalTempType: String

    //
    // THE FOLLOWING ARE OPTIONAL
    //

    // The ad to edit if available
    private var adId: Int? = null

    // EITHER null OR regular || dealer OR business
    private var adType: String? = null

    // The values to be used as initiators if the ad is editable
    private var existingAdParameters: HashMap<String, SealedAdValueData<*>>? = null

    private var chosenCategory: CategoryTreeSerializable? = null
    // The root category tree
    private lateinit var rootCategoryTree: CategoryTreeSerializable

    // The bazaar view list item values
    private val adUpsertFiltersOptionsChoices = hashMapOf<String, ArrayList<Any>>()

    //  The data required from the bazaar view list item values to trigger category upsert parameters
    private val bazaarViewListAdapterKeysToWatch = arrayListOf<String>()

    /**
     * Function used to check if the exact location is present, to show or hide it vs its layout when required.
     **/
    fun toggleExactLocation() {

        fun recursiveCheckIfExactLocationNeedsToBeVisible(): Boolean {
            // The category tree may not be loaded yet. In that case the section is treated as not
            // needed and is hidden.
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

                    // The section is visible when any category in the chosen category's family
                    // tree has the real estate id. A missing slug gives a null id, which never
                    // matches.
                    val visibleLayoutForRealEstate = familyTree.any { categoryModel ->
                        realEstateCategoryId != null && realEstateCategoryId == categoryModel.id
                    }

                    // If it has real estate in the family tree, the layout is shown
                    if (visibleLayoutForRealEstate) {
                        return true
                    }
                }
            }
            // This is also reached when no category is chosen or its family tree isn't found.
            return false
        }

        val checkIfExactLocationNeedsToBeVisible = recursiveCheckIfExactLocationNeedsToBeVisible()

        // This runs on every toggle, even when the section stays visible, so any coordinates
        // picked earlier are dropped whenever the category is checked again.
        locationExactCoordinates = null

        clAdUpsertExactLocation.visibility = if (checkIfExactLocationNeedsToBeVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Both observers are bound to currentContext cast to LifecycleOwner. The host context must be
     * one, and the observers follow its lifecycle rather than the fragment's view.
     */
    private fun loadAdUpsertBazaarViewListObservers(genericParametersListAdapter: GenericParametersListAdapter) {
        // This helps us with variation requests and updates from the microgeneration of the form based on user choices
        genericParametersListAdapter.communicatorViewModel.bazaarViewAdapterItemSelectionMutableLiveData.observe(
            currentContext as LifecycleOwner
        ) { pair ->
            adUpsertFiltersOptionsChoices[pair.first] = pair.second

            // If the key is watched, get upsert parameters
            if (pair.first in bazaarViewListAdapterKeysToWatch) {
                // The choice is stored in the map before this call, so the parameters are
                // requested with the new value already recorded.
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
            // The views tagged "tv_<tag>_label" and "tv_<tag>_error" must exist in the current
            // view. A missing error view fails here.
            currentView.findViewWithTag<TextView>("tv_${tag}_error").visibility = View.GONE
        }

    }

    private fun loadAdUpsertExactLocationFragmentObservers(adUpsertExactLocationFragment: AdUpsertExactLocationFragment) {
        with(adUpsertExactLocationFragment.communicatorViewModel) {
            // Exact location screen was closed
            triggerCloseMutableLiveData.observe(currentContext as LifecycleOwner) {
                visuallyHideBottomNavigation()
            }

            // Exact location was deleted
            triggerDeleteMutableLiveData.observe(currentContext as LifecycleOwner) {
                // Deleting resets the button text and clears the coordinates, so nothing is
                // submitted for the exact location.
                tvAdUpsertExactLocationChoiceType.text = currentContext.getString(R.string.ad_upsert_choose)
                locationExactCoordinates = null
                visuallyHideBottomNavigation()
            }

            // Exact location was finalized
            triggerFinalizeMutableLiveData.observe(currentContext as LifecycleOwner) { pair ->
                tvAdUpsertExactLocationChoiceType.text = currentContext.getString(R.string.ad_upsert_change)
                // The coordinates come from the finalized pair, and the third value is always 1
                // when set here.
                locationExactCoordinates = Triple(pair.first, pair.second, 1)
                visuallyHideBottomNavigation()
            }
        }
    }

    companion object {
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
            this.adUpsertCategoriesFragmentTag = adUpsertCategoriesFragmentTag
            this.locationFragmentTag = locationFragmentTag
            this.adUpsertImageSourceSelectionFragmentTag = adUpsertImageSourceSelectionFragmentTag
            this.adUpsertImageSettingsFragmentTag = adUpsertImageSettingsFragmentTag
            this.filterOptionsFragmentTag = filterOptionsFragmentTag
            this.adUpsertExactLocationFragmentTag = adUpsertExactLocationFragmentTag
            this.adId = adId
            this.adType = adType
            this.existingAdParameters = existingAdParameters
            this.internalTempType = internalTempType
        }
    }
}
