package com.evvito.bazar.view.deliveries

// Back press from the header intentionally does nothing.
internal object HeaderBackPressAction : () -> Unit {
    /**
     * Holds no state, so this one shared object serves every header.
     */
    override fun invoke() {}
}
