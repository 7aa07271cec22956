/*
 * Hosts a location picker screen that lets the user choose a primary location (region or city)
 * and, on secondary stages, one or more nested locations inside it, reporting each choice through
 * a LocationFragmentCommunicatorViewModel. onViewCreated wires RecyclerViews to
 * DictionaryViewModel LiveData: a request such as getRegionLocations is issued only after its
 * observer is registered, and each result swaps in a new adapter whose own communicator is then
 * observed through one of the load…Observers methods. Picks flow back from the adapters into
 * setPrimaryLocation and setSecondaryLocations, followed by triggerClose. A last-searched entry is
 * replayed as a short queue of lookups (primary first, then the nested list) that ends in
 * finalizeLastSearchedChoice. The stage type, the primary location, the multiple-choice flag and
 * the chosen list are written to the saved-instance Bundle and read back on recreation.
 */
package com.evvito.bazar.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.LastSearchedLocationData
import com.evvito.bazar.entity.LastSearchedLocationStageTypeEnum
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.entity.LocationTypeEnum
import com.evvito.bazar.repository.storage.GuestLastSearchedLocationsIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.LocationAdapter
import com.evvito.bazar.utils.SearchLocationsAdapter
import com.evvito.bazar.utils.search.LastSearchedLocationsAdapter
import com.evvito.bazar.viewCommunicators.LocationAdapterCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.LocationFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.SearchLocationsAdapterCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.search.LastSearchedLocationsAdapterCommunicatorViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.JvmStatic
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The layout passed to the Fragment constructor is only a default, because onCreateView is
 * overridden and inflates either the primary or the secondary layout depending on type.
 */
class LocationFragment : Fragment(R.layout.fragment_location_primary) {

    /**
     * Factory that sets the stage configuration as plain properties; none of it goes into fragment
     * arguments, so after the system recreates the fragment these values come only from
     * onSaveInstanceState, and the display flags fall back to their false defaults.
     */
    companion object {
        @JvmStatic
        fun newInstance(
            type: LocationStageTypeEnum,
            chosenLocationsSerializableList: ArrayList<LocationSerializable>,
            primaryLocationSerializable: LocationSerializable? = null,
            isSecondaryLocationsMultipleChoiceAllowed: Boolean = false,
            shouldDisplayLastSearchedLocations: Boolean = false,
            shouldDisplayFreeFormLocationSearchTextView: Boolean = false,
            shouldDisplayClearAllButton: Boolean = false
        ): LocationFragment {
            // The chosen list is stored by reference, so later clear, add and remove calls in the
            // observers change the caller's ArrayList object itself.
            val fragmentInstance = LocationFragment()
            fragmentInstance.type = type
            fragmentInstance.chosenLocationsSerializableList = chosenLocationsSerializableList
            fragmentInstance.primaryLocationSerializable = primaryLocationSerializable
            fragmentInstance.isSecondaryLocationsMultipleChoiceAllowed = isSecondaryLocationsMultipleChoiceAllowed
            fragmentInstance.shouldDisplayLastSearchedLocations = shouldDisplayLastSearchedLocations
            fragmentInstance.shouldDisplayFreeFormLocationSearchTextView = shouldDisplayFreeFormLocationSearchTextView
            fragmentInstance.shouldDisplayClearAllButton = shouldDisplayClearAllButton
            return fragmentInstance
        }
    }

    /**
     * Created once per fragment instance; callers get it from getCommunicatorViewModel and receive
     * every primary, secondary and close event the fragment emits.
     */
    internal val locationFragmentCommunicatorViewModel = LocationFragmentCommunicatorViewModel()
    /**
     * Built in onViewCreated from the current context, so it must not be used before the view
     * exists.
     */
    internal lateinit var dictionaryViewModel: DictionaryViewModel
    private var shouldDisplayClearAllButton: Boolean = false
    private var shouldDisplayLastSearchedLocations: Boolean = false
    internal var shouldDisplayFreeFormLocationSearchTextView: Boolean = false
    private var tvLocationSearchButton: TextView? = null
    internal lateinit var currentContext: Context
    /**
     * The selection being edited on secondary stages; it is also handed to every LocationAdapter
     * so they can see what is already chosen, and it is rebuilt from the Bundle on recreation.
     */
    internal lateinit var chosenLocationsSerializableList: ArrayList<LocationSerializable>
    /**
     * The last-searched entry the user tapped most recently; the dictionary observers read its
     * cityId, districtId and regionId after each asynchronous lookup.
     */
    private lateinit var lastSearchedLocationData: LastSearchedLocationData
    /**
     * Results collected while replaying a last-searched entry; finalizeLastSearchedChoice sends
     * whichever of the two is non-null.
     */
    private var lastSearchedLocationPrimaryChoice: LocationSerializable? = null
    private var lastSearchedLocationSecondaryChoice: ArrayList<LocationSerializable>? = null
    /**
     * Queue of remaining replay stages; index 0 is the stage whose lookup result is awaited, and
     * the locationSerializable observer removes it once the primary location arrives.
     */
    private var lastSearchedLocationsQuerySequence = arrayListOf<LastSearchedLocationStageTypeEnum>()

    /**
     * When false, choosing a secondary location replaces the current selection instead of adding
     * to it.
     */
    internal var isSecondaryLocationsMultipleChoiceAllowed = false
    internal lateinit var type: LocationStageTypeEnum
    /**
     * The parent location for secondary stages; on those stages its title becomes the header and
     * its id drives the region or city lookup.
     */
    internal var primaryLocationSerializable: LocationSerializable? = null

