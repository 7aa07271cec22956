/*
 * Shows the user's favourite searches in a RecyclerView, one page at a time, using
 * FavouritesViewModel as the source of pages and delete results. An activity-scoped communicator
 * view model carries page-change requests into this fragment and carries progress show/hide
 * toggles back out. Each list response replaces the adapter, and each new adapter gets an observer
 * that sends its deletion requests to the view model. A delete response reloads the current page
 * and adds a BottomFeedbackFragment. All observers are registered before the first page load is
 * requested at the end of onViewCreated.
 */
package com.evvito.bazar.view.favourites

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.FavouriteSearchListData
import com.evvito.bazar.entity.favourites.FavouritesMenuEnum
import com.evvito.bazar.utils.favourites.FavouriteSearchesListAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.viewCommunicators.favourites.FavouriteFragmentsCommunicatorViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel

/**
 * The layout is passed to the Fragment constructor, so no onCreateView is needed, and all wiring
 * happens in onViewCreated.
 */
class FavouriteSearchesFragment : Fragment(R.layout.fragment_favourite_searches) {

    // Kept to request a relayout on resume
    private var currentView: View? = null

    /**
     * Assigned in onViewCreated from the view's context, so reading it earlier throws as an
     * uninitialised lateinit.
     */
    lateinit var favouritesViewModel: FavouritesViewModel
    /**
     * Scoped to the activity, so page triggers and display toggles are shared with whatever else
     * in that activity uses the same view model.
     */
    private val favouriteFragmentsCommunicatorViewModel: FavouriteFragmentsCommunicatorViewModel by activityViewModels()

