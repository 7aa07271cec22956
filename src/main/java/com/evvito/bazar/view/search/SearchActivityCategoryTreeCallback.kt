/*
 * Handles the outcome of loading the search screen's category tree, given a flag telling whether
 * the load completed. Both outcomes build the search-all-ads and premium-account logic first. On
 * success it attaches the navigation, count, favourites and filter observers, builds the search
 * bar, and defers the rest of initialization to a block posted on the search bar container. On
 * failure it records a non-fatal Crashlytics report tagged with an error code and a category ID
 * read from the intent extras.
 */
package com.evvito.bazar.view.search

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.repository.storage.StorageIO

internal class SearchActivityCategoryTreeCallback(
    private val searchActivity: SearchActivity,
    private val storageIO: StorageIO,
    private val extras: Bundle?,
    private val intentUri: Uri?
) : Function1<Boolean, Unit> {

    override fun invoke(categoryTreeLoadComplete: Boolean) {
        searchActivity.buildSearchAllAdsButtonLogic()
        searchActivity.buildActivatePremiumAccountLogic()
        if (categoryTreeLoadComplete) {
            searchActivity.loadSearchNavigationObservers()
            searchActivity.loadSearchCountObservers()
            searchActivity.loadFavouritesObservers()
            searchActivity.loadSearchFiltersFragmentObservers(storageIO)
            searchActivity.buildSearchBar()

            val fcvSearchSearchBar = searchActivity.fcvSearchSearchBar
            // The posted block runs from the view's message queue after layout, so the top bar
            // height is measured rather than zero; the steps below rely on topBarHeight.
            fcvSearchSearchBar.post {
                val height = searchActivity.llSearchTopBar.height
                // Scaled and truncated toward zero: a height of 120 with scale 0.5 gives 60.
                searchActivity.topBarHeight = (height * searchActivity.scale).toInt()

                searchActivity.evaluateExternalInitialization(intentUri)
                searchActivity.evaluateInternalInitialization(extras, intentUri)
                searchActivity.defineSearchBarRulesAndLoadObservers()
                searchActivity.toggleMapsButtonIfRootCategoryIsRealEstate()
                searchActivity.defineSearchNavigationRules()
            }
        } else {
            // Thrown and caught so that Crashlytics records it with a stack trace
            try {
                throw Exception("Unexpected behavior: Category tree not loaded in search activity. Displaying error screen.")
            } catch (e: Exception) {
                // -2: no search parameters, -1: no category or the root category
                var categoryID = -2
                // Without the parametersHashMap extra the ID stays -2.
                if (extras != null && extras.containsKey("parametersHashMap")) {
                    // API 33 and later use the typed getSerializable overload; older versions use
                    // the untyped call and cast the result.
                    val searchExtras = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        extras.getSerializable(
                            "parametersHashMap",
                            SealedAdValueDataClass::class.java
                        ) as SealedAdValueDataClass
                    } else {
                        @Suppress("DEPRECATION")
                        extras.getSerializable("parametersHashMap") as SealedAdValueDataClass
                    }).parameters
                    // An empty map gives -2; a category_id holding AdIntValueData 7 gives 7, while
                    // value 1, a missing key or another type gives -1.
                    categoryID = if (searchExtras.isNotEmpty()) {
                        if (searchExtras["category_id"] != null && searchExtras["category_id"] is SealedAdValueData.AdIntValueData) {
                            if ((searchExtras["category_id"] as SealedAdValueData.AdIntValueData).value != 1) {
                                (searchExtras["category_id"] as SealedAdValueData.AdIntValueData).value
                            } else {
                                -1
                            }
                        } else {
                            -1
                        }
                    } else {
                        -2
                    }
                }
                Log.d("ALDER", "SearchActivity O02 e : $e")
                // Custom keys are set before recordException so they accompany this report.
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "O02")
                crashlytics.setCustomKey("category_id", categoryID)
                crashlytics.recordException(e)
            }
        }
    }
}
