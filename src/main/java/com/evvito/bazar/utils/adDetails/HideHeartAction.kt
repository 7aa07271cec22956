/*
 * Ends the heart sequence by setting the icon to GONE, which removes it from layout, and letting
 * the ads swiper accept user input again.
 */
package com.evvito.bazar.utils.adDetails

import android.view.View
import android.widget.ImageView

internal class HideHeartAction(
    private val ivHeart: ImageView,
    private val adapter: AdDetailsAdapter
) : () -> Unit {

    override fun invoke() {
        ivHeart.visibility = View.GONE
        adapter.adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(true)
    }

}
