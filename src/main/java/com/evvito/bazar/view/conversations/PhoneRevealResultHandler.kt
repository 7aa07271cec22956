/*
 * Handles the phone-reveal result. A number in the first slot logs an analytics event and opens
 * the dialer with a tel: URI. An error text in the second slot is shown in the bottom feedback
 * fragment. If logging or starting the dialer throws, a generic calling-unavailable message is
 * shown instead.
 */
package com.evvito.bazar.view.conversations

import android.content.Intent
import android.net.Uri
import com.evvito.bazar.R
import com.evvito.bazar.entity.GoogleAnalyticsEventEnum
import com.evvito.bazar.utils.FirebaseUtilities
import com.evvito.bazar.view.BottomFeedbackFragment

internal class PhoneRevealResultHandler(
    private val firebaseUtilities: FirebaseUtilities,
    private val activity: ConversationActivity
): (Pair<String?, String?>) -> Unit {

    override fun invoke(
        result: Pair<String?, String?>
    ) {
        if (
            result.first != null
        ) {
            try {
                firebaseUtilities.logGoogleAnalyticsEventViaFirebase(GoogleAnalyticsEventEnum.ACTIVE_AD_DETAILS_REVEAL_PHONE_NUMBER)

                val intentToDialAdOwner = Intent(Intent.ACTION_DIAL).apply {
                    // ACTION_DIAL only fills in the number; the user still has to place the call.
                    data = Uri.parse("tel:${ result.first!! }")
                }

                activity.startActivity(intentToDialAdOwner)
            } catch (e: Exception) {
                // Once the state is saved, committing a fragment transaction would throw, so the
                // feedback is dropped.
                if (activity.supportFragmentManager.isStateSaved) {
                    return
                }

                activity.supportFragmentManager.beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(activity.getString(R.string.active_ad_details_unavailable_calling))
                    ).commit()
            }
        } else if (
            result.second != null
        ) {
            if (activity.supportFragmentManager.isStateSaved) {
                return
            }

            activity.supportFragmentManager.beginTransaction()
                .add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(result.second!!)
                ).commit()
        }
    }

}