    override fun onResume() {
        super.onResume()
        // Request layout so the view is drawn again
        this.currentView?.requestLayout()
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Kept so that onResume can reach the view after creation.
        this.currentView = view
        this.favouritesViewModel = FavouritesViewModel(view.context)


        // First time loading, start with an empty list
        // -------------------------

        // Favourite SEARCHES list
        val rvFavouriteSearches = view.findViewById<RecyclerView>(R.id.rv_favourite_searches)
        // Starts with an empty placeholder adapter so the list has an adapter before the first
        // response arrives.
        rvFavouriteSearches.layoutManager = LinearLayoutManager(view.context)
        val searchesList = ArrayList<FavouriteSearchListData>()
        val searchesListAdapter = FavouriteSearchesListAdapter(view.context, searchesList)
        rvFavouriteSearches.adapter = searchesListAdapter

        // Default page value to 1
        var currentPage = 1

        // Captured once so the observers below can reach the activity's supportFragmentManager.
        val activity = requireActivity()

        // Handle navigate button
        view.findViewById<LinearLayout>(R.id.ll_searches_add_ads_button).setOnClickListener {
            // Opens MainActivity with no extras.
            val goToAddAdsIntent = Intent(view.context, MainActivity::class.java)
            startActivity(goToAddAdsIntent)
        }


        // Handle triggers for this fragment
        favouriteFragmentsCommunicatorViewModel.triggerPageChangeMutableLiveData.observe(viewLifecycleOwner) { pair ->
            if (pair.first == FavouritesMenuEnum.SEARCHES) {

                // Clear old adapter
                rvFavouriteSearches.layoutManager = LinearLayoutManager(view.context)
                // Swapping in an empty adapter clears the old rows while the requested page loads.
                rvFavouriteSearches.adapter = FavouriteSearchesListAdapter(view.context, ArrayList())

                // Toggle display to progress
                this.favouriteFragmentsCommunicatorViewModel.triggerDisplay(FavouritesMenuEnum.SEARCHES, true)


                // Set new page and load it

                currentPage = pair.second
                // currentPage is a local captured by every observer, so later reloads after a
                // delete use this page; for example, a trigger of (SEARCHES, 3) makes a later
                // successful delete reload page 3.
                this.favouritesViewModel.getFavouriteSearches(null, currentPage)
            }
        }


        // Handle deleting a favourite search
        favouritesViewModel.favouritesDeleteResponseMutableData.observe(viewLifecycleOwner) { data ->
            if (data.first != null) {

                // Deleted successfully reload list from API
                this.favouriteFragmentsCommunicatorViewModel.triggerDisplay(FavouritesMenuEnum.SEARCHES, true)
                this.favouritesViewModel.getFavouriteSearches(null, currentPage)
                // Pagination is refreshed because a deletion can change how many pages exist.
                this.favouriteFragmentsCommunicatorViewModel.triggerPaginationRefresh()

                // Handle fragment creation and show BottomFeedbackFragment
                val manager = activity.supportFragmentManager
                // The feedback fragment is added, not replaced, so each response stacks another
                // fragment into the fcv_bottom_navigation container.
                manager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(data.first!!.first)).commit()
            }
            else if (data.second != null) {

                // Deleted unsuccessfully reload list from API
                this.favouritesViewModel.getFavouriteSearches(null, currentPage)

                val manager = activity.supportFragmentManager
                // On failure the page is reloaded without first turning the progress display on.
                manager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(data.second!!)).commit()
            }
        }


        // Load the list of SEARCHES
        favouritesViewModel.getAllFavouriteSearchesResponseMutableData.observe(viewLifecycleOwner) { data ->
            if (data.first != null) {

                val dataList = data.first!!
                // Builds a new adapter and a new layout manager for every response instead of
                // updating the existing list.
                val favSearchesListAdapter = FavouriteSearchesListAdapter(view.context, dataList)
                rvFavouriteSearches.layoutManager = LinearLayoutManager(view.context)
                rvFavouriteSearches.adapter = favSearchesListAdapter

                // Show the recycler view
                rvFavouriteSearches.visibility = View.VISIBLE
                // Each new adapter gets its own deletion observer, bound to viewLifecycleOwner.
                loadUserFavouriteSearchesListAdapterObservers(view.context, favSearchesListAdapter)

                // The search list is empty, show the empty results wrapper with the heart-circle icon in the message
                if (dataList.isEmpty()) {

                    view.findViewById<LinearLayout>(R.id.ll_searches_empty_results_wrapper).visibility = View.VISIBLE

                    // Handle heart circle icon in the description text of empty results
                    val tvEmptyFavourites = view.findViewById<TextView>(R.id.tv_empty_favourites)
                    // The drawable is placed inline at the end of the empty-results message.
                    val drawable = ContextCompat.getDrawable(view.context, R.drawable.white_background_gray_border_heart_circle)
                    // Bounds are left 5dp, top 0, right 35dp and bottom 30dp, giving a 30dp square
                    // shifted 5dp right, using system display metrics.
                    drawable?.setBounds(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics
                        ).toInt(), 0, TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 35f, Resources.getSystem().displayMetrics
                        ).toInt(), TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 30f, Resources.getSystem().displayMetrics
                        ).toInt()
                    )
                    // Replace the last character of the description with the heart circle image
                    val ss = SpannableString(tvEmptyFavourites.text)
                    // Spans the last character, so the message text needs at least one character.
                    ss.setSpan(ImageSpan(drawable!!, ImageSpan.ALIGN_BOTTOM), tvEmptyFavourites.text.length - 1, tvEmptyFavourites.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tvEmptyFavourites.text = ss
                }

                // Hide the progress display once the list has been laid out
                rvFavouriteSearches.post {
                    // Posting defers hiding the progress display until after the new adapter has
                    // been attached and the queued layout has run.
                    this.favouriteFragmentsCommunicatorViewModel.triggerDisplay(FavouritesMenuEnum.SEARCHES, false)
                }
            }
            else if (data.second != null) {

                // On error the progress display is hidden at once, since no list will be laid out.
                this.favouriteFragmentsCommunicatorViewModel.triggerDisplay(FavouritesMenuEnum.SEARCHES, false)
                val manager = activity.supportFragmentManager
                manager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(data.second!!)).commit()
            }
        }


        // Toggle display and load page 1
        this.favouriteFragmentsCommunicatorViewModel.triggerDisplay(FavouritesMenuEnum.SEARCHES, true)
        this.favouritesViewModel.getFavouriteSearches(null, currentPage)
    }

    private fun loadUserFavouriteSearchesListAdapterObservers(localContext: Context, favouriteSearchesListAdapter: FavouriteSearchesListAdapter) {
        // Every id this adapter emits becomes a delete request, and the result comes back through
        // favouritesDeleteResponseMutableData above.
        favouriteSearchesListAdapter.getCommunicatorViewModel().triggerDeletionMutableLiveData.observe(viewLifecycleOwner) { favouriteId ->

            // Send delete request to backend
            this.favouritesViewModel.delete(favouriteId)
        }
    }


    companion object {


        /**
         * Exposed as a static method for Java callers, and it takes no arguments.
         */
        @JvmStatic
        fun newInstance() = FavouriteSearchesFragment().apply {
        }
    }
}
