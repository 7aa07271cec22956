/*
 * A one-shot TimerTask. On the timer's thread it sends the fragment's step five parameters to the
 * view model, then cancels itself.
 */
package com.evvito.bazar.view.deliveries

import java.util.TimerTask

class DeliveryUpsertStepFiveFragmentStepFiveUpdateTask(private val fragment: DeliveryUpsertStepFiveFragment) :
    TimerTask() {
    override fun run() {
        fragment.deliveryUpsertActivityCommunicatorViewModel.updateStepFiveParameters(fragment.stepFiveParametersDataSerializable)
        this.cancel()
    }
}
