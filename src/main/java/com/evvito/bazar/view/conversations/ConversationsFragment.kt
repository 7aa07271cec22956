/*
 * Shows a user's conversations in two lists, read and unread, for the filter chosen through
 * `newInstance`, and keeps them in step with two view models. `ConversationsViewModel` fetches the
 * data and runs commands, and the fragment reacts to its results. The activity-scoped
 * `ConversationsCommunicatorViewModel` carries paging, search, trash-emptied and batch-mode
 * signals between this fragment and its hosts. Each time a list gets a new
 * `ConversationsListAdapter`, the fragment rewires that adapter's own communicator streams
 * (important toggle, delete, marked count, marked IDs) after dropping the previous adapter's
 * observers. Marked counts and IDs from both lists are combined into one total and one list, which
 * the batch archive and batch important buttons use.
 */
package com.evvito.bazar.view.conversations

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.conversations.ConversationsListData
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.conversations.ConversationsListAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewCommunicators.conversations.ConversationsCommunicatorViewModel
import com.evvito.bazar.viewModel.ConversationsViewModel

@Suppress("UNCHECKED_CAST")
class ConversationsFragment : Fragment(R.layout.fragment_conversations) {
    /**
     * Scoped to the activity, so every fragment of the same activity shares this instance.
     * `triggerDisplay(true)` is sent before every fetch here, and `triggerDisplay(false)` only
     * after a non-null response has been laid out.
     */
    val conversationsCommunicatorViewModel by activityViewModels<ConversationsCommunicatorViewModel>()
    /**
     * Built directly with the view's context in `onViewCreated` rather than through a provider, so
     * each new view gets a fresh instance with no earlier results.
     */
    lateinit var conversationsViewModel: ConversationsViewModel
    private lateinit var currentActivity: FragmentActivity
    private lateinit var rvConversationsRead: RecyclerView
    private lateinit var rvConversationsUnread: RecyclerView
    private lateinit var userConversationsReadListAdapter: ConversationsListAdapter
    private lateinit var userConversationsUnreadListAdapter: ConversationsListAdapter
    /**
     * Set by `newInstance` before the fragment is attached, so `onViewCreated` already sees the
     * chosen menu. It decides the filter string and whether archived conversations are requested.
     */
    private var userConversationsEnum: ConversationsMenuEnum = ConversationsMenuEnum.ALL
    private var currentView: View? = null
    /**
     * Marked totals from the two lists, kept apart so either list can update its part.
     * `markedCounterSum` is always read plus unread, for example 2 + 3 = 5 in the counter text.
     */
    private var markedCounterSum = 0
    private var markedCounterRead = 0
    private var markedCounterUnread = 0
    /**
     * IDs marked in each list. `markedListSum` is rebuilt as the read IDs followed by the unread
     * IDs, and it is the list the batch buttons send.
     */
    private var markedListSum = ArrayList<Int>()
    private var markedListRead = ArrayList<Int>()
    private var markedListUnread = ArrayList<Int>()
    /**
     * Assigned only by the conversations response observer. The `isInitialized` checks elsewhere
     * guard against use before the first response.
     */
    private lateinit var responseRead: ArrayList<ConversationsListData>
    private lateinit var responseUnread: ArrayList<ConversationsListData>
    /**
     * Points at the same list object as `responseRead` or `responseUnread`, or at a list handed
     * over by an adapter's important trigger. Changing an item through it changes that list as
     * well.
     */
    private lateinit var searchResultsList: ArrayList<ConversationsListData>
    /**
     * ID of the conversation whose important toggle was last requested. The toggle response
     * observer looks for it to find the row to update.
     */
    private var currentConversationId = 0
    /**
     * The adapters whose communicator streams are currently observed. They let the next wiring
     * call remove the old observers first.
     */
    private var observedReadListAdapter: ConversationsListAdapter? = null
    private var observedUnreadListAdapter: ConversationsListAdapter? = null
    /**
     * Only the TRASH branch in `onViewCreated` sets this to true. Every fetch passes it along.
     */
    var isArchived = false

    override fun onResume() {
        super.onResume()
        // Asks the kept view to measure and lay out again when the fragment comes back to the
        // foreground.
        currentView?.requestLayout()
    }

