package com.evvito.bazar.view.myAds

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

class SearchInDescriptionToggleListener(
    // Resolved on each call, the captured view reference may be reassigned
    private val searchInDescriptionView: () -> BazaarSwitchCompatCheckboxView,
    private val fragment: MyAdsFiltersFragment
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        // Turning on goes through check() with a flag-setting callback; turning off clears the
        // flag directly and leaves the view alone.
        if (isChecked) {
            searchInDescriptionView().check(SetSearchInDescriptionTrueOnCheck(fragment))
        } else {
            fragment.searchInDescription = false
        }
    }
}
