/*
 * Lets a signed-in user change their password and then resets the app to a guest session. The
 * button sends the three inputs to a UserViewModel, and its result observer either shows per-field
 * errors or, on success, clears the inputs, deregisters the push token, logs out and deactivates
 * online status. When logoutMutableData emits, the logout observer requests a new guest UUID,
 * deletes three cached local lists and signs out of Google. The guest UUID observer then saves the
 * token and, three seconds later, opens LoginActivity and finishes the host activity.
 */
package com.evvito.bazar.view.settings

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.evvito.bazar.R
import com.evvito.bazar.entity.settings.ChangePasswordErrorKeyEnum
import com.evvito.bazar.entity.settings.SettingsMenuEnum
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.HomeComponentsIO
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.viewCommunicators.settings.SettingsFragmentsCommunicatorViewModel
import com.evvito.bazar.viewModel.AuthenticationViewModel
import com.evvito.bazar.viewModel.UserViewModel
import java.util.Timer
import java.util.TimerTask

/**
 * The layout is passed to the Fragment constructor, so no onCreateView override is needed and all
 * setup happens in onViewCreated.
 */
class PasswordSettingsFragment : Fragment(R.layout.fragment_password_settings) {
    /**
     * Scoped to the activity, so the settings menu that hosts this fragment sees the same instance
     * and gets the PASSWORD display notice sent at the end of onViewCreated.
     */
    private val settingsFragmentsCommunicatorViewModel: SettingsFragmentsCommunicatorViewModel by activityViewModels()

    /**
     * Holds the view from onViewCreated; onResume and the delayed login task read it after that
     * method has returned.
     */
    private lateinit var currentView: View

