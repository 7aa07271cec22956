/*
 * Shows the user's notification preferences as twelve switch views, loads their current values and
 * saves the edited values back. onViewCreated does all the wiring: it looks up the switches,
 * registers observers on the load and update results of its own UserViewModel, and only then
 * starts the load. Each result is a Pair whose first value is the success data and whose second is
 * the error. A successful load ticks switches and tells the shared settings view model that this
 * section is ready, while errors and update messages appear as a BottomFeedbackFragment.
 */
package com.evvito.bazar.view.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.entity.settings.NotificationsData
import com.evvito.bazar.entity.settings.SettingsMenuEnum
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewCommunicators.settings.SettingsFragmentsCommunicatorViewModel
import com.evvito.bazar.viewModel.UserViewModel
import kotlin.jvm.JvmStatic

class NotificationsSettingsFragment : Fragment(R.layout.fragment_notifications_settings) {

    companion object {
        @JvmStatic
        fun newInstance() = NotificationsSettingsFragment()
    }

    /**
     * Scoped to the activity, so sibling settings fragments share this instance; here it only
     * receives the load-complete signal through triggerDisplay.
     */
    private val settingsFragmentsCommunicatorViewModel: SettingsFragmentsCommunicatorViewModel by activityViewModels()
    /**
     * Kept so onResume can reach the view; it stays null until onViewCreated runs, and the safe
     * call then skips the relayout.
     */
    private var currentView: View? = null

    override fun onResume() {
        super.onResume()
        // Asks for a fresh layout pass each time the fragment resumes with a view already created.
        currentView?.requestLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentView = view
        // Built directly from the context rather than through a provider, so every onViewCreated
        // gets a new, unshared instance.
        val userViewModel = UserViewModel(view.context)
        val bsMessageNotificationMobile =
            view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_message_notification_mobile)
        val bsMessageNotificationEmail =
            view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_message_notification_email)
        val adminMessageNotificationMobile =
            view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_admin_message_notification_mobile)
        val adminMessageNotificationEmail =
            view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_admin_message_notification_email)
        val filterNotificationPhone =
            view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_filter_notification_phone)
        val filterNotificationEmail =
            view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_filter_notification_email)
        val adNotificationMobile =
            view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_ad_notification_mobile)
        val creationNewAd =
            view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_creation_new_ad)
        val newDeviceLogin =
            view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_new_device_login)
        val expiredAds = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_expired_ads)
        val promotionsSubscription =
            view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_promotions_subscription)
        val smsNotification =
            view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_sms_notification)

        // The success value is checked first, so if both halves were set only the data would be
        // used; if both are null nothing happens.
        userViewModel.viewNotificationsResponseMutableData.observe(viewLifecycleOwner) { result ->
            if (result.first != null) {
                val data = result.first!!

                // A true value calls check with an empty callback and false does nothing, so
                // loading can tick a switch but never untick one that is already on.
                when (data.messageNotificationMobile) {
                    true -> bsMessageNotificationMobile.check {}
                    false -> {}
                }

                when (data.messageNotificationEmail) {
                    true -> bsMessageNotificationEmail.check {}
                    false -> {}
                }

                when (data.adminMessageNotificationMobile) {
                    true -> adminMessageNotificationMobile.check {}
                    false -> {}
                }

                when (data.adminMessageNotificationEmail) {
                    true -> adminMessageNotificationEmail.check {}
                    false -> {}
                }

                when (data.filterNotificationMobile) {
                    true -> filterNotificationPhone.check {}
                    false -> {}
                }

                when (data.filterNotificationEmail) {
                    true -> filterNotificationEmail.check {}
                    false -> {}
                }

                when (data.adNotificationMobile) {
                    true -> adNotificationMobile.check {}
                    false -> {}
                }

                when (data.newAdNotificationEmail) {
                    true -> creationNewAd.check {}
                    false -> {}
                }

                when (data.newDeviceLoginNotificationEmail) {
                    true -> newDeviceLogin.check {}
                    false -> {}
                }

                when (data.expiredAdMessageSubscription) {
                    true -> expiredAds.check {}
                    false -> {}
                }

                when (data.promotionsSubscription) {
                    true -> promotionsSubscription.check {}
                    false -> {}
                }

                when (data.receiveSMS) {
                    true -> smsNotification.check {}
                    false -> {}
                }

                // Tell the settings screen that the notifications data has loaded.
                settingsFragmentsCommunicatorViewModel.triggerDisplay(SettingsMenuEnum.NOTIFICATIONS,
                    false)
            } else if (result.second != null) {
                val error = result.second

                // add rather than replace puts the feedback on top of whatever the container
                // already holds, so repeated errors add one more fragment each time.
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(error!!))
                    .commit()
            }
        }

        // The values are passed by position, so the switch order here must match
        // NotificationsData's constructor order. For example, the eighth value is always false
        // because no switch feeds it.
        view.findViewById<TextView>(R.id.tv_change_notifications_button).setOnClickListener {
            userViewModel.updateNotifications(NotificationsData(
                bsMessageNotificationMobile.getIsChecked(),
                bsMessageNotificationEmail.getIsChecked(),
                adminMessageNotificationMobile.getIsChecked(),
                adminMessageNotificationEmail.getIsChecked(),
                filterNotificationPhone.getIsChecked(),
                filterNotificationEmail.getIsChecked(),
                adNotificationMobile.getIsChecked(),
                false,
                creationNewAd.getIsChecked(),
                newDeviceLogin.getIsChecked(),
                expiredAds.getIsChecked(),
                promotionsSubscription.getIsChecked(),
                smsNotification.getIsChecked()
            ))
        }

        // A success message and an error both take the same path, so the user sees either one as a
        // bottom feedback panel.
        userViewModel.updateNotificationsResponseMutableData.observe(viewLifecycleOwner) { result ->
            if (result.first != null) {
                val message = result.first!!
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(message)).commit()
            } else if (result.second != null) {
                val error = result.second!!
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(error)).commit()
            }
        }

        // Called after both observers are registered, so the load result already has an observer
        // attached when it is posted.
        userViewModel.viewNotifications()
    }

}
