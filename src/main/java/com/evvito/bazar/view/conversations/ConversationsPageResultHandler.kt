/*
 * Loads a chosen page of conversations. The received number becomes the current page, the display
 * is switched on, and the request reuses the limit, type, archived flag and search term.
 */
package com.evvito.bazar.view.conversations

import kotlin.jvm.internal.Ref

internal class ConversationsPageResultHandler(
    private val currentPage: Ref.IntRef,
    private val fragment: ConversationsFragment,
    private val limit: Int,
    private val type: String,
    private val finalSearch: Ref.ObjectRef<String>
) : Function1<Int, Unit> {
    override fun invoke(response: Int) {
        // Written before the request, so the call below and any other holder of this Ref see the
        // new page.
        this.currentPage.element = response
        fragment.conversationsCommunicatorViewModel.triggerDisplay(true)
        fragment.conversationsViewModel.getConversationsWithParams(
            currentPage.element,
            limit,
            type,
            fragment.isArchived,
            finalSearch.element
        )
    }
}