    /**
     * Order matters here. Empty adapters are set first, every observer is registered next, and the
     * first fetch comes last, so its response always finds its observer in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentView = view
        currentActivity = requireActivity()
        rvConversationsRead = view.findViewById(R.id.rv_conversations_read)
        rvConversationsRead.layoutManager = LinearLayoutManager(view.context)
        // An empty placeholder adapter, so the RecyclerView has an adapter to lay out before any
        // data arrives.
        rvConversationsRead.adapter = ConversationsListAdapter(
            view.context,
            arrayListOf(),
            userConversationsEnum,
            false
        )
        rvConversationsUnread = view.findViewById(R.id.rv_conversations_unread)
        rvConversationsUnread.layoutManager = LinearLayoutManager(view.context)
        rvConversationsUnread.adapter = ConversationsListAdapter(
            view.context,
            arrayListOf(),
            userConversationsEnum,
            false
        )
        conversationsViewModel = ConversationsViewModel(view.context)
        // Locals captured by all the observer lambdas below. A change made in one observer (page,
        // search) is seen by later fetches. They start again at page 1 with no search each time
        // the view is created.
        var currentPage = 1
        var finalSearch: String? = null

        // The trash view lists archived conversations
        val filters = when (userConversationsEnum) {
            ConversationsMenuEnum.ALL -> ConversationsMenuEnum.getString(ConversationsMenuEnum.ALL)
            ConversationsMenuEnum.BUYER -> ConversationsMenuEnum.getString(ConversationsMenuEnum.BUYER)
            ConversationsMenuEnum.SELLER -> ConversationsMenuEnum.getString(ConversationsMenuEnum.SELLER)
            ConversationsMenuEnum.IMPORTANT -> ConversationsMenuEnum.getString(ConversationsMenuEnum.IMPORTANT)
            // This is the only branch with a side effect. It switches `isArchived` on, so every
            // later fetch in this view asks for archived conversations.
            ConversationsMenuEnum.TRASH -> {
                isArchived = true
                ConversationsMenuEnum.getString(ConversationsMenuEnum.TRASH)
            }
        }

        // A new page number from the shared communicator triggers a fetch of that page. It
        // requests 10 items with the current filter and search text.
        this@ConversationsFragment.conversationsCommunicatorViewModel.currentPageMutableLiveData.observe(
            viewLifecycleOwner
        ) {
            currentPage = it
            conversationsCommunicatorViewModel.triggerDisplay(true)
            conversationsViewModel.getConversationsWithParams(
                currentPage,
                10,
                filters,
                isArchived,
                finalSearch
            )
        }

        // Refetches only when the signal is true. It reuses the current page and filter but passes
        // no search text argument.
        this@ConversationsFragment.conversationsCommunicatorViewModel.emptyTrashMutableLiveData.observe(
            viewLifecycleOwner
        ) {
            if (it) {
                conversationsCommunicatorViewModel.triggerDisplay(true)
                conversationsViewModel.getConversationsWithParams(
                    currentPage,
                    10,
                    filters,
                    isArchived
                )
            }
        }

        // A new search text starts again at page 1. For example, on page 3, searching fetches page
        // 1 filtered by that text.
        this@ConversationsFragment.conversationsCommunicatorViewModel.filtersItemMutableLiveData.observe(
            viewLifecycleOwner
        ) {
            finalSearch = it
            currentPage = 1
            conversationsCommunicatorViewModel.triggerDisplay(true)
            conversationsViewModel.getConversationsWithParams(
                currentPage,
                10,
                filters,
                isArchived,
                finalSearch
            )
        }

        // Batch mode rebuilds each non-empty list with an adapter whose last argument is true,
        // then rewires its observers. A list that was never loaded or is empty keeps its current
        // adapter.
        this@ConversationsFragment.conversationsCommunicatorViewModel.triggerBatchActionsMutableLiveData.observe(
            viewLifecycleOwner
        ) {
            if (this@ConversationsFragment::responseRead.isInitialized) {
                if (responseRead.isNotEmpty()) {
                    userConversationsReadListAdapter = ConversationsListAdapter(
                        view.context,
                        responseRead,
                        userConversationsEnum,
                        true
                    )
                    rvConversationsRead.layoutManager = LinearLayoutManager(view.context)
                    rvConversationsRead.adapter = userConversationsReadListAdapter
                    loadUserConversationsReadListAdapterObservers(
                        view,
                        userConversationsReadListAdapter
                    )
                }
            }
            if (this@ConversationsFragment::responseUnread.isInitialized) {
                if (responseUnread.isNotEmpty()) {
                    userConversationsUnreadListAdapter = ConversationsListAdapter(
                        view.context,
                        responseUnread,
                        userConversationsEnum,
                        true
                    )
                    rvConversationsUnread.layoutManager = LinearLayoutManager(view.context)
                    rvConversationsUnread.adapter = userConversationsUnreadListAdapter
                    loadUserConversationsUnreadListAdapterObservers(
                        view,
                        userConversationsUnreadListAdapter
                    )
                }
            }
        }

        // Leaving batch mode rebuilds both lists in normal mode and notifies the communicator
        // through `refreshLayoutDecline`.
        this@ConversationsFragment.conversationsCommunicatorViewModel.reverseTriggerBatchActionsMutableLiveData.observe(
            viewLifecycleOwner
        ) {
            refreshLayoutDecline(view)
        }

        // `it.first` holds the pair (read list, unread list). When it is null, nothing here runs,
        // so the views and the display flag stay as they were.
        this@ConversationsFragment.conversationsViewModel.conversationsResponseMutableData.observe(
            context as LifecycleOwner
        ) {
            if (it.first != null) {
                if (it.first!!.first.isNotEmpty()) {
                    // The read list gets a new adapter and observer wiring. Its header becomes
                    // visible, and the list is kept for batch mode and refreshes.
                    responseRead = it.first!!.first
                    searchResultsList = responseRead
                    userConversationsReadListAdapter = ConversationsListAdapter(
                        view.context,
                        it.first!!.first,
                        userConversationsEnum,
                        false
                    )
                    rvConversationsRead.layoutManager = LinearLayoutManager(view.context)
                    rvConversationsRead.adapter = userConversationsReadListAdapter
                    view.findViewById<TextView>(R.id.tv_conversations_read).visibility =
                        View.VISIBLE
                    loadUserConversationsReadListAdapterObservers(
                        view,
                        userConversationsReadListAdapter
                    )
                } else {
                    // An empty result still stores a fresh empty list, so the later `isEmpty`
                    // checks and `refreshLayoutDecline` work on an initialized value. The read
                    // observers are not rewired in this case.
                    responseRead = arrayListOf()
                    searchResultsList = responseRead
                    userConversationsReadListAdapter = ConversationsListAdapter(
                        view.context,
                        arrayListOf(),
                        userConversationsEnum,
                        false
                    )
                    rvConversationsRead.layoutManager = LinearLayoutManager(view.context)
                    rvConversationsRead.adapter = userConversationsReadListAdapter
                    view.findViewById<TextView>(R.id.tv_conversations_read).visibility = View.GONE
                }
                if (it.first!!.second.isNotEmpty()) {
                    responseUnread = it.first!!.second
                    // Both unread branches assign `searchResultsList` last. After a response is
                    // handled, it therefore always refers to `responseUnread`.
                    searchResultsList = responseUnread
                    userConversationsUnreadListAdapter = ConversationsListAdapter(
                        view.context,
                        it.first!!.second,
                        userConversationsEnum,
                        false
                    )
                    rvConversationsUnread.layoutManager = LinearLayoutManager(view.context)
                    rvConversationsUnread.adapter = userConversationsUnreadListAdapter
                    view.findViewById<TextView>(R.id.tv_conversations_unread).visibility =
                        View.VISIBLE
                    loadUserConversationsUnreadListAdapterObservers(
                        view,
                        userConversationsUnreadListAdapter
                    )
                } else {
                    responseUnread = arrayListOf()
                    searchResultsList = responseUnread
                    userConversationsUnreadListAdapter = ConversationsListAdapter(
                        view.context,
                        arrayListOf(),
                        userConversationsEnum,
                        false
                    )
                    rvConversationsUnread.layoutManager = LinearLayoutManager(view.context)
                    rvConversationsUnread.adapter = userConversationsUnreadListAdapter
                    view.findViewById<TextView>(R.id.tv_conversations_unread).visibility =
                        View.GONE
                }
                val tvNoMessagesView =
                    view.findViewById<TextView>(R.id.tv_conversations_no_messages)
                val tvUpToSixMonthsView =
                    view.findViewById<TextView>(R.id.tv_conversations_up_to_six_months)
                // The "no messages" and "up to six months" texts appear only when both lists are
                // empty. One non-empty list hides both.
                if (responseRead.isEmpty()) {
                    if (responseUnread.isEmpty()) {
                        tvNoMessagesView.visibility = View.VISIBLE
                        tvUpToSixMonthsView.visibility = View.VISIBLE
                    } else {
                        tvNoMessagesView.visibility = View.GONE
                        tvUpToSixMonthsView.visibility = View.GONE
                    }
                } else {
                    tvNoMessagesView.visibility = View.GONE
                    tvUpToSixMonthsView.visibility = View.GONE
                }
                // Passes the search text used for this result back to the shared communicator.
                this@ConversationsFragment.conversationsCommunicatorViewModel.carryFilters(
                    finalSearch
                )
                // Posted to the unread RecyclerView's message queue, so the display flag turns
                // false only after the new adapters have been set and the pending layout pass can
                // run.
                rvConversationsUnread.post {
                    this@ConversationsFragment.conversationsCommunicatorViewModel.triggerDisplay(
                        false
                    )
                }
            }
        }

        // `it.first` is a pair of the new bookmark state and a message. The scan finds the row
        // whose ID matches `currentConversationId`, sets its flag, and notifies both adapters at
        // that index with the item as payload. It stops at the first match. A null `it.first` with
        // a non-null `it.second` shows only that message.
        this@ConversationsFragment.conversationsViewModel.conversationToggleImportantResponseMutableData.observe(
            context as LifecycleOwner
        ) {
            if (it.first != null) {
                val bookmarkStatus = it.first!!.first
                // Example: with IDs [7, 12, 30] and `currentConversationId` 12, only index 1 is
                // updated. If no ID matches, only the feedback is shown.
                for (index in 0 until searchResultsList.size) {
                    if (searchResultsList[index].conversationId != currentConversationId) {
                        continue
                    }
                    searchResultsList[index].isConversationBookmarked = bookmarkStatus
                    userConversationsReadListAdapter.notifyItemChanged(
                        index,
                        searchResultsList[index]
                    )
                    userConversationsUnreadListAdapter.notifyItemChanged(
                        index,
                        searchResultsList[index]
                    )
                    break
                }
                // Each feedback is added, not replaced, into `fcv_bottom_navigation`, so every
                // response puts a new `BottomFeedbackFragment` there.
                currentActivity.supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(it.first!!.second)
                ).commit()
            } else if (it.second != null) {
                currentActivity.supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(it.second!!)
                ).commit()
            }
        }

        // Result of a single-conversation command, such as the delete sent from the adapters. On
        // success it refetches the current page with the literal filter "trash" and the current
        // `isArchived`, without search text. It then shows the first part of the result as
        // feedback.
        this@ConversationsFragment.conversationsViewModel.commandConversationResponseMutableData.observe(
            context as LifecycleOwner
        ) {
            if (it.first != null) {
                conversationsCommunicatorViewModel.triggerDisplay(true)
                conversationsViewModel.getConversationsWithParams(
                    currentPage,
                    10,
                    "trash",
                    isArchived
                )
                currentActivity.supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(it.first!!.first)
                ).commit()
            } else if (it.second != null) {
                currentActivity.supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(it.second!!)
                ).commit()
            }
        }

        // `it.first` tells whether the batch archive succeeded. On success it refetches with the
        // current page, filter and search, and leaves batch mode. The feedback in `it.second` is
        // shown in both cases and must be non-null.
        conversationsViewModel.batchActionsConversationsResponseMutableData.observe(
            context as LifecycleOwner
        ) {
            if (it.first) {
                conversationsCommunicatorViewModel.triggerDisplay(true)
                conversationsViewModel.getConversationsWithParams(
                    currentPage,
                    10,
                    filters,
                    isArchived,
                    finalSearch
                )
                refreshLayoutDecline(view)
            }
            currentActivity.supportFragmentManager.beginTransaction().add(
                R.id.fcv_bottom_navigation,
                BottomFeedbackFragment.newInstance(it.second!!)
            ).commit()
        }

        // Same flow as the batch archive result, but for toggling important on all marked
        // conversations.
        conversationsViewModel.batchToggleImportantConversationsResponseMutableData.observe(
            context as LifecycleOwner
        ) {
            if (it.first) {
                conversationsCommunicatorViewModel.triggerDisplay(true)
                conversationsViewModel.getConversationsWithParams(
                    currentPage,
                    10,
                    filters,
                    isArchived,
                    finalSearch
                )
                refreshLayoutDecline(view)
            }
            currentActivity.supportFragmentManager.beginTransaction().add(
                R.id.fcv_bottom_navigation,
                BottomFeedbackFragment.newInstance(it.second!!)
            ).commit()
        }

        // The title and image belong to the activity's layout, so they are looked up through
        // `currentActivity` rather than this fragment's view.
        val tvFragmentTitle = currentActivity.findViewById<TextView>(R.id.tv_conversations_title)
        tvFragmentTitle.setTextColor(
            ContextCompat.getColor(
                view.context,
                R.color.orange_1
            )
        )
        tvFragmentTitle.typeface =
            ResourcesCompat.getFont(view.context, R.font.opensans700condensed)
        val ivConversations = currentActivity.findViewById<ImageView>(R.id.iv_conversations_image)
        val genericViewAnimations = GenericViewAnimations()
        genericViewAnimations.animateImage(
            view.context,
            ivConversations,
            R.anim.slide_in_bottom_image_and_slide_out_top_image
        )

        // First fetch, for page 1 with no search text. It is issued only after every observer
        // above is registered.
        conversationsCommunicatorViewModel.triggerDisplay(true)
        conversationsViewModel.getConversationsWithParams(
            currentPage,
            10,
            filters,
            isArchived,
            finalSearch
        )
    }

    /**
     * The four streams below are observed with the view's context as lifecycle owner, not
     * `viewLifecycleOwner`. They stay registered until `releaseAdapterObservers` removes them,
     * which is why the previous read adapter is released first.
     */
    private fun loadUserConversationsReadListAdapterObservers(
        view: View,
        userConversationsReadListAdapter: ConversationsListAdapter
    ) {
        observedReadListAdapter?.let { releaseAdapterObservers(view, it) }
        observedReadListAdapter = userConversationsReadListAdapter
        val communicatorViewModel =
            userConversationsReadListAdapter.getCommunicatorViewModel()

        communicatorViewModel.triggerImportantMutableLiveData.observe(
            view.context as LifecycleOwner
        ) {
            // `it` pairs the conversation ID with a list from the adapter. The ID is stored before
            // the request so the toggle response observer can find the row, and the list becomes
            // the one that observer scans.
            currentConversationId = it.first
            conversationsViewModel.toggleImportant(it.first)
            searchResultsList = it.second
        }

        communicatorViewModel.triggerDeletionProcedureMutableLiveData.observe(
            view.context as LifecycleOwner
        ) {
            // The delete request's result arrives in the `commandConversationResponseMutableData`
            // observer.
            conversationsViewModel.commandConversation(it, "delete")
        }

        communicatorViewModel.mutableCountLiveData.observe(
            view.context as LifecycleOwner
        ) {
            // Only the read part changes here. For example, read 4 and unread 1 give a counter
            // text starting with "5".
            markedCounterRead = it
            sum(it, markedCounterUnread)
            currentActivity.findViewById<TextView>(R.id.tv_conversations_mark_and_extras_counter).text =
                markedCounterSum.toString() + getString(R.string.conversations_marked_conversations)
        }

        communicatorViewModel.mutableConversationsIdsListLiveData.observe(
            view.context as LifecycleOwner
        ) {
            // The button listeners are set again on every change. Because they read
            // `markedListSum` when clicked, they always send the latest merged IDs.
            markedListRead = it
            merge(it, markedListUnread)
            currentActivity.findViewById<LinearLayout>(R.id.ll_top_batch_actions_conversations_batch_archive).setOnClickListener {
                this@ConversationsFragment.conversationsViewModel.batchActionsConversations(
                    markedListSum,
                    "archive"
                )
            }
            currentActivity.findViewById<LinearLayout>(R.id.ll_top_batch_actions_conversations_batch_important).setOnClickListener {
                conversationsViewModel.batchBookmarkToggle(markedListSum)
            }
        }
    }

