/*
 * Runs the favourites screen, which shows three tabs (ads, searches, users) in a ViewPager2, with
 * a menu fragment, a pagination fragment and a loader fragment around it. onCreate builds the
 * views, wires the communicator view models together and asks FavouritesViewModel for counters.
 * Each counters response is stored and passed to buildPaginationFragment, which swaps in a new
 * PaginationFragment for the current tab. Swipes and menu taps both move the pager, and the page
 * callback then updates the current tab. A deep link can open the searches or users tab, or
 * resolve one favourite into a search or user profile screen.
 */
package com.evvito.bazar.view.favourites

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentContainerView
import androidx.viewpager2.widget.ViewPager2
import com.evvito.bazar.R
import com.evvito.bazar.entity.LoggedUserSelectedActivityEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.entity.favourites.FavouritesCountersSerializable
import com.evvito.bazar.entity.favourites.FavouritesMenuEnum
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.favourites.FavouritesPagerAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.PaginationFragment
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.search.SearchActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.view.userProfile.UserProfileActivity
import com.evvito.bazar.viewCommunicators.PaginationCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.favourites.FavouriteFragmentsCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.favourites.FavouritesMenuFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The current tab and each tab's selected page live in fields, so the page callback, the observers
 * and buildPaginationFragment all read and write the same state.
 */
class FavouritesActivity : GenericActivity() {
    /**
     * Holds the pagination fragment that is attached now, so buildPaginationFragment can remove it
     * before it adds a replacement; null when none has been attached.
     */
    private var paginationFragment: PaginationFragment? = null
    private lateinit var fcvPagination: FragmentContainerView

    private val paginationCommunicatorViewModel: PaginationCommunicatorViewModel by viewModels()
    private val favouriteFragmentsCommunicatorViewModel: FavouriteFragmentsCommunicatorViewModel by viewModels()
    val favouritesMenuFragmentCommunicatorViewModel: FavouritesMenuFragmentCommunicatorViewModel by viewModels()
    private val stubLoaderFragmentCommunicatorViewModel: StubLoaderFragmentCommunicatorViewModel by viewModels()
    private var favouritesMenuEnum: FavouritesMenuEnum = FavouritesMenuEnum.ADS
    /**
     * Remembers the last selected pagination page for each tab, starting at page 1. A rebuilt
     * pagination fragment therefore reopens on that page when the user returns to the tab.
     */
    private val favouritesMenuEnumToPageMap: HashMap<FavouritesMenuEnum, Int> = hashMapOf(
        FavouritesMenuEnum.ADS to 1,
        FavouritesMenuEnum.SEARCHES to 1,
        FavouritesMenuEnum.USERS to 1
    )


    public override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the value is already set while the inherited onCreate
        // runs.
        activityEnum = LoggedUserSelectedActivityEnum.FAVOURITES
        super.onCreate(savedInstanceState)

