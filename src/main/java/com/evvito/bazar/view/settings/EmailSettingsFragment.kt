/*
 * Lets the user change their account email and shows the outcome in bottom feedback messages. One
 * `UserViewModel` is created for each view, and its LiveData streams are observed with the view
 * lifecycle. Each stream read here carries a pair: `first` holds success data and `second` holds
 * an error. The save button sends the password, the new email and its confirmation. Field errors
 * from a failed change are shown next to the matching inputs. An allow-email-change check, run
 * when the view is created and again after each successful change, switches between the change
 * form and a panel that describes a pending request; cancelling that request brings the form back.
 */
package com.evvito.bazar.view.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.evvito.bazar.R
import com.evvito.bazar.entity.settings.ChangeEmailErrorKeyEnum
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.viewModel.UserViewModel

class EmailSettingsFragment : Fragment(R.layout.fragment_email_settings) {

    /**
     * Kept so `onResume` can request a relayout; stays null until `onViewCreated` has run.
     */
    private var currentView: View? = null

    companion object {
        @JvmStatic
        fun newInstance() =
            EmailSettingsFragment()
    }

    override fun onResume() {
        super.onResume()
        // Does nothing if no view has been created yet, because of the safe call.
        currentView?.requestLayout()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        currentView = view

        val etCurrentEmail = view.findViewById<EditText>(R.id.et_current_email)
        val etNewEmail = view.findViewById<EditText>(R.id.et_new_email)
        val etConfirmNewEmail = view.findViewById<EditText>(R.id.et_confirm_new_email)
        val etPassword = view.findViewById<EditText>(R.id.et_password)

        val tvNewEmailError = view.findViewById<TextView>(R.id.tv_new_email_error)
        val tvConfirmNewEmailError = view.findViewById<TextView>(R.id.tv_confirm_new_email_error)
        val tvPasswordError = view.findViewById<TextView>(R.id.tv_password_error)

        // Built directly from the context rather than through a provider, so each view creation
        // gets a fresh instance that no other screen shares.
        val userViewModel = UserViewModel(view.context)

        userViewModel.deregisterPushNotificationMutableData.observe(viewLifecycleOwner) {
            // Nothing to do here
        }

        userViewModel.deactivateOnlineStatusMutableData.observe(viewLifecycleOwner) {
            // Nothing to do here
        }

        // Writes the guest UUID to the files directory only when one is present, but restarts
        // `MainActivity` on every emission, including an empty one.
        userViewModel.generateGuestUUIDMutableData.observe(viewLifecycleOwner) {
            it.first?.let { guestUUID ->
                GuestTokenIO(view.context.filesDir).write(guestUUID)
            }
            val homeIntent = Intent(view.context, MainActivity::class.java)
            // `FLAG_ACTIVITY_CLEAR_TASK` needs `FLAG_ACTIVITY_NEW_TASK` to take effect; together
            // they drop the existing task, so back does not return here.
            homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            view.context.startActivity(homeIntent)
        }

        userViewModel.currentUserResponseMutableSerializable.observe(viewLifecycleOwner) {
            // The save button gets its listener only after the current user loads successfully, so
            // until then tapping it does nothing. A later emission replaces the listener.
            if (it.first != null) {
                // Set the user's current email
                etCurrentEmail.setText(it.first?.email)

                // Add the click event for the save button
                view.findViewById<TextView>(R.id.tv_change_email_button).setOnClickListener {
                    // Clears messages left over from an earlier failure so that only errors from
                    // the new request are shown.
                    tvNewEmailError.text = ""
                    tvConfirmNewEmailError.text = ""
                    tvPasswordError.text = ""
                    // Arguments are passed in the order password, new email, confirmation.
                    userViewModel.changeEmail(etPassword.text.toString(), etNewEmail.text.toString(), etConfirmNewEmail.text.toString())
                }
            } else if (it.second != null) {
                // Feedback is added, not replaced, into the activity's `fcv_bottom_navigation`
                // container, so each message adds its own fragment.
                requireActivity().supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.second!!)
                    )
                    .commit()
            }
        }

        // Called after its observer is registered, so the result is delivered to the handler
        // above.
        userViewModel.currentUser()

        userViewModel.changeEmailResponseMutableData.observe(viewLifecycleOwner) {
            // On success the fields are cleared, leaving the current email as it was. The allow
            // check is re-run, which may swap the form for the in-progress panel.
            if (it.first != null) {
                // Show a success message
                requireActivity().supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.first!!)
                    )
                    .commit()

                // Clear all fields
                etNewEmail.text.clear()
                etConfirmNewEmail.text.clear()
                etPassword.text.clear()

                // Run the allow change checker and change the UI
                userViewModel.allowEmailChangeChecker()
            } else if (it.second != null) {
                // `first` is a general message shown as feedback; `second` is a list of pairs,
                // each a field key with its message.
                val errorObj = it.second

                // Show a failure message
                requireActivity().supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(errorObj!!.first)
                    )
                    .commit()

                for (pair in errorObj.second) {
                    var display = true
                    // Throwaway views keep both variables non-null. They are replaced in the field
                    // branches and never shown when `display` is false.
                    var errorTextView = TextView(view.context)
                    var inputEditText = TextView(view.context)

                    // For example, a `NEW_EMAIL` entry writes its message to `tvNewEmailError` and
                    // sets it as the error on `etNewEmail`. `GENERIC_ERROR` adds a separate
                    // feedback fragment instead, and any other key is ignored.
                    when (pair.first) {
                        ChangeEmailErrorKeyEnum.CURRENT_PASSWORD -> {
                            errorTextView = tvPasswordError
                            inputEditText = etPassword
                        }
                        ChangeEmailErrorKeyEnum.NEW_EMAIL -> {
                            errorTextView = tvNewEmailError
                            inputEditText = etNewEmail
                        }
                        ChangeEmailErrorKeyEnum.NEW_EMAIL_REPEAT -> {
                            errorTextView = tvConfirmNewEmailError
                            inputEditText = etConfirmNewEmail
                        }
                        ChangeEmailErrorKeyEnum.GENERIC_ERROR -> {
                            requireActivity().supportFragmentManager
                                .beginTransaction()
                                .add(
                                    R.id.fcv_bottom_navigation,
                                    BottomFeedbackFragment.newInstance(pair.second)
                                )
                                .commit()
                            display = false
                        }
                        else -> { display = false }
                    }

                    if (display) {
                        errorTextView.text = pair.second
                        errorTextView.setTextColor(Color.RED)
                        // Forces the error view to wrap its text, whatever height the layout gave
                        // it. This relies on the view already having layout params, which views
                        // inflated from a layout do.
                        errorTextView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        errorTextView.requestLayout()
                        // Also sets the standard `TextView` error indicator on the input, with the
                        // same message as the text below it.
                        inputEditText.error = pair.second
                    }
                }
            }
        }

        val llSettingsEmailChange = view.findViewById<LinearLayout>(R.id.ll_settings_email_change)
        val llSettingsEmailChangeInProgress = view.findViewById<LinearLayout>(R.id.ll_settings_email_change_in_progress)
        val tvChangeEmailRequestInformation = view.findViewById<TextView>(R.id.tv_change_email_request_information)

        // Success shows the message and brings the change form back. Failure only shows the
        // message and leaves both panels as they are.
        userViewModel.cancelEmailChangeRequestsMutableData.observe(viewLifecycleOwner) {
            if (it.first != null) {
                requireActivity().supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.first!!)
                    )
                    .commit()

                llSettingsEmailChange.visibility = View.VISIBLE
                llSettingsEmailChangeInProgress.visibility = View.GONE
            } else if (it.second != null) {
                requireActivity().supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.second!!)
                    )
                    .commit()
            }
        }

        view.findViewById<TextView>(R.id.tv_change_email_delete_all_email_change_requests)
            .setOnClickListener {
                userViewModel.cancelEmailChangeRequests()
            }

        // Resolved once here and captured by the span's draw callback below.
        val color = ContextCompat.getColor(view.context, R.color.black)

        userViewModel.allowEmailChangeMutableData.observe(viewLifecycleOwner) {
            if (it.first != null) {
                val data = it.first
                // `first` says whether a change is allowed; `second` is text appended to the
                // information string. When a change is allowed, nothing here changes either panel.
                if (!data!!.first) { // Email change not allowed
                    llSettingsEmailChange.visibility = View.GONE
                    llSettingsEmailChangeInProgress.visibility = View.VISIBLE

                    val target = SpannableString.valueOf(getString(R.string.change_email_request_information) + data.second)
                    target.setSpan(object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = color
                            // Draws the appended text in black with the `opensans700` font.
                            ds.typeface = ResourcesCompat.getFont(view.context, R.font.opensans700)
                        }

                        // The span is used only for styling, so a click has no effect.
                        override fun onClick(view: View) {
                            /* no-op */
                        }
                    }, target.length - data.second!!.length, target.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                    // Without a `LinkMovementMethod`, the `TextView` would not route touches to
                    // its clickable spans.
                    tvChangeEmailRequestInformation.movementMethod = LinkMovementMethod()
                    tvChangeEmailRequestInformation.text = target
                }
            } else if (it.second != null) {
                requireActivity().supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.second!!)
                    )
                    .commit()
            }
        }
        // Runs the first check after its observer is registered, so the initial panel state comes
        // from the result.
        userViewModel.allowEmailChangeChecker()
    }
}
