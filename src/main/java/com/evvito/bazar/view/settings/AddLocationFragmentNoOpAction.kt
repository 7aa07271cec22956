/*
 * Does nothing when invoked; it is an empty no-argument callback.
 */
package com.evvito.bazar.view.settings

class AddLocationFragmentNoOpAction() : () -> Unit {

    override fun invoke() : Unit =
        Unit
}
