/*
 * Shows one seller's profile screen: the seller's details, their regular and premium ads, a
 * category filter strip, paging, sorting, text search, sharing and following. onCreate inflates
 * the layout into the generic stub and starts loading the user, then wires click handlers and
 * LiveData observers; nearly all later work happens in those callbacks, which send requests
 * through AdsViewModel, FavouritesViewModel and CategoryViewModel and react when the responses
 * come back. Locals declared in onCreate, such as subscriptionId, name and the two ad lists, are
 * captured and reassigned by several callbacks, so each handler sees the latest value. Every
 * filter change rebuilds parametersHashMap, shows the loader over the list and then asks for ads,
 * count and category navigation. The count response rebuilds pagination, and the navigation
 * response rebuilds the category strip, fetching the category tree once if it is still unknown.
 */
package com.evvito.bazar.view.userProfile

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeNavigationTypeEnum
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.NavigationData
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueData.AdIntValueData
import com.evvito.bazar.entity.SealedAdValueData.AdStringValueData
import com.evvito.bazar.entity.SortEnum
import com.evvito.bazar.utils.BazaarFavouriteButtonView
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.userProfile.UserProfileListAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.PaginationFragment
import com.evvito.bazar.view.SortFragment
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.viewCommunicators.PaginationCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.userProfile.UserProfileMoreInformationCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel
import com.evvito.bazar.viewModel.UserViewModel
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * Uses a hidden middle container that holds a StubLoaderFragment as a loading overlay; before each
 * load its top margin is moved so the overlay covers only the ad list area.
 */
class UserProfileActivity : GenericActivity() {

