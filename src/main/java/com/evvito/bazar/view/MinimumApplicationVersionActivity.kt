/*
 * Full screen shown when an update is required. It shows the update message and sends the user to
 * the store link from resources, while the back button does nothing, so the screen cannot be left
 * that way.
 */
package com.evvito.bazar.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.evvito.bazar.R

class MinimumApplicationVersionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_minimum_application_version)

        findViewById<TextView>(R.id.tv_minimum_application_version).text =
            getString(R.string.minimum_application_version_required_update)

        val activity: AppCompatActivity = this

        // Opens the store link with ACTION_VIEW, leaving the choice of app to handle it to the
        // system.
        findViewById<Button>(R.id.b_minimum_application_version_towards_google_play_store).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(activity.getString(R.string.PLAY_STORE_URL))
            activity.startActivity(intent)
        }

        // An enabled callback tied to this activity's lifecycle takes each back press while the
        // activity is at least started.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                //disable back navigation
            }
        })
    }
}
