/*
 * Handles a password reset link: it reads a user id and reset hash from the launching intent's
 * data, asks UserViewModel to reveal the email tied to them, then lets the user submit a new
 * password twice. Two LiveData streams from the view model drive the screen, each delivering a
 * pair whose first slot holds a success value and whose second slot holds an error. The email
 * reveal must succeed before the change button does anything, because the change request needs
 * that email. Malformed links send the user back to ForgottenPasswordActivity.
 */
package com.evvito.bazar.view.forgottenPassword

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.evvito.bazar.R
import com.evvito.bazar.entity.forgottenPassword.ChangeForgottenPasswordKeyEnum
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.viewModel.UserViewModel

class ChangeForgottenPasswordActivity : GenericActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The stub found after super.onCreate is replaced by this screen's layout; inflate returns
        // its root, which the field lookups below search.
        val activityStub = findViewById<View>(R.id.vs_generic) as ViewStub
        activityStub.layoutResource = R.layout.activity_change_forgotten_password
        val inflated: View = activityStub.inflate()

        // Runs only on first creation, because after recreation the fragment manager restores the
        // added fragment itself and adding again would stack a second top bar.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fcv_top_navigation, TopNavigationGenericFragment.newInstance(getString(R.string.password_hint)))
                .commit()
        }

        val functionalities = GenericViewFunctionalities()

        // The link's query must hold exactly two parameters: the numeric user id and the reset hash
        val uri: List<String> = intent?.data.toString().substringAfter("?").split("&")
        // For data ending in ?id=42&hash=abc the split gives [id=42, hash=abc], so userId is 42
        // and the hash is abc; only position counts, not parameter names. With no data, toString
        // yields the text null, which has no ?, so the list has one element and the user is
        // redirected to restart the flow.
        if (uri.isEmpty() || uri.size != 2 || uri[0].substringAfter("=").toIntOrNull() == null) {
            startActivity(Intent(this@ChangeForgottenPasswordActivity, ForgottenPasswordActivity::class.java))
            finish()
            return
        }
        val userId: Int = uri[0].substringAfter("=").toInt()
        val userPasswordResetHash: String = uri[1].substringAfter("=")

        val etNewPassword = inflated.findViewById<EditText>(R.id.et_forgotten_password_new_password)
        val etNewPasswordRepeat = inflated.findViewById<EditText>(R.id.et_forgotten_password_new_password_repeat)

        // Set only by a successful email reveal; it stays null after a reveal error, and the click
        // handler below ignores clicks while it is null.
        var userEmail: String? = null

        val viewModel = UserViewModel(this)
        viewModel.userEmailReveal(userId, userPasswordResetHash)
        val userEmailObserver = viewModel.userEmailRevealResponseMutableData
        userEmailObserver.observe(this) {
            if (it.first != null) {
                userEmail = it.first
                inflated.findViewById<EditText>(R.id.et_login_email_input_disabled).setText(userEmail)
            } else if (it.second != null) {
                // A reveal error hides the form wrapper and shows the returned message in its
                // place, so no password can be entered.
                val llForgottenPasswordComponentsWrapper: LinearLayout = findViewById(R.id.ll_forgotten_password_components_wrapper)
                llForgottenPasswordComponentsWrapper.visibility = View.GONE
                val tvForgottenPasswordError: TextView = findViewById(R.id.tv_forgotten_password_error)
                tvForgottenPasswordError.visibility = View.VISIBLE
                tvForgottenPasswordError.text = it.second
            }
        }

        val btnChangeForgottenPassword: TextView = inflated.findViewById(R.id.tv_forgotten_password_activity_link)
        btnChangeForgottenPassword.setOnClickListener {
            val email = userEmail ?: return@setOnClickListener
            // Both entries are sent as typed; any per-field errors come back through the change
            // response observed below.
            viewModel.changeForgottenPassword(userId, email, userPasswordResetHash, etNewPassword.text.toString(), etNewPasswordRepeat.text.toString())
            functionalities.hideKeyboard(this, inflated)
        }

        val observer = viewModel.changeForgottenPasswordResponseMutableData
        observer.observe(this) {
            if (it.first != null) {
                // Success shows the message in a bottom feedback fragment and opens LoginActivity;
                // this activity is not finished, so it stays on the back stack.
                supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.first!!)
                    )
                    .commit()

                val intent = Intent(this@ChangeForgottenPasswordActivity, LoginActivity::class.java)
                startActivity(intent)
            } else if (it.second != null) {
                supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.second!!.first)
                    )
                    .commit()
                // On failure, it.second carries the overall message plus a list of key/message
                // pairs, one per rejected field.
                val allChangeForgottenPasswordKeys = it.second!!.second
                runOnUiThread {
                    // Each key is compared with the enum's strings to set the error on the
                    // matching input; other keys land on a new detached TextView, so their message
                    // shows nowhere.
                    allChangeForgottenPasswordKeys.forEach { key ->
                        val errorComponent = when (true) {
                            (key.first == ChangeForgottenPasswordKeyEnum.getString(ChangeForgottenPasswordKeyEnum.NEW_PASSWORD)) -> {
                                etNewPassword
                            }
                            (key.first == ChangeForgottenPasswordKeyEnum.getString(ChangeForgottenPasswordKeyEnum.NEW_PASSWORD_REPEAT)) -> {
                                etNewPasswordRepeat
                            }
                            else -> TextView(this)
                        }
                        errorComponent.error = key.second
                    }
                }
            }
        }

        // Back always opens MainActivity and finishes this screen, rather than returning to
        // whatever launched the link.
        onBackPressedDispatcher.addCallback(
            this@ChangeForgottenPasswordActivity,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val intent = Intent(this@ChangeForgottenPasswordActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })
    }
}