    fun getCommunicatorViewModel(): LocationFragmentCommunicatorViewModel {
        return locationFragmentCommunicatorViewModel
    }

    /**
     * The type must be known before choosing a layout, so it is restored here from the Bundle; the
     * rest of the saved state is restored later in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        if (savedInstanceState != null) {
            type = LocationStageTypeEnum.getEnumByString(savedInstanceState.getString("type")!!)
        }

        // MAIN uses the primary layout; every other stage type uses the secondary layout.
        return if (LocationStageTypeEnum.MAIN == type) {
            inflater.inflate(R.layout.fragment_location_primary, container, false)
        } else {
            inflater.inflate(R.layout.fragment_location_secondary, container, false)
        }
    }

    /**
     * Sets up every list and click handler for the inflated layout. Views that exist in only one
     * layout are looked up and null-checked, and each DictionaryViewModel request is made only
     * after the observer that consumes its result has been registered.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val currentActivity = requireActivity()
        currentContext = requireContext()
        // A new DictionaryViewModel is created on each view creation, so its LiveData and
        // observers are bound to this view's lifecycle.
        dictionaryViewModel = DictionaryViewModel(currentContext)

        // set free text search recycler view
        val rvFreeTextSearchLocations = view.findViewById<RecyclerView>(R.id.rv_free_text_search_locations)
        rvFreeTextSearchLocations.layoutManager = LinearLayoutManager(currentActivity)
        // Starts with an empty adapter; the search observer later replaces it with one filled with
        // results.
        rvFreeTextSearchLocations.adapter = SearchLocationsAdapter(view.context, arrayListOf())

        // set last searched recycler view
        val rvLastSearchedLocators = if (view.findViewById<RecyclerView>(R.id.rv_last_searched_locations) != null) {
            val rvLastSearchedLocations = view.findViewById<RecyclerView>(R.id.rv_last_searched_locations)
            rvLastSearchedLocations.layoutManager = LinearLayoutManager(currentActivity)
            rvLastSearchedLocations.adapter = LastSearchedLocationsAdapter(view.context, arrayListOf())
            rvLastSearchedLocations
        } else {
            null
        }

        // set popular locations recycler view
        val rvPopularLocations: RecyclerView? = view.findViewById(R.id.rv_popular_locations)
        // After the system recreates the fragment, the lateinit list is not yet restored at this
        // point (that happens further down), so these placeholder adapters are skipped instead of
        // reading an uninitialized property.
        if (rvPopularLocations != null && this::chosenLocationsSerializableList.isInitialized) {
            rvPopularLocations.layoutManager = LinearLayoutManager(currentActivity)
            rvPopularLocations.adapter = LocationAdapter(view.context, type, arrayListOf(), chosenLocationsSerializableList, false)
        }

        // set main recycler view
        var rvLocationsAdapter: LocationAdapter? = null
        val rvLocations = view.findViewById<RecyclerView>(R.id.rv_locations)
        // rvLocations is asserted non-null here because both layouts are expected to contain
        // rv_locations.
        if (this::chosenLocationsSerializableList.isInitialized) {
            rvLocations!!.layoutManager = LinearLayoutManager(currentActivity)
            rvLocations.adapter = LocationAdapter(view.context, type, arrayListOf(), chosenLocationsSerializableList, false)
        }

        val etFreeTextSearch = view.findViewById<EditText>(R.id.et_free_text_search)

        // Filled by the popular-locations observer; the main locations observer reads it to decide
        // whether to wire the primary pick observers.
        var rvPopularLocationsAdapter: LocationAdapter? = null
        // Hides the last-searched header when that feature is off, but only if the header exists
        // in this layout.
        if (!shouldDisplayLastSearchedLocations && view.findViewById<TextView>(R.id.tv_last_searched_locations) != null) {
            view.findViewById<TextView>(R.id.tv_last_searched_locations).visibility = GONE
        }
        if (!shouldDisplayFreeFormLocationSearchTextView) {
            etFreeTextSearch.visibility = GONE
            rvFreeTextSearchLocations.visibility = GONE
        }

        // Registers four observers that together replay a last-searched entry: the core-location
        // result picks the next lookup, the region and city results fill the secondary choice, and
        // the last-searched list itself feeds the adapter.
        if (shouldDisplayLastSearchedLocations && rvLastSearchedLocators != null) {
            // Region contents arrive for the SECONDARY_CITIES stage; each Int id from the saved
            // cityId list is matched to the first region location with the same id, and ids with
            // no match are dropped.
            dictionaryViewModel.regionLocationsMutableData.observe(viewLifecycleOwner) { regionLocations ->
                if (regionLocations.first != null) {
                    // Starts a new secondary list so a result from an earlier replay cannot leak
                    // into this one.
                    lastSearchedLocationSecondaryChoice = arrayListOf()
                    // An empty queue maps to a value that no branch matches, so the secondary list
                    // stays empty and finalize still runs with just the primary choice.
                    when (if (lastSearchedLocationsQuerySequence.isNotEmpty()) lastSearchedLocationsQuerySequence[0] else "") {
                        (LastSearchedLocationStageTypeEnum.SECONDARY_CITIES) -> lastSearchedLocationData.cityId?.let { secondaryCities ->
                            if (secondaryCities is ArrayList<*>) {
                                for (city in secondaryCities) {
                                    if (city is Int) {
                                        for (regionLocation in regionLocations.first!!) {
                                            if (city == regionLocation.id) {
                                                lastSearchedLocationSecondaryChoice!!.add(regionLocation)
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs even when the current stage did not match, so the picker closes once
                    // the region data has arrived.
                    finalizeLastSearchedChoice()
                } else if (regionLocations.second != null) {
                    Toast.makeText(view.context, regionLocations.second, Toast.LENGTH_LONG).show()
                }
            }

            // These observers use the fragment view as lifecycle owner, so they are removed when
            // the view is destroyed.
            dictionaryViewModel.cityLocationsMutableData.observe(viewLifecycleOwner) { cityLocations ->
                if (cityLocations.first != null) {
                    // Same reset as the region observer, for the neighbourhood stages that read
                    // city contents.
                    lastSearchedLocationSecondaryChoice = arrayListOf()
                    // SECONDARY_NEIGHBOURHOODS keeps every DISTRICT whose id appears in
                    // districtId; SECONDARY_NEIGHBOURHOODS_AND_CITIES decodes prefixed ids from
                    // regionId.
                    when (if (lastSearchedLocationsQuerySequence.isNotEmpty()) lastSearchedLocationsQuerySequence[0] else "") {
                        (LastSearchedLocationStageTypeEnum.SECONDARY_NEIGHBOURHOODS) -> lastSearchedLocationData.districtId?.let { secondaryNeighbourhoods ->
                            for (cityLocation in cityLocations.first!!) {
                                if (LocationTypeEnum.DISTRICT == cityLocation.type && secondaryNeighbourhoods.contains(cityLocation.id)) {
                                    lastSearchedLocationSecondaryChoice!!.add(cityLocation)
                                }
                            }
                        }
                        (LastSearchedLocationStageTypeEnum.SECONDARY_NEIGHBOURHOODS_AND_CITIES) -> {
                            // Each entry carries a type prefix, so a district and a city with the
                            // same number can be told apart; entries with any other prefix are
                            // ignored.
                            lastSearchedLocationData.regionId?.let { secondaryNeighbourhoodsAndCities ->
                                for (secondaryNeighbourhood in secondaryNeighbourhoodsAndCities) {
                                    // Example: "d_12" becomes "12", which parses to 12 and matches
                                    // the first DISTRICT with id 12; text like "d_x" fails
                                    // toIntOrNull and is skipped.
                                    if (secondaryNeighbourhood.startsWith("d_")) {
                                        val id = secondaryNeighbourhood.replace("d_", "")
                                        if (id.toIntOrNull() != null) {
                                            for (cityLocation in cityLocations.first!!) {
                                                if (LocationTypeEnum.DISTRICT == cityLocation.type && id.toInt() == cityLocation.id) {
                                                    lastSearchedLocationSecondaryChoice!!.add(cityLocation)
                                                    break
                                                }
                                            }
                                        }
                                    } else if (secondaryNeighbourhood.startsWith("c_")) {
                                        // Example: "c_7" selects the first CITY with id 7 in the
                                        // loaded city contents.
                                        val id = secondaryNeighbourhood.replace("c_", "")
                                        if (id.toIntOrNull() != null) {
                                            for (cityLocation in cityLocations.first!!) {
                                                if (LocationTypeEnum.CITY == cityLocation.type && id.toInt() == cityLocation.id) {
                                                    lastSearchedLocationSecondaryChoice!!.add(cityLocation)
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    finalizeLastSearchedChoice()
                } else {
                    Toast.makeText(view.context, cityLocations.second!!, Toast.LENGTH_LONG).show()
                }
            }

            // Result of getCoreLocationById for the replay. The primary stage is dequeued, and the
            // next stage decides whether a nested lookup is needed. Example: provinceId 5 equal to
            // cityId 5 with a districtId list gives the queue [PRIMARY_CITY,
            // SECONDARY_NEIGHBOURHOODS]; if the returned location has type CITY,
            // getCityLocations(5) runs, and the city observer then finishes the replay.
            dictionaryViewModel.locationSerializableMutableData.observe(viewLifecycleOwner) { locationData ->
                if (locationData.first != null) {
                    // Clears the secondary choice so that a replay ending right here reports only
                    // the primary location.
                    lastSearchedLocationPrimaryChoice = null
                    lastSearchedLocationSecondaryChoice = null
                    lastSearchedLocationPrimaryChoice = locationData.first

                    if (lastSearchedLocationsQuerySequence.isNotEmpty()) {
                        lastSearchedLocationsQuerySequence.removeAt(0)
                    }

                    if (lastSearchedLocationsQuerySequence.isNotEmpty()) {
                        val nextStage = lastSearchedLocationsQuerySequence[0]
                        // The nested lookup happens only when the returned location's type fits
                        // the next stage; otherwise the replay ends with just the primary.
                        if (LocationTypeEnum.CITY == lastSearchedLocationPrimaryChoice!!.type && (LastSearchedLocationStageTypeEnum.SECONDARY_NEIGHBOURHOODS == nextStage || LastSearchedLocationStageTypeEnum.SECONDARY_NEIGHBOURHOODS_AND_CITIES == nextStage)) {
                            dictionaryViewModel.getCityLocations(lastSearchedLocationPrimaryChoice!!.id)
                        } else if (LocationTypeEnum.REGION == lastSearchedLocationPrimaryChoice!!.type && LastSearchedLocationStageTypeEnum.SECONDARY_CITIES == nextStage) {
                            dictionaryViewModel.getRegionLocations(lastSearchedLocationPrimaryChoice!!.id)
                        } else {
                            finalizeLastSearchedChoice()
                        }
                    } else {
                        finalizeLastSearchedChoice()
                    }
                } else if (locationData.second != null) {
                    Toast.makeText(view.context, locationData.second, Toast.LENGTH_LONG).show()
                }
            }

            // Logged-in users get their list from the dictionary request below; a fresh adapter
            // and a fresh set of choice observers are created on every emission.
            dictionaryViewModel.lastSearchedLocationsMutableData.observe(viewLifecycleOwner, Observer { lastSearchedLocations ->
                if (lastSearchedLocations.first != null) {
                    val lastSearchedLocationsAdapter = LastSearchedLocationsAdapter(view.context, lastSearchedLocations.first!!)
                    rvLastSearchedLocators.layoutManager = LinearLayoutManager(currentActivity)
                    rvLastSearchedLocators.adapter = lastSearchedLocationsAdapter
                    loadLastSearchedLocationsObservers(lastSearchedLocationsAdapter.getCommunicatorViewModel())
                } else if (lastSearchedLocations.second != null) {
                    Toast.makeText(view.context, lastSearchedLocations.second, Toast.LENGTH_LONG).show()
                }
            })

            // Guests read their history from GuestLastSearchedLocationsIO instead of making a
            // request, then get the same adapter and observer wiring as logged-in users.
            if (LoginTokenIO(currentContext.filesDir).isLoggedIn()) {
                dictionaryViewModel.getLastSearchedLocations()
            } else {
                val lastSearchedLocationsAdapter = LastSearchedLocationsAdapter(
                    view.context,
                    GuestLastSearchedLocationsIO(currentContext).extract()
                )
                rvLastSearchedLocators.layoutManager = LinearLayoutManager(currentActivity)
                rvLastSearchedLocators.adapter = lastSearchedLocationsAdapter
                loadLastSearchedLocationsObservers(lastSearchedLocationsAdapter.getCommunicatorViewModel())
            }

        }

        // Restores the remaining state written by onSaveInstanceState; it has to run before the
        // stage branch below, which reads primaryLocationSerializable and the chosen list.
        if (savedInstanceState != null) {
            // The value was saved as JSON and may be the literal null, which is why it is decoded
            // as a nullable LocationSerializable.
            primaryLocationSerializable = Json.decodeFromString<LocationSerializable?>(savedInstanceState.getString("primaryLocationSerializable")!!)
            isSecondaryLocationsMultipleChoiceAllowed = savedInstanceState.getBoolean("isSecondaryLocationsMultipleChoiceAllowed")
            val chosenLocationsSerializableListSize = savedInstanceState.getInt("chosenLocationsSerializableListSize")
            chosenLocationsSerializableList = arrayListOf()
            // The list was saved as a count plus one JSON string per index, so indices 0 to size-1
            // are read back in order.
            for (i in 0 until chosenLocationsSerializableListSize) {
                chosenLocationsSerializableList.add(
                    Json.decodeFromString<LocationSerializable>(
                        savedInstanceState.getString("chosenLocationsSerializableListIndex-" + i)!!
                    )
                )
            }
        }

        // Secondary stages need a parent location; a non-MAIN type with no primary falls through
        // to the MAIN-style branch below.
        if (LocationStageTypeEnum.MAIN != type && primaryLocationSerializable != null) {
            // SECONDARY_REGION lists the cities in the region, and SECONDARY_CITY lists the
            // contents of the city; both follow the same adapter, observe and request pattern.
            if (LocationStageTypeEnum.SECONDARY_REGION == type) {
                view.findViewById<TextView>(R.id.tv_location_secondary_header).text =
                    primaryLocationSerializable!!.title

                // Starts empty and is filled when the region result arrives, so the view shows a
                // list right away.
                var rvRegionLocationsAdapter = LocationAdapter(
                    view.context, type, arrayListOf(), chosenLocationsSerializableList,
                    isSecondaryLocationsMultipleChoiceAllowed
                )
                rvLocations.layoutManager = LinearLayoutManager(currentActivity)
                rvLocations.adapter = rvRegionLocationsAdapter

                dictionaryViewModel.regionLocationsMutableData.observe(viewLifecycleOwner, Observer { regionLocations ->
                    if (regionLocations.first != null) {
                        // Appends to the adapter's existing list rather than replacing it.
                        rvRegionLocationsAdapter.list.addAll(regionLocations.first!!)
                        rvRegionLocationsAdapter.notifyDataSetChanged()

                        // Pick and free-text observers are attached only once data exists, since
                        // the free-text filter searches this loaded list.
                        loadSecondaryLocationsObservers(rvRegionLocationsAdapter.communicatorViewModel)
                        rvLocationsAdapter = rvRegionLocationsAdapter
                        loadFreeTextSearchListener(
                            etFreeTextSearch, regionLocations.first!!, rvFreeTextSearchLocations, currentActivity, type
                        )
                    } else if (regionLocations.second != null) {
                        Toast.makeText(view.context, regionLocations.second, Toast.LENGTH_LONG).show()
                    }
                })

                // Issued after the observer above is registered so that its result is handled.
                dictionaryViewModel.getRegionLocations(primaryLocationSerializable!!.id)

            } else if (LocationStageTypeEnum.SECONDARY_CITY == type) {
                // Header shows the parent city's title, mirroring the region branch.
                view.findViewById<TextView>(R.id.tv_location_secondary_header).text =
                    primaryLocationSerializable!!.title

                var rvCityLocationsAdapter = LocationAdapter(
                    view.context, type, arrayListOf(), chosenLocationsSerializableList,
                    isSecondaryLocationsMultipleChoiceAllowed
                )
                rvLocations.layoutManager = LinearLayoutManager(currentActivity)
                rvLocations.adapter = rvCityLocationsAdapter

                // A null first element is treated as an error here, and its second element is
                // shown as a toast.
                dictionaryViewModel.cityLocationsMutableData.observe(viewLifecycleOwner, Observer { cityLocations ->
                    if (cityLocations.first != null) {
                        rvCityLocationsAdapter.list.addAll(cityLocations.first!!)
                        rvCityLocationsAdapter.notifyDataSetChanged()

                        loadSecondaryLocationsObservers(rvCityLocationsAdapter.communicatorViewModel)
                        rvLocationsAdapter = rvCityLocationsAdapter
                        loadFreeTextSearchListener(
                            etFreeTextSearch, cityLocations.first!!, rvFreeTextSearchLocations, currentActivity, type
                        )
                    } else {
                        Toast.makeText(view.context, cityLocations.second, Toast.LENGTH_LONG).show()
                    }
                })

                // Issued after the observer above is registered so that its result is handled.
                dictionaryViewModel.getCityLocations(primaryLocationSerializable!!.id)
            }
        } else {
            // Full primary list. Pick observers are wired only if the popular adapter already
            // exists; both adapters need to be in place for loadPrimaryLocationsObservers.
            dictionaryViewModel.locationsMutableData.observe(viewLifecycleOwner, Observer { locations ->
                if (locations.first != null) {
                    rvLocationsAdapter = LocationAdapter(
                        view.context, type, locations.first!!, chosenLocationsSerializableList, false
                    )
                    rvLocations.layoutManager = LinearLayoutManager(currentActivity)
                    rvLocations.adapter = rvLocationsAdapter

                    // Within this file, getCoreLocations is requested only from the popular
                    // observer after it has set rvPopularLocationsAdapter, so this check passes
                    // whenever that chain ran.
                    if (rvPopularLocationsAdapter != null) {
                        loadPrimaryLocationsObservers(
                            rvPopularLocationsAdapter!!.communicatorViewModel,
                            rvLocationsAdapter!!.communicatorViewModel
                        )
                    }
                } else if (locations.second != null) {
                    Toast.makeText(view.context, locations.second, Toast.LENGTH_LONG).show()
                }
            })

            // popular locations view
            if (rvPopularLocations != null) {

                // Each popular result replaces the adapter and then starts the core-locations
                // request, so the main list always loads after the popular one.
                dictionaryViewModel.popularLocationsMutableData.observe(
                    viewLifecycleOwner, Observer { popularLocations ->
                        rvPopularLocationsAdapter = LocationAdapter(
                            view.context, type, popularLocations, chosenLocationsSerializableList, false
                        )
                        rvPopularLocations.layoutManager = LinearLayoutManager(currentActivity)
                        rvPopularLocations.adapter = rvPopularLocationsAdapter
                        dictionaryViewModel.getCoreLocations()
                    })

                // Starts the popular, then core, request chain; without the popular list view
                // neither request is made from this branch.
                dictionaryViewModel.getPopularCoreLocations()
            }

            // load abroad locations logic
            view.findViewById<LinearLayout>(R.id.ll_location_abroad).setOnClickListener {
                // Abroad uses ABROAD_IDENTIFIER both as a REGION primary and as a single CITY
                // secondary, so both levels are set before closing.
                locationFragmentCommunicatorViewModel.setPrimaryLocation(
                    LocationSerializable(
                        dictionaryViewModel.ABROAD_IDENTIFIER,
                        getString(R.string.abroad_text),
                        LocationTypeEnum.REGION
                    )
                )

                locationFragmentCommunicatorViewModel.setSecondaryLocations(
                    arrayListOf(
                        LocationSerializable(
                            dictionaryViewModel.ABROAD_IDENTIFIER,
                            getString(R.string.abroad_text),
                            LocationTypeEnum.CITY
                        )
                    )
                )

                // The first triggerClose argument is true on every close that follows a choice or
                // clear-all, and false on the two plain dismiss paths below; the second is true
                // only on the MAIN stage.
                locationFragmentCommunicatorViewModel.triggerClose(
                    true,
                    type == LocationStageTypeEnum.MAIN,
                    false
                )
            }

            // load free form location search logic
            if (shouldDisplayFreeFormLocationSearchTextView) {
                // Server-side search results replace the search adapter, and its choice observer
                // is attached afresh for each result set.
                dictionaryViewModel.searchLocationsMutableData.observe(
                    viewLifecycleOwner,
                    Observer { locations ->
                        if (locations.first != null) {
                            val rvFreeTextSearchLocationsAdapter = SearchLocationsAdapter(
                                currentContext, locations.first!!
                            )

                            rvFreeTextSearchLocations.layoutManager = LinearLayoutManager(currentActivity)
                            rvFreeTextSearchLocations.adapter = rvFreeTextSearchLocationsAdapter

                            loadSearchLocationsObservers(rvFreeTextSearchLocationsAdapter.getCommunicatorViewModel())
                        } else if (locations.second != null) {
                            Toast.makeText(currentContext, locations.second, Toast.LENGTH_LONG).show()
                        }
                    }
                )

                // A single Timer is used as a debounce; it is replaced after each cancel, because
                // a cancelled java.util.Timer cannot schedule new tasks.
                var timer = Timer()
                etFreeTextSearch.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable?) {
                        // restart the delay on every change so only the latest input is searched
                        timer.cancel()
                        timer = Timer()
                        // Example: typing "a" then "b" within 500 ms cancels the task for "a", so
                        // only "ab" is searched, 500 ms after the last keystroke.
                        timer.schedule(object : TimerTask() {
                            override fun run() {
                                // Runs on the Timer's background thread, not on the main thread.
                                dictionaryViewModel.getSearchLocations(s.toString())
                            }
                        }, 500)
                    }
                })
            }
        }

        // close pop up on transparent background touch event logic
        view.findViewById<LinearLayout>(R.id.ll_location_transparent_background).setOnClickListener {
            // Dismiss without a result: the first argument is false.
            locationFragmentCommunicatorViewModel.triggerClose(
                false,
                type == LocationStageTypeEnum.MAIN,
                false
            )
        }

        // close pop up on back button event logic
        view.findViewById<FrameLayout>(R.id.fl_location_back_button).setOnClickListener {
            locationFragmentCommunicatorViewModel.triggerClose(
                false,
                type == LocationStageTypeEnum.MAIN,
                false
            )
        }

        // close pop up on clear all button event logic
        if (shouldDisplayClearAllButton) {
            // Clear-all is the only call that passes true as the third triggerClose argument; it
            // sets no locations first.
            view.findViewById<FrameLayout>(R.id.fl_location_clear_all).setOnClickListener {
                locationFragmentCommunicatorViewModel.triggerClose(
                    true,
                    type == LocationStageTypeEnum.MAIN,
                    true
                )
            }
        } else {
            // The button is hidden, not removed, when clear-all is disabled.
            view.findViewById<FrameLayout>(R.id.fl_location_clear_all).visibility = GONE
        }

        // close pop up on search button event logic
        tvLocationSearchButton = if (view.findViewById<TextView>(R.id.tv_location_search_button) != null) {
            // The search button exists only in some layouts; when it is null, the label updates in
            // the secondary observers are skipped.
            view.findViewById<TextView>(R.id.tv_location_search_button)
        } else {
            null
        }

        if (tvLocationSearchButton != null) {
            tvLocationSearchButton!!.setOnClickListener {
                // Sends the current selection as it stands, even an empty one, before closing.
                locationFragmentCommunicatorViewModel.setSecondaryLocations(chosenLocationsSerializableList)
                locationFragmentCommunicatorViewModel.triggerClose(
                    true,
                    type == LocationStageTypeEnum.MAIN,
                    false
                )
            }

            // An empty selection shows the location_all_categories text; otherwise it shows the
            // search button text.
            tvLocationSearchButton!!.text =
                if (chosenLocationsSerializableList.isEmpty()) currentContext.getString(R.string.location_all_categories) else currentContext.getString(
                    R.string.location_search_button_text
                )
        }
    }

    /**
     * On the primary stage a pick from either the full list or the popular list sets the primary
     * location and closes at once; there is no multi-step selection.
     */
    internal fun loadPrimaryLocationsObservers(
        popularLocationAdapterCommunicatorViewModel: LocationAdapterCommunicatorViewModel,
        locationAdapterCommunicatorViewModel: LocationAdapterCommunicatorViewModel
    ) {
        // Observers are bound to viewLifecycleOwner, so they are dropped when the view is
        // destroyed.
        locationAdapterCommunicatorViewModel.addLocationMutableLiveData.observe(
            viewLifecycleOwner,
            Observer { primaryLocation ->
                locationFragmentCommunicatorViewModel.setPrimaryLocation(primaryLocation)
                locationFragmentCommunicatorViewModel.triggerClose(
                    true,
                    type == LocationStageTypeEnum.MAIN,
                    false
                )
            })

        popularLocationAdapterCommunicatorViewModel.addLocationMutableLiveData.observe(
            viewLifecycleOwner,
            Observer { primaryLocation ->
                locationFragmentCommunicatorViewModel.setPrimaryLocation(primaryLocation)
                locationFragmentCommunicatorViewModel.triggerClose(
                    true,
                    type == LocationStageTypeEnum.MAIN,
                    false
                )
            }
        )
    }

