/*
 * When invoked, removes the activity's sort fragment in a new fragment transaction and commits it.
 */
package com.evvito.bazar.view.userProfile

internal class RemoveSortFragmentAction(private val activity: UserProfileActivity): () -> Unit {

    override fun invoke() {
        activity.supportFragmentManager.beginTransaction().remove(activity.sortFragment).commit()
    }

}
