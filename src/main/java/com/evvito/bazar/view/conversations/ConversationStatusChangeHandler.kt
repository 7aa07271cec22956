/*
 * Reacts to the result of a conversation command. A non-null first pair means success: its second
 * element names the command and its first is the text for the feedback fragment. A non-null second
 * string on its own is an error text. On success the status-change flag is set, the activity
 * navigates or shows feedback for that command, and the top navigation's back logic runs if its
 * view model is available. On error, only the feedback fragment is shown.
 */
package com.evvito.bazar.view.conversations

import android.content.Intent
import com.evvito.bazar.R
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewCommunicators.topNavigation.TopNavigationConversationCommunicatorViewModel
import kotlin.jvm.internal.Ref

internal class ConversationStatusChangeHandler(
    private val hasChangedStatus: Ref.BooleanRef,
    private val activity: ConversationActivity
): (Pair<Pair<String?, String?>?, String?>) -> Unit {

    override fun invoke(
        result: Pair<Pair<String?, String?>?, String?>
    ) {
        if (
            result.first != null
        ) {
            hasChangedStatus.element = true

            // Commands other than delete, archive and activate still set the flag and trigger the
            // back logic, but change nothing else.
            when (result.first!!.second!!) {
                "delete" -> {
                    // Delete goes back to the conversations list with extra 4 if the conversation
                    // was in TRASH, otherwise 0. finishAffinity then closes this activity and the
                    // activities below it that share its affinity.
                    activity.startActivity(
                        Intent(activity, ConversationsActivity::class.java).also {
                            it.putExtra(
                                "viewPagerToRecreatePosition",
                                if (activity.enumType == ConversationsMenuEnum.TRASH) {
                                    4
                                } else {
                                    0
                                }
                            )
                        }
                    )

                    activity.finishAffinity()
                }
                "archive" -> {
                    activity.supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(result.first!!.first!!))
                        .commit()

                    // Archiving moves the conversation into TRASH, so a later delete from this
                    // screen opens position 4.
                    activity.enumType = ConversationsMenuEnum.TRASH
                }
                "activate" -> {
                    activity.supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(result.first!!.first!!))
                        .commit()

                    // Activating puts it back under ALL, so a later delete opens position 0.
                    activity.enumType = ConversationsMenuEnum.ALL
                }
            }

            // The top navigation view model may not have been assigned yet; skip it in that case
            val topNavigationViewModel: TopNavigationConversationCommunicatorViewModel? = try {
                activity.topNavigationConversationFragmentCommunicatorViewModel
            } catch (e: UninitializedPropertyAccessException) {
                null
            }

            if (
                topNavigationViewModel != null
            ) {
                topNavigationViewModel.backButtonLogic(true)
            }
        } else if (
            result.second != null
        ) {
            activity.supportFragmentManager.beginTransaction()
                .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(result.second!!))
                .commit()
        }
    }

}
