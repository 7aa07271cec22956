/*
 * Relays events between the screens of a multi-step delivery editor through one shared ViewModel.
 * Each method stores its argument in a matching public MutableLiveData, and whoever observes that
 * field reacts to it. Nothing is computed or checked here, since every method is a single
 * assignment. All setters except updateStepFiveParameters use value, which must run on the main
 * thread and notifies active observers at once. An observer that starts later still gets the last
 * stored value.
 */
package com.evvito.bazar.viewCommunicators.deliveries

import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.entity.deliveries.StepFiveParametersDataSerializable
import com.evvito.bazar.entity.deliveries.StepFourParametersData
import com.evvito.bazar.entity.deliveries.StepOneParametersDataSerializable
import com.evvito.bazar.entity.deliveries.StepTwoParametersDataSerializable
import com.evvito.bazar.entity.deliveries.StepsParametersData

class DeliveryUpsertActivityCommunicatorViewModel : ViewModel()
{
    /**
     * Carries the TextView instance itself rather than an id, so observers receive the exact view
     * that was passed in.
     */
    val defineLabelAsIncorrectMutableLiveData = MutableLiveData<TextView>()
    fun defineLabelAsIncorrect(textView: TextView)
    {
        defineLabelAsIncorrectMutableLiveData.value = textView
    }

    val defineLabelAsNeutralMutableLiveData = MutableLiveData<TextView>()
    fun defineLabelAsNeutral(textView: TextView)
    {
        defineLabelAsNeutralMutableLiveData.value = textView
    }

    /**
     * The page index is passed through unchanged, so range checks are left to the observer.
     */
    val changeViewPager2PageMutableLiveData = MutableLiveData<Int>()
    fun changeViewPager2Page(viewPagePageId: Int)
    {
        changeViewPager2PageMutableLiveData.value = viewPagePageId
    }

    /**
     * These three fields share the StepsParametersData type, so which field is written to, not the
     * payload, tells observers what to do.
     */
    val calculateDeliveryPriceMutableLiveData = MutableLiveData<StepsParametersData>()
    fun calculateDeliveryPrice(stepsParametersData: StepsParametersData)
    {
        calculateDeliveryPriceMutableLiveData.value = stepsParametersData
    }

    val validateDeliveryDataMutableLiveData = MutableLiveData<StepsParametersData>()
    fun validateDeliveryData(stepsParametersData: StepsParametersData)
    {
        validateDeliveryDataMutableLiveData.value = stepsParametersData
    }

    val sendUserInputToFinalStepMutableLiveData = MutableLiveData<StepsParametersData>()
    fun sendUserInputToFinalStep(stepsParametersData: StepsParametersData)
    {
        sendUserInputToFinalStepMutableLiveData.value = stepsParametersData
    }

    /**
     * Always set to true, so the stored value carries no information; LiveData still notifies
     * observers even when the value is already true.
     */
    val reactivateOrderButtonTriggerMutableLiveData = MutableLiveData<Boolean>()
    fun reactivateOrderButtonTrigger()
    {
        reactivateOrderButtonTriggerMutableLiveData.value = true
    }

    /**
     * Each finalize field carries one step's data, so a step can hand over its result without
     * referencing the screen that reads it.
     */
    val finalizeStepOneParametersDataMutableLiveDataSerializable = MutableLiveData<StepOneParametersDataSerializable>()
    fun finalizeStepOneParameters(stepOneParametersDataSerializable: StepOneParametersDataSerializable)
    {
        finalizeStepOneParametersDataMutableLiveDataSerializable.value = stepOneParametersDataSerializable
    }

    val finalizeStepTwoParametersDataMutableLiveDataSerializable = MutableLiveData<StepTwoParametersDataSerializable>()
    fun finalizeStepTwoParameters(stepTwoParametersDataSerializable: StepTwoParametersDataSerializable)
    {
        finalizeStepTwoParametersDataMutableLiveDataSerializable.value = stepTwoParametersDataSerializable
    }

    val finalizeDeliveriesStepThreeParametersDataMutableLiveData = MutableLiveData<DeliveriesStepThreeParametersData>()
    fun finalizeStepThreeParameters(deliveriesStepThreeParametersData: DeliveriesStepThreeParametersData)
    {
        finalizeDeliveriesStepThreeParametersDataMutableLiveData.value = deliveriesStepThreeParametersData
    }

    val finalizeStepFourParametersDataMutableLiveData = MutableLiveData<StepFourParametersData>()
    fun finalizeStepFourParametersData(stepFourParametersData: StepFourParametersData)
    {
        finalizeStepFourParametersDataMutableLiveData.value = stepFourParametersData
    }

    /**
     * The Boolean is declared nullable, but updateStepFiveParameters always fills it and defaults
     * to false when the caller omits the flag.
     */
    val updateStepFiveParametersDataMutableLiveDataSerializable = MutableLiveData<Pair<StepFiveParametersDataSerializable, Boolean?>>()
    fun updateStepFiveParameters(stepFiveParametersDataSerializable: StepFiveParametersDataSerializable, goToNextPageAfterUIupdate: Boolean = false)
    {
        // Because postValue is used, this can be called off the main thread. Observers get the
        // pair later on the main thread, and if several posts arrive first, only the last one is
        // delivered.
        updateStepFiveParametersDataMutableLiveDataSerializable.postValue(Pair(stepFiveParametersDataSerializable, goToNextPageAfterUIupdate))
    }

    val createOrderTriggerMutableLiveData = MutableLiveData<Boolean>()
    fun triggerCreateOrder()
    {
        createOrderTriggerMutableLiveData.value = true
    }

    /**
     * Accepts null, so observers must treat a null StepsParametersData as a possible emission.
     */
    val getStepParametersMutableLiveData = MutableLiveData<StepsParametersData?>()
        fun getStepsParametersData(stepsParametersData: StepsParametersData?)
        {
            getStepParametersMutableLiveData.value = stepsParametersData
        }

    val getStepThreeViaConversationDataMutableLiveData = MutableLiveData<DeliveriesStepThreeParametersData>()
        fun getStepThreeViaConversationData(deliveriesStepThreeParametersData: DeliveriesStepThreeParametersData)
        {
            getStepThreeViaConversationDataMutableLiveData.value = deliveriesStepThreeParametersData
        }

    val getLastSenderMutableLiveData = MutableLiveData<Boolean>()
        fun getLastSender(status: Boolean)
        {
            getLastSenderMutableLiveData.value = status
        }

    val triggerScrollToTopMutableLiveData = MutableLiveData<Int>()
        fun triggerScrollToTop(scrollToPage: Int)
        {
            triggerScrollToTopMutableLiveData.value = scrollToPage
        }
}