    /**
     * Mirror of the read wiring for the unread list. Both share `currentConversationId`, the
     * counters, `markedListSum` and the same two batch buttons, so the last listener set wins.
     */
    private fun loadUserConversationsUnreadListAdapterObservers(
        view: View,
        userConversationsUnreadListAdapter: ConversationsListAdapter
    ) {
        // Drops the earlier unread adapter's observers so its streams no longer change shared
        // state.
        observedUnreadListAdapter?.let { releaseAdapterObservers(view, it) }
        observedUnreadListAdapter = userConversationsUnreadListAdapter
        val communicatorViewModel =
            userConversationsUnreadListAdapter.getCommunicatorViewModel()

        communicatorViewModel.triggerImportantMutableLiveData.observe(
            view.context as LifecycleOwner
        ) {
            currentConversationId = it.first
            conversationsViewModel.toggleImportant(it.first)
            searchResultsList = it.second
        }

        communicatorViewModel.triggerDeletionProcedureMutableLiveData.observe(
            view.context as LifecycleOwner
        ) {
            conversationsViewModel.commandConversation(it, "delete")
        }

        communicatorViewModel.mutableCountLiveData.observe(
            view.context as LifecycleOwner
        ) {
            markedCounterUnread = it
            sum(markedCounterRead, it)
            currentActivity.findViewById<TextView>(R.id.tv_conversations_mark_and_extras_counter).text =
                markedCounterSum.toString() + getString(R.string.conversations_marked_conversations)
        }

        communicatorViewModel.mutableConversationsIdsListLiveData.observe(
            view.context as LifecycleOwner
        ) {
            markedListUnread = it
            merge(markedListRead, it)
            currentActivity.findViewById<LinearLayout>(R.id.ll_top_batch_actions_conversations_batch_archive).setOnClickListener {
                this@ConversationsFragment.conversationsViewModel.batchActionsConversations(
                    markedListSum,
                    "archive"
                )
            }
            currentActivity.findViewById<LinearLayout>(R.id.ll_top_batch_actions_conversations_batch_important).setOnClickListener {
                conversationsViewModel.batchBookmarkToggle(markedListSum)
            }
        }
    }

