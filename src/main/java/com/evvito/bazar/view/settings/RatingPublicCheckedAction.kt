/*
 * When invoked with no arguments, it returns Unit and has no effect.
 */
package com.evvito.bazar.view.settings

class RatingPublicCheckedAction() : () -> Unit {

    override fun invoke() =
        Unit
}
