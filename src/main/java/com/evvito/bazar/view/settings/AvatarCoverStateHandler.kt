/*
 * Reacts to a profile state pair: a user loads the existing avatar and cover into the fragment's
 * views, otherwise a message opens a feedback fragment. The first element wins when both are set;
 * if both are null nothing happens.
 */
package com.evvito.bazar.view.settings

import android.view.View
import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.entity.CurrentUserSerializable
import com.evvito.bazar.view.BottomFeedbackFragment

internal class AvatarCoverStateHandler(
    private val view: View,
    private val fragment: ProfileSettingsFragment
) : (Pair<CurrentUserSerializable?, String?>) -> Unit {

    override fun invoke(state: Pair<CurrentUserSerializable?, String?>) {
        when {
            state.first != null -> {
                state.first!!.apply {
                    // An empty avatar leaves the new-avatar views as they were; if loading fails,
                    // Glide shows the default blue avatar.
                    if (avatar.isNotEmpty()) {
                        Glide.with(view.context)
                            .load(avatar)
                            .error(R.drawable.ic_avatar_default_blue)
                            .into(fragment.ivExistingAvatar)

                        fragment.ivExistingAvatar.visibility = View.VISIBLE
                        fragment.llNewAvatar.visibility = View.GONE
                    }

                    // Same rule for the cover, which also falls back to the default blue avatar
                    // drawable on error.
                    if (cover.isNotEmpty()) {
                        Glide.with(view.context)
                            .load(cover)
                            .error(R.drawable.ic_avatar_default_blue)
                            .into(fragment.ivExistingCover)

                        fragment.ivExistingCover.visibility = View.VISIBLE
                        fragment.llNewCover.visibility = View.GONE
                    }
                }
                // The visibility swaps above change the layout, so a new pass is requested.
                view.requestLayout()
            }
            state.second != null -> {
                // Uses commit(), which throws if the activity has already saved its state.
                fragment.currentActivity.supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(state.second!!)
                    )
                    .commit()
            }
        }
    }
}
