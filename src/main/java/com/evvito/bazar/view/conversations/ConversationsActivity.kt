/*
 * Shows the user's conversations as a ViewPager2 with one page per category, built only after a
 * count request returns the number of conversations in each category. onCreate inflates the layout
 * into a generic stub, adds the top navigation and menu fragments, creates ConversationsViewModel
 * and asks it for counts. The count observer fills the ordered category list and the counter map,
 * rebuilds the pager adapter, restores a requested page, then rebuilds the pagination and
 * mark-and-extras fragments. chosenEnum, currentPage and the communicator view models are shared
 * state that keeps the pager, menu, pagination, batch-actions and list fragments in step. Back
 * presses are handled in a fixed order: close search, then leave batch selection, then leave the
 * screen.
 */
package com.evvito.bazar.view.conversations

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.viewpager2.widget.ViewPager2
import com.evvito.bazar.R
import com.evvito.bazar.entity.LoggedUserSelectedActivityEnum
import com.evvito.bazar.entity.conversations.ConversationsCountData
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.conversations.ConversationsPagerAdapter
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.PaginationFragment
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.view.TopBatchActionsFragment
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.topNavigation.TopNavigationConversationsFragment
import com.evvito.bazar.viewCommunicators.PaginationCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.conversations.ConversationsCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.conversations.ConversationsMarkAndExtrasCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.conversations.ConversationsMenuCommunicatorViewModel
import com.evvito.bazar.viewModel.ConversationsViewModel

class ConversationsActivity : GenericActivity() {

    private lateinit var conversationsViewModel: ConversationsViewModel

    /**
     * Pager positions match indexes in the local activatedEnumList of onCreate, so position 2 is
     * SELLER once counts have loaded.
     */
    internal lateinit var vp2Conversations: ViewPager2

    /**
     * Replaced with a new instance on every refreshMarkAndExtras call; the communicator below is
     * re-read from the newest instance each time.
     */
    private lateinit var conversationsMarkAndExtrasFragment: ConversationsMarkAndExtrasFragment
    private lateinit var conversationsMarkAndExtrasFragmentCommunicatorViewModel: ConversationsMarkAndExtrasCommunicatorViewModel

    /**
     * Assigned when the refresh-layout signal starts batch selection; removing the fragment does
     * not set it back to null.
     */
    private var batchActionsFragment: TopBatchActionsFragment? = null

    /**
     * The currently attached pagination fragment, if any; it is removed and recreated rather than
     * updated.
     */
    private var paginationFragment: PaginationFragment? = null
    /**
     * These are activity-scoped through viewModels() and outlive configuration changes of the
     * activity.
     */
    private val conversationsMenuCommunicatorViewModel: ConversationsMenuCommunicatorViewModel by viewModels()
    private val conversationsCommunicatorViewModel: ConversationsCommunicatorViewModel by viewModels()
    private val paginationCommunicatorViewModel: PaginationCommunicatorViewModel by viewModels()

    /**
     * Starts at ALL to match pager position 0 and is updated in onPageSelected.
     */
    internal var chosenEnum = ConversationsMenuEnum.ALL

    /**
     * One-based page number of the visible category; it goes back to 1 whenever the category
     * changes.
     */
    private var currentPage: Int = 1

    private val stubLoaderFragmentCommunicatorViewModel: StubLoaderFragmentCommunicatorViewModel by viewModels()

    /**
     * Tags used by the back handler to find open fragments with findFragmentByTag.
     */
    private val conversationsSearchFragmentTag = "conversationsSearchFragmentTag"
    private val conversationsMarkAndExtrasFragmentTag = "conversationsMarkAndExtrasFragmentTag"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is already in place while GenericActivity's
        // onCreate runs.
        activityEnum = LoggedUserSelectedActivityEnum.CONVERSATIONS
        super.onCreate(savedInstanceState)

        val fcvHiddenMiddleContainer: FragmentContainerView =
            findViewById(R.id.fcv_hidden_middle_container)
        fcvHiddenMiddleContainer.visibility = View.VISIBLE

        // Null only when the intent has no extras at all; if extras exist without this key,
        // Bundle.getInt returns 0.
        var viewPagerToRecreatePosition: Int? = intent.extras?.getInt("viewPagerToRecreatePosition")
        // Kept apart because viewPagerToRecreatePosition is cleared after first use, while the
        // back handler still needs to know whether the extra was present.
        val originalViewPagerToRecreatePosition = viewPagerToRecreatePosition

        val stubLoaderfragment =
            StubLoaderFragment.newInstance()

