package com.evvito.bazar.view.conversations

/**
 * Asks the view model to toggle the important flag of the activity's current conversation.
 */
internal class ToggleImportantAction(
    private val activity: ConversationActivity
): () -> Unit {

    override fun invoke(
    ) {
        activity.conversationsViewModel.toggleImportant(
            conversationId = activity.conversationId
        )
    }

}
