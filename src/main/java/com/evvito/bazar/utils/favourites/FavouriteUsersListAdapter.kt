/*
 * Shows a list of favourite users, binding each row's avatar, cover, premium badge, last activity,
 * ad counters and subscription switch. Taps on the cover, avatar or text block open
 * UserProfileActivity. The delete button plays a swipe-out animation and then reports the
 * favourite id through the communicator view model that the owner gets from
 * getCommunicatorViewModel. A switch change calls FavouritesViewModel.subscriptionToggle. When the
 * toggle response arrives, the init observer looks up that row's switch in favouriteIdToBSCCVMap,
 * which is filled during binding, and flips it. The context must also be a LifecycleOwner, because
 * both observers cast it to one.
 */
package com.evvito.bazar.utils.favourites

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.favourites.FavouriteUserListData
import com.evvito.bazar.utils.BazaarImageViewer
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.userProfile.UserProfileActivity
import com.evvito.bazar.viewCommunicators.favourites.FavouriteAdaptersCommunicatorViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel

import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

class FavouriteUsersListAdapter(private val context: Context, private val list: ArrayList<FavouriteUserListData>) : RecyclerView.Adapter<FavouriteUsersListAdapter.UserFavouriteUsersViewHolder>() {
    private val favouriteAdaptersCommunicatorViewModel =
        FavouriteAdaptersCommunicatorViewModel()
    private val favouritesViewModel = FavouritesViewModel(context)
    /**
     * Keys are favourite ids (content.id), added in listeners on each bind. A later bind with the
     * same id replaces the entry, so the response observer flips only the most recently bound
     * switch for that id.
     */
    private val favouriteIdToBSCCVMap: HashMap<Int, BazaarSwitchCompatCheckboxView> = HashMap()
    private val genericViewAnimations =
        GenericViewAnimations()

    class UserFavouriteUsersViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    fun getCommunicatorViewModel(): FavouriteAdaptersCommunicatorViewModel {
        return favouriteAdaptersCommunicatorViewModel
    }

