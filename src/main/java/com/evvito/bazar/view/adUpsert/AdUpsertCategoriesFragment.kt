/*
 * Shows two lists for picking a category: suggestions fetched from CategoryViewModel using the
 * title text, and a browsable tree built from rootCategoryTree. Picks from either list, and close
 * requests from the back button or background, are forwarded to one communicator view model that
 * the host gets through getCommunicatorViewModel. The tree and title are set by newInstance, saved
 * to the Bundle in onSaveInstanceState and read back in onViewCreated, so one of these must happen
 * before the view is created.
 */
package com.evvito.bazar.view.adUpsert

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.utils.adUpsert.AdUpsertCategoriesListAdapter
import com.evvito.bazar.utils.adUpsert.AdUpsertCategoriesSuggestedListAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewCommunicators.adUpsert.AdUpsertCategoriesFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.CategoryViewModel

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

class AdUpsertCategoriesFragment : Fragment(R.layout.fragment_ad_upsert_categories)
    {
        /**
         * Read when the tree adapter is built, so it must already be set by newInstance or
         * restored from the Bundle, or a lateinit access exception is thrown.
         */
        private lateinit var rootCategoryTree: CategoryTreeSerializable
        private lateinit var currentContext: Context
        private lateinit var adUpsertCategoriesSuggestedListAdapter: AdUpsertCategoriesSuggestedListAdapter
        private var titleText: String = ""
        private lateinit var categoryViewModel: CategoryViewModel

        override fun onViewCreated(view: View, savedInstanceState: Bundle?)
            {
                super.onViewCreated(view, savedInstanceState)
                // Only on recreation; the !! calls assume both keys were written by
                // onSaveInstanceState below.
                if(savedInstanceState != null)
                    {
                        titleText = savedInstanceState.getString("titleText")!!
                        // Decodes the JSON string written at save time with the same serializer
                        // looked up from the type.
                        rootCategoryTree = Json.decodeFromString(Json.serializersModule.serializer(
                            typeOf<CategoryTreeSerializable>()), savedInstanceState.getString("rootCategoryTree")!!) as CategoryTreeSerializable
                    }

                val activity = requireActivity()
                currentContext = view.context

                val adUpsertCategoriesSuggestedListRecyclerView = view.findViewById<RecyclerView>(R.id.rv_ad_upsert_categories_suggested_list)
                categoryViewModel = CategoryViewModel(view.context)
                // The observer is tied to the fragment view's lifecycle. The first element of the
                // pair is the suggestion list. The second is a message shown only when the list is
                // null. If both are null, nothing happens.
                categoryViewModel.suggestedCategoriesMutableData.observe(viewLifecycleOwner, {
                    // A new adapter is built for each result, so the click observer has to be
                    // attached again to the new adapter's communication view model.
                    if(it.first != null)
                        {
                            adUpsertCategoriesSuggestedListAdapter = AdUpsertCategoriesSuggestedListAdapter(activity, it.first!!)
                            loadAdUpsertCategoriesSuggestedListAdapterObservers()

                            adUpsertCategoriesSuggestedListRecyclerView.layoutManager = LinearLayoutManager(activity)
                            adUpsertCategoriesSuggestedListRecyclerView.adapter = adUpsertCategoriesSuggestedListAdapter
                        }
                    else
                        {
                            // A message with no list is shown by adding a BottomFeedbackFragment
                            // into the bottom navigation container.
                            if(it.second != null)
                                {
                                    activity.supportFragmentManager.beginTransaction().add(
                                        R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
                                }
                        }
                })

                // Suggestions are requested only for titles of three or more characters: "ab"
                // sends no request, "abc" does.
                if(titleText.length >= 3)
                    {
                        categoryViewModel.getSuggestedCategories(titleText)
                    }

                // An empty adapter fills the list first; LiveData delivers values only once the
                // view lifecycle is started, after onViewCreated returns, so the observer above
                // then swaps in a filled adapter.
                adUpsertCategoriesSuggestedListAdapter = AdUpsertCategoriesSuggestedListAdapter(activity,
                    ArrayList())
                adUpsertCategoriesSuggestedListRecyclerView.layoutManager = LinearLayoutManager(activity)
                adUpsertCategoriesSuggestedListRecyclerView.adapter = adUpsertCategoriesSuggestedListAdapter

                val adUpsertCategoriesListAdapter = AdUpsertCategoriesListAdapter(requireActivity(), rootCategoryTree)

                val adUpsertListRecyclerView = view.findViewById<RecyclerView>(R.id.rv_ad_upsert_categories_list)
                adUpsertListRecyclerView.layoutManager = LinearLayoutManager(requireActivity())
                adUpsertListRecyclerView.adapter = adUpsertCategoriesListAdapter
                adUpsertCategoriesListAdapter.communicatorViewModel.passCategoryLevelMutableLiveData.observe(viewLifecycleOwner, {
                    // Once the user moves below the top level, the suggestion list is hidden; no
                    // code here shows it again.
                    if(it > 0)
                        {
                            adUpsertCategoriesSuggestedListRecyclerView.visibility = View.GONE
                        }
                })

                // The category picked in the tree is passed on to the host through the
                // communicator.
                adUpsertCategoriesListAdapter.communicatorViewModel.setChosenCategoryMutableLiveData.observe(viewLifecycleOwner, {
                    adUpsertCategoriesFragmentCommunicatorViewModel.setChosenCategory(it)
                })

                // The back button and a tap on the background both close the picker in the same
                // way.
                view.findViewById<FrameLayout>(R.id.fl_ad_ad_upsert_categories_back_button).setOnClickListener{
                    hide()
                }

                view.findViewById<LinearLayout>(R.id.ll_ad_upsert_categories_background).setOnClickListener{
                    hide()
                }
            }

        /**
         * Created with the fragment instance and not through a ViewModelProvider, so it exists
         * before onViewCreated but a recreated fragment gets a fresh one.
         */
        private val adUpsertCategoriesFragmentCommunicatorViewModel = AdUpsertCategoriesFragmentCommunicatorViewModel()

        private fun hide()
            {
                // The fragment does not remove itself; closing is left to whatever observes the
                // communicator.
                adUpsertCategoriesFragmentCommunicatorViewModel.triggerClosing()
            }

        private fun loadAdUpsertCategoriesSuggestedListAdapterObservers()
            {
                // Bound to the view lifecycle, so observers on replaced adapters stop receiving
                // once the view is destroyed.
                adUpsertCategoriesSuggestedListAdapter.communicationViewModel.setSuggestedCategoryMutableLiveData.observe(viewLifecycleOwner,
                    {
                        adUpsertCategoriesFragmentCommunicatorViewModel.setSuggestedCategory(it)
                    })
            }

        /**
         * The host observes this object to receive the chosen or suggested category and the close
         * request.
         */
        fun getCommunicatorViewModel(): AdUpsertCategoriesFragmentCommunicatorViewModel
            {
                return adUpsertCategoriesFragmentCommunicatorViewModel
            }

        companion object
            {
                // Values are set on fields, not in fragment arguments, so after recreation they
                // come back only from the saved Bundle.
                @JvmStatic
                fun newInstance(rootCategoryTree: CategoryTreeSerializable,
                                titleText: String) = AdUpsertCategoriesFragment().apply {
                        this.rootCategoryTree = rootCategoryTree
                        this.titleText = titleText
                    }
            }

        override fun onSaveInstanceState(outState: Bundle)
            {
                super.onSaveInstanceState(outState)
                outState.putString("titleText", titleText)
                // Saved as a JSON string because a Bundle cannot hold the tree object directly.
                outState.putString("rootCategoryTree", Json.encodeToString(Json.serializersModule.serializer(
                    typeOf<CategoryTreeSerializable>()), rootCategoryTree))
            }
    }
