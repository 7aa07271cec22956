/*
 * Handles the ad-details result for a conversation and decides whether the call entry stays
 * visible. The call entry is hidden, and the remaining icons are re-arranged, in three cases: the
 * current user owns the ad, the ad has a jobExternalId or no phone hash, or the shared ad status
 * is not ACTIVE. When the ad is present, tapping call asks the ads view model for the phone
 * reveal, unless the ad's own status is REFUSED.
 */
package com.evvito.bazar.view.conversations

import android.view.View
import android.widget.LinearLayout
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.adDetails.AdDataSerializable
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.viewModel.AdsViewModel
import kotlin.jvm.internal.Ref

internal class ConversationAdCallHandler(
    private val currentUserIO: CurrentUserIO,
    private val conversationAdStatus: Ref.ObjectRef<AdDataStatusEnum?>,
    private val activity: ConversationActivity,
    private val llUserConversationActionsContent: LinearLayout,
    private val llUserConversationCall: LinearLayout,
    private val adsViewModel: AdsViewModel
): (Pair<AdDataSerializable?, String?>) -> Unit {

    override fun invoke(
        result: Pair<AdDataSerializable?, String?>
    ) {
        if (
            result.first != null
        ) {
            result.first!!.apply {
                var isCurrentUserOwner = false

                // If no stored user exists or it reads as null, the user is treated as not the
                // owner.
                if (
                    currentUserIO.exists() &&
                    currentUserIO.read() != null &&
                    currentUserIO.read()!!.id == userId
                ) {
                    isCurrentUserOwner = true
                }

                val shouldShowCall = jobExternalId == null &&
                    phoneHash != null && conversationAdStatus.element == AdDataStatusEnum.ACTIVE

                if (
                    isCurrentUserOwner ||
                    !shouldShowCall
                ) {
                    activity.reArrangeMessageIcons(llUserConversationActionsContent)

                    llUserConversationCall.visibility = View.GONE

                    llUserConversationActionsContent.requestLayout()
                }

                // The listener is attached even when the call entry was just hidden, and taps on a
                // REFUSED ad are ignored.
                llUserConversationCall.setOnClickListener {
                    if (
                        status != AdDataStatusEnum.REFUSED
                    ) {
                        adsViewModel.getPhoneReveal(
                            adId = id,
                            phoneHash = phoneHash!!
                        )
                    }
                }
            }
        }

        // This check also runs when result.first is null, so a non-ACTIVE status hides the call
        // entry whatever the fetch returned; for a present ad it can repeat the hiding done above.
        if (conversationAdStatus.element != AdDataStatusEnum.ACTIVE) {
            activity.reArrangeMessageIcons(llUserConversationActionsContent)

            llUserConversationCall.visibility = View.GONE

            llUserConversationActionsContent.requestLayout()
        }
    }

}
