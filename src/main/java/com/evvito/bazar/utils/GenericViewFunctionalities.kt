/*
 * Builds a horizontally scrolling category strip and shows the ad promotion, renewal, activation,
 * limits and rate-the-app popups for an activity, sending every user choice to one communicator
 * view model that callers observe. The strip keeps shared state: the chosen item index, each
 * item's horizontal offset (recorded after layout) and the navigation list. A click restyles items
 * and scrolls toward the chosen item; the selection is reported at once, or by the listener from
 * setSearchCategoriesScrollListener once the smooth scroll arrives. The promotion flow needs
 * setAcquiredPackagesCountersByUser, then setPromoteAdCheckupPopupWindowListeners, before
 * promoteAdCheckup can show its popup. Every popup dims the given layout while shown and restores
 * it on dismiss.
 */
package com.evvito.bazar.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdActivationCheckupData
import com.evvito.bazar.entity.AdPromotionCheckupData
import com.evvito.bazar.entity.AdRenewCheckupData
import com.evvito.bazar.entity.CategoryTreeNavigationTypeEnum
import com.evvito.bazar.entity.GoogleAnalyticsEventEnum
import com.evvito.bazar.entity.LoggedUserSelectedActivityEnum
import com.evvito.bazar.entity.NavigationData
import com.evvito.bazar.entity.PackagesCountersData
import com.evvito.bazar.entity.PackagesEnum
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.view.ContactsActivity
import com.evvito.bazar.view.categories.CategoriesActivity
import com.evvito.bazar.view.fridayBazaar.FridayBazaarHomeActivity
import com.evvito.bazar.viewCommunicators.GenericViewFunctionalitiesCommunicatorViewModel
import com.evvito.bazar.viewModel.ConversationsViewModel
import java.util.Calendar

/**
 * This util class has only view functionalities.
 */
class GenericViewFunctionalities {
    // public //
    /**
     * This is lifecycle communicator between View and ViewModel.
     */
    private val genericViewFunctionalitiesCommunicatorViewModel = GenericViewFunctionalitiesCommunicatorViewModel()
    /**
     * Exposes the one communicator instance that the category strip and every popup report to, so
     * a caller observes all of these events in one place.
     */
    val communicatorViewModel
        get() = genericViewFunctionalitiesCommunicatorViewModel

    // private //
    private val genericViewAnimations = GenericViewAnimations()

