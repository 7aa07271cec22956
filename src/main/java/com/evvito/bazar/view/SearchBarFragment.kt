/*
 * Runs a collapsible search bar that sits above the host activity's middle content and shows
 * suggestions, search history and favourite searches under the text field. The fragment reads the
 * host's views by id and animates the top margin of `fl_middle_content` to open or close the
 * panel. The visibility of the back button is the open/closed flag that the touch, click and
 * ViewModel handlers all check before acting. Text changes ask `DictionaryViewModel` for
 * suggestions, and each answer replaces the suggestions adapter. Searches either start
 * `SearchActivity` with a fresh parameter map or go through the activity-scoped communicator,
 * depending on `isLoadedInSearchContext`.
 */
package com.evvito.bazar.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.FavouriteSearchListData
import com.evvito.bazar.entity.HistoryData
import com.evvito.bazar.entity.HistoryListData
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.utils.BazaarCheckboxView
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.HistoryListAdapter
import com.evvito.bazar.utils.SearchBarFavouriteSearchesListAdapter
import com.evvito.bazar.utils.SearchesListAdapter
import com.evvito.bazar.view.search.SearchActivity
import com.evvito.bazar.viewCommunicators.SearchBarFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.SearchesListAdapterCommunicatorViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel
import java.io.Serializable

class SearchBarFragment : Fragment(R.layout.fragment_search_bar) {

    /**
     * Initial text for the field. It is set by newInstance and restored from saved state, and
     * typing in the field does not update it.
     */
    private var query: String = ""
    /**
     * When true, the magnifier reuses the parameters held by the communicator instead of starting
     * a new search. This also wires up the category checkboxes, shows `llSearchContent` instead of
     * the filters, and skips loading the history list.
     */
    private var isLoadedInSearchContext = false
    /**
     * When false, opening and closing skip the margin animation and notify the communicator at
     * once.
     */
    private var allowAnimationEvents: Boolean = true
    private lateinit var currentActivity: FragmentActivity
    /**
     * Nullable because it is looked up in the host activity's layout, and each use goes through a
     * safe call.
     */
    private var llContentWrapper: LinearLayout? = null
    /**
     * Category passed to each new suggestions adapter. It changes only through the communicator,
     * and the whole-website option uses the same value 1 as this default.
     */
    private var initialCategoryId = 1

    /**
     * Scoped to the host activity, so other screens in that activity can open or close the panel
     * and exchange search parameters through it.
     */
    private val communicatorViewModel: SearchBarFragmentCommunicatorViewModel by activityViewModels()
    /**
     * Reassigned every time the suggestions adapter is replaced, so category changes always reach
     * the adapter currently on screen.
     */
    private lateinit var searchesListAdapterCommunicatorViewModel: SearchesListAdapterCommunicatorViewModel
    private val genericViewFunctionalities = GenericViewFunctionalities()

    private lateinit var etSearch: EditText
    internal lateinit var rvQuerySearches: RecyclerView
    internal lateinit var rvUserFavoriteSearches: RecyclerView
    internal lateinit var rvUserHistoryHome: RecyclerView
    internal lateinit var flClearSearchEditText: FrameLayout
    private lateinit var clTopAndMiddleContent: ConstraintLayout
    private lateinit var flMiddleContent: FrameLayout
    private lateinit var clMainSearchBar: ConstraintLayout
    internal lateinit var llUserHistoryHomeButton: LinearLayout
    internal lateinit var llUserFavouritesAdsButton: LinearLayout
    private lateinit var llSearchContent: LinearLayout
    internal lateinit var llSearchFilters: LinearLayout
    private lateinit var flSearchBackwards: FrameLayout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fragment the system rebuilds gets the values given to newInstance back from the state
        // written in onSaveInstanceState.
        savedInstanceState?.let {
            query = it.getString("query", query)
            isLoadedInSearchContext = it.getBoolean("isLoadedInSearchContext")
            allowAnimationEvents = it.getBoolean("allowAnimationEvents", allowAnimationEvents)
        }
        // Init activity references
        currentActivity = requireActivity()
        // These three views come from the activity's layout, not from this fragment's view, so the
        // host layout must contain these ids.
        llContentWrapper = currentActivity.findViewById(R.id.ll_content_wrapper)
        clTopAndMiddleContent =
            currentActivity.findViewById(R.id.cl_top_and_middle_content)
        flMiddleContent = currentActivity.findViewById(R.id.fl_middle_content)
        clMainSearchBar = view.findViewById(R.id.cl_fragment_main_search_bar)
        // Init inner views references
        flSearchBackwards = view.findViewById(R.id.fl_search_backwards)
        etSearch = view.findViewById(R.id.et_search)
        // Set before the TextWatcher is attached, so it does not trigger a suggestions request by
        // itself. The block after the watcher handles a non-empty initial text by hand.
        etSearch.setText(query)
        llUserHistoryHomeButton = view.findViewById(R.id.ll_user_history_home_button)
        llUserFavouritesAdsButton = view.findViewById(R.id.ll_user_favourite_ads_button)
        flClearSearchEditText = view.findViewById(R.id.fl_clear_search_edit_text)

