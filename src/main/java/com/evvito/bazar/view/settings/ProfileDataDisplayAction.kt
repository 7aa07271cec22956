/*
 * Fills the profile settings form from a loaded ProfileData, or shows a bottom feedback fragment
 * when only an error message came back. Text fields fall back to empty strings for nulls, four
 * switches are set from flags, and the confirmed-phone block is either filled or hidden. Region,
 * city and district ids are handed to the fragment's location setup. Every call ends by calling
 * triggerDisplay for the PROFILE entry with false, whatever the result.
 */
package com.evvito.bazar.view.settings

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.evvito.bazar.R
import com.evvito.bazar.entity.settings.ProfileData
import com.evvito.bazar.entity.settings.SettingsMenuEnum
import com.evvito.bazar.entity.settings.UserTypeEnum
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.view.BottomFeedbackFragment

class ProfileDataDisplayAction(private val etEmail : EditText,
                               private val etAlias : EditText,
                               private val etDomain : EditText,
                               private val bsccvUserType : BazaarSwitchCompatCheckboxView,
                               private val bsccvIsRatingPublic : BazaarSwitchCompatCheckboxView,
                               private val bsccvAppendWatermarkToImages : BazaarSwitchCompatCheckboxView,
                               private val bsccvIsOnlineStatusPublic: BazaarSwitchCompatCheckboxView,
                               private val view : View,
                               private val fragment : ProfileSettingsFragment,
                               private val etMainPhoneNumber : EditText,
                               private val etSecondaryPhoneNumber : EditText,
                               private val etWebsite : EditText,
                               private val etSlogan : EditText):(Pair<ProfileData?,String?>) -> Unit {

    override fun invoke(pair: Pair<ProfileData?,String?>) {
        if (pair.first != null) {
            val data = pair.first!!

            // Optional strings fall back to empty text, while name is passed without a fallback.
            etEmail.setText(data.email ?: "")
            etAlias.setText(data.name)
            etDomain.setText(data.domain ?: "")
            // Only PRIVATE_INDIVIDUAL touches the user type switch, and any other type leaves it
            // unchanged. Here and for the three flags below, check receives a no-op action, and
            // only a true flag calls check.
            if (data.type == UserTypeEnum.PRIVATE_INDIVIDUAL) {
                bsccvUserType.check(UserTypeCheckedAction())
            }

            if (data.isRatingPublic) {
                bsccvIsRatingPublic.check(RatingPublicCheckedAction())
            }

            if (data.appendWatermarkToImages) {
                bsccvAppendWatermarkToImages.check(WatermarkCheckedAction())
            }

            if (data.isOnlineStatusPublic) {
                bsccvIsOnlineStatusPublic.check(OnlineStatusPublicCheckedAction())
            }

            // A null or empty confirmed number hides the whole confirmed-phone layout. Otherwise
            // the number is filled in, and the date label becomes the localized prefix string
            // followed directly by confirmedTelephoneDate, with no separator added.
            if (data.confirmedTelephone == null || data.confirmedTelephone!!.isEmpty()) {
                view.findViewById<ConstraintLayout>(R.id.cl_confirmed_phone_number).visibility = View.GONE
            }
            else {
                view.findViewById<EditText>(R.id.et_confirmed_phone_number).setText(data.confirmedTelephone)
                view.findViewById<TextView>(R.id.tv_confirmed_phone_date).text = fragment.getString(R.string.profile_settings_confirmed_phone_number_text) +
                        data.confirmedTelephoneDate
            }

            etMainPhoneNumber.setText(data.mainPhoneNumber ?: "")
            etSecondaryPhoneNumber.setText(data.secondaryPhoneNumber ?: "")
            etWebsite.setText(data.website ?: "")
            etSlogan.setText(data.slogan ?: "")

            fragment.locationSetupLogic(data.regionId, data.cityId, data.districtId)
        }
        else if (pair.second != null) {
            // Only the message is shown, and the form fields keep whatever they held before.
            fragment.currentActivity.supportFragmentManager
                .beginTransaction()
                .add(R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(pair.second!!))
                .commit()
        }

        // This runs after either branch, and also when both parts of the pair are null.
        fragment.settingsFragmentsCommunicatorViewModel.triggerDisplay(SettingsMenuEnum.PROFILE,
            false)
    }
}
