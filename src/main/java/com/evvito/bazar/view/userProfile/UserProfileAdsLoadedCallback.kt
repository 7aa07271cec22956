/*
 * Fills the profile ad lists from a load result. On success it stores the regular and premium ads
 * in shared refs and builds the premium adapter. On failure it clears the list and shows the
 * no-ads text plus a bottom feedback message. Either way it rebuilds the regular adapter from the
 * shared list, hides the loader after a post and starts the favourite-toggle observers.
 */
package com.evvito.bazar.view.userProfile

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.utils.userProfile.UserProfileListAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import kotlin.jvm.internal.Ref

internal class UserProfileAdsLoadedCallback(
    private val searchResultsList: Ref.ObjectRef<ArrayList<GenericAdListData>>,
    private val premiumSearchResultsList: Ref.ObjectRef<ArrayList<GenericAdListData>>,
    private val rvUserProfilePremiumAds: RecyclerView,
    private val activity: UserProfileActivity,
    private val rvUserProfileAds: RecyclerView
) : (Pair<Triple<ArrayList<GenericAdListData>, ArrayList<GenericAdListData>, Int>?, Pair<String, Int>?>) -> Unit {

    override fun invoke(result: Pair<Triple<ArrayList<GenericAdListData>, ArrayList<GenericAdListData>, Int>?, Pair<String, Int>?>) {
        // The let block ends in an assignment and so yields Unit, which means the second branch
        // runs only when first is null.
        result.first?.let {
            searchResultsList.element = it.first
            premiumSearchResultsList.element = it.second

            rvUserProfilePremiumAds.layoutManager = LinearLayoutManager(activity)
            activity.userProfilePremiumListAdapter = UserProfileListAdapter(activity, premiumSearchResultsList.element, true)
            rvUserProfilePremiumAds.adapter = activity.userProfilePremiumListAdapter

            activity.startToggleAdToFavouriteObservers()

            activity.findViewById<TextView>(R.id.tv_user_profile_no_ads).visibility = View.GONE
        } ?: result.second?.let {
                // The clear empties the list object already held in the ref, so the regular
                // adapter built below shows no ads.
                searchResultsList.element.clear()
                activity.findViewById<TextView>(R.id.tv_user_profile_no_ads).visibility = View.VISIBLE
                activity.supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(
                        it.first
                    )
                ).commit()
            }

        // This runs after either branch, and also when both parts are null, in which case it shows
        // whatever list the ref already held.
        rvUserProfileAds.layoutManager = LinearLayoutManager(activity)
        activity.userProfileListAdapter = UserProfileListAdapter(activity, searchResultsList.element)
        rvUserProfileAds.adapter = activity.userProfileListAdapter

        // hide the loader once the list has been posted for layout
        rvUserProfileAds.post {
            activity.stubLoaderFragmentCommunicatorViewModel.triggerDisplay(
                false
            )
        }

        // On success this is a second start call, after the one made inside the first branch.
        activity.startToggleAdToFavouriteObservers()
    }

}
