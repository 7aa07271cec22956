/*
 * Shows a chat partner's profile summary and the actions available for one conversation, and
 * reports the user's choices outward. Ids, flags and the menu type come in through newInstance as
 * plain fields, are written to the saved-state bundle, and are read back at the start of
 * onViewCreated. onViewCreated then requests the partner's user record and fills the profile area
 * whenever the observed data arrives, while it wires the action rows once, showing or hiding them
 * by the admin flag and the menu type. Every action only calls a trigger on the communicator view
 * model; the fragment itself performs none of the actions.
 */
package com.evvito.bazar.view.conversations

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.view.userProfile.UserProfileActivity
import com.evvito.bazar.viewCommunicators.conversations.ConversationsMoreOptionsCommunicatorViewModel
import com.evvito.bazar.viewModel.UserViewModel

class ConversationMoreOptionsFragment : Fragment(R.layout.fragment_conversation_more_options) {
    /**
     * Defaults of 0, false and ALL remain when neither newInstance nor saved state supplies a
     * value.
     */
    private var partnerId: Int = 0
    private var conversationId: Int = 0
    private var isBookmarked: Boolean = false
    var isAdmin: Boolean = false
    private var enumType: ConversationsMenuEnum = ConversationsMenuEnum.ALL
    /**
     * Each fragment instance creates its own communicator; all click listeners below send their
     * triggers to it, and outside code reaches it through communicatorViewModel.
     */
    var conversationsMoreOptionsCommunicatorViewModel: ConversationsMoreOptionsCommunicatorViewModel = ConversationsMoreOptionsCommunicatorViewModel()
    /**
     * Assigned in onViewCreated before the observer is registered, because the observer resolves
     * the block-user text colors against it.
     */
    lateinit var currentActivity: FragmentActivity

    val communicatorViewModel: ConversationsMoreOptionsCommunicatorViewModel
        get() = conversationsMoreOptionsCommunicatorViewModel

