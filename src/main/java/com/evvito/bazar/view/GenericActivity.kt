/*
 * Base activity that other screens extend: onCreate runs start-up and session logic, then inflates
 * a shared layout with top navigation, middle content and bottom navigation. With no network it
 * hands off to OfflineActivity. Otherwise it registers LiveData observers that chain requests
 * (category tree, current user, Friday Bazaar availability) while the splash screen stays up.
 * After the splash exits it checks the minimum version, then e-mail reconfirmation and new
 * messages. The process-wide isInitialBuild flag limits cache wiping, splash handling and
 * notification-permission feedback to start-up. Subclasses' visibility flags and activityEnum must
 * hold their final values by the time onCreate reaches the layout step.
 */
package com.evvito.bazar.view

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentContainerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.databinding.ActivityGenericBinding
import com.evvito.bazar.entity.LoggedUserSelectedActivityEnum
import com.evvito.bazar.repository.storage.CategoryTreeIO
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.repository.storage.FavouritesCountersIO
import com.evvito.bazar.repository.storage.FridayBazaarIO
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.utils.BottomNavigationHandler
import com.evvito.bazar.utils.FirebaseCloudMessagingService
import com.evvito.bazar.utils.FirebaseUtilities
import com.evvito.bazar.utils.GemiusUtilities
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.NetworkUtilities
import com.evvito.bazar.view.fridayBazaar.FridayBazaarHomeActivity
import com.evvito.bazar.viewModel.AdsFridayBazaarViewModel
import com.evvito.bazar.viewModel.AuthenticationViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.SystemViewModel
import com.evvito.bazar.viewModel.UserViewModel
import java.util.Calendar
import org.json.JSONObject

// Shared by all activity instances; true until the first start-up has finished
internal var isInitialBuild = true

open class GenericActivity : AppCompatActivity() {

    /**
     * Part of the splash keep-on-screen condition, so a subclass that sets it to true during
     * start-up holds the splash screen until it sets it back to false.
     */
    var isChildActivityLoadingData = false

    // Configuration bundle values

    var topNavigationVisibility = true
    /**
     * Both visibility flags are read once in onCreate: false hides the matching bar and zeroes the
     * margin that reserves its space, and the show...AfterFullLoad methods bring the bar back with
     * a 60dp margin.
     */
    var bottomNavigationVisibility = true
    /**
     * Passed to BottomNavigationHandler and compared with MAIN to decide whether Friday Bazaar
     * opens after the splash screen.
     */
    var activityEnum = LoggedUserSelectedActivityEnum.GENERIC

    private lateinit var clTopAndMiddleContent: ConstraintLayout
    private lateinit var fcvTopNavigation: FragmentContainerView
    private lateinit var flMiddleContent: FrameLayout
    private lateinit var clBottomNavigation: ConstraintLayout

    // Whether the notification permission was requested during the first build of the process
    private var isPermissionAskedInInitialBuild = false

