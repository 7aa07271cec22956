/*
 * Sends the fragment's current step-five parameters to the activity view model once, then cancels
 * itself so a repeating schedule stops.
 */
package com.evvito.bazar.view.deliveries

import java.util.TimerTask

internal class StepFiveParametersUpdateTask(
    private val fragment: DeliveryUpsertStepFiveFragment
) : TimerTask() {
    override fun run() {
        // notify activity here
        fragment.deliveryUpsertActivityCommunicatorViewModel
            .updateStepFiveParameters(fragment.stepFiveParametersDataSerializable)
        cancel()
    }
}