    /**
     * Values are set as plain fields and are written to saved state in onSaveInstanceState.
     */
    companion object {
        /**
         * Values set here live only in this instance's fields, so when the framework recreates the
         * fragment through the no-argument constructor they come back only from the bundle read in
         * onViewCreated.
         */
        @JvmStatic
        fun newInstance(
            partnerId: Int,
            conversationId: Int,
            isBookmarked: Boolean,
            enumType: ConversationsMenuEnum,
            isAdmin: Boolean
        ) = ConversationMoreOptionsFragment().apply {
            this.partnerId = partnerId
            this.conversationId = conversationId
            this.isBookmarked = isBookmarked
            this.enumType = enumType
            this.isAdmin = isAdmin
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no bundle the values from newInstance stay. A missing int key reads as 0, while the
        // booleans and the enum fall back to their current values.
        savedInstanceState?.let {
            partnerId = it.getInt("partnerId")
            conversationId = it.getInt("conversationId")
            isBookmarked = it.getBoolean("isBookmarked", isBookmarked)
            isAdmin = it.getBoolean("isAdmin", isAdmin)
            enumType = it.getString("enumType")?.let { name -> ConversationsMenuEnum.valueOf(name) } ?: enumType
        }

        currentActivity = requireActivity()

        // Requests the partner's record, which the observer below handles on each emission; an
        // emission whose first value is null changes nothing in the profile area.
        val userProfileViewModel = UserViewModel(view.context)
        userProfileViewModel.getUserById(partnerId)

        // The observer follows this fragment's view lifecycle.
        userProfileViewModel.userDataResponseMutableDataSerializable.observe(viewLifecycleOwner) { dataResourceUser ->
            dataResourceUser.first?.let { data ->

                if (data.premium) {
                    // The premium badge is only ever made visible here, never hidden, so a
                    // non-premium user keeps the layout's default visibility.
                    view.findViewById<TextView>(R.id.tv_user_conversation_more_options_is_premium)
                        .visibility = View.VISIBLE
                }

                val avatarImageView =
                    view.findViewById<ImageView>(R.id.siv_user_conversation_more_options_avatar)
                // Admins with an avatar get the fixed letter icon instead of the loaded image, and
                // a null avatar gives the default icon to anyone, admin or not. For non-admins,
                // CDNUrlBuilder turns the avatar value into the address Glide loads.
                data.avatar?.let {
                    if (isAdmin) {
                        avatarImageView.setImageResource(R.drawable.ic_letter_orange)
                    } else {
                        Glide.with(view.context)
                            .load(CDNUrlBuilder().build(it))
                            .into(avatarImageView)
                    }
                } ?: avatarImageView.setImageResource(R.drawable.ic_avatar_default_blue_2)

                // The online dot is shown only when its view exists in the layout; for offline
                // users its visibility is left as the layout sets it.
                if (data.isOnline) {
                    view.findViewById<View>(R.id.iv_user_conversation_more_options_profile_online_status)
                        ?.let {
                            view.findViewById<ImageView>(R.id.iv_user_conversation_more_options_profile_online_status).visibility =
                                View.VISIBLE
                        }
                }

                // A null or empty name falls back to the generic user label.
                if (!data.name.isNullOrEmpty()) view.findViewById<TextView>(R.id.tv_user_conversation_more_options_profile_title).text =
                    data.name
                else view.findViewById<TextView>(R.id.tv_user_conversation_more_options_profile_title).text =
                    view.context.getString(R.string.conversation_more_options_user)

                // A null rating, or one of zero or below, leaves the rating row untouched; a
                // positive rating shows the row with the rating's toString text.
                data.rating?.let {
                    if (it > 0) {
                        view.findViewById<LinearLayout>(R.id.ll_conversation_more_options_rating).visibility =
                            View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_conversation_more_options_ratings_count).text =
                            data.rating.toString()
                    }
                }

                // The label is the localized prefix followed directly by the raw lastPresence
                // text, with no separator added.
                data.lastPresence?.let {
                    if (it.isNotEmpty()) {
                        view.findViewById<TextView>(R.id.tv_user_conversation_more_options_last_active).apply {
                            visibility = View.VISIBLE
                            text =
                                view.context.getString(R.string.conversation_more_options_last_presence) + data.lastPresence
                        }
                    }
                }

                // The creation date is hidden for admins and for null or empty dates; otherwise
                // the prefix and the date are joined as with last presence.
                view.findViewById<TextView>(R.id.tv_conversation_more_options_created_at).apply {
                    if (!data.createdAt.isNullOrEmpty() && !isAdmin) {
                        text =
                            view.context.getString(R.string.conversation_more_options_created_at) + data.createdAt
                    } else visibility = View.GONE
                }

                // With zero ads the counter keeps its layout text; otherwise the count comes
                // first, so 3 ads give "3" followed by the ads string.
                if(data.adsCount > 0) {
                    view.findViewById<TextView>(R.id.tv_user_conversation_more_options_total_counter).text =
                        data.adsCount.toString() + view.context.getString(R.string.conversation_more_options_ads)
                }

                if (data.isMakingDeliveries) {
                    view.findViewById<LinearLayout>(R.id.ll_user_conversation_more_options_is_making_deliveries).visibility =
                        View.VISIBLE
                }

                if (data.isRespondingFast) {
                    view.findViewById<LinearLayout>(R.id.ll_user_conversation_more_options_is_responding_fast).visibility =
                        View.VISIBLE
                }

                // The listener is set inside the observer, so each emission replaces it. It sends
                // the same toggle whether or not the partner is blocked; only the label below
                // shows which way the toggle goes.
                view.findViewById<LinearLayout>(R.id.ll_conversation_more_options_block_user)
                    .setOnClickListener {
                        conversationsMoreOptionsCommunicatorViewModel.triggerToggleBlockUser()
                    }
                // A blocked partner gets the unblock label in gray, others the block label in red;
                // both colors need currentActivity to be assigned already.
                if (data.isBlocked) {
                    view.findViewById<TextView>(R.id.tv_conversation_more_options_block_user).apply {
                        text =
                            view.context.getString(R.string.conversation_more_options_unblock_user)

                        setTextColor(
                            ContextCompat.getColor(
                                currentActivity,
                                R.color.gray_1
                            )
                        )
                    }
                } else {
                    view.findViewById<TextView>(R.id.tv_conversation_more_options_block_user).apply {
                        text = view.context.getString(R.string.conversation_more_options_block_user)

                        setTextColor(ContextCompat.getColor(currentActivity, R.color.red_3))
                    }
                }


            }
        }

        // Only non-admin partners get profile navigation: the avatar and the ads row both start
        // UserProfileActivity with partnerId under the "userId" key. For admins the ads and block
        // rows are hidden, though the observer still sets a listener on the hidden block row.
        if (!isAdmin) {
            view.findViewById<ImageView>(R.id.siv_user_conversation_more_options_avatar).setOnClickListener {
                val intent = Intent(view.context, UserProfileActivity::class.java)
                intent.putExtra("userId", partnerId)
                view.context.startActivity(intent)
            }

            view.findViewById<LinearLayout>(R.id.ll_conversation_more_options_ads_button)
                .setOnClickListener {
                    val intent = Intent(view.context, UserProfileActivity::class.java)
                    intent.putExtra("userId", partnerId)
                    view.context.startActivity(intent)
                }
        } else {
            view.findViewById<LinearLayout>(R.id.ll_conversation_more_options_ads_button).visibility =
                View.GONE
            view.findViewById<LinearLayout>(R.id.ll_conversation_more_options_block_user).visibility =
                View.GONE
        }

        // The close button and the transparent backdrop send the same close trigger.
        view.findViewById<FrameLayout>(R.id.fl_user_conversation_more_options_profile_close)
            .setOnClickListener {
                conversationsMoreOptionsCommunicatorViewModel.triggerClose()
            }

        view.findViewById<LinearLayout>(R.id.ll_user_conversation_more_options_transparent)
            .setOnClickListener {
                conversationsMoreOptionsCommunicatorViewModel.triggerClose()
            }

        // Only the bookmarked case changes the label; otherwise the layout's default text stays.
        // The click sends a toggle that does not carry the current state.
        if (isBookmarked) {
            view.findViewById<TextView>(R.id.tv_user_conversation_more_options_toggle_important).text =
                view.context.getString(R.string.conversation_more_options_remove_from_important)
        }

        view.findViewById<LinearLayout>(R.id.ll_user_conversation_more_options_toggle_important)
            .setOnClickListener {
                conversationsMoreOptionsCommunicatorViewModel.triggerToggleImportant()
            }

        val ArchiveConversation =
            view.findViewById<LinearLayout>(R.id.ll_user_conversation_more_options_archive_conversation)
        // In the trash menu the archive row is hidden and gets no listener; every other menu type
        // shows it and sends the "archive" command.
        if (enumType == ConversationsMenuEnum.TRASH) ArchiveConversation.visibility = View.GONE
        else {
            ArchiveConversation.visibility = View.VISIBLE
            ArchiveConversation.setOnClickListener {
                conversationsMoreOptionsCommunicatorViewModel.triggerCommand("archive")

            }
        }

        // Activate and delete are the reverse of archive: they are shown with their command
        // strings only for TRASH and hidden for every other menu type.
        view.findViewById<LinearLayout>(R.id.ll_user_conversation_more_options_activate_conversation).apply {
            if (enumType == ConversationsMenuEnum.TRASH) {
                visibility = View.VISIBLE

                setOnClickListener {
                    conversationsMoreOptionsCommunicatorViewModel.triggerCommand("activate")

                }
            } else visibility = View.GONE
        }

        view.findViewById<LinearLayout>(R.id.ll_user_conversation_more_options_delete_conversation).apply {
            if (enumType == ConversationsMenuEnum.TRASH) {
                visibility = View.VISIBLE
                setOnClickListener {
                    conversationsMoreOptionsCommunicatorViewModel.triggerCommand("delete")
                }
            } else visibility = View.GONE
        }
    }

    /**
     * The keys here must match those read in onViewCreated; the enum is stored by name and turned
     * back into a value there with valueOf.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The ids, flags and menu type are kept.
        outState.putInt("partnerId", partnerId)
        outState.putInt("conversationId", conversationId)
        outState.putBoolean("isBookmarked", isBookmarked)
        outState.putBoolean("isAdmin", isAdmin)
        outState.putString("enumType", enumType.name)

    }
}
