/*
 * Shows the user's favourite users in a RecyclerView, loading one page at a time through
 * FavouritesViewModel and reporting display state to an activity-scoped communicator shared with
 * the other favourites tabs. onViewCreated sets up three observers: page-change triggers reload
 * the requested page, list responses rebuild the adapter and decorate an empty state, and delete
 * responses reload the current page. Adapters built from a list response get their deletion
 * trigger routed to the view model's delete call. Errors and delete results appear as a
 * BottomFeedbackFragment added to the activity's bottom navigation container.
 */
package com.evvito.bazar.view.favourites

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.favourites.FavouritesMenuEnum
import com.evvito.bazar.utils.favourites.FavouriteUsersListAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.viewCommunicators.favourites.FavouriteFragmentsCommunicatorViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel

class FavouriteUsersFragment : Fragment(R.layout.fragment_favourite_users) {
    lateinit var favouritesViewModel: FavouritesViewModel

    /**
     * Scoped to the activity, so sibling tabs see the same page triggers and display flags.
     */
    private val favouriteFragmentsCommunicatorViewModel: FavouriteFragmentsCommunicatorViewModel by activityViewModels()

    companion object {
        @JvmStatic
        fun newInstance(): FavouriteUsersFragment {
            return FavouriteUsersFragment()
        }
    }

    /**
     * Kept so onResume can request a layout; it stays null until onViewCreated runs, and the ?.
     * call then does nothing.
     */
    private var currentView: View? = null
    private var currentContext: Context? = null

