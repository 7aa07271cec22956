/*
 * Hosts the settings screen: a four-page ViewPager2 kept in step with a menu fragment, above a
 * hidden container holding a stub loader fragment. Swiping a page sends the matching enum to the
 * menu view model, and the menu's slide trigger moves the pager back to the chosen page. The
 * starting page comes from the intent's data or extras, and a logged-out user is sent to
 * LoginActivity with that page index. Display triggers from the settings pages reach the stub
 * loader only when they come from the page currently shown. Back closes an open location fragment
 * first, otherwise finishes, opening MainActivity when this is the task root.
 */
package com.evvito.bazar.view.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentContainerView
import androidx.viewpager2.widget.ViewPager2
import com.evvito.bazar.R
import com.evvito.bazar.entity.settings.SettingsMenuEnum
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.settings.SettingsPagerAdapter
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.settings.SettingsFragmentsCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.settings.SettingsMenuFragmentCommunicatorViewModel

class SettingsActivity: GenericActivity() {

    /**
     * These three view models are scoped to this activity, so they live as long as it does and
     * carry messages between it and its fragments.
     */
    private val settingsMenuFragmentCommunicatorViewModel: SettingsMenuFragmentCommunicatorViewModel by viewModels()
    private val settingsFragmentsCommunicatorViewModel: SettingsFragmentsCommunicatorViewModel by viewModels()
    private val stubLoaderFragmentCommunicatorViewModel: StubLoaderFragmentCommunicatorViewModel by viewModels()

