/*
 * Builds the account menu screen: it wires every menu row and button to the screen it opens, and
 * fills the greeting, avatar, wallet amount, premium state and message and favourites counters
 * from observed view-model results. Each observed result is a pair whose first value is the
 * payload and whose second value is an error, which is shown as a BottomFeedbackFragment added
 * into the bottom navigation container. Logging out is a chain of steps: the logout row asks the
 * API to log out, the logout observer requests a guest UUID, and the guest UUID observer stores
 * the guest token and restarts MainActivity in a fresh task. Observers are all registered before
 * the data requests at the end of onViewCreated, and only a logged-in user triggers the user,
 * wallet, premium and conversations requests.
 */
package com.evvito.bazar.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.evvito.bazar.R
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.HomeComponentsIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.view.adUpsert.AdCreateActivity
import com.evvito.bazar.view.conversations.ConversationsActivity
import com.evvito.bazar.view.deliveries.DeliveriesActivity
import com.evvito.bazar.view.favourites.FavouritesActivity
import com.evvito.bazar.view.help.FAQPremiumActivity
import com.evvito.bazar.view.help.FAQWebViewActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.myAds.MyAdsActivity
import com.evvito.bazar.view.registration.RegistrationActivity
import com.evvito.bazar.view.registration.RegistrationMainFragment
import com.evvito.bazar.view.settings.SettingsActivity
import com.evvito.bazar.view.wallet.WalletActivity
import com.evvito.bazar.viewModel.AuthenticationViewModel
import com.evvito.bazar.viewModel.ConversationsViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel
import com.evvito.bazar.viewModel.UserViewModel

class UserMenuFragment : Fragment(R.layout.fragment_user_menu) {

    companion object {
        @JvmStatic
        fun newInstance() =
            RegistrationMainFragment()
    }

    /**
     * Created in onViewCreated and reused by onResume, so onResume must not run before the first
     * onViewCreated.
     */
    private lateinit var userViewModel: UserViewModel
    /**
     * Kept as a field so onResume can check login state without building a new LoginTokenIO.
     */
    private lateinit var loginTokenIO: LoginTokenIO

    /**
     * True until the first onResume finishes; onViewCreated already requests the premium status,
     * so that first resume skips a duplicate request.
     */
    private var initial = true

