/*
 * Shows the outcome of a profile update on the settings form. Each call first clears the error
 * label and input error of all five fields. A non-null success value then shows a saved message.
 * Otherwise a non-null error pair shows its first part as a summary, and its second part is a list
 * of field keys with messages that are marked on the matching fields.
 */
package com.evvito.bazar.view.settings

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.evvito.bazar.R
import com.evvito.bazar.entity.settings.UpdateProfileErrorKeyEnum
import com.evvito.bazar.view.BottomFeedbackFragment

class ProfileUpdateResultAction(private val tvAliasError : TextView,
                                private val etAlias : EditText,
                                private val tvMainPhoneNumberError : TextView,
                                private val etMainPhoneNumber : EditText,
                                private val tvSecondaryPhoneNumberError : TextView,
                                private val etSecondaryPhoneNumber : EditText,
                                private val tvWebsiteError : TextView,
                                private val etWebsite : EditText,
                                private val tvDomainError : TextView,
                                private val etDomain : EditText,
                                private val fragment : ProfileSettingsFragment,
                                private val view : View) : (Pair<String?,Pair<String,ArrayList<Pair<UpdateProfileErrorKeyEnum,String>>>?>) -> Unit {

    override fun invoke(pair: Pair<String?,Pair<String,ArrayList<Pair<UpdateProfileErrorKeyEnum,String>>>?>) {
        // Clearing comes first so messages from an earlier attempt never survive into this one. A
        // height of 0 collapses each error label.
        tvAliasError.text = ""
        tvAliasError.layoutParams.height = 0
        etAlias.error = null

        tvMainPhoneNumberError.text = ""
        tvMainPhoneNumberError.layoutParams.height = 0
        etMainPhoneNumber.error = null

        tvSecondaryPhoneNumberError.text = ""
        tvSecondaryPhoneNumberError.layoutParams.height = 0
        etSecondaryPhoneNumber.error = null

        tvWebsiteError.text = ""
        tvWebsiteError.layoutParams.height = 0
        etWebsite.error = null

        tvDomainError.text = ""
        tvDomainError.layoutParams.height = 0
        etDomain.error = null
        
        if (pair.first != null) {
            // After a successful save, a non-empty domain field is disabled so it can no longer be
            // edited here.
            if (etDomain.text.isNotEmpty()) {
                etDomain.isEnabled = false
            }

            fragment.currentActivity.supportFragmentManager
                .beginTransaction()
                .add(R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(fragment.getString(R.string.profile_settings_user_settings_saved_text)))
                .commit()
        }
        else if (pair.second != null) {
            val errorResponse = pair.second!!

            // The summary is shown even when the list below is empty or names only unknown keys.
            fragment.currentActivity.supportFragmentManager
                .beginTransaction()
                .add(R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(errorResponse.first))
                .commit()

            for (errorContent in errorResponse.second) {
                val key = errorContent.first
                val errorMessage = errorContent.second

                // These new views only give the two vars a starting value. Every known key
                // replaces both, and an unknown key leaves them unused.
                var tvError = TextView(view.context)
                var etField = TextView(view.context)

                // whether the error key maps to one of the form fields
                var isKnownField = true
                // Maps the key to its error label and input. If a key appears twice in the list,
                // the later message overwrites the earlier one.
                when (key) {
                    UpdateProfileErrorKeyEnum.ALIAS -> {
                        tvError = tvAliasError
                        etField = etAlias
                    }
                    UpdateProfileErrorKeyEnum.MAIN_PHONE_NUMBER -> {
                        tvError = tvMainPhoneNumberError
                        etField = etMainPhoneNumber
                    }
                    UpdateProfileErrorKeyEnum.SECONDARY_PHONE_NUMBER -> {
                        tvError = tvSecondaryPhoneNumberError
                        etField = etSecondaryPhoneNumber
                    }
                    UpdateProfileErrorKeyEnum.DOMAIN -> {
                        tvError = tvDomainError
                        etField = etDomain
                    }
                    UpdateProfileErrorKeyEnum.WEBSITE -> {
                        tvError = tvWebsiteError
                        etField = etWebsite
                    }
                    else -> { isKnownField = false }
                }

                // For a key outside the five fields, nothing is marked and only the summary
                // remains.
                if (isKnownField) {
                    tvError.text = errorMessage
                    tvError.setTextColor(Color.RED)
                    // The label grows from 0 to 40dp, converted using the display density, so at
                    // density 2.0 it becomes 80 px. requestLayout then schedules a layout pass so
                    // the new height is applied.
                    tvError.layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40F, fragment.resources.displayMetrics).toInt()
                    tvError.requestLayout()
                    // The message appears both in the label and as the input's own error
                    // indicator.
                    etField.error = errorMessage
                }
            }
        }
    }
}
