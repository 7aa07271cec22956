/*
 * When the category tree arrives, looks up the real estate category id by its slug resource and
 * requests package pricing for it. It then passes the tree to the fragment's categoryTreeLogic.
 */
package com.evvito.bazar.view.adUpsert

import android.view.View

import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.viewModel.PackagesViewModel

internal class RealEstateCategorySelectedHandler(
    private val fragment: AdLimitsFragment,
    private val packagesViewModel: PackagesViewModel,
    private val view: View
): (CategoryTreeSerializable) -> Unit {

    override fun invoke(it: CategoryTreeSerializable) {
        val realEstateSlug = fragment.getString(R.string.categories_real_estate_slug)
        val realEstateId = it.findIdBySlug(realEstateSlug)
        // The !! throws if no node has that slug, so categoryTreeLogic is never reached.
        packagesViewModel.packagesPricing(null, realEstateId!!)
        fragment.categoryTreeLogic(view, it)
    }

}
