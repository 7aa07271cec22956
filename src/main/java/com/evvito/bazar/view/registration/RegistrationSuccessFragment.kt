/*
 * Shows a registration confirmation text in the generic informational layout, built as a prefix
 * string, then the email, then a suffix string. newInstance stores the email in a plain field, not
 * in fragment arguments. onSaveInstanceState writes it to the bundle under "emailParam" so
 * onViewCreated can read it back after the fragment is recreated.
 */
package com.evvito.bazar.view.registration

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.evvito.bazar.R

class RegistrationSuccessFragment : Fragment(R.layout.generic_informational_item) {

    companion object {
        @JvmStatic
        fun newInstance(actualEmail: String): RegistrationSuccessFragment {
            val fragment = RegistrationSuccessFragment()
            fragment.emailParam = actualEmail
            return fragment
        }
    }

    private var emailParam: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A recreated fragment comes from the no-argument constructor, so the field starts out
        // null and must be reloaded from the saved key.
        if (savedInstanceState != null) {
            emailParam = savedInstanceState.getString("emailParam")
        }

        val tvInformation: TextView = view.findViewById(R.id.tv_information)
        tvInformation.text = "${view.context.getString(R.string.registration_success_prefix)}${emailParam}${view.context.getString(R.string.registration_success_suffix)}"
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("emailParam", emailParam)
    }
}
