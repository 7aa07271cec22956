/*
 * Resolves an incoming link by requesting it with redirects and HTTP caching turned off, then
 * reading the Location header of the response. The first header value is matched by substring,
 * equality or suffix against known paths. The first match starts its screen on the UI thread,
 * passing the redirect target as the intent data or a slug extra. Unmatched targets and exceptions
 * thrown while routing are reported to Crashlytics and fall back to MainActivity, as does a
 * response with an empty Location list.
 */
package com.evvito.bazar.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.ViewStub
import androidx.core.net.toUri
import com.github.kittinunf.fuel.Fuel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.view.adUpsert.AdUpdateActivity
import com.evvito.bazar.view.conversations.ConversationActivity
import com.evvito.bazar.view.favourites.FavouritesActivity
import com.evvito.bazar.view.help.FAQPremiumActivity
import com.evvito.bazar.view.help.FAQWebViewActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.myAds.MyAdsActivity
import com.evvito.bazar.view.search.SearchActivity
import com.evvito.bazar.view.settings.SettingsActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import java.net.URLEncoder

class MailjetActivity : GenericActivity ()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // The layout resource has to be set before inflate, because inflating replaces the stub
        // with that layout.
        findViewById<ViewStub>(R.id.vs_generic).layoutResource = R.layout.activity_mailjet
        findViewById<ViewStub>(R.id.vs_generic).inflate()

        supportFragmentManager.beginTransaction().add(R.id.fcv_top_navigation, TopNavigationGenericFragment.newInstance(header = "")).commit()

        // A missing intent or missing data turns into the text "null" here, and that text is what
        // gets requested.
        val stringData = intent?.data.toString()
        // Redirects are not followed so the redirect's Location header can be read instead of the
        // final page, and the UI work below is posted with runOnUiThread.
        Fuel.get(stringData).allowRedirects(false).useHttpCache(false).response { _, response, _ ->
            val allHeaders = response.headers
            // The non-null assertion throws if the header key is absent, while an empty value list
            // goes to the fallback branch.
            val headerLocation = allHeaders["Location"]!!
            if (headerLocation.isNotEmpty())
            {
                this.runOnUiThread {
                    // Only the first Location value is routed, and the checks below run in order
                    // with the first match winning, so a target containing both "/ads/my" and
                    // "/obiavi" opens MyAdsActivity.
                    val firstLocationHeaderEntry = headerLocation.first()
                    try {
                        if (firstLocationHeaderEntry.contains("/favorites/view/")) {
                            startActivity(Intent(this, FavouritesActivity::class.java).apply {
                                data = firstLocationHeaderEntry.toUri()
                            })
                        } else if (firstLocationHeaderEntry.contains("/messages/conversation/")) {
                            startActivity(Intent(this, ConversationActivity::class.java).apply {
                                data = firstLocationHeaderEntry.toUri()
                            })
                        } else if (firstLocationHeaderEntry.contains("/ads/promo/") || firstLocationHeaderEntry.contains("/ads/save/")) {
                            startActivity(Intent(this, AdUpdateActivity::class.java).apply {
                                data = firstLocationHeaderEntry.toUri()
                            })
                        } else if (firstLocationHeaderEntry.contains("/user/settings") || firstLocationHeaderEntry.contains("/user/notifications")) {
                            startActivity(Intent(this, SettingsActivity::class.java).apply {
                                data = firstLocationHeaderEntry.toUri()
                            })
                        } else if (firstLocationHeaderEntry.contains("/obiava-")) {
                            startActivity(Intent(this, AdDetailsActivity::class.java).apply {
                                data = firstLocationHeaderEntry.toUri()
                                // Extra that tells the details screen the link came from this
                                // route.
                                putExtra("sourceType", "mailjet")
                            })
                        } else if (firstLocationHeaderEntry.contains("/ads/my") || firstLocationHeaderEntry.contains("/ads/up")) {
                            startActivity(Intent(this, MyAdsActivity::class.java).apply {
                                data = firstLocationHeaderEntry.toUri()
                            })
                        } else if (firstLocationHeaderEntry.contains("/ads/deal")) {
                            // Example: "…/ads/deal?id=5&answer=yes" gives {id=5, answer=yes}. A
                            // key without "=" maps to "", a repeated key keeps its last value, and
                            // a URL with no "?" becomes one key holding the whole string.
                            var queryParamsMap =
                                firstLocationHeaderEntry
                                    .substringAfter("?").split("&") // to get query params - by formula: URI = scheme:[//authority]path[?query][#fragment]
                                    .associate { it.split("=").run { get(0) to getOrElse(1) { "" } } }

                            // Only an exact "yes" opens MainActivity; any other value or a missing
                            // key opens SalesActivity.
                            if (queryParamsMap["answer"] == "yes")
                                startActivity(Intent(this, MainActivity::class.java).apply {
                                    data = firstLocationHeaderEntry.toUri()
                                })
                            else
                                startActivity(
                                    Intent(
                                        this,
                                        SalesActivity::class.java
                                    ).apply {
                                        data = firstLocationHeaderEntry.toUri()
                                    })

                        } else if (firstLocationHeaderEntry.contains("/obiavi")) {
                            startActivity(Intent(this, SearchActivity::class.java).apply {
                                data = firstLocationHeaderEntry.toUri()
                            })
                        } else if (firstLocationHeaderEntry.contains("/contacts")) {
                            startActivity(Intent(this, ContactsActivity::class.java).apply {
                                data = firstLocationHeaderEntry.toUri()
                            })
                        } else if (firstLocationHeaderEntry == "https://classifieds.example") {
                            startActivity(Intent(this, MainActivity::class.java))
                        } else if (firstLocationHeaderEntry.endsWith("/premium")) {
                            startActivity(Intent(this, FAQPremiumActivity::class.java))
                        } else if (firstLocationHeaderEntry.endsWith("/help/list")) {
                            startActivity(Intent(this, FAQWebViewActivity::class.java).apply {
                                putExtra("slug", "/help/list")
                            })
                        } else if (firstLocationHeaderEntry.endsWith("/help/" + URLEncoder.encode("ОБНОВИ","UTF-8"))) {
                            startActivity(Intent(this, FAQWebViewActivity::class.java).apply {
                                putExtra("slug", "/help/ОБНОВИ")
                            })
                        } else {
                            // Sends unmatched targets into the catch block so they are reported
                            // and fall back to the main screen.
                            throw Exception ("Unspecified Mailjet URL header redirect address")
                        }
                    } catch (e: Exception)
                    {
                        Log.d("DEV_LOG", "MailjetActivity O06 e : " + e)
                        // The custom keys record the requested link and the redirect target next
                        // to the exception.
                        FirebaseCrashlytics.getInstance().run {
                            setCustomKey("app_error_code", "O06")
                            setCustomKey("error_message", e.message.toString())
                            setCustomKey("stringData", stringData)
                            setCustomKey("firstLocationHeaderEntry", firstLocationHeaderEntry)
                            recordException(e)
                        }
                        startActivity(Intent(this, MainActivity::class.java))
                    }
                    // Runs after both successful routing and the fallback, so this activity does
                    // not stay on the back stack.
                    finish()
                }
            }
            else
            {
                // With no Location value, the main screen opens directly and nothing is reported.
                this.runOnUiThread {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }
        }
    }
}