    /**
     * Hides the soft keyboard only when the root window insets say the IME is visible. If the view
     * is not attached, the insets are null and nothing happens. The view's window token selects
     * the window whose input is closed.
     */
    fun hideKeyboard(
        activity: Activity,
        view: View,
    ) {
        val imm: InputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        val insets = ViewCompat.getRootWindowInsets(view)
        if (insets?.isVisible(WindowInsetsCompat.Type.ime()) == true) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Gives a category item its not-selected look. DEFAULT only swaps the background, while
     * FRIDAY_BAZAAR also recolours the title and count text; any other enum value leaves the item
     * as it is. If the item lacks one of these ids, findViewById yields null and the call throws a
     * NullPointerException, which the strip's non-first click path catches.
     */
    private fun visuallyUnselectSearchCategory(context: Context,
                                               categoryTreeNavigationTypeEnum: CategoryTreeNavigationTypeEnum,
                                               vListItem: View) {
        if (CategoryTreeNavigationTypeEnum.DEFAULT == categoryTreeNavigationTypeEnum) {
            vListItem.findViewById<ConstraintLayout>(R.id.cl_search_category_item)
                .setBackgroundResource(R.drawable.background_border_squircle_gray_3)
        } else if (CategoryTreeNavigationTypeEnum.FRIDAY_BAZAAR == categoryTreeNavigationTypeEnum) {
            vListItem.findViewById<ConstraintLayout>(R.id.cl_search_category_item)
                .setBackgroundResource(R.drawable.background_squircle_gray_8)
            vListItem.findViewById<TextView>(R.id.tv_search_category_item_title)
                .setTextColor(ContextCompat.getColor(context!!, R.color.gray_15))
            vListItem.findViewById<TextView>(R.id.tv_search_category_item_count)
                .setTextColor(ContextCompat.getColor(context!!, R.color.gray_15))
        }
    }

    /**
     * Set to 'true' while a click-initiated smooth scroll is in progress, so that the scroll listener
     * reports the selected category once the scroll reaches its target.
     */
    private var isCurrentlyChoosingCategoryWithAClick = false

    // Index of the currently selected category and the horizontal offset of each category item in the scroll view.
    private var currentlyChosenCategoryIndex = 0
    /**
     * Maps an item's index to the summed widths of the items before it, which is the scrollX that
     * puts that item at the left edge. It is filled by layout-time posts in buildSearchCategories.
     * For example, widths 120, 80 and 150 give offsets 0, 120 and 200. Until those posts run,
     * lookups return null.
     */
    private val categoriesChildrenMarginMap = HashMap<Int, Int>()

    /**
     * Assigned by buildSearchCategories. Both the scroll listener and visuallyScrollToElement
     * reach it only after an offset entry exists, and such entries exist only after a build.
     */
    private lateinit var navigationData: ArrayList<NavigationData>

    /**
     * Moves the strip to the chosen item's offset, or reports the selection if no move is needed.
     * It skips scrolling when the strip already sits at its right end (content width minus scrollX
     * equals viewport width) or already at the offset. Example: content 1000, viewport 400,
     * scrollX 600 gives 1000 − 600 = 400, so the strip is at its end. An item with offset 700
     * cannot be reached, and its selection is reported right away.
     */
    private fun visuallyScrollToElement(
        horizontalScrollView: HorizontalScrollView,
        linearLayout: LinearLayout,
        isInitialBuild: Boolean = false,
    ) {
        // With no offset recorded yet for the chosen index, nothing happens, not even a report,
        // because the layout posts have not run.
        if (categoriesChildrenMarginMap[currentlyChosenCategoryIndex] != null) {
            if (linearLayout.width - horizontalScrollView.scrollX != horizontalScrollView.width
                && horizontalScrollView.scrollX != categoriesChildrenMarginMap[currentlyChosenCategoryIndex]
            ) {
                // Not yet at the category's offset: scroll there and let the scroll listener report the selection.
                isCurrentlyChoosingCategoryWithAClick = true
                horizontalScrollView.smoothScrollTo(categoriesChildrenMarginMap[currentlyChosenCategoryIndex]!!, 0)
                return
            }
            // isInitialBuild suppresses only this immediate report. When a scroll was started
            // above, the flag is already set, so the scroll listener still reports on arrival.
            if (!isInitialBuild) {
                genericViewFunctionalitiesCommunicatorViewModel.searchNavigationSelection(
                    navigationData[currentlyChosenCategoryIndex]
                )
            }
        }
    }

    /**
     * Scrolls first, which may report the selection, and only then restyles vListItem.
     * currentlyChosenCategoryIndex must already point at the new item, because
     * visuallyScrollToElement reads it.
     */
    private fun visuallySelectSearchCategory(context: Context,
                                             horizontalScrollView: HorizontalScrollView,
                                             linearLayout: LinearLayout,
                                             categoryTreeNavigationTypeEnum: CategoryTreeNavigationTypeEnum,
                                             vListItem: View
    ) {
        visuallyScrollToElement(horizontalScrollView, linearLayout, false)

        if (CategoryTreeNavigationTypeEnum.DEFAULT == categoryTreeNavigationTypeEnum) {
            vListItem.findViewById<ConstraintLayout>(R.id.cl_search_category_item).setBackgroundResource(R.drawable.background_half_squircle_half_square_gray_6)
        } else if (CategoryTreeNavigationTypeEnum.FRIDAY_BAZAAR == categoryTreeNavigationTypeEnum) {
            vListItem.findViewById<ConstraintLayout>(R.id.cl_search_category_item).setBackgroundResource(R.drawable.background_half_squircle_half_square_gray_4)
            vListItem.findViewById<TextView>(R.id.tv_search_category_item_title).setTextColor(ContextCompat.getColor(context!!, R.color.gray_6))
            vListItem.findViewById<TextView>(R.id.tv_search_category_item_count).setTextColor(ContextCompat.getColor(context!!, R.color.gray_6))
        }
    }

    /**
     * Reports the selected category once a click-initiated smooth scroll of the categories reaches its target.
     *
     * @param HorizontalScrollView horizontalScrollView
     *
     * @returns Unit
     */
    fun setSearchCategoriesScrollListener(horizontalScrollView: HorizontalScrollView) {
        // The child is captured once, here. If no strip has been built yet, it is null and no
        // listener is attached; later rebuilds do not change which layout's width this listener
        // reads.
        val scrollableLinearLayout = horizontalScrollView.getChildAt(0)
        if (scrollableLinearLayout != null) {
            // Fires on every scroll change, including manual ones, but acts only while a
            // click-started scroll is pending.
            horizontalScrollView.setOnScrollChangeListener { _, scrollX, _, _, _ ->
                if (isCurrentlyChoosingCategoryWithAClick) {
                    // Arrival means the exact recorded offset or the right end of the content.
                    // Clearing the flag first makes one click report once. Example: with target
                    // offset 200 and events at scrollX 150, 190 and 200, only the event at 200
                    // reports.
                    if (scrollableLinearLayout.width
                        - scrollX
                        == horizontalScrollView.width
                        || categoriesChildrenMarginMap[currentlyChosenCategoryIndex] == scrollX
                    ) {
                        // hitting point at the scrollview scroll point.
                        isCurrentlyChoosingCategoryWithAClick = false
                        genericViewFunctionalitiesCommunicatorViewModel.searchNavigationSelection(
                            navigationData[currentlyChosenCategoryIndex]
                        )
                    }
                }
            }
        }
    }


    /*
     * Builds the horizontal categories menu.
     * Clicking the first item may redirect (Friday Bazaar home or CategoriesActivity) depending on the arguments.
     */
    fun buildSearchCategories(
        context: Context,
        layoutInflater: LayoutInflater,
        horizontalScrollView: HorizontalScrollView,
        externalNavigationData: ArrayList<NavigationData>,
        categoryTreeNavigationTypeEnum: CategoryTreeNavigationTypeEnum,

        /**
         * Layouts used for the selected and the not selected category items.
         */
        selectedLayoutCategoryTreeItem: Int,
        unselectedLayoutCategoryTreeItem: Int,
        selectedCategoryId: Int? = 0,

        /**
         * Whether the category with id 1 shows its ads count instead of the fixed categories text.
         */
        isStaticAdsCount: Boolean = false,

        isFridayBazaar: Boolean = false,

        // case true the first category redirects to another page.
        // case false it is only selected.
        shouldMainCategoryRedirect: Boolean = true,

        activityEnum: LoggedUserSelectedActivityEnum = LoggedUserSelectedActivityEnum.GENERIC,
    ) {
        // A new cache helper per build. It answers, by category id, whether an image is stored and
        // loads it into a view.
        val androidImageCache = AndroidImageCache(context)

        // required so that repeated calls do not append to the old data.
        categoriesChildrenMarginMap.clear()
        // Drops the previous strip and its click listeners. The new LinearLayout then becomes the
        // only child, which getChildAt(0) in the scroll listener relies on.
        horizontalScrollView.removeAllViews()

        // The field holds the caller's own list object, so reports use whatever that list contains
        // at click or scroll time.
        navigationData = externalNavigationData
        val categoriesTreeLinearLayout = LinearLayout(context)
        horizontalScrollView.addView(categoriesTreeLinearLayout)
        // Incremented inside the posted runnables below. Those run after layout in the order they
        // were queued, so each item's offset is the running total of the earlier widths.
        var categoryMarginStart = 0

        var isSelectedCategoryFound = false
        for (i in navigationData.indices) {
            val currentNavigationData = navigationData[i]
            // A match sets the chosen index. With no match, the index keeps its earlier value, or
            // the value set for the item with id 1 further down. Example: ids [0, 1, 5] with
            // selectedCategoryId 5 end with index 2.
            if (selectedCategoryId != null && currentNavigationData.id == selectedCategoryId) {
                currentlyChosenCategoryIndex = i
                isSelectedCategoryFound = true
            }

            // The selected layout is used for the matching item and also for any item with id 0,
            // so two items can look selected after a build.
            val vListItem =
                layoutInflater.inflate(if ((selectedCategoryId != null && currentNavigationData.id == selectedCategoryId) || currentNavigationData.id == 0) {
                    selectedLayoutCategoryTreeItem
                } else {
                    unselectedLayoutCategoryTreeItem
                }, categoriesTreeLinearLayout, false)
            val ivCategoryImage = vListItem.findViewById<ImageView>(R.id.iv_search_category_item)

            // Id 1 always gets the bundled bag drawable through Glide, whether or not the cache
            // has an image. Other ids load the cached image, or hide the ImageView when none
            // exists. GONE removes its space, which narrows the item and shifts all later offsets.
            if (androidImageCache.isImageExisting(currentNavigationData.id)) {
                if (1 == currentNavigationData.id) {
                    Glide.with(context)
                        .load(R.drawable.ic_bag_orange).into(ivCategoryImage)
                } else {
                    androidImageCache.setImageByCategoryId(currentNavigationData.id, ivCategoryImage)
                }
            } else {
                if (1 == currentNavigationData.id) {
                    Glide.with(context)
                        .load(R.drawable.ic_bag_orange).into(ivCategoryImage)
                } else {
                    ivCategoryImage.visibility = View.GONE
                }
            }
            // Kotlin's uppercase() uses the invariant root locale, so the label's case mapping
            // does not depend on the device language.
            vListItem.findViewById<TextView>(R.id.tv_search_category_item_title)
                .text = currentNavigationData.label.uppercase()
            val mActiveAdsCount = currentNavigationData.adsCount
            vListItem.findViewById<TextView>(R.id.tv_search_category_item_count).also { viewCount ->
                if (currentNavigationData.id == 1) { // category 'all ads'
                    if (isStaticAdsCount) {
                        // The ads string resource is appended after the number. For example, count
                        // 37 gives "37" followed by that text.
                        viewCount.text = mActiveAdsCount.toString() + context!!.getString(R.string.ads_text)
                    } else {
                        viewCount.text = context!!.getString(R.string.twelve_categories_text)
                    }

                    // the category with id 1 marks index 1 as the currently chosen one.
                    currentlyChosenCategoryIndex = 1
                } else {
                    // A category with zero ads shows a blank space instead of a count; any other
                    // count shows the number plus the ads text.
                    if (currentNavigationData.adsCount == 0) {
                        viewCount.text = " "
                    } else {
                        viewCount.text = currentNavigationData.adsCount.toString() + context!!.getString(R.string.ads_text)
                    }
                }
            }
            categoriesTreeLinearLayout.addView(vListItem)
            // A per-item copy of the loop index, captured by the click listener and the offset
            // post below.
            val categoryLinearLayoutIndex = i

            // Item 0 with redirect enabled opens the Friday Bazaar home when isFridayBazaar is
            // set, or CategoriesActivity with categoryId 1 when activityEnum is SEARCH; otherwise
            // it is selected like the others. Any other item unselects the previous one and
            // selects itself, and the selection is then reported immediately or after the scroll.
            vListItem.setOnClickListener {
                // the first item redirects when requested, otherwise it is only selected.
                if (categoryLinearLayoutIndex == 0 && true == shouldMainCategoryRedirect) {
                    if (isFridayBazaar) {
                        val intent = Intent(context, FridayBazaarHomeActivity::class.java)
                        context.startActivity(intent)
                    } else if (activityEnum == LoggedUserSelectedActivityEnum.SEARCH) {
                        val intent = Intent(context, CategoriesActivity::class.java).apply {
                            putExtra("categoryId", 1)
                        }
                        context.startActivity(intent)
                    } else {
                        val selectedSearchCategory = categoriesTreeLinearLayout.getChildAt(currentlyChosenCategoryIndex)
                        visuallyUnselectSearchCategory(context, categoryTreeNavigationTypeEnum, selectedSearchCategory)
                        // The index is updated before visuallySelectSearchCategory, because the
                        // scroll step reads it to find the target offset.
                        currentlyChosenCategoryIndex = 0
                        visuallySelectSearchCategory(
                            context,
                            horizontalScrollView,
                            categoriesTreeLinearLayout,
                            categoryTreeNavigationTypeEnum,
                            vListItem
                        )
                    }
                } else {
                    // A NullPointerException from a missing view in an item layout is logged and
                    // recorded with the index and the selected id. Any change made before the
                    // throw, such as the new index, stays in place.
                    try {
                        if (null != categoriesTreeLinearLayout.getChildAt(currentlyChosenCategoryIndex)) {
                            val selectedSearchCategory = categoriesTreeLinearLayout.getChildAt(currentlyChosenCategoryIndex)
                            visuallyUnselectSearchCategory(context, categoryTreeNavigationTypeEnum, selectedSearchCategory)
                        }
                        currentlyChosenCategoryIndex = categoryLinearLayoutIndex
                        visuallySelectSearchCategory(
                            context,
                            horizontalScrollView,
                            categoriesTreeLinearLayout,
                            categoryTreeNavigationTypeEnum,
                            vListItem
                        )
                    } catch (e: NullPointerException) {
                        android.util.Log.d("BOYKO", "GenericViewFunctionalities T04 e : $e")
                        FirebaseCrashlytics.getInstance().apply {
                            // The custom keys let crash reports be filtered by this error code and
                            // show the selection state at the time.
                            setCustomKey("app_error_code", "T04")
                            setCustomKey("currentlyChosenCategoryIndex", currentlyChosenCategoryIndex.toString())
                            setCustomKey("selectedCategoryId", selectedCategoryId.toString())
                            recordException(e)
                        }
                    }
                }
            }
            // Runs after layout, so widths are measured. Example: item widths 120 and 80 store
            // offsets 0 and 120, leaving the running total at 200.
            categoriesTreeLinearLayout.post {
                categoriesChildrenMarginMap[categoryLinearLayoutIndex] = categoryMarginStart
                categoryMarginStart += categoriesTreeLinearLayout.getChildAt(categoryLinearLayoutIndex).width
            }
            // Each item queues a reset to the start. All of them run before the restore post
            // below, so a restoring scroll starts from offset 0.
            horizontalScrollView.post {
                horizontalScrollView.scrollTo(0, 0)
            }
        }

        // The restore is posted after every offset post, so the offset map is filled when it runs.
        // It passes true so that, when no scroll is needed, no navigation event is emitted.
        if (null != selectedCategoryId) {
            // Restores only when some item matched selectedCategoryId and that id differs from the
            // current index value. For example, id 5 found at index 2 qualifies.
            if (isSelectedCategoryFound && selectedCategoryId != currentlyChosenCategoryIndex) {
                horizontalScrollView.post {
                    visuallyScrollToElement(
                        horizontalScrollView,
                        categoriesTreeLinearLayout,
                        true
                    )
                }
            }
        }
    }

    private lateinit var packagesCountersData: PackagesCountersData
    /**
     * Must run before setPromoteAdCheckupPopupWindowListeners, which reads this lateinit field
     * without a check. promoteAdCheckup checks isInitialized and shows the popup when it is unset.
     */
    fun setAcquiredPackagesCountersByUser(packagesCountersData: PackagesCountersData) {
        this.packagesCountersData = packagesCountersData
    }

    private lateinit var promoteAdCheckupResponsePopupWindow: PopupWindow
    /**
     * Builds and immediately shows the promotion response popup. Decline only dismisses it; submit
     * dismisses it and reports the ad id with the package matching promotionType. Each call
     * replaces the field, so closePromoteAdCheckupResponsePopupWindow dismisses only the latest
     * popup.
     */
    fun setPromoteAdCheckupResponsePopupWindowListeners(genericConstraintLayout: ConstraintLayout,
                                                        genericView: View,
                                                        popupView: View,
                                                        adPromotionCheckupData: AdPromotionCheckupData) {
        // Full-screen and focusable, so the popup takes input focus from the activity while it is
        // shown.
        promoteAdCheckupResponsePopupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupView.findViewById<TextView>(R.id.tv_promote_checkup_response_header).text = adPromotionCheckupData.header
        popupView.findViewById<TextView>(R.id.tv_promote_checkup_response_description).text = adPromotionCheckupData.description
        promoteAdCheckupResponsePopupWindow.showAtLocation(
            genericView, // Location to display popup window
            Gravity.CENTER,
            0, // X offset
            0)// Y offset
        // Dims the layout behind the popup; the dismiss listener below restores it, whether
        // dismissal comes from a button or otherwise.
        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, genericConstraintLayout)
        promoteAdCheckupResponsePopupWindow.setOnDismissListener {
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, genericConstraintLayout)
        }
        popupView.findViewById<Button>(R.id.b_promote_checkup_response_decline).setOnClickListener {
            promoteAdCheckupResponsePopupWindow.dismiss()
        }
        popupView.findViewById<Button>(R.id.b_promote_checkup_response_submit).setOnClickListener {
            promoteAdCheckupResponsePopupWindow.dismiss()

            val adId = adPromotionCheckupData.adId
            val promotionType: String = adPromotionCheckupData.promotionType
            // Matching is exact and case-sensitive. "gold" gives GOLD, while "Gold" or any other
            // text gives OTHER.
            val packageType = if ("silver" == promotionType) {
                PackagesEnum.SILVER
            } else if ("gold" == promotionType) {
                PackagesEnum.GOLD
            } else if ("platinum" == promotionType) {
                PackagesEnum.PLATINUM
            } else {
                PackagesEnum.OTHER
            }

            genericViewFunctionalitiesCommunicatorViewModel.promoAdOptionSelected(
                adId = adId,
                packageType
            )
        }
    }

    /**
     * chosenAdIdForPromotion is set by promoteAdCheckup and read by the checkup popup's submit
     * button. chosenPackageOption holds the checked option, or null when none is checked.
     */
    private var chosenAdIdForPromotion = 0
    private var chosenPackageOption: PackagesEnum? = null

    // Keeps only one promotion option checked and remembers which package it stands for.
    private fun promoteAdCheckupOptionToggleEvaluation(
        currentTag: String,
        isChecked: Boolean,
        listOfBazaarSwitchCompatCheckboxViews: ArrayList<BazaarSwitchCompatCheckboxView>
    ) {
        // A checked tag sets the option; an unknown tag, such as "null" from a missing tag, keeps
        // the previous value. All other checked views are then unchecked. A false value arriving
        // here clears chosenPackageOption, so notification is turned off for each view unchecked
        // by this loop, and the lambda given to uncheck turns it back on.
        if (isChecked) {
            when (currentTag) {
                "prepaid_silver_packages_left" -> chosenPackageOption = PackagesEnum.SILVER
                "prepaid_gold_packages_left" -> chosenPackageOption = PackagesEnum.GOLD
                "prepaid_platinum_packages_left" -> chosenPackageOption = PackagesEnum.PLATINUM
                "other_promo" -> chosenPackageOption = PackagesEnum.OTHER
            }

            for (i in 0 until listOfBazaarSwitchCompatCheckboxViews.size) {
                if (listOfBazaarSwitchCompatCheckboxViews[i].getIsChecked()) {
                    if (listOfBazaarSwitchCompatCheckboxViews[i].tag != currentTag) {
                        listOfBazaarSwitchCompatCheckboxViews[i].setAllowOnCheckedChangeListenerNotification(false)
                        listOfBazaarSwitchCompatCheckboxViews[i]
                            .uncheck {
                                listOfBazaarSwitchCompatCheckboxViews[i].setAllowOnCheckedChangeListenerNotification(true)
                            }
                    }
                }
            }
        } else {
            // Unchecking the current option leaves none chosen, so the checkup submit button then
            // sends nothing.
            chosenPackageOption = null
        }
    }

    /**
     * The isInitialized check makes this safe to call before any response popup exists; it then
     * does nothing.
     */
    fun closePromoteAdCheckupResponsePopupWindow() {
        if (::promoteAdCheckupResponsePopupWindow.isInitialized) {
            promoteAdCheckupResponsePopupWindow.dismiss()
        }
    }

    private lateinit var promoteAdCheckupPopupWindow: PopupWindow
    fun closePromoteAdCheckupPopupWindow() {
        if (::promoteAdCheckupPopupWindow.isInitialized) {
            promoteAdCheckupPopupWindow.dismiss()
        }
    }

    /**
     * Builds, but does not show, the checkup popup that promoteAdCheckup shows. Prepaid options
     * with a zero count are hidden, while the other promotion option always stays visible. Each
     * call replaces the popup and registers four new observers bound to the context's lifecycle; a
     * context that is not a LifecycleOwner throws ClassCastException at the cast.
     */
    fun setPromoteAdCheckupPopupWindowListeners(
        /**
         * Must also be a LifecycleOwner, as it is used to observe the checkboxes.
         */
        context: Context,
        genericConstraintLayout: ConstraintLayout,
        popupView: View
    ) {
        promoteAdCheckupPopupWindow =
            PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        promoteAdCheckupPopupWindow.setOnDismissListener {
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, genericConstraintLayout)
        }
        val bsccvPrepaidSilverPackage = popupView.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_prepaid_silver_packages_left)
        val bsccvPrepaidGoldPackage = popupView.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_prepaid_gold_packages_left)
        val bsccvPrepaidPlatinumPackage = popupView.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_prepaid_platinum_packages_left)
        val bsccvPrepaidOtherPromo = popupView.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_other_promo)
        val listOfBazaarSwitchCompatCheckboxViews = ArrayList<BazaarSwitchCompatCheckboxView>().apply {
            add(bsccvPrepaidSilverPackage)
            add(bsccvPrepaidGoldPackage)
            add(bsccvPrepaidPlatinumPackage)
            add(bsccvPrepaidOtherPromo)
        }

        // show only the prepaid packages the user still has, with their remaining count.
        if (packagesCountersData.silverCounter > 0) {
            bsccvPrepaidSilverPackage.findViewById<TextView>(R.id.tv_switch_compat_label).apply {
                this.text = context.getString(R.string.own_ad_promote_silver_package) + packagesCountersData.silverCounter
                this.gravity = Gravity.START
            }
        } else {
            bsccvPrepaidSilverPackage.visibility = View.GONE
        }

        if (packagesCountersData.goldCounter > 0) {
            bsccvPrepaidGoldPackage.findViewById<TextView>(R.id.tv_switch_compat_label).apply {
                this.text = context.getString(R.string.own_ad_promote_gold_package) + packagesCountersData.goldCounter
                this.gravity = Gravity.START
            }
        } else {
            bsccvPrepaidGoldPackage.visibility = View.GONE
        }

        if (packagesCountersData.platinumCounter > 0) {
            bsccvPrepaidPlatinumPackage.findViewById<TextView>(R.id.tv_switch_compat_label).apply {
                this.text = context.getString(R.string.own_ad_promote_platinum_package) + packagesCountersData.platinumCounter
                this.gravity = Gravity.START
            }
        } else {
            bsccvPrepaidPlatinumPackage.visibility = View.GONE
        }

        popupView.findViewById<Button>(R.id.b_promote_checkup_decline).setOnClickListener {
            promoteAdCheckupPopupWindow.dismiss()
        }

        // With no option checked, pressing submit does nothing. Otherwise it reports the option
        // together with the ad id set by the latest promoteAdCheckup call.
        popupView.findViewById<Button>(R.id.b_promote_checkup_submit).setOnClickListener {
            if (null != chosenPackageOption) {
                genericViewFunctionalitiesCommunicatorViewModel
                    .promoAdCheckupOptionSelected(chosenAdIdForPromotion, chosenPackageOption!!)
            }
        }

        // Each observer passes its view's tag, which must equal one of the four strings in
        // promoteAdCheckupOptionToggleEvaluation for the option to be recorded.
        bsccvPrepaidSilverPackage.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(context as LifecycleOwner) { isChecked ->
            promoteAdCheckupOptionToggleEvaluation(
                bsccvPrepaidSilverPackage.tag.toString(),
                isChecked,
                listOfBazaarSwitchCompatCheckboxViews
            )
        }
        bsccvPrepaidGoldPackage.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(context as LifecycleOwner) { isChecked ->
            promoteAdCheckupOptionToggleEvaluation(
                bsccvPrepaidGoldPackage.tag.toString(),
                isChecked,
                listOfBazaarSwitchCompatCheckboxViews
            )
        }
        bsccvPrepaidPlatinumPackage.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(context as LifecycleOwner) { isChecked ->
            promoteAdCheckupOptionToggleEvaluation(
                bsccvPrepaidPlatinumPackage.tag.toString(),
                isChecked,
                listOfBazaarSwitchCompatCheckboxViews
            )
        }
        bsccvPrepaidOtherPromo.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(context as LifecycleOwner) { isChecked ->
            promoteAdCheckupOptionToggleEvaluation(
                bsccvPrepaidOtherPromo.tag.toString(),
                isChecked,
                listOfBazaarSwitchCompatCheckboxViews
            )
        }
    }

    /**
     * A prepaid type ("silver", "gold" or "platinum") is reported straight away, with no popup. A
     * manual type triggers the promotion error. A null or any other string shows the checkup
     * popup, except when the counters are known and all zero; then the default promotion logic
     * runs. Example: null type with counters 0/0/0 calls triggerDefaultAdPromotionLogic(adId).
     */
    fun promoteAdCheckup(
        genericView: View,
        genericConstraintLayout: ConstraintLayout,
        adId: Int,

        /**
         * external options : silver, gold, platinum
         * manual options (trigger an error) : first_page, promo, urgent, up
         */
        adPromoType: String? = null,
    ) {
        // Stored first so the popup's submit button, pressed later, sends this ad id.
        chosenAdIdForPromotion = adId
        // The in check against an array is false for null, so a null type falls through to the
        // final branch.
        if (adPromoType in arrayOf("silver", "gold", "platinum")) {
            val packageType = if ("silver" == adPromoType) {
                PackagesEnum.SILVER
            } else if ("gold" == adPromoType) {
                PackagesEnum.GOLD
            } else if ("platinum" == adPromoType) {
                PackagesEnum.PLATINUM
            } else {
                PackagesEnum.OTHER
            }
            genericViewFunctionalitiesCommunicatorViewModel.promoAdCheckupOptionSelected(
                adId = adId,
                packageType
            )
        } else if (adPromoType in arrayOf("first_page", "promo", "urgent", "up")) {
            genericViewFunctionalitiesCommunicatorViewModel.triggerAdPromotionError()
        } else {
            // without any prepaid packages left, fall back to the default promotion logic.
            if (this::packagesCountersData.isInitialized) {
                if (packagesCountersData.silverCounter == 0
                && packagesCountersData.goldCounter == 0
                && packagesCountersData.platinumCounter == 0) {
                    genericViewFunctionalitiesCommunicatorViewModel.triggerDefaultAdPromotionLogic(
                        adId
                    )
                    return
                }
            }
            // Uses the popup built by setPromoteAdCheckupPopupWindowListeners. If that has not
            // run, reading the lateinit field throws.
            promoteAdCheckupPopupWindow.showAtLocation(genericView, Gravity.CENTER, 0, 0)
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, genericConstraintLayout)
        }
    }

    /**
     * Lets callers start the default promotion path directly, skipping the checkup decisions.
     */
    fun defaultAdPromotionLogic(adId: Int) {
        genericViewFunctionalitiesCommunicatorViewModel.triggerDefaultAdPromotionLogic(adId)
    }

    private lateinit var renewAdCheckupResponsePopupWindow: PopupWindow
    /**
     * Shows the renewal response popup and reports the ad id on submit. Header and description are
     * replaced only when non-null, so the layout's own text stays otherwise.
     */
    fun setRenewAdCheckupResponsePopupWindowListeners(
        genericConstraintLayout: ConstraintLayout,
        genericView: View,
        popupView: View,
        adRenewCheckupData: AdRenewCheckupData
    ) {
        // A view can have only one parent. popupView is detached from the layout here, and from
        // any other parent below, before PopupWindow places it in its own window.
        genericConstraintLayout.removeView(popupView)

        renewAdCheckupResponsePopupWindow =
            PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)

        if (adRenewCheckupData.header != null) {
            popupView.findViewById<TextView>(R.id.tv_renew_checkup_response_header).text = adRenewCheckupData.header
        }
        if (adRenewCheckupData.description != null) {
            popupView.findViewById<TextView>(R.id.tv_renew_checkup_response_description).text = adRenewCheckupData.description
        }
        // Covers a parent other than genericConstraintLayout, for example when the view was
        // attached elsewhere.
        if (null != popupView.parent) {
            (popupView.parent as ViewGroup).removeView(popupView)
        }
        renewAdCheckupResponsePopupWindow.showAtLocation(
            genericView, // Location to display popup window
            Gravity.CENTER,
            0, // X offset
            0)// Y offset
        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, genericConstraintLayout)
        renewAdCheckupResponsePopupWindow.setOnDismissListener {
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, genericConstraintLayout)
        }
        popupView.findViewById<Button>(R.id.b_renew_checkup_response_decline).setOnClickListener {
            renewAdCheckupResponsePopupWindow.dismiss()
        }
        popupView.findViewById<Button>(R.id.b_renew_checkup_response_submit).setOnClickListener {
            renewAdCheckupResponsePopupWindow.dismiss()
            // Dismissal runs first, restoring the background, then the confirmation is sent with
            // the ad id from the checkup data.
            genericViewFunctionalitiesCommunicatorViewModel.renewAdCheckupConfirmation(adRenewCheckupData.adId)
        }
    }

    private lateinit var activationAdCheckupPopupWindow: PopupWindow
    /**
     * Same pattern as the renewal popup, but popupView is not detached from any parent here, so it
     * must arrive without one.
     */
    fun setActivationAdCheckupResponsePopupWindowListeners(
        genericConstraintLayout: ConstraintLayout,
        genericView: View,
        popupView: View,
        adActivationCheckupData: AdActivationCheckupData
    ) {
        activationAdCheckupPopupWindow =
            PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        if (adActivationCheckupData.header != null) {
            popupView.findViewById<TextView>(R.id.tv_activation_checkup_response_header).text =
                adActivationCheckupData.header
        }
        if (adActivationCheckupData.description != null) {
            popupView.findViewById<TextView>(R.id.tv_activation_checkup_response_description).text =
                adActivationCheckupData.description
        }
        activationAdCheckupPopupWindow.showAtLocation(
            genericView, // Location to display popup window
            Gravity.CENTER,
            0, // X offset
            0)// Y offset
        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, genericConstraintLayout)
        activationAdCheckupPopupWindow.setOnDismissListener {
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, genericConstraintLayout)
        }
        popupView.findViewById<Button>(R.id.b_activation_checkup_response_decline).setOnClickListener {
            activationAdCheckupPopupWindow.dismiss()
        }
        popupView.findViewById<Button>(R.id.b_activation_checkup_response_submit).setOnClickListener {
            activationAdCheckupPopupWindow.dismiss()
            genericViewFunctionalitiesCommunicatorViewModel.activateAdCheckupConfirmation(adActivationCheckupData.adId)
        }
    }

    private lateinit var limitsPopupWindow: PopupWindow
    /**
     * Shows the limits popup with adZone appended to its text. b_sale sends an activation
     * confirmation when adId is given, or a true limits response otherwise. b_no_sale sends false
     * only when adId is null; with an adId it just dismisses. Dismissing in any other way sends
     * nothing.
     */
    fun setLimitsResponsePopupWindow(
        context: Context,
        genericConstraintLayout: ConstraintLayout,
        genericView: View,
        popupView: View,
        adZone: Int,
        adId: Int? = null
    ) {
        limitsPopupWindow =
            PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)

        popupView.findViewById<TextView>(R.id.tv_user_ads_limits_use_single_from_packages).text =
            context.getString(R.string.user_ads_limits_use_single_from_packages) + adZone

        limitsPopupWindow.showAtLocation(
            genericView, // Location to display popup window
            Gravity.CENTER,
            0, // X offset
            0)// Y offset
        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, genericConstraintLayout)
        limitsPopupWindow.setOnDismissListener {
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, genericConstraintLayout)
        }
        popupView.findViewById<Button>(R.id.b_sale).setOnClickListener {
            limitsPopupWindow.dismiss()
            if (null != adId) {
                genericViewFunctionalitiesCommunicatorViewModel.activateAdCheckupConfirmation(adId)
            } else {
                genericViewFunctionalitiesCommunicatorViewModel.adUpsertCategoryLimitsEvaluationResponse(true)
            }
        }
        popupView.findViewById<Button>(R.id.b_no_sale).setOnClickListener {
            limitsPopupWindow.dismiss()

            if (null == adId) {
                genericViewFunctionalitiesCommunicatorViewModel.adUpsertCategoryLimitsEvaluationResponse(false)
            }
        }
    }

    /**
     * Each call creates its own view model and observer. The callback then runs for each value the
     * observed data delivers while the owner is active.
     */
    fun newMessageNotify(context: Context, callback: (Boolean) -> Unit) {
        ConversationsViewModel(context = context).apply {
            // The observer is registered before the request is made, so the response is not
            // missed. The context must be a LifecycleOwner. The handler reports true only when
            // there are unread conversations.
            conversationsCountResponseMutableData.observe(context as LifecycleOwner) { response ->
                GenericViewFunctionalitiesNewMessageNotifyHandler(callback)(response)
            }
            conversationsCount()
        }
    }

    /**
     * Shows the rate-the-app popup at most once per period. Preference reviewdate holds the
     * install time or the last prompt time, and reviewvote becomes true once the user picks like
     * or dislike, after which nothing is shown. Example: installed 130 days ago with no vote, the
     * popup appears and reviewdate resets to now. Ten days later the count is 10, so nothing
     * appears.
     */
    fun rateApp(
        context: Context,
        activity: Activity,
        genericConstraintLayout: ConstraintLayout,
        inflated: View
    ) {
        StorageIO(context = context).apply {
            var installedAt = this.getSharedPreferencesLong(
                key = "com.evvito.bazar.reviewdate",
                value = 0L
            )
            if (!this.getSharedPreferencesBoolean(
                    key = "com.evvito.bazar.reviewvote",
                    value = false
                )
            ) {
                // On first use the install time comes from the package manager; API 33 and later
                // need the PackageInfoFlags overload. If the package lookup fails, it falls back
                // to the current time minus a fixed offset. Either value is saved so later calls
                // reuse it.
                if (0L == installedAt) {
                    installedAt = try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0L)).firstInstallTime
                        } else {
                            @Suppress("DEPRECATION")
                            context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        Calendar.getInstance().timeInMillis - 9936000
                    }

                    this.editSharedPreferencesLong(key = "com.evvito.bazar.reviewdate", value = installedAt)
                }
                // Integer division truncates to whole days. For example, 122.9 days gives 122,
                // which does not pass the check below.
                val installedDaysAgo = ((Calendar.getInstance().timeInMillis - installedAt) / 1000 / 60 / 60 / 24).toInt()
                if (installedDaysAgo > 122) {
                    if (installedAt > 0L) {
                        val firebaseUtilities = FirebaseUtilities()
                        // Reset before the finishing check, so the waiting period restarts even
                        // when the popup ends up not being shown.
                        this.editSharedPreferencesLong(key = "com.evvito.bazar.reviewdate", value = Calendar.getInstance().timeInMillis)

                        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        val popupView = layoutInflater.inflate(R.layout.popup_window_rate_application, null)
                        // Initialize a new instance of popup window
                        val mPopupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
                        // Requires the context to be an Activity, or the cast throws
                        // ClassCastException. No popup is shown while the activity is finishing;
                        // otherwise showing is posted to the UI thread through inflated.
                        if (!(context as Activity).isFinishing) {
                            inflated.post {
                                // Show a popup window on the app
                                mPopupWindow.showAtLocation(inflated, Gravity.CENTER, 0, 0)
                                popupView.findViewById<Button>(R.id.b_rate_application_dislike_app).setOnClickListener {
                                    // dismiss the popup window
                                    mPopupWindow.dismiss()
                                }
                                mPopupWindow.setOnDismissListener {
                                    genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, genericConstraintLayout)
                                }

                                val likeAppButton = popupView.findViewById<Button>(R.id.b_rate_application_like_app)
                                val dislikeAppButton = popupView.findViewById<Button>(R.id.b_rate_application_dislike_app)
                                // Like dismisses the popup, records the vote so the prompt never
                                // returns, and starts the Play in-app review request. A successful
                                // request launches the review flow for the activity, and the
                                // outcome is logged to analytics.
                                likeAppButton.setOnClickListener {
                                    mPopupWindow.dismiss()

                                    this.editSharedPreferencesBoolean(key = "com.evvito.bazar.reviewvote", value = true)
                                    val manager = ReviewManagerFactory.create(context)
                                    val request = manager.requestReviewFlow()

                                    request.addOnCompleteListener { task ->
                                        try {
                                            // task.result is read only in this success branch;
                                            // reading it after a failed task would throw.
                                            if (task.isSuccessful) {
                                                // We got the ReviewInfo object
                                                val reviewInfo = task.result
                                                val flow = manager.launchReviewFlow(activity, reviewInfo)
                                                flow.addOnFailureListener {
                                                    Log.d("BOYKO", "failure review -> $it, review info -> $reviewInfo")
                                                    FirebaseCrashlytics.getInstance().recordException(it)
                                                }
                                                flow.addOnCompleteListener { _ ->
                                                    Log.d("BOYKO", "complete review -> ${if (flow.isSuccessful) flow.result else flow.exception}, review info -> $reviewInfo")
                                                    // The analytics event records both the request task
                                                    // and the review flow state. Per the existing note,
                                                    // success here does not mean the user left a review.
                                                    firebaseUtilities
                                                        .logGoogleAnalyticsEventViaFirebase(
                                                            GoogleAnalyticsEventEnum.MAIN_RATE_APPLICATION_REQUEST_SUCCESS,
                                                            Bundle().apply {
                                                                putString("installed_days_ago", installedDaysAgo.toString())
                                                                putString("task_is_successful", task.isSuccessful.toString())
                                                                putString("task_is_canceled", task.isCanceled.toString())
                                                                putString("task_is_complete", task.isComplete.toString())
                                                                putString("task_exception", task.exception.toString())
                                                                putString("task_result", task.result.toString())
                                                                putString("review_is_successful", flow.isSuccessful.toString())
                                                                putString("review_is_complete", flow.isComplete.toString())
                                                                putString("review_is_canceled", flow.isCanceled.toString())
                                                                putString("review_exception", flow.exception.toString())
                                                            }
                                                        )
                                                    // The flow has finished. The API does not indicate whether the user
                                                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                                                    // matter the result, we continue our app flow.
                                                }
                                            } else {
                                                firebaseUtilities.logGoogleAnalyticsEventViaFirebase(
                                                    GoogleAnalyticsEventEnum.MAIN_RATE_APPLICATION_REQUEST_ERROR,
                                                    Bundle().apply {
                                                        putString("installed_days_ago", installedDaysAgo.toString())
                                                        putString("task", task.toString())
                                                    }
                                                )

                                                // There was some problem, continue regardless of the result.
                                                throw Exception(task.exception)
                                            }
                                        } catch (e: Exception) {
                                            android.util.Log.d("BOYKO", "rateApp O07 e : $e")
                                            FirebaseCrashlytics.getInstance().apply {
                                                setCustomKey("app_error_code", "O07")
                                                setCustomKey("error_type", "addOnCompleteListener")
                                                setCustomKey("error_message", e.message.toString())
                                                recordException(e)
                                            }
                                        }
                                    }

                                    // Play tasks call failure listeners as well as completion
                                    // listeners on failure, so a failed request is recorded both
                                    // here and in the completion path, under different codes.
                                    request.addOnFailureListener {
                                        try {
                                            throw Exception(it)
                                        } catch (e: Exception) {
                                            android.util.Log.d("BOYKO", "rateApp 008 e : $e")
                                            FirebaseCrashlytics.getInstance().apply {
                                                setCustomKey("app_error_code", "008")
                                                setCustomKey("error_type", "addOnFailureListener")
                                                setCustomKey("error_message", e.message.toString())
                                                recordException(e)
                                            }
                                        }
                                    }
                                }
                                // Dislike logs a denial event, records the vote so the prompt
                                // never returns, and opens ContactsActivity with type "opinion"
                                // before dismissing the popup.
                                dislikeAppButton.setOnClickListener {
                                    firebaseUtilities
                                        .logGoogleAnalyticsEventViaFirebase(
                                            GoogleAnalyticsEventEnum.MAIN_RATE_APPLICATION_DENIAL,
                                            bundle = null
                                        )
                                    this.editSharedPreferencesBoolean(key = "com.evvito.bazar.reviewvote", value = true)
                                    val intent = Intent(context, ContactsActivity::class.java).apply { putExtra("type", "opinion") }
                                    context.startActivity(intent)
                                    mPopupWindow.dismiss()
                                }
                                // Runs once each time the popup is shown: it dims the background
                                // and logs the popup event with the day count.
                                genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, genericConstraintLayout)
                                firebaseUtilities
                                    .logGoogleAnalyticsEventViaFirebase(
                                        GoogleAnalyticsEventEnum.MAIN_RATE_APPLICATION_POPUP,
                                        Bundle().apply { putString("installed_days_ago", installedDaysAgo.toString()) }
                                    )
                            }
                        }
                    }
                }
            }
        }
    }
}
