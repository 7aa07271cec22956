/*
 * Starts archiving an ad when invoked: the stored Triple's three values go, in order, to the
 * adapter's communicator view model.
 */
package com.evvito.bazar.view.myAds

import com.evvito.bazar.entity.myAds.MyAdsMakeSaleEnum

class ArchiveAdAction(
    private val fragment: MyAdsFragment,
    private val response: Triple<Int, Int, MyAdsMakeSaleEnum?>
) : () -> Unit {
    override fun invoke() {
        this.fragment.myAdsListAdapter.getCommunicatorViewModel().triggerAdArchiveProcedure(
            this.response.first,
            this.response.second,
            this.response.third
        )
    }
}
