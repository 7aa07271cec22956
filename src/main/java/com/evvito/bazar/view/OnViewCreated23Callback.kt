/*
 * Handles the result of sending a messaging-menu message, given as a success flag and an optional
 * text. On success it logs an analytics event, adds a success bottom message and marks whether
 * delivery data was present. It then finalizes the message through the fragment's communicator
 * view model and deletes the fragment's local image files. On failure it hides the keyboard and
 * shows the returned text.
 */
package com.evvito.bazar.view

import android.os.Bundle
import android.view.View

import com.evvito.bazar.R
import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.entity.GoogleAnalyticsEventEnum
import com.evvito.bazar.utils.AndroidFileExtractor
import com.evvito.bazar.utils.FirebaseUtilities

import kotlin.jvm.internal.Ref

internal class OnViewCreated23Callback(
    private val firebaseUtilities: FirebaseUtilities,
    private val fragment: MessagingMenuFragment,
    private val view: View,
    private val deliveryAddressData: Ref.ObjectRef<DeliveriesStepThreeParametersData?>,
    private val hasSentDeliveryData: Ref.BooleanRef,
    private val androidFileExtractor: AndroidFileExtractor
) : (Pair<Boolean, String?>) -> Unit {
    override fun invoke(pair: Pair<Boolean, String?>) {
        if (pair.first) {
            val bundle = Bundle()
            bundle.putString("messaging_menu_request_type", "generic")
            firebaseUtilities.logGoogleAnalyticsEventViaFirebase(GoogleAnalyticsEventEnum.MESSAGING_MENU_MESSAGE_SENT_SUCCESSFULLY, bundle)

            val transaction = fragment.currentActivity.supportFragmentManager.beginTransaction()
            transaction.add(
                R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(view.context.getString(R.string.messaging_menu_success_text))
            ).commit()

            // This code only sets the flag and never clears it, so a true value already in the
            // holder is passed on even when no address data is present now.
            if (deliveryAddressData.element != null) {
                hasSentDeliveryData.element = true
            }
            fragment.communicatorViewModel.finalizeMessage(true, hasSentDeliveryData.element)

            // Files are deleted only after finalizing, and the path list itself is not emptied
            // here.
            for (i in 0 until fragment.newImagesLocalPaths.size) {
                val localImagePath = fragment.newImagesLocalPaths[i]
                androidFileExtractor.delete(localImagePath)
            }
        } else {
            // On failure the second value of the pair is the text shown to the user in the bottom
            // message.
            fragment.genericViewFunctionalities.hideKeyboard(fragment.currentActivity, view)

            val transaction = fragment.currentActivity.supportFragmentManager.beginTransaction()
            transaction.add(
                R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(pair.second!!)
            ).commit()
        }
    }
}