    /**
     * `removeObservers(owner)` drops every observer on these four streams that has this owner, not
     * only the ones added by the load methods.
     */
    private fun releaseAdapterObservers(view: View, adapter: ConversationsListAdapter) {
        val owner = view.context as LifecycleOwner
        val communicatorViewModel = adapter.getCommunicatorViewModel()
        communicatorViewModel.triggerImportantMutableLiveData.removeObservers(owner)
        communicatorViewModel.triggerDeletionProcedureMutableLiveData.removeObservers(owner)
        communicatorViewModel.mutableCountLiveData.removeObservers(owner)
        communicatorViewModel.mutableConversationsIdsListLiveData.removeObservers(owner)
    }

    /**
     * Always adds both parts again, so it is correct whichever list changed. For example, `sum(2,
     * 0)` stores 2.
     */
    private fun sum(readCounter: Int, unreadCounter: Int) {
        markedCounterSum = readCounter + unreadCounter
    }

    /**
     * A new list is built on each call, and duplicates are kept. For example, read [4, 9] and
     * unread [9] give [4, 9, 9].
     */
    private fun merge(readList: ArrayList<Int>, unreadList: ArrayList<Int>) {
        markedListSum = arrayListOf<Int>().apply {
            addAll(readList)
            addAll(unreadList)
        }
    }