    /**
     * Keeps chosenLocationsSerializableList in step with the adapter's add and remove events and
     * republishes the whole list after each change. Example: with [A] selected, picking B gives
     * [B] in single-choice mode and [A, B] when multiple choice is allowed.
     */
    internal fun loadSecondaryLocationsObservers(locationAdapterCommunicatorViewModel: LocationAdapterCommunicatorViewModel) {
        locationAdapterCommunicatorViewModel.addLocationMutableLiveData.observe(
            viewLifecycleOwner,
            Observer { chosenLocation ->
                if (!isSecondaryLocationsMultipleChoiceAllowed) {
                    // Single choice: the previous pick is discarded before the new one is added.
                    chosenLocationsSerializableList.clear()
                }
                // The same list object is passed to setSecondaryLocations each time, so the
                // receiver sees later mutations to it as well.
                chosenLocationsSerializableList.add(chosenLocation)
                locationFragmentCommunicatorViewModel.setSecondaryLocations(
                    chosenLocationsSerializableList
                )

                // The search button exists only in some layouts; without it there is no label to
                // refresh.
                if (tvLocationSearchButton == null) {
                    return@Observer
                }
                // The label switches to location_all_categories when the list becomes empty.
                tvLocationSearchButton!!.text =
                    if (chosenLocationsSerializableList.isEmpty()) currentContext.getString(R.string.location_all_categories) else currentContext.getString(
                        R.string.location_search_button_text
                    )
            })

        locationAdapterCommunicatorViewModel.removeLocationMutableLiveData.observe(
            viewLifecycleOwner,
            Observer { chosenLocation ->
                chosenLocationsSerializableList.remove(chosenLocation)
                // Removing a location that is not in the list leaves it unchanged, but the list is
                // still republished.
                locationFragmentCommunicatorViewModel.setSecondaryLocations(
                    chosenLocationsSerializableList
                )

                if (tvLocationSearchButton == null) {
                    return@Observer
                }
                tvLocationSearchButton!!.text =
                    if (chosenLocationsSerializableList.isEmpty()) currentContext.getString(R.string.location_all_categories) else currentContext.getString(
                        R.string.location_search_button_text
                    )
            })
    }

