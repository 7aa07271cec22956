/*
 * Builds the top bar of a single conversation. newInstance writes its values straight onto the
 * fragment's fields, and onViewCreated reads them to fill in the title, partner avatar, ad row,
 * inactive label, last-seen text and online badge. User actions are not handled here but forwarded
 * to one communicator view model: the more-options toggle from three views, and the
 * conversations-list rebuild from the back button once that model's LiveData has set a flag. The
 * host reaches that same model through getCommunicatorViewModel.
 */
package com.evvito.bazar.view.topNavigation

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.viewCommunicators.topNavigation.TopNavigationConversationCommunicatorViewModel

import java.io.Serializable

import kotlin.jvm.JvmStatic

class TopNavigationConversationFragment : Fragment(R.layout.fragment_top_navigation_conversation) {

    private var headerString: String? = null
    private var partnerAvatar: String? = null
    private var adTitle: String? = null
    private var adId: Int? = null
    /**
     * Stays ACTIVE unless newInstance receives a non-null status.
     */
    private var adStatusEnum: AdDataStatusEnum = AdDataStatusEnum.ACTIVE
    private var lastPresence: String? = null
    private var isOnline = false
    private var isAdmin = false
    /**
     * Created once per fragment rather than obtained from a provider, so every click listener, the
     * LiveData observer and getCommunicatorViewModel share this one instance.
     */
    private val topNavigationConversationCommunicatorViewModel: TopNavigationConversationCommunicatorViewModel =
        TopNavigationConversationCommunicatorViewModel()

