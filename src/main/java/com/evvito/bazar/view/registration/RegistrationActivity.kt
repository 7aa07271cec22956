/*
 * Builds the registration screen by inflating the registration layout into the vs_generic stub. On
 * first creation it also adds a top navigation fragment showing the registration header and the
 * main registration fragment.
 */
package com.evvito.bazar.view.registration

import android.os.Bundle
import android.view.ViewStub

import com.evvito.bazar.R
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment

class RegistrationActivity : GenericActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewStub: ViewStub = findViewById(R.id.vs_generic)
        // The layout resource has to be set before inflate(), and a ViewStub can be inflated only
        // once.
        viewStub.layoutResource = R.layout.activity_registration
        viewStub.inflate()

        // After recreation the fragment manager restores the added fragments itself, so adding
        // them again would stack duplicates.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.fcv_top_navigation,
                    TopNavigationGenericFragment.newInstance(getString(R.string.registration_header))
                )
                .commit()
            supportFragmentManager.beginTransaction().add(R.id.fl_registration_activity, RegistrationMainFragment.newInstance()).commit()
        }
    }
}
