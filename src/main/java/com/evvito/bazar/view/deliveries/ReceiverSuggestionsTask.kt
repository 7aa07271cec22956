/*
 * Timer task that requests receiver suggestions for the captured query once, then cancels itself
 * so that even a repeating schedule stops after the first run.
 */
package com.evvito.bazar.view.deliveries

import com.evvito.bazar.viewModel.DeliveriesViewModel

import java.util.TimerTask

class ReceiverSuggestionsTask(
    private val deliveriesViewModel: DeliveriesViewModel,
    private val chosenValue: String
) : TimerTask() {
    override fun run() {
        deliveriesViewModel.viewReceiverSuggestions(
            query = chosenValue
        )
        this.cancel()
    }

}