    /**
     * Adapter for the regular ad list. Each ads response replaces it with a new instance, and the
     * favourite toggle observers are then attached to that instance.
     */
    lateinit var userProfileListAdapter: UserProfileListAdapter
    /**
     * Adapter for the premium ad list. It stays uninitialized until a response brings at least one
     * premium ad, which is why startToggleAdToFavouriteObservers checks isInitialized.
     */
    lateinit var userProfilePremiumListAdapter: UserProfileListAdapter
    private val genericViewAnimations = GenericViewAnimations()
    /**
     * Current pagination fragment, kept so the next count response can remove it before adding a
     * fresh one. It is null until the first positive count.
     */
    private var paginationFragment: PaginationFragment? = null
    private val paginationCommunicatorViewModel: PaginationCommunicatorViewModel by viewModels()
    private val userProfileMoreInformationCommunicatorViewModel:
            UserProfileMoreInformationCommunicatorViewModel by viewModels()
    /**
     * Page last chosen in the pagination fragment. It starts at 1 and is passed to new pagination
     * fragments and to sort refreshes.
     */
    private var currentPage: Int = 1
    /**
     * Category whose ads are shown. Id 1 is the value the search button resets to, and it is also
     * the id the 'all categories' chip carries.
     */
    private var currentCategoryId: Int = 1
    private lateinit var hsvCategories: HorizontalScrollView
    /**
     * Ad id of a pending add or remove from the regular list. The add-response observer matches it
     * in searchResultsList and then sets it back to null.
     */
    private var currentAdId: Int? = null
    private var currentFavouriteAdId: Int? = null
    /**
     * adsCount follows every count response. totalAdsCount keeps only the first one, which the
     * 'all categories' chip shows even after filters narrow the result.
     */
    private var adsCount: Int = 0
    private var totalAdsCount: Int = 0
    // Kept off the JVM name getUserId(), which the android-all class path declares hidden on Context.
    @get:JvmName("getProfileUserId") @set:JvmName("setProfileUserId")
    var userId: Int = 0
    lateinit var adsViewModel: AdsViewModel
    lateinit var favouritesViewModel: FavouritesViewModel
    lateinit var categoryViewModel: CategoryViewModel
    /**
     * Category tree once it has loaded. While it is null, the strip builder requests the tree
     * instead of drawing.
     */
    private var categoryTreeRoot: CategoryTreeSerializable? = null
    /**
     * Prevents asking for the tree again while a request is pending. It is set when the request is
     * made and cleared once a tree is present.
     */
    private var hasAlreadyRequiredManualCategoryTreeCreation = false
    lateinit var sortFragment: SortFragment
    /**
     * Holds either 'ad' or 'user', set before a favourite delete so the delete-response observer
     * knows whether to clear an ad's favouriteId or to reset subscriptionId.
     */
    var type: String = ""
    private val genericViewFunctionalities: GenericViewFunctionalities = GenericViewFunctionalities()
    /**
     * True until the first count response arrives, so only that response fills totalAdsCount.
     */
    private var initial = true
    /**
     * Query parameters for the count, navigation and search requests. The map keeps insertion
     * order and is replaced by a new map, not cleared, when a filter changes.
     */
    var parametersHashMap: LinkedHashMap<String, SealedAdValueData<*>> = LinkedHashMap()
    private var sortEnum = SortEnum.DATE
    /**
     * Length of the category route found for the current category. When it is 3, the category
     * strip is not rebuilt.
     */
    private var currentCategoryLevel: Int = 0
    private lateinit var etSearch: EditText
    private lateinit var clGeneric: ConstraintLayout
    private lateinit var fcvSideNavigation: FragmentContainerView
    internal val stubLoaderFragmentCommunicatorViewModel: StubLoaderFragmentCommunicatorViewModel by
    viewModels()
    /**
     * Tag that lets the back callback find the more-information panel in the bottom container.
     */
    private val userProfileMoreInformationFragmentTag = "userProfileMoreInformationFragmentTag"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is already in place while
        // GenericActivity.onCreate runs.
        topNavigationVisibility = false
        super.onCreate(savedInstanceState)
        var nsvScrollYValue = 0
        // This container holds the loader overlay; it is made visible once, and later handlers
        // only move its top margin and toggle the loader through the communicator.
        val fcvHiddenMiddleContainer = findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container)
        fcvHiddenMiddleContainer.visibility = View.VISIBLE
        val stubLoaderFragment = StubLoaderFragment.newInstance()
        // Added only on a fresh start. After recreation the fragment manager restores the loader
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .add(R.id.fcv_hidden_middle_container, stubLoaderFragment)
            .commit()

        // The profile layout is inflated into the generic stub, so its views are found through
        // activityView or through the activity's own lookup.
        val viewStub = findViewById<ViewStub>(R.id.vs_generic)
        viewStub.layoutResource = R.layout.activity_user_profile
        val activityView = viewStub.inflate()
        val clUserProfileUserContent =
            activityView.findViewById<ConstraintLayout>(R.id.cl_user_profile_user_content)
        val clUserProfileSearch = activityView.findViewById<ConstraintLayout>(R.id.cl_user_profile_search)
        val hsvUserProfileSearchCategories =
            activityView.findViewById<HorizontalScrollView>(R.id.hsv_user_profile_search_categories)
        // This is 20dp in pixels. At density 2.0 it gives 40 px.
        val viewsMargins = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
        clGeneric = findViewById(R.id.cl_generic)
        fcvSideNavigation = findViewById(R.id.fcv_side_navigation)

        // dateFrom comes from the launching intent and is read only when extras exist. When it is
        // null, no date_from parameter is sent and no last-online badge is drawn.
        var dateFrom: String? = null
        val extras = intent.extras
        if (extras != null) {
            userId = extras.getInt("userId")
            dateFrom = extras.getString("dateFrom")
        }

        val nsvMain: NestedScrollView = activityView.findViewById(R.id.nsv_user_profile)
        // Records the latest scroll offset, which later handlers use to place the loader overlay,
        // and hides the keyboard on any scroll.
        nsvMain.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            nsvScrollYValue = scrollY
            genericViewFunctionalities.hideKeyboard(this@UserProfileActivity, nsvMain)
        }

        // The top bar changes only when the scroll crosses the 270 px line in either direction, so
        // repeated scroll events on one side don't restart the animations. At exactly 270 nothing
        // changes.
        var topNavigationExpanded = false
        nsvMain.viewTreeObserver.addOnScrollChangedListener {
            val scrollY = nsvMain.scrollY
            if (scrollY > 270 && !topNavigationExpanded) {
                topNavigationExpanded = true
                topNavigationExpandContent()
            } else if (scrollY < 270 && topNavigationExpanded) {
                topNavigationExpanded = false
                topNavigationCompressContent()
            }
        }

        activityView.findViewById<View>(R.id.fcv_user_profile_pagination)

        val bfbvUserProfileFavouriteButton =
            findViewById<BazaarFavouriteButtonView>(R.id.bfbv_user_profile_favourite_button)

        val bfbvUserProfileTopNavigationFavouriteButton =
            findViewById<BazaarFavouriteButtonView>(R.id.bfbv_user_profile_top_navigation_favourite_button)
        etSearch = findViewById(R.id.et_user_profile_search)

        // These values are shared with the more-information panel, the share intent and the
        // favourite handlers. The user data observer fills them in.
        var subscriptionId = 0
        var slogan = ""
        var name = ""
        var avatar = ""
        var userUrl = ""

        // The ads observer reassigns both lists and the favourite observers read them, so they
        // always refer to the last response.
        var searchResultsList = ArrayList<GenericAdListData>()
        var userAdsList = ArrayList<GenericAdListData>()

        val userViewModel = UserViewModel(this)
        categoryViewModel = CategoryViewModel(this)
        favouritesViewModel = FavouritesViewModel(this)
        adsViewModel = AdsViewModel(this)
        userViewModel.getUserById(userId)
        val rvUserProfileAds = findViewById<RecyclerView>(R.id.rv_user_profile_ads)
        val rvUserProfilePremiumAds = findViewById<RecyclerView>(R.id.rv_user_profile_premium_ads)

        hsvCategories = findViewById(R.id.hsv_user_profile_search_categories)
        rvUserProfileAds.layoutManager = LinearLayoutManager(this)
        // The adapters start with empty lists; the first ads response replaces them with filled
        // ones.
        userProfileListAdapter = UserProfileListAdapter(this, arrayListOf())
        rvUserProfileAds.adapter = userProfileListAdapter

        rvUserProfilePremiumAds.layoutManager = LinearLayoutManager(this)
        userProfileListAdapter = UserProfileListAdapter(this, arrayListOf(), true)
        rvUserProfilePremiumAds.adapter = userProfileListAdapter

        val ivUserProfileOrderBy = findViewById<ImageView>(R.id.iv_user_profile_order_by)
        // Each tap creates a new SortFragment, slides it into the side container, dims the
        // background and registers observers on that fragment's communicator. The scroll offset is
        // passed by value, so a later sort places the loader using the offset from the moment the
        // panel was opened.
        ivUserProfileOrderBy.setOnClickListener {
            sortFragment = SortFragment.newInstance(sortEnum, false)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(
                R.id.fcv_side_navigation,
                sortFragment
            ).commit()
            loadSortFragmentObservers(
                fcvHiddenMiddleContainer,
                clUserProfileUserContent,
                clUserProfileSearch,
                hsvUserProfileSearchCategories,
                viewsMargins,
                nsvScrollYValue
            )
            genericViewAnimations.animateSideNavigation(
                true,
                fcvSideNavigation
            ) {
            }
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
        }

        // Observer related start
        userViewModel.userDataResponseMutableDataSerializable.observe(this) {
            // Each time user data arrives, the handler shows it and requests the ads count, the
            // category navigation and the user's ads.
            UserProfileDataHandler(bfbvUserProfileTopNavigationFavouriteButton, bfbvUserProfileFavouriteButton, Ref.IntRef(),
                Ref.ObjectRef<String>().apply { element = dateFrom }, this, Ref.ObjectRef(), Ref.ObjectRef(), Ref.ObjectRef(), Ref.ObjectRef())(it)
            // it.first is the user record or null. Kotlin's toString on a null value gives the
            // text 'null', so slogan, avatar and userUrl hold that text rather than an empty
            // string when a field is missing.
            slogan = it.first?.slogan.toString()
            val username = it.first?.name
            val statusId = it.first?.userProfileStatusData
            // 0 when the user is not followed or no user data came.
            subscriptionId = it.first?.subscriptionId ?: 0
            avatar = it.first?.avatar.toString()
            userUrl = it.first?.userUrl.toString()
            if (username != null) {
                name = username
                findViewById<TextView>(R.id.tv_user_profile_user_name).text = username
                findViewById<TextView>(R.id.tv_user_profile_top_header_title).text = username
            }
            val adTimeAgoValue: String
            // getAdTimeAgoValue yields the text, a tint and an optional drawable. When the
            // drawable is present it is used; otherwise the tint colours the badge.
            if (dateFrom != null) {
                val adTimeParams = UserInfo.getAdTimeAgoValue(dateFrom, this)
                adTimeAgoValue = adTimeParams.first!!
                val color = adTimeParams.second
                val bgDrawable = adTimeParams.third
                findViewById<TextView>(R.id.tv_user_profile_user_last_online)
                    .text = adTimeAgoValue
                val ivBgUserProfileUserLastOnline =
                    findViewById<ImageView>(R.id.iv_user_profile_user_last_online)
                if (bgDrawable != null) {
                    ivBgUserProfileUserLastOnline.setImageResource(bgDrawable)
                } else {
                    ivBgUserProfileUserLastOnline.imageTintList = color
                }
            }
            // Registered users get the 'more' button drawn in white on egyptian_blue.
            if (statusId == UserProfileStatusData.REGISTERED) {
                findViewById<ImageView>(R.id.iv_user_profile_user_more)
                    .setColorFilter(Color.WHITE)
                findViewById<TextView>(R.id.tv_user_profile_user_more)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<LinearLayout>(R.id.ll_user_profile_user_more)
                    .backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.egyptian_blue))

            }
            // A positive subscriptionId means the viewer already follows this user, so both
            // favourite buttons start checked.
            if (subscriptionId > 0) {
                bfbvUserProfileFavouriteButton.check { }
                bfbvUserProfileTopNavigationFavouriteButton.check { }
            }
        }

        val flUserProfileMagnifier = findViewById<FrameLayout>(R.id.fl_user_profile_magnifier)
        // Runs a text search. It resets to page 1 and category 1, fetches ads with the typed
        // query, and sends the count and navigation requests with a fresh parameter map.
        flUserProfileMagnifier.setOnClickListener {
            // The local sortEnum shadows the field and holds its string form for the requests.
            val sortEnum = SortEnum.getString(sortEnum)
            // Example: content 300 px, search bar 120 px, strip 80 px and margins 40 px give 540.
            // Scrolled 200 px, the overlay starts 340 px down; scrolled 600 px, the difference is
            // negative and the margin is clamped to 0.
            val totalScrollHeight = clUserProfileUserContent.height +
                    clUserProfileSearch.height +
                    hsvUserProfileSearchCategories.height +
                    viewsMargins
            val params = fcvHiddenMiddleContainer.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = if ((totalScrollHeight - nsvScrollYValue) < 0) {
                0
            } else {
                (totalScrollHeight - nsvScrollYValue)
            }
            fcvHiddenMiddleContainer.layoutParams = params
            // The loader is shown before the request; the ads observer hides it once results
            // arrive.
            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(true)
            adsViewModel.getAdsByUserId(userId, sortEnum, 1, 1, etSearch.text.toString())

            parametersHashMap = LinkedHashMap()
            parametersHashMap["user_id"] = AdIntValueData(userId)
            parametersHashMap["page"] = AdIntValueData(1)
            parametersHashMap["category_id"] = AdIntValueData(1)
            parametersHashMap["q"] = AdStringValueData(etSearch.text.toString())
            parametersHashMap["sort"] = AdStringValueData(sortEnum)
            currentCategoryId = 1
            if (dateFrom != null) {
                parametersHashMap["date_from"] = AdStringValueData(dateFrom)
            }
            adsViewModel.searchCount(parametersHashMap)
            adsViewModel.searchNavigation(parametersHashMap)
        }

        val clUserProfileUserMore = findViewById<LinearLayout>(R.id.ll_user_profile_user_more)
        clUserProfileUserMore.setOnClickListener {
            // The panel receives the values captured so far by the user data observer. Before that
            // observer has run, they are the empty defaults and subscriptionId is 0.
            val fragment: UserProfileMoreInformationFragment =
                UserProfileMoreInformationFragment.newInstance(name, slogan, userId, subscriptionId, avatar)

            // Uses replace with a tag so the back callback can find and remove the panel.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fcv_bottom_navigation,
                    fragment,
                    userProfileMoreInformationFragmentTag
                )
                .commit()
            val fcvBottomNavigation =
                findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)
            fcvBottomNavigation.setAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.slide_in_from_bottom_to_top
                )
            )
            fcvBottomNavigation.visibility = View.VISIBLE
            // The bottom container is stretched to full size so the panel covers the screen while
            // the background is dimmed.
            fcvBottomNavigation.layoutParams =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            val clGeneric = findViewById<ConstraintLayout>(R.id.cl_generic)
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
        }

        // Both favourite buttons toggle the same subscription and update each other, which keeps
        // the large button and the top-bar copy in step. Delete uses subscriptionId and create
        // uses userId; the new subscriptionId arrives later through
        // userAddedToFavouritesResponseMutableData.
        bfbvUserProfileFavouriteButton.setOnClickListener {
            // Marks the coming delete as an unfollow of the user, for the delete-response
            // observer.
            type = "user"
            val isFavourite = bfbvUserProfileFavouriteButton.getIsChecked()
            if (isFavourite) {
                favouritesViewModel.delete(subscriptionId)
                bfbvUserProfileFavouriteButton.uncheck(false) {
                }
                bfbvUserProfileTopNavigationFavouriteButton.uncheck(true) {
                }
            } else {
                favouritesViewModel.createUser(userId)
                bfbvUserProfileFavouriteButton.check {
                }
                bfbvUserProfileTopNavigationFavouriteButton.check {
                }
            }
        }

        // Mirrors the large button's handler for the copy shown in the collapsed top bar.
        bfbvUserProfileTopNavigationFavouriteButton.setOnClickListener {
            val isFavourite = bfbvUserProfileTopNavigationFavouriteButton.getIsChecked()
            if (isFavourite) {
                favouritesViewModel.delete(subscriptionId)
                bfbvUserProfileFavouriteButton.uncheck(false) {
                }
                bfbvUserProfileTopNavigationFavouriteButton.uncheck(true) {
                }
            } else {
                favouritesViewModel.createUser(userId)
                bfbvUserProfileFavouriteButton.check {
                }
                bfbvUserProfileTopNavigationFavouriteButton.check {
                }
            }
        }

        val ivUserProfileShareButton = findViewById<ImageView>(R.id.iv_user_profile_share_button)
        ivUserProfileShareButton.setOnClickListener {
            // Shares the profile name as the subject and the profile path as the text through the
            // system chooser.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.user_profile_share_prefix) + name
            )
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://classifieds.example$userUrl")
            startActivity(Intent.createChooser(shareIntent, getString(R.string.user_profile_share)))
            // The button stays disabled for 1500 ms so repeated taps are ignored. TimerTask runs
            // on the timer's own thread, so re-enabling goes through runOnUiThread, and cancel
            // ends the timer thread after its single run.
            ivUserProfileShareButton.isEnabled = false
            // Re-enable the share button after a short delay
            val shareTimer = Timer()
            shareTimer.schedule(
                object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            ivUserProfileShareButton.isEnabled = true
                        }
                        shareTimer.cancel()
                    }
                }, 1500
            )
        }

        val llUserProfileBackButton =
            findViewById<LinearLayout>(R.id.ll_user_profile_top_navigation_back_button)
        // Routed through the dispatcher so the callback registered at the end of onCreate handles
        // it, which closes the panel first if it is open.
        llUserProfileBackButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // it.first is the count and it.second an error message. On a count, the text is updated
        // and the pagination fragment is removed and rebuilt with the new total and currentPage. A
        // count of 0 removes paging and hides the category strip.
        adsViewModel.searchCountResponseMutableData.observe(this) {
            if (it.first != null) {
                val searchCount = it.first!!
                findViewById<TextView>(R.id.tv_user_profile_ads_count).text =
                    getString(R.string.user_profile_ads_count_prefix) + searchCount + getString(
                        R.string.user_profile_ads_count_suffix
                    )
                if (initial) {
                    totalAdsCount = searchCount
                }
                initial = false
                adsCount = searchCount

                if (searchCount > 0) {
                    hsvUserProfileSearchCategories.visibility = View.VISIBLE
                    if (paginationFragment != null) {
                        supportFragmentManager.beginTransaction().remove(paginationFragment!!).commit()
                    }
                    paginationFragment = PaginationFragment.newInstance(searchCount, 20, currentPage)
                    supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_user_profile_pagination, paginationFragment!!)
                        .commit()
                } else {
                    if (paginationFragment != null) {
                        supportFragmentManager.beginTransaction().remove(paginationFragment!!).commit()
                    }
                    hsvUserProfileSearchCategories.visibility = View.GONE
                }
            } else if (it.second != null) {
                // An error is shown by adding a feedback fragment to the bottom container.
                supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!))
                    .commit()
            }
        }

        // it.first holds the regular results and the premium list. New adapters are built on every
        // response, so the toggle observers are attached again to the new communicators before the
        // loader is hidden.
        adsViewModel.userAdsResponseMutableData.observe(this) {
            if (it.first != null) {
                searchResultsList = it.first!!.first
                userAdsList = it.first!!.second
                // The premium list is shown, and its adapter created, only when the list has
                // entries.
                if (userAdsList.size > 0) {
                    userProfilePremiumListAdapter = UserProfileListAdapter(this, userAdsList, true)
                    rvUserProfilePremiumAds.adapter = userProfilePremiumListAdapter
                    rvUserProfilePremiumAds.visibility = View.VISIBLE
                } else {
                    rvUserProfilePremiumAds.visibility = View.GONE
                }
                userProfileListAdapter = UserProfileListAdapter(this, searchResultsList)
                rvUserProfileAds.adapter = userProfileListAdapter
                startToggleAdToFavouriteObservers()
                stubLoaderFragmentCommunicatorViewModel.triggerDisplay(false)
            } else if (it.second != null) {
                supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(it.second!!.first)
                ).commit()
            }
        }
        // A loaded tree may narrow parametersHashMap to a second-level category. The navigation
        // request is sent afterward whether the tree or an error came back.
        categoryViewModel.categoryTreeSerializableMutableList.observe(this) {
            if (it.first != null) {
                buildParametersHashMap(it.first!!)
            } else if (it.second != null) {
                supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(
                        it.second!!
                    )
                ).commit()
            }
            adsViewModel.searchNavigation(parametersHashMap)
        }

        // Reacts to a chip in the category strip. Selecting the category already shown does
        // nothing. Otherwise the list is cleared, the parameters are rebuilt for the new category,
        // and ads, count and navigation are requested again.
        genericViewFunctionalities.communicatorViewModel.searchNavigationSelectionMutableLiveData.observe(this) {
            if (currentCategoryId != it.id) {
                currentCategoryId = it.id
                val sortEnumString = SortEnum.getString(sortEnum)
                parametersHashMap = LinkedHashMap()
                parametersHashMap["category_id"] = AdIntValueData(it.id)
                parametersHashMap["user_id"] = AdIntValueData(userId)
                parametersHashMap["q"] = AdStringValueData(etSearch.text.toString())
                parametersHashMap["sort"] = AdStringValueData(sortEnumString)
                parametersHashMap["page"] = AdIntValueData(currentPage)
                currentCategoryId = it.id
                searchResultsList = arrayListOf()
                userProfileListAdapter.communicatorViewModel.triggerClear()
                val totalScrollHeight = clUserProfileUserContent.height +
                        clUserProfileSearch.height +
                        hsvUserProfileSearchCategories.height +
                        viewsMargins
                // In this handler the overlay is placed at the full header height, without
                // subtracting the scroll offset.
                val params = fcvHiddenMiddleContainer.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = totalScrollHeight
                fcvHiddenMiddleContainer.layoutParams = params
                stubLoaderFragmentCommunicatorViewModel.triggerDisplay(true)
                adsViewModel.getAdsByUserId(
                    userId,
                    sortEnumString,
                    1,
                    it.id,
                    etSearch.text.toString()
                )
                if (dateFrom != null) {
                    parametersHashMap["date_from"] = AdStringValueData(dateFrom)
                }
                adsViewModel.searchCount(parametersHashMap)
                adsViewModel.searchNavigation(parametersHashMap)
            }
        }

        // Rebuilds the category strip for currentCategoryId from the returned navigation entries.
        adsViewModel.searchNavigationResponseMutableData.observe(this) {
            if (it.first != null) {
                buildSearchCategoriesHorizontalScrollView(currentCategoryId, it.first!!)
            } else if (it.second != null) {
                supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(
                        it.second!!
                    )
                ).commit()
            }
        }

        // it.first is a triple whose second part is the new favourite id and whose third part is
        // the ad id. If currentAdId is set, the add came from the regular list, so the matching ad
        // gets the favourite id and its row is redrawn. Otherwise the premium row with the
        // returned ad id is redrawn. currentAdId is cleared in both cases.
        favouritesViewModel.adAddedToFavouritesResponseMutableData.observe(this) {
            if (it.first != null) {
                if (currentAdId != null) {
                    for (index in 0..<searchResultsList.size) {
                        val singleAd: GenericAdListData = searchResultsList[index]
                        if (singleAd.id == currentAdId) {
                            searchResultsList[index].favouriteId = it.first!!.second
                            userProfileListAdapter.notifyItemChanged(index, singleAd)
                            currentFavouriteAdId = it.first!!.second
                            break
                        }
                    }
                } else {
                    for (index in 0..<userAdsList.size) {
                        if (userAdsList[index].id == it.first!!.third) {
                            userProfilePremiumListAdapter.notifyItemChanged(index, userAdsList[index])
                            break
                        }
                    }
                }
                currentAdId = null
            } else if (it.second != null) {
                supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(it.second!!.first)
                ).commit()
            }
        }

        // Type 'ad' clears the favouriteId of the ad matching currentAdId. Type 'user' resets
        // subscriptionId to 0 so the next tap follows again. The feedback message then replaces
        // whatever is in the bottom container.
        favouritesViewModel.favouritesDeleteResponseMutableData.observe(this) {
            if (it.first != null) {
                if (type == "ad") {
                    for (index in 0..<searchResultsList.size) {
                        val singleAd: GenericAdListData = searchResultsList[index]
                        if (singleAd.id == currentAdId) {
                            searchResultsList[index].favouriteId = null
                            userProfileListAdapter.notifyItemChanged(index, searchResultsList[index])
                            currentFavouriteAdId = null
                            break
                        }
                    }
                } else if (type == "user") {
                    subscriptionId = 0
                }
                supportFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.first!!.first)
                    )
                    .commit()
            } else if (it.second != null) {
                supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.second!!)
                    )
                    .commit()
            }
        }

        // Stores the new subscription id so the next unfollow deletes that record.
        favouritesViewModel.userAddedToFavouritesResponseMutableData.observe(this) {
            if (it.first != null) {
                supportFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.first!!.first)
                    )
                    .commit()
                subscriptionId = it.first!!.second
            } else if (it.second != null) {
                supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.second!!.first)
                    )
                    .commit()
            }
        }

        // The more-information panel reports subscription changes here. A value of 0 means
        // unfollowed, and both buttons are set to match.
        userProfileMoreInformationCommunicatorViewModel.refreshSubscriptionMutableLiveData.observe(this) {
            subscriptionId = it
            if (it == 0) {
                bfbvUserProfileFavouriteButton.uncheck(false) {
                }
                bfbvUserProfileTopNavigationFavouriteButton.uncheck(true) {
                }
            } else {
                bfbvUserProfileFavouriteButton.check {
                }
                bfbvUserProfileTopNavigationFavouriteButton.check {
                }
            }
        }

        // Handles a page choice. It scrolls to the top, places the loader, requests that page for
        // the current category, sort and query, and then records the page.
        paginationCommunicatorViewModel.selectedItem.observe(this) {
            val nsvUserProfile = findViewById<NestedScrollView>(R.id.nsv_user_profile)
            nsvUserProfile.fullScroll(View.FOCUS_UP)
            searchResultsList = ArrayList()
            val totalScrollHeight = clUserProfileUserContent.height +
                    clUserProfileSearch.height +
                    hsvUserProfileSearchCategories.height +
                    viewsMargins
            val params = fcvHiddenMiddleContainer.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = if ((totalScrollHeight - nsvScrollYValue) < 0) {
                0
            } else {
                (totalScrollHeight - nsvScrollYValue)
            }
            fcvHiddenMiddleContainer.layoutParams = params
            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(true)
            adsViewModel.getAdsByUserId(
                userId,
                SortEnum.getString(sortEnum),
                it,
                currentCategoryId,
                etSearch.text.toString()
            )
            currentPage = it
        }

        favouritesViewModel.updateQueriedAtResponseMutableData.observe(this) {
        }
        // Observer related end

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Back first closes the more-information panel if it is attached, sliding its
            // container out and restoring the background. The activity finishes only when no panel
            // is found.
            override fun handleOnBackPressed() {
                val fragment =
                    supportFragmentManager.findFragmentByTag(userProfileMoreInformationFragmentTag)
                if (fragment != null) {
                    val clGeneric = findViewById<ConstraintLayout>(R.id.cl_generic)
                    genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
                    val fcvBottomNavigation =
                        findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)
                    fcvBottomNavigation.setAnimation(
                        AnimationUtils.loadAnimation(
                            this@UserProfileActivity,
                            R.anim.slide_out_from_top_to_bottom
                        )
                    )
                    fcvBottomNavigation.visibility = View.GONE
                    supportFragmentManager.beginTransaction().remove(fragment).commit()
                } else {
                    finish()
                }
            }
        })
    }

    /**
     * Runs once the page scrolls past the header. It fades the top bar to white, brings in the
     * title, animates the share, favourite and back buttons, and shrinks the large favourite
     * button.
     */
    private fun topNavigationExpandContent() {
        val clUserProfileTopNavigation: ConstraintLayout = findViewById(R.id.cl_user_profile_top_navigation)
        genericViewAnimations.colorAnimation(
            this,
            R.color.transparent_100_pct_white,
            R.color.white,
            clUserProfileTopNavigation
        )
        val tvUserProfileTopHeaderTitle: TextView = findViewById(R.id.tv_user_profile_top_header_title)
        genericViewAnimations.animateTopHeaderTitle(tvUserProfileTopHeaderTitle, true)
        val llUserProfileTopHeaderRightWrapper: LinearLayout =
            findViewById(R.id.ll_user_profile_top_header_right_wrapper)
        genericViewAnimations.animateShareAndFavouriteButton(true, llUserProfileTopHeaderRightWrapper)
        val llUserProfileTopNavigationBackButton: LinearLayout =
            findViewById(R.id.ll_user_profile_top_navigation_back_button)
        genericViewAnimations.animateBackButton(true, llUserProfileTopNavigationBackButton)
        val bfbvUserProfileFavouriteButton: BazaarFavouriteButtonView =
            findViewById(R.id.bfbv_user_profile_favourite_button)
        genericViewAnimations.animateFavouritesButton(
            this,
            bfbvUserProfileFavouriteButton,
            R.anim.add_to_favourites_scale_down
        )
    }

    /**
     * Reverse of topNavigationExpandContent, applied when the page scrolls back above the
     * threshold.
     */
    private fun topNavigationCompressContent() {
        val clUserProfileTopNavigation: ConstraintLayout = findViewById(R.id.cl_user_profile_top_navigation)
        genericViewAnimations.colorAnimation(
            this,
            R.color.white,
            R.color.transparent_100_pct_white,
            clUserProfileTopNavigation
        )
        val tvUserProfileTopHeaderTitle: TextView = findViewById(R.id.tv_user_profile_top_header_title)
        genericViewAnimations.animateTopHeaderTitle(tvUserProfileTopHeaderTitle, false)
        val llUserProfileTopHeaderRightWrapper: LinearLayout =
            findViewById(R.id.ll_user_profile_top_header_right_wrapper)
        genericViewAnimations.animateShareAndFavouriteButton(false, llUserProfileTopHeaderRightWrapper)
        val llUserProfileTopNavigationBackButton: LinearLayout =
            findViewById(R.id.ll_user_profile_top_navigation_back_button)
        genericViewAnimations.animateBackButton(false, llUserProfileTopNavigationBackButton)
        val bfbvUserProfileFavouriteButton: BazaarFavouriteButtonView =
            findViewById(R.id.bfbv_user_profile_favourite_button)
        genericViewAnimations.animateFavouritesButton(
            this,
            bfbvUserProfileFavouriteButton,
            R.anim.add_to_favourites_scale_up
        )
    }

    /**
     * Connects favourite toggles from list rows to FavouritesViewModel. Remove events carry a
     * favourite id and an ad id and set type to 'ad'; add events carry the ad id. It is called
     * after each ads response, because the adapters and their communicators are new each time.
     */
    fun startToggleAdToFavouriteObservers() {
        userProfileListAdapter.communicatorViewModel.removeAdMutableLiveData.observe(this) {
            type = "ad"
            currentFavouriteAdId = it.first
            currentAdId = it.second
            favouritesViewModel.delete(it.first)
        }

        userProfileListAdapter.communicatorViewModel.addAdMutableLiveData.observe(this) {
            currentAdId = it
            favouritesViewModel.createAd(it)
        }

        // The premium adapter is lateinit and exists only after a response with premium ads;
        // without this check, reading it would throw.
        if (this::userProfilePremiumListAdapter.isInitialized) {
            userProfilePremiumListAdapter.communicatorViewModel.removeAdMutableLiveData.observe(this) {
                type = "ad"
                currentFavouriteAdId = it.first
                currentAdId = it.second
                favouritesViewModel.delete(it.first)
            }

            userProfilePremiumListAdapter.communicatorViewModel.addAdMutableLiveData.observe(this) {
                currentFavouriteAdId = it
                favouritesViewModel.createAd(it)
            }
        }
    }

    /**
     * Builds the chip strip: an 'all categories' chip with id 1 and totalAdsCount, then the
     * current category's route, then the child entries from the navigation response. Example: a
     * route of three entries is reversed and its last entry dropped, leaving two chips;
     * currentCategoryLevel becomes 3, so the strip is left as it was. If no route is found, the
     * list stays empty and the level keeps its old value.
     */
    private fun buildSearchCategoriesHorizontalScrollView(
        currentCategoryId: Int,
        searchResultsList: ArrayList<NavigationData>
    ) {
        val navigationArrayList = ArrayList<NavigationData>()
        if (categoryTreeRoot != null) {
            hasAlreadyRequiredManualCategoryTreeCreation = false
            val finalCategoryRoute = categoryTreeRoot!!.findFamilyTreeById(currentCategoryId)
            if (finalCategoryRoute != null) {
                currentCategoryLevel = finalCategoryRoute.size
                navigationArrayList.add(
                    NavigationData(
                        1,
                        getString(R.string.user_profile_all_categories_button),
                        totalAdsCount
                    )
                )
                finalCategoryRoute.reverse()
                if (finalCategoryRoute.size > 2) {
                    finalCategoryRoute.removeLast()
                }
                for (categoryItem in finalCategoryRoute) {
                    navigationArrayList.add(
                        NavigationData(categoryItem.id, categoryItem.name, 0)
                    )
                }
                for (searchElement in searchResultsList) {
                    navigationArrayList.add(
                        NavigationData(
                            searchElement.id,
                            searchElement.label,
                            searchElement.adsCount
                        )
                    )
                }
            }
            if (currentCategoryLevel != 3) {
                genericViewFunctionalities.buildSearchCategories(
                    this,
                    layoutInflater,
                    hsvCategories,
                    navigationArrayList,
                    CategoryTreeNavigationTypeEnum.DEFAULT,
                    R.layout.search_category_selected_list_item,
                    R.layout.search_category_unselected_list_item,
                    currentCategoryId,
                    true,
                    false,
                    false
                )
                genericViewFunctionalities.setSearchCategoriesScrollListener(hsvCategories)
            }
        } else if (!hasAlreadyRequiredManualCategoryTreeCreation) {
            categoryViewModel.getCategoryTree {
                buildParametersHashMap(it)
                adsViewModel.searchNavigation(parametersHashMap)
            }
            hasAlreadyRequiredManualCategoryTreeCreation = true
        }
    }


    /**
     * Registers observers on the new SortFragment's communicator. A close event slides the side
     * panel out and sets its width to 0 after the animation. A selection event stores the sort,
     * updates parametersHashMap, runs a search, and refetches the current page and category with
     * the loader shown.
     */
    private fun loadSortFragmentObservers(
        fcvHiddenMiddleContainer: FragmentContainerView,
        clUserProfileUserContent: ConstraintLayout,
        clUserProfileSearch: ConstraintLayout,
        hsvUserProfileSearchCategories: HorizontalScrollView,
        viewsMargins: Int,
        nsvScrollYValue: Int
    ) {
        sortFragment.getCommunicatorViewModel().triggerCloseMutableLiveData.observe(this) {
            genericViewAnimations.animateSideNavigation(
                false,
                fcvSideNavigation
            ) {
                fcvSideNavigation.layoutParams = ViewGroup.MarginLayoutParams(
                    0,
                    ViewGroup.MarginLayoutParams.FILL_PARENT
                )
            }
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
        }

        sortFragment.getCommunicatorViewModel().triggerSelectionMutableLiveData.observe(this) {
            sortEnum = it
            val sortEnumString = SortEnum.getString(it)
            parametersHashMap["sort"] = AdStringValueData(sortEnumString)
            adsViewModel.search(parametersHashMap)
            val totalScrollHeight = clUserProfileUserContent.height +
                    clUserProfileSearch.height +
                    hsvUserProfileSearchCategories.height +
                    viewsMargins
            val params = fcvHiddenMiddleContainer.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = if ((totalScrollHeight - nsvScrollYValue) < 0) {
                0
            } else {
                (totalScrollHeight - nsvScrollYValue)
            }
            fcvHiddenMiddleContainer.layoutParams = params
            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(true)
            adsViewModel.getAdsByUserId(
                userId,
                sortEnumString,
                currentPage,
                currentCategoryId,
                etSearch.text.toString()
            )
        }
    }

    /**
     * Stores the tree and looks up currentCategoryId. When that category's route has exactly three
     * entries, the map is replaced by one holding only category_id, set to the middle entry, so
     * the next navigation request asks about that category; otherwise the map is left as it is.
     */
    internal fun buildParametersHashMap(categoryTreeSerializable: CategoryTreeSerializable) {
        categoryTreeRoot = categoryTreeSerializable
        val finalCategoryRoute =
            categoryTreeSerializable.findById(currentCategoryId)
        if (finalCategoryRoute != null) {
            val data = categoryTreeRoot!!.findFamilyTreeById(finalCategoryRoute.id)
            if (data != null && data.size == 3) {
                parametersHashMap = LinkedHashMap()
                parametersHashMap["category_id"] = AdIntValueData(data[1].id)
            }
        }
    }
}