    /**
     * Casting context to LifecycleOwner throws ClassCastException at construction if the adapter
     * gets a context that is not one. The observer reads pair.second.second as the favourite id.
     * It does nothing when either part is null or no switch is registered for that id.
     */
    init {
        // Flip the matching switch without notifying its listener
        favouritesViewModel.favouritesToggleSubscriptionResponseMutableData
            .observe(context as LifecycleOwner) { pair ->
                if (pair.second != null && pair.second!!.second != null) {
                    if (favouriteIdToBSCCVMap[pair.second!!.second] != null) {
                        val bazarSwitchCompatCheckboxView =
                            favouriteIdToBSCCVMap[pair.second!!.second]!!
                        // Notification is switched off around the flip so the observer registered
                        // in listeners does not call subscriptionToggle again for a change that
                        // came from the response itself.
                        bazarSwitchCompatCheckboxView.setAllowOnCheckedChangeListenerNotification(
                            false
                        )
                        // The switch is inverted rather than set from the response, so each
                        // emission for an id toggles it once more.
                        if (bazarSwitchCompatCheckboxView.getIsChecked()) {
                            bazarSwitchCompatCheckboxView.uncheck {}
                        } else {
                            bazarSwitchCompatCheckboxView.check {}
                        }
                        bazarSwitchCompatCheckboxView.setAllowOnCheckedChangeListenerNotification(
                            true
                        )
                    }
                }
            }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): UserFavouriteUsersViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.favourite_users_list_item, parent, false)
        return UserFavouriteUsersViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserFavouriteUsersViewHolder, position: Int) {
        val content = list[position]
        val itemView = holder.itemView
        // An empty path skips loading and leaves the view's current image in place.
        if (content.avatarPath.isNotEmpty()) {
            BazaarImageViewer().loadImage(
                context,
                content.avatarPath,
                itemView.findViewById(R.id.siv_favourite_user_avatar),
                R.drawable.ic_avatar_default_blue_2
            )
        }
        if (content.coverPath.isNotEmpty()) {
            BazaarImageViewer().loadImage(
                context,
                content.coverPath,
                itemView.findViewById(R.id.siv_favourite_user_cover),
                R.drawable.ic_logo_bazar_background
            )
        }
        // The badge is hidden for non-premium users; otherwise the layout's own visibility is
        // kept.
        if (!content.isPremium) {
            itemView.findViewById<TextView>(R.id.tv_favourite_user_is_premium)
                .visibility = View.GONE
        }
        itemView.findViewById<TextView>(R.id.tv_favourite_user_title).text = content.title
        itemView.findViewById<TextView>(R.id.tv_favourite_user_last_active).text =
            context.getString(R.string.favourite_users_last_active_text) + content.lastPresence
        // With new ads, the "without new ads" row is hidden and three texts are filled. For
        // newAdsCount 1 and totalAdsCount 5, the new counter is "1" plus the singular new-ad
        // string, the total is 5 between the parenthesis strings, and its label is the plural ad
        // string. Otherwise the "with new ads" row is hidden and one text shows the total with its
        // singular or plural label.
        if (content.newAdsCount > 0) {
            (itemView.findViewById<View>(R.id.ll_favourite_user_ads_counter_without_new_ads) as LinearLayout).visibility =
                View.GONE
            (itemView.findViewById<View>(R.id.tv_favourite_user_new_total_counter_with_new_ads) as TextView).text =
                content.newAdsCount.toString() + if (content.newAdsCount == 1) context.getString(
                    R.string.favourites_ad_new_singular
                ) else context.getString(R.string.favourites_ad_new_plural)
            (itemView.findViewById<View>(R.id.tv_favourite_user_total_counter_with_new_ads) as TextView).text =
                context.getString(R.string.left_parenthesis) + content.totalAdsCount + context.getString(
                    R.string.right_parenthesis
                )
            (itemView.findViewById<View>(R.id.tv_favourite_user_total_counter_text_with_new_ads) as TextView).text =
                if (content.totalAdsCount == 1) context.getString(R.string.favourites_ad_singular) else context.getString(
                    R.string.favourites_ad_plural
                )
        } else {
            (itemView.findViewById<View>(R.id.ll_favourite_user_ads_counter_with_new_ads) as LinearLayout).visibility =
                View.GONE
            (itemView.findViewById<View>(R.id.tv_favourite_user_total_counter_without_new_ads) as TextView).text =
                content.totalAdsCount.toString() + if (content.totalAdsCount == 1) context.getString(
                    R.string.favourites_ad_singular
                ) else context.getString(R.string.favourites_ad_plural)
        }
        if (content.isSubscribed) {
            val bazarSwitchCompatCheckboxView =
                itemView.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_favourite_user_is_subscribed)
            // Notifications are off while checking, so binding a subscribed user does not reach
            // the observer that calls subscriptionToggle. They are switched back on inside the
            // check callback.
            bazarSwitchCompatCheckboxView.setAllowOnCheckedChangeListenerNotification(false)
            bazarSwitchCompatCheckboxView.check {
                bazarSwitchCompatCheckboxView.setAllowOnCheckedChangeListenerNotification(true)
            }
        }
        listeners(holder, list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Wires the click handlers and the switch observer for one row, then registers the row's
     * switch under content.id.
     */
    private fun listeners(holder: UserFavouriteUsersViewHolder, content: FavouriteUserListData) {
        val itemView = holder.itemView
        // The cover, avatar and text block all open the same profile; hasNewAds is true when
        // newAdsCount is above zero.
        itemView.findViewById<ImageView>(R.id.siv_favourite_user_cover)
            .setOnClickListener {
                openUserProfile(
                    content.userId,
                    content.newAdsCount > 0,
                    content.lastChecked
                )
            }
        itemView.findViewById<ImageView>(R.id.siv_favourite_user_avatar)
            .setOnClickListener {
                openUserProfile(
                    content.userId,
                    content.newAdsCount > 0,
                    content.lastChecked
                )
            }
        itemView.findViewById<LinearLayout>(R.id.ll_favourite_user_text_content)
            .setOnClickListener {
                openUserProfile(
                    content.userId,
                    content.newAdsCount > 0,
                    content.lastChecked
                )
            }
        val contentView: ConstraintLayout =
            holder.itemView.findViewById(R.id.cl_favourite_users_wrapper)
        itemView.findViewById<FrameLayout>(R.id.fl_delete_favourite_user)
            .setOnClickListener {
                // The deletion is reported only after the swipe-out animation calls back, and it
                // passes the favourite id (content.id), not userId.
                genericViewAnimations.swipeOutDeletionTimerLayout(
                    contentView
                ) { favouriteAdaptersCommunicatorViewModel.triggerDeletion(content.id) }
            }
        val bazarSwitchCompatCheckboxView =
            itemView.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_favourite_user_is_subscribed)
        // Any emission from the switch, whatever its value, requests a toggle for this favourite
        // id. The response comes back through the observer set up in init.
        bazarSwitchCompatCheckboxView.communicatorViewModel
            .isSwitchCompatCheckedMutableLiveData
            .observe(
                itemView.context as LifecycleOwner
            ) { _ ->
                favouritesViewModel.subscriptionToggle(
                    content.id
                )
            }
        favouriteIdToBSCCVMap[content.id] = bazarSwitchCompatCheckboxView
    }

    private fun openUserProfile(id: Int, hasNewAds: Boolean, lastChecked: Int?) {
        val intent = Intent(context, UserProfileActivity::class.java)
        intent.putExtra("userId", id)
        // dateFrom is added only when there are new ads and lastChecked is known. Multiplying by
        // 1_000L widens to Long before the product, so 1_700_000 seconds becomes 1_700_000_000
        // milliseconds without Int overflow. The result is formatted in the default time zone.
        if (hasNewAds && lastChecked != null) {
            // lastChecked is in seconds
            intent.putExtra(
                "dateFrom",
                SimpleDateFormat(
                    "yyyy-MM-dd",
                    Locale.getDefault()
                ).format(lastChecked * 1_000L)
            )
        }
        context.startActivity(intent)
    }
}