    /**
     * Kept so a newer recommended-update popup replaces the previous one and onDestroy can dismiss
     * it.
     */
    private var recommendedUpdatePopupWindow: PopupWindow? = null

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started; askNotificationPermission is the one that launches it.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        FirebaseCrashlytics.getInstance().log(
            "Version " + Build.VERSION.SDK_INT + " , isGranted permission? $isGranted"
        )
        if (!isGranted) {
            // Feedback is shown only when the request was made during the first build of the
            // process, not on later activities or recreates.
            if (isPermissionAskedInInitialBuild) {
                // Add feedback only in the initial data load and not in every recreate of the activity; Display only when it was more than 7 days
                val currentTimeInSeconds = Calendar.getInstance().timeInMillis / 1000
                val storageIO = StorageIO(this)
                val firebaseNotificationsNoPermissionAllowed = storageIO.getSharedPreferencesLong(
                    "com.evvito.bazar.firebaseNotificationsNoPermissionAllowed", 0
                )
                // The stored value is the epoch second of the last warning, with 0 meaning never.
                // With it at 1,000,000 and now 1,500,000, 1,500,000 - 604,800 = 895,200 is not
                // greater, so nothing is shown; at 1,700,000 the feedback appears.
                if (    // Never warned
                    firebaseNotificationsNoPermissionAllowed == 0L ||
                    // Warned more than 7 days ago
                    currentTimeInSeconds - 604800 > firebaseNotificationsNoPermissionAllowed
                ) {
                    // The feedback fragment is added on top of the bottom navigation container
                    // rather than replacing its content.
                    supportFragmentManager
                        .beginTransaction()
                        .add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(
                                getString(R.string.firebase_notifications_no_permission_allowed)
                            )
                        )
                        .commit()
                    // Storing now restarts the seven-day window, so a further denial inside it
                    // stays silent.
                    storageIO.editSharedPreferencesLong(
                        "com.evvito.bazar.firebaseNotificationsNoPermissionAllowed",
                        Calendar.getInstance().timeInMillis / 1000
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Night mode is forced off app-wide and the splash screen is installed before
        // super.onCreate runs.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        val genericViewFunctionalities = GenericViewFunctionalities()
        val firebaseUtilities = FirebaseUtilities()
        val systemViewModel = SystemViewModel(this)
        val userViewModel = UserViewModel(this)
        val splashScreen: SplashScreen = installSplashScreen()
        // Local state captured by the observers and the splash exit listener: either Friday Bazaar
        // observer sets it, and the exit listener reads it.
        var isFridayBazaarEnabled = false
        val storageIO = StorageIO(this)

        super.onCreate(savedInstanceState)
        val networkUtilities = NetworkUtilities(this)
        // The layout set-up after this if/else runs in both branches, including the offline one
        // that has already called finish().
        if (!networkUtilities.isNetworkAvailable()) {
            startActivity(Intent(this, OfflineActivity::class.java))
            finish()
        } else {
            val loginTokenIO = LoginTokenIO(filesDir)
            val guestTokenIO = GuestTokenIO(filesDir)
            val authenticationViewModel = AuthenticationViewModel(this)
            GemiusUtilities().initialize(this, this.javaClass.simpleName)
            // Runs on every onCreate; whether a later denial shows feedback depends on
            // isInitialBuild at this moment.
            askNotificationPermission()

            // Fed by reconfirmEmailChecker, which is called only after a non-blocking
            // minimum-version response. A true flag in the first triple opens the reconfirmation
            // screen in a fresh task that clears the back stack, passing the delay flag and the
            // formatted deadline as extras.
            userViewModel.reconfirmEmailCheckerMutableData.observe(this) {
                if (it.first?.first == true) {
                    val intent = Intent(this, ReconfirmEmailActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra(
                        "isDelayAllowed",
                        it.first!!.second
                    )
                    intent.putExtra(
                        "formattedDeadline",
                        it.first!!.third
                    )
                    startActivity(intent)
                }
            }

            // Minimum apk support
            systemViewModel.minimumApplicationVersionMutableData.observe(this) { pair ->
                if (pair.first != null) {
                    // A second value above 227 opens MinimumApplicationVersionActivity and
                    // returns, which skips the e-mail check and message indicator below; otherwise
                    // a first value above 227 only offers the optional popup. For example (230,
                    // 200) shows the popup and (230, 230) blocks.
                    if (pair.first!!.second > 227) {
                        startActivity(Intent(this, MinimumApplicationVersionActivity::class.java))
                        return@observe
                    }
                    if (pair.first!!.first > 227) {
                        // Inflate the recommended update layout
                        val layoutInflater =
                            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        val popupView =
                            layoutInflater.inflate(R.layout.popup_window_recommended_update, null)

                        // Create the PopupWindow
                        val focusable = false

                        // Specify the length and width through
                        // constants
                        val width = ViewGroup.LayoutParams.MATCH_PARENT
                        val height = ViewGroup.LayoutParams.WRAP_CONTENT

                        // Non-focusable, so the popup does not take focus from the activity window
                        // while it sits at the bottom of cl_generic.
                        val popupWindow = PopupWindow(popupView, width, height, focusable)
                        // Any earlier popup is dismissed first, so repeated responses never leave
                        // two popups on screen.
                        recommendedUpdatePopupWindow?.dismiss()
                        recommendedUpdatePopupWindow = popupWindow

                        popupWindow.showAtLocation(
                            findViewById<View>(R.id.cl_generic),  // Location to display popup window
                            Gravity.BOTTOM,  // Exact position of layout to display popup
                            0,  // X offset
                            0 // Y offset
                        )

                        popupWindow.setOnDismissListener {
                        }

                        popupView.findViewById<FrameLayout>(R.id.fl_update_popup_decline)
                            .setOnClickListener {
                                popupWindow.dismiss()
                            }

                        val tvUpdate = popupView.findViewById<TextView>(R.id.tv_update_popup_update)
                        tvUpdate.setOnClickListener {
                            popupWindow.dismiss()
                            val intent = Intent(Intent.ACTION_VIEW)
                            // The update button dismisses the popup and opens the address in
                            // R.string.PLAY_STORE_URL with an ACTION_VIEW intent.
                            intent.data = Uri.parse(getString(R.string.PLAY_STORE_URL))
                            startActivity(intent)
                        }
                    }
                } else {
                    // With no data, a non-null error message is shown as bottom feedback; with
                    // neither, only the calls below run.
                    if (pair.second != null) {
                        supportFragmentManager
                            .beginTransaction()
                            .add(
                                R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(
                                    pair.second!!
                                )
                            )
                            .commit()
                    }
                }
                // Reached after any non-blocking response and starts the e-mail reconfirmation
                // chain observed above.
                userViewModel.reconfirmEmailChecker()
                // A false result leaves the new-message indicator as it is; this code only ever
                // makes it visible.
                genericViewFunctionalities.newMessageNotify(this) {
                    if (it) {
                        findViewById<ImageView>(R.id.iv_new_message_indicator).visibility =
                            View.VISIBLE
                    }
                }
            }

            // Generate guest UUID
            userViewModel.genericLogicGenerateGuestUUIDMutableData.observe(this) {
                // A new guest identity ends any logged-in session: the guest token is written,
                // then the login token and per-user caches are deleted, and the stored push token,
                // if any, is deregistered.
                if (it.first != null) {
                    guestTokenIO.write(it.first!!)

                    // Logout and delete all sessional files
                    loginTokenIO.delete()
                    FavouritesCountersIO(filesDir).delete()
                    CurrentUserIO(filesDir).delete()
                    val token = storageIO.getSharedPreferencesString(
                        "com.evvito.bazar.firebaseToken", ""
                    )
                    // An empty or missing stored push token means there is nothing to deregister.
                    if (token != null && token.isNotEmpty()) {
                        userViewModel.deregisterPushNotification(token)
                    }
                } else {
                    if (it.second != null) {
                        supportFragmentManager
                            .beginTransaction()
                            .add(
                                R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(
                                    it.second!!
                                )
                            ).commit()
                    }
                }
            }

            // Notification process
            var launchedFromNotification = false
            // Either notification extra clears every posted notification, but only the
            // notification extra carries a JSON payload whose url field picks the screen opened on
            // top of this one; org.json throws if the payload is not JSON or lacks url.
            if (intent.extras != null) {
                launchedFromNotification = intent.extras!!.containsKey("notification")
                if ((launchedFromNotification || intent.extras!!.containsKey(
                        "manual_notification"
                    ))
                ) {
                    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancelAll()
                }
                if (launchedFromNotification) {
                    val notification = intent.extras!!.getString("notification")
                    val url =
                        JSONObject(notification!!).getString("url")
                    startActivity(
                        firebaseUtilities.getIntentViaFirebaseCloudMessagingNotificationContent(
                            this, url
                        )
                    )
                }
            }

            // The start-up block is skipped once isInitialBuild is false for the process.
            if (isInitialBuild) {
                // Keep Splash screen till user is known

                var toContinueDisplayingSplashScreen = true

                // Remove all cached data

                CurrentUserIO(filesDir).delete()
                CategoryTreeIO(filesDir).delete()
                FavouritesCountersIO(filesDir).delete()

                // Drop the stored Econt login data
                storageIO.deleteSinglePref("com.evvito.bazar.econtLoginEmail")
                storageIO.deleteSinglePref("com.evvito.bazar.econtLoginPassword")

                val value = TypedValue()
                // Splash handling depends on the theme's themeName attribute: only the
                // app-starting and app-started names keep the splash up and register the exit
                // listener, any other resolved name ends the initial build at once, and an
                // unresolved attribute leaves the flag untouched.
                if (theme.resolveAttribute(R.attr.themeName, value, true)) {
                    when (value.string) {
                        // If adjusted flow is followed, then don't trigger the code below
                        getString(R.string.theme_app_starting), getString(R.string.theme_app_started) -> {
                            // Observe whether content is ready to be displayed [START]
                            splashScreen.setKeepOnScreenCondition { toContinueDisplayingSplashScreen || isChildActivityLoadingData }

                            // Observe condition of Splash screen to be removed after it is good to fulfill all the process [START]
                            splashScreen.setOnExitAnimationListener {
                                // Cleared before the splash is removed, so activities created from
                                // here on skip the start-up block.
                                isInitialBuild = false

                                // Remove splash screen
                                it.remove()

                                // Allow app use only if it is in frame of allowed version
                                systemViewModel.minimumApplicationVersion()

                                // Both Friday Bazaar observers set the flag in the same callback
                                // that releases the splash, so its value is settled by the time
                                // this listener runs.
                                if (isFridayBazaarEnabled && !launchedFromNotification && activityEnum == LoggedUserSelectedActivityEnum.MAIN) {
                                    // Start Friday Bazaar activity
                                    // Only from the main page and not when opened from a notification
                                    startActivity(
                                        Intent(
                                            this, FridayBazaarHomeActivity::class.java
                                        )
                                    )
                                }
                            }
                            // Observe condition of Splash screen to be removed after it is good to fulfill all the process [END]
                        }

                        else -> isInitialBuild = false
                    }
                }

                // This prepare the app
                FirebaseCloudMessagingService(this)

                // Start-up requests form a chain: category tree, then current user, then Friday
                // Bazaar from cache or network. Every Friday Bazaar outcome releases the splash
                // screen.
                val categoryViewModel = CategoryViewModel(this)
                val adsFridayBazaarViewModel = AdsFridayBazaarViewModel(this)
                val fridayBazaarIO = FridayBazaarIO(filesDir)

                // Any response, with or without data, releases the splash; only a non-null first
                // value enables Friday Bazaar.
                adsFridayBazaarViewModel.viewCurrentAndNextFridayBazaarMutableData.observe(this) {
                    toContinueDisplayingSplashScreen = false
                    if (it.first?.first != null) {

                        // Initialize
                        isFridayBazaarEnabled = true
                    }
                }

                userViewModel.currentUserResponseMutableSerializable.observe(this) {
                    // When fridayBazaarIO.exists(true) holds, the cached data stands in for the
                    // network request.
                    if (fridayBazaarIO.exists(true)) {
                        // Cached Friday Bazaar data is used instead of a request
                        toContinueDisplayingSplashScreen = false
                        isFridayBazaarEnabled = true
                    } else {
                        adsFridayBazaarViewModel.viewCurrentAndNextFridayBazaar()
                    }
                }

                categoryViewModel.categoryTreeSerializableMutableList.observe(this) {
                    // Get user data by the API interface part
                    userViewModel.currentUser()
                }

                // currentUser can be requested both from this completion callback and from the
                // tree observer above.
                categoryViewModel.getCategoryTree {
                    userViewModel.currentUser()
                }

                // When there is no user, force creating a new UUID guest
                if (loginTokenIO.read().isEmpty() && guestTokenIO.read().isEmpty()) {
                    userViewModel.generateGuestUUID(true, false)
                }
            }

            // For a stored login, the server status is checked and a false result swaps the login
            // for a new guest identity; online status is activated without waiting for that check.
            if (loginTokenIO.isLoggedIn()) {
                authenticationViewModel.statusMutableData.observe(this) {
                    if (it.first == false) {
                        // Generate new guest id and save it
                        userViewModel.generateGuestUUID(true, false)
                    }
                }
                authenticationViewModel.status()

                userViewModel.activateOnlineStatus()
            }
        }

        // Set-up of the visuals

        val binding =
            DataBindingUtil.setContentView<ActivityGenericBinding>(this, R.layout.activity_generic)

        // The lateinit views are assigned only here, so the show...AfterFullLoad methods must not
        // be called before onCreate reaches this point.
        clTopAndMiddleContent = findViewById(R.id.cl_top_and_middle_content)
        fcvTopNavigation = findViewById(R.id.fcv_top_navigation)
        flMiddleContent = findViewById(R.id.fl_middle_content)
        clBottomNavigation = findViewById(R.id.cl_bottom_navigation_background)

        // With the top bar hidden, the middle content's margins are zeroed so it fills the freed
        // space.
        if (!topNavigationVisibility) {
            fcvTopNavigation.visibility = View.GONE
            val marginParams = flMiddleContent.layoutParams as ViewGroup.MarginLayoutParams
            marginParams.setMargins(0, 0, 0, 0)
            flMiddleContent.layoutParams = marginParams
        }

        if (!bottomNavigationVisibility) {
            clBottomNavigation.visibility = View.GONE
            val marginParams =
                clTopAndMiddleContent.layoutParams as ConstraintLayout.LayoutParams
            marginParams.bottomMargin = 0
            clTopAndMiddleContent.layoutParams = marginParams
        }

        // BottomNavigationHandler receives activityEnum as it stands now, so subclasses must have
        // set it before this line.
        binding.bottomNavigationHandler = BottomNavigationHandler(this, activityEnum)

        this.setContentView(binding.root)
    }

    /**
     * Restores the top bar and a 60dp top margin on the middle content, undoing the zeroed margins
     * from onCreate; applyDimension converts dp to pixels, for example 60dp at density 2.0 gives
     * 120px, truncated by toInt.
     */
    fun showTopNavigationAfterFullLoad() {
        fcvTopNavigation.visibility = View.VISIBLE
        val marginParams = flMiddleContent.layoutParams as ViewGroup.MarginLayoutParams
        val dp = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            60f,
            resources.displayMetrics
        ).toInt()
        marginParams.setMargins(0, dp, 0, 0)
        flMiddleContent.layoutParams = marginParams
    }

    /**
     * Mirror of the top version: shows the bottom bar and sets a 60dp bottom margin on the
     * top-and-middle container.
     */
    fun showBottomNavigationAfterFullLoad() {
        clBottomNavigation.visibility = View.VISIBLE
        val marginParams = clTopAndMiddleContent.layoutParams as ConstraintLayout.LayoutParams
        val dp = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            60f,
            resources.displayMetrics
        ).toInt()
        marginParams.bottomMargin = dp
        clTopAndMiddleContent.layoutParams = marginParams
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps the popup from outliving the activity's window.
        recommendedUpdatePopupWindow?.dismiss()
        recommendedUpdatePopupWindow = null
        super.onDestroy()
    }

    /**
     * Checks or requests the notification permission and, during start-up only, warns the user at
     * most once per seven days when notifications are off.
     */
    private fun askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above POST_NOTIFICATIONS is a runtime permission; when it is missing,
            // the request goes through requestPermissionLauncher, whose callback handles a denial.
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                FirebaseCrashlytics.getInstance()
                    .log("Version " + Build.VERSION.SDK_INT + " , permission granted!")
                // FCM SDK (and your app) can post notifications.
            } else {
                FirebaseCrashlytics.getInstance()
                    .log("Version " + Build.VERSION.SDK_INT + " , no permission. Ask for permission.")
                // Captured before launching because the result arrives later, when isInitialBuild
                // may already have been cleared.
                isPermissionAskedInInitialBuild = isInitialBuild
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            FirebaseCrashlytics.getInstance()
                .log("Version " + Build.VERSION.SDK_INT + " , older version. Skip")
            // Below API 33 there is no runtime permission, so the app-level notifications switch
            // is checked instead, using the same seven-day throttle and preference key as the
            // launcher callback.
            if (isInitialBuild) {
                // Add feedback only in the initial data load and not in every recreate of the activity; Display only when it was more than 7 days
                // Same but when permission is not allowed for notifications
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (!notificationManager.areNotificationsEnabled()) {
                    val currentTimeInSeconds = Calendar.getInstance().timeInMillis / 1000
                    val storageIO = StorageIO(this)
                    val firebaseNotificationsNoPermissionAllowed = storageIO.getSharedPreferencesLong(
                            "com.evvito.bazar.firebaseNotificationsNoPermissionAllowed", 0
                        )
                    if (    // Never warned
                        firebaseNotificationsNoPermissionAllowed == 0L ||
                        // Warned more than 7 days ago
                        currentTimeInSeconds - 604800 > firebaseNotificationsNoPermissionAllowed
                    ) {
                        supportFragmentManager
                            .beginTransaction()
                            .add(
                                R.id.fcv_bottom_navigation,
                                BottomFeedbackFragment.newInstance(
                                    getString(R.string.firebase_notifications_no_permission_allowed)
                                )
                            )
                            .commit()
                        storageIO.editSharedPreferencesLong(
                            "com.evvito.bazar.firebaseNotificationsNoPermissionAllowed",
                            Calendar.getInstance().timeInMillis / 1000
                        )
                    }
                }
            }
        }
    }
}
