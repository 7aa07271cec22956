/*
 * Runs a new conversation search. It stores the term in the shared Ref, turns the display on,
 * reloads from page 1 with that term, and finally passes the term to the communicator.
 */
package com.evvito.bazar.view.conversations

import kotlin.jvm.internal.Ref

internal class ConversationsSearchHandler(
    private val finalSearch: Ref.ObjectRef<String>,
    private val fragment: ConversationsFragment,
    private val currentPage: Ref.IntRef,
    private val limit: Int,
    private val type: String
) : Function1<String, Unit> {
    override fun invoke(search: String) {
        // Kept in the Ref, so later loads that read it reuse this term.
        finalSearch.element = search
        fragment.conversationsCommunicatorViewModel.triggerDisplay(true)
        // Goes back to page 1 for the new term.
        currentPage.element = 1
        fragment.conversationsViewModel.getConversationsWithParams(
            currentPage.element,
            limit,
            type,
            fragment.isArchived,
            finalSearch.element
        )
        fragment.conversationsCommunicatorViewModel.carryFilters(finalSearch.element)
    }
}
