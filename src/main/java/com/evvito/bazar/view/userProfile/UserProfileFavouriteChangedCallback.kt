/*
 * Applies a favourite change result to both ad lists and reports it through a bottom feedback
 * fragment. On success, the ad whose id equals the third element gets the second element as its
 * favourite id in the regular and premium lists, and each adapter is notified for that row. The
 * activity's type is then set to ad. On failure only the message from the second triple is shown.
 */
package com.evvito.bazar.view.userProfile

import com.evvito.bazar.R
import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.view.BottomFeedbackFragment
import kotlin.jvm.internal.Ref

internal class UserProfileFavouriteChangedCallback(
    private val searchResultsList: Ref.ObjectRef<ArrayList<GenericAdListData>>,
    private val activity: UserProfileActivity,
    private val premiumSearchResultsList: Ref.ObjectRef<ArrayList<GenericAdListData>>
) : (Pair<Triple<String, Int, Int>?, Triple<String, Int, Int>?>) -> Unit {

    override fun invoke(result: Pair<Triple<String, Int, Int>?, Triple<String, Int, Int>?>) {
        result.first?.let {
            // Only the first matching ad in each list is updated, because the loop stops at that
            // index.
            outer@ for (i in 0 until searchResultsList.element.size) {
                if (searchResultsList.element[i].id == it.third) {
                    // Both branches store the same value, so favouriteId always becomes it.second:
                    // 0 stores 0, and 57 stores 57.
                    when (it.second) {
                        0 -> {
                            searchResultsList.element[i].favouriteId = 0
                        }
                        else -> {
                            searchResultsList.element[i].favouriteId = it.second
                        }
                    }
                    // Passing the item as a payload lets the adapter receive it as a
                    // partial-update payload for this row only.
                    activity.userProfileListAdapter.notifyItemChanged(i, searchResultsList.element[i]) // payload
                    break@outer
                }
            }
            outer@ for (i in 0 until premiumSearchResultsList.element.size) {
                if (premiumSearchResultsList.element[i].id == it.third) {
                    when (it.second) {
                        0 -> {
                            premiumSearchResultsList.element[i].favouriteId = 0
                        }
                        else -> {
                            premiumSearchResultsList.element[i].favouriteId = it.second
                        }
                    }
                    activity.userProfilePremiumListAdapter.notifyItemChanged(i, premiumSearchResultsList.element[i]) // payload
                    break@outer
                }
            }

            activity.type = "ad"
            activity.supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.first)).commit()
        } ?: result.second?.let {
                activity.supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.first)).commit()
            }
    }

}
