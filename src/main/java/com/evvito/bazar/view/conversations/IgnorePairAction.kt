package com.evvito.bazar.view.conversations

/**
 * Pair result callback that discards whatever it receives.
 */
internal object IgnorePairAction: (Pair<String?, String?>) -> Unit {

    override fun invoke(
        result: Pair<String?, String?>
    ) {}

}