        // Added only on a fresh start; after recreation the fragment manager restores the fragment
        // itself.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.fcv_hidden_middle_container, stubLoaderfragment).commit()

        val vsGeneric: ViewStub = findViewById(R.id.vs_generic)
        vsGeneric.layoutResource = R.layout.activity_conversations
        // Later lookups inside the conversations layout go through this inflated view.
        val vsConversationsInflated = vsGeneric.inflate()

        conversationsViewModel =
            ConversationsViewModel(this)

        // se foloseste o Arraylist pt ordine la click triggerview
        val activatedEnumList = ArrayList<ConversationsMenuEnum>()
        // LinkedHashMap keeps the insertion order of the categories, though lookups here are by
        // key.
        val countersHashMap = LinkedHashMap<ConversationsMenuEnum, Int>()

        supportFragmentManager.beginTransaction().add(
            R.id.fcv_top_navigation,
            TopNavigationConversationsFragment.newInstance(
                getString(R.string.conversations_header),
                chosenEnum,
                conversationsSearchFragmentTag = conversationsSearchFragmentTag
            )
        )
            .commit()

        supportFragmentManager.beginTransaction().add(
            R.id.fcv_user_conversations_top_navigation,
            ConversationsMenuFragment.newInstance(conversationsSearchFragmentTag = conversationsSearchFragmentTag)
        )
            .commit()

        val nsvUserConversations: NestedScrollView =
            findViewById(R.id.nsv_user_conversations)

        val fcvUserConversationsTopNavigation: FragmentContainerView =
            vsConversationsInflated.findViewById(R.id.fcv_user_conversations_top_navigation)

        // Posted so it runs after layout, when the menu container has its real height instead of
        // 0.
        fcvUserConversationsTopNavigation
            .post {
                val fcvLayoutParams =
                    fcvHiddenMiddleContainer.layoutParams as ViewGroup.MarginLayoutParams

                // Once the list is scrolled past the menu's height, the hidden middle container
                // sticks to the top; otherwise it sits just below the menu. With a 120px menu,
                // scrollY 150 gives margin 0 and scrollY 80 gives margin 120.
                nsvUserConversations.viewTreeObserver.addOnScrollChangedListener {
                    val topScrollMargin = nsvUserConversations.scrollY

                    if (topScrollMargin > fcvUserConversationsTopNavigation.height && topScrollMargin != 0) {
                        fcvLayoutParams.topMargin = 0
                    } else {
                        fcvLayoutParams.topMargin = fcvUserConversationsTopNavigation.height
                    }
                    fcvHiddenMiddleContainer.layoutParams = fcvLayoutParams

                }

                // Initial offset applied once, before any scroll event arrives.
                fcvLayoutParams.topMargin = fcvUserConversationsTopNavigation.height

                fcvHiddenMiddleContainer.layoutParams = fcvLayoutParams

            }

        // An empty adapter lets the pager run until the counts arrive and a filled adapter
        // replaces it.
        var conversationsPagerAdapter = ConversationsPagerAdapter(
            this,
            ArrayList<ConversationsMenuEnum>()
        )
        vp2Conversations =
            vsConversationsInflated.findViewById(R.id.vp2_user_conversations)
        vp2Conversations.adapter = conversationsPagerAdapter
        // Five categories are added by the count observer, so this limit keeps the other pages
        // alive while one is shown.
        vp2Conversations.offscreenPageLimit = 5

        conversationsViewModel
            .conversationsCountResponseMutableData
            .observe(this) { pair ->
                if (pair.first != null) {
                    val conversationsResponse: ConversationsCountData? = pair.first

                    if (conversationsResponse != null) {
                        // Categories are appended in the fixed order ALL, BUYER, SELLER,
                        // IMPORTANT, TRASH, and that order is the pager order.
                        activatedEnumList.add(ConversationsMenuEnum.ALL)
                        countersHashMap[ConversationsMenuEnum.ALL] = conversationsResponse.all

                        activatedEnumList.add(ConversationsMenuEnum.BUYER)
                        countersHashMap[ConversationsMenuEnum.BUYER] =
                            conversationsResponse.buyer

                        activatedEnumList.add(ConversationsMenuEnum.SELLER)
                        countersHashMap[ConversationsMenuEnum.SELLER] =
                            conversationsResponse.seller

                        activatedEnumList.add(ConversationsMenuEnum.IMPORTANT)
                        countersHashMap[ConversationsMenuEnum.IMPORTANT] =
                            conversationsResponse.important

                        activatedEnumList.add(ConversationsMenuEnum.TRASH)
                        countersHashMap[ConversationsMenuEnum.TRASH] =
                            conversationsResponse.trash

                        // The adapter is swapped whole rather than updated, so the pager recreates
                        // its pages from the new list.
                        conversationsPagerAdapter =
                            ConversationsPagerAdapter(
                                this,
                                activatedEnumList
                            )
                        vp2Conversations.adapter = conversationsPagerAdapter

                        // The requested page is applied only once; clearing it stops later count
                        // emissions from jumping back to it.
                        if (viewPagerToRecreatePosition != null) {
                            vp2Conversations.setCurrentItem(viewPagerToRecreatePosition!!)

                            viewPagerToRecreatePosition = null
                        }

                        refreshPagination(chosenEnum, countersHashMap)

                        refreshMarkAndExtras(chosenEnum, countersHashMap)
                    }

                }
            }