    /**
     * The same tag goes to the pager adapter and is used by the back handler to find the location
     * fragment.
     */
    private val locationFragmentTag = "locationFragmentTag"

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container).visibility = View.VISIBLE

        val stubLoaderFragment = StubLoaderFragment.newInstance()

        // After recreation the fragment manager restores its fragments itself, so adding them
        // again here would stack duplicates.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.fcv_hidden_middle_container, stubLoaderFragment)
            .commit()

        val vsGeneric = findViewById<ViewStub>(R.id.vs_generic)

        vsGeneric.layoutResource = R.layout.activity_settings

        val navSettings = vsGeneric.inflate()

        if(savedInstanceState == null) {

            supportFragmentManager.beginTransaction()
                .add(
                    R.id.fcv_top_navigation,
                    TopNavigationGenericFragment.newInstance(getString(R.string.settings_header))
                )
                .commit()

            supportFragmentManager.beginTransaction()
                .add(
                    R.id.fcv_settings_menu,
                    SettingsMenuFragment.newInstance(SettingsMenuEnum.PROFILE)
                )
                .commit()
        }

        // This holds the current page and is shared by the page callback, which writes it, and the
        // display observer, which reads it.
        var chosenSettingsEnum = SettingsMenuEnum.PROFILE

        // Tracks the starting page so it can be passed to LoginActivity below.
        var settingsVP2Index = 0

        val vp2Settings = navSettings.findViewById<ViewPager2>(R.id.vp2_settings)
        vp2Settings.adapter = SettingsPagerAdapter(this, locationFragmentTag)

        vp2Settings.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {

                // This position-to-enum mapping must mirror the enum-to-position mapping in the
                // observer below. For example, position 2 gives EMAIL, and EMAIL sets item 2.
                chosenSettingsEnum = when(position) {

                    1 -> SettingsMenuEnum.PASSWORD

                    2 -> SettingsMenuEnum.EMAIL

                    3-> SettingsMenuEnum.NOTIFICATIONS

                    else -> SettingsMenuEnum.PROFILE
                }

                settingsMenuFragmentCommunicatorViewModel.optionTrigger(chosenSettingsEnum)

                super.onPageSelected(position)
            }

        })

        // Selecting a menu option moves the pager, which in turn reports the page back through
        // onPageSelected.
        settingsMenuFragmentCommunicatorViewModel.slideTriggerMutableLiveData.observe(this) { x ->

            when(x) {

                SettingsMenuEnum.PASSWORD -> vp2Settings.currentItem = 1

                SettingsMenuEnum.EMAIL -> vp2Settings.currentItem = 2

                SettingsMenuEnum.NOTIFICATIONS -> vp2Settings.currentItem = 3

                else -> vp2Settings.currentItem = 0
            }
        }

        val data = intent?.data

        val pageString = intent.extras?.getString("page")

        // With no intent data, data is null and its string is "null", so each path check fails.
        // The checks run in order: a password link outranks an "email" page extra, which outranks
        // a settings or notifications link, and a saved index comes last.
        if(data.toString().contains("/user/password")) {

            vp2Settings.currentItem = 1

            settingsVP2Index = 1
        }
        else if(pageString == "email") {

            vp2Settings.currentItem = 2

            settingsVP2Index = 2
        }
        else if(data.toString().contains("/user/settings") || data.toString().contains("/user/notifications")) {

            vp2Settings.currentItem = 3

            settingsVP2Index = 3
        }
        // gets index of last screen the user was on before redirecting to login
        else if(intent.extras?.containsKey("settingsVP2Index") == true) {

            vp2Settings.currentItem = intent.extras?.getInt("settingsVP2Index")!!

            settingsVP2Index = intent.extras?.getInt("settingsVP2Index")!!
        }

        val loginTokenIO = LoginTokenIO(filesDir)

        val isLoggedIn = loginTokenIO.isLoggedIn()

        // This check runs after the starting page is known, so the index handed to LoginActivity
        // matches the page the user asked for.
        if(!isLoggedIn) {

            val intent = Intent(this, LoginActivity::class.java)

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            intent.putExtra("type", "settings")

            intent.putExtra("settingsVP2Index", settingsVP2Index)

            startActivity(intent)
        }

        // Each trigger pairs a page enum with a value for the stub loader. Pages other than the
        // one on screen are ignored, so a page kept alive by the pager cannot show the loader
        // content.
        settingsFragmentsCommunicatorViewModel.triggerDisplayMutableLiveData.observe(this) { y ->

            if(chosenSettingsEnum == y.first)
                stubLoaderFragmentCommunicatorViewModel.triggerDisplay(y.second)
        }

        GenericViewFunctionalities().newMessageNotify(this) { newMessages ->

            if(newMessages == true)
                findViewById<ImageView>(R.id.iv_new_message_indicator).visibility = View.VISIBLE
        }

        val nsvSettings = findViewById<NestedScrollView>(R.id.nsv_settings)

        val genericViewFunctionalities = GenericViewFunctionalities()

        // Times are in tenths of a second. The keyboard is hidden on scroll only once the start
        // time plus 10 is below the current time. For example, starting at 17000, a scroll at
        // 17011 hides it, but one at 17010 does not.
        val activityStartTime = System.currentTimeMillis() / 100

        nsvSettings.setOnScrollChangeListener { _, _, _, _, _ ->

            val currentTime = System.currentTimeMillis() / 100

            val timeSinceStartOfActivity = activityStartTime

            if((timeSinceStartOfActivity + 10L) < currentTime)
                genericViewFunctionalities.hideKeyboard(this, nsvSettings)
        }

        val genericViewAnimations = GenericViewAnimations()

        onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {

                override fun handleOnBackPressed() {

                    // When a location fragment is open, back slides the side navigation out and
                    // removes that fragment once the animation ends, fading the background to
                    // transparent instead of leaving the screen.
                    val locationFragment = supportFragmentManager.findFragmentByTag(locationFragmentTag)

                    if(locationFragment != null) {

                        genericViewAnimations.animateSideNavigation(false, findViewById(R.id.fcv_side_navigation)) {
                            supportFragmentManager.beginTransaction()
                                .remove(locationFragment)
                                .commit()
                        }

                        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white,
                            findViewById(R.id.cl_generic))
                    }
                    else {

                        // When this activity is the task root, MainActivity is started before
                        // finishing, so back does not close the app.
                        if(isTaskRoot == true) {

                            val intent = Intent(this@SettingsActivity, MainActivity::class.java)

                            startActivity(intent)

                            finish()
                        }
                        else
                            finish()
                    }
                }
            })
    }
}
