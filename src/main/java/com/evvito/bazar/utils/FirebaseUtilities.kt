package com.evvito.bazar.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.net.toUri
import com.evvito.bazar.entity.GoogleAnalyticsEventEnum
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.view.conversations.ConversationActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.search.SearchActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Analytics events through Firebase Analytics, and the screen a push notification's link opens.
 */
class FirebaseUtilities {

    fun logGoogleAnalyticsEventViaFirebase(googleAnalyticsEventEnum: GoogleAnalyticsEventEnum, bundle: Bundle? = null) =
        logEvent(GoogleAnalyticsEventEnum.getString(googleAnalyticsEventEnum), bundle)

    fun logGoogleAnalyticsEventViaFirebase(eventName: String, bundle: Bundle?) = logEvent(eventName, bundle)

    fun logEvent(eventName: String, parameters: Bundle?) =
        FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext).logEvent(eventName, parameters)

    /**
     * The screens read their ids from the link, as they do for app links: an ad ("/obiava-<id>"),
     * a conversation ("/messages/conversation/<id>"), a search ("/obiavi…"); any other link opens
     * the main screen.
     */
    fun getIntentViaFirebaseCloudMessagingNotificationContent(context: Context, url: String): Intent {
        val screen = when {
            url.contains("/obiava-") -> AdDetailsActivity::class.java
            url.contains("/messages/conversation/") -> ConversationActivity::class.java
            url.contains("/obiavi") -> SearchActivity::class.java
            else -> MainActivity::class.java
        }
        return Intent(context, screen).apply { data = url.toUri() }
    }
}
