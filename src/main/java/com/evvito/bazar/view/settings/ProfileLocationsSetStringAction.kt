/*
 * Refreshes the location text first and removes the location fragments after it, the opposite
 * order to ProfileLocationsRemoveAction.
 */
package com.evvito.bazar.view.settings

class ProfileLocationsSetStringAction(private val fragment : ProfileSettingsFragment) : () -> Unit {

    override fun invoke() {
        fragment.setLocationString()
        fragment.removeFragments()
    }
}
