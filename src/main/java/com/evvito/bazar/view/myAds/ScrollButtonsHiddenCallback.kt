package com.evvito.bazar.view.myAds

/**
 * No-op callback run after the floating button has been hidden.
 */
internal object ScrollButtonsHiddenCallback : () -> Unit {
    /**
     * Does nothing once the hide animation ends; it only fills the callback argument.
     */
    override fun invoke() {}
}
