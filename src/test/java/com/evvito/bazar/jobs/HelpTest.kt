/*
 * Exercises the help, contact, web-page and sales-answer screens under Robolectric against
 * TestHost's stub server. Each outcome is checked on the screen and in the server's recorded
 * state. Links are handled by calling the screen's WebViewClient directly with a built request.
 * Screens the app starts are read from each activity's shadow and built by hand when the test
 * needs them.
 */
package com.evvito.bazar.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import com.evvito.bazar.R
import com.evvito.bazar.TestHost
import com.evvito.bazar.TestHost.logIn
import com.evvito.bazar.TestHost.texts
import com.evvito.bazar.view.ContactsActivity
import com.evvito.bazar.view.GenericWebViewActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.SalesActivity
import com.evvito.bazar.view.help.FAQWebViewActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.myAds.MyAdsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestHost.start(context)
    }

    /**
     * Takes every text in the bottom navigation container, unlike the Friday Bazaar helper that
     * filters by id. A list equal to one message therefore also shows that nothing else is
     * displayed there.
     */
    private fun feedback(activity: Activity): List<String> = texts(activity.findViewById(R.id.fcv_bottom_navigation))

    /** A tap on a link inside the page, as the WebView hands it to the screen's client. */
    private fun tapLink(webView: WebView, url: String) {
        // The request poses as a main-frame GET with a user gesture and no redirect, as a plain
        // tap would. The client's return value is ignored, and only the screen's reaction is
        // checked.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }

    @Test
    fun aMessageSentThroughTheContactFormReachesTheServer() {
        val contacts = Robolectric.buildActivity(ContactsActivity::class.java).setup().get()
        // The server's contact details
        assertTrue(TestHost.idleUntil { texts(contacts.window.decorView).contains("Телефон: 02 900 12 34") })
        contacts.findViewById<EditText>(R.id.et_contacts_name).setText("Петър Петров")
        contacts.findViewById<EditText>(R.id.et_contacts_email).setText("petar@example.com")
        contacts.findViewById<EditText>(R.id.et_contacts_message).setText("Как да сменя телефона в обявата си?")
        contacts.findViewById<View>(R.id.tv_contacts_send_button).performClick()

        assertTrue(TestHost.idleUntil { contacts.findViewById<View>(R.id.tv_contacts_message_success).visibility == View.VISIBLE })
        // The server's list is read only after the success view shows, by which point the request
        // has been stored.
        val stored = TestHost.server.state.helpMessages.last()
        assertEquals("petar@example.com", stored.getString("email"))
        assertEquals("Как да сменя телефона в обявата си?", stored.getString("message"))
        // The metadata is added by the app rather than typed into the form, and carries its
        // version code.
        assertTrue(stored.getString("metadata").contains("App version code: 227"))
    }

    @Test
    fun anIncompleteContactFormShowsTheServersMessage() {
        val contacts = Robolectric.buildActivity(ContactsActivity::class.java).setup().get()
        // The size before the tap lets the test show afterwards that the server stored nothing.
        val before = TestHost.server.state.helpMessages.size
        contacts.findViewById<EditText>(R.id.et_contacts_email).setText("petar@example")
        contacts.findViewById<View>(R.id.tv_contacts_send_button).performClick()
        assertTrue(TestHost.idleUntil { feedback(contacts).isNotEmpty() })
        // The expected message concerns the missing name, although the address is incomplete too.
        assertEquals(listOf("Моля, въведете името си."), feedback(contacts))
        assertEquals(before, TestHost.server.state.helpMessages.size)
    }

    @Test
    fun helpPagesLoadFromTheSiteAndHandTheAppsLinksToItsScreens() {
        val help = Robolectric.buildActivity(FAQWebViewActivity::class.java,
            Intent(context, FAQWebViewActivity::class.java).putExtra("slug", "/help/list")).setup().get()
        val page = help.findViewById<WebView>(R.id.wv_faq)
        // The slug extra is appended to the site's base and the app query parameter is added. For
        // "/help/list" that gives the address asserted here.
        assertEquals("https://m.classifieds.example/help/list?app=1", shadowOf(page).lastLoadedUrl)
        assertTrue(texts(help.findViewById(R.id.fcv_top_navigation)).contains("ПОМОЩ"))
        // Another help page keeps the screen and takes its header
        tapLink(page, "https://m.classifieds.example/help/%D0%A0%D0%B5%D0%B9%D1%82%D0%B8%D0%BD%D0%B3?app=1")
        // The header changes on the same activity, so a tapped help link stays in this screen
        // instead of starting another.
        assertTrue(TestHost.idleUntil { texts(help.findViewById(R.id.fcv_top_navigation)).contains("РЕЙТИНГ") })
        // "My ads" asks a guest to sign in, and opens for a user
        tapLink(page, "https://m.classifieds.example/ads/my?app=1")
        // For a guest, the My ads link starts LoginActivity instead of the ads screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(help).nextStartedActivity.component!!.className)
        logIn()
        // A new help screen is built after logging in, and on it the same link starts
        // MyAdsActivity.
        val userHelp = Robolectric.buildActivity(FAQWebViewActivity::class.java,
            Intent(context, FAQWebViewActivity::class.java).putExtra("slug", "/help/list")).setup().get()
        tapLink(userHelp.findViewById(R.id.wv_faq), "https://m.classifieds.example/ads/my?app=1")
        assertEquals(MyAdsActivity::class.java.name, shadowOf(userHelp).nextStartedActivity.component!!.className)

        // A web page opens at the address it is given
        val web = Robolectric.buildActivity(GenericWebViewActivity::class.java,
            Intent(context, GenericWebViewActivity::class.java).putExtra("website", "https://pay.example/easypay")).setup().get()
        // The address in the website extra is loaded exactly as given, with nothing appended.
        assertEquals("https://pay.example/easypay", shadowOf(web.findViewById<WebView>(R.id.wv)).lastLoadedUrl)
    }

    @Test
    fun aSellersAnswerToTheSalesMailReachesTheServerAndTheScreens() {
        val state = TestHost.server.state
        // Not sold: the sales page lists similar ads on sale
        val sales = Robolectric.buildActivity(SalesActivity::class.java, Intent(context, SalesActivity::class.java)
            .setData(Uri.parse("https://classifieds.example/ads/deal?id=103&answer=no"))).setup().get()
        // With the answer "no", the page fills with similar ads on sale once the server replies.
        assertTrue(TestHost.idleUntil { texts(sales.window.decorView).contains("Лаптоп 15,6\" с 16 GB RAM") })
        // The server stores each answer under the ad id taken from the link's query.
        assertEquals("no", state.salesFeedback[103])

        // Sold: the link goes on to the home, which thanks the seller; the server keeps the answer
        val sold = Robolectric.buildActivity(SalesActivity::class.java, Intent(context, SalesActivity::class.java)
            .setData(Uri.parse("https://classifieds.example/ads/deal?id=109&answer=yes"))).setup().get()
        // With "yes", the screen moves straight on to MainActivity, and that intent is reused to
        // build the home.
        val home = shadowOf(sold).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        Robolectric.buildActivity(MainActivity::class.java, home).setup()
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // The thanks appear in a popup window. The application shadow keeps the latest one, so the
        // wait checks that it is showing.
        assertTrue(TestHost.idleUntil { application.latestPopupWindow?.isShowing == true })
        assertEquals(listOf("Честита продажба!", "Обявата е архивирана като продадена. Благодарим ви за отговора."),
            texts(application.latestPopupWindow.contentView))
        assertEquals("yes", state.salesFeedback[109])
    }
}
