package com.evvito.bazar.view.search

import androidx.fragment.app.FragmentContainerView
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.entity.LocationTypeEnum
import com.evvito.bazar.repository.storage.HomeComponentsIO
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.FilterOptionsFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.LocationFragment
import com.evvito.bazar.viewCommunicators.LocationFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel

class SearchActivity : GenericActivity() {

    /**
     * Dependencies
     * */
    internal lateinit var dictionaryViewModel: DictionaryViewModel

    /**
     * First is the primary location, second its selected secondary locations; null means nothing
     * is chosen.
     */
    internal var searchFiltersLocationChoices: Pair<LocationSerializable, ArrayList<LocationSerializable>>? = null
    internal val genericViewAnimations =
        GenericViewAnimations()

    private lateinit var fcvSideNavigationElevated: FragmentContainerView

    private lateinit var filterOptionsFragment: FilterOptionsFragment

    private lateinit var homeComponentsIO: HomeComponentsIO

    private lateinit var locationFragmentCommunicatorViewModel: LocationFragmentCommunicatorViewModel

    internal var isComingFromSearch = false

    private fun loadFilterOptionsFragmentObservers() {
        val filterOptionsFragmentCommunicatorViewModel = filterOptionsFragment.communicatorViewModel

        /**
         * FILTER OPTIONS FRAGMENT COMMUNICATOR VIEWMODEL OBSERVERS
         * */
        filterOptionsFragmentCommunicatorViewModel.triggerCloseMutableLiveData.observe(this) {
            if (this::filterOptionsFragment.isInitialized) {
                supportFragmentManager.beginTransaction().remove(filterOptionsFragment).commit()
            }
        }
        filterOptionsFragmentCommunicatorViewModel.triggerSelectionMutableLiveData.observe(this) {
            getSearchFiltersFragmentCommunicatorViewModel().chooseFiltersOptions(
                it
            )
        }
    }

    private fun loadDictionaryObserver() {
        /**
         * DICTIONARIES
         **/
        dictionaryViewModel.viewHomeComponentsMutableData.observe(
            this,
            {

            })
        dictionaryViewModel.upsertHistoryDataResponseMutableData.observe(
            this,
            {
                /**
                 * Delete mySearchHistory from internal storage
                 * */
                homeComponentsIO.deleteJsonArray("mySearchHistory")
                /**
                 * Fetch the new mySearchHistory
                 * */
                dictionaryViewModel.viewHomeComponents(
                    onlyMyHistoryNeedsUpdate = true,
                    onlyNearYouNeedsUpdate = false,
                    onlyMyFiltersNeedUpdate = false
                ) {

                }
            })
    }

    private fun loadLocationObservers(locationFragment: LocationFragment) {
        locationFragmentCommunicatorViewModel =
            locationFragment.communicatorViewModel

        /**
         * LOCATIONS FRAGMENT COMMUNICATOR VIEWMODEL OBSERVERS
         * */
        locationFragmentCommunicatorViewModel.setPrimaryLocationMutableLiveData.observe(this) {
            // The secondary list is reset only when the primary location changes; re-picking the
            // same id keeps the earlier secondary choices.
            if (searchFiltersLocationChoices == null || searchFiltersLocationChoices!!.first.id != it.id) {
                searchFiltersLocationChoices =
                    Pair(it, ArrayList())
            }
            removeFragments()
            if (it.type == LocationTypeEnum.REGION)
                showLocationsFragment(
                    LocationStageTypeEnum.SECONDARY_REGION,
                    searchFiltersLocationChoices
                )
            else if (it.type == LocationTypeEnum.CITY)
                showLocationsFragment(
                    LocationStageTypeEnum.SECONDARY_CITY,
                    searchFiltersLocationChoices
                )
        }
        locationFragmentCommunicatorViewModel.setSecondaryLocationsMutableLiveData.observe(this) {
            // This assumes a primary location was set first; if the choices are still null here,
            // the non-null assertion throws.
            searchFiltersLocationChoices =
                Pair(searchFiltersLocationChoices!!.first, it)
        }
        locationFragmentCommunicatorViewModel.triggerCloseMutableLiveData.observe(this) {
            /**
             * IF FORCED START FROM BEGINNING, NULLIFY 'searchFiltersLocationChoices'
             * */
            if (it.third) {
                // The choices are cleared before either branch runs, so a forced restart opens the
                // MAIN stage with no prior selection.
                searchFiltersLocationChoices = null
            }
            /**
             * IF TRIGGER CLOSE, GO BACK ONE STEP, ELSE CLOSE ENTIRE LOCATIONS FRAGMENT
             * */
            if (!it.first && !it.second) {
                showLocationsFragment(
                    LocationStageTypeEnum.MAIN,
                    searchFiltersLocationChoices,
                    false
                )
            } else {
                showFiltersFragment(
                    false,
                    isComingFromSearchPassed = isComingFromSearch
                )
                genericViewAnimations.animateSideNavigation(
                    false,
                    fcvSideNavigationElevated,
                    200, {
                        // The fragment is removed only after the 200 ms slide-out finishes, so it
                        // stays visible while the animation plays.
                        supportFragmentManager.beginTransaction().remove(locationFragment).commit()
                    })
            }
        }
    }

    /**
     * Rebuilds 'searchFiltersLocationChoices' from the given location ids once the locations are loaded
     * */
    private fun loadDictionaryObservers(
        mainCityId: Any? = null,
        mainDistrictIds: ArrayList<Any>? = null,
        mainRegionIds: ArrayList<Any>? = null,
        mainProvinceId: Int? = null
    ) {
        // These locals are shared by the three observers; the region and city observers do nothing
        // until the core locations observer has set mainLocation.
        var mainLocation: LocationSerializable? = null
        var secondaryLocations: ArrayList<LocationSerializable>? = null
        dictionaryViewModel.regionLocationsMutableData.observe(this,
            {
                if (mainCityId != null && mainLocation != null) {
                    // With a city id, every loaded region location becomes a secondary choice,
                    // with no filtering.
                    secondaryLocations = it.first
                    searchFiltersLocationChoices = Pair(mainLocation!!, secondaryLocations!!)
                }
            })
        dictionaryViewModel.cityLocationsMutableData.observe(this,
            {
                if (mainLocation != null && (mainDistrictIds != null || mainRegionIds != null)) {
                    // Only listed ids are kept, e.g. district ids [3, 7] keep just locations 3 and
                    // 7 from the loaded list.
                    secondaryLocations = it.first.filter { location ->
                        mainDistrictIds?.contains(location.id) == true || mainRegionIds?.contains(location.id) == true
                    }.toCollection(ArrayList())
                    searchFiltersLocationChoices = Pair(mainLocation!!, secondaryLocations!!)
                }
            })
        dictionaryViewModel.locationsMutableData.observe(this,
            {
                // A province id takes precedence over a city id when both are given.
                val mainId: Any? = mainProvinceId ?: mainCityId
                if (mainId != null) {
                    mainLocation = it.first.find { location -> location.id == mainId }
                    // If no location matches the id, the existing choices are left unchanged.
                    mainLocation?.let { location ->
                        searchFiltersLocationChoices = Pair(location, ArrayList())
                    }
                }
            })
        // The observers are registered before this call so they are in place when the locations
        // are loaded.
        dictionaryViewModel.getCoreLocations()
    }
}