    /**
     * Turns a tapped last-searched entry into a queue of lookup stages and starts the first
     * lookup; the dictionary observers in onViewCreated carry on from there.
     */
    internal fun loadLastSearchedLocationsObservers(
        lastSearchedLocationsAdapterCommunicatorViewModel: LastSearchedLocationsAdapterCommunicatorViewModel
    ) {
        lastSearchedLocationsAdapterCommunicatorViewModel.triggerChoiceMutableLiveData
            .observe(
                viewLifecycleOwner,
                Observer { lastSearchedLocationChoice ->
                    lastSearchedLocationData = lastSearchedLocationChoice!!
                    // The entry is treated as a region unless provinceId equals cityId, which
                    // marks a city-level primary.
                    var primaryLocationLevel = LocationTypeEnum.REGION
                    if (lastSearchedLocationChoice.provinceId == lastSearchedLocationChoice.cityId) {
                        primaryLocationLevel = LocationTypeEnum.CITY
                    }

                    // Region primary: one stage, plus SECONDARY_CITIES if cityId is set. City
                    // primary: regionId takes precedence over districtId when choosing the
                    // secondary stage, and with neither only the primary stage remains.
                    lastSearchedLocationsQuerySequence = if (primaryLocationLevel == LocationTypeEnum.REGION) {
                        if (lastSearchedLocationChoice.cityId != null) {
                            arrayListOf(
                                LastSearchedLocationStageTypeEnum.PRIMARY_PROVINCE,
                                LastSearchedLocationStageTypeEnum.SECONDARY_CITIES
                            )
                        } else {
                            arrayListOf(
                                LastSearchedLocationStageTypeEnum.PRIMARY_PROVINCE
                            )
                        }
                    } else {
                        if (lastSearchedLocationChoice.regionId != null) {
                            arrayListOf(
                                LastSearchedLocationStageTypeEnum.PRIMARY_CITY,
                                LastSearchedLocationStageTypeEnum.SECONDARY_NEIGHBOURHOODS_AND_CITIES
                            )
                        } else if (lastSearchedLocationChoice.districtId != null) {
                            arrayListOf(
                                LastSearchedLocationStageTypeEnum.PRIMARY_CITY,
                                LastSearchedLocationStageTypeEnum.SECONDARY_NEIGHBOURHOODS
                            )
                        } else {
                            arrayListOf(
                                LastSearchedLocationStageTypeEnum.PRIMARY_CITY
                            )
                        }
                    }

                    // Abroad entries need no lookup: both choices are built locally, and the
                    // replay finishes at once.
                    if (lastSearchedLocationChoice.provinceId == dictionaryViewModel.ABROAD_IDENTIFIER) {
                        lastSearchedLocationPrimaryChoice = LocationSerializable(
                            dictionaryViewModel.ABROAD_IDENTIFIER,
                            getString(R.string.abroad_text),
                            LocationTypeEnum.REGION
                        )

                        lastSearchedLocationSecondaryChoice = arrayListOf(
                            LocationSerializable(
                                dictionaryViewModel.ABROAD_IDENTIFIER,
                                getString(R.string.abroad_text),
                                LocationTypeEnum.CITY
                            )
                        )
                        finalizeLastSearchedChoice()
                    } else {
                        // The result arrives in the locationSerializableMutableData observer,
                        // which dequeues the primary stage.
                        dictionaryViewModel.getCoreLocationById(
                            lastSearchedLocationChoice.provinceId,
                            primaryLocationLevel
                        )
                    }
                }
            )
    }

