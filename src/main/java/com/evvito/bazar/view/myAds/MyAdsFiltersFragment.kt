package com.evvito.bazar.view.myAds

import androidx.fragment.app.DialogFragment

class MyAdsFiltersFragment: DialogFragment() {

    /**
     * All three premium flags start false and are set only through the callback classes.
     */
    var promotedPremiumFilter: Boolean = false
    var bookmarksPremiumFilter: Boolean = false
    var messagesPremiumFilter: Boolean = false
}
