/*
 * Builds a search-filter form at runtime from the parameter keys that CategoryViewModel returns,
 * then reads the user's choices back out of that view tree as an ordered map of SealedAdValueData.
 * newInstance (or a restored bundle) supplies the starting parameters, location and view type, and
 * onViewCreated loads the category tree and requests search parameters with them. Each response
 * makes generateSearchParametersResponse tear down and rebuild the rows of the two FlexboxLayout
 * groups. getSearchQueryParams walks those rows by child position, so the shape the builder
 * creates and the shape the reader expects must stay in step. Choices made on other screens arrive
 * through the shared activity-scoped communicator ViewModel, which also receives the search, save,
 * close and loaded signals.
 */
package com.evvito.bazar.view.search

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.DigitsKeyListener
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationTypeEnum
import com.evvito.bazar.entity.ParameterKeyData
import com.evvito.bazar.entity.ParameterKeyInputEnum
import com.evvito.bazar.entity.ParameterKeyTypeEnum
import com.evvito.bazar.entity.ParameterValueData
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.search.SearchFiltersOptionsData
import com.evvito.bazar.entity.search.SearchViewTypeEnum
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.utils.BazaarCheckboxView
import com.evvito.bazar.utils.GenericParametersListAdapter
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.viewCommunicators.search.SearchFiltersFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class SearchFiltersFragment
    : Fragment(R.layout.fragment_search_filters) {

    // Starting query map, keyed by API parameter name. It is set by newInstance or rebuilt from
    // the saved bundle, and it must be set before onViewCreated reads it, because a lateinit
    // property throws when read unset. The form reads only "category_id", "q" and "free" from it;
    // the other keys reach the server only through the first getSearchParameters call.
    private lateinit var parametersHashMap: HashMap<String, SealedAdValueData<*>>
    // The first value is the primary location (a city, a region or another type); the second holds
    // the sub-locations chosen under it. Null means no location is chosen, so getSearchQueryParams
    // adds no location keys and the location header keeps its layout defaults.
    private var searchFiltersLocationChoices: Pair<LocationSerializable, ArrayList<LocationSerializable>>? = null

    // Scoped to the activity, so the host and the location and options screens see the same
    // instance. That shared instance is how this fragment sends its search, save, close and loaded
    // signals and receives option choices.
    private val searchFiltersFragmentCommunicatorViewModel: SearchFiltersFragmentCommunicatorViewModel by activityViewModels()

    // Not read by this fragment except to pass it unchanged into every triggerSearch call.
    private var isComingFromSearch: Boolean = false
    // Set from the stored user file in onViewCreated. Together with a key's isPremiumFunctionality
    // flag, it decides whether list options are passed to the adapter in the locked state.
    private var isUserLoggedInAndPremium: Boolean = false

    // Root view, kept so that later callbacks (the from/to editor actions and the ad-specification
    // lookup) can search the view tree without going through a parameter.
    private lateinit var currentView: View

    private lateinit var categoryViewModel: CategoryViewModel
    private lateinit var dictionaryViewModel: DictionaryViewModel
    // Rows built before the "location" key is met go here. getSearchQueryParams reads this group
    // before the secondary one, so these keys come first in the resulting LinkedHashMap.
    private lateinit var fl2SearchFiltersFirstParametersGroup: FlexboxLayout
    // Receives rows that follow the "location" key, every from/to row, and the ad-type row, which
    // is appended last. The from/to rows are found again later by their child index in this group.
    private lateinit var fl2SearchFiltersSecondaryParametersGroup: FlexboxLayout

    // View id of the single row that holds the "electricity"/"water"/"regulation" checkboxes.
    // getSearchQueryParams compares each row's id with it to tell that row apart from a from/to
    // row, since both have a LinearLayout as their second child. The initial 0 matches no
    // generated id.
    private var adSpecificationLinearLayoutId: Int = 0

    // Keys of list rows whose parameter data had watch set. A selection change on one of these
    // keys reloads the search parameters so the form can change.
    private val bazaarViewListAdapterKeysToWatch = ArrayList<String>()
    // Adapters whose selection observers are attached for the current rows.
    private val genericParametersListAdapters = ArrayList<GenericParametersListAdapter>()
    // For each list (RecyclerView) row, the options in display order. Index i lines up with index
    // i of the flag list stored under the same key in the next map.
    private val bazaarViewListAdapterKeyToParameterValuesMap = linkedMapOf<String, ArrayList<ParameterValueData>>()
    // Checked flag per option, aligned by index with the map above. The adapter selection observer
    // replaces the list on every selection, and getSearchQueryParams pairs the two lists to
    // collect the checked ids.
    private val bazaarViewListAdapterKeyToCheckedParameterValuesMap = linkedMapOf<String, ArrayList<Boolean>>()
    // For each from/to spinner key, the option ids in spinner order. Position 0 is a null entry
    // for the blank choice, so a spinner's selectedItemPosition can index this list directly.
    private val adFromToFilterKeyToParameterValuesMap = linkedMapOf<String, ArrayList<String?>>()
    // Filled with the initial choices when an options-screen row is built, and replaced whenever
    // chooseFiltersOptions receives a choice. getSearchQueryParams reads it for rows whose value
    // view is a RelativeLayout.
    private val searchFiltersOptionsChoices = HashMap<String, ArrayList<Any?>>()// hashmap - filter_tag to list of chosen ids
    // Written to the saved state as JSON. It is also passed to triggerSearch and saveSearch,
    // except that clear-all sends LIST.
    private var viewType: SearchViewTypeEnum = SearchViewTypeEnum.LIST

    // Maps a category id to a per-key override of how options are shown. true forces the separate
    // options screen, false forces the inline list even for many options, and an absent key falls
    // back to the count rule in generateSearchParametersResponse. categoryTreeLogic fills it.
    private var categoryIdToFilterOptionsStateMap = hashMapOf<Int, HashMap<String, Boolean>>()

    private val genericViewFunctionalities = GenericViewFunctionalities()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The bundle keys read here are the same ones written in onSaveInstanceState. Restored
        // values override whatever newInstance set on this instance.
        savedInstanceState?.let {
            // onSaveInstanceState writes "viewType" unconditionally, so a restored bundle from
            // this fragment has it, and the non-null assertion relies on that.
            it.getString("viewType")!!.also { string ->
                viewType = Json.decodeFromString<SearchViewTypeEnum>(string)
            }

            // Four lists of equal length, filled in step. At a given index at most one of the
            // string, int and boolean lists is non-null. Booleans are stored as 1/0 because Bundle
            // has no boolean list type.
            val categoryParamKeyList: ArrayList<String>? = it.getStringArrayList("categoryParamKeyList")
            val categoryParamValueStringList: ArrayList<String?>? = it.getStringArrayList("categoryParamValueStringList")
            val categoryParamValueIntList: ArrayList<Int?>? = it.getIntegerArrayList("categoryParamValueIntList")
            val categoryParamValueBooleanList: ArrayList<Int?>? = it.getIntegerArrayList("categoryParamValueBooleanList")

            val searchQueryParams = HashMap<String, SealedAdValueData<*>>()
            // Unless all four lists are present, no simple value is restored and the map starts
            // empty apart from the array keys below.
            if (categoryParamKeyList != null && categoryParamValueStringList != null && categoryParamValueIntList != null && categoryParamValueBooleanList != null) {
                // A present value is taken from the string list first, then the int list, then the
                // boolean list. For example, "free" saved as (null, 1, null) becomes
                // AdIntValueData(1). Array-valued keys were saved as (null, null, null), so they
                // first become AdUnitValueData here and are then replaced by the loop over the
                // list keys.
                for (i in 0 until categoryParamKeyList.size) {
                    if (categoryParamValueStringList[i] != null) {
                        searchQueryParams[categoryParamKeyList[i]] = SealedAdValueData.AdStringValueData(categoryParamValueStringList[i]!!)
                    } else if (categoryParamValueIntList[i] != null) {
                        searchQueryParams[categoryParamKeyList[i]] = SealedAdValueData.AdIntValueData(categoryParamValueIntList[i]!!)
                    } else if (categoryParamValueBooleanList[i] != null) {
                        val boolean = categoryParamValueBooleanList[i]!! == 1
                        searchQueryParams[categoryParamKeyList[i]] = SealedAdValueData.AdBooleanValueData(boolean)
                    } else {
                        searchQueryParams[categoryParamKeyList[i]] = SealedAdValueData.AdUnitValueData(Unit)
                    }
                }
            }

            // Names of the array-valued keys and their element type ("ints" or "strings"). Each
            // array itself is stored in the bundle under its own key name.
            val categoryListParamKeyList: ArrayList<String>? = it.getStringArrayList("categoryListParamKeyList")
            val categoryListParamKeyTypeList: ArrayList<String>? = it.getStringArrayList("categoryListParamKeyTypeList")

            if (categoryListParamKeyList != null && categoryListParamKeyTypeList != null) {
                for (i in 0 until categoryListParamKeyList.size) {
                    // An unknown type tag, or a key whose array is missing from the bundle, is
                    // skipped, which leaves the AdUnitValueData placeholder from the simple-value
                    // pass.
                    if ("ints" == categoryListParamKeyTypeList[i]) {
                        it.getIntegerArrayList(categoryListParamKeyList[i])?.let { intArray ->
                            searchQueryParams[categoryListParamKeyList[i]] = SealedAdValueData.AdArrayOfIntsValueData(intArray)
                        }
                    } else if ("strings" == categoryListParamKeyTypeList[i]) {
                        it.getStringArrayList(categoryListParamKeyList[i])?.let { stringArray ->
                            searchQueryParams[categoryListParamKeyList[i]] = SealedAdValueData.AdArrayOfStringsValueData(stringArray)
                        }
                    }
                }
            }

            // The restored map is the full query as it was at save time, including any location
            // keys such as "province_id". It becomes the starting map for the first parameter
            // request.
            parametersHashMap = searchQueryParams

            // A location is restored only when the primary entry exists. The sub-locations are
            // read as "secondarySearchFiltersLocationChoices-0" up to the saved count minus one;
            // with no count key, the list is empty.
            if (it.getString("primarySearchFiltersLocationChoices") != null) {
                val primarySearchFiltersLocationChoices = Json.decodeFromString<LocationSerializable>(it.getString("primarySearchFiltersLocationChoices")!!)
                val chosenLocationsSerializableArrayList = ArrayList<LocationSerializable>()
                if (it.containsKey("chosenLocationsSerializableListSize")) {
                    val size = it.getInt("chosenLocationsSerializableListSize")
                    for (i in 0 until size) {
                        chosenLocationsSerializableArrayList.add(Json.decodeFromString<LocationSerializable>(it.getString("secondarySearchFiltersLocationChoices-$i")!!))
                    }
                }
                searchFiltersLocationChoices = Pair(primarySearchFiltersLocationChoices, chosenLocationsSerializableArrayList)
            }
        }

        val currentUserIO = CurrentUserIO(view.context.filesDir)
        // The premium flag is read only after exists() confirms the file, and the non-null
        // assertion relies on read() returning a user for an existing file.
        isUserLoggedInAndPremium = if (currentUserIO.exists()) {
            currentUserIO.read()!!.isPremium
        } else {
            false
        }

        currentView = requireView()

        fl2SearchFiltersFirstParametersGroup = view.findViewById(R.id.fl2_search_filters_first_parameters_group)
        fl2SearchFiltersSecondaryParametersGroup = view.findViewById(R.id.fl2_search_filters_secondary_parameters_group)

        val localContext = requireContext()
        // Both view models are created directly with the context, so they live only as long as
        // this view and are not shared with other screens.
        categoryViewModel = CategoryViewModel(localContext)
        dictionaryViewModel = DictionaryViewModel(localContext)

        // These observers follow the view's lifecycle, not the activity's.
        categoryViewModel.searchParametersResponseMutableData.observe(viewLifecycleOwner, Observer {
            // A null first element means no parameters came back. triggerLoaded is still sent so
            // the host does not wait for a form that will never be built.
            if (it.first != null) {
                val searchParametersResponse: ArrayList<ParameterKeyData> = it.first!!
                generateSearchParametersResponse(localContext, searchParametersResponse)
            } else {
                searchFiltersFragmentCommunicatorViewModel.triggerLoaded()
            }
        })

        // Whenever the category tree LiveData emits, the slug-based overrides are refreshed when a
        // tree is present. Search parameters are then requested with the starting map, not with
        // the current form state.
        categoryViewModel.categoryTreeSerializableMutableList.observe(viewLifecycleOwner, { pair ->
            pair.first?.let {
                categoryTreeLogic(view.context, it)
            }
            categoryViewModel.getSearchParameters(parametersHashMap)
        })
        // The direct callback runs the same two steps. categoryTreeLogic only overwrites map
        // entries, so running it from both paths gives the same overrides.
        categoryViewModel.getCategoryTree { categoryTreeSerializable ->
            categoryTreeLogic(view.context, categoryTreeSerializable)
            categoryViewModel.getSearchParameters(parametersHashMap)
        }

        // Tapping outside the panel behaves like the back button: it hides the keyboard and asks
        // the host to close the filters.
        view.findViewById<LinearLayout>(R.id.ll_search_filters_transparent_background).setOnClickListener {
            genericViewFunctionalities.hideKeyboard(requireActivity(), view)
            searchFiltersFragmentCommunicatorViewModel.triggerClose()
        }

        view.findViewById<FrameLayout>(R.id.fl_search_filters_back_button).setOnClickListener {
            genericViewFunctionalities.hideKeyboard(requireActivity(), view)
            searchFiltersFragmentCommunicatorViewModel.triggerClose()
        }

        view.findViewById<TextView>(R.id.tv_search_filters_execute).setOnClickListener {
            genericViewFunctionalities.hideKeyboard(requireActivity(), view)
            // Runs a search with the current form state read from the rows, together with the
            // current location and view type.
            searchFiltersFragmentCommunicatorViewModel.triggerSearch(getSearchQueryParams(), searchFiltersLocationChoices, viewType, isComingFromSearch)
        }

        view.findViewById<ConstraintLayout>(R.id.cl_search_filters_location).setOnClickListener {
            // The current form is handed to the communicator before the location screen opens, so
            // the choices made so far are kept while another screen replaces this form.
            searchFiltersFragmentCommunicatorViewModel.saveSearch(getSearchQueryParams(), searchFiltersLocationChoices, viewType)
            searchFiltersFragmentCommunicatorViewModel.showFilterLocationsFragment(searchFiltersLocationChoices)
        }

        searchFiltersLocationChoices?.let {
            chosenLocationVisualChanges(localContext, it.first, it.second)
        }

        val ivListView = view.findViewById<ImageView>(R.id.iv_list_view)
        val ivGalleryView = view.findViewById<ImageView>(R.id.iv_gallery_view)
        // Only GALLERY needs the resize animations at start-up; with LIST the icons stay at the
        // sizes given by the layout.
        if (viewType == SearchViewTypeEnum.GALLERY) {
            selectGallery(ivListView, ivGalleryView)
        }

        view.findViewById<FrameLayout>(R.id.fl_list_view).setOnClickListener {
            // Each toggle does something only when it changes the mode, so tapping the active mode
            // neither animates nor resets anything.
            if (viewType == SearchViewTypeEnum.GALLERY) {
                deselectIconAnimation(ivGalleryView)
                selectIconAnimation(ivListView)

                viewType = SearchViewTypeEnum.LIST
            }
        }

        view.findViewById<FrameLayout>(R.id.fl_gallery_view).setOnClickListener {
            if (viewType == SearchViewTypeEnum.LIST) {
                selectGallery(ivListView, ivGalleryView)
            }
        }

        view.findViewById<FrameLayout>(R.id.fl_search_filters_clear_all).setOnClickListener {
            // Clear-all keeps only the category and a string query. For example, a start map of
            // {category_id=5, q="bike", price_from=100} sends {category_id=5, q="bike"}, with no
            // location and LIST view, and starts the search at once.
            val searchQueryParams: LinkedHashMap<String, SealedAdValueData<*>> = linkedMapOf()

            if (parametersHashMap["category_id"] != null) {
                // category_id must be an AdIntValueData here, because the value is cast, not
                // type-checked as getSearchQueryParams does.
                searchQueryParams["category_id"] = parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData
            } else {
                searchQueryParams["category_id"] = SealedAdValueData.AdIntValueData(1)
            }
            if (parametersHashMap["q"] != null) {
                if (parametersHashMap["q"] is SealedAdValueData.AdStringValueData) {
                    searchQueryParams["q"] = parametersHashMap["q"] as SealedAdValueData.AdStringValueData
                }
            }
            genericViewFunctionalities.hideKeyboard(requireActivity(), view)
            searchFiltersFragmentCommunicatorViewModel.triggerSearch(searchQueryParams, null, SearchViewTypeEnum.LIST, isComingFromSearch)
        }

        searchFiltersFragmentCommunicatorViewModel
            .chooseFiltersOptionsMutableLiveData.observe(viewLifecycleOwner, { triple ->
                triple?.let {
                    chooseFiltersOptions(it.first, it.second!!.first as ArrayList<Any?>, it.second!!.second, it.third)
                }
            })

        val svSearchFilters = view.findViewById<ScrollView>(R.id.sv_search_filters)
        // currentTimeMillis / 100 counts tenths of a second. lastInteraction records the last
        // focus change, so with timeOut 10 scrolls within a second of it keep the keyboard.
        var lastInteraction: Long = 0
        val timeOut: Long = 10
        svSearchFilters.viewTreeObserver.addOnGlobalFocusChangeListener { _, _ -> lastInteraction = System.currentTimeMillis() / 100 }
        // hide the keyboard while the filters are scrolled
        svSearchFilters.setOnScrollChangeListener { _, _, _, _, _ ->
            if (lastInteraction + timeOut < System.currentTimeMillis() / 100) {
                val context = requireActivity()
                genericViewFunctionalities.hideKeyboard(context, svSearchFilters)
            }
        }
    }

    override fun onDestroy() {
        // Clears the pending option choice in the shared model. LiveData hands its latest value to
        // new observers, so without this a later instance of this fragment would apply an old
        // choice as soon as it observes.
        searchFiltersFragmentCommunicatorViewModel.chooseFiltersOptions(null)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saved state is written in three parts: view type, then location, then the current form
        // as read by getSearchQueryParams.
        outState.putString("viewType", Json.encodeToString<SearchViewTypeEnum>(viewType))

        searchFiltersLocationChoices?.let {
            outState.putString("primarySearchFiltersLocationChoices", Json.encodeToString<LocationSerializable>(it.first))
            // The sub-location count is saved so that the restore loop knows how many suffixed
            // keys to read.
            outState.putInt("chosenLocationsSerializableListSize", it.second.size)
            for (i in 0 until it.second.size) {
                outState.putString("secondarySearchFiltersLocationChoices-$i", Json.encodeToString<LocationSerializable>(it.second[i]))
            }
        }

        // if chosen values are - simple single values - keep in map below
        val searchQueryParams = getSearchQueryParams()

        // simple cases
        val categoryParamKeyList = arrayListOf<String>()
        val categoryParamValueStringList = arrayListOf<String?>()
        val categoryParamValueIntList = arrayListOf<Int?>()
        val categoryParamValueBooleanList = arrayListOf<Int?>()

        // list cases
        val categoryListParamKeyList = arrayListOf<String>()
        val categoryListParamKeyTypeList = arrayListOf<String>()

        // Every key adds exactly one entry to each of the four simple lists, so they stay aligned
        // by index even for array values, which get (null, null, null) here.
        searchQueryParams.forEach { (key, value) ->
            if (value is SealedAdValueData.AdStringValueData) {
                categoryParamValueStringList.add(value.value)
                categoryParamValueIntList.add(null)
                categoryParamValueBooleanList.add(null)
            } else if (value is SealedAdValueData.AdIntValueData) {
                categoryParamValueStringList.add(null)
                categoryParamValueIntList.add(value.value)
                categoryParamValueBooleanList.add(null)
            } else if (value is SealedAdValueData.AdBooleanValueData) {
                categoryParamValueStringList.add(null)
                categoryParamValueIntList.add(null)
                // A boolean becomes 1 or 0, and restore maps 1 back to true and any other value to
                // false.
                categoryParamValueBooleanList.add(if (value.value) 1 else 0)
            } else {
                categoryParamValueStringList.add(null)
                categoryParamValueIntList.add(null)
                categoryParamValueBooleanList.add(null)
            }
            categoryParamKeyList.add(key)
        }
        outState.putStringArrayList("categoryParamKeyList", categoryParamKeyList)
        outState.putStringArrayList("categoryParamValueStringList", categoryParamValueStringList)
        outState.putIntegerArrayList("categoryParamValueIntList", categoryParamValueIntList)
        outState.putIntegerArrayList("categoryParamValueBooleanList", categoryParamValueBooleanList)

        // A second pass stores the array values. Each one goes into the bundle under its own
        // parameter name (for example "model[]"), and its name and element type are added to the
        // two list-key lists that restore walks.
        searchQueryParams.forEach { (key, value) ->
            if (value is SealedAdValueData.AdArrayOfStringsValueData) {
                outState.putStringArrayList(key, value.value as ArrayList<String>)
                categoryListParamKeyList.add(key)
                categoryListParamKeyTypeList.add("strings")
            } else if (value is SealedAdValueData.AdArrayOfIntsValueData) {
                outState.putIntegerArrayList(key, value.value as ArrayList<Int>)
                categoryListParamKeyList.add(key)
                categoryListParamKeyTypeList.add("ints")
            }
        }
        outState.putStringArrayList("categoryListParamKeyList", categoryListParamKeyList)
        outState.putStringArrayList("categoryListParamKeyTypeList", categoryListParamKeyTypeList)
    }

    // Resolves category slugs from string resources to ids in the loaded tree and records the
    // per-key display overrides for those categories. A slug that is not found in the tree adds no
    // entry. For the apartments category, "asize[]" and "construction[]" are shown inline whatever
    // their option count, while the other listed categories open the options screen for their key.
    private fun categoryTreeLogic(localContext: Context, categoryTreeSerializable: CategoryTreeSerializable) {
        val categoriesApartmentsSlug = localContext.getString(R.string.categories_apartments)
        val categoriesApartmentsIdentifier = categoryTreeSerializable.findIdBySlug(categoriesApartmentsSlug)
        categoriesApartmentsIdentifier?.let {
            categoryIdToFilterOptionsStateMap[categoriesApartmentsIdentifier] = hashMapOf(
                Pair("asize[]", false),
                Pair("construction[]", false),
            )
        }
        val categoriesBabiesDressesSlug = localContext.getString(R.string.categories_babies_dresses)
        val categoriesBabiesDressesIdentifier = categoryTreeSerializable.findIdBySlug(categoriesBabiesDressesSlug)
        categoriesBabiesDressesIdentifier?.let {
            categoryIdToFilterOptionsStateMap[categoriesBabiesDressesIdentifier] = hashMapOf(
                Pair("type", true),
            )
        }
        val categoriesCarsJeepsSlug = localContext.getString(R.string.categories_cars_jeeps_slug)
        val categoriesCarsJeepsIdentifier = categoryTreeSerializable.findIdBySlug(categoriesCarsJeepsSlug)
        categoriesCarsJeepsIdentifier?.let {
            categoryIdToFilterOptionsStateMap[categoriesCarsJeepsIdentifier] = hashMapOf(
                Pair("model[]", true),
            )
        }
        val categoriesBussesSlug = localContext.getString(R.string.categories_busses_slug)
        val categoriesBussesIdentifier = categoryTreeSerializable.findIdBySlug(categoriesBussesSlug)
        categoriesBussesIdentifier?.let {
            categoryIdToFilterOptionsStateMap[categoriesBussesIdentifier] = hashMapOf(
                Pair("model[]", true),
            )
        }
        val categoriesTrucksSlug = localContext.getString(R.string.categories_trucks_slug)
        val categoriesTrucksIdentifier = categoryTreeSerializable.findIdBySlug(categoriesTrucksSlug)
        categoriesTrucksIdentifier?.let {
            categoryIdToFilterOptionsStateMap[categoriesTrucksIdentifier] = hashMapOf(
                Pair("model[]", true),
            )
        }
        val categoriesMotorcyclesSlug = localContext.getString(R.string.categories_motorcycles_slug)
        val categoriesMotorcyclesIdentifier = categoryTreeSerializable.findIdBySlug(categoriesMotorcyclesSlug)
        categoriesMotorcyclesIdentifier?.let {
            categoryIdToFilterOptionsStateMap[categoriesMotorcyclesIdentifier] = hashMapOf(
                Pair("model[]", true),
            )
        }
    }

    // Used both at start-up and on tap, so the icons and the mode flag change together.
    private fun selectGallery(ivListView: ImageView, ivGalleryView: ImageView) {
        deselectIconAnimation(ivListView)
        selectIconAnimation(ivGalleryView)

        viewType = SearchViewTypeEnum.GALLERY
    }

    private fun selectIconAnimation(image: ImageView) {
        // Base size is 40dp in pixels, so on a screen density of 2.0 it is 80px. The selected icon
        // grows from 75% to 100% (60px to 80px) over 300ms. Changing layout params, not a
        // transform, means the final size stays after the animation ends.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics).toInt()
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                val current = (size * (0.75f + 0.25f * interpolatedTime)).toInt()
                image.layoutParams.width = current
                image.layoutParams.height = current
                image.requestLayout()
            }
        }.also {
            it.duration = 300L
        }
        image.startAnimation(animation)
    }

    // Mirror of selectIconAnimation: the icon shrinks from 100% to 75% of 40dp, which is 80px to
    // 60px at density 2.0, and keeps the smaller size afterwards.
    private fun deselectIconAnimation(image: ImageView) {
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics).toInt()
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                val current = (size * (1f - 0.25f * interpolatedTime)).toInt()
                image.layoutParams.width = current
                image.layoutParams.height = current
                image.requestLayout()
            }
        }.also {
            it.duration = 300L
        }
        image.startAnimation(animation)
    }

    // Requests new parameters built from the live form state, so the response carries the current
    // choices as values and the rebuilt form shows them.
    private fun getCategorySearchParameters() {
        categoryViewModel.getSearchParameters(getSearchQueryParams())
    }

    private fun getSearchQueryParams(): LinkedHashMap<String, SealedAdValueData<*>> {
        // any params chosen to be sent and results taken
        // ordered map - cause first added is first seen on screen
        val searchQueryParams: LinkedHashMap<String, SealedAdValueData<*>> = linkedMapOf()

        // A category_id that is missing or not an int is sent as 1.
        if (parametersHashMap["category_id"] is SealedAdValueData.AdIntValueData) {
            searchQueryParams["category_id"] = parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData
        } else {
            searchQueryParams["category_id"] = SealedAdValueData.AdIntValueData(1)
        }

        // "q" is copied only as a string or an int value; any other type is dropped. "free" is
        // copied only as an int.
        parametersHashMap["q"]?.let {
            if (it is SealedAdValueData.AdStringValueData) {
                searchQueryParams["q"] = parametersHashMap["q"] as SealedAdValueData.AdStringValueData
            } else if (it is SealedAdValueData.AdIntValueData) {
                searchQueryParams["q"] = parametersHashMap["q"] as SealedAdValueData.AdIntValueData
            }
        }

        parametersHashMap["free"]?.let {
            if (it is SealedAdValueData.AdIntValueData) {
                searchQueryParams["free"] = parametersHashMap["free"] as SealedAdValueData.AdIntValueData
            }
        }

        // order of groups matters - first primary, then lower ones
        for (g in listOf(fl2SearchFiltersFirstParametersGroup, fl2SearchFiltersSecondaryParametersGroup)) {
            // Every child of both groups is cast to LinearLayout, and its child at index 1 decides
            // how the row is read. Because of the order of the type checks, the first matching
            // branch wins.
            for (c in 0 until g.childCount) {
                // each row is LinearLayout - with internal other fields
                val internalLinearLayout = g.getChildAt(c) as LinearLayout

                // each 2nd internal layout is its value field
                val valueLayout = internalLinearLayout.getChildAt(1)
                // Text-like rows: an empty field adds nothing, so a cleared field removes the key
                // from the query.
                if (valueLayout is EditText) {
                    // plain values
                    val key = valueLayout.tag.toString()

                    val value: String = valueLayout.text.toString()
                    if (value.isNotEmpty()) {
                        searchQueryParams[key] = SealedAdValueData.AdStringValueData(value)
                    }
                } else if (valueLayout is BazaarCheckboxView) {
                    // is checked
                    val key = valueLayout.tag.toString()

                    // A single checkbox adds true when checked; an unchecked box sends nothing,
                    // not false.
                    if (valueLayout.getIsChecked()) {
                        searchQueryParams[key] = SealedAdValueData.AdBooleanValueData(true)
                    }
                } else if (valueLayout is HorizontalScrollView) {
                    // HorizontalScrollView - for ad type checkboxes
                    val horizontalScrollViewChild = valueLayout.getChildAt(0) as LinearLayout
                    // Ad-type row: for example, checked "pic" and "urgent" give
                    // pic=AdIntValueData(1) and urgent=AdBooleanValueData(true).
                    for (horizontalScrollViewChildSubChild in 0 until horizontalScrollViewChild.childCount) {
                        // is checked
                        val scrollViewChildSubChild = horizontalScrollViewChild.getChildAt(horizontalScrollViewChildSubChild) as BazaarCheckboxView
                        val key = scrollViewChildSubChild.tag.toString()

                        if (scrollViewChildSubChild.getIsChecked()) {
                            if ("pic" == key) {
                                // sent as a number
                                searchQueryParams[key] = SealedAdValueData.AdIntValueData(1)
                            } else {
                                searchQueryParams[key] = SealedAdValueData.AdBooleanValueData(true)
                            }
                        }
                    }
                } else if (valueLayout is LinearLayout) {
                    // linear from, to
                    if (internalLinearLayout.id == adSpecificationLinearLayoutId) {
                        // ad specification
                        for (valueLayoutInternalLinearLayoutChild in 0 until valueLayout.childCount) {
                            // The specifications row holds a title and then a horizontal layout of
                            // checkboxes; only the checked ones are added, each as true.
                            if (valueLayout.getChildAt(valueLayoutInternalLinearLayoutChild) is BazaarCheckboxView) {
                                val bazaarCheckboxView = valueLayout.getChildAt(valueLayoutInternalLinearLayoutChild) as BazaarCheckboxView
                                val key = bazaarCheckboxView.tag.toString()

                                if (bazaarCheckboxView.getIsChecked()) {
                                    searchQueryParams[key] = SealedAdValueData.AdBooleanValueData(true)
                                }
                            }
                        }
                    } else if (valueLayout.childCount == 3) {
                        // from to structure
                        val valueInnerLinearLayoutFrom = valueLayout.getChildAt(0) as LinearLayout
                        val valueInnerLinearLayoutTo = valueLayout.getChildAt(2) as LinearLayout
                        // From/to rows hold from, separator and to as three children, and each
                        // side must hold exactly one field. If a _from key had no _to partner, or
                        // its input was neither NUMBER nor SELECT, the row does not have this
                        // shape and adds nothing.
                        val defaultInnerLinearLayoutChildCount = 1
                        if (valueInnerLinearLayoutFrom.childCount == defaultInnerLinearLayoutChildCount && valueInnerLinearLayoutTo.childCount == defaultInnerLinearLayoutChildCount) {
                            if (valueInnerLinearLayoutFrom.getChildAt(0) is EditText && valueInnerLinearLayoutTo.getChildAt(0) is EditText) {
                                // plain values
                                val editTextFrom: EditText = valueInnerLinearLayoutFrom.getChildAt(0) as EditText
                                val editTextTo: EditText = valueInnerLinearLayoutTo.getChildAt(0) as EditText

                                val keyFrom = editTextFrom.tag.toString()
                                val valueFrom = editTextFrom.text.toString()
                                val keyTo = editTextTo.tag.toString()
                                val valueTo = editTextTo.text.toString()
                                // Number sides are parsed with toIntOrNull. For example, "2000"
                                // becomes AdIntValueData(2000), while a value too large for Int
                                // gives null and is left out.
                                if (valueFrom.isNotEmpty() && valueFrom.toIntOrNull() != null) {
                                    searchQueryParams[keyFrom] = SealedAdValueData.AdIntValueData(valueFrom.toInt())
                                }
                                if (valueTo.isNotEmpty() && valueTo.toIntOrNull() != null) {
                                    searchQueryParams[keyTo] = SealedAdValueData.AdIntValueData(valueTo.toInt())
                                }
                            } else if (valueInnerLinearLayoutFrom.getChildAt(0) is Spinner && valueInnerLinearLayoutTo.getChildAt(0) is Spinner) {
                                // spinner values
                                val spinnerFrom = valueInnerLinearLayoutFrom.getChildAt(0) as Spinner
                                val spinnerTo = valueInnerLinearLayoutTo.getChildAt(0) as Spinner

                                val keyFrom = spinnerFrom.tag.toString()
                                // The selected position indexes the stored id list directly, and
                                // position 0 is the blank entry with a null id, so an untouched
                                // spinner adds nothing.
                                val valueFrom: String? = adFromToFilterKeyToParameterValuesMap[keyFrom]?.get(spinnerFrom.selectedItemPosition)
                                val keyTo = spinnerTo.tag.toString()
                                val valueTo: String? = adFromToFilterKeyToParameterValuesMap[keyTo]?.get(spinnerTo.selectedItemPosition)

                                if (valueFrom != null && valueFrom.isNotEmpty()) {
                                    searchQueryParams[keyFrom] = SealedAdValueData.AdStringValueData(valueFrom)
                                }
                                if (valueTo != null && valueTo.isNotEmpty()) {
                                    searchQueryParams[keyTo] = SealedAdValueData.AdStringValueData(valueTo)
                                }
                            }
                        }
                    }
                } else if (valueLayout is RecyclerView) {
                    // Radio/Checkbox adapter

                    val key = valueLayout.tag.toString()
                    // Rows are read only when both maps have the key. Flags and options are paired
                    // by index, and options without an id are skipped even when checked.
                    if (bazaarViewListAdapterKeyToCheckedParameterValuesMap[key] != null && bazaarViewListAdapterKeyToParameterValuesMap[key] != null) {
                        val checkedParameterValue = bazaarViewListAdapterKeyToCheckedParameterValuesMap[key]!!
                        val parameterValue = bazaarViewListAdapterKeyToParameterValuesMap[key]!!

                        // here just sending what is marked
                        val valueList: ArrayList<Any> = arrayListOf()
                        for (i in 0 until checkedParameterValue.size) {
                            val isChecked = checkedParameterValue[i]
                            val id = parameterValue[i].id
                            if (isChecked && id != null) {
                                valueList.add(id)
                            }
                        }
                        if (valueList.isNotEmpty()) {
                            // "[]" keys are sent as lists of a single element type. For example,
                            // checked ids [3, 7] become AdArrayOfIntsValueData([3, 7]) and ["a",
                            // "b"] become strings, while a mix such as ["a", 5] fails both checks
                            // and the key is left out.
                            if (key.contains("[]")) {
                                val allInts = ArrayList<Int>()
                                val allStrings = ArrayList<String>()
                                var intCheckPassed: Boolean = true
                                var stringCheckPassed: Boolean = true

                                for (objectValue in valueList) {
                                    if (objectValue is String) {
                                        allStrings.add(objectValue)
                                        intCheckPassed = false
                                    } else if (objectValue is Int) {
                                        allInts.add(objectValue)
                                        stringCheckPassed = false
                                    } else {
                                        intCheckPassed = false;stringCheckPassed = false
                                    }
                                }
                                if (intCheckPassed) {
                                    searchQueryParams[key] = SealedAdValueData.AdArrayOfIntsValueData(allInts)
                                } else if (stringCheckPassed) {
                                    searchQueryParams[key] = SealedAdValueData.AdArrayOfStringsValueData(allStrings)
                                }
                            } else {
                                // single value keys - only the first selected value is sent
                                val value = valueList.first().toString()
                                // A single value is sent as an int when its text parses, so an id
                                // of "12" is sent as AdIntValueData(12).
                                if (value.toIntOrNull() != null) {
                                    searchQueryParams[key] = SealedAdValueData.AdIntValueData(value.toInt())
                                } else {
                                    searchQueryParams[key] = SealedAdValueData.AdStringValueData(value)
                                }
                            }
                        }
                    }
                } else if (valueLayout is RelativeLayout) {
                    // options chosen
                    val key = valueLayout.tag.toString()
                    // Options-screen rows take their choices from searchFiltersOptionsChoices and
                    // not from the views. The same rules as for list rows turn them into array,
                    // int or string values.
                    if (searchFiltersOptionsChoices[key] != null) {
                        val valueList = searchFiltersOptionsChoices[key]!!

                        if (valueList.isNotEmpty()) {
                            if (key.contains("[]")) {
                                val allInts = ArrayList<Int>()
                                val allStrings = ArrayList<String>()
                                var intCheckPassed: Boolean = true
                                var stringCheckPassed: Boolean = true

                                for (objectValue in valueList) {
                                    if (objectValue is String) {
                                        allStrings.add(objectValue)
                                        intCheckPassed = false
                                    } else if (objectValue is Int) {
                                        allInts.add(objectValue)
                                        stringCheckPassed = false
                                    } else {
                                        intCheckPassed = false;stringCheckPassed = false
                                    }
                                }
                                if (intCheckPassed) {
                                    searchQueryParams[key] = SealedAdValueData.AdArrayOfIntsValueData(allInts)
                                } else if (stringCheckPassed) {
                                    searchQueryParams[key] = SealedAdValueData.AdArrayOfStringsValueData(allStrings)
                                }
                            } else {
                                val value = valueList.first().toString()
                                if (value.toIntOrNull() != null) {
                                    searchQueryParams[key] = SealedAdValueData.AdIntValueData(value.toInt())
                                } else {
                                    searchQueryParams[key] = SealedAdValueData.AdStringValueData(value)
                                }
                            }
                        }
                    }
                }
            }
        }

        // location choices are added last
        searchFiltersLocationChoices?.let {
            // province_id carries the primary location's id for every location type, and a city
            // adds the same id again as city_id.
            searchQueryParams["province_id"] = SealedAdValueData.AdIntValueData(it.first.id)
            if (LocationTypeEnum.CITY == it.first.type) {
                searchQueryParams["city_id"] = SealedAdValueData.AdIntValueData(it.first.id)

                if (it.second.isNotEmpty()) {
                    // Worked example: a city with id 42 and chosen districts 5 and 6 sends
                    // province_id=42, city_id=42 and district_id[]=[5, 6]. When the city id equals
                    // SOFIA_CITY_IDENTIFIER, the sub-locations are instead sent as strings under
                    // region_id[], such as "d_5" for a district and "c_6" for any other type.
                    if (dictionaryViewModel.SOFIA_CITY_IDENTIFIER == it.first.id) {
                        // sofia -> d_ c_
                        val valuesList: ArrayList<String> = arrayListOf()
                        for (i in 0 until it.second.size) {
                            val field = it.second[i]
                            valuesList.add(if (LocationTypeEnum.DISTRICT == field.type) "d_${field.id}" else "c_${field.id}")
                        }

                        searchQueryParams["region_id[]"] = SealedAdValueData.AdArrayOfStringsValueData(valuesList)
                    } else {
                        val valuesList: ArrayList<Int> = arrayListOf()
                        for (i in 0 until it.second.size) {
                            val numbers = it.second[i]
                            valuesList.add(numbers.id)
                        }

                        searchQueryParams["district_id[]"] = SealedAdValueData.AdArrayOfIntsValueData(valuesList)
                    }
                }
            } else if (LocationTypeEnum.REGION == it.first.type) {
                // A region sends its chosen sub-location ids as city_id[] only when at least one
                // is chosen. Location types other than CITY and REGION add only province_id.
                val valuesList: ArrayList<Int> = arrayListOf()
                for (i in 0 until it.second.size) {
                    val field = it.second[i]
                    valuesList.add(field.id)
                }
                if (valuesList.isNotEmpty()) {
                    searchQueryParams["city_id[]"] = SealedAdValueData.AdArrayOfIntsValueData(valuesList)
                }
            }
        }

        return searchQueryParams
    }

    // Rebuilds the whole form from a parameters response. Observers of the previous adapters are
    // detached before their views are dropped, so selections from discarded rows no longer reach
    // the shared maps. The key-value maps are not cleared; each is overwritten as rows with the
    // same keys are built again.
    private fun generateSearchParametersResponse(localContext: Context, searchParametersResponse: ArrayList<ParameterKeyData>) {
        bazaarViewListAdapterKeysToWatch.clear()
        genericParametersListAdapters.forEach { it.communicatorViewModel.bazaarViewAdapterItemSelectionMutableLiveData.removeObservers(viewLifecycleOwner) }
        genericParametersListAdapters.clear()

        // remove layouts if present
        fl2SearchFiltersFirstParametersGroup.removeAllViews()
        fl2SearchFiltersSecondaryParametersGroup.removeAllViews()

        // These keys do not get rows of their own; they become checkboxes in one shared
        // specifications row.
        val horizontalOptions = listOf("electricity", "water", "regulation")

        // to be added later
        val adTypeArrayList = arrayListOf<ParameterKeyData>()
        val adSpecificationArrayList = arrayListOf<ParameterKeyData>()
        // Keyed by the child index, in the secondary group, of each _from row; the value holds the
        // _from key and, once met, its _to partner.
        val adFromToFieldsPairMap = hashMapOf<Int, ArrayList<ParameterKeyData>>()

        // rows after the "location" key go to the secondary group
        var visualOverlayToAddIndex = 1
        // -1 means no _from row is waiting for a partner. Otherwise it is the index of the latest
        // _from row.
        var pendingFromRowIndex = -1
        var isAdSpecificationRowAdded = false

        // some categories show their options differently
        val categoryId = parametersHashMap["category_id"]
        // The category decides which display overrides apply. A missing or non-int category_id
        // uses the overrides for category 1, and an empty map means the count rule applies to
        // every key.
        val categoryIdentifier = if (categoryId is SealedAdValueData.AdIntValueData) categoryId.value else 1
        val filterOptionsStateMap = categoryIdToFilterOptionsStateMap[categoryIdentifier] ?: hashMapOf()

        for (keyRowIndex in 0 until searchParametersResponse.size) {
            // Pass-through keys: "location" only moves later rows to the secondary group,
            // "category_id" never gets a row, and the five ad-type keys are gathered into one row
            // built after the loop.
            if ("location" == searchParametersResponse[keyRowIndex].key) {
                visualOverlayToAddIndex = 2
                continue
            } else if ("category_id" == searchParametersResponse[keyRowIndex].key) {
                continue
            } else if (listOf("urgent", "pic", "video", "free", "bazar_delivery").contains(searchParametersResponse[keyRowIndex].key)) {
                // some special filters to be shown differently
                adTypeArrayList.add(searchParametersResponse[keyRowIndex])
                continue
            }

            val linearLayout = LinearLayout(localContext).also {
                // id to be used later
                it.id = View.generateViewId()
            }

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            linearLayout.orientation = LinearLayout.VERTICAL

            linearLayout.background = ContextCompat.getDrawable(localContext, R.drawable.background_white_border_bottom_gray_1dp)
            val linearLayoutPaddingVertical = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, localContext.resources.displayMetrics).toInt()
            linearLayout.setPadding(0, linearLayoutPaddingVertical, 0, linearLayoutPaddingVertical)

            // The match is on a substring, so "price_from" and "year_from" both qualify. A _from
            // row is always added, still empty, to the secondary group whatever the current group,
            // and it is filled after the loop. For example, if the group already has 3 children,
            // "price_from" is stored at index 3 and its row becomes child 3.
            if (searchParametersResponse[keyRowIndex].key.contains("_from")) {
                val size = fl2SearchFiltersSecondaryParametersGroup.childCount
                adFromToFieldsPairMap[size] = arrayListOf(searchParametersResponse[keyRowIndex])

                // register new candidate
                pendingFromRowIndex = fl2SearchFiltersSecondaryParametersGroup.childCount
                fl2SearchFiltersSecondaryParametersGroup.addView(linearLayout, layoutParams) // linear layout with from
            } else if (searchParametersResponse[keyRowIndex].key.contains("_to") && pendingFromRowIndex != -1) {
                adFromToFieldsPairMap[pendingFromRowIndex]?.add(searchParametersResponse[keyRowIndex])
                // shown later together with its _from pair
                pendingFromRowIndex = -1
                continue
            } else if (horizontalOptions.contains(searchParametersResponse[keyRowIndex].key)) {
                // register candidate
                adSpecificationArrayList.add(searchParametersResponse[keyRowIndex])

                // Only the first of these keys creates the row, in whichever group is current; the
                // checkboxes are added after the loop, once all such keys have been gathered.
                if (!isAdSpecificationRowAdded) {
                    // only add layout for first special spec group

                    when (visualOverlayToAddIndex) {
                        1 -> {
                            fl2SearchFiltersFirstParametersGroup.addView(linearLayout, layoutParams)
                        }
                        2 -> {
                            fl2SearchFiltersSecondaryParametersGroup.addView(linearLayout, layoutParams)
                        }
                    }

                    adSpecificationLinearLayoutId = linearLayout.id

                    isAdSpecificationRowAdded = true
                }
            } else {
                // A BOOLEAN key without options becomes a single checkbox that shows the label
                // itself, so the separate label view is hidden.
                val createdLabelsVisibilityGone = searchParametersResponse[keyRowIndex].options.isEmpty() && searchParametersResponse[keyRowIndex].type == ParameterKeyTypeEnum.BOOLEAN
                val hasLabel = searchParametersResponse[keyRowIndex].label != null
                val textView = TextView(localContext).also {
                    it.tag = "tv_${searchParametersResponse[keyRowIndex].key}_label"
                    // A null label would produce the text "null:", which is why rows without a
                    // label hide this view. A required key gets ": *", so "Price" shows as "Price:
                    // *".
                    it.text = searchParametersResponse[keyRowIndex].label + if (searchParametersResponse[keyRowIndex].required) {
                        ": *"
                    } else {
                        ":"
                    }
                    it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    it.typeface = ResourcesCompat.getFont(localContext, R.font.opensans400)
                }

                textView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                // boolean handled by BazaarCheckboxView
                if (createdLabelsVisibilityGone || !hasLabel) {
                    textView.visibility = View.GONE
                }
                linearLayout.addView(textView)

                // Row layout: child 0 is the label and child 1 the value view, tagged with the
                // key. getSearchQueryParams reads the value view at index 1 and the tag as the
                // key. Inputs not handled below leave the row with only the label, so the reader
                // finds no value view and skips the row.
                if (arrayOf(ParameterKeyInputEnum.TEXT, ParameterKeyInputEnum.NUMBER, ParameterKeyInputEnum.TEXTAREA).contains(searchParametersResponse[keyRowIndex].input)) {
                    val editText = EditText(localContext).also {
                        it.tag = "${searchParametersResponse[keyRowIndex].key}"

                        if (searchParametersResponse[keyRowIndex].value != null) {
                            it.setText(searchParametersResponse[keyRowIndex].value.toString())
                        }

                        when (searchParametersResponse[keyRowIndex].input) {
                            ParameterKeyInputEnum.TEXT, ParameterKeyInputEnum.NUMBER -> {
                                it.background = ContextCompat.getDrawable(localContext, R.drawable.background_squircle_gray_10)
                            }// ParameterKeyInputEnum.TEXTAREA
                            else -> {
                                it.background = ContextCompat.getDrawable(localContext, R.drawable.background_squircle_gray_10)
                            }
                        }

                        // NUMBER fields accept only the digits 0 to 9, so the reader's int parse
                        // can fail only on overflow.
                        if (ParameterKeyInputEnum.NUMBER == searchParametersResponse[keyRowIndex].input) {
                            it.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL
                            it.keyListener = DigitsKeyListener.getInstance("0123456789")
                        }

                        val paddingHorizontal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, localContext.resources.displayMetrics).toInt()
                        val paddingVertical = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, localContext.resources.displayMetrics).toInt()
                        it.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
                    }

                    linearLayout.addView(editText)
                } else if (ParameterKeyInputEnum.CHECKBOX == searchParametersResponse[keyRowIndex].input ||
                    ParameterKeyInputEnum.RADIO == searchParametersResponse[keyRowIndex].input
                ) {
                    // radio and checkbox options are shown in a RecyclerView or an options screen

                    if (createdLabelsVisibilityGone) { // for checkboxes/radio/booleans
                        val bazaarCheckboxView = BazaarCheckboxView(localContext).also {
                            it.tag = searchParametersResponse[keyRowIndex].key
                            it.setText(searchParametersResponse[keyRowIndex].label.toString())

                            // Only a Boolean true value starts the box checked; any other value
                            // type leaves it unchecked.
                            if (searchParametersResponse[keyRowIndex].value is Boolean && searchParametersResponse[keyRowIndex].value as Boolean) {
                                it.check()
                            }
                        }

                        linearLayout.addView(bazaarCheckboxView)
                    } else {
                        // many options open a separate options screen, few are listed directly
                        val hasNoSavedOptionsState: Boolean = filterOptionsStateMap[searchParametersResponse[keyRowIndex].key] == null
                        val isOptionsScreenForced = if (filterOptionsStateMap[searchParametersResponse[keyRowIndex].key] != null) {
                            filterOptionsStateMap[searchParametersResponse[keyRowIndex].key]!!
                        } else {
                            false
                        }
                        if (hasNoSavedOptionsState && searchParametersResponse[keyRowIndex].options.size > 4 || isOptionsScreenForced) {

                            // layout to click
                            val relativeLayout = RelativeLayout(localContext).also {
                                it.tag = searchParametersResponse[keyRowIndex].key
                                it.layoutParams = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            }
                            val linearLayoutInternal = LinearLayout(localContext).also {
                                it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            }

                            // hide headline label
                            textView.visibility = View.GONE

                            // chosen value to be shown, default ''
                            val chosenValueTextView = TextView(localContext).also {
                                it.tag = "tv_${searchParametersResponse[keyRowIndex].key}_counter"
                                it.typeface = ResourcesCompat.getFont(localContext, R.font.opensans400)
                            }
                            val options = searchParametersResponse[keyRowIndex].options
                            // possibleIds first collects the valid option ids, then becomes the
                            // initial choice. A list value is filtered to those ids, so options
                            // [1, 2, 3] with value [2, 9] give [2]. A non-empty single String or
                            // Int value is kept as is without that check, and any other value
                            // gives an empty choice.
                            var possibleIds = arrayListOf<Any?>()
                            for (optionChild in 0 until options.size) {
                                if (options[optionChild].id != null) {
                                    possibleIds.add(options[optionChild].id!!)
                                }
                            }
                            possibleIds = run {
                                val returnValue = arrayListOf<Any?>()
                                if (searchParametersResponse[keyRowIndex].value is ArrayList<*>) {
                                    val valueParams = searchParametersResponse[keyRowIndex].value as ArrayList<Any?>
                                    // values passed as result from api call
                                    for (valueParamIndex in 0 until valueParams.size) {
                                        if (possibleIds.contains(valueParams[valueParamIndex])) {
                                            returnValue.add(valueParams[valueParamIndex])
                                        }
                                    }
                                } else if (searchParametersResponse[keyRowIndex].value is String || searchParametersResponse[keyRowIndex].value is Int) {
                                    if (searchParametersResponse[keyRowIndex].value.toString().isNotEmpty()) {
                                        val value = searchParametersResponse[keyRowIndex].value!!
                                        returnValue.add(value)
                                    }
                                }
                                return@run returnValue
                            }
                            searchFiltersOptionsChoices[searchParametersResponse[keyRowIndex].key] = possibleIds
                            // Shown text is the names of the chosen options in option order,
                            // joined with ", "; for example "Red, Blue". An empty choice shows an
                            // empty string.
                            val selectedIdsNamesArrayList = arrayListOf<String>()
                            for (optionChild in 0 until options.size) {
                                if (possibleIds.contains(options[optionChild].id)) {
                                    selectedIdsNamesArrayList.add(options[optionChild].name)
                                }
                            }
                            val selectedIdsNamesText = selectedIdsNamesArrayList.joinToString(", ")
                            chosenValueTextView.text = selectedIdsNamesText
                            val chosenValueTextViewPadH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, localContext.resources.displayMetrics).toInt()
                            val chosenValueTextViewPadV = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, localContext.resources.displayMetrics).toInt()
                            chosenValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                            chosenValueTextView.setPadding(
                                chosenValueTextViewPadH,
                                chosenValueTextViewPadV,
                                chosenValueTextViewPadH,
                                chosenValueTextViewPadV
                            )
                            chosenValueTextView.setTextColor(ContextCompat.getColor(localContext, R.color.orange_1))

                            val internalTextView = TextView(localContext).also {
                                it.tag = "tv_${searchParametersResponse[keyRowIndex].key}_label"
                                it.text = searchParametersResponse[keyRowIndex].label
                                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                                it.typeface = ResourcesCompat.getFont(localContext, R.font.opensans400)

                                it.layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                            }

                            // label on the left half, chosen values and "all" marker on the right half
                            val linearLayoutLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
                            linearLayoutLayoutParams.weight = 50F
                            val linearLayoutLeft = LinearLayout(localContext).also {
                                it.layoutParams = linearLayoutLayoutParams
                                it.addView(internalTextView)
                            }

                            val linearLayoutRight = LinearLayout(localContext).also {
                                it.layoutParams = linearLayoutLayoutParams
                                it.gravity = Gravity.END
                                it.addView(chosenValueTextView)
                            }
                            val insideImageView = ImageView(localContext)
                            val linearLayoutRightTrulyRight = LinearLayout(localContext).also {
                                val textView = TextView(localContext).also {
                                    it.text = localContext.getString(R.string.search_filters_all)
                                    it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                                }
                                val iconWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, Resources.getSystem().displayMetrics).toInt()
                                val iconHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, Resources.getSystem().displayMetrics).toInt()
                                val layoutParams = LinearLayout.LayoutParams(iconWidth, iconHeight)
                                val linearLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                linearLayoutParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).toInt()
                                layoutParams.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics).toInt()
                                insideImageView.layoutParams = layoutParams
                                it.layoutParams = linearLayoutParams
                                insideImageView.setImageResource(R.drawable.ic_right_arrow_gray)
                                it.addView(textView)
                                it.addView(insideImageView)
                                // The "all" marker shows when nothing is chosen (a null,
                                // empty-string or empty-list value) and is hidden for any other
                                // value. chooseFiltersOptions later toggles the same view.
                                if (searchParametersResponse[keyRowIndex].value == null || searchParametersResponse[keyRowIndex].value == "") {
                                    it.visibility = View.VISIBLE
                                } else {
                                    if (searchParametersResponse[keyRowIndex].value is ArrayList<*>) {
                                        val arrayListOfValues = searchParametersResponse[keyRowIndex].value as ArrayList<*>
                                        if (arrayListOfValues.isEmpty()) {
                                            it.visibility = View.VISIBLE
                                        } else {
                                            it.visibility = View.GONE
                                        }
                                    } else {
                                        it.visibility = View.GONE
                                    }
                                }
                            }
                            linearLayoutRight.addView(linearLayoutRightTrulyRight)

                            linearLayoutInternal.weightSum = 100f
                            linearLayoutInternal.orientation = LinearLayout.HORIZONTAL
                            linearLayoutInternal.addView(linearLayoutLeft)
                            linearLayoutInternal.addView(linearLayoutRight)

                            relativeLayout.addView(linearLayoutInternal)
                            linearLayout.addView(relativeLayout)

                            // index in closure
                            val keyRowIndexListener = keyRowIndex
                            // The current choice sent to the options screen comes from
                            // searchFiltersOptionsChoices, which was filled when the row was
                            // built. The raw value is used only when that entry is missing. The
                            // key's input must be non-null because of the assertion, and a null
                            // label is sent as an empty string.
                            relativeLayout.setOnClickListener {

                                // open the options screen
                                var searchFilterArrayList = arrayListOf<Any?>()
                                if (searchFiltersOptionsChoices[searchParametersResponse[keyRowIndexListener].key] != null) {
                                    searchFilterArrayList = searchFiltersOptionsChoices[searchParametersResponse[keyRowIndexListener].key]!!
                                } else if (searchParametersResponse[keyRowIndexListener].value is ArrayList<*>) {
                                    searchFilterArrayList = arrayListOf()

                                    for (valIndex in 0 until (searchParametersResponse[keyRowIndexListener].value as ArrayList<Any?>).size) {
                                        (searchFilterArrayList as ArrayList<Any?>).add((searchParametersResponse[keyRowIndexListener].value as ArrayList<Any?>)[valIndex])
                                    }
                                } else if (searchParametersResponse[keyRowIndexListener].value is String || searchParametersResponse[keyRowIndexListener].value is Int) {
                                    searchFilterArrayList = arrayListOf()

                                    (searchFilterArrayList as ArrayList<Any?>).add(searchParametersResponse[keyRowIndexListener].value!!)
                                }

                                val searchFiltersOptionsData = SearchFiltersOptionsData(
                                    searchParametersResponse[keyRowIndexListener].key,
                                    searchParametersResponse[keyRowIndexListener].options,
                                    searchFilterArrayList as ArrayList<Any>,
                                    searchParametersResponse[keyRowIndexListener].input!!,
                                    searchParametersResponse[keyRowIndexListener].watch,
                                    searchParametersResponse[keyRowIndexListener].label ?: ""
                                )
                                searchFiltersFragmentCommunicatorViewModel.showFiltersOptionsFragment(searchFiltersOptionsData)
                            }
                        } else {
                            // few options are listed directly

                            val recycleView = RecyclerView(localContext)

                            var optionValuesIds = arrayListOf<Any?>()
                            val optionValuesNames = arrayListOf<String>()
                            val optionValuesIsChecked = arrayListOf<Boolean>()

                            // With a list value, each option is checked when its id is in the
                            // list. An id of numeric digits also matches the same number as an
                            // Int, so id "7" is checked when the values are [7].
                            if (searchParametersResponse[keyRowIndex].value is ArrayList<*>) {
                                val valuesArrayList = searchParametersResponse[keyRowIndex].value as ArrayList<Any?>
                                for (valuesIndex in 0 until searchParametersResponse[keyRowIndex].options.size) {
                                    val id = searchParametersResponse[keyRowIndex].options[valuesIndex].id
                                    optionValuesNames.add(searchParametersResponse[keyRowIndex].options[valuesIndex].name)
                                    optionValuesIds.add(id)
                                    // ids may come as numeric strings while the values are ints
                                    optionValuesIsChecked.add(valuesArrayList.contains(id) || (id is String && Regex("[0-9]+").matches(id) && valuesArrayList.contains(id.toInt())))
                                }
                            } else {
                                for (valuesIndex in 0 until searchParametersResponse[keyRowIndex].options.size) {
                                    optionValuesNames.add(searchParametersResponse[keyRowIndex].options[valuesIndex].name)
                                    optionValuesIds.add(searchParametersResponse[keyRowIndex].options[valuesIndex].id)
                                    // With a single value, an option is checked when its id equals
                                    // that value. The "sort" key with no value checks its
                                    // "default" option, so one option starts selected.
                                    if ("sort" == searchParametersResponse[keyRowIndex].key && "default" == searchParametersResponse[keyRowIndex].options[valuesIndex].id && searchParametersResponse[keyRowIndex].value == null) {
                                        optionValuesIsChecked.add(true)
                                    } else {
                                        optionValuesIsChecked.add(searchParametersResponse[keyRowIndex].options[valuesIndex].id == searchParametersResponse[keyRowIndex].value)
                                    }
                                }
                            }
                            recycleView.tag = searchParametersResponse[keyRowIndex].key
                            recycleView.layoutManager = LinearLayoutManager(localContext, LinearLayoutManager.HORIZONTAL, false)
                            // The last argument locks the options only when the key is a premium
                            // feature and the user is not premium.
                            val adapter = GenericParametersListAdapter(
                                localContext,
                                optionValuesIds,
                                optionValuesNames,
                                optionValuesIsChecked,
                                searchParametersResponse[keyRowIndex].input!!,
                                searchParametersResponse[keyRowIndex].key,
                                searchParametersResponse[keyRowIndex].isPremiumFunctionality && !isUserLoggedInAndPremium
                            )
                            recycleView.adapter = adapter
                            // The observer is attached before the two maps are filled, but it
                            // reads them only when a selection arrives, and by then both entries
                            // exist, which the non-null assertion inside it needs.
                            loadGenericParametersListAdapterObservers(localContext, adapter)
                            bazaarViewListAdapterKeyToParameterValuesMap[searchParametersResponse[keyRowIndex].key] = searchParametersResponse[keyRowIndex].options
                            // The map starts with the same list instance given to the adapter; the
                            // first selection replaces it with a new list built by the observer.
                            bazaarViewListAdapterKeyToCheckedParameterValuesMap[searchParametersResponse[keyRowIndex].key] = optionValuesIsChecked

                            if (searchParametersResponse[keyRowIndex].watch) {
                                bazaarViewListAdapterKeysToWatch.add(searchParametersResponse[keyRowIndex].key)
                            }

                            linearLayout.addView(recycleView)

                            if (searchParametersResponse[keyRowIndex].isPremiumFunctionality) {
                                val premiumTextView = TextView(localContext)
                                // the last 15 characters of the text are clickable
                                val simpleString = localContext.getString(R.string.my_ads_filters_premium_small_text)
                                val spannableString = SpannableStringBuilder(simpleString)

                                // For a text of 40 characters the span covers indices 25 up to 40.
                                // The resource text must be at least 15 characters long, or the
                                // span start would be negative. The click only hides the keyboard.
                                val range = (simpleString.length - 15) until simpleString.length

                                spannableString.setSpan(
                                    object : ClickableSpan() {
                                        override fun onClick(widget: View) {
                                            genericViewFunctionalities.hideKeyboard(requireActivity(), widget)
                                        }

                                        override fun updateDrawState(ds: TextPaint) {
                                            super.updateDrawState(ds)
                                            ds.color = ContextCompat.getColor(localContext, R.color.orange_1)
                                        }
                                    },
                                    range.first,
                                    range.last + 1,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                                premiumTextView.text = spannableString
                                premiumTextView.movementMethod = LinkMovementMethod.getInstance()
                                premiumTextView.typeface = Typeface.create(
                                    ResourcesCompat.getFont(localContext, R.font.opensans300),
                                    Typeface.ITALIC
                                )
                                premiumTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)

                                linearLayout.addView(premiumTextView)
                            }
                        }
                    }
                }

                // Ordinary rows go to the current group after they are built, so their order
                // within a group follows the response order.
                when (visualOverlayToAddIndex) {
                    1 -> {
                        fl2SearchFiltersFirstParametersGroup.addView(linearLayout, layoutParams)
                    }
                    2 -> {
                        fl2SearchFiltersSecondaryParametersGroup.addView(linearLayout, layoutParams)
                    }
                }
            }
        }

        // Fills the empty _from rows. Each becomes a headline followed by a horizontal layout of
        // from (weight 45), separator (weight 10) and to (weight 45), which are the three children
        // getSearchQueryParams expects. The stored indexes stay valid because views are only
        // appended to the secondary group during this pass.
        if (adFromToFieldsPairMap.isNotEmpty()) {
            // keys are the child indexes of the "_from" rows in the secondary group

            for (keyIndex in adFromToFieldsPairMap.keys) {
                val primaryLinearLayout = fl2SearchFiltersSecondaryParametersGroup
                    .getChildAt(keyIndex) as LinearLayout

                // label line on top
                val headlineTextView = TextView(localContext).also {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    it.typeface = ResourcesCompat.getFont(localContext, R.font.opensans400)

                    primaryLinearLayout.addView(it)
                }

                val secondaryLinearLayout = LinearLayout(localContext).also {
                    it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    it.weightSum = 100F
                    it.orientation = LinearLayout.HORIZONTAL
                }

                for (keyIndexOfField in 0 until adFromToFieldsPairMap[keyIndex]!!.size) {
                    val linearLayoutThird = LinearLayout(localContext)

                    val layoutParamsThird = LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParamsThird.weight = 45F

                    linearLayoutThird.layoutParams = layoutParamsThird

                    // NUMBER sides become digit-only fields and SELECT sides become spinners. Any
                    // other input leaves an empty slot, which the reader's one-child check then
                    // skips.
                    if (adFromToFieldsPairMap[keyIndex]!![keyIndexOfField].input === ParameterKeyInputEnum.NUMBER) {
                        val editText = EditText(localContext).also {
                            // Returning false lets the default editor action run after the
                            // keyboard is hidden.
                            it.setOnEditorActionListener { _, actionId, event ->
                                if (event != null || actionId == EditorInfo.IME_ACTION_NEXT) {
                                    genericViewFunctionalities.hideKeyboard(requireActivity(), currentView)
                                }
                                return@setOnEditorActionListener false
                            }

                            val layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                            ).also {
                                it.setMargins(
                                    TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        3f,
                                        localContext.resources.displayMetrics,
                                    ).toInt(),
                                    0,
                                    TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        3f,
                                        localContext.resources.displayMetrics,
                                    ).toInt(),
                                    0
                                )
                            }
                            it.layoutParams = layoutParams
                            it.tag = adFromToFieldsPairMap[keyIndex]!![keyIndexOfField].key

                            if (adFromToFieldsPairMap[keyIndex]!![keyIndexOfField].value != null) {
                                it.setText(adFromToFieldsPairMap[keyIndex]!![keyIndexOfField].value.toString())
                            }

                            // Index 0 in the pair is the _from key and index 1 the _to key, so
                            // hints follow that order.
                            if (keyIndexOfField == 0) {
                                it.hint = localContext.getString(R.string.search_filters_from)
                            } else {
                                it.hint = localContext.getString(R.string.search_filters_to)
                            }

                            it.background = ContextCompat.getDrawable(localContext, R.drawable.background_squircle_gray_10)
                            it.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL
                            it.keyListener = DigitsKeyListener.getInstance("0123456789")

                            val paddingHorizontal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, localContext.resources.displayMetrics).toInt()
                            val paddingVertical = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, localContext.resources.displayMetrics).toInt()

                            it.setPadding(
                                paddingHorizontal,
                                paddingVertical,
                                paddingHorizontal,
                                paddingVertical
                            )
                            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                        }
                        linearLayoutThird.addView(editText)
                    } else if (adFromToFieldsPairMap[keyIndex]!![keyIndexOfField].input === ParameterKeyInputEnum.SELECT) {
                        val spinner = Spinner(localContext).also {
                            it.tag = adFromToFieldsPairMap[keyIndex]!![keyIndexOfField].key

                            val layoutParams = RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                            )
                            layoutParams.setMargins(
                                0,
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    5F,
                                    localContext.resources.displayMetrics,
                                ).toInt(),
                                0,
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    5F,
                                    localContext.resources.displayMetrics,
                                ).toInt()
                            )
                            it.layoutParams = layoutParams
                            it.setPadding(
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    5F,
                                    localContext.resources.displayMetrics,
                                ).toInt(),
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    10F,
                                    localContext.resources.displayMetrics,
                                ).toInt(),
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    5F,
                                    localContext.resources.displayMetrics,
                                ).toInt(),
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    10F,
                                    localContext.resources.displayMetrics,
                                ).toInt()
                            )
                            it.background = ContextCompat.getDrawable(localContext, R.drawable.background_squircle_gray_10)
                        }

                        // ids and names in separate lists, the ids are looked up by the selected position
                        val spinnerContentSelected = adFromToFieldsPairMap[keyIndex]!![keyIndexOfField].options
                        val spinnerIds = arrayListOf<String?>()
                        val spinnerNames = arrayListOf<String>()

                        // The blank first entry has a null id, which is what makes "no choice"
                        // read back as nothing.
                        spinnerIds.add(null)
                        spinnerNames.add("")

                        var spinnerSelection = 0

                        for (index in 0 until spinnerContentSelected.size) {
                            val id = if (spinnerContentSelected[index].id != null) {
                                spinnerContentSelected[index].id.toString()
                            } else {
                                null
                            }
                            spinnerIds.add(id)
                            spinnerNames.add(spinnerContentSelected[index].name)

                            // Selection is offset by one for the blank entry. For example, options
                            // with ids ["2010", "2011"] and value "2011" select position 2. The
                            // match uses equality on the raw id, so an Int value does not match a
                            // String id.
                            if (adFromToFieldsPairMap[keyIndex]!![keyIndexOfField].value == spinnerContentSelected[index].id) {
                                spinnerSelection = index + 1
                            }
                        }

                        adFromToFilterKeyToParameterValuesMap[adFromToFieldsPairMap[keyIndex]!![keyIndexOfField].key] = spinnerIds
                        val arrayAdapter: ArrayAdapter<String> = ArrayAdapter<String>(localContext, android.R.layout.simple_spinner_item, spinnerNames)
                        spinner.adapter = arrayAdapter
                        spinner.setSelection(spinnerSelection)
                        linearLayoutThird.addView(spinner)
                    }
                    secondaryLinearLayout.addView(linearLayoutThird)

                    if (keyIndexOfField == 0) {
                        val minusLinearLayout = LinearLayout(localContext).also {
                            it.gravity = Gravity.CENTER
                            it.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT).also {
                                it.weight = 10F
                            }
                        }

                        val minusTextView = TextView(localContext).also {
                            it.text = localContext.getString(R.string.lorem_minus)
                            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                            it.typeface = ResourcesCompat.getFont(localContext, R.font.opensans400)
                        }

                        minusLinearLayout.addView(minusTextView)
                        secondaryLinearLayout.addView(minusLinearLayout)

                        // The headline reuses the _from label with the resource "from" word
                        // removed, and it is set only once, on the _from pass.
                        var nonSpecialAdsString: String? = adFromToFieldsPairMap[keyIndex]!![keyIndexOfField].label

                        if (nonSpecialAdsString != null) {
                            // strip the "from" part of the label
                            nonSpecialAdsString = nonSpecialAdsString.replace(localContext.getString(R.string.search_filters_from_label_value), "")
                        }
                        headlineTextView.text = nonSpecialAdsString

                        // tag the group layout with the key, "_from" replaced by "_group"
                        secondaryLinearLayout.tag = adFromToFieldsPairMap[keyIndex]!![keyIndexOfField].key.replace("_from", "_group")
                    }
                }
                primaryLinearLayout.addView(secondaryLinearLayout)
            }
        }

        // The ad-type row is appended after every other row, so it comes last in the secondary
        // group and last in the query. Its second child is the HorizontalScrollView that
        // getSearchQueryParams reads.
        if (adTypeArrayList.isNotEmpty()) {
            val adLinearLayout = LinearLayout(localContext)

            adLinearLayout.id = View.generateViewId()
            adLinearLayout.background = ContextCompat.getDrawable(localContext, R.drawable.background_white_border_bottom_gray_1dp)

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(
                0,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    11F,
                    localContext.resources.displayMetrics,
                ).toInt(),
                0,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4F,
                    localContext.resources.displayMetrics,
                ).toInt()
            )
            adLinearLayout.orientation = LinearLayout.VERTICAL
            adLinearLayout.setPadding(
                0,
                0,
                0,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    18f,
                    localContext.resources.displayMetrics
                ).toInt()
            )

            val adTextView = TextView(localContext).also {
                it.text = localContext.getString(R.string.search_filters_ad_type)
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                it.typeface = ResourcesCompat.getFont(localContext, R.font.opensans400)
            }

            adLinearLayout.addView(adTextView)

            val adHorizontalScrollView = HorizontalScrollView(localContext).also {
                it.tag = "ad_type_filters"
            }
            val advStringHorizontalLinearLayout = LinearLayout(localContext)

            val linearLayoutLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            linearLayoutLayoutParams.setMargins(
                0,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    11F,
                    localContext.resources.displayMetrics,
                ).toInt(),
                0,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4F,
                    localContext.resources.displayMetrics,
                ).toInt()
            )
            advStringHorizontalLinearLayout.orientation = LinearLayout.HORIZONTAL
            advStringHorizontalLinearLayout.layoutParams = linearLayoutLayoutParams

            adHorizontalScrollView.addView(advStringHorizontalLinearLayout)

            for (adTypeArrayListIndex in 0 until adTypeArrayList.size) {
                val bazaarCheckboxView = BazaarCheckboxView(localContext).also {
                    it.tag = adTypeArrayList[adTypeArrayListIndex].key
                    it.setText(adTypeArrayList[adTypeArrayListIndex].label.toString())
                    it.setPadding(
                        0,
                        0,
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            4F,
                            localContext.resources.displayMetrics,
                        ).toInt(),
                        0
                    )
                    // A box starts checked for a Boolean true or an Int 1, matching the two forms
                    // the reader produces: 1 for "pic" and true for the others.
                    if (adTypeArrayList[adTypeArrayListIndex].value is Boolean && adTypeArrayList[adTypeArrayListIndex].value as Boolean ||
                        ((adTypeArrayList[adTypeArrayListIndex].value is Int) && ((adTypeArrayList[adTypeArrayListIndex].value as Int) == 1))
                    ) {
                        it.check()
                    }
                }
                advStringHorizontalLinearLayout.addView(bazaarCheckboxView)
            }
            adLinearLayout.addView(adHorizontalScrollView)

            fl2SearchFiltersSecondaryParametersGroup.addView(adLinearLayout, layoutParams)
        }

        // The specifications row was created during the loop and is found again by its generated
        // id. It gets a title at child 0 and the checkbox strip at child 1, which is the layout
        // the reader checks for.
        if (isAdSpecificationRowAdded) {
            val linearLayout = currentView.findViewById<LinearLayout>(adSpecificationLinearLayoutId)

            val titleTextView = TextView(localContext).also {
                it.text = localContext.getString(R.string.search_filters_specifications)
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                it.typeface = ResourcesCompat.getFont(localContext, R.font.opensans400)

                it.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            linearLayout.addView(titleTextView)

            val horizontalLinearLayout = LinearLayout(localContext).also {
                it.orientation = LinearLayout.HORIZONTAL
            }

            for (i in 0 until adSpecificationArrayList.size) {
                val bazaarCheckboxView = BazaarCheckboxView(localContext).also {
                    it.tag = adSpecificationArrayList[i].key
                    it.setText(adSpecificationArrayList[i].label.toString())
                    it.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also { layoutParams ->
                        layoutParams.setMargins(
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                3f,
                                localContext.resources.displayMetrics,
                            ).toInt(),
                            0,
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                3f,
                                localContext.resources.displayMetrics,
                            ).toInt(),
                            0
                        )
                    }

                    if (adSpecificationArrayList[i].value is Boolean && adSpecificationArrayList[i].value as Boolean) {
                        it.check()
                    }
                }

                horizontalLinearLayout.addView(bazaarCheckboxView)
            }
            linearLayout.addView(horizontalLinearLayout)
        }

        // response ok at this point, signal that the filters are loaded
        searchFiltersFragmentCommunicatorViewModel.triggerLoaded()
    }

    // Called with choices coming back from the options screen. The choice is stored first, so it
    // is in place either for the reload or for the label refresh.
    private fun chooseFiltersOptions(key: String, possibleIds: ArrayList<Any?>, possibleIdsNames: ArrayList<String>, needResults: Boolean) {
        searchFiltersOptionsChoices[key] = possibleIds

        if (needResults) {
            // When results are needed, the parameters are requested with the new form state and
            // the form is rebuilt from the response, so no label update is done here.
            getCategorySearchParameters()
        } else {
            // set option label to shown, hide "All" text
            for (g in listOf(fl2SearchFiltersFirstParametersGroup, fl2SearchFiltersSecondaryParametersGroup)) {
            for (i in 0 until g.childCount) {
                // Rows of both groups are searched, and the first row whose tag
                // matches ends the search.
                val fieldElementLinearLayout = (g.getChildAt(i) as LinearLayout).getChildAt(1)
                if (fieldElementLinearLayout is RelativeLayout) {
                    if (key == fieldElementLinearLayout.tag) {
                        val internalLinearLayout: LinearLayout = (fieldElementLinearLayout.getChildAt(0) as LinearLayout).getChildAt(1) as LinearLayout
                        val obtainedTextView: TextView = internalLinearLayout.getChildAt(0) as TextView

                        // For example, names ["A", "B"] show "A, B" and hide the marker, while an
                        // empty list clears the text and shows the marker again.
                        obtainedTextView.text = possibleIdsNames.joinToString(", ")
                        if (possibleIdsNames.isNotEmpty()) {
                            val view: View = internalLinearLayout.getChildAt(1)
                            view.visibility = View.GONE
                        } else {
                            val view: View = internalLinearLayout.getChildAt(1)
                            view.visibility = View.VISIBLE
                        }

                        return
                    }
                }
            }
            }
        }
    }

    // Swaps the "no location" block for the chosen-location block and fills its header with the
    // primary location's title. For a non-empty sub-location list, such as 3 entries, the
    // description reads "(" + "3" + the suffix resource + ")". For an empty list the description
    // is hidden.
    private fun chosenLocationVisualChanges(localContext: Context, primarySearchFiltersLocationChoices: LocationSerializable, chosenLocationsSerializableArrayList: ArrayList<LocationSerializable>) {
        currentView.findViewById<LinearLayout>(R.id.ll_search_filters_location_no_choice_wrapper)
            .also {
                it.visibility = View.GONE
            }
        currentView.findViewById<LinearLayout>(R.id.ll_search_filters_location_choice_wrapper)
            .also {
                it.visibility = View.VISIBLE
            }

        currentView.findViewById<TextView>(R.id.tv_search_filters_location_choice_wrapper_header)
            .also {
                it.text = primarySearchFiltersLocationChoices.title
            }

        currentView.findViewById<TextView>(R.id.tv_search_filters_location_choice_wrapper_description)
            .also {
                if (chosenLocationsSerializableArrayList.isEmpty()) {
                    it.visibility = View.GONE
                } else {
                    it.text = localContext.getString(R.string.left_parenthesis) +
                        "${chosenLocationsSerializableArrayList.size}" +
                        localContext.getString(R.string.search_filters_chosen_location_suffix) +
                        localContext.getString(R.string.right_parenthesis)
                }
            }
    }

    // The adapter is remembered so that the next rebuild can detach this observer. Each selection
    // arrives as a key and its selected ids, and becomes a new flag list aligned with the stored
    // options. For example, options with ids [1, 2, 3] and selection [2] give [false, true,
    // false]. Watched keys then reload the parameters.
    private fun loadGenericParametersListAdapterObservers(localContext: Context, genericParametersListAdapter: GenericParametersListAdapter) {
        genericParametersListAdapters.add(genericParametersListAdapter)
        genericParametersListAdapter.communicatorViewModel.bazaarViewAdapterItemSelectionMutableLiveData.observe(viewLifecycleOwner, { pair ->
            val possibleCheckedValues = bazaarViewListAdapterKeyToParameterValuesMap[pair.first]!!
            val possibleCheckedValuesSet = arrayListOf<Boolean>()
            for (i in 0 until possibleCheckedValues.size) {
                val bool = pair.second.contains(possibleCheckedValues[i].id)
                possibleCheckedValuesSet.add(bool)
            }
            bazaarViewListAdapterKeyToCheckedParameterValuesMap[pair.first] = possibleCheckedValuesSet

            // on toggle of watched options reload the search parameters
            if (bazaarViewListAdapterKeysToWatch.contains(pair.first)) {
                getCategorySearchParameters()
            }
        })
    }

    companion object {
        /**
         * The arguments are stored in fields, not in fragment arguments, so after the fragment is
         * recreated, onViewCreated rebuilds them from the saved-state bundle written by
         * onSaveInstanceState.
         */
        @JvmStatic
        fun newInstance(
            parametersHashMap: HashMap<String, SealedAdValueData<*>>,
            searchFiltersLocationChoices: Pair<LocationSerializable, ArrayList<LocationSerializable>>?,
            viewType: SearchViewTypeEnum,
            isComingFromSearch: Boolean
        ) = SearchFiltersFragment().apply {
            this.parametersHashMap = parametersHashMap
            this.searchFiltersLocationChoices = searchFiltersLocationChoices
            this.viewType = viewType
            this.isComingFromSearch = isComingFromSearch
        }
    }

}
