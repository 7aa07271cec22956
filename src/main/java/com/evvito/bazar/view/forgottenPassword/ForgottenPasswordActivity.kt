/*
 * Hosts the first step of password recovery: it inflates its layout into the generic stub, then on
 * first creation adds a top bar titled with the reset string and places
 * ForgottenPasswordMainFragment into the screen's frame.
 */
package com.evvito.bazar.view.forgottenPassword

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import com.evvito.bazar.R
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment

class ForgottenPasswordActivity : GenericActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activityStub = findViewById<View>(R.id.vs_generic) as ViewStub
        activityStub.layoutResource = R.layout.activity_forgotten_password
        val inflated: View = activityStub.inflate()

        val forgottenPasswordActivityId = inflated.id

        // Skipped on recreation, since the fragment manager restores both fragments itself and
        // adding them again would duplicate them.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fcv_top_navigation, TopNavigationGenericFragment.newInstance(getString(R.string.forgotten_password_reset)))
                .commit()

            supportFragmentManager
                .beginTransaction()
                .add(R.id.fl_forgotten_password_activity, ForgottenPasswordMainFragment.newInstance())
                .commit()
        }
    }
}
