/*
 * Builds the Friday Bazaar home screen by styling the system bars, adding a full-screen loader and
 * a top navigation fragment, and inflating the home layout into a view stub. Data loads in two
 * stages: the category tree comes first, and only after it is stored are the Friday Bazaar
 * categories, front-page ads and information requested from AdsFridayBazaarViewModel. Each result
 * arrives as a pair; when the first element is null, the second is handed to a
 * BottomFeedbackFragment, except for front-page ads, where it opens
 * FridayBazaarInformationActivity instead. Ad groups are built in code, one card per map entry. A
 * countdown timer refreshes the remaining-time labels every second until onDestroy cancels it.
 */
package com.evvito.bazar.view.fridayBazaar

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.fridayBazaar.FridayBazaarCategoryTreeData
import com.evvito.bazar.utils.fridayBazaar.FridayBazaarHomeAdsAdapter
import com.evvito.bazar.utils.fridayBazaar.FridayBazaarHomeCategoriesAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.view.topNavigation.TopNavigationFridayBazaarFragment
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.topNavigation.TopNavigationFridayBazaarFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsFridayBazaarViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The front-page ad observer reads categoryTreeSerializable, so the tree must be stored before the
 * ad requests are issued, and both request paths in onCreate do that.
 */
class FridayBazaarHomeActivity : GenericActivity() {
    /**
     * Stays uninitialized until the category tree arrives, and reading it earlier throws
     * UninitializedPropertyAccessException. It is used only to look up ad-group titles by category
     * id.
     */
    private lateinit var categoryTreeSerializable: CategoryTreeSerializable
    /**
     * Activity-scoped through viewModels(). Here it only delivers back-press triggers from the top
     * navigation.
     */
    private val topNavigationFridayBazaarFragmentCommunicatorViewModel: TopNavigationFridayBazaarFragmentCommunicatorViewModel by viewModels()
    /**
     * Activity-scoped through viewModels(). triggerDisplay(false) is called on it once the
     * front-page ad result arrives.
     */
    private val stubLoaderFragmentCommunicatorViewModel: StubLoaderFragmentCommunicatorViewModel by viewModels()
    /**
     * Kept in a field so a new information result can cancel the running timer and onDestroy can
     * stop it.
     */
    private var fridayBazaarEndCountDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so it is already assigned when GenericActivity.onCreate runs.
        bottomNavigationVisibility = false
        // Generic
        super.onCreate(savedInstanceState)
        // Without this flag the window does not draw the system bar backgrounds, so the
        // statusBarColor set below would have no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.gray_10)
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // False asks for light icons on both bars, which suits the dark bar colour set above.
        windowInsetsController.isAppearanceLightStatusBars = false
        windowInsetsController.isAppearanceLightNavigationBars = false
        // Remove default top navigation bar
        supportActionBar?.hide()
        // Create full screen loader
        findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container).visibility = View.VISIBLE
        // After recreation the fragment manager restores existing fragments by itself, and adding
        // them again would stack duplicates.
        if (savedInstanceState == null) {
            // The loader fills the middle container made visible above and stays until the
            // front-page ad observer calls triggerDisplay(false).
            val stubLoaderFragment = StubLoaderFragment.newInstance(true)
            supportFragmentManager.beginTransaction().add(R.id.fcv_hidden_middle_container, stubLoaderFragment)
                .commit()
        }
        // Generic top navigation fragment
        if (savedInstanceState == null) {
            // The same restore rule applies to the top navigation fragment.
            supportFragmentManager.beginTransaction().add(R.id.fcv_top_navigation, TopNavigationFridayBazaarFragment.newInstance(false))
                .commit()
        }
        // Initial
        findViewById<ConstraintLayout>(R.id.cl_generic).background =
            ContextCompat.getDrawable(this, R.drawable.background_gradient_gray)
        // inflate() replaces the stub in the hierarchy and can run only once, so every view below
        // is looked up on the returned view, not on the activity.
        val viewStub: ViewStub = findViewById(R.id.vs_generic)
        viewStub.layoutResource = R.layout.activity_friday_bazaar_home
        val inflated: View = viewStub.inflate()
        // View elements
        // Friday Bazaar end countdown hours textview
        val twFridayBazaarEndCountdownHours: TextView =
            inflated.findViewById(R.id.tv_friday_bazaar_end_countdown_hours)
        // Friday Bazaar end countdown minutes textview
        val twFridayBazaarEndCountdownMinutes: TextView =
            inflated.findViewById(R.id.tv_friday_bazaar_end_countdown_minutes)
        // Friday Bazaar end countdown seconds textview
        val twFridayBazaarEndCountdownSeconds: TextView =
            inflated.findViewById(R.id.tv_friday_bazaar_end_countdown_seconds)
        // Friday Bazaar home ad groups linearlayout
        val llFridayBazaarHomeAdGroups: LinearLayout =
            inflated.findViewById(R.id.ll_friday_bazaar_home_ad_groups)
        // Friday Bazaar home allowed categories recyclerview
        val rvFridayBazaarHomeAllowedCategories: RecyclerView =
            inflated.findViewById(R.id.rv_friday_bazaar_home_allowed_categories)
        // Starts with an empty adapter so the grid is attached before data arrives. The categories
        // observer then replaces both the layout manager and the adapter.
        rvFridayBazaarHomeAllowedCategories.layoutManager = GridLayoutManager(this, 3)
        rvFridayBazaarHomeAllowedCategories.adapter =
            FridayBazaarHomeCategoriesAdapter(this, arrayListOf())
        // Friday Bazaar gif imageview
        val ivFridayBazaarHomeGif: ImageView = inflated.findViewById(R.id.iv_friday_bazaar_home_gif)
        // Glide loads the drawable resource into the image view.
        Glide.with(this).load(R.drawable.friday_bazaar_gif_small).into(ivFridayBazaarHomeGif)
        // View models
        val adsFridayBazaarViewModel = AdsFridayBazaarViewModel(this)
        val categoryViewModel = CategoryViewModel(this)
        // Friday Bazaar observers
        topNavigationFridayBazaarFragmentCommunicatorViewModel.triggerBackPressMutableLiveData.observe(this) {
            // Passes the navigation fragment's trigger to the dispatcher, so registered back
            // callbacks run, or the activity finishes if there are none.
            onBackPressedDispatcher.onBackPressed()
        }
        adsFridayBazaarViewModel.fridayBazaarCategoriesMutableData.observe(this) {
            // Copies the root's children into a new list and swaps in a new three-column grid and
            // adapter instead of changing the existing adapter's data.
            if (it.first != null) {
                val fridayBazaarCategoryTreeDataArrayList: ArrayList<FridayBazaarCategoryTreeData> =
                    arrayListOf()
                it.first!!.children.forEach { fridayBazaarCategoryTreeData ->
                    fridayBazaarCategoryTreeDataArrayList.add(fridayBazaarCategoryTreeData)
                }
                rvFridayBazaarHomeAllowedCategories.layoutManager = GridLayoutManager(this, 3)
                rvFridayBazaarHomeAllowedCategories.adapter = FridayBazaarHomeCategoriesAdapter(
                    this,
                    fridayBazaarCategoryTreeDataArrayList
                )
            } else if (it.second != null) {
                // Each error result adds another feedback fragment to the bottom container;
                // nothing removes an earlier one here.
                supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(it.second!!)
                ).commit()
            }
        }
        // Each map key is a category id, and each value is a pair of a count shown in the header
        // and the ad list given to the group's adapter.
        adsFridayBazaarViewModel.fridayBazaarFrontPageAdMutableData.observe(this) {
            if (it.first != null) {
                // Groups are appended to llFridayBazaarHomeAdGroups in map iteration order, and
                // this observer does not clear groups added by an earlier emission.
                it.first!!.entries.forEach { (key, value) ->
                    val categoryTree: CategoryTreeSerializable? =
                        categoryTreeSerializable.findById(key)
                    // Ad group
                    val constraintLayout = ConstraintLayout(this)
                    val constraintLayoutParams =
                        ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                        )
                    // Converts 20 dp to pixels and truncates. At a density of 2.0 this gives 40
                    // px, and at 1.5 it gives 30 px.
                    constraintLayoutParams.bottomMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20F, resources.displayMetrics
                    ).toInt()
                    // The title and counter constraints reference this id to pin themselves to the
                    // card's edges, so it must be set before those constraints are built.
                    constraintLayout.id = View.generateViewId()
                    constraintLayout.layoutParams = constraintLayoutParams
                    // Ad group header title
                    val textViewTitle = TextView(this)
                    val textViewTitleParams =
                        ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                        )
                    textViewTitleParams.startToStart = constraintLayout.id
                    textViewTitleParams.topToTop = constraintLayout.id
                    // The grid below uses topToBottom on this id, so the title needs its own
                    // generated id.
                    textViewTitle.id = View.generateViewId()
                    // If findById finds no category for the key, the header shows an empty title
                    // but keeps its click action.
                    textViewTitle.text = categoryTree?.name ?: ""
                    textViewTitle.layoutParams = textViewTitleParams
                    textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F)
                    // This value is in raw pixels, so the title's visual width cap changes with
                    // screen density.
                    textViewTitle.maxWidth = 500
                    textViewTitle.setTypeface(
                        ResourcesCompat.getFont(this, R.font.opensans700),
                        Typeface.NORMAL
                    )
                    textViewTitle.setTextColor(ContextCompat.getColor(this, R.color.yellow_1))
                    textViewTitle.setPadding(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            20F,
                            this.resources.displayMetrics
                        ).toInt(), 0, 0, 0
                    )
                    // Opens the search screen filtered to this group's category id. The counter
                    // sets the same action.
                    textViewTitle.setOnClickListener {
                        val fridayBazaarSearchActivityIntent = Intent(this, FridayBazaarSearchActivity::class.java)
                        fridayBazaarSearchActivityIntent.putExtra("categoryId", key)
                        this.startActivity(fridayBazaarSearchActivityIntent)
                    }
                    constraintLayout.addView(textViewTitle)
                    // Ad group header counter
                    val textViewCounter = TextView(this)
                    val textViewCounterParams =
                        ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                        )
                    textViewCounterParams.endToEnd = constraintLayout.id
                    textViewCounterParams.topToTop = constraintLayout.id
                    textViewCounter.layoutParams = textViewCounterParams
                    // The count is followed by a localized suffix from resources, so a count of 12
                    // shows as "12" plus that suffix.
                    textViewCounter.text = value.first.toString()
                            .plus(getString(R.string.friday_bazaar_home_specific_category_header_counter_text))
                    textViewCounter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                    textViewCounter.setTypeface(
                        ResourcesCompat.getFont(this, R.font.opensans300),
                        Typeface.NORMAL
                    )
                    textViewCounter.setTextColor(ContextCompat.getColor(this, R.color.yellow_1))
                    textViewCounter.setPadding(
                        0, 0, TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            20F,
                            this.resources.displayMetrics
                        ).toInt(), 0
                    )
                    // The !! on the next line throws if the resource cannot be loaded.
                    val textViewCounterDrawableEnd =
                        ContextCompat.getDrawable(this, R.drawable.ic_right_arrow_yellow)
                    // setCompoundDrawables draws the drawable at its current bounds, so without
                    // setBounds the arrow would have zero size. Here it is a 20 dp square.
                    textViewCounterDrawableEnd!!.setBounds(
                        0,
                        0,
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            20F,
                            this.resources.displayMetrics
                        ).toInt(),
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            20F,
                            this.resources.displayMetrics
                        ).toInt()
                    )
                    textViewCounter.setCompoundDrawables(null, null, textViewCounterDrawableEnd, null)
                    // Pixels again, so the gap between the text and the arrow varies with density.
                    textViewCounter.compoundDrawablePadding = 30
                    textViewCounter.setOnClickListener {
                        val fridayBazaarSearchActivityIntent = Intent(this, FridayBazaarSearchActivity::class.java)
                        fridayBazaarSearchActivityIntent.putExtra("categoryId", key)
                        this.startActivity(fridayBazaarSearchActivityIntent)
                    }
                    constraintLayout.addView(textViewCounter)
                    // Ad group results
                    val recyclerView = RecyclerView(this)
                    val recyclerViewParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    )
                    // The grid is anchored under the title only, not under the counter.
                    recyclerViewParams.topToBottom = textViewTitle.id
                    recyclerViewParams.topMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        20F,
                        this.resources.displayMetrics
                    ).toInt()
                    recyclerViewParams.startToStart = constraintLayout.id
                    recyclerViewParams.endToEnd = constraintLayout.id
                    recyclerViewParams.bottomToBottom = constraintLayout.id
                    recyclerView.layoutParams = recyclerViewParams
                    // Two-column grid of this category's ads.
                    recyclerView.layoutManager = GridLayoutManager(this, 2)
                    recyclerView.adapter = FridayBazaarHomeAdsAdapter(this, value.second)
                    // Turning off nested scrolling leaves scrolling to the parent hierarchy
                    // instead of this inner grid.
                    recyclerView.isNestedScrollingEnabled = false
                    constraintLayout.addView(recyclerView)
                    llFridayBazaarHomeAdGroups.addView(constraintLayout)
                }
            } else if (it.second != null) {
                // A failed front-page ad load sends the user to the information screen and
                // finishes this one.
                val fridayBazaarInformationActivityIntent = Intent(this, FridayBazaarInformationActivity::class.java)
                this.startActivity(fridayBazaarInformationActivityIntent)
                finish()
            }
            // Runs on every emission, whether it brought success, an error or two nulls, so the
            // loader is always dismissed once this result arrives.
            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(false)
        }
        adsFridayBazaarViewModel.fridayBazaarInformationMutableData.observe(this) {
            if (it.first != null) {
                // The inner pair holds a flag that enables the countdown and the remaining time in
                // seconds. When the flag is false, no timer starts and the labels keep their
                // layout text.
                if (it.first!!.first.first) {
                    // Seconds converted to milliseconds, so 3723 gives 3,723,000 ms, or 1 h 2 min
                    // 3 s.
                    val millisInFuture: Long = (it.first!!.first.second * 1000).toLong()
                    val countDownInterval: Long = 1000
                    // The timer is kept so that it can be cancelled when the screen is destroyed.
                    // It ticks every second until it runs out.
                    fridayBazaarEndCountDownTimer?.cancel()
                    // Any timer from an earlier emission was cancelled just above, so at most one
                    // timer writes to the labels at a time.
                    fridayBazaarEndCountDownTimer = object : CountDownTimer(millisInFuture, countDownInterval) {
                        override fun onTick(millisUntilFinished: Long) {
                            // Splits the remaining time into whole days, then hours, minutes and
                            // seconds, each taken from what is left after the larger units are
                            // subtracted. For example, 90,061,000 ms splits into 1 day, 1 hour, 1
                            // minute and 1 second.
                            val day = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
                            val hours = TimeUnit.MILLISECONDS.toHours(
                                millisUntilFinished - TimeUnit.DAYS.toMillis(day)
                            )
                            val minutes = TimeUnit.MILLISECONDS.toMinutes(
                                millisUntilFinished - TimeUnit.DAYS.toMillis(day) -
                                        TimeUnit.HOURS.toMillis(hours)
                            )
                            val seconds = TimeUnit.MILLISECONDS.toSeconds(
                                millisUntilFinished -
                                        TimeUnit.DAYS.toMillis(day) -
                                        TimeUnit.HOURS.toMillis(hours) -
                                        TimeUnit.MINUTES.toMillis(minutes)
                            )
                            // Days are folded back into hours, so the 90,061,000 ms example shows
                            // 25 hours, and the hours label can go past 23.
                            twFridayBazaarEndCountdownHours.text = "${
                                String.format(
                                    Locale.getDefault(),
                                    getString(R.string.countdown_timer_format_hours_text),
                                    hours + (day * 24)
                                )
                            }"
                            twFridayBazaarEndCountdownMinutes.text = "${
                                String.format(
                                    Locale.getDefault(),
                                    getString(R.string.countdown_timer_format_minutes_text),
                                    minutes
                                )
                            }"
                            twFridayBazaarEndCountdownSeconds.text = "${
                                String.format(
                                    Locale.getDefault(),
                                    getString(R.string.countdown_timer_format_seconds_text),
                                    seconds
                                )
                            }"
                        }

                        // Nothing runs at the end of the countdown, so the labels keep whatever
                        // the last tick wrote.
                        override fun onFinish() {}
                    }.start()
                }
            } else if (it.second != null) {
                supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(it.second!!)
                ).commit()
            }
        }
        // Stores the tree and then issues the three Friday Bazaar requests, in the same order as
        // the getCategoryTree callback below.
        categoryViewModel.categoryTreeSerializableMutableList.observe(this) {
            if (it.first != null) {
                categoryTreeSerializable = it.first!!
                adsFridayBazaarViewModel.getFridayBazaarCategories()
                adsFridayBazaarViewModel.fridayBazaarFrontPageAd()
                adsFridayBazaarViewModel.getFridayBazaarInformation()
            } else if (it.second != null) {
                supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(it.second!!)
                ).commit()
            }
        }
        // Load the category tree, then fetch the Friday Bazaar data
        categoryViewModel.getCategoryTree {
            // The tree is stored before any request, so it is available when the front-page ad
            // observer calls findById.
            categoryTreeSerializable = it
            adsFridayBazaarViewModel.getFridayBazaarCategories()
            adsFridayBazaarViewModel.fridayBazaarFrontPageAd()
            adsFridayBazaarViewModel.getFridayBazaarInformation()
        }
    }

    /**
     * Cancelling before super.onDestroy stops further ticks from writing into the views of a
     * destroyed activity. Clearing the field drops the reference to the timer.
     */
    override fun onDestroy() {
        fridayBazaarEndCountDownTimer?.cancel()
        fridayBazaarEndCountDownTimer = null
        super.onDestroy()
    }
}