    override fun onResume() {
        super.onResume()

        currentView?.requestLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        currentView = view
        currentContext = view.context

        // A fresh instance is built on every view creation, so its LiveData does not outlive this
        // view.
        favouritesViewModel = FavouritesViewModel(view.context)

        val rvFavUsers = view.findViewById<RecyclerView>(R.id.rv_favourite_users)
        rvFavUsers.layoutManager = LinearLayoutManager(view.context)
        // An empty placeholder adapter until the first list response arrives.
        val adapter = FavouriteUsersListAdapter(view.context, arrayListOf())
        rvFavUsers.adapter = adapter
        // Captured by the observers below: a page change updates it and a delete reloads it, so
        // deleting on page 3 reloads page 3.
        var currentPage = 1

        val activity: FragmentActivity = requireActivity()

        val llAdd = view.findViewById<LinearLayout>(R.id.ll_users_ads_add_ads_button)
        llAdd.setOnClickListener(View.OnClickListener {
            val intent:Intent = Intent(view.context, MainActivity::class.java)
            startActivity(intent)
        })

        // The shared communicator drives every favourites tab. This observation follows the
        // fragment view's lifecycle.
        favouriteFragmentsCommunicatorViewModel.triggerPageChangeMutableLiveData.observe(viewLifecycleOwner, { favouritesMenuPair ->
            val currentFavouriteType = favouritesMenuPair.first
            val currentPageIndex = favouritesMenuPair.second

            // Triggers meant for other favourites tabs are ignored.
            if (currentFavouriteType != FavouritesMenuEnum.USERS) return@observe

            rvFavUsers.layoutManager = LinearLayoutManager(view.context)
            // Clears the visible list before the new page is requested.
            rvFavUsers.adapter = FavouriteUsersListAdapter(view.context, arrayListOf())

            favouriteFragmentsCommunicatorViewModel.triggerDisplay(FavouritesMenuEnum.USERS, true)
            currentPage = currentPageIndex
            favouritesViewModel.getFavouriteUsers(currentPage)
        })

        favouritesViewModel.favouritesDeleteResponseMutableData.observe(viewLifecycleOwner, {
            // first carries a success payload and second an error message; success is checked
            // first.
            if (it.first != null) {
                favouritesViewModel.getFavouriteUsers(currentPage)
                // Only a successful delete asks the communicator to refresh pagination.
                favouriteFragmentsCommunicatorViewModel.triggerPaginationRefresh()
                favouriteFragmentsCommunicatorViewModel.triggerDisplay(FavouritesMenuEnum.USERS, true)

                val ft = activity.supportFragmentManager.beginTransaction()
                ft.add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.first!!.first)).commit()
            } else if (it.second != null) {
                favouritesViewModel.getFavouriteUsers(currentPage)

                val ft = activity.supportFragmentManager.beginTransaction();
                ft.add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }
        })

        favouritesViewModel.getAllFavouriteUsersResponseMutableData.observe(viewLifecycleOwner, {
            if (it.first != null) {
                val favourites = it.first!!
                // A new adapter per response, so its deletion trigger has to be observed again
                // below.
                val adapter = FavouriteUsersListAdapter(view.context, favourites)

                rvFavUsers.layoutManager = LinearLayoutManager(view.context)
                rvFavUsers.adapter = adapter
                rvFavUsers.visibility = View.VISIBLE

                loadUserFavouriteUsersListAdapterObservers(adapter)

                // The empty-state wrapper is only made visible here.
                if (favourites.isEmpty()){
                    val resultsLayoutWrapper =  view.findViewById<LinearLayout>(R.id.ll_users_empty_results_wrapper)
                    resultsLayoutWrapper.visibility = View.VISIBLE

                    val tvEmptyFavourites = view.findViewById<TextView>(R.id.tv_empty_favourites)

                    val drawable =
                        ContextCompat.getDrawable(view.context, R.drawable.white_background_gray_border_heart_circle)

                    // Bounds are dp converted to pixels with system metrics: at density 2 this
                    // gives left 10, top 0, right 70, bottom 60, a 60 by 60 pixel icon.
                    drawable?.setBounds(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, Resources.getSystem().displayMetrics).toInt(),
                        0,
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35F, Resources.getSystem().displayMetrics).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30F, Resources.getSystem().displayMetrics).toInt()
                    )

                    // Replace the last character of the empty-state text with the heart icon
                    val tvEmptyFavouritesText = tvEmptyFavourites.text
                    // The text must be non-empty and the drawable must load, otherwise the span
                    // range starts at -1 or the !! throws.
                    val mSpannableString: Spannable = SpannableString(tvEmptyFavouritesText)
                        .also { (it).setSpan(ImageSpan(drawable!!, ImageSpan.ALIGN_BOTTOM), tvEmptyFavourites.length() - 1, tvEmptyFavourites.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                    tvEmptyFavourites.text = mSpannableString
                }

                // Posting lets the RecyclerView take the new adapter before the display flag is
                // cleared.
                rvFavUsers.post {
                    favouriteFragmentsCommunicatorViewModel.triggerDisplay(FavouritesMenuEnum.USERS, false)
                }
            } else if (it.second != null) {
                // On error the flag is cleared at once, since no list is laid out.
                favouriteFragmentsCommunicatorViewModel.triggerDisplay(FavouritesMenuEnum.USERS, false)
                val ft = activity.supportFragmentManager.beginTransaction();
                ft.add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }
        })

        // Runs after every observer is registered, starting at page 1.
        favouriteFragmentsCommunicatorViewModel.triggerDisplay(FavouritesMenuEnum.USERS, true)
        favouritesViewModel.getFavouriteUsers(currentPage)
    }

    /**
     * Each call adds another observer, one for each adapter passed in.
     */
    fun loadUserFavouriteUsersListAdapterObservers(favouriteUsersListAdapter: FavouriteUsersListAdapter) {
        // Bound to the view lifecycle, so this must run while the view exists.
        favouriteUsersListAdapter.getCommunicatorViewModel().triggerDeletionMutableLiveData.observe(viewLifecycleOwner, {
            // The result of this delete comes back through favouritesDeleteResponseMutableData,
            // observed in onViewCreated.
            favouritesViewModel.delete(it)
        })
    }
}
