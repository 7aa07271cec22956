package com.evvito.bazar.view.adUpsert

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.entity.LocationTypeEnum
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.adUpsert.AdUpsertImageListAdapter
import com.evvito.bazar.view.FilterOptionsFragment
import com.evvito.bazar.view.LocationFragment

class AdUpsertSubmissionFragment : Fragment() {
    private lateinit var currentContext: Context
    private lateinit var currentActivity: FragmentActivity
    private lateinit var currentView: View

    private val genericViewFunctionalities = GenericViewFunctionalities()
    private val genericViewAnimations = GenericViewAnimations()

    private lateinit var adUpsertImageSettingsFragment: AdUpsertImageSettingsFragment
    private lateinit var adUpsertCategoriesFragment: AdUpsertCategoriesFragment
    private lateinit var filterOptionsFragment: FilterOptionsFragment

    private var chosenPrimaryLocation: LocationSerializable? = null
    private var chosenSecondaryLocation: LocationSerializable? = null

    private lateinit var rvAdUpsertImages: RecyclerView
    private lateinit var adUpsertImageListAdapter: AdUpsertImageListAdapter

    private var imagesList: ArrayList<String>? = null
    private var imagesRotationsMap: HashMap<Int, Int>? = null

    private lateinit var fcvSideNavigation: FragmentContainerView

    // Loading the observers of the Image Settings Fragment.
    private fun loadAdUpsertImageSettingsObservers() {
        adUpsertImageSettingsFragment.communicatorViewModel
            .applyNewRulesMutableLiveData.observe(currentContext as LifecycleOwner) {
                // The pair carries the image list first and the rotations by index second; both
                // are kept for the adapter.
                this.imagesList = it.first
                this.imagesRotationsMap = it.second

                // Setting up the Image Settings List Adapter.
                rvAdUpsertImages.layoutManager = GridLayoutManager(currentContext, 4, GridLayoutManager.VERTICAL, false)
                // A new adapter is built on every emission, so its observers are loaded again
                // below for each new instance.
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
        val categoriesViewModel = adUpsertCategoriesFragment.communicatorViewModel

        // Handling the Chosen Category's selection.
        categoriesViewModel.setChosenCategoryMutableLiveData.observe(currentContext as LifecycleOwner) {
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
        val filterOptionsViewModel = filterOptionsFragment.communicatorViewModel

        // Handling the View's closing.
        filterOptionsViewModel.triggerCloseMutableLiveData.observe(currentContext as LifecycleOwner) {
            visuallyHideElements()
        }

        // Handling the option's selection.
        filterOptionsViewModel.triggerSelectionMutableLiveData.observe(currentContext as LifecycleOwner) {
            // The three values of the triple are passed in order.
            chooseFiltersOptions(it.first, it.second, it.third)
        }
    }

    // Loading the Locations Fragments' observers.
    private fun loadAdUpsertLocationsObservers(adUpsertLocationsFragment: LocationFragment) {
        // Defining the Locations Fragment's ViewModel.
        val locationsViewModel = adUpsertLocationsFragment.communicatorViewModel

        // Handling the chosen primary Location and initiating the secondary one.
        locationsViewModel.setPrimaryLocationMutableLiveData.observe(currentContext as LifecycleOwner) { _primaryLocation ->
            // If the primary Location has changed, the secondary one needs to be reset.
            chosenPrimaryLocation?.let {
                // Reset only fires when a primary was already chosen and its id differs; on the
                // first choice the secondary is kept as is.
                if (it.id != _primaryLocation.id) {
                    this.chosenSecondaryLocation = null
                }
            }

            // Assigned after the comparison above, so that check still sees the previous primary.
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
                // Only the first element of the list is kept. An empty list leaves the earlier
                // secondary untouched, and the view is still hidden.
                this.chosenSecondaryLocation = _secondaryLocations.first()
                // With no primary chosen, the secondary is stored but not shown, and the exact
                // location is not toggled.
                chosenPrimaryLocation?.let {
                    // Primary types other than REGION and CITY set no secondary stage but still
                    // toggle the exact location.
                    if (it.type == LocationTypeEnum.REGION) {
                        // The non-null assertion holds because the value was assigned from the
                        // list just above.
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
}