    companion object {

        // Copies the arguments onto a fresh instance's fields before any view exists. adStatusEnum
        // defaults to null and only overwrites the field when given, so omitting it leaves ACTIVE.
        @JvmStatic
        fun newInstance(
            headerString: String,
            adTitle: String? = null,
            partnerAvatar: String? = null,
            adId: Int,
            adStatusEnum: AdDataStatusEnum? = null,
            lastPresence: String? = null,
            isOnline: Boolean,
            isAdmin: Boolean
        ): TopNavigationConversationFragment {
            val topNavigationConversationFragment = TopNavigationConversationFragment()
            topNavigationConversationFragment.headerString = headerString
            topNavigationConversationFragment.adTitle = adTitle
            topNavigationConversationFragment.partnerAvatar = partnerAvatar
            topNavigationConversationFragment.adId = adId
            adStatusEnum?.let {
                topNavigationConversationFragment.adStatusEnum =
                    adStatusEnum
            }
            topNavigationConversationFragment.lastPresence = lastPresence
            topNavigationConversationFragment.isOnline = isOnline
            topNavigationConversationFragment.isAdmin = isAdmin

            return topNavigationConversationFragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fragment = this
        // The back-button listener captures this flag and the LiveData observer at the end of this
        // method updates it, so a tap reads whatever value the observer last delivered.
        var recreateConversationsBackButton = false

        view.findViewById<TextView>(R.id.tv_user_conversation_title).text = headerString

        if (partnerAvatar != null) {
            // An admin partner with a non-null avatar gets the fixed letter icon, enlarged to
            // 100dp, and the last-seen and online-status views are hidden. The avatar string
            // itself is not used in this branch.
            if (isAdmin) {
                view.findViewById<ImageView>(R.id.iv_user_conversation_partner_avatar)
                    .setImageResource(R.drawable.ic_letter_orange)
                val partnerAvatarIV = view.findViewById<ImageView>(R.id.iv_user_conversation_partner_avatar)
                // Converts 100dp to pixels with the system display metrics, so a density of 2.0
                // gives 200 px for both height and width.
                partnerAvatarIV.layoutParams.height =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        100f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                partnerAvatarIV.layoutParams.width =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        100f,
                        Resources.getSystem().displayMetrics
                    ).toInt()

                view.findViewById<FrameLayout>(R.id.fl_user_conversation_last_seen_wrapper).visibility =
                    View.GONE
                view.findViewById<ConstraintLayout>(R.id.cl_user_conversation_online_status).visibility =
                    View.GONE
            } else {
                // For a non-admin partner, CDNUrlBuilder turns the avatar path into a URL and
                // Glide loads it into the same ImageView. The !! holds because this branch runs
                // only when partnerAvatar is non-null.
                Glide.with(view.context).load(
                    CDNUrlBuilder().build(
                        partnerAvatar!!
                    )
                ).into(
                    view.findViewById<ImageView>(
                        R.id.iv_user_conversation_partner_avatar
                    )
                )
            }

        } else {
            // With no avatar, admin or not, the white default avatar is shown, and the size and
            // status views keep their layout values.
            view.findViewById<ImageView>(R.id.iv_user_conversation_partner_avatar)
                .setImageResource(R.drawable.ic_avatar_default_white)
        }

        view.findViewById<FrameLayout>(R.id.fl_user_conversation_back_button)
            .setOnClickListener {
                // When the observer has set the flag, back asks the communicator to recreate the
                // conversations list instead of going through the back dispatcher.
                if (recreateConversationsBackButton) {
                    topNavigationConversationCommunicatorViewModel.recreateConversationsList()

                } else {
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }

        val adTitleTV = view.findViewById<TextView>(R.id.tv_user_conversation_ad_title)

        // A null title hides the whole ad row, including the view that may later get the click
        // listener.
        adTitle?.let {
            adTitleTV.text = adTitle
        } ?: run {
            view.findViewById<LinearLayout>(R.id.ll_user_conversation_ad_wrapper).visibility =
                View.GONE
        }


        // Any status other than active shows the inactive label, including archived.
        if (AdDataStatusEnum.Companion.getString(adStatusEnum) != "active") {
            view.findViewById<TextView>(R.id.tv_user_conversation_inactive_label).visibility =
                View.VISIBLE
        }

        // Only active or archived ads can be opened from the conversation header
        if (
            AdDataStatusEnum.Companion.getString(adStatusEnum) != "active" &&
            AdDataStatusEnum.Companion.getString(adStatusEnum) != "archived"
        ) {
            // Ads that are neither active nor archived are dimmed to 20% opacity and get no click
            // listener, so tapping the row does nothing. An archived ad keeps the listener but
            // still shows the inactive label.
            adTitleTV.alpha = 0.2f
        } else {
            view.findViewById<LinearLayout>(R.id.ll_user_conversation_ad_wrapper)
                .setOnClickListener {
                    val intent = Intent(view.context, AdDetailsActivity::class.java)
                    // adId is boxed and passed through the Serializable overload, so a null id is
                    // put as a null extra, alongside a fixed sourceType.
                    intent.putExtra("adId", adId as Serializable?)
                    intent.putExtra("sourceType", "conversation")
                    fragment.requireActivity().startActivity(intent)
                }
        }

        lastPresence?.let {
            // Prefixes the raw presence string with the localized last-online text. Without a
            // presence value, the view keeps its layout text.
            view.findViewById<TextView>(R.id.tv_user_conversation_last_seen).text =
                view.context.getString(R.string.top_navigation_user_conversation_last_oline_text) + lastPresence
        }

        if (isOnline) {
            view.findViewById<ConstraintLayout>(R.id.cl_user_conversation_online_status).visibility =
                View.VISIBLE
        }

        // The more-options button, the profile image and the info area all forward the same toggle
        // call with isAdmin.
        view.findViewById<FrameLayout>(R.id.fl_user_conversation_more_options)
            .setOnClickListener {
                topNavigationConversationCommunicatorViewModel.openMoreOptionsMenuToggle(
                    isAdmin
                )
            }

        view.findViewById<ConstraintLayout>(R.id.cl_user_conversation_profile_image)
            .setOnClickListener {
                topNavigationConversationCommunicatorViewModel.openMoreOptionsMenuToggle(
                    isAdmin
                )
            }

        view.findViewById<ConstraintLayout>(R.id.cl_user_conversation_info).setOnClickListener {
            topNavigationConversationCommunicatorViewModel.openMoreOptionsMenuToggle(
                isAdmin
            )
        }

        // Decides whether the back button rebuilds the conversations list instead of navigating back
        topNavigationConversationCommunicatorViewModel.backButtonLogicMutableLiveData
            .observe(context as LifecycleOwner) { response ->
                recreateConversationsBackButton = response
            }
    }

    /**
     * Returns the exact instance that the listeners and the observer above use, so code outside
     * the fragment works with the same object.
     */
    public fun getCommunicatorViewModel(): TopNavigationConversationCommunicatorViewModel {
        return topNavigationConversationCommunicatorViewModel
    }
}
