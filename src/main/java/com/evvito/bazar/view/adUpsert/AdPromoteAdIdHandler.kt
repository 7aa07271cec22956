/*
 * Takes a newly received ad id and stores it in the shared integer ref. It then requests package
 * pricing and the ad's SMS code, both using that same id.
 */
package com.evvito.bazar.view.adUpsert

import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.PackagesViewModel
import kotlin.jvm.internal.Ref

internal class AdPromoteAdIdHandler(
    private val adId: Ref.IntRef,
    private val packagesViewModel: PackagesViewModel,
    private val adsViewModel: AdsViewModel
) : (Int) -> Unit {
    override fun invoke(response: Int) {
        // The ref is written before the two requests, so any other holder of the ref also sees the
        // new id.
        adId.element = response
        packagesViewModel.packagesPricing(adId.element)
        adsViewModel.viewMyAdSMSCode(adId.element)
    }
}
