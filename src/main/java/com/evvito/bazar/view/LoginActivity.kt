/*
 * Lets a user sign in with email and password or with Google, confirms a registration from an
 * incoming link, and after a successful sign-in opens the screen the caller asked for. onCreate
 * reads the caller's extras into local target variables, wires the views, and observes the view
 * models. Email and Google responses both arrive through evaluateLogin. On success it transfers
 * guest favourites and calls activateOnlineStatus, and that call's LiveData observer picks the
 * destination, registers the push token and finishes. googleSignIn needs mGoogleSignInClient and
 * googleSignInLauncher, both set in onCreate, and googleEmail is filled only after a Google
 * result.
 */
package com.evvito.bazar.view

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.InputType
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.entity.LoggedUserSelectedActivityEnum
import com.evvito.bazar.repository.storage.GuestLastSearchedLocationsIO
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.HomeComponentsIO
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.view.adUpsert.AdCreateActivity
import com.evvito.bazar.view.adUpsert.AdUpdateActivity
import com.evvito.bazar.view.conversations.ConversationActivity
import com.evvito.bazar.view.forgottenPassword.ForgottenPasswordActivity
import com.evvito.bazar.view.help.FAQWebViewActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.myAds.MyAdsActivity
import com.evvito.bazar.view.registration.RegistrationActivity
import com.evvito.bazar.view.settings.SettingsActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.view.wallet.LimitsBuyPackagesActivity
import com.evvito.bazar.view.wallet.WalletActivity
import com.evvito.bazar.viewModel.AuthenticationViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel
import com.evvito.bazar.viewModel.UserViewModel

import java.util.Timer
import java.util.TimerTask

class LoginActivity : GenericActivity() {

    private lateinit var authenticationViewModel: AuthenticationViewModel
    private lateinit var googleSignInLauncher: ActivityResultLauncher<Intent>
    /**
     * Built once by configureGoogleSignIn in onCreate; googleSignIn uses it both to sign out and
     * to get the sign-in intent.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * lateinit with no default: the reactivation click checks isInitialized before reading it,
     * because it stays unset until a Google account result is handled.
     */
    private lateinit var googleEmail: String

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so it already holds LOGIN during base setup; it is also
        // passed to the top navigation fragment below.
        activityEnum = LoggedUserSelectedActivityEnum.LOGIN
        super.onCreate(savedInstanceState)

        val functionalities = GenericViewFunctionalities()
        // The screen body is inflated into the base layout's ViewStub, so later lookups go through
        // swappedView; tv_login_error is the exception and is found on the activity.
        val vsGeneric = findViewById<ViewStub>(R.id.vs_generic)
        vsGeneric.setLayoutResource(R.layout.activity_login)
        val swappedView = vsGeneric.inflate()

        // These locals are captured by the activateOnlineStatus observer further down, where type
        // and the matching id or index choose the post-login destination.
        var type: String? = null
        var adId: Int? = null
        var isPromoting = false
        var conversationId: Int? = null
        var settingsVP2Index: Int? = null
        var walletVP2Index: Int? = null

