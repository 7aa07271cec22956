/*
 * Removes the location fragments, then refreshes the location text from the fragment.
 */
package com.evvito.bazar.view.settings

class ProfileLocationsRemoveAction(private val fragment : ProfileSettingsFragment) : () -> Unit {

    override fun invoke() {
        fragment.removeFragments()
        fragment.setLocationString()
    }

}
