/*
 * Applies a loaded user profile to the profile screen, then starts the requests that depend on it.
 * The input pair holds optional profile data and an optional message. When data is present, the
 * handler updates the favourite buttons, header, images, badges and contacts. It stores the
 * subscription id, slogan, avatar, name and user URL in reference cells that its creator shares.
 * It then fills the activity's parameter map and starts the count, category, navigation and ads
 * queries. When data is absent but a message is present, a feedback fragment is shown instead.
 */
package com.evvito.bazar.view.userProfile

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.UserDataSerializable
import com.evvito.bazar.utils.BazaarFavouriteButtonView
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.view.BottomFeedbackFragment

import kotlin.jvm.internal.Ref

/**
 * The Ref cells are mutable holders shared with the creator, so values written here stay visible
 * after invoke returns; dateFrom is only read.
 */
class UserProfileDataHandler(
    private val bfbvTopNavigationFavouriteButton: BazaarFavouriteButtonView,
    private val bfbvFavouriteButton: BazaarFavouriteButtonView,
    private val subscriptionId: Ref.IntRef,
    private val dateFrom: Ref.ObjectRef<String>,
    private val activity: UserProfileActivity,
    private val slogan: Ref.ObjectRef<String>,
    private val avatar: Ref.ObjectRef<String>,
    private val name: Ref.ObjectRef<String>,
    private val userUrl: Ref.ObjectRef<String>
) : Function1<Pair<UserDataSerializable?, String?>, Unit> {

    override operator fun invoke(data: Pair<UserDataSerializable?, String?>) {
        val userData = data.first
        if (userData != null) {
            // A non-null subscription id puts both favourite buttons into the checked state.
            if (userData.subscriptionId != null) {
                bfbvTopNavigationFavouriteButton.check({})
                bfbvFavouriteButton.check({})

                // 0 is the same value the else branch stores when there is no subscription.
                subscriptionId.element = userData.subscriptionId ?: 0
                // The queried-at timestamp is updated only when a date filter is set.
                if (dateFrom.element != null) {
                    activity.favouritesViewModel.updateQueriedAt(subscriptionId.element)
                }
            } else {
                bfbvTopNavigationFavouriteButton.uncheck(true, {})
                bfbvFavouriteButton.uncheck(false, {})
                subscriptionId.element = 0
            }

            // The slogan is stored only for premium users who have one; otherwise the slogan cell
            // keeps its previous value.
            if (userData.premium) {
                activity.findViewById<TextView>(R.id.tv_user_profile_is_premium).visibility = View.VISIBLE
                if (userData.slogan != null) {
                    activity.findViewById<LinearLayout>(R.id.ll_user_profile_user_more).visibility = View.VISIBLE
                    slogan.element = userData.slogan
                }
            }

            // Glide loads the CDN URL asynchronously and shows the fallback drawable if the load
            // fails; the raw avatar path, not the built URL, is stored.
            if (userData.avatar != null) {
                Glide.with(activity)
                    .load(CDNUrlBuilder().build(userData.avatar))
                    .error(R.drawable.ic_avatar_default_blue_2)
                    .into(activity.findViewById<ImageView>(R.id.siv_user_profile_avatar))

                avatar.element = userData.avatar
            }
            // Unlike the avatar, the cover is also skipped when the wallpaper string is empty.
            if (!userData.wallpaper.isNullOrEmpty()) {
                Glide.with(activity)
                    .load(CDNUrlBuilder().build(userData.wallpaper))
                    .error(R.drawable.ic_logo_bazar_background)
                    .into(activity.findViewById<ImageView>(R.id.siv_user_profile_cover))
            }

            if (userData.isOnline) {
                activity.findViewById<ImageView>(R.id.iv_user_profile_online_status).visibility = View.VISIBLE
            }

            // Without a name, both titles show the label followed by the user id, for example the
            // label plus 42, and the name cell is left unchanged.
            if (!userData.name.isNullOrEmpty()) {
                activity.findViewById<TextView>(R.id.tv_user_profile_user_title).text = userData.name
                activity.findViewById<TextView>(R.id.tv_user_profile_top_header_title).text = userData.name
                name.element = userData.name
            } else {
                activity.findViewById<TextView>(R.id.tv_user_profile_user_title).text = activity.getString(R.string.user_profile_user) + activity.userId
                activity.findViewById<TextView>(R.id.tv_user_profile_top_header_title).text = activity.getString(R.string.user_profile_user) + activity.userId
            }

            // A null, zero or negative rating leaves the rating row hidden.
            if (userData.rating != null && userData.rating > 0) {
                activity.findViewById<LinearLayout>(R.id.ll_user_profile_user_rating).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tv_user_profile_user_ratings_count).text = userData.rating.toString()
            }

            if (userData.lastPresence != null) {
                activity.findViewById<TextView>(R.id.tv_user_profile_user_last_active).text = activity.getString(R.string.user_profile_last_active) + userData.lastPresence
            }
            if (!userData.createdAt.isNullOrEmpty()) {
                activity.findViewById<TextView>(R.id.tv_user_profile_user_created_at).text = activity.getString(R.string.user_profile_created_at) + userData.createdAt
            }
            if (userData.isMakingDeliveries) {
                activity.findViewById<LinearLayout>(R.id.ll_user_profile_user_is_making_deliveries).visibility = View.VISIBLE
            }
            if (userData.isRespondingFast) {
                activity.findViewById<LinearLayout>(R.id.ll_user_profile_user_is_responding_fast).visibility = View.VISIBLE
            }

            val tVPhones = activity.findViewById<TextView>(R.id.tv_user_profile_user_telephones)
            // When both numbers are present they are joined with the comma string; otherwise
            // whichever one is non-empty is shown. With neither number, the view keeps its current
            // visibility.
            if (!userData.mainPhoneNumber.isNullOrEmpty() && !userData.secondaryPhoneNumber.isNullOrEmpty()) {
                tVPhones.visibility = View.VISIBLE
                tVPhones.text =
                    activity.getString(R.string.user_profile_phones) + userData.mainPhoneNumber + activity.getString(R.string.comma) + userData.secondaryPhoneNumber
            } else if (!userData.mainPhoneNumber.isNullOrEmpty()) {
                tVPhones.visibility = View.VISIBLE
                tVPhones.text = activity.getString(R.string.user_profile_phones) + userData.mainPhoneNumber
            } else if (!userData.secondaryPhoneNumber.isNullOrEmpty()) {
                tVPhones.visibility = View.VISIBLE
                tVPhones.text = activity.getString(R.string.user_profile_phones) + userData.secondaryPhoneNumber
            }

            val tVWebsite = activity.findViewById<TextView>(R.id.tv_user_profile_user_website)
            if (!userData.website.isNullOrEmpty()) {
                tVWebsite.text = userData.website
                tVWebsite.visibility = View.VISIBLE
            }

            if (userData.userUrl != null) {
                userUrl.element = userData.userUrl
            }

            // The user_id entry is always written, replacing any earlier value, so the queries
            // below are scoped to this profile.
            activity.parametersHashMap.put("user_id", SealedAdValueData.AdIntValueData(value = activity.userId))

            // Without dateFrom, any date_from entry already in the map stays there.
            if (dateFrom.element != null) {
                activity.parametersHashMap.put("date_from", SealedAdValueData.AdStringValueData(value = dateFrom.element!!))
            }

            // These requests start only after profile data arrives. The ads query passes null for
            // four arguments and passes dateFrom, which may itself be null.
            activity.adsViewModel.searchCount(activity.parametersHashMap)
            activity.categoryViewModel.getCategoryTree(callback = CategoryTreeSelectedCallback(activity))
            activity.adsViewModel.searchNavigation(requestHashMap = activity.parametersHashMap)
            activity.adsViewModel.getAdsByUserId(activity.userId, null, null, null, null, dateFrom.element)
        } else if (data.second != null && !activity.supportFragmentManager.isStateSaved) {
            activity.supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(data.second!!)).commit()
        }
    }
}
