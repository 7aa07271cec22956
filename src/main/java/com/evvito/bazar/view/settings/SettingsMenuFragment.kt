package com.evvito.bazar.view.settings

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.entity.settings.SettingsMenuEnum
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.viewCommunicators.settings.SettingsMenuFragmentCommunicatorViewModel

class SettingsMenuFragment : Fragment(R.layout.fragment_settings_menu) {

    /**
     * access to the communicator view model
     */
    private val settingsMenuFragmentCommunicatorViewModel: SettingsMenuFragmentCommunicatorViewModel by activityViewModels()

    /**
     * context to reach application resources
     */
    private lateinit var context: Context

    /**
     *  current selection in menu, default is PROFILE menu
     */
    private var settingsMenuEnum: SettingsMenuEnum = SettingsMenuEnum.PROFILE

    /**
     * instance of generic view animations for animate changes
     */
    private val genericViewAnimations : GenericViewAnimations = GenericViewAnimations()

    /**
     * reference to views
     */
    private lateinit var ivSettingsProfile: ImageView
    private lateinit var ivSettingsPassword: ImageView
    private lateinit var ivSettingsEmail: ImageView
    private lateinit var ivSettingsNotifications: ImageView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // select menu item image views
        ivSettingsProfile = view.findViewById(R.id.iv_settings_profile)
        ivSettingsPassword = view.findViewById(R.id.iv_settings_password)
        ivSettingsEmail = view.findViewById(R.id.iv_settings_email)
        ivSettingsNotifications = view.findViewById(R.id.iv_settings_notifications)

        // assign context reference, required for view animations
        context = view.context

        // assign a listener for each select-menu-item view for choose them and handaling navigation logic
        view.findViewById<LinearLayout>(R.id.ll_settings_profile).setOnClickListener {
            choice(SettingsMenuEnum.PROFILE)
        }
        view.findViewById<LinearLayout>(R.id.ll_settings_password).setOnClickListener {
            choice(SettingsMenuEnum.PASSWORD)
        }
        view.findViewById<LinearLayout>(R.id.ll_settings_email).setOnClickListener {
            choice(SettingsMenuEnum.EMAIL)
        }
        view.findViewById<LinearLayout>(R.id.ll_settings_notifications).setOnClickListener {
            choice(SettingsMenuEnum.NOTIFICATIONS)
        }

        // select selected menu item (in default view) without playing slideTrigger animation
        selection(getImageViewByEnumKey(settingsMenuEnum))

        // observe option triggers from the communicator view model for changing selected menu item
        settingsMenuFragmentCommunicatorViewModel.optionTriggerMutableLiveData.observe(
            viewLifecycleOwner) {
            choice(it)
        }
    }

    /**
     *  Navigation logic fired when user click on a menu item,
     *  it reads user choice and fire overall steps on navigation progress,
     *  a choice equal to the current selection is ignored
     *
     * @param selectedSettingMenuEnum
     */
    private fun choice(selectedSettingMenuEnum: SettingsMenuEnum) {
        // A choice equal to the current item returns early, so no animation, view model
        // notification or header replacement happens. This covers repeated clicks and observer
        // deliveries for the item that is already selected.
        if( settingsMenuEnum != selectedSettingMenuEnum) {

            // remove last selection
            deselection(getImageViewByEnumKey(settingsMenuEnum))

            // assign new selection as current selected menu item
            settingsMenuEnum = selectedSettingMenuEnum

            // notify the communicator view model about the new selection
            settingsMenuFragmentCommunicatorViewModel.slideTrigger(settingsMenuEnum)

            // selected new item
            selection(getImageViewByEnumKey(settingsMenuEnum))

            // assign label from string resource that will be shown on top of the fragment
            val headerText = when(settingsMenuEnum) {
                // PROFILE shows the general settings header rather than a profile-specific one.
                SettingsMenuEnum.PROFILE ->  getString(R.string.settings_header)
                SettingsMenuEnum.PASSWORD -> getString(R.string.settings_menu_header_password)
                SettingsMenuEnum.EMAIL -> getString(R.string.settings_menu_header_email)
                SettingsMenuEnum.NOTIFICATIONS -> getString(R.string.settings_menu_header_notifications)
            }

            // update top navigation fragment with assigned label corresponding selected item
            requireActivity().supportFragmentManager.beginTransaction().replace(R.id.fcv_top_navigation,
                TopNavigationGenericFragment.newInstance(headerText)).commit()
        }
    }

    /**
     * return an ImageView  for selected settingMenuEnum key
     *
     * @param settingMenuEnum
     */
    private fun getImageViewByEnumKey(settingMenuEnum: SettingsMenuEnum): ImageView {
        // This when is exhaustive over the enum, so a new SettingsMenuEnum value must be mapped
        // here and in the header when in choice().
        return when(settingMenuEnum) {
            SettingsMenuEnum.PROFILE ->  ivSettingsProfile
            SettingsMenuEnum.PASSWORD -> ivSettingsPassword
            SettingsMenuEnum.EMAIL -> ivSettingsEmail
            SettingsMenuEnum.NOTIFICATIONS -> ivSettingsNotifications
        }
    }

    /**
     * play animation for selection process
     *
     * @param iv
     */
    private fun selection(iv: ImageView) {
        genericViewAnimations.animateImage(context, iv , R.anim.slide_in_bottom_image_and_slide_out_top_image)
    }

    /**
     * play animation for deselection process
     *
     * @param iv
     */
    private fun deselection(iv: ImageView) {
        genericViewAnimations.animateImage(context, iv, R.anim.slide_in_top_image_and_slide_out_bottom_image )
    }

    companion object {
        /**
         * The initial item is stored in the field, so the first selection in onViewCreated
         * animates that item's image instead of PROFILE's.
         */
        @JvmStatic fun newInstance(settingsMenuEnum: SettingsMenuEnum) = SettingsMenuFragment().apply { this.settingsMenuEnum = settingsMenuEnum }
    }
}