    /**
     * Rebuilds both lists from the last stored responses in normal mode and rewires their
     * observers. It skips a list that was never loaded, then signals the shared communicator
     * through `reverseRefreshFragments`.
     */
    private fun refreshLayoutDecline(view: View) {
        if (this::responseRead.isInitialized) {
            userConversationsReadListAdapter = ConversationsListAdapter(
                view.context,
                responseRead,
                userConversationsEnum,
                false
            )
            rvConversationsRead.layoutManager = LinearLayoutManager(view.context)
            rvConversationsRead.adapter = userConversationsReadListAdapter
            loadUserConversationsReadListAdapterObservers(view, userConversationsReadListAdapter)
        }
        if (this::responseUnread.isInitialized) {
            userConversationsUnreadListAdapter = ConversationsListAdapter(
                view.context,
                responseUnread,
                userConversationsEnum,
                false
            )
            rvConversationsUnread.layoutManager = LinearLayoutManager(view.context)
            rvConversationsUnread.adapter = userConversationsUnreadListAdapter
            loadUserConversationsUnreadListAdapterObservers(
                view,
                userConversationsUnreadListAdapter
            )
        }
        conversationsCommunicatorViewModel.reverseRefreshFragments()
    }

    companion object {
        @JvmStatic
        fun newInstance(userConversationsEnum: ConversationsMenuEnum) =
            ConversationsFragment().apply {
                // The menu is set on the new instance before it is returned, so it is in place
                // before `onViewCreated` reads it.
                this.userConversationsEnum = userConversationsEnum
            }
    }
}
