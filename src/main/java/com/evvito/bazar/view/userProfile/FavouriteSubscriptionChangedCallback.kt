/*
 * Syncs the top navigation and main favourite buttons with a subscription id result. The id is
 * written into a shared IntRef, so other code holding the same ref sees the latest value.
 */
package com.evvito.bazar.view.userProfile

import com.evvito.bazar.utils.BazaarFavouriteButtonView
import kotlin.jvm.internal.Ref

internal class FavouriteSubscriptionChangedCallback(
    private val subscriptionId: Ref.IntRef,
    private val bfbvTopNavigationFavouriteButton: BazaarFavouriteButtonView,
    private val bfbvFavouriteButton: BazaarFavouriteButtonView,
    private val dateFrom: Ref.ObjectRef<String>,
    private val activity: UserProfileActivity
) : (Int) -> Unit {

    override fun invoke(it: Int) {
        subscriptionId.element = it
        // Any positive id counts as subscribed, while zero or a negative id unchecks both buttons.
        if (subscriptionId.element > 0) {
            bfbvTopNavigationFavouriteButton.check(FavouriteCheckedTopNavAction)
            bfbvFavouriteButton.check(FavouriteCheckedAction)
            // The queried-at update runs only when a non-null date is held in the shared ref.
            dateFrom.element?.let {
                activity.favouritesViewModel.updateQueriedAt(subscriptionId.element)
            }
        } else {
            bfbvTopNavigationFavouriteButton.uncheck(true, FavouriteUncheckedTopNavAction)
            bfbvFavouriteButton.uncheck(false, FavouriteUncheckedAction)
            // A negative id is stored as 0.
            subscriptionId.element = 0
        }
    }

}
