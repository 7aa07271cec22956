/*
 * Runs a conversation command given by its response string. "delete" first opens a centered
 * confirmation popup and dims the screen behind it; only the confirm button sends the command to
 * the view model. Any other string is sent to the view model straight away. The popup's dismiss
 * listener restores the background, and both buttons dismiss the popup before doing anything else,
 * so either choice removes the dim.
 */
package com.evvito.bazar.view.conversations

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import com.evvito.bazar.R

internal class CommandConversationAction(
    private val response: String,
    private val activity: ConversationActivity
): () -> Unit {

    override fun invoke(
    ) {
        when (response) {
            "delete" -> {
                val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                val deleteConfirmationView = inflater.inflate(R.layout.popup_window_conversation_confirmation_deletion, null)

                // Not focusable (last argument false); full screen width, with its height fitted
                // to the inflated layout.
                val deleteConfirmationPopupWindow = PopupWindow(
                    deleteConfirmationView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    false
                )

                val clGeneric = activity.findViewById<ConstraintLayout>(R.id.cl_generic)

                deleteConfirmationPopupWindow.showAtLocation(
                    activity.findViewById<ConstraintLayout>(R.id.cl_generic),
                    Gravity.CENTER,
                    0,
                    0
                )

                // Dims the background while the popup is shown; the dismiss listener below
                // reverses it.
                activity.genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)

                deleteConfirmationPopupWindow.setOnDismissListener {
                    activity.genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
                }

                val dismissDeleteConfirmationPopupWindow = deleteConfirmationView.findViewById<Button>(R.id.b_deletion_rejection)

                dismissDeleteConfirmationPopupWindow.setOnClickListener {
                    deleteConfirmationPopupWindow.dismiss()
                }

                val performActionDeleteConfirmationPopupWindow = deleteConfirmationView.findViewById<Button>(R.id.b_deletion_confirmation)

                performActionDeleteConfirmationPopupWindow.setOnClickListener {
                    // Dismissing first fires the dismiss listener, so the dim is removed before
                    // the command goes out.
                    deleteConfirmationPopupWindow.dismiss()

                    activity.conversationsViewModel.commandConversation(
                        conversationId = activity.conversationId,
                        command = response
                    )
                }
            }
            else -> {
                // Commands other than "delete" need no confirmation and use the same conversation
                // id.
                activity.conversationsViewModel.commandConversation(
                    conversationId = activity.conversationId,
                    command = response
                )
            }
        }
    }

}
