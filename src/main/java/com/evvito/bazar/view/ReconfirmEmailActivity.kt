package com.evvito.bazar.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import android.widget.Toast
import com.evvito.bazar.R
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.settings.SettingsActivity
import com.evvito.bazar.viewModel.UserViewModel

/**
 * Asks the logged-in user to confirm the account's e-mail again. GenericActivity opens it when
 * the reconfirm-email checker says so, with the extras isDelayAllowed and formattedDeadline. The
 * confirmation link of the e-mail opens it too, with user_id and rand in its query.
 */
class ReconfirmEmailActivity : GenericActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, which reads them for the layout. This screen stands alone in
        // its task, so it has no navigation.
        topNavigationVisibility = false
        bottomNavigationVisibility = false
        super.onCreate(savedInstanceState)

        val viewStub = findViewById<ViewStub>(R.id.vs_generic)
        viewStub.layoutResource = R.layout.activity_reconfirm_email
        val view = viewStub.inflate()

        val isDelayAllowed = intent.extras?.getBoolean("isDelayAllowed") ?: false
        val formattedDeadline = intent.extras?.getString("formattedDeadline")

        view.findViewById<TextView>(R.id.tv_reconfirm_email_text_line_1).text =
            getString(R.string.reconfirm_email_text_line_1)
        view.findViewById<TextView>(R.id.tv_reconfirm_email_text_line_2).text =
            getString(R.string.reconfirm_email_text_line_2)

        // The deadline line is shown only when the checker gave a deadline.
        val tvDateLine = view.findViewById<TextView>(R.id.tv_reconfirm_email_date_line)
        if (formattedDeadline != null) {
            tvDateLine.text = getString(R.string.reconfirm_email_date_line, formattedDeadline)
        } else {
            tvDateLine.visibility = View.GONE
        }

        val userViewModel = UserViewModel(this)

        // Sends the confirmation e-mail to the current address. The server's message is shown
        // either way; the account counts as confirmed only after its link is opened.
        userViewModel.reconfirmEmailMutableData.observe(this) {
            val message = it.first ?: it.second
            if (message != null) {
                supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(message))
                    .commit()
            }
        }
        val tvConfirmOldEmail = view.findViewById<TextView>(R.id.tv_reconfirm_email_confirm_old_email)
        tvConfirmOldEmail.text = getString(R.string.reconfirm_email_confirm_old_email)
        tvConfirmOldEmail.setOnClickListener {
            userViewModel.reconfirmEmail()
        }

        // Another address is set on the e-mail page of the settings.
        val tvChangeEmail = view.findViewById<TextView>(R.id.tv_reconfirm_email_change_email)
        tvChangeEmail.text = getString(R.string.reconfirm_email_change_email)
        tvChangeEmail.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            intent.putExtra("page", "email")
            startActivity(intent)
        }

        // Going on without confirming is offered only while the server allows a delay.
        val tvInformMeLater = view.findViewById<TextView>(R.id.tv_reconfirm_email_inform_me_later)
        tvInformMeLater.text = getString(R.string.reconfirm_email_inform_me_later)
        tvInformMeLater.visibility = if (isDelayAllowed) View.VISIBLE else View.GONE
        tvInformMeLater.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        // Confirmation link: on success the user goes on to the home screen; otherwise the error is
        // shown and a new e-mail can be asked for here.
        if (intent.data != null) {
            userViewModel.reconfirmEmailConfirmationMutableData.observe(this) {
                if (it.first != null) {
                    Toast.makeText(this, getString(R.string.reconfirm_email_confirmation_success), Toast.LENGTH_LONG).show()
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                } else if (it.second != null) {
                    supportFragmentManager.beginTransaction()
                        .add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(getString(R.string.reconfirm_email_confirmation_error))
                        )
                        .commit()
                }
            }
            val userId = intent.data!!.getQueryParameter("user_id")?.toIntOrNull()
            val rand = intent.data!!.getQueryParameter("rand")
            if (userId != null && rand != null) {
                userViewModel.reconfirmEmailConfirmation(userId, rand)
            } else {
                supportFragmentManager.beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(getString(R.string.reconfirm_email_confirmation_technical_error))
                    )
                    .commit()
            }
        }
    }
}
