/*
 * On a filter reset, rewinds the shared page counter to 1, turns the display on through the
 * communicator, then reloads with the fixed limit, type and archived flag.
 */
package com.evvito.bazar.view.conversations

import kotlin.jvm.internal.Ref

internal class ConversationsFilterResetHandler(
    private val currentPage: Ref.IntRef,
    private val fragment: ConversationsFragment,
    private val limit: Int,
    private val type: String
) : Function1<Boolean, Unit> {
    override fun invoke(reset: Boolean) {
        currentPage.element = 1
        fragment.conversationsCommunicatorViewModel.triggerDisplay(true)
        fragment.conversationsViewModel.getConversationsWithParams(
            currentPage.element,
            limit,
            type,
            fragment.isArchived
        )
    }
}
