package com.evvito.bazar.view.forgottenPassword

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evvito.bazar.R
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewModel.UserViewModel

/**
 * First screen of the forgotten-password flow: submits an email and, on success, swaps itself for
 * the confirmation screen.
 */
class ForgottenPasswordMainFragment : Fragment(R.layout.fragment_forgotten_password_main) {

    companion object {
        @JvmStatic
        fun newInstance(): ForgottenPasswordMainFragment {
            return ForgottenPasswordMainFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new view model is built for each view, so responses are observed only from requests
        // made through this instance.
        val userViewModel = UserViewModel(view.context)
        val emailView = view.findViewById<EditText>(R.id.et_email_input)

        val parentFragmentManager = parentFragmentManager
        val genericViewFunctionalities = GenericViewFunctionalities()
        val activity = requireActivity()

        view.findViewById<TextView>(R.id.tv_forgotten_password_send_button).setOnClickListener {
            userViewModel.forgottenPassword(emailView.text.toString())
            genericViewFunctionalities.hideKeyboard(activity, view)
        }

        viewLifecycleOwner.let {
            // The view lifecycle owner is used, so the observer follows this fragment's view.
            // A non-null first means success; otherwise a non-null second is
            // shown as feedback; both null does nothing. The email is read from the field when the
            // response arrives.
            userViewModel.forgottenPasswordResponseMutableData.observe(it, { responseValue ->
                if(responseValue.first != null) parentFragmentManager.beginTransaction().replace(R.id.fl_forgotten_password_activity, ForgottenPasswordSuccessFragment.newInstance(emailView.text.toString())).commit()
                else if(responseValue.second != null) activity.supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(responseValue.second!!)).commit()
            })
        }
    }
}
