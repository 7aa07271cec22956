package com.evvito.bazar.utils.conversations

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.conversations.ConversationsListData
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.conversations.ConversationActivity
import com.evvito.bazar.viewCommunicators.conversations.ConversationsListAdapterCommunicatorViewModel

/**
 * This class serves as a vehicle for holding the data
 * of every ViewHolder.
 */

class ConversationsListAdapter(
        private val context: Context,
        private val list: ArrayList<ConversationsListData>,
        private var enumType: ConversationsMenuEnum = ConversationsMenuEnum.ALL,
        private var isBatchActionsTriggered: Boolean
        ) : RecyclerView.Adapter<ConversationsListAdapter.UserConversationsAllViewHolder>() {

    /**
     * Number of checked rows. It goes up on check and down on uncheck, and is sent to the
     * communicator after every change, next to checkedConversationIdsList.
     */
    private var counter: Int = 0

    /**
     * The conversation each switcher is bound to now; its one observer reads it.
     */
    private val switcherToConversationIdMap = HashMap<BazaarSwitchCompatCheckboxView, Int>()

    /**
     * This ViewModel passes the events of this adapter on to its observers.
     */

    private val conversationsListAdapterCommunicatorViewModel = ConversationsListAdapterCommunicatorViewModel()

    /**
     * Holds conversation ids of the checked rows. remove() on an ArrayList<Int> removes the first
     * matching id, not the item at that index.
     */
    private var checkedConversationIdsList = arrayListOf<Int>()

    /**
     * This list doubles the purpose of holding the search results and
     * acts as a replica of "list". Since we make deletions on "list", we
     * somehow need to keep that data so we can use it after deletions of search results.
     */

    private var searchResultsList = arrayListOf<ConversationsListData>()

    /**
     * Holds the view of a single conversation item.
     */

    class UserConversationsAllViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * It serves as a place for making a view by inflating it.
     */

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserConversationsAllViewHolder {

        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the root's XML layout params are resolved.
        val view: View = LayoutInflater.from(context).inflate(R.layout.conversations_list_item, parent, false)

        return UserConversationsAllViewHolder(view)

    }

    /**
     * Returns the number of conversations.
     */

    override fun getItemCount() = list.size

    /**
     * Binds the data of the conversation at the given position to the item views.
     */

    override fun onBindViewHolder(holder: UserConversationsAllViewHolder, position: Int) {

        val item = list[position]

        val currentUserIO = CurrentUserIO(context.filesDir)

        val adTitle = holder.itemView.findViewById<TextView>(R.id.tv_user_conversations_ad_title)

        val user = holder.itemView.findViewById<TextView>(R.id.tv_user_conversations_user)

        val lastMessage = holder.itemView.findViewById<TextView>(R.id.tv_conversations_last_message)

        val onlineStatusIndicator = holder.itemView.findViewById<ImageView>(R.id.iv_user_conversations_online_status)

        val seenIndicator = holder.itemView.findViewById<ImageView>(R.id.iv_user_conversations_seen)

        val dateWhenWasSent = holder.itemView.findViewById<TextView>(R.id.tv_user_conversations_date)

        // read() is called only after exists(), and the !! depends on that check.
        if (currentUserIO.exists()) {

            val userId = currentUserIO.read()!!.id

            // The seen tick appears only on messages sent by the current user: a blue filled
            // circle once read, a gray border while unread.
            seenIndicator.visibility = View.GONE

            if (item.fromUserId == userId) {

                seenIndicator.visibility = View.VISIBLE

                if (item.isMessageRead) {

                    seenIndicator.setImageResource(R.drawable.ic_tick_white_2)
                    seenIndicator.background = ContextCompat.getDrawable(context, R.drawable.background_circle_blue_2)

                } else {

                    seenIndicator.setImageResource(R.drawable.ic_tick_white_3)
                    seenIndicator.background = ContextCompat.getDrawable(context, R.drawable.background_border_circle_gray_4)

                }
            }
        }

        // Admin messages always get the letter icon and never load a photo. Other rows load from
        // the CDN only when a photo exists and the ad is ACTIVE or ARCHIVED. If the load fails,
        // error() shows the same no-photo placeholder used in every other case.
        if (!item.isFromAdmin) {

            if (item.adMainPhoto != null && item.adStatus == AdDataStatusEnum.ACTIVE) {

                Glide.with(holder.itemView.context)
                        .load(CDNUrlBuilder().build(item.adMainPhoto))
                        .error(R.drawable.ic_no_photo)
                        .into(holder.itemView.findViewById(R.id.siv_user_conversations_image))

            } else if (item.adStatus == AdDataStatusEnum.ARCHIVED) {

                if (item.adMainPhoto != null) {

                    Glide.with(holder.itemView.context)
                            .load(CDNUrlBuilder().build(item.adMainPhoto))
                            .error(R.drawable.ic_no_photo)
                            .into(holder.itemView.findViewById(R.id.siv_user_conversations_image))

                } else {

                    holder.itemView.findViewById<ImageView>(R.id.siv_user_conversations_image)
                            .setImageResource(R.drawable.ic_no_photo)

                }
            } else {

                holder
                        .itemView
                        .findViewById<ImageView>(R.id.siv_user_conversations_image)
                        .setImageResource(R.drawable.ic_no_photo)

            }

        } else {

            holder
                    .itemView
                    .findViewById<ImageView>(R.id.siv_user_conversations_image)
                    .setImageResource(R.drawable.ic_letter_orange)

        }

        if (item.adTitle != null) {

            adTitle.visibility = View.VISIBLE
            adTitle.text = item.adTitle

        } else {

            adTitle.visibility = View.GONE

        }

        // Any non-ACTIVE status, ARCHIVED included, shows the inactive label. Admin messages never
        // show it.
        if (item.adStatus != AdDataStatusEnum.ACTIVE && !item.isFromAdmin) {

            holder.itemView.findViewById<TextView>(R.id.tv_user_conversations_inactive_label).visibility = View.VISIBLE

        } else {

            holder.itemView.findViewById<TextView>(R.id.tv_user_conversations_inactive_label).visibility = View.GONE

        }

        if (item.isOnline && !item.isFromAdmin) {

            onlineStatusIndicator.visibility = View.VISIBLE

        } else {

            onlineStatusIndicator.visibility = View.GONE

        }

        user.text = item.conversationPartnerAlias

        // The body is parsed as HTML. Legacy mode separates block elements with a blank line.
        lastMessage.text = HtmlCompat.fromHtml(item.lastMessageBody, HtmlCompat.FROM_HTML_MODE_LEGACY)

        dateWhenWasSent.text = item.lastMessageDate

        /**
         * In batch mode the layout is adjusted here, while binding.
         */

        if (isBatchActionsTriggered) {

            /**
             * We reveal the switcher (checkbox).
             */

            holder.itemView.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_batch_selection_conversation).visibility = View.VISIBLE

            /**
             * Next step is to attribute inner layout - touched by the previous action - margin.
             */

            val layout = holder.itemView.findViewById<ConstraintLayout>(R.id.cl_user_conversations_info)

            val par: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT)

            // 125 dp is converted with the system display metrics, so at density 2.0 the start
            // margin is 250 px. This makes room for the revealed switcher. The new params replace
            // the inflated ones for this layout.
            par.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    125f,
                    Resources.getSystem().displayMetrics).toInt()

            layout.layoutParams = par

            // Batch mode hides the make-important row.
            holder.itemView.findViewById<LinearLayout>(R.id.ll_user_conversations_make_important).visibility = View.GONE

        }

        if (!searchResultsList.contains(list[position])) searchResultsList.add(list[position])

        // Listeners are attached on every bind, always with the item now at this position.
        listeners(holder, list[position])

    }

    /**
     * Empties the list and refreshes the views.
     */

    fun clear() {

        list.clear()

        // Every row is gone, so the whole set is refreshed instead of notifying single positions.
        notifyDataSetChanged()

    }

    /**
     * It handles the user interaction.
     */

    private fun listeners(holder: UserConversationsAllViewHolder, data: ConversationsListData) {

        val animations = GenericViewAnimations()

        /**
         * Used in two places.
         */

        val conversationLayout = holder.itemView.findViewById<ConstraintLayout>(R.id.cl_user_conversations_open_conversation)

        /**
         * Opens conversation, a new activity.
         */

        if (conversationLayout != null) {

            // The adapter's enumType is passed, the same for every row, along with this row's ad
            // status.
            conversationLayout.setOnClickListener { openConversation(data.conversationId, enumType, data.adStatus) }

        }

        /**
         * This represents the action MARK AS IMPORTANT.
         */

        val importantLayout = holder.itemView.findViewById<FrameLayout>(R.id.fl_user_conversations_important)

        val importantIcon = holder.itemView.findViewById<ImageView>(R.id.iv_user_conversations_important)

        /**
         * This represents the action DELETE.
         */

        val deletionLayout = holder.itemView.findViewById<FrameLayout>(R.id.fl_user_conversations_delete)

        /**
         * This is the part where we check if the conversation is bookmarked as important.
         */

        if (data.isConversationBookmarked) {

            importantLayout.background = ContextCompat.getDrawable(context, R.drawable.background_circle_orange)

            /**
             * Icon shape adjusting.
             */

            val params: ViewGroup.MarginLayoutParams = importantIcon.layoutParams as ViewGroup.MarginLayoutParams

            // Bookmarked rows get a 10 dp top margin on the icon, for example 30 px at density
            // 3.0.
            params.setMargins(
                    0,
                    TypedValue
                    .applyDimension(
                            TypedValue
                                    .COMPLEX_UNIT_DIP, 10f,
                            context
                            .resources
                            .displayMetrics).toInt(),
                    0,
                    0
            )

            importantIcon.layoutParams = params

        }

        /**
         * MARK AS IMPORTANT, toggles the look of the icon and notifies the communicator.
         */

        importantLayout.setOnClickListener {

            // The branch follows the bound item's flag, and this listener does not change that
            // flag. The bookmarked branch moves the icon up by 30 dp, which is -90 px at density
            // 3.0; toInt() truncates toward zero.
            if (data.isConversationBookmarked) {

                importantLayout.background = ContextCompat.getDrawable(context, R.drawable.background_border_circle_gray_2)

                /**
                 * Icon shape adjusting.
                 */

                val params: ViewGroup.MarginLayoutParams = importantIcon.layoutParams as ViewGroup.MarginLayoutParams

                params.setMargins(
                        0,
                        TypedValue
                            .applyDimension(
                                    TypedValue
                                    .COMPLEX_UNIT_DIP, -30f,
                                    context
                                    .resources
                                    .displayMetrics).toInt(),
                        0,
                        0
                )

                importantIcon.layoutParams = params

            } else {

                importantLayout.background = ContextCompat.getDrawable(context, R.drawable.background_circle_orange)

                /**
                 * Icon shape adjusting.
                 */

                val params: ViewGroup.MarginLayoutParams = importantIcon.layoutParams as ViewGroup.MarginLayoutParams

                params.setMargins(

                        0,
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                10f,
                                context.resources.displayMetrics).toInt(),
                        0, 0)

                importantIcon.layoutParams = params

            }

            // Sends the ids of the rows bound so far, not the current list.
            conversationsListAdapterCommunicatorViewModel.triggerImportant(data.conversationId, searchResultsList)

        }

        /**
         * This is controlled by the enum type we receive.
         */

        if (enumType == ConversationsMenuEnum.TRASH) {

            // In TRASH, delete replaces mark-as-important.
            importantLayout.visibility = View.GONE

            deletionLayout.visibility = View.VISIBLE

            // Deletion starts only once the swipe animation calls back. This adapter does not
            // remove the row from list here.
            deletionLayout.setOnClickListener {

                /**
                 * This triggers the function that sets up a timer for DELETE action.
                 */

                animations.swipeOutDeletionTimerLayout(conversationLayout) {

                    /**
                     * Here we ask the communicator to start the deletion of the conversation.
                     */

                    conversationsListAdapterCommunicatorViewModel.triggerConversationDeletionProcedure(data.conversationId)

                    /**
                     * Refresh the screen after action is complete.
                     */

                    notifyDataSetChanged()

                }
            }
        }

        /**
         * Below are the checkbox events, the checked state of the switcher
         * is passed on to the ViewModel in this class.
         */

        val batchSelectionSwitcher = holder.itemView.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_batch_selection_conversation)

        /**
         * The switcher may be absent from the layout.
         */

        if (batchSelectionSwitcher != null) {

            // One observer per switcher: a new one would replay the last value for the newly bound
            // conversation. The switcher shows this conversation's own selection without notifying.
            val isObserved = switcherToConversationIdMap.containsKey(batchSelectionSwitcher)
            switcherToConversationIdMap[batchSelectionSwitcher] = data.conversationId
            batchSelectionSwitcher.setAllowOnCheckedChangeListenerNotification(false)
            if (checkedConversationIdsList.contains(data.conversationId)) batchSelectionSwitcher.check {} else batchSelectionSwitcher.uncheck {}
            batchSelectionSwitcher.setAllowOnCheckedChangeListenerNotification(true)

            // context must implement LifecycleOwner, or this cast throws. If the switcher has no
            // communicatorViewModel, no observer is registered.
            if (!isObserved) batchSelectionSwitcher
                    .communicatorViewModel
                    ?.isSwitchCompatCheckedMutableLiveData()
                    ?.observe(context as LifecycleOwner) { isClicked ->

                        val conversationId = switcherToConversationIdMap[batchSelectionSwitcher] ?: return@observe

                        if (isClicked) {

                            // The id and counter change only inside the check and uncheck
                            // callbacks. Both values are reported after the branch.
                            batchSelectionSwitcher.check {

                                checkedConversationIdsList.add(conversationId)
                                counter++

                            }

                        } else {

                            batchSelectionSwitcher.uncheck {

                                checkedConversationIdsList.remove(conversationId)
                                counter--

                            }

                        }

                        /**
                         * Pass the count and the selected ids on through the communicatorViewModel.
                         */

                        conversationsListAdapterCommunicatorViewModel.getCount(counter)

                        conversationsListAdapterCommunicatorViewModel.getConversationsIdsList(checkedConversationIdsList)

                    }

        }

    }

    /**
     * Used for opening another activity, ConversationActivity, we provide
     * it the needed parameters.
     */

    private fun openConversation(conversationId: Int, enumType: ConversationsMenuEnum, adStatus: AdDataStatusEnum?) {

        val conversationActivityIntent = Intent(context, ConversationActivity::class.java)

        // The two enums travel as Serializable extras, since Kotlin enum classes are Serializable.
        conversationActivityIntent.putExtra("conversationId", conversationId)
        conversationActivityIntent.putExtra("enumType", enumType)
        conversationActivityIntent.putExtra("adStatus", adStatus)

        // Without FLAG_ACTIVITY_NEW_TASK, starting an activity needs an Activity context.
        context.startActivity(conversationActivityIntent)

    }

    /**
     * Returns the communicator ViewModel used here.
     */

    fun getCommunicatorViewModel() = conversationsListAdapterCommunicatorViewModel

}
