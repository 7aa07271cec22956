/*
 * Calls viewSender on the view model only when the Boolean response is true; false does nothing.
 */
package com.evvito.bazar.view.deliveries

import com.evvito.bazar.viewModel.DeliveriesViewModel

internal class ViewSenderObserver(private val deliveriesViewModel: DeliveriesViewModel) :
    (Boolean) -> Unit {
    override fun invoke(response: Boolean) {
        if (response) deliveriesViewModel.viewSender()
    }
}