    override fun onResume() {
        super.onResume()
        // Guards the lateinit read, which would throw UninitializedPropertyAccessException if no
        // view had been created yet.
        if (this::currentView.isInitialized) {
            currentView.requestLayout()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentView = view

        // Captured once so the observers and the timer task can reach the fragment manager and
        // finish the activity without calling requireActivity again.
        val activity = requireActivity()
        // These ViewModels are created on each view creation and are not shared with other
        // fragments. The observers below follow the view's lifecycle.
        val userViewModel = UserViewModel(view.context)
        val authenticationViewModel = AuthenticationViewModel(view.context)

        val etOldPassword = view.findViewById<EditText>(R.id.et_old_password)
        val etNewPassword = view.findViewById<EditText>(R.id.et_new_password)
        val etNewPasswordRepeat = view.findViewById<EditText>(R.id.et_new_password_repeat)

        val tvOldPasswordError = view.findViewById<TextView>(R.id.tv_old_password_error)
        val tvNewPasswordError = view.findViewById<TextView>(R.id.tv_new_password_error)
        val tvNewPasswordRepeatError = view.findViewById<TextView>(R.id.tv_new_password_repeat_error)

        // Clears previous errors and submits the password change
        val tvChangePasswordButton = view.findViewById<TextView>(R.id.tv_change_password_button)
        // Each press resets the error texts so messages from an earlier attempt do not stay next
        // to fields that now pass. The result arrives later through
        // changePasswordResponseMutableData, not from this call.
        tvChangePasswordButton.setOnClickListener {
            tvOldPasswordError.text = ""
            tvNewPasswordError.text = ""
            tvNewPasswordRepeatError.text = ""
            userViewModel.changePassword(
                etOldPassword.text.toString(),
                etNewPassword.text.toString(),
                etNewPasswordRepeat.text.toString()
            )
        }

        // Observes the result of the password change
        userViewModel.changePasswordResponseMutableData.observe(viewLifecycleOwner, {
            // Displays a feedback if all went well
            if (it.first != null) {
                // Prompts a feedback popup
                activity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.first!!.first))
                    .commit()

                // Empties the inputs
                etOldPassword.text.clear()
                etNewPassword.text.clear()
                etNewPasswordRepeat.text.clear()

                // DEREGISTER
                val firebaseToken = StorageIO(view.context).getSharedPreferencesString("com.evvito.bazar.firebaseToken", "")
                // A missing preference returns the empty default, so without a stored token the
                // deregistration request is skipped and the logout still proceeds.
                if (firebaseToken != null && firebaseToken.isNotEmpty()) {
                    userViewModel.deregisterPushNotification(firebaseToken)
                }

                // LOG OUT
                authenticationViewModel.logout()

                // DEACTIVATE ONLINE STATUS
                userViewModel.deactivateOnlineStatus()
            }
            // Catches error codes if some happened
            else if (it.second != null) {
                // Prompts a feedback popup
                activity.supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!.first))
                    .commit()
                // Shows individual errors on the fields
                it.second!!.second.forEach { error ->
                    val errorMessage = error.second
                    // Maps each error key from the response to its error label and input. For
                    // example, a CURRENT_PASSWORD entry marks the old-password field, and two
                    // entries with the same key leave the last message shown.
                    var currentInput: TextView
                    var currentError: TextView
                    var isKnownField: Boolean
                    when (error.first) {
                        ChangePasswordErrorKeyEnum.CURRENT_PASSWORD -> {
                            currentError = tvOldPasswordError
                            currentInput = etOldPassword
                            isKnownField = true
                        }
                        ChangePasswordErrorKeyEnum.NEW_PASSWORD -> {
                            currentError = tvNewPasswordError
                            currentInput = etNewPassword
                            isKnownField = true
                        }
                        ChangePasswordErrorKeyEnum.NEW_PASSWORD_REPEAT -> {
                            currentError = tvNewPasswordRepeatError
                            currentInput = etNewPasswordRepeat
                            isKnownField = true
                        }
                        else -> {
                            // Keys that have no field get detached throwaway TextViews so both
                            // variables are assigned. isKnownField is false in this case, so
                            // nothing is displayed for them.
                            currentError = TextView(view.context)
                            currentInput = TextView(view.context)
                            isKnownField = false
                        }
                    }
                    if (isKnownField) {
                        currentError.text = errorMessage
                        currentError.setTextColor(Color.RED)
                        // Resets the layout size
                        currentError.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        currentError.requestLayout()
                        // Displays error in input
                        currentInput.error = errorMessage
                    }
                }
            }
        })

        // Observes to when a new UUID is generated
        userViewModel.generateGuestUUIDMutableData.observe(viewLifecycleOwner, {
            // Stores the new UUID
            if (it.first != null) {
                // Writes the new guest token into the app's private files directory. If the
                // response has no UUID, nothing is written, but the login screen below is still
                // opened.
                GuestTokenIO(view.context.filesDir).write(it.first!!)
            }
            // Opens the login screen after a delay
            val timer = Timer()
            // The task runs once, 3000 ms later, on the Timer's own background thread. Cancelling
            // inside run lets that thread end, and finishing the activity removes the settings
            // screen from the back stack.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    val intent = Intent(currentView.context, LoginActivity::class.java)
                    view.context.startActivity(intent)
                    activity.finish()
                    timer.cancel()
                }
            }, 3000)
        })

        // Observes to when user logs out from the current device
        authenticationViewModel.logoutMutableData.observe(viewLifecycleOwner, {
            // Generates a new guest UUID
            userViewModel.generateGuestUUID()
            // Removes saved local data
            val localAppDataIO = HomeComponentsIO(view.context)
            // These three lists are deleted, so the next session does not show search history,
            // viewed ads or preferred ads from the account that just logged out.
            localAppDataIO.deleteJsonArray("mySearchHistory")
            localAppDataIO.deleteJsonArray("lastViewedAds")
            localAppDataIO.deleteJsonArray("preferredAds")
            // Signs out of the Google account
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.app_google)).requestEmail().build()
            val googleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
            googleSignInClient.signOut().addOnCompleteListener(requireActivity()) {}
        })

        // Notifies the settings menu about this menu
        settingsFragmentsCommunicatorViewModel.triggerDisplay(SettingsMenuEnum.PASSWORD, false)
    }

    /**
     * A factory with no arguments; the fragment reads no arguments bundle.
     */
    companion object {
        @JvmStatic
        fun newInstance() = PasswordSettingsFragment()
    }
}
