/*
 * Starts an ad deletion when invoked: both Ints of the stored Pair go, in order, to the adapter's
 * communicator view model.
 */
package com.evvito.bazar.view.myAds

class DeleteAdAction(
    private val fragment: MyAdsFragment,
    private val response: Pair<Int, Int>
) : () -> Unit {
    override fun invoke() {
        this.fragment.myAdsListAdapter.getCommunicatorViewModel()
            .triggerAdDeletionProcedure(
                this.response.first,
                this.response.second
            )
    }
}