        llSearchFilters = view.findViewById(R.id.ll_search_filters)
        llSearchContent = view.findViewById(R.id.ll_search_content)

        rvUserHistoryHome = view.findViewById(R.id.rv_user_history_home_2)
        rvUserHistoryHome.layoutManager = LinearLayoutManager(view.context)
        rvUserHistoryHome.adapter = HistoryListAdapter(
            view.context,
            R.layout.search_bar_history_list_item,
            arrayListOf()
        )
        rvUserFavoriteSearches = view.findViewById(R.id.rv_user_favourite_searches)
        rvUserFavoriteSearches.layoutManager = LinearLayoutManager(view.context)
        rvUserFavoriteSearches.adapter =
            SearchBarFavouriteSearchesListAdapter(view.context, arrayListOf())

        rvQuerySearches = view.findViewById(R.id.rv_query_searches)
        rvQuerySearches.layoutManager = LinearLayoutManager(view.context)
        val suggestionsListAdapter = SearchesListAdapter(
            view.context,
            arrayListOf(),
            etSearch.text.toString()
        )
        // Captured from the empty placeholder adapter so a category redefinition that arrives
        // before any suggestions still has a target.
        searchesListAdapterCommunicatorViewModel = suggestionsListAdapter.getCommunicatorViewModel()
        rvQuerySearches.adapter = suggestionsListAdapter
        // Скрыть клавиатуру при касании
        view.setOnTouchListener { _, event ->
            when (event.action) {
                // Down, up and move events on the root hide the keyboard and are consumed. Other
                // actions return false and are left to the default handling.
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                    genericViewFunctionalities.hideKeyboard(
                        currentActivity,
                        view
                    )
                    true
                }
                else -> false
            }
        }
        // Favourite SEARCHES observer (API)
        val favouritesViewModel = FavouritesViewModel(view.context)
        // Shared with the text watcher and the clear button, which hide or restore the
        // History/Favourites buttons only when this list is non-empty.
        val favouriteSearchesList = arrayListOf<FavouriteSearchListData>()
        favouritesViewModel.getAllFavouriteSearchesResponseMutableData.observe(
            viewLifecycleOwner
        ) { response ->
            if (response.first != null) {
                favouriteSearchesList.clear()
                // The list is cleared and refilled in place rather than replaced, because the
                // closures above and below hold this same instance. The adapter is then rebuilt
                // around it.
                favouriteSearchesList.addAll(response.first!!)
                rvUserFavoriteSearches.adapter =
                    SearchBarFavouriteSearchesListAdapter(view.context, favouriteSearchesList)
            }
        }
        favouritesViewModel.getFavouriteSearches(null)
        // API Suggestions observer
        val dictionaryViewModel = DictionaryViewModel(view.context)
        // In search context no home components are requested, so the history list keeps its empty
        // adapter.
        if (!isLoadedInSearchContext) {
            dictionaryViewModel.viewHomeComponentsMutableData.observe(
                viewLifecycleOwner
            ) { dataResourcePair ->
                if (dataResourcePair.first != null) {
                    buildHistoryDataList(
                        view.context,
                        dataResourcePair.first!!.first
                    )
                }
            }
            // Both the observer above and this callback pass the result to buildHistoryDataList,
            // and each call replaces the history adapter.
            dictionaryViewModel.viewHomeComponents(true, false, false) { dataResource ->
                buildHistoryDataList(view.context, dataResource.first)
            }
        }
        // Скрытие панели поиска по кнопке назад
        flSearchBackwards.setOnClickListener {
            shrinkSearchContent(view)
        }
        etSearch.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (flSearchBackwards.visibility == View.GONE) {
                    expandSearchContent(view)
                }
            }
            // performClick runs on every touch action, so the click listener below fires
            // repeatedly. The visibility check there stops a second expansion, because
            // expandSearchContent sets the back button visible synchronously.
            v.performClick()
            // Returning the EditText's own result keeps normal cursor and selection handling.
            v.onTouchEvent(event)
        }
        etSearch.setOnClickListener {
            if (flSearchBackwards.visibility == View.GONE) {
                expandSearchContent(view)
            }
        }
        // Наблюдатель ВЕСЬ текст панели поиска
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Emptied text does nothing here. Restoring the history, the filters and the
                // buttons is left to the clear button.
                if (!s.isNullOrEmpty()) {
                    dictionaryViewModel.getSuggestions(s.toString())
                    if (favouriteSearchesList.isNotEmpty()) {
                        llUserHistoryHomeButton.visibility = View.GONE
                        llUserFavouritesAdsButton.visibility = View.GONE
                        rvUserFavoriteSearches.visibility = View.GONE
                    }
                    rvUserHistoryHome.visibility = View.GONE
                    llSearchFilters.visibility = View.GONE
                    rvQuerySearches.visibility = View.VISIBLE
                    flClearSearchEditText.visibility = View.VISIBLE
                }
            }
        })
        // Если в панеле текст уже есть
        if (etSearch.text.isNotEmpty()) {
            dictionaryViewModel.getSuggestions(etSearch.text.toString())
            if (favouriteSearchesList.isNotEmpty()) {
                llUserHistoryHomeButton.visibility = View.GONE
                llUserFavouritesAdsButton.visibility = View.GONE
                rvUserFavoriteSearches.visibility = View.GONE
            }
            rvUserHistoryHome.visibility = View.GONE
            llSearchFilters.visibility = View.GONE
            rvQuerySearches.visibility = View.VISIBLE
            flClearSearchEditText.visibility = View.VISIBLE
        }
        // Наблюдатель УДАЛЕНИЯ текста из панели поиска
        flClearSearchEditText.setOnClickListener {
            // Restores the buttons only when favourites exist, matching the condition under which
            // the watcher hid them. The history list and the filters, which it always hides, are
            // always restored.
            if (favouriteSearchesList.isNotEmpty()) {
                llUserHistoryHomeButton.visibility = View.VISIBLE
                llUserHistoryHomeButton.background =
                    ContextCompat.getDrawable(
                        view.context,
                        R.drawable.background_circle_gray_2
                    )
                llUserFavouritesAdsButton.visibility = View.VISIBLE
                llUserFavouritesAdsButton.background =
                    ContextCompat.getDrawable(
                        view.context,
                        R.drawable.background_border_circle_gray
                    )
                rvUserFavoriteSearches.visibility = View.GONE
            }
            rvUserHistoryHome.visibility = View.VISIBLE
            llSearchFilters.visibility = View.VISIBLE
            rvQuerySearches.visibility = View.GONE
            flClearSearchEditText.visibility = View.GONE
            // Cleared last, after the views are restored. The resulting afterTextChanged sees
            // empty text and changes nothing.
            etSearch.setText("")
        }
        // A non-null first value is a suggestion list. Otherwise a non-null second value is
        // treated as an error and shown in a feedback fragment.
        dictionaryViewModel.suggestionsMutableData.observe(viewLifecycleOwner) {
            if (it.first != null) {
                rvQuerySearches.layoutManager = LinearLayoutManager(view.context)
                val suggestionsListAdapter = SearchesListAdapter(
                    view.context,
                    it.first!!,
                    etSearch.text.toString()
                )
                searchesListAdapterCommunicatorViewModel =
                    suggestionsListAdapter.getCommunicatorViewModel()
                rvQuerySearches.adapter = suggestionsListAdapter
                // A fresh adapter does not know the current category, so it is passed in again
                // right after creation.
                searchesListAdapterCommunicatorViewModel.redefineCategoryId(initialCategoryId)
            } else if (it.second != null) {
                // Uses add rather than replace, so every error response puts another
                // BottomFeedbackFragment into that container.
                currentActivity.supportFragmentManager.beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(
                            it.second!!
                        )
                    )
                    .commit()
            }
        }
        etSearch.setOnEditorActionListener { _, actionId, event ->
            if ((event != null) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                view.findViewById<FrameLayout>(R.id.fl_search_magnifier).performClick()
            }
            false
        }
        view.findViewById<FrameLayout>(R.id.fl_search_magnifier).setOnClickListener {
            if (!isLoadedInSearchContext) {
                val searchActivityIntent = Intent(context, SearchActivity::class.java)
                val query = etSearch.text.toString()
                // An insertion-ordered map that holds "q" only when the field has text. An empty
                // field starts SearchActivity with an empty map.
                val mutableMap = linkedMapOf<String, SealedAdValueData<*>>()
                if (query.isNotEmpty()) {
                    mutableMap["q"] = SealedAdValueData.AdStringValueData(query)
                }

                // The receiving activity must read the same "parametersHashMap" key.
                searchActivityIntent.putExtra(
                    "parametersHashMap",
                    SealedAdValueDataClass(mutableMap) as Serializable
                )
                view.context.startActivity(searchActivityIntent)
            } else {
                // Does not start anything directly. The communicator is expected to post the
                // current parameter map to getAlreadyExistingSearchParametersMutableLiveData,
                // which the observer further down turns into a SearchActivity launch.
                communicatorViewModel.triggerRequestForAlreadyExistingSearchParameters()
            }
        }
        // История
        llUserHistoryHomeButton.setOnClickListener { showHistoryContent(view) }
        // Избранное
        llUserFavouritesAdsButton.setOnClickListener { showFavouritesContent(view) }
        // Opening is ignored when the panel is already open, with the back button visible.
        communicatorViewModel.triggerSearchPanelMutableLiveData.observe(viewLifecycleOwner) {
            if (flSearchBackwards.visibility == View.GONE) {
                expandSearchContent(view)
            }
        }
        // Closing is ignored when the panel is already closed, with the back button gone.
        communicatorViewModel.closeSearchPanelMutableLiveData.observe(viewLifecycleOwner) {
            if (flSearchBackwards.visibility == View.VISIBLE) {
                shrinkSearchContent(view)
            }
        }
        communicatorViewModel.redefineInitialCategoryIdMutableLiveData.observe(viewLifecycleOwner) {
            initialCategoryId = it
            // Goes to the latest adapter's communicator, so it applies to the suggestions
            // currently shown.
            searchesListAdapterCommunicatorViewModel.redefineCategoryId(initialCategoryId)
        }
        communicatorViewModel.setQueryStringMutableLiveData.observe(viewLifecycleOwner) {
            // Setting the text fires the watcher, so non-empty text also requests suggestions and
            // switches to the suggestions list.
            etSearch.setText(it)
        }
        val searchInCurrentCategory =
            view.findViewById<BazaarCheckboxView>(R.id.bcv_search_in_current_category_option)
        val searchInTheWholeWebsite =
            view.findViewById<BazaarCheckboxView>(R.id.bcv_search_in_the_whole_website_option)
        // Outside search context the checkboxes get no click handlers and change only through the
        // communicator observer below.
        if (isLoadedInSearchContext) {
            searchInCurrentCategory.setOnClickListener {
                searchInCurrentCategory.check()
                searchInTheWholeWebsite.uncheck()
                searchesListAdapterCommunicatorViewModel.redefineCategoryId(initialCategoryId)
            }
            searchInTheWholeWebsite.setOnClickListener {
                searchInTheWholeWebsite.check()
                searchInCurrentCategory.uncheck()
                searchesListAdapterCommunicatorViewModel.redefineCategoryId(1)
            }
        }
        // Each call to check or uncheck is made only when the state differs, so the two boxes end
        // up mutually exclusive without redundant toggles.
        communicatorViewModel.getIsSearchingInCurrentCategoryMutableLiveData.observe(viewLifecycleOwner) {
            if (it) {
                if (searchInTheWholeWebsite.getIsChecked()) {
                    searchInTheWholeWebsite.uncheck()
                }
                if (!searchInCurrentCategory.getIsChecked()) {
                    searchInCurrentCategory.check()
                }
            } else {
                if (!searchInTheWholeWebsite.getIsChecked()) {
                    searchInTheWholeWebsite.check()
                }
                if (searchInCurrentCategory.getIsChecked()) {
                    searchInCurrentCategory.uncheck()
                }
            }
        }
        // Edits the map the communicator supplied in place. For example, with the query "lamp" and
        // "current category" checked, "q" is set to "lamp" and category_id is left as supplied.
        // With an empty query, "q" is removed and category_id becomes 1 whatever the boxes show.
        communicatorViewModel.getAlreadyExistingSearchParametersMutableLiveData.observe(viewLifecycleOwner) {
            val searchActivityIntent = Intent(context, SearchActivity::class.java)
            val query = etSearch.text.toString()
            if (query.isNotEmpty()) {
                it["q"] = SealedAdValueData.AdStringValueData(query)
            } else {
                it.remove("q")
            }
            if ((!searchInCurrentCategory.getIsChecked() && searchInTheWholeWebsite.getIsChecked()) || (query.isEmpty())) {
                it["category_id"] = SealedAdValueData.AdIntValueData(1)
            }
            searchActivityIntent.putExtra(
                "parametersHashMap",
                SealedAdValueDataClass(it) as Serializable
            )
            startActivity(searchActivityIntent)
        }
    }


    /**
     * Maps each history entry to a list row that keeps its label, parameters and count, with a
     * magnifier icon for word searches and a filters icon otherwise. The layout manager and
     * adapter are then replaced, and an empty input produces an empty list.
     */
    private fun buildHistoryDataList(
        context: Context,
        historyDataList: ArrayList<HistoryData>
    ) {
        val historyListDataList = arrayListOf<HistoryListData>()
        for (historyData in historyDataList) {
            historyListDataList.add(
                HistoryListData(
                    historyData
                        .label,
                    if (historyData.isSearchingByWord)
                        R.drawable.ic_magnifier_gray_2
                    else
                        R.drawable.ic_filters_gray,
                    historyData
                        .parameters,
                    historyData
                        .parametersCount
                )
            )
        }
        rvUserHistoryHome.layoutManager = LinearLayoutManager(
            context
        )
        rvUserHistoryHome.adapter =
            HistoryListAdapter(
                context,
                R.layout.search_bar_history_list_item,
                historyListDataList
            )
    }

    /**
     * History and favourites act as two tabs. The active button gets the filled
     * background_circle_gray_2, the other gets the bordered drawable, and only the matching list
     * is visible.
     */
    private fun showHistoryContent(view: View) {
        // Кнопка ИЗБРАННОЕ
        llUserFavouritesAdsButton.background =
            ContextCompat.getDrawable(
                view.context,
                R.drawable.background_border_circle_gray
            )
        // Кнопка ИСТОРИЯ
        llUserHistoryHomeButton.background =
            ContextCompat.getDrawable(
                view.context,
                R.drawable.background_circle_gray_2
            )
        rvUserHistoryHome.visibility = View.VISIBLE
        rvUserFavoriteSearches.visibility = View.GONE
    }

    private fun showFavouritesContent(view: View) {
        // Кнопка ИЗБРАННОЕ
        llUserFavouritesAdsButton.background =
            ContextCompat.getDrawable(
                view.context,
                R.drawable.background_circle_gray_2
            )
        // Кнопка ИСТОРИЯ
        llUserHistoryHomeButton.background =
            ContextCompat.getDrawable(
                view.context,
                R.drawable.background_border_circle_gray
            )
        rvUserHistoryHome.visibility = View.GONE
        rvUserFavoriteSearches.visibility = View.VISIBLE
    }

    /**
     * Collapses the panel, and the order matters. With animations on, the clear button's click
     * first empties the text and restores the history list and filters, and the lines after the
     * animation setup hide them again. With animations off the text is kept.
     */
    private fun shrinkSearchContent(view: View) {
        if (allowAnimationEvents) {
            flClearSearchEditText.performClick()
            val destinationValue =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, resources.displayMetrics)
                    .toInt()
            val departureValue =
                (flMiddleContent.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            val animation = object : Animation() {
                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation
                ) {
                    (flMiddleContent.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        // Grows from the departure margin and is capped at the destination. For
                        // example, with a departure of 10px and a destination of 120px (60dp at
                        // density 2), it is 70px at t=0.5, and the computed 130px at t=1 is capped
                        // to 120px.
                        val animatedTopMargin = departureValue + (destinationValue * interpolatedTime).toInt()
                        setMargins(
                            0,
                            if (animatedTopMargin <= destinationValue) {
                                animatedTopMargin
                            } else {
                                destinationValue
                            },
                            0,
                            0
                        )
                        flMiddleContent.layoutParams = this
                    }
                }
            }
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                // Listeners hear searchPanelClosed only after the margin animation finishes.
                // Without animation they hear it immediately in the else branch.
                override fun onAnimationEnd(animation: Animation) {
                    clMainSearchBar.setBackgroundColor(Color.TRANSPARENT)
                    communicatorViewModel.searchPanelClosed()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            animation.duration = 500 // in ms
            flMiddleContent.startAnimation(animation)
        } else {
            clMainSearchBar.setBackgroundColor(Color.TRANSPARENT)
            communicatorViewModel.searchPanelClosed()
        }
        llSearchFilters.visibility = View.GONE
        llSearchContent.visibility = View.GONE
        // Hiding the back button marks the panel as closed for every visibility check in
        // onViewCreated.
        flSearchBackwards.visibility = View.GONE
        etSearch.setPadding(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics)
                .toInt(),
            0,
            0,
            0
        )
        genericViewFunctionalities.hideKeyboard(
            currentActivity,
            view
        )
        // Списки
        rvQuerySearches.visibility = View.GONE
        rvUserHistoryHome.visibility = View.GONE
        rvUserFavoriteSearches.visibility = View.GONE
        llContentWrapper?.visibility = View.VISIBLE
        (clTopAndMiddleContent.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Restores the 60dp bottom margin that the expanded state removes.
            bottomMargin =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, resources.displayMetrics)
                    .toInt()
            clTopAndMiddleContent.layoutParams = this
        }
        clTopAndMiddleContent.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Opens the panel by shrinking the middle content's top margin toward 5dp, hiding the host's
     * content wrapper and showing the history tab. The back button becomes visible at once, so
     * repeated triggers during the animation are ignored.
     */
    private fun expandSearchContent(view: View) {
        if (allowAnimationEvents) {
            val departureValue =
                (flMiddleContent.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            val destinationValue =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics)
                    .toInt()
            val animation = object : Animation() {
                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation
                ) {
                    (flMiddleContent.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        // Computed as destination + departure × (1 − t). For example, with a
                        // departure of 120px and a destination of 10px, it is 70px at t=0.5 and
                        // 10px at t=1.
                        setMargins(
                            0,
                            destinationValue + (departureValue - (departureValue * interpolatedTime)).toInt(),
                            0,
                            0
                        )
                        flMiddleContent.layoutParams = this
                    }
                }
            }
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // Listeners hear searchPanelTriggered only after the animation ends, or at
                    // once when animations are off.
                    communicatorViewModel.searchPanelTriggered()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            animation.duration = 500 // in ms
            flMiddleContent.startAnimation(animation)
        } else {
            communicatorViewModel.searchPanelTriggered()
        }
        flSearchBackwards.visibility = View.VISIBLE
        // Wider left padding than the 20dp used when closed, which leaves room for the back button
        // that becomes visible here.
        etSearch.setPadding(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, resources.displayMetrics)
                .toInt(),
            0,
            0,
            0
        )
        // Outside search context the filter row is shown. In search context `llSearchContent`,
        // with the category checkboxes, is shown instead.
        if (!isLoadedInSearchContext) {
            llSearchFilters.visibility = View.VISIBLE
        } else {
            llSearchContent.visibility = View.VISIBLE
        }
        clMainSearchBar.setBackgroundColor(Color.WHITE)
        (clTopAndMiddleContent.layoutParams as ConstraintLayout.LayoutParams).apply {
            bottomMargin = 0
            clTopAndMiddleContent.layoutParams = this
        }
        clTopAndMiddleContent.setBackgroundColor(Color.WHITE)
        llContentWrapper?.visibility = View.GONE
        // ПОказать историю пользователя в блоке последних поисковых запросов
        showHistoryContent(view)
    }

    /**
     * Written under the same keys that onViewCreated reads back. "query" holds the field's value,
     * not the current text of the EditText.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("query", query)
        outState.putBoolean("isLoadedInSearchContext", isLoadedInSearchContext)
        outState.putBoolean("allowAnimationEvents", allowAnimationEvents)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         *  @return A new instance of fragment SearchBarFragment.
         */
        @JvmStatic
        fun newInstance(
            query: String = "",
            isLoadedInSearchContext: Boolean = false,
            allowAnimationEvents: Boolean = true
        ): SearchBarFragment {
            // Arguments are written straight into the fields, not into a Bundle; a rebuilt
            // instance reads them back from its saved state.
            val fragment = SearchBarFragment()
            fragment.query = query
            fragment.isLoadedInSearchContext = isLoadedInSearchContext
            fragment.allowAnimationEvents = allowAnimationEvents
            return fragment
        }
    }
}
