/*
 * Shows a confirmation message that embeds the email given at creation, and keeps that email
 * across recreation through saved instance state. The key "emailParam" is written on save and read
 * back in onViewCreated before the text is built.
 */
package com.evvito.bazar.view.forgottenPassword

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evvito.bazar.R

class ForgottenPasswordSuccessFragment : Fragment(R.layout.generic_informational_item) {

    private var emailParam: String? = null

    companion object {
        @JvmStatic
        fun newInstance(actualEmail: String): ForgottenPasswordSuccessFragment {
            val fragment = ForgottenPasswordSuccessFragment()
            // Stored only in this field, so after recreation the value comes from the saved
            // bundle.
            fragment.emailParam = actualEmail
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if(savedInstanceState != null){
            emailParam = savedInstanceState.getString("emailParam")
        }

        view.findViewById<TextView>(R.id.tv_information).text = view.context.getString(R.string.forgotten_password_check_email_1) + emailParam + view.context.getString(R.string.forgotten_password_check_email_2)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Must use the same key that onViewCreated reads.
        outState.putString("emailParam", emailParam)
    }
}
