package com.evvito.bazar.view.myAds

/**
 * No-op callback run after the floating button has been shown.
 */
internal object ScrollButtonsShownCallback : () -> Unit {
    /**
     * Does nothing once the show animation ends; it only fills the callback argument.
     */
    override fun invoke() {}
}
