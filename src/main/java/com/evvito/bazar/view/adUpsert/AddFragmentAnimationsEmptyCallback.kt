package com.evvito.bazar.view.adUpsert

// no-op callback for the fragment animations
internal object AddFragmentAnimationsEmptyCallback : () -> Unit {
    /**
     * It holds no state, so one shared instance serves every caller that needs no completion
     * action.
     */
    override fun invoke() {}
}
