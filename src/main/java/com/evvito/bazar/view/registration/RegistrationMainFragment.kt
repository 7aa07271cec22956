/*
 * Runs the sign-up screen, offering email registration and Google sign-in, and wires each form
 * action to a view model whose LiveData results this fragment observes. Email sign-up success
 * swaps in a success fragment, while failure shows a bottom message and per-field error labels.
 * Google sign-in goes through a sign-out, the account picker and a token exchange; success then
 * moves guest favourites and clears guest-only storage. It also calls activateOnlineStatus, whose
 * observer opens MainActivity as a fresh task and registers the stored push token. The consent
 * text under the checkbox gets two clickable spans that open help pages.
 */
package com.evvito.bazar.view.registration

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.InputType
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.entity.registration.RegistrationKeyEnum
import com.evvito.bazar.repository.storage.GuestLastSearchedLocationsIO
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.HomeComponentsIO
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.help.FAQWebViewActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.viewModel.AuthenticationViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel
import com.evvito.bazar.viewModel.UserViewModel

class RegistrationMainFragment : Fragment(R.layout.fragment_registration_main) {

    // region Sign in with google variables
    private lateinit var currentActivity: FragmentActivity
    /**
     * Registered in onViewCreated, before the fragment is started, as the Activity Result API
     * requires; googleSignIn only launches it after that.
     */
    private lateinit var googleSignInLauncher: ActivityResultLauncher<Intent>
    /**
     * Built by configureGoogleSignIn, which needs currentActivity assigned first.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    // endregion

    private lateinit var authenticationViewModel: AuthenticationViewModel

    /**
     * Any lateinit field read before this method has run throws
     * UninitializedPropertyAccessException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // region Common functionality declaration
        currentActivity = requireActivity()
        val genericViewFunctionalities = GenericViewFunctionalities()

        val userViewModel = UserViewModel(requireContext())
        authenticationViewModel = AuthenticationViewModel(requireContext())
        val favouritesViewModel = FavouritesViewModel(requireContext())

        val filesDir = view.context.filesDir
        val guestTokenIO = GuestTokenIO(filesDir)
        // Read once when the view is created; the Google success observer later passes this same
        // value to transferFavourites.
        val guestToken = guestTokenIO.read()
        // endregion

        view.findViewById<LinearLayout>(R.id.ll_login_link).setOnClickListener {
            val intent = Intent(currentActivity, LoginActivity::class.java)
            currentActivity.startActivity(intent)
        }

        val termsAndConditionsSwitch = view.findViewById<BazaarSwitchCompatCheckboxView>(
            R.id.bsccv_terms_and_conditions_switch
        )

        val emailErrorLabel = view.findViewById<TextView>(R.id.tv_email_error)
        val passwordErrorLabel = view.findViewById<TextView>(R.id.tv_password_error)
        val passwordRepeatErrorLabel = view.findViewById<TextView>(R.id.tv_password_repeat_error)
        val termsAndConditionsErrorLabel =
            view.findViewById<TextView>(R.id.tv_terms_and_conditions_error)

        // Every error label starts hidden and is only revealed by the registration error observer.
        emailErrorLabel.visibility = View.GONE
        passwordErrorLabel.visibility = View.GONE
        passwordRepeatErrorLabel.visibility = View.GONE
        termsAndConditionsErrorLabel.visibility = View.GONE

        view.findViewById<TextView>(R.id.tv_registration_button).setOnClickListener {
            // The fields are read at click time, so the view model gets whatever is typed at that
            // moment, including empty strings; validation results come back through
            // registrationResponseMutableData.
            val email = view.findViewById<EditText>(R.id.et_registration_email_input).text.toString()
            val password = view.findViewById<EditText>(R.id.et_registration_password_input).text.toString()
            val passwordRepeat = view.findViewById<EditText>(R.id.et_password_repeat_input).text.toString()

            userViewModel.registration(
                email,
                password,
                passwordRepeat,
                termsAndConditionsSwitch.getIsChecked(),
            )
        }

        view.findViewById<LinearLayout>(R.id.ll_google_register_button).setOnClickListener {
            googleSignIn()
        }

        // region Configure sign in with google
        configureGoogleSignIn()

        // Any result code other than RESULT_OK, such as the user backing out of the account
        // picker, is ignored with no message.
        googleSignInLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->

            if (result.resultCode == Activity.RESULT_OK) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                handleGoogleSignInResult(task)
            }
        }
        // endregion

        userViewModel.registrationResponseMutableData.observe(viewLifecycleOwner) {

            // The response is treated as a pair: a non-null first means success, otherwise second
            // carries a message and a list of field errors.
            if(it.first != null) {

                val fragmentManager = parentFragmentManager
                val transaction = fragmentManager.beginTransaction()

                // The email is re-read from the input when the response arrives, not taken from
                // the value sent with the request.
                val registrationSuccessFragment = RegistrationSuccessFragment
                    .newInstance(
                        actualEmail = view.findViewById<EditText>(R.id.et_registration_email_input)
                            .text.toString()
                        )

                transaction.replace(
                    R.id.fl_registration_activity,
                    registrationSuccessFragment
                )

                transaction.commit()

            } else if(it.second != null) {
                currentActivity.supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(
                        message = it.second!!.first,
                    ))
                    .commit()

                // This is an unchecked cast, so a list of any other runtime type throws
                // ClassCastException here.
                val errors = it.second!!.second as ArrayList<Pair<String, String>>

                // Clearing every label first means that an error from an earlier attempt
                // disappears when the new response no longer reports it.
                emailErrorLabel.text = ""
                passwordErrorLabel.text = ""
                passwordRepeatErrorLabel.text = ""
                termsAndConditionsErrorLabel.text = ""

                // Keys that match none of the four cases are ignored, and if a key repeats, the
                // last message wins. For example, errors [(email key, "a"), (email key, "b")]
                // leave the email label showing "b".
                errors.forEach { error ->
                    when (error.first) {
                        RegistrationKeyEnum.getString(RegistrationKeyEnum.EMAIL) -> {
                            emailErrorLabel.text = error.second
                            emailErrorLabel.visibility = View.VISIBLE
                        }
                        RegistrationKeyEnum.getString(RegistrationKeyEnum.PASSWORD) -> {
                            passwordErrorLabel.text = error.second
                            passwordErrorLabel.visibility = View.VISIBLE
                        }
                        RegistrationKeyEnum.getString(RegistrationKeyEnum.PASSWORD_REPEAT) -> {
                            passwordRepeatErrorLabel.text = error.second
                            passwordRepeatErrorLabel.visibility = View.VISIBLE
                        }
                        RegistrationKeyEnum.getString(RegistrationKeyEnum.TERMS_AND_CONDITIONS) -> {
                            termsAndConditionsErrorLabel.text = error.second
                            termsAndConditionsErrorLabel.visibility = View.VISIBLE
                        }
                    }
                }

                // If the labels end up being empty that means there are no errors, and we need to hide them
                if(emailErrorLabel.text.isEmpty()) emailErrorLabel.visibility = View.GONE
                if(passwordErrorLabel.text.isEmpty()) passwordErrorLabel.visibility = View.GONE
                if(passwordRepeatErrorLabel.text.isEmpty()) passwordRepeatErrorLabel.visibility = View.GONE
                if(termsAndConditionsErrorLabel.text.isEmpty()) termsAndConditionsErrorLabel.visibility = View.GONE

                // The keyboard is hidden only on failure; on success the fragment is replaced.
                genericViewFunctionalities.hideKeyboard(currentActivity, view)
            }
        }

        // These observers use the fragment's view lifecycle owner, so they are removed when the
        // fragment view is destroyed.
        authenticationViewModel.googleMutableData.observe(viewLifecycleOwner) {

            // Favourites are moved to the new account before the guest data below is deleted.
            // Navigation happens only after activateOnlineStatus emits, in the observer further
            // down.
            if(it.first != null) {

                favouritesViewModel.transferFavourites(guestToken)

                userViewModel.activateOnlineStatus()

                GuestLastSearchedLocationsIO(requireContext()).delete()

                val homeComponentsStorageIO = HomeComponentsIO(requireContext())
                // The three keys are cleared one at a time; any other stored home array is left
                // alone.
                homeComponentsStorageIO.deleteJsonArray("mySearchHistory")
                homeComponentsStorageIO.deleteJsonArray("lastViewedAds")
                homeComponentsStorageIO.deleteJsonArray("preferredAds")

            } else if(it.second != null) {
                currentActivity.supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(
                        message = it.second!!.first,
                    ))
                    .commit()
            }
        }

        userViewModel.activateOnlineStatusMutableData.observe(viewLifecycleOwner) {

            // The emitted value is not inspected, so any emission, whatever its content, navigates
            // to MainActivity. This local name shadows the field of the same name.
            val currentActivity = view.context
            val homeActivity = Intent(currentActivity, MainActivity::class.java)
            // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
            // Back cannot return to registration.
            homeActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(homeActivity)

            // After a successful register we want to immediately call the method to save the token
            val firebaseToken = StorageIO(view.context)
                .getSharedPreferencesString(
                    "com.evvito.bazar.firebaseToken",
                    "",
                )

            // The empty-string default means that, with no stored token, no push registration
            // request is sent.
            if(!firebaseToken.isNullOrEmpty()) {
                userViewModel.registerPushNotification(firebaseToken)
            }
        }

        // region Hide and show password
        val showHidePasswordImage = view.findViewById<ImageView>(
            R.id.iv_registration_show_hide_password_image
        )

        val showHidePasswordButton =
            view.findViewById<FrameLayout>(R.id.fl_registration_show_hide_password)

        showHidePasswordButton.setOnClickListener {
            val passwordTextField =
                view.findViewById<TextView>(R.id.et_registration_password_input)

            // The bare TYPE_TEXT_VARIATION_PASSWORD value is set only by the else branch below. An
            // exact match therefore means the password is currently visible, and the click masks
            // it again.
            if(passwordTextField.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                passwordTextField.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // Changing inputType alone does not mask the text, so the transformation method is
                // set explicitly; clearing it to null in the other branch shows the plain text.
                passwordTextField.transformationMethod = PasswordTransformationMethod()
                animateShowHidePassword(showHidePasswordImage, false)
            } else {
                passwordTextField.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                passwordTextField.transformationMethod = null
                animateShowHidePassword(showHidePasswordImage, true)
            }
        }
        // endregion

        // region Clickable terms and condition section
        val termsAndConditionsClickable = view.context.getString(
            R.string.registration_accept_terms
        )
        val spannableTermsAndConditionsClickable = SpannableString.valueOf(
            termsAndConditionsClickable
        )

        // Italic covers the whole string. SPAN_EXCLUSIVE_INCLUSIVE lets the style grow over text
        // inserted at its end.
        spannableTermsAndConditionsClickable.setSpan(
            StyleSpan(Typeface.ITALIC),
            0,
            spannableTermsAndConditionsClickable.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE,
        )

        // Resolved once and captured by both clickable spans below.
        val textColorBlue = ContextCompat.getColor(view.context, R.color.blue_1)

        // region Clickable Terms and Conditions
        val termsAndConditionsClickableSpan = object : ClickableSpan() {

            // The parameter shadows the fragment's view. Both contexts reach the same activity,
            // but the intent is started from the clicked widget's context.
            override fun onClick(view: View) {
                val intent = Intent(view.context, FAQWebViewActivity::class.java)
                intent.putExtra("slug", "/help/общи-условия")
                view.context.startActivity(intent)
            }

            // Runs on every draw of the span. It replaces the default link look with the captured
            // colour, the opensans600 font in italic and no underline.
            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                textPaint.color = textColorBlue
                textPaint.typeface = Typeface.create(
                    ResourcesCompat.getFont(view.context, R.font.opensans600),
                    Typeface.ITALIC,
                )
                textPaint.isUnderlineText = false
            }
        }

        // The range is fixed at characters 8 up to, but not including, 29, whatever the string
        // resource holds. setSpan throws IndexOutOfBoundsException if the text is shorter than 29
        // characters.
        spannableTermsAndConditionsClickable.setSpan(
            termsAndConditionsClickableSpan,
            8,
            29,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        // endregion

        // region Clickable Privacy Policy
        val privacyPolicyStartingIndex =
            spannableTermsAndConditionsClickable.length - 26

        // The privacy link always covers the last 26 characters. For example, with a 70-character
        // string it spans indices 44 to 70.
        val privacyPolicyEndIndex = spannableTermsAndConditionsClickable.length

        // Works the same way as the terms span and differs only in the slug it sends to
        // FAQWebViewActivity.
        val privacyPolicyClickable = object : ClickableSpan() {

            override fun onClick(view: View) {
                val intent = Intent(view.context, FAQWebViewActivity::class.java)
                intent.putExtra("slug", "/help/Политика-за-личните-данни")
                view.context.startActivity(intent)
            }

            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                textPaint.color = textColorBlue
                textPaint.typeface = Typeface.create(
                    ResourcesCompat.getFont(view.context, R.font.opensans600),
                    Typeface.ITALIC,
                )
                textPaint.isUnderlineText = false
            }
        }

        spannableTermsAndConditionsClickable.setSpan(
            privacyPolicyClickable,
            privacyPolicyStartingIndex,
            privacyPolicyEndIndex,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        // endregion

        val termsAndConditionsLabel = termsAndConditionsSwitch
            .getChildAt(0)
            .findViewById<TextView>(R.id.tv_switch_compat_label)

        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans,
        // and neither link would open.
        termsAndConditionsLabel.movementMethod = LinkMovementMethod()
        termsAndConditionsLabel.text = spannableTermsAndConditionsClickable
        // endregion

    }

    /**
     * The web client ID from R.string.app_google is used here for requestIdToken and later as
     * clientId in the backend call, so both must match.
     */
    private fun configureGoogleSignIn() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.app_google))
            .requestEmail()
            .build()

        mGoogleSignInClient = GoogleSignIn.getClient(currentActivity, gso)
    }

    private fun googleSignIn() {
        // Signing out first makes the picker appear on every tap instead of silently reusing the
        // last account. The picker opens once sign-out completes, whether or not it succeeded.
        mGoogleSignInClient.signOut().addOnCompleteListener {
            val signInIntent = mGoogleSignInClient.signInIntent
            googleSignInLauncher.launch(signInIntent)
        }
    }

    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows the sign-in failure as ApiException, which the catch below
            // handles.
            val account = completedTask.getResult(ApiException::class.java)
            // A null account or missing ID token is sent on as an empty string, and the backend
            // response decides the outcome.
            val accessToken = account?.idToken ?: ""

            authenticationViewModel.google(
                clientId = getString(R.string.app_google),
                token = accessToken,
            )
        } catch (e: ApiException) {
            // Failures are only logged and reported to Crashlytics with custom keys; the user gets
            // no on-screen message.
            Log.d("DEV_LOG", "RegistrationMainFragment O28")

            FirebaseCrashlytics.getInstance().also {
                it.setCustomKey("app_error_code", "O28")
                it.setCustomKey("error_message", e.message ?: "N/A")
                it.setCustomKey("error_statusCode", e.statusCode)
                it.recordException(e)
            }
        }
    }

    /**
     * Passing true, from the branch that shows the password, plays slide_up_to_bottom_image;
     * passing false plays slide_down_to_top_image.
     */
    private fun animateShowHidePassword(
        targetImage: ImageView,
        animateShowHide: Boolean
    ) {

        // A zero duration makes the animation finish at once, so the icon jumps to its end state
        // with no visible motion.
        val animationDuration = 0L
        val animationToUse = if (animateShowHide) {
            R.anim.slide_up_to_bottom_image
        } else {
            R.anim.slide_down_to_top_image
        }

        val inAnimation = AnimationUtils.loadAnimation(
            this.context,
            animationToUse,
        )
        targetImage.animation = inAnimation
        // The duration is set on the same Animation instance that startAnimation receives, so the
        // zero value applies to the run that follows.
        targetImage.animation.duration = animationDuration
        targetImage.startAnimation(inAnimation)
    }

    companion object {

        /**
         * Creates the fragment with no arguments; everything it needs is built in onViewCreated.
         */
        @JvmStatic
        fun newInstance() =
            RegistrationMainFragment().apply {

            }

    }
}
