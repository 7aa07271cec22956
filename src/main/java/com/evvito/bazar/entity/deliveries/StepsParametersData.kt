/*
 * Pairs a loading number with parameter data for steps one to five, each nullable so any step may
 * be missing; unlike several of its step types, it is not annotated Serializable.
 */
package com.evvito.bazar.entity.deliveries

import com.evvito.bazar.entity.DeliveriesStepThreeParametersData

data class StepsParametersData(
    val loadingNumber: String,
    val stepOneParametersDataSerializable: StepOneParametersDataSerializable?,
    val stepTwoParametersDataSerializable: StepTwoParametersDataSerializable?,
    val deliveriesStepThreeParametersData: DeliveriesStepThreeParametersData?,
    val stepFourParametersData: StepFourParametersData?,
    val stepFiveParametersDataSerializable: StepFiveParametersDataSerializable?
)
