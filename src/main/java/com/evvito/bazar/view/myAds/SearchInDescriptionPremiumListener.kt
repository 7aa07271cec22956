/*
 * Ignores the new state. It looks up the search-in-description switch in the given view on each
 * call and unchecks it, passing an action that shows a feedback panel with the fragment's
 * my_ads_filters_must_be_premium string.
 */
package com.evvito.bazar.view.myAds

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.R
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

class SearchInDescriptionPremiumListener(
    private val view: View,
    private val activity: FragmentActivity,
    private val fragment: MyAdsFiltersFragment
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        val searchInDescription =
            view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_ads_filter_search_in_description)
        searchInDescription.uncheck(ShowBottomFeedbackAction(activity, fragment))
    }
}