        // Called after the observer is registered so the response has a receiver.
        conversationsViewModel.conversationsCount()


        vp2Conversations
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    val previousEnum = chosenEnum
                    // Position 0 maps to ALL without reading activatedEnumList.
                    chosenEnum =
                        if (position > 0)
                            activatedEnumList[position]
                        else ConversationsMenuEnum.ALL
                    // The page resets only when the category actually changes: on page 3 of BUYER,
                    // swiping to SELLER sets currentPage to 1 and sends triggerPageChange(1);
                    // swiping while already on page 1 sends nothing.
                    if (chosenEnum != previousEnum && currentPage != 1) {
                        currentPage = 1
                        conversationsCommunicatorViewModel.triggerPageChange(currentPage)
                    }

                    // Tells the menu which category is shown so its selection follows a swipe.
                    conversationsMenuCommunicatorViewModel.optionTrigger(chosenEnum)

                    refreshPagination(chosenEnum, countersHashMap)

                    refreshMarkAndExtras(chosenEnum, countersHashMap)

                    super.onPageSelected(position)
                }

            })

        // The reverse direction: a menu choice slides the pager to the first index holding that
        // category.
        conversationsMenuCommunicatorViewModel
            .slideTriggerMutableLiveData
            .observe(this) { conversationsEnum ->
                for (index in 0 until activatedEnumList.size)
                    if (activatedEnumList[index] == conversationsEnum) {
                        vp2Conversations.currentItem = index

                        break
                    }

            }

        // Leaves batch selection: rebuilds the mark-and-extras fragment, re-enables swiping, shows
        // the menu again and slides the hidden top container up by its own height.
        conversationsCommunicatorViewModel
            .reverseRefreshFragmentsMutableLiveData
            .observe(this) {
                refreshMarkAndExtras(chosenEnum, countersHashMap)

                vp2Conversations.isUserInputEnabled = true

                fcvUserConversationsTopNavigation.visibility = View.VISIBLE

                val fcvHiddenTopContainer: FragmentContainerView =
                    findViewById(R.id.fcv_hidden_top_container)

                fcvHiddenTopContainer.animate().translationY(-fcvHiddenTopContainer.height.toFloat())
            }

        conversationsCommunicatorViewModel
            .triggerDisplayMutableLiveData
            .observe(this) {
                // Forwards the display signal from the list side to the stub loader fragment.
                stubLoaderFragmentCommunicatorViewModel
                    .triggerDisplay(it)
            }

        // Replaces the top navigation with a new instance that carries the chosen filter and the
        // current category.
        conversationsCommunicatorViewModel
            .carryFiltersMutableLiveData
            .observe(this) { choice ->
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.fcv_top_navigation,
                        TopNavigationConversationsFragment.newInstance(
                            getString(R.string.conversations_header),
                            chosenEnum,
                            choice,
                            conversationsSearchFragmentTag
                        )
                    )
                    .commit()
            }

        val genericViewAnimations = GenericViewAnimations()

        val genericViewFunctionalities =
            GenericViewFunctionalities()

        genericViewFunctionalities
            .newMessageNotify(this) {
                // Only shows the indicator; a false value leaves its visibility as it is.
                if (it) {
                    findViewById<ImageView>(R.id.iv_new_message_indicator).visibility =
                        View.VISIBLE
                }
            }

        // Back presses are resolved in order: an open search menu first, then batch selection,
        // then leaving the screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val searchMenuFragment: Fragment? = supportFragmentManager.findFragmentByTag(conversationsSearchFragmentTag)

                val markAndExtrasFragment: Fragment? =
                    supportFragmentManager.findFragmentByTag(
                        conversationsMarkAndExtrasFragmentTag
                    )

                // mai intai se verifica daca e deschis vreun meniu pt searches
                if (searchMenuFragment != null) {
                    val fcvSideNavigation: FragmentContainerView =
                        findViewById(R.id.fcv_side_navigation)

                    genericViewAnimations
                        .animateSideNavigation(
                            false,
                            fcvSideNavigation
                        ) {
                            // Removal is done inside the callback given to animateSideNavigation
                            // instead of at once, so the fragment is still there while the panel
                            // slides away.
                            supportFragmentManager.beginTransaction()
                                .remove(searchMenuFragment).commit()
                        }

                    val clGeneric: ConstraintLayout = findViewById(R.id.cl_generic)
                    genericViewAnimations.triggerBackgroundAnimation(
                        R.color.transparent_100_pct_white,
                        clGeneric
                    )
                // apoi se opreste pe refresh
                } else if (markAndExtrasFragment != null && fcvUserConversationsTopNavigation.visibility != View.VISIBLE) {
                    conversationsMarkAndExtrasFragmentCommunicatorViewModel.reverseRefreshLayout()
                // abia apoi se da finish la activitate
                } else if (originalViewPagerToRecreatePosition != null) {
                    val intent = Intent(this@ConversationsActivity, MainActivity::class.java)
                    startActivity(intent)
                    finishAffinity()
                } else
                    finish()
            }

        })
    }

    /**
     * A category without a counter changes nothing. A count of 0 removes any pagination. A count
     * of 1 to 10 removes the old fragment and adds none. Above 10 a new fragment is built with
     * page size 10: 23 conversations give PaginationFragment.newInstance(23, 10, currentPage).
     */
    internal fun refreshPagination(
        enumType: ConversationsMenuEnum,
        countersHashMap: LinkedHashMap<ConversationsMenuEnum, Int>
    ) {
        val content = countersHashMap[enumType]

        if (content != null) {
            if (content > 0) {
                if (paginationFragment != null)
                    supportFragmentManager.beginTransaction().remove(paginationFragment!!).commit()

                if (content > 10) {
                    paginationFragment =
                        PaginationFragment.newInstance(content, 10, currentPage)

                    supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_user_conversations_pagination, paginationFragment!!).commit()

                    // Registered after the fragment is added; the guard inside keeps it to a
                    // single observer.
                    loadPaginationObserver(countersHashMap)

                }
            } else if (paginationFragment != null) {
                supportFragmentManager.beginTransaction().remove(paginationFragment!!).commit()

            }
        }
    }

    private fun loadPaginationObserver(
        countersHashMap: LinkedHashMap<ConversationsMenuEnum, Int>
    ) {
        // refreshPagination runs on every page change, so without this guard each call would add
        // another observer and handle every selection several times.
        if (paginationCommunicatorViewModel.selectedItem.hasObservers()) return

        paginationCommunicatorViewModel
            .selectedItem
            .observe(this) {
                // Stores the page, tells the lists, scrolls to the top and, if a batch-actions
                // fragment exists, leaves batch selection.
                currentPage = it

                conversationsCommunicatorViewModel.triggerPageChange(it)

                val nsvUserConversations: NestedScrollView =
                    findViewById(R.id.nsv_user_conversations)

                nsvUserConversations.scrollY = 0

                // Because batchActionsFragment is never reset to null, this branch also runs after
                // batch selection has already ended once.
                if (batchActionsFragment != null) {
                    refreshMarkAndExtras(chosenEnum, countersHashMap)

                    val fcvUserTopNavigation: FragmentContainerView =
                        findViewById(R.id.fcv_user_conversations_top_navigation)
                    fcvUserTopNavigation.visibility = View.VISIBLE

                    supportFragmentManager.beginTransaction().remove(batchActionsFragment!!).commit()
                }
            }
    }

    /**
     * Rebuilds the mark-and-extras fragment for a category and subscribes to its communicator.
     */
    internal fun refreshMarkAndExtras(
        enumType: ConversationsMenuEnum,
        countersHashMap: LinkedHashMap<ConversationsMenuEnum, Int>
    ) {
        // Committing after the state is saved throws IllegalStateException, so the refresh is
        // skipped in that window.
        if (!supportFragmentManager.isStateSaved) {
            conversationsMarkAndExtrasFragment =
                ConversationsMarkAndExtrasFragment.newInstance(
                    enumType
                )

            // Added under a tag so the back handler can detect it.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fcv_user_conversations_mark_and_extras,
                    conversationsMarkAndExtrasFragment,
                    conversationsMarkAndExtrasFragmentTag
                ).commit()

            markAndFiltersFragmentStartObservers()

            // Reads chosenEnum rather than the enumType argument; a missing or zero count removes
            // any pagination.
            if (countersHashMap[chosenEnum] == null || countersHashMap[chosenEnum] == 0) {
                if (paginationFragment != null)
                    supportFragmentManager.beginTransaction()
                        .remove(paginationFragment!!).commit()
            }
        }
    }

    /**
     * Must run right after conversationsMarkAndExtrasFragment is reassigned, so the observers are
     * attached to that instance's communicator.
     */
    private fun markAndFiltersFragmentStartObservers() {
        conversationsMarkAndExtrasFragmentCommunicatorViewModel =
            conversationsMarkAndExtrasFragment.getCommunicatorViewModel()

        conversationsMarkAndExtrasFragmentCommunicatorViewModel
            .selectExtraMenuMutableLiveData
            .observe(this) {
                // A choice from the extras menu is passed on to the conversation lists.
                conversationsCommunicatorViewModel.refreshChoice(it)
            }

        conversationsMarkAndExtrasFragmentCommunicatorViewModel
            .emptyTrashMutableLiveData
            .observe(this) {
                conversationsCommunicatorViewModel.triggerEmptyTrash()
            }

        // Enters batch selection: hides the menu, swaps the two descriptor layouts, shows a new
        // batch-actions fragment, locks swiping and tells the lists for which category.
        conversationsMarkAndExtrasFragmentCommunicatorViewModel
            .refreshLayoutMutableLiveData
            .observe(this) {
                val fcvUserConversationsTopNavigationContainer: FragmentContainerView =
                    findViewById(R.id.fcv_user_conversations_top_navigation)
                fcvUserConversationsTopNavigationContainer.visibility = View.GONE

                val selectedDescriptor: ConstraintLayout =
                    findViewById(R.id.cl_conversations_mark_and_extras_selected_decline)
                selectedDescriptor.visibility = View.VISIBLE

                val markedDescriptor: ConstraintLayout =
                    findViewById(R.id.cl_conversations_mark_and_extras_select)
                markedDescriptor.visibility = View.GONE

                val previousBatchActionsFragment = batchActionsFragment
                batchActionsFragment =
                    TopBatchActionsFragment.newInstance(
                        adsEnumType = null, conversationsEnumType = chosenEnum
                    )

                // The old batch-actions fragment is removed and the new one added in the same
                // transaction, so at most one is shown.
                supportFragmentManager.beginTransaction().apply {
                    previousBatchActionsFragment?.let { remove(it) }
                }.add(
                    R.id.fcv_hidden_top_container,
                    batchActionsFragment!!
                ).commit()

                // Swiping is locked so the category cannot change while conversations are being
                // marked.
                vp2Conversations.isUserInputEnabled = false

                conversationsCommunicatorViewModel.triggerBatchActions(chosenEnum)
            }

        // Leaves batch selection: restores the menu and descriptors, resets the counter text to
        // the zero-marked string, unlocks swiping, slides the hidden top container up and informs
        // the lists.
        conversationsMarkAndExtrasFragmentCommunicatorViewModel
            .reverseRefreshLayoutMutableLiveData
            .observe(this) {
                val fcvUserConversationsTopNavigationContainer: FragmentContainerView =
                    findViewById(R.id.fcv_user_conversations_top_navigation)
                fcvUserConversationsTopNavigationContainer.visibility = View.VISIBLE

                val selectedDescriptor: ConstraintLayout =
                    findViewById(R.id.cl_conversations_mark_and_extras_selected_decline)
                selectedDescriptor.visibility = View.GONE

                val markedDescriptor: ConstraintLayout =
                    findViewById(R.id.cl_conversations_mark_and_extras_select)
                markedDescriptor.visibility = View.VISIBLE

                val counterTextView: TextView =
                    findViewById(R.id.tv_conversations_mark_and_extras_counter)
                counterTextView.text = getString(R.string.conversations_zero_marked_conversations)

                vp2Conversations.isUserInputEnabled = true

                val fcvHiddenTopContainer: FragmentContainerView =
                    findViewById(R.id.fcv_hidden_top_container)

                fcvHiddenTopContainer.animate().apply {
                    translationY(-fcvHiddenTopContainer.height.toFloat())
                }

                conversationsCommunicatorViewModel.reverseTriggerBatchActions(chosenEnum)
            }

    }

}