        if (intent.extras != null) {
            val extras = intent.extras!!
            type = extras.getString("type")
            // Only these four types carry extra data; types such as adCreate, userAds and
            // limitsBuyPackages are matched later by name alone, and any other value ends up at
            // MainActivity.
            when (type) {
                "adUpdate" -> {
                    // Bundle.getInt returns 0 when the key is missing, so adId is never null once
                    // type is adUpdate.
                    adId = extras.getInt("adId")

                    if (extras.containsKey("isPromoting")) {
                        isPromoting = extras.getBoolean("isPromoting")
                    }

                    // Only the key's presence matters; its value is not read. When present, an
                    // unauthorized message is shown in the bottom feedback container.
                    if (extras.containsKey("isUnauthorized")) {
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction
                            .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.login_error_unauthorized_text)))
                            .commit()
                    }
                }
                "userConversation" -> {
                    conversationId = extras.getInt("conversationId")
                }
                "settings" -> {
                    settingsVP2Index = extras.getInt("settingsVP2Index")
                }
                "wallet" -> {
                    walletVP2Index = extras.getInt("walletVP2Index")
                }
            }
        }

        // Data on the intent is treated as a registration confirmation link.
        if (intent.data != null) {
            val intentData = intent.data!!
            try {
                // Confirmation link carries the user id and the code as its first two query parameters
                val params = intentData.toString().substringAfter("?").split("&")
                // Worked example: "...?userId=42&code=abc" splits into ["userId=42", "code=abc"],
                // which gives userId 42 and code "abc". A missing second parameter or a
                // non-numeric id throws, and the catch below reports it instead of crashing.
                val userId = params[0].substringAfter("=").toInt()
                val code = params[1].substringAfter("=")

                // A separate UserViewModel instance, used only for this confirmation request.
                val userViewModel = UserViewModel(this)
                userViewModel
                    .confirmRegistrationMutableData
                    .observe(this) {
                        // In the Pair, the first element is the success message and the second the
                        // error message; whichever is non-null is shown in the same bottom
                        // feedback slot.
                        if (it.first != null) {
                            val transaction = supportFragmentManager.beginTransaction()
                            transaction
                                .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.first!!))
                                .commit()
                        }
                        else if (it.second != null) {
                            val transaction = supportFragmentManager.beginTransaction()
                            transaction
                                .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!))
                                .commit()
                        }
                    }
                userViewModel.confirmRegistration(userId, code)
            }
            catch (e: Exception) {
                Log.d("NIKOLA", "LoginActivity O24 e : $e")
                val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                firebaseCrashlytics.setCustomKey("app_error_code", "O24")
                firebaseCrashlytics.setCustomKey("intent_data", intentData.toString())
                firebaseCrashlytics.recordException(e)
            }
        }

        // The guest token is read once here and later handed to transferFavourites after a
        // successful login.
        val guestToken = GuestTokenIO(filesDir).read()
        val userViewModel = UserViewModel(this)
        val transaction = supportFragmentManager.beginTransaction()
        transaction
            .add(R.id.fcv_top_navigation, TopNavigationGenericFragment.newInstance(getString(R.string.login_text), activityEnum))
            .commit()

        // Assigned to the field because handleGoogleSignInResult also calls it, outside onCreate.
        authenticationViewModel = AuthenticationViewModel(this)
        val favouritesViewModel = FavouritesViewModel(this)

        val errorDeactivatedProfileWrapperLL = swappedView.findViewById<LinearLayout>(R.id.ll_error_deactivated_profile_wrapper)
        val loginButtonBG = swappedView.findViewById<LinearLayout>(R.id.ll_registration_link)
        loginButtonBG.setOnClickListener {
            intent = Intent(this, RegistrationActivity::class.java)
            startActivity(intent)
        }
        val forgottenPasswordFL = swappedView.findViewById<FrameLayout>(R.id.fl_forgotten_password_link)
        forgottenPasswordFL.setOnClickListener {
            intent = Intent(this, ForgottenPasswordActivity::class.java)
            startActivity(intent)
        }

        val tvLoginButton = swappedView.findViewById<TextView>(R.id.tv_login_button)
        val googleButton = swappedView.findViewById<LinearLayout>(R.id.ll_google_login_button)
        googleButton.setOnClickListener {
            googleSignIn()
        }
        tvLoginButton.setOnClickListener {
            // The button stays disabled until evaluateLogin runs, which blocks duplicate
            // submissions while a request is pending.
            tvLoginButton.isEnabled = false

            functionalities.hideKeyboard(this, swappedView)
            authenticationViewModel.login(
                swappedView.findViewById<EditText>(R.id.et_login_email_input).text.toString(),
                swappedView.findViewById<EditText>(R.id.et_login_password_input).text.toString(),
            )
        }

        // Must run before any click on the Google button, since googleSignIn reads
        // mGoogleSignInClient.
        configureGoogleSignIn()

        // Only RESULT_OK is handled, so a cancelled Google picker does nothing.
        // registerForActivityResult has to be called during onCreate, before the activity is
        // started.
        googleSignInLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                handleGoogleSignInResult(task)
            }
        }

        // Observed with an empty body; nothing is done with the registration result.
        userViewModel.registerPushNotificationMutableData.observe(this) { }
        userViewModel
            .activateOnlineStatusMutableData
            .observe(this) {
                // The first matching branch wins. Example: type "wallet" with walletVP2Index 2
                // opens WalletActivity with index 2. NEW_TASK with CLEAR_TASK drops the login
                // screen and the old stack, so back from the destination does not return here.
                when {
                    "adUpdate" == type && adId != null -> {
                        val intent = Intent(this, AdUpdateActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        intent.putExtra("id", adId!!)
                        intent.putExtra("isPromoting", isPromoting)
                        intent.putExtra("internal-temp-type", "on-login-redirect-fallback")
                        startActivity(intent)
                    }
                    "adCreate" == type -> {
                        val intent = Intent(this, AdCreateActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                    "userConversation" == type && conversationId != null -> {
                        val intent = Intent(this, ConversationActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        intent.putExtra("conversationId", conversationId!!)
                        startActivity(intent)
                    }
                    "userAds" == type -> {
                        val intent = Intent(this, MyAdsActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                    "settings" == type && settingsVP2Index != null -> {
                        val intent = Intent(this, SettingsActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        intent.putExtra("settingsVP2Index", settingsVP2Index!!)
                        startActivity(intent)
                    }
                    "wallet" == type && walletVP2Index != null -> {
                        val intent = Intent(this, WalletActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        intent.putExtra("walletVP2Index", walletVP2Index!!)
                        startActivity(intent)
                    }
                    "limitsBuyPackages" == type -> {
                        val intent = Intent(this, LimitsBuyPackagesActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                    else -> {
                        intent = Intent(this, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                }


                val storageIO = StorageIO(this)
                // The token is read from shared preferences with an empty default, so nothing is
                // registered when no token was stored.
                val pushNotificationToken = storageIO.getSharedPreferencesString("com.evvito.bazar.firebaseToken", "")
                if (!pushNotificationToken.isNullOrEmpty()) {
                    userViewModel.registerPushNotification(pushNotificationToken)
                }

                // Runs after the destination has been started, whichever branch was taken.
                finish()
            }

        val tvLoginError = findViewById<TextView>(R.id.tv_login_error)
        tvLoginError.visibility = View.GONE
        // Both observers hand off to evaluateLogin, so email and Google responses share the same
        // success and error handling.
        authenticationViewModel.loginMutableData.observe(this) {
            evaluateLogin(it, favouritesViewModel, guestToken, userViewModel, tvLoginError, errorDeactivatedProfileWrapperLL, tvLoginButton)
        }
        authenticationViewModel.googleMutableData.observe(this) {
            evaluateLogin(it, favouritesViewModel, guestToken, userViewModel, tvLoginError, errorDeactivatedProfileWrapperLL, tvLoginButton)
        }

        val ivLoginShowHidePasswordImage = swappedView.findViewById<ImageView>(R.id.iv_login_show_hide_password_image)
        val flLoginShowHidePasswordFL = swappedView.findViewById<FrameLayout>(R.id.fl_login_show_hide_password)
        flLoginShowHidePasswordFL.setOnClickListener {
            val etView = swappedView.findViewById<EditText>(R.id.et_login_password_input)
            // inputType is used as the toggle state. TYPE_TEXT_VARIATION_PASSWORD with no
            // transformation means the text is currently shown, so a click masks it again with a
            // text password type plus PasswordTransformationMethod.
            if (etView.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                etView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                etView.transformationMethod = PasswordTransformationMethod()

                animateShowHidePassword(ivLoginShowHidePasswordImage, false)
            }
            else {
                etView.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                etView.transformationMethod = null

                animateShowHidePassword(ivLoginShowHidePasswordImage, true)
            }
        }

        val termsSpannableTV = swappedView.findViewById<TextView>(R.id.tv_terms_and_conditions_text)
        val termsSpannable = SpannableString.valueOf(getString(R.string.login_accept_terms))
        val termsAndConditionsColor = ContextCompat.getColor(this, R.color.blue_1)
        // The clickable terms phrase sits near the end of the text
        val termsRange = termsSpannable.length - 24 .. termsSpannable.length - 10
        val termsClickableSpan = object: ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens the help web view at a fixed help slug.
                val intent = Intent(widget.context, FAQWebViewActivity::class.java)
                intent.putExtra("slug", "/help/общи-условия")
                startActivity(intent)
            }

            // Keeps the default link drawing but applies the blue_1 colour and removes the
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = termsAndConditionsColor
                ds.isUnderlineText = false
            }
        }
        termsSpannable.setSpan(termsClickableSpan, termsRange.first, termsRange.last, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        termsSpannableTV.movementMethod = LinkMovementMethod()
        termsSpannableTV.text = termsSpannable
        val emailInputET = swappedView.findViewById<EditText>(R.id.et_login_email_input)
        val reactivationRequestTV = swappedView.findViewById<TextView>(R.id.tv_deactivated_profile_login_activation_request)
        reactivationRequestTV.setOnClickListener {
            // googleEmail is assigned only in handleGoogleSignInResult. With an empty email field
            // and no Google result yet, an empty string is sent instead.
            val emailToSend = if (emailInputET.text.isNotEmpty()) { emailInputET.text.toString() } else if (::googleEmail.isInitialized) { googleEmail } else { "" }

            // The confirmation message is shown right away, before the reactivate request returns.
            val transaction = supportFragmentManager.beginTransaction()
            transaction
                .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.login_sent_reactivation_link_text)))
                .commit()
            userViewModel.reactivate(emailToSend)
        }
        // On success nothing is shown here; after a 3000 ms delay MainActivity is opened with the
        // task cleared. The TimerTask runs once and then cancels its Timer. On error, the message
        // is shown in the bottom feedback container.
        userViewModel.reactivateMutableData.observe(this) {
            if (it.first != null) {
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                        override fun run() {
                            intent = Intent(this@LoginActivity, MainActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                            timer.cancel()
                        }
                    },
                    3000,
                )
            }
            else if (it.second != null) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!))
                    .commit()
            }
        }

        // Back opens MainActivity with CLEAR_TOP and finishes this screen, rather than returning
        // to whatever opened login.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val intent = Intent(this@LoginActivity, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * The response's first element is checked only for null: non-null means success. The second
     * element pairs an error message with a deactivated-profile flag. Example: (null, ("msg",
     * true)) shows "msg", the error text and the reactivation block. When both are null, only the
     * button is re-enabled.
     */
    private fun evaluateLogin(
        response: Pair<String?, Pair<String, Boolean>?>,
        favouritesViewModel: FavouritesViewModel,
        guestToken: String,
        userViewModel: UserViewModel,
        tvLoginError: TextView,
        llErrorDeactivatedProfileWrapper: LinearLayout,
        tvLoginButton: TextView,
    ) {
        if (response.first != null) {
            // Guest favourites are moved to the account, and activateOnlineStatus triggers the
            // redirect observer in onCreate, which finishes this activity.
            favouritesViewModel.transferFavourites(guestToken)
            userViewModel.activateOnlineStatus()

            // Stored guest data (searched locations, search history, last viewed and preferred
            // ads) is deleted so it does not carry over into the signed-in session.
            GuestLastSearchedLocationsIO(this).delete()
            HomeComponentsIO(this).let {
                it.deleteJsonArray("mySearchHistory")
                it.deleteJsonArray("lastViewedAds")
                it.deleteJsonArray("preferredAds")
            }

            tvLoginError.visibility = View.GONE
        } else if (response.second != null) {
            val data = response.second!!

            val transaction = supportFragmentManager.beginTransaction()
            transaction
                .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(response.second!!.first))
                .commit()

            tvLoginError.visibility = View.VISIBLE
            // The reactivation block is shown only when the flag marks the profile as deactivated;
            // otherwise it is hidden again after any earlier failure.
            llErrorDeactivatedProfileWrapper.visibility = if (data.second) {
                View.VISIBLE
            }
            else View.GONE
        }

        // Runs for success, error and empty responses alike, undoing the disable done in the login
        // click handler.
        tvLoginButton.isEnabled = true
    }

    /**
     * Plays one of two slide animations on the eye icon: slide_up_to_bottom_image when revealing
     * and slide_down_to_top_image when masking. The duration is set to zero before start,
     * overriding the value from the resource.
     */
    private fun animateShowHidePassword(imageView: ImageView, showPassword: Boolean) {
        val animation = AnimationUtils.loadAnimation(this,
            if (showPassword) {
                R.anim.slide_up_to_bottom_image
            }
            else R.anim.slide_down_to_top_image
        )
        imageView.animation = animation
        imageView.animation.duration = 0
        imageView.startAnimation(animation)
    }

    private fun configureGoogleSignIn() {
        // requestIdToken makes the returned account carry an ID token for that client id, and
        // requestEmail makes account.email available, which fills googleEmail.
        val googleSignInOptions = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.app_google))
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions)
    }

    private fun googleSignIn() {
        // Signing out first means the next sign-in does not silently reuse the previously chosen
        // Google account. The picker is launched only after signOut completes.
        mGoogleSignInClient.signOut().addOnCompleteListener {
            val signInIntent = mGoogleSignInClient.signInIntent
            googleSignInLauncher.launch(signInIntent)
        }
    }

    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when Google sign-in failed; the catch records it with
            // its status code and no login request is sent.
            val account = completedTask.getResult(ApiException::class.java)
            // A null account or missing token and email become empty strings, so the request below
            // is still sent.
            val googleToken = account?.idToken ?: ""
            googleEmail = account?.email ?: ""

            // The same client id string used in configureGoogleSignIn goes to the backend together
            // with the ID token; the reply arrives on googleMutableData.
            authenticationViewModel.google(
                getString(R.string.app_google),
                googleToken,
            )
        }
        catch (e: ApiException) {
            Log.d("NIKOLA", "LoginActivity O27")

            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.setCustomKey("app_error_code", "O27")
            firebaseCrashlytics.setCustomKey("error_message", e.message ?: "N/A")
            firebaseCrashlytics.setCustomKey("error_statusCode", e.statusCode)
            firebaseCrashlytics.recordException(e)
        }
    }
}