    override fun onResume() {
        super.onResume()

        // Later resumes, for example after coming back from FAQPremiumActivity, fetch the premium
        // status again so the premium section shows any change.
        if (!initial) {
            if (loginTokenIO.isLoggedIn()) {
                userViewModel.getPremiumStatus()
            }
        }

        initial = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // login token storage
        val loginTokenIO = LoginTokenIO(view.context.filesDir)
        // The local val shadows the field; the assignment copies it so onResume can use the same
        // instance.
        this.loginTokenIO = loginTokenIO

        val authenticationViewModel = AuthenticationViewModel(view.context)

        userViewModel = UserViewModel(view.context)

        // Empty observer: the results of deregistering and of deactivating the online status are
        // not shown on this screen.
        userViewModel.deregisterPushNotificationMutableData.observe(view.context as LifecycleOwner, { })

        userViewModel.deactivateOnlineStatusMutableData.observe(view.context as LifecycleOwner, { })

        // Last link of the logout chain, fed by generateGuestUUID in the logout observer below.
        // The view's context is cast to LifecycleOwner, so it must be one, such as the hosting
        // activity, and these observers follow that owner's lifecycle.
        userViewModel.bottomNavigationMenuGenerateGuestUUIDMutableData.observe(view.context as LifecycleOwner, {

            if (it.first != null) {
                // store the new guest token
                val guestTokenIO = GuestTokenIO(view.context.filesDir)
                // Only a non-null UUID is stored; when it is null no guest token is written, but
                // the restart below still runs.
                guestTokenIO.write(it.first!!)
            }

            // restart the main screen in a fresh task
            Intent(view.context, MainActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK drops the existing activities, so Back cannot
                // return to screens opened while logged in.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                view.context.startActivity(this)
            }
        })

        // Runs on every logout result, success or error, so a guest UUID is requested and local
        // data is cleared even when the API reports a failure.
        authenticationViewModel.logoutMutableData.observe(view.context as LifecycleOwner, {

            // create guest uuid
            userViewModel.generateGuestUUID(isTriggeredByGenericLogic = false, isTriggeredByBottomNavigationMenu = true)

            // delete all shared preferences arrays from HomeComponentsIO
            val homeComponentsIO = HomeComponentsIO(view.context)
            // Clears the per-user history and recommendation arrays so the next guest session
            // starts without them.
            homeComponentsIO.deleteJsonArray("mySearchHistory")
            homeComponentsIO.deleteJsonArray("lastViewedAds")
            homeComponentsIO.deleteJsonArray("preferredAds")

            // google sign out user
            val defaultGoogleSignInOptions = GoogleSignInOptions.DEFAULT_SIGN_IN
            // The options carry the same ID token request and email scope as at sign-in, built
            // from DEFAULT_SIGN_IN, for the client that signs out.
            val googleSignInOptions =
                GoogleSignInOptions.Builder(defaultGoogleSignInOptions)
                    .requestIdToken(getString(R.string.app_google))
                    .requestEmail()
                    .build()
            val googleSIgnInClient = GoogleSignIn.getClient(requireActivity(), googleSignInOptions)
            // Sign-out runs asynchronously and its result is ignored; nothing in the logout chain
            // waits for it.
            googleSIgnInClient.signOut().addOnCompleteListener(requireActivity()) {}

            // show bottom toast here
            if (it.second != null) {
                // Shows the logout error in the bottom feedback container without replacing what
                // is already there.
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.second!!)
                    ).commit()
            }
        })

        // add new
        val clAdd = view.findViewById<FrameLayout>(R.id.fl_user_menu_logged_add_ad)
        clAdd.setOnClickListener {

            Intent(context, AdCreateActivity::class.java).apply {
                view.context.startActivity(this)
            }
        }

        val llLogout = view.findViewById<LinearLayout>(R.id.ll_user_menu_logout)
        // Starts the logout chain; the screen itself changes only once the logout and guest UUID
        // observers fire.
        llLogout.setOnClickListener {

            // delete current user from shared storage
            val currentUserIO = CurrentUserIO(view.context.filesDir)
            // The stored current user is deleted before the API call, so it is gone even if the
            // logout request fails.
            currentUserIO.delete()

            // logout from API
            authenticationViewModel.logout()

            // deactivate online status
            userViewModel.deactivateOnlineStatus()

            // deregister firebase token
            val firebaseToken = StorageIO(view.context).getSharedPreferencesString("com.evvito.bazar.firebaseToken", "")

            // The stored value defaults to an empty string, so with no saved push token nothing is
            // deregistered.
            if (!firebaseToken.isNullOrEmpty()) {
                userViewModel.deregisterPushNotification(firebaseToken)
            }
        }

        // go to settings
        val llSettings = view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_profile_settings)
        llSettings.setOnClickListener {

            Intent(view.context, SettingsActivity::class.java).apply {
                view.context.startActivity(this)
            }
        }

        val clEditIcon = view.findViewById<ConstraintLayout>(R.id.cl_user_menu_logged_edit_icon)
        // The edit icon opens the same settings screen as the settings row.
        clEditIcon.setOnClickListener {

            Intent(view.context, SettingsActivity::class.java).apply {
                view.context.startActivity(this)
            }
        }

        // go to favourites
        val llFavourites = view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_favourites_wrapper)
        llFavourites.setOnClickListener {

            Intent(view.context, FavouritesActivity::class.java).apply {
                view.context.startActivity(this)
            }
        }

        // go to my ads
        val llAds = view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_ads_wrapper)
        llAds.setOnClickListener {

            Intent(view.context, MyAdsActivity::class.java).apply {
                view.context.startActivity(this)
            }
        }

        // go to wallet
        val llWallet = view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_wallet)
        llWallet.setOnClickListener {
            Intent(view.context, WalletActivity::class.java).apply {
                view.context.startActivity(this)
            }
        }

        // go to deliveries
        val llDeliveries = view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_deliveries_wrapper)
        llDeliveries.setOnClickListener {
            Intent(view.context, DeliveriesActivity::class.java).apply {
                view.context.startActivity(this)
            }
        }

        // go to conversations
        val llConversations = view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_conversations_wrapper)
        llConversations.setOnClickListener {

            Intent(view.context, ConversationsActivity::class.java).apply {
                view.context.startActivity(this)
            }
        }

        // go to terms and conditions
        val llTermsAndConditions = view.findViewById<LinearLayout>(R.id.ll_user_menu_terms_and_conditions)
        llTermsAndConditions.setOnClickListener {
            Intent(view.context, FAQWebViewActivity::class.java).apply {
                // The slug extra selects which help page FAQWebViewActivity shows; the three help
                // rows differ only in this value.
                putExtra("slug", "/help/общи-условия")
                view.context.startActivity(this)
            }
        }

        // go to privacy policy
        val llPrivacyPolicy = view.findViewById<LinearLayout>(R.id.ll_user_menu_privacy_policy)
        llPrivacyPolicy.setOnClickListener {
            Intent(view.context, FAQWebViewActivity::class.java).apply {
                putExtra("slug", "/help/Политика-за-лични-данни")
                view.context.startActivity(this)
            }
        }

        // go to contacts
        val llContacts = view.findViewById<LinearLayout>(R.id.ll_user_menu_contacts)
        llContacts.setOnClickListener {

            Intent(view.context, ContactsActivity::class.java).apply {
                view.context.startActivity(this)
            }
        }

        // go to help
        val llHelp = view.findViewById<LinearLayout>(R.id.ll_user_menu_help)
        llHelp.setOnClickListener {

            Intent(view.context, FAQWebViewActivity::class.java).apply {
                putExtra("slug", "/help/list")
                view.context.startActivity(this)
            }
        }

        // activate premium button in case user is NOT premium yet
        val llActivatePremiumButton = view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_activate_premium_button)
        llActivatePremiumButton.setOnClickListener {

            Intent(view.context, FAQPremiumActivity::class.java).apply {
                view.context.startActivity(this)
            }
        }

        // try premium for free button in case user is NOT premium yet
        val llTryPremiumForFreeButton = view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_try_premium_for_free_button)
        // Opens the same premium screen as the activate button; which of the two buttons is
        // visible comes from the premium status observer.
        llTryPremiumForFreeButton.setOnClickListener {

            Intent(view.context, FAQPremiumActivity::class.java).apply {
                view.context.startActivity(this)
            }
        }

        // do the login button
        val tvLoginButton = view.findViewById<TextView>(R.id.tv_user_menu_non_logged_login_button)
        tvLoginButton.setOnClickListener {

            Intent(view.context, LoginActivity::class.java).apply {
                view.context.startActivity(this)
            }
        }

        // do the registration button
        val tvSmallRegistrationButton = view.findViewById<TextView>(R.id.tv_user_menu_non_logged_small_registration_button)
        tvSmallRegistrationButton.setOnClickListener {

            Intent(view.context, RegistrationActivity::class.java).apply {
                view.context.startActivity(this)
            }
        }

        // do the registration button
        val tvRegistrationButton = view.findViewById<TextView>(R.id.tv_user_menu_non_logged_register_button)
        tvRegistrationButton.setOnClickListener {

            Intent(view.context, RegistrationActivity::class.java).apply {
                view.context.startActivity(this)
            }
        }

        // Fed by userViewModel.currentUser(), which is called at the end of this method only when
        // logged in.
        userViewModel.currentUserResponseMutableSerializable.observe(context as LifecycleOwner,{ result ->

            if (result.first != null) {

                val currentUser = result.first!!

                // find the views
                val tvGreeting = view.findViewById<TextView>(R.id.tv_user_menu_logged_greeting)
                val ivUserImage = view.findViewById<ImageView>(R.id.iv_user_menu_logged_avatar)

                // do the greeting
                if (currentUser.name != "") {
                    // The greeting is the hello string followed directly by the name; with an
                    // empty name it falls back to the user id, for example id 42 gives the
                    // hello-user string followed by 42.
                    tvGreeting.text = getString(R.string.user_menu_logged_hello) + currentUser.name
                } else {
                    tvGreeting.text = getString(R.string.user_menu_logged_hello_user) + currentUser.id
                }

                // load the avatar if not empty
                if (currentUser.avatar != "") {
                    // With an empty avatar nothing is loaded and the layout's own image stays; a
                    // failed load shows ic_no_photo.
                    Glide.with(view.context)
                        .load(currentUser.avatar)
                        .error(R.drawable.ic_no_photo)
                        .into(ivUserImage)
                }
            } else if (result.second != null) {

                // show bottom toast here
                if (result.second != null) {
                    // A load error for the current user appears as a bottom feedback message in
                    // the same container as the logout error.
                    requireActivity().supportFragmentManager.beginTransaction()
                        .add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(result.second!!)
                        ).commit()
                }
            }
        })

        userViewModel.walletAmountResponseMutableData.observe(context as LifecycleOwner,  { result ->

            if (result.first != null) {
                val walletAmount = result.first!!

                // find the view
                val tvWalletAmount = view.findViewById<TextView>(R.id.tv_user_menu_logged_wallet_amount)

                // show the wallet amount
                tvWalletAmount.text = walletAmount.toString() + getString(R.string.currency_longhand)
            }
        })

        val llBalance = view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_balance_wrapper)
        llBalance.setOnClickListener {
            Intent(view.context, WalletActivity::class.java).apply {
                view.context.startActivity(this)
            }
        }

        // Fed by getPremiumStatus from onViewCreated and from later onResume calls, so this can
        // run several times and rewrites the premium section each time.
        userViewModel.premiumStatusResponseMutableData.observe(context as LifecycleOwner,  { result ->

            if (result.first != null) {

                // if user is NOT premium we show he's in a non-premium state
                if (result.first?.isUserPremium == false) {

                    // if user is allowed to use trial premium and he hasn't used it yet, we show that we can have the free premium
                    if (result.first != null && result.first!!.canUseFreePremium && result.first != null && !result.first!!.hasUsedUpFreePremium) {
                        view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_try_premium_for_free_button).visibility = View.VISIBLE
                        view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_activate_premium_button).visibility = View.GONE
                    }
                    // default ui
                    else {
                        view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_try_premium_for_free_button).visibility = View.GONE
                        view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_activate_premium_button).visibility = View.VISIBLE
                    }

                }
                // premium user
                else if (result.first?.isUserPremium == true) {

                    // Premium users do not see the three promotional title rows.
                    view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_premium_title_1).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_premium_title_2).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_premium_title_3).visibility = View.GONE

                    // hide trial premium button if user has used up his free premium
                    if (result.first != null && !result.first!!.canUseFreePremium && result.first != null && result.first!!.hasUsedUpFreePremium) {
                        view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_try_premium_for_free_button).visibility = View.GONE
                    }
                    view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_activate_premium_button).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_premium_duration).visibility = View.VISIBLE

                    // go to premium settings
                    val llPremiumAccountWrapper = view.findViewById<LinearLayout>(R.id.ll_user_menu_logged_premium_account_wrapper)
                    // Each premium emission sets this listener again, which replaces the earlier
                    // one.
                    llPremiumAccountWrapper.setOnClickListener {

                        Intent(view.context, FAQPremiumActivity::class.java).apply {
                            view.context.startActivity(this)
                        }
                    }

                    val premiumExpirationDate = result.first!!.dateExpire
                    // The date from the response is inserted unformatted between the active-until
                    // and year strings.
                    val activeUntilText =  getString(R.string.user_menu_logged_active_until) + premiumExpirationDate + getString(R.string.user_menu_logged_year)
                    view.findViewById<TextView>(R.id.tv_user_menu_logged_premium_free_duration).text = activeUntilText
                }
            }
            else if (result.second != null) {

                // show bottom toast here
                if (result.second != null) {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(result.second!!)
                        ).commit()
                }
            }
        })

        val conversationsViewModel = ConversationsViewModel(view.context)

        // Fed by conversationsCount(), which is requested only when logged in.
        conversationsViewModel.conversationsCountResponseMutableData.observe(context as LifecycleOwner,  { result ->

            if (result.first != null) {

                // find the views
                val tvUnreadConversationsCount = view.findViewById<TextView>(R.id.tv_user_menu_logged_active_messages_counter)

                // check if unread is larger than 0
                if (result.first?.unread!! > 0) {

                    // show the notifications count
                    tvUnreadConversationsCount.visibility = View.VISIBLE
                    tvUnreadConversationsCount.text = result.first?.unread.toString()
                }
            }
        })

        val favouritesViewModel = FavouritesViewModel(view.context)

        // Counters are requested whether or not the user is logged in, unlike the requests below.
        favouritesViewModel.getCounters()

        favouritesViewModel.favouritesCountsResponseMutableDataSerializable.observe(context as LifecycleOwner,  { result ->

            if (result.first != null) {

                // find the views
                val tvFavouritesAdsCount = view.findViewById<TextView>(R.id.tv_user_menu_logged_favourite_ads_counter)

                // The badge shows one total for ads, searches and users, for example 3 + 1 + 2
                // shows "6".
                val favouritesCount = result.first!!.ads + result.first!!.searches + result.first!!.users
                tvFavouritesAdsCount.text = favouritesCount.toString()
            } else if (result.second != null) {

                // show bottom toast here
                if (result.second != null) {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(result.second!!)
                        ).commit()
                }
            }
        })

        // we are logged in
        if (loginTokenIO.isLoggedIn()) {
            userViewModel.currentUser()
            userViewModel.walletAmount()
            userViewModel.getPremiumStatus()
            conversationsViewModel.conversationsCount()
        }
    }
}
