/*
 * Shows the ads of one Friday Bazaar category in a one-column list, a horizontal category bar
 * above it, a page selector and a countdown. onCreate inflates the layout into a stub, registers
 * every observer and only then starts three requests: categories, ads for page 1, and bazaar
 * information. Category data comes from two sources, the Friday Bazaar category tree and a general
 * category tree. The bar is rebuilt only once both have arrived, whichever comes last. A category
 * chosen in the bar or a page chosen in the pager shows a loader over the list and requests ads
 * again. The ads observer hides the loader.
 */
package com.evvito.bazar.view.fridayBazaar

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeNavigationTypeEnum
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.NavigationData
import com.evvito.bazar.entity.fridayBazaar.FridayBazaarCategoryTreeData
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.fridayBazaar.FridayBazaarSearchAdsAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.PaginationFragment
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.view.topNavigation.TopNavigationFridayBazaarFragment
import com.evvito.bazar.viewCommunicators.PaginationCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsFridayBazaarViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Holds the selected category, the page and the data the category bar is built from. Views are
 * found once in onCreate and kept in fields or in locals captured by the observers.
 */
class FridayBazaarSearchActivity : GenericActivity() {
    internal val stubLoaderFragmentCommunicatorViewModel: StubLoaderFragmentCommunicatorViewModel by viewModels()
    private val paginationCommunicatorViewModel: PaginationCommunicatorViewModel by viewModels()
    private val genericViewFunctionalities = GenericViewFunctionalities()
    /**
     * Holds 0 until onCreate reads the intent. It is then replaced on each new selection from the
     * category bar.
     */
    var currentCategoryId = 0
    /**
     * Assigned only by the Friday Bazaar categories observer. The general-tree callbacks check
     * isInitialized before they build anything from it.
     */
    private lateinit var fridayBazaarCategoryTreeData: FridayBazaarCategoryTreeData
    /**
     * Stays null until the general category tree arrives. While it is null,
     * buildSearchCategoriesHorizontalScrollView passes an empty list to the bar.
     */
    private var categoryTreeSerializable: CategoryTreeSerializable? = null
    private lateinit var hsvFridayBazaarSearchCategories: HorizontalScrollView
    private lateinit var tvFridayBazaarAdsCounter: TextView
    /**
     * Ad counter of the last category found in the Friday Bazaar tree. It is passed to each new
     * PaginationFragment and shown on parent-level items in the bar.
     */
    private var categoryAdsCount = 0
    private var paginationFragment: PaginationFragment? = null
    var currentPage = 1
    /**
     * Kept so a running timer can be cancelled before a replacement starts and again in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so it already holds false when the base class's onCreate
        // runs.
        bottomNavigationVisibility = false
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.gray_10)

        val windowInsetsController =
            WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = false
        windowInsetsController.isAppearanceLightNavigationBars = false


        supportActionBar?.hide()

        val flexibleMiddleContainerFragmentContainerView =
            findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container)
        flexibleMiddleContainerFragmentContainerView.visibility = View.VISIBLE


        // Added only on a first launch. After recreation the fragment manager restores its own
        // fragments, and adding them here again would stack duplicates in the containers.
        if (savedInstanceState == null) {
            val stubLoaderFragment = StubLoaderFragment.newInstance(true)
            this.supportFragmentManager.beginTransaction()
                .add(R.id.fcv_hidden_middle_container, stubLoaderFragment)
                .commit()
        }

        if (savedInstanceState == null) {
            this.supportFragmentManager.beginTransaction()
                .add(R.id.fcv_top_navigation, TopNavigationFridayBazaarFragment.newInstance(false))
                .commit()
        }

        val clGeneric = findViewById<ConstraintLayout>(R.id.cl_generic)
        clGeneric.background = ContextCompat.getDrawable(this, R.drawable.background_gradient_gray)

        val vsGeneric = findViewById<ViewStub>(R.id.vs_generic)
        vsGeneric.layoutResource =
            R.layout.activity_friday_bazaar_search //sets the resource that will be inflated
        val inflatedView = vsGeneric!!.inflate()

        // The fallback applies only when the intent has no extras. Bundle.getInt gives 0 when
        // extras exist but lack "categoryId".
        currentCategoryId = this.intent.extras?.getInt("categoryId")?: 1

        val tvFridayBazaarSearchEndCountdownHours =
            inflatedView.findViewById<TextView>(R.id.tv_friday_bazaar_search_end_countdown_hours)
        val tvFridayBazaarSearchEndCountdownMinutes =
            inflatedView.findViewById<TextView>(R.id.tv_friday_bazaar_search_end_countdown_minutes)
        val tvFridayBazaarSearchEndCountdownSeconds =
            inflatedView.findViewById<TextView>(R.id.tv_friday_bazaar_search_end_countdown_seconds)

        val nsvFridayBazaarSearch = inflatedView.findViewById<NestedScrollView>(R.id.nsv_friday_bazaar_search)
        // Local var captured by the scroll listener and the selection observer. It holds the last
        // vertical scroll offset, which is used to place the loader below the visible part of the
        // category bar.
        var nsvScrollYValue = 0
        hsvFridayBazaarSearchCategories = inflatedView.findViewById(R.id.hsv_friday_bazaar_search_categories)
        tvFridayBazaarAdsCounter = inflatedView.findViewById(R.id.tv_friday_bazaar_ads_counter)
        nsvFridayBazaarSearch.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            nsvScrollYValue = scrollY
        }



        val rvFridayBazaarAds = inflatedView.findViewById<RecyclerView>(R.id.rv_friday_bazaar_ads)
        // An empty adapter is attached so the list has one before the first ads response. That
        // response replaces it.
        rvFridayBazaarAds.layoutManager = GridLayoutManager(this, 1)
        rvFridayBazaarAds.adapter = FridayBazaarSearchAdsAdapter(this, arrayListOf())

        val gifImageView = inflatedView.findViewById<ImageView>(R.id.iv_friday_bazaar_search_gif)
        Glide.with(this@FridayBazaarSearchActivity)
            .load(R.drawable.friday_bazaar_gif_small)
            .into(gifImageView)



        val adsFridayBazaarViewModel = AdsFridayBazaarViewModel(this)
        val categoryViewModel = CategoryViewModel(this)
        // The general tree can arrive both through this LiveData and through the getCategoryTree
        // callback below. rebuild is true only for the first tree that arrives after the Friday
        // Bazaar categories are already present. If the categories arrive later, their observer
        // builds the bar instead, so the bar is built once in either order.
        categoryViewModel.categoryTreeSerializableMutableList.observe(this) { response ->
            if (response.first != null) {
                val rebuild = categoryTreeSerializable == null && ::fridayBazaarCategoryTreeData.isInitialized
                categoryTreeSerializable = response.first
                if (rebuild) buildSearchCategoriesHorizontalScrollView(currentCategoryId)
            } else if (response.second != null) {
                // On error, a BottomFeedbackFragment carrying the message is added to the bottom
                // container. The same pattern is used by every observer below.
                val ft = this.supportFragmentManager.beginTransaction()
                ft.add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(response.second!!)).commit()
            }
        }
        categoryViewModel.getCategoryTree {
            val rebuild = categoryTreeSerializable == null && ::fridayBazaarCategoryTreeData.isInitialized
            categoryTreeSerializable = it
            if (rebuild) buildSearchCategoriesHorizontalScrollView(currentCategoryId)
        }



        // Repeated selections of the current id are ignored. The id is assigned before the lookup,
        // so an id missing from the Friday Bazaar tree still becomes current but triggers no
        // request.
        this.genericViewFunctionalities.communicatorViewModel.searchNavigationSelectionMutableLiveData.observe(this) { navigationData ->
            if (currentCategoryId != navigationData.id) {
                currentCategoryId = navigationData.id
                val category = fridayBazaarCategoryTreeData.findById(navigationData.id)
                if (category != null) {
                    currentCategoryId = category.id
                    // A leaf category keeps the current bar, so the user stays on the same row of
                    // siblings.
                    if (category.children.isNotEmpty()) {
                        buildSearchCategoriesHorizontalScrollView(currentCategoryId)
                    }
                    val currentScrollViewHeight = hsvFridayBazaarSearchCategories.height
                    val layoutParams = flexibleMiddleContainerFragmentContainerView.layoutParams as ViewGroup.MarginLayoutParams
                    // Pushes the loader down by the part of the category bar still on screen. For
                    // example, a bar 120 px tall with a scroll offset of 50 gives a margin of 70.
                    // An offset of 200 gives 0, because the margin is never allowed below 0.
                    val updatedMargin = if (currentScrollViewHeight - nsvScrollYValue < 0) 0 else currentScrollViewHeight - nsvScrollYValue
                    layoutParams.topMargin = updatedMargin
                    flexibleMiddleContainerFragmentContainerView.layoutParams = layoutParams
                    this.stubLoaderFragmentCommunicatorViewModel.triggerDisplay(true)

                    tvFridayBazaarAdsCounter.text = this.getString(R.string.search_counter_part_1) + category.counter + this.getString(R.string.search_counter_part_2)
                    // A new category always starts at page 1.
                    adsFridayBazaarViewModel.getFridayBazaarAds(currentCategoryId, 1)
                }
            }
        }

        adsFridayBazaarViewModel.fridayBazaarCategoriesMutableData.observe(this) { response ->
            if (response.first != null) {
                fridayBazaarCategoryTreeData = response.first!!
                this.buildSearchCategoriesHorizontalScrollView(currentCategoryId)
            } else if (response.second != null) {
                val ft = this.supportFragmentManager.beginTransaction()
                ft.add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(response.second!!)).commit()
            }
        }


        // A fresh adapter is created for every response instead of updating the old one. The
        // loader is hidden in both the success and error branches.
        adsFridayBazaarViewModel.fridayBazaarAdsMutableData.observe(this) { adsResponse ->
            if (adsResponse.first != null) {
                rvFridayBazaarAds.layoutManager = GridLayoutManager(this, 1)
                rvFridayBazaarAds.adapter = FridayBazaarSearchAdsAdapter(this, adsResponse.first!!)
            } else if (adsResponse.second != null) {
                val ft = this.supportFragmentManager.beginTransaction()
                ft.add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(adsResponse.second!!)).commit()
            }
            // Posting defers hiding the loader until the RecyclerView's queued work, including
            // laying out the new adapter, has run.
            rvFridayBazaarAds.post {
                this.stubLoaderFragmentCommunicatorViewModel.triggerDisplay(false)
            }
        }


        adsFridayBazaarViewModel.fridayBazaarInformationMutableData.observe(this) { response ->
            if (response.first != null) {

                // The countdown runs only when the first flag of the information is true. The
                // second value is a number of seconds, scaled by 1000 to milliseconds.
                if (response.first!!.first.first) {
                    val millisPerSecond = 1000

                    // Cancelling first stops an earlier timer from writing into the same TextViews
                    // after a repeated information response.
                    countDownTimer?.cancel()
                    countDownTimer = object : CountDownTimer(
                        (response.first!!.first.second * millisPerSecond).toLong(),
                        millisPerSecond.toLong()
                    ) {
                        override fun onTick(millisUntilFinished: Long) {
                            // Splits the remaining time by subtracting each larger unit before
                            // converting the next. For example, 90061000 ms gives 1 day, 1 hour, 1
                            // minute and 1 second.
                            val days =
                                TimeUnit.MILLISECONDS.toDays(
                                    millisUntilFinished
                                )
                            val hours =
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished - TimeUnit.DAYS.toMillis(
                                        days
                                    )
                                )
                            val minutes =
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.HOURS.toMillis(
                                        hours
                                    ) - TimeUnit.DAYS.toMillis(
                                        days
                                    )
                                )
                            // This local seconds is a count of seconds, unlike the outer millisPerSecond (1000 ms) constant.
                            val seconds =
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.MINUTES.toMillis(
                                        minutes
                                    ) - TimeUnit.HOURS.toMillis(
                                        hours
                                    ) - TimeUnit.DAYS.toMillis(
                                        days
                                    )
                                )
                            (tvFridayBazaarSearchEndCountdownHours).text = String.format(
                                Locale.getDefault(),
                                this@FridayBazaarSearchActivity.getString(R.string.countdown_timer_format_hours_text), (hours + days * 24)
                            )
                            (tvFridayBazaarSearchEndCountdownMinutes).text = String.format(
                                Locale.getDefault(),
                                this@FridayBazaarSearchActivity.getString(R.string.countdown_timer_format_minutes_text), minutes
                            )
                            (tvFridayBazaarSearchEndCountdownSeconds).text = String.format(
                                Locale.getDefault(),
                                this@FridayBazaarSearchActivity.getString(R.string.countdown_timer_format_seconds_text), seconds
                            )
                        }

                        override fun onFinish() {

                        }
                    }.start()

                }
            } else if (response.second != null) {
                val ft = this.supportFragmentManager.beginTransaction()
                ft.add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(response.second!!)).commit()
            }
        }


        // Scrolling to the top is why the loader margin here is simply 0: the category bar is
        // fully visible. The page is kept in currentPage and sent with the current category.
        this.paginationCommunicatorViewModel.selectedItem.observe(this) { responseItem ->
            nsvFridayBazaarSearch.fullScroll(View.FOCUS_UP)
            this.currentPage = responseItem

            val layoutParams = flexibleMiddleContainerFragmentContainerView.layoutParams as ViewGroup.MarginLayoutParams
            val updatedMargin = 0
            layoutParams.topMargin = updatedMargin
            flexibleMiddleContainerFragmentContainerView.layoutParams = layoutParams

            this.stubLoaderFragmentCommunicatorViewModel.triggerDisplay(true)
            adsFridayBazaarViewModel.getFridayBazaarAds(currentCategoryId, this.currentPage)
        }

        // Issued after all observers are registered, so no early response is missed.
        adsFridayBazaarViewModel.getFridayBazaarCategories()
        adsFridayBazaarViewModel.getFridayBazaarAds(currentCategoryId, 1)
        adsFridayBazaarViewModel.getFridayBazaarInformation()
    }

    /**
     * Cancelling stops further onTick calls from writing to the views of the destroyed activity.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }


    /**
     * Builds the bar items in this order: an "all categories" entry with id 1 and count 0, then
     * the family tree, then the children of the selected category. Nothing is added unless the
     * general tree is loaded and has a family tree for the id. In that case the bar receives an
     * empty list.
     */
    private fun buildSearchCategoriesHorizontalScrollView(selectedCategoryId: Int) {
        val navigationDataList = arrayListOf<NavigationData>()
        val category = this.fridayBazaarCategoryTreeData.findById(selectedCategoryId)

        if (this.categoryTreeSerializable != null) {
            val familyTree = this.categoryTreeSerializable!!.findFamilyTreeById(selectedCategoryId)
            if (familyTree != null) {
                navigationDataList.add(
                    NavigationData(
                        1,
                        this.getString(R.string.all_categories_text),
                        0
                    )
                )
                if(category != null) {
                    tvFridayBazaarAdsCounter.text = this.getString(R.string.search_counter_part_1) + category.counter + this.getString(R.string.search_counter_part_2)
                    // Updated only when the Friday Bazaar tree contains the id. Otherwise the
                    // previous count stays and is reused below and by the pager.
                    categoryAdsCount = category.counter
                }

                // Reverses the list returned by findFamilyTreeById in place. When more than two
                // entries remain, the last one is dropped. For example, [a, b, c] becomes [c, b,
                // a], then [c, b]. Lists of one or two entries are kept whole.
                familyTree.reverse()

                if (familyTree.size > 2) {
                    familyTree.removeLast()
                }

                for (familyTreeCategory in familyTree) {
                    navigationDataList.add(
                        NavigationData(
                            familyTreeCategory.id,
                            familyTreeCategory.name, if (familyTreeCategory.level == 1) 0 else this.categoryAdsCount
                        )
                    )
                }
                // The pager is rebuilt on every bar rebuild, so its total follows
                // categoryAdsCount. Removal comes first so the container never holds two pagers.
                this.deletePagination()
                createPagination()

                if (category != null) {
                    for (child in category.children) {
                        navigationDataList.add(NavigationData(child.id, child.title, child.counter))
                    }
                }
            }
        }

        // The same selected and unselected item layouts and the FRIDAY_BAZAAR type are used for
        // every rebuild. The scroll listener is set again each time.
        this.genericViewFunctionalities.buildSearchCategories(this, layoutInflater, hsvFridayBazaarSearchCategories,
            navigationDataList, CategoryTreeNavigationTypeEnum.FRIDAY_BAZAAR,
            R.layout.friday_bazaar_search_category_selected_list_item,
            R.layout.friday_bazaar_search_category_unselected_list_item,
            selectedCategoryId, false, true
        )
        this.genericViewFunctionalities.setSearchCategoriesScrollListener(hsvFridayBazaarSearchCategories)
    }



    private fun deletePagination() {
        // Falls back to the fragment manager when the field is null, as after recreation, so a
        // pager restored by the system is found and removed too.
        paginationFragment = paginationFragment
            ?: supportFragmentManager.findFragmentById(R.id.fcv_friday_bazaar_search_pagination) as? PaginationFragment
        if (paginationFragment != null) {
            val fragTransaction = supportFragmentManager.beginTransaction()
            fragTransaction.remove(paginationFragment!!).commit()
        }
    }

    private fun createPagination() {
        // Uses the categoryAdsCount current at call time. The
        // buildSearchCategoriesHorizontalScrollView caller sets that count before calling this
        // method.
        paginationFragment = PaginationFragment.newInstance(
            categoryAdsCount, 40, 1
        )

        val fragTransaction = supportFragmentManager.beginTransaction()
        fragTransaction.add(
            R.id.fcv_friday_bazaar_search_pagination, paginationFragment!!
        ).commit()
    }
}
