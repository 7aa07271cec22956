package com.evvito.bazar.view.conversations

/**
 * Asks the view model to toggle blocking of the activity's current conversation partner.
 */
internal class ToggleBlockUserAction(
    private val activity: ConversationActivity
): () -> Unit {

    override fun invoke(
    ) {
        activity.conversationsViewModel.toggleBlockUser(
            userId = activity.partnerId
        )
    }

}
