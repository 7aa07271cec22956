/*
 * Shows the user's favourite ads as a paged list and lets them remove entries. A
 * FavouritesViewModel built in onViewCreated fetches a page and deletes ads, and its two LiveData
 * streams either rebuild the RecyclerView adapter or add a BottomFeedbackFragment with a message.
 * An activity-scoped communicator view model carries page changes in and loading-state signals
 * out, so it is shared with other fragments of the same activity. Each new adapter exposes its own
 * deletion LiveData, which is observed to call delete, and a delete result refetches the current
 * page.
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
import com.evvito.bazar.entity.FavouriteAdListData
import com.evvito.bazar.entity.favourites.FavouritesMenuEnum
import com.evvito.bazar.utils.favourites.FavouriteAdsListAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.viewCommunicators.favourites.FavouriteFragmentsCommunicatorViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel

class FavouriteAdsFragment : Fragment(R.layout.fragment_favourite_ads) {

    /**
     * Built directly from a Context rather than through a provider, so a new instance is made on
     * every onViewCreated; it is only usable after that call.
     */
    internal lateinit var favouritesViewModel: FavouritesViewModel
    /**
     * Scoped to the host activity, so every fragment of that activity sees the same instance and
     * the same LiveData values.
     */
    private val favouriteFragmentsCommunicatorViewModel: FavouriteFragmentsCommunicatorViewModel by activityViewModels()

    private lateinit var currentContext: Context
    /**
     * Kept so onResume can request a layout pass on the last created view; stays null before the
     * first onViewCreated.
     */
    private var currentView: View? = null

    companion object {
        @JvmStatic
        fun newInstance(): FavouriteAdsFragment {
            return FavouriteAdsFragment()
        }
    }

    override fun onResume() {
        super.onResume()

        currentView?.requestLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        currentView = view
        currentContext = view.context
        // Captured by the observer lambdas below, so a page change updates the page that later
        // delete refreshes refetch; starts at page 1.
        var currentPage = 1

        favouritesViewModel = FavouritesViewModel(view.context)

        val rvFavouriteAds = view.findViewById<RecyclerView>(R.id.rv_favourite_ads)
        rvFavouriteAds.layoutManager = LinearLayoutManager(view.context)

        val favouriteAdsList = ArrayList<FavouriteAdListData>()
        // Empty placeholder adapter so the list has an adapter before the first response arrives.
        rvFavouriteAds.adapter = FavouriteAdsListAdapter(view.context, favouriteAdsList, currentPage)

        val fragmentActivity: FragmentActivity = requireActivity()

        view.findViewById<LinearLayout>(R.id.ll_ads_add_ads_button).setOnClickListener {
            startActivity(Intent(view.context, MainActivity::class.java))
        }

        // Reacts only to ADS triggers: clears the list, signals loading with true, then stores the
        // page from the pair before fetching, e.g. (ADS, 3) makes currentPage 3 and calls
        // getFavouriteAds(3).
        favouriteFragmentsCommunicatorViewModel.triggerPageChangeMutableLiveData.observe(viewLifecycleOwner, { pageChangeTriggerData ->
            if (pageChangeTriggerData.first == FavouritesMenuEnum.ADS) {
                rvFavouriteAds.layoutManager = LinearLayoutManager(view.context)
                rvFavouriteAds.adapter = FavouriteAdsListAdapter(view.context, ArrayList(), currentPage)

                favouriteFragmentsCommunicatorViewModel.triggerDisplay(FavouritesMenuEnum.ADS, true)

                currentPage = pageChangeTriggerData.second
                favouritesViewModel.getFavouriteAds(currentPage)
            }
        })

        // A non-null first is a success whose inner first is the feedback message; otherwise a
        // non-null second is an error message. Both branches refetch currentPage, but only success
        // signals loading and asks for a pagination refresh.
        favouritesViewModel.favouritesDeleteResponseMutableData.observe(viewLifecycleOwner, { responseData ->
            if (responseData.first != null) {
                // Trigger display
                favouriteFragmentsCommunicatorViewModel.triggerDisplay(FavouritesMenuEnum.ADS, true)

                favouritesViewModel.getFavouriteAds(currentPage)
                favouriteFragmentsCommunicatorViewModel.triggerPaginationRefresh()

                // Success
                fragmentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(responseData.first!!.first))
                    .commit()
            } else if (responseData.second != null) {
                favouritesViewModel.getFavouriteAds(currentPage)
                // Error
                fragmentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(responseData.second!!))
                    .commit()
            }
        })

        // Every successful page replaces both layout manager and adapter with new instances, so
        // deletion observers must be attached again for each new adapter.
        favouritesViewModel.getAllFavouriteAdsResponseMutableData.observe(viewLifecycleOwner, { responseLiveData ->
            if (responseLiveData.first != null) {
                val favouriteAdsList = responseLiveData.first!!
                val favouriteAdsListAdapter = FavouriteAdsListAdapter(view.context, favouriteAdsList, currentPage)

                rvFavouriteAds.layoutManager = LinearLayoutManager(view.context)
                rvFavouriteAds.adapter = favouriteAdsListAdapter
                rvFavouriteAds.visibility = View.VISIBLE

                loadUserFavouriteAdsListAdapterObservers(favouriteAdsListAdapter)

                // An empty page reveals the empty-state block and decorates its text with a heart
                // icon.
                if (favouriteAdsList.isEmpty()) {
                    view.findViewById<LinearLayout>(R.id.ll_ads_empty_results_wrapper).visibility = View.VISIBLE
                    val tvEmptyFavourites = view.findViewById<TextView>(R.id.tv_empty_favourites)

                    val heartCircleImageView = ContextCompat.getDrawable(view.context,
                        R.drawable.white_background_gray_border_heart_circle
                    );

                    // Bounds are dp converted with system display metrics: left 5, top 0, right
                    // 35, bottom 30, giving a 30 by 30 dp icon shifted 5 dp; at density 2.0 that
                    // is (10, 0, 70, 60).
                    heartCircleImageView?.setBounds(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f,
                            Resources.getSystem().displayMetrics).toInt(),
                        0,
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f,
                            Resources.getSystem().displayMetrics).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f,
                            Resources.getSystem().displayMetrics).toInt()
                    )

                    // Replace the last character of the text with the heart icon
                    val ss = SpannableString(tvEmptyFavourites.text)
                    // The span covers only the final character, e.g. indices 19 to 20 for a
                    // 20-character text, so that character is drawn as the icon.
                    ss.setSpan(ImageSpan(heartCircleImageView!!, ImageSpan.ALIGN_BOTTOM), tvEmptyFavourites.length() - 1, tvEmptyFavourites.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    tvEmptyFavourites.text = ss
                }

                // Posted so loading is switched off only after the RecyclerView has handled its
                // new adapter on a later run of the message queue.
                rvFavouriteAds.post {
                    favouriteFragmentsCommunicatorViewModel.triggerDisplay(FavouritesMenuEnum.ADS, false)
                }
            } else if (responseLiveData.second != null) {
                // On error the loading state is cleared at once, with no post.
                favouriteFragmentsCommunicatorViewModel.triggerDisplay(FavouritesMenuEnum.ADS, false)
                // Error
                fragmentActivity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(responseLiveData.second!!))
                    .commit()
            }
        })

        // Initial fetch of page 1 once all observers are registered.
        favouritesViewModel.getFavouriteAds(currentPage)
    }

    /**
     * Each emitted ad id is passed to delete; the observer is tied to viewLifecycleOwner, so it
     * stops when the view is destroyed.
     */
    internal fun loadUserFavouriteAdsListAdapterObservers(favouriteAdsListAdapter: FavouriteAdsListAdapter)
    {
        favouriteAdsListAdapter.communicatorViewModel.triggerDeletionMutableLiveData.observe(viewLifecycleOwner, { adId ->
            favouritesViewModel.delete(adId)
        })
    }
}