    /**
     * Maps a server search hit onto primary and secondary choices depending on its type and ids,
     * and closes only when a mapping applies; any other combination does nothing.
     */
    internal fun loadSearchLocationsObservers(searchLocationsAdapterCommunicatorViewModel: SearchLocationsAdapterCommunicatorViewModel) {
        searchLocationsAdapterCommunicatorViewModel.triggerChoiceMutableLiveData.observe(
            viewLifecycleOwner,
            Observer { triggerChoice ->
                if (LocationTypeEnum.REGION == triggerChoice.type || (LocationTypeEnum.CITY == triggerChoice.type && triggerChoice.regionId == triggerChoice.cityId)) {
                    // A region, or a city whose regionId equals its cityId, becomes a primary
                    // location on its own.
                    locationFragmentCommunicatorViewModel.setPrimaryLocation(
                        LocationSerializable(
                            triggerChoice.regionId,
                            triggerChoice.name,
                            triggerChoice.type
                        )
                    )
                    locationFragmentCommunicatorViewModel.triggerClose(
                        true,
                        type == LocationStageTypeEnum.MAIN,
                        false
                    )
                } else if (LocationTypeEnum.CITY == triggerChoice.type && triggerChoice.cityId != null && triggerChoice.regionId != triggerChoice.cityId) {
                    // The display name is split as "<city>, <region>". Example: "Alpha, Beta"
                    // gives a CITY secondary titled "Alpha" and a REGION primary titled with the
                    // location_region_text prefix followed by "Beta".
                    val freeTextSearchSplit = triggerChoice.name.split(", ")
                    // Names with no ", " separator give a single part, so nothing is set and the
                    // picker stays open.
                    if (freeTextSearchSplit.size >= 2) {
                        locationFragmentCommunicatorViewModel.setPrimaryLocation(
                            LocationSerializable(
                                triggerChoice.regionId,
                                currentContext.getString(R.string.location_region_text) + freeTextSearchSplit[1],
                                LocationTypeEnum.REGION
                            )
                        )

                        locationFragmentCommunicatorViewModel.setSecondaryLocations(
                            arrayListOf(
                                LocationSerializable(
                                    triggerChoice.cityId!!,
                                    freeTextSearchSplit[0],
                                    LocationTypeEnum.CITY
                                )
                            )
                        )
                        locationFragmentCommunicatorViewModel.triggerClose(
                            true,
                            type == LocationStageTypeEnum.MAIN,
                            false
                        )
                    }
                } else if (LocationTypeEnum.DISTRICT == triggerChoice.type && triggerChoice.regionId == triggerChoice.cityId && triggerChoice.districtId != null) {
                    // A district inside a city-level location: the second part of the name becomes
                    // the CITY primary title, and the first part becomes the DISTRICT secondary
                    // title.
                    val freeTextSearchSplit = triggerChoice.name.split(", ")
                    if (freeTextSearchSplit.size >= 2) {
                        locationFragmentCommunicatorViewModel.setPrimaryLocation(
                            LocationSerializable(
                                triggerChoice.cityId!!,
                                freeTextSearchSplit[1],
                                LocationTypeEnum.CITY
                            )
                        )

                        locationFragmentCommunicatorViewModel.setSecondaryLocations(
                            arrayListOf(
                                LocationSerializable(
                                    triggerChoice.districtId!!,
                                    freeTextSearchSplit[0],
                                    LocationTypeEnum.DISTRICT
                                )
                            )
                        )
                        locationFragmentCommunicatorViewModel.triggerClose(
                            true,
                            type == LocationStageTypeEnum.MAIN,
                            false
                        )
                    }
                }
            }
        )
    }