        val fcvHiddenMiddleContainer = findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container)
        fcvHiddenMiddleContainer.visibility = View.VISIBLE
        val stubLoaderFragment = StubLoaderFragment.newInstance()
        // After recreation the fragment manager restores its fragments itself, so fragments are
        // added only on a first launch; adding them again would stack duplicates.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fcv_hidden_middle_container, stubLoaderFragment)
                .commit()
        }

        val context = this
        val favouritesViewModel = FavouritesViewModel(context)

        val vsGeneric = findViewById<ViewStub>(R.id.vs_generic)
        vsGeneric.layoutResource = R.layout.activity_favourites
        val view = vsGeneric.inflate()

        fcvPagination = view.findViewById(R.id.fcv_favourites_pagination)
        // Finds the pagination fragment restored after recreation, if there is one, so that the
        // next rebuild removes it instead of leaving it in place.
        paginationFragment = supportFragmentManager.findFragmentById(R.id.fcv_favourites_pagination) as? PaginationFragment

        // Stays null until the first counters response arrives. The page callback and the counters
        // observer capture and share this local.
        var favouritesCountersSerializable: FavouritesCountersSerializable? = null

        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.fcv_top_navigation,
                    TopNavigationGenericFragment.newInstance(getString(R.string.favourites_header))
                )
                .commit()

            supportFragmentManager
                .beginTransaction()
                .add(R.id.fcv_favourites_menu, FavouritesMenuFragment.newInstance(favouritesMenuEnum))
                .commit()
        }

        val fcvFavouritesMenu = view.findViewById<FragmentContainerView>(R.id.fcv_favourites_menu)

        // Posted so that it runs after the menu container is laid out and its height is known.
        fcvFavouritesMenu.post {
            val params = fcvHiddenMiddleContainer.layoutParams as ViewGroup.MarginLayoutParams
            val nsvContainer = findViewById<NestedScrollView>(R.id.nsv_favourites)

            nsvContainer.viewTreeObserver.addOnScrollChangedListener {
                val scrollY = nsvContainer.scrollY

                // Once the content is scrolled past the menu, the loader container moves to the
                // top. Otherwise it sits just under the menu. The listener keeps editing the same
                // params object and then requests a new layout.
                if (scrollY > fcvFavouritesMenu.height && scrollY !=0) {
                    params.topMargin = 0
                } else {
                    params.topMargin = fcvFavouritesMenu.height
                }
                fcvHiddenMiddleContainer.requestLayout()
            }

            // Sets the edited params back on the container, so the first margin change takes
            // effect.
            fcvHiddenMiddleContainer.layoutParams = params
        }

        val title = findViewById<TextView>(R.id.tv_favourites_title)
        title.setTextColor(ContextCompat.getColor(context, R.color.orange_1))
        title.typeface = ResourcesCompat.getFont(context, R.font.opensans700condensed)

        val imageView = findViewById<ImageView>(R.id.iv_favourites_image)
        val genericViewAnimations = GenericViewAnimations()
        genericViewAnimations.animateImage(
            context,
            imageView,
            R.anim.slide_in_bottom_image_and_slide_out_top_image
        )

        val viewPager2 = view.findViewById<ViewPager2>(R.id.vp2_favourites)
        viewPager2.adapter = FavouritesPagerAdapter(this)

        // Set to false on the first page selection that is not used to refresh. That selection
        // only syncs the menu, because the counters observer builds the first pagination itself.
        var isInitialPageSelection = true

        viewPager2.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Pager positions map to tabs as 0 ads, 1 searches, 2 users; any other position
                // falls back to ads. The observer of the menu's slide trigger uses the same
                // mapping in reverse.
                favouritesMenuEnum = when(position) {
                    1 -> FavouritesMenuEnum.SEARCHES
                    2 -> FavouritesMenuEnum.USERS
                    else -> FavouritesMenuEnum.ADS
                }
                favouritesMenuFragmentCommunicatorViewModel.optionTrigger(favouritesMenuEnum)

                // Once counters are known, switching tabs rebuilds the pagination from the stored
                // counters without a new request. For example, with searches at 0, moving to
                // position 1 hides the pagination.
                if (favouritesCountersSerializable != null && !isInitialPageSelection) {
                    favouritesMenuFragmentCommunicatorViewModel.refreshCounters(favouritesCountersSerializable!!)
                    buildPaginationFragment(favouritesCountersSerializable!!)
                } else {
                    isInitialPageSelection = false
                }

                super.onPageSelected(position)
            }
        })

        val intent = this.intent
        if (intent != null && intent.extras != null) {
            val extras = intent.extras
            // A missing "showSearches" extra reads as false, so only an explicit true opens the
            // searches tab.
            val showSearches = extras?.getBoolean("showSearches") ?: false
            if (showSearches == true) {
                viewPager2.currentItem = 1
            }
        }

        val uri: Uri? = intent?.data
        uri?.let {
            val uriPath = it.toString()

            // Matching is by substring anywhere in the full URI string, and the checks are tried
            // in order. The first one that matches picks the tab or the view flow.
            if (uriPath.contains("/favorites/search")) {
                viewPager2.currentItem = 1
            } else if (uriPath.contains("/favorites/users")) {
                viewPager2.currentItem = 2
            } else if (uriPath.contains("/favorites/view/")) {
                // For a path ending in "/favorites/view/42?queried_at_epoch_time=1700000000",
                // favouriteId is "42" and dateTime is "1700000000".
                val favouriteIdAndDateTime = uriPath.substringAfter("/favorites/view/")
                val favouriteId = favouriteIdAndDateTime.substringBefore("?queried_at_epoch_time=")
                val dateTime = favouriteIdAndDateTime.substringAfter("?queried_at_epoch_time=")

                // Both parts must parse as Int. An epoch value above Int.MAX_VALUE, or a
                // non-numeric id, makes the link do nothing beyond opening the default tab.
                if (favouriteId.toIntOrNull() != null && dateTime.toIntOrNull() != null) {
                    // The epoch seconds are multiplied by 1000 to get milliseconds, then formatted
                    // as a day string in the device's default locale and time zone.
                    val queriedAtFormattedDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
                        (dateTime.toInt()) * 1000L
                    )

                    // Second step of the lookup: the users request is made only when no favourite
                    // search matched the id. A profile opens only if exactly one user comes back.
                    favouritesViewModel.getAllFavouriteUsersResponseMutableData.observe(this) { it ->
                        val allUsersList = it.first
                        if (allUsersList?.size == 1) {
                            val nextIntent = Intent(this, UserProfileActivity::class.java)
                            nextIntent.putExtra("userId", allUsersList[0].userId)
                            nextIntent.putExtra("dateFrom", queriedAtFormattedDate)
                            startActivity(nextIntent)
                        }
                    }

                    favouritesViewModel.getAllFavouriteSearchesResponseMutableData.observe(this) { it ->
                        val allFavouriteSearchListData = it.first

                        // First step of the lookup. Exactly one search opens SearchActivity with
                        // its parameters plus date_from. An empty or null result falls through to
                        // the users lookup, and more than one result does nothing.
                        if (allFavouriteSearchListData != null && allFavouriteSearchListData.isNotEmpty()) {
                            if (allFavouriteSearchListData.size == 1) {
                                val searchMap = allFavouriteSearchListData[0].searchParameters
                                // Edits the returned parameter map in place, adding the queried
                                // date before it is wrapped and sent on.
                                searchMap["date_from"] =
                                    SealedAdValueData.AdStringValueData(
                                        queriedAtFormattedDate
                                    )

                                val nextIntent = Intent(this, SearchActivity::class.java)
                                nextIntent.putExtra(
                                    "parametersHashMap",
                                    SealedAdValueDataClass(parameters = searchMap)
                                )

                                startActivity(nextIntent)
                            }
                        } else {
                            favouritesViewModel.getFavouriteUsers(null, favouriteId.toInt())
                        }
                    }

                    // Starts the deep-link chain after both observers are registered, so the
                    // response is handled.
                    favouritesViewModel.getFavouriteSearches(null, null, favouriteId.toInt())
                }
            }
        }



        // Menu taps only move the pager. The page callback then updates the current tab, the menu
        // and the pagination.
        favouritesMenuFragmentCommunicatorViewModel.slideTriggerMutableLiveData.observe(this) {
            favouritesMenuEnum = it
            when(favouritesMenuEnum) {
                FavouritesMenuEnum.SEARCHES -> viewPager2.currentItem = 1
                FavouritesMenuEnum.USERS -> viewPager2.currentItem = 2
                else -> viewPager2.currentItem = 0
            }
        }

        paginationCommunicatorViewModel.selectedItem.observe(this) {
            // Stores the chosen page under the tab that is current now, then tells the tab
            // fragments to load it.
            favouritesMenuEnumToPageMap[favouritesMenuEnum] = it
            favouriteFragmentsCommunicatorViewModel.triggerPageChange(favouritesMenuEnum, it)
        }

        // A refresh request from the tab fragments is answered by fetching the counters again; the
        // counters observer then rebuilds the pagination.
        favouriteFragmentsCommunicatorViewModel.triggerPaginationRefreshMutableLiveData.observe(this) {
            favouritesViewModel.getCounters()
        }

        favouriteFragmentsCommunicatorViewModel.triggerDisplayMutableLiveData.observe(this) {
            // Only the visible tab's display events reach the loader, so a tab in the background
            // cannot show or hide it.
            if (favouritesMenuEnum == it.first) {
                stubLoaderFragmentCommunicatorViewModel.triggerDisplay(it.second)
            }
        }

        // The response pairs data with an error message, and data takes priority. When both are
        // null, nothing changes.
        favouritesViewModel.favouritesCountsResponseMutableDataSerializable.observe(this) { it ->
            val favouritesData = it.first
            val errorMessage = it.second

            if (favouritesData != null) {
                // Stored for later tab switches, which rebuild the pagination without another
                // request.
                favouritesCountersSerializable = favouritesData
                fcvPagination.visibility = View.VISIBLE
                buildPaginationFragment(favouritesData)
                favouritesMenuFragmentCommunicatorViewModel.refreshCounters(favouritesData)
            } else if (errorMessage != null) {
                fcvPagination.visibility = View.GONE

                // Shows the error in the bottom navigation container and hides the pagination.
                supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(errorMessage)
                    )
                    .commit()
            }
        }

        // Issued after all observers are registered, so the first counters response is handled.
        favouritesViewModel.getCounters()


        // The indicator is only ever made visible here, never hidden again.
        GenericViewFunctionalities().newMessageNotify(context, { newMessage ->
            if (newMessage) {
                val ivNewMessageIndicator = findViewById<ImageView>(R.id.iv_new_message_indicator)
                ivNewMessageIndicator.visibility = View.VISIBLE
            }
        })

        this.onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // When this activity is the only one in the task, as it can be when opened from a
                // link, MainActivity is started first so that going back does not leave the app.
                if (this@FavouritesActivity.isTaskRoot) {
                    val nextIntent = Intent(this@FavouritesActivity, MainActivity::class.java)
                    startActivity(nextIntent)
                }

                finish()
            }
        })
    }


    /**
     * Replaces the pagination for the current tab using its counter, the fixed page size 10 and
     * that tab's remembered page. For example, on the ads tab with 25 ads, the fragment gets 25,
     * 10 and the stored page.
     */
    private fun buildPaginationFragment(
            favouritesCountersSerializable: FavouritesCountersSerializable
    ) {
        // Committing a transaction after the state is saved throws IllegalStateException, so in
        // that case the pagination is only hidden.
        val isStateSaved = supportFragmentManager.isStateSaved

        // Fragment transactions are only allowed while the state is not saved
        if (!isStateSaved) {
            // Destroy previous instance of the PaginationFragment
            if (paginationFragment != null) {
                supportFragmentManager
                    .beginTransaction()
                    .remove(paginationFragment!!)
                    .commit()
            }

            // Add new instance of the PaginationFragment only if there is at least one element
            if (
                (favouritesMenuEnum == FavouritesMenuEnum.ADS && favouritesCountersSerializable.ads > 0) ||
                (favouritesMenuEnum == FavouritesMenuEnum.SEARCHES && favouritesCountersSerializable.searches > 0) ||
                (favouritesMenuEnum == FavouritesMenuEnum.USERS && favouritesCountersSerializable.users > 0)
                ) {
                // The map is seeded with page 1 for ads, searches and users, so for those tabs the
                // lookup finds a value.
                if (favouritesMenuEnumToPageMap[favouritesMenuEnum] != null) {
                    val selectedPage = favouritesMenuEnumToPageMap[favouritesMenuEnum]
                    val itemsCount = if (favouritesMenuEnum == FavouritesMenuEnum.SEARCHES) {
                        favouritesCountersSerializable.searches
                    } else  if (favouritesMenuEnum == FavouritesMenuEnum.USERS) {
                        favouritesCountersSerializable.users
                    } else {
                        favouritesCountersSerializable.ads
                    }

                    // The new instance replaces the field, so the next rebuild removes this one.
                    paginationFragment = PaginationFragment.newInstance(itemsCount, 10, selectedPage!!)

                    supportFragmentManager
                        .beginTransaction()
                        .add(R.id.fcv_favourites_pagination, paginationFragment!!)
                        .commit()

                    fcvPagination.visibility = View.VISIBLE
                } else {
                    fcvPagination.visibility = View.GONE
                }
            } else {
                fcvPagination.visibility = View.GONE
            }
        } else { // Hide the pagination fragment
            fcvPagination.visibility = View.GONE
        }
    }
}