    /**
     * Filters the already-loaded secondary list locally on each text change, with no request. A
     * new adapter and a new set of pick observers are created for every change, so picks from the
     * filtered list update the same chosen list as the main list does.
     */
    internal fun loadFreeTextSearchListener(
        etFreeTextSearch: EditText,
        content: ArrayList<LocationSerializable>,
        rvFreeTextSearchLocations: RecyclerView,
        currentActivity: Activity,
        type: LocationStageTypeEnum
    ) {
        etFreeTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // show only the loaded locations whose title contains the typed text
                val matchingLocations = ArrayList(content.filter { it.title.contains(s.toString(), true) })
                // Uses the same chosen list and multiple-choice flag as the main adapter, so
                // selection state carries across both lists.
                val matchingLocationsAdapter = LocationAdapter(
                    currentActivity, type, matchingLocations, chosenLocationsSerializableList,
                    isSecondaryLocationsMultipleChoiceAllowed
                )
                rvFreeTextSearchLocations.layoutManager = LinearLayoutManager(currentActivity)
                rvFreeTextSearchLocations.adapter = matchingLocationsAdapter
                // Without these observers, picks made in the filtered list would not reach
                // chosenLocationsSerializableList.
                loadSecondaryLocationsObservers(matchingLocationsAdapter.communicatorViewModel)
            }
        })
    }

    /**
     * Ends a last-searched replay: it sends whichever of the primary and secondary choices are
     * set, then closes as a completed choice.
     */
    private fun finalizeLastSearchedChoice() {
        if (lastSearchedLocationPrimaryChoice != null) {
            locationFragmentCommunicatorViewModel.setPrimaryLocation(
                lastSearchedLocationPrimaryChoice!!
            )
        }

        // A null secondary sends nothing, while an empty list is still sent.
        if (lastSearchedLocationSecondaryChoice != null) {
            locationFragmentCommunicatorViewModel.setSecondaryLocations(
                lastSearchedLocationSecondaryChoice!!
            )
        }

        // The first argument is true, as on every other close that follows a choice.
        locationFragmentCommunicatorViewModel.triggerClose(true, type == LocationStageTypeEnum.MAIN, false)
    }

    /**
     * Writes the state that onCreateView and onViewCreated read back; the keys must match the ones
     * read there.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored as the enum's string form, which onCreateView converts back with getEnumByString.
        outState.putString("type", type.toString())
        outState.putString(
            "primaryLocationSerializable", Json.encodeToString(primaryLocationSerializable)
        )
        outState.putBoolean(
            "isSecondaryLocationsMultipleChoiceAllowed",
            isSecondaryLocationsMultipleChoiceAllowed
        )
        // The list is saved as a count plus one JSON entry per index. Example: two locations give
        // size 2 and the keys chosenLocationsSerializableListIndex-0 and
        // chosenLocationsSerializableListIndex-1.
        outState.putInt(
            "chosenLocationsSerializableListSize", chosenLocationsSerializableList.size
        )
        // withIndex provides the index used in each key, which matches the 0 until size loop used
        // when restoring.
        for ((i, chosenLocationsSerializable) in chosenLocationsSerializableList.withIndex()) {
            outState.putString(
                "chosenLocationsSerializableListIndex-$i",
                Json.encodeToString(chosenLocationsSerializable)
            )
        }
    }
}
