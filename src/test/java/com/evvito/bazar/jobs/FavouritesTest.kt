/*
 * Checks favourite ads, users and searches: saved from the home, ad and search screens, then shown
 * and removed on the favourites screen. Favourites are read straight from
 * TestHost.server.state.favourites, keyed by an owner string ("user:1" for the logged-in user,
 * "guest:" plus the stored guest token for a guest). That lets the tests see when a guest's
 * favourites change owner on login. The e-mail subscription switch and a subscription deep link
 * are covered too; the link must open the favourite user's profile and push its queriedAt forward.
 */
package com.evvito.bazar.jobs

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.TestHost
import com.evvito.bazar.TestHost.logIn
import com.evvito.bazar.TestHost.opens
import com.evvito.bazar.TestHost.started
import com.evvito.bazar.TestHost.texts
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.BazaarFavouriteButtonView
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.view.favourites.FavouritesActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.search.SearchActivity
import com.evvito.bazar.view.userProfile.UserProfileActivity
import com.evvito.bazar.viewModel.UserViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Favourite ads, users and searches, kept from other screens and managed on the favourites screen. */
@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server get() = TestHost.server
    /**
     * Owner key used for the logged-in user's favourites on the server; a guest's key is "guest:"
     * plus its token.
     */
    private val ivan = "user:1"

    @Before
    fun setUp() {
        TestHost.start(context)
        // Only this user's favourites are removed; entries owned by guests are left in place.
        synchronized(server.state) { server.state.favourites.values.removeIf { it.owner == ivan } }
    }

    @Test
    fun favouritesAddedElsewhereAppearAndRemovingOneHereRemovesItThere() {
        logIn()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val preferred = home.findViewById<RecyclerView>(R.id.rv_preferred)
        // The home screen's preferred ads load asynchronously, so the test waits for a row before
        // tapping its favourite button.
        check(TestHost.idleUntil { preferred.childCount > 0 })
        val homeAd = preferred.getChildAt(0)
        // Title kept so the same ad can be found later on the favourites screen.
        val homeAdTitle = homeAd.findViewById<TextView>(R.id.tv_ad_title).text.toString()
        homeAd.findViewById<View>(R.id.bfbv_preferred_ad_favourite_status).performClick()
        check(TestHost.idleUntil { kept("ad").size == 1 })

        val details = adDetails(102)
        details.findViewById<View>(R.id.bfbv_ad_details_user_add_to_favourites_status).performClick()
        // Favouriting from the ad page's seller block stores a user favourite whose target is the
        // seller's id.
        check(TestHost.idleUntil { kept("user").map { it.targetId } == listOf(2) })

        // The search screen receives its query ("q" = "апартамент") through the parametersHashMap
        // extra, and favouriting saves that search.
        val search = Robolectric.buildActivity(SearchActivity::class.java, Intent(context, SearchActivity::class.java)
            .putExtra("parametersHashMap", SealedAdValueDataClass(linkedMapOf("q" to SealedAdValueData.AdStringValueData("апартамент"))))).setup().get()
        check(TestHost.idleUntil { search.findViewById<View>(R.id.bfbv_favourite_search) != null })
        search.findViewById<View>(R.id.bfbv_favourite_search).performClick()
        check(TestHost.idleUntil { kept("search").size == 1 })

        val favourites = Robolectric.buildActivity(FavouritesActivity::class.java).setup().get()
        check(TestHost.idleUntil { homeAdTitle in tab(favourites, R.id.rv_favourite_ads) })
        // Each of the three tab counters shows one item, one per kind saved above.
        check(TestHost.idleUntil { listOf(R.id.tv_ads_counter, R.id.tv_searches_counter, R.id.tv_users_counter)
            .map { favourites.findViewById<TextView>(it).text.toString() } == listOf("1", "1", "1") })
        favourites.findViewById<View>(R.id.ll_favourite_users).performClick()
        check(TestHost.idleUntil { "Мария Георгиева" in tab(favourites, R.id.rv_favourite_users) })
        favourites.findViewById<View>(R.id.ll_favourite_searches).performClick()
        check(TestHost.idleUntil { "апартамент" in tab(favourites, R.id.rv_favourite_searches) })

        favourites.findViewById<View>(R.id.ll_favourite_ads).performClick()
        check(TestHost.idleUntil { favourites.findViewById<RecyclerView>(R.id.rv_favourite_ads)?.childCount == 1 })
        val ads = favourites.findViewById<RecyclerView>(R.id.rv_favourite_ads)
        // The id is read before deleting, so the ad's page can be opened again afterwards.
        val adId = kept("ad").single().targetId!!
        ads.getChildAt(0).findViewById<View>(R.id.fl_favourite_ad_delete).performClick()
        check(TestHost.idleUntil { kept("ad").isEmpty() })
        // Removing an ad on this screen deletes it on the server and shows a confirmation.
        check(TestHost.idleUntil { "Обявата е премахната от любими." in texts(favourites.window.decorView) })
        check(TestHost.idleUntil { favourites.findViewById<TextView>(R.id.tv_ads_counter).text.toString() == "0" })

        val again = adDetails(adId)
        // Opened again, the ad page shows the ad as no longer favourite.
        assertFalse(again.findViewById<BazaarFavouriteButtonView>(R.id.bfbv_ad_details_ad_favourite_status).getIsChecked())
    }

    @Test
    fun emailSubscriptionIsForUsersOnlyAndAGuestIsRefused() {
        logIn()
        val details = adDetails(102)
        details.findViewById<View>(R.id.bfbv_ad_details_user_add_to_favourites_status).performClick()
        check(TestHost.idleUntil { kept("user").size == 1 })
        // Opens a new favourites screen and returns the switch on its first user row.
        val switch = subscriptionSwitch()
        switch.findViewById<View>(R.id.sc_element).performClick()
        // Turning the switch on sets isSubscribed on the server for this user's favourite.
        check(TestHost.idleUntil { kept("user").single().isSubscribed })
        assertTrue(switch.getIsChecked())

        // A guest keeps favourites too, but is refused e-mail notices: the switch goes back off.
        LoginTokenIO(context.filesDir).delete()
        // Once the login token is deleted, a guest UUID from the view model is written as the
        // guest token, so later requests come from a guest.
        val users = UserViewModel(context)
        GuestTokenIO(context.filesDir).write(TestHost.next(users.generateGuestUUIDMutableData) { users.generateGuestUUID() }.first!!)
        val guestDetails = adDetails(104)
        guestDetails.findViewById<View>(R.id.bfbv_ad_details_user_add_to_favourites_status).performClick()
        // Owner key of the guest's favourites on the server.
        val guest = "guest:" + GuestTokenIO(context.filesDir).read()
        check(TestHost.idleUntil { server.state.favourites.values.any { it.owner == guest && it.kind == "user" } })
        val guestSwitch = subscriptionSwitch()
        guestSwitch.findViewById<View>(R.id.sc_element).performClick()
        // The switch turns on at once when tapped, before the server has answered.
        assertTrue(guestSwitch.getIsChecked())
        // Within a bound of 5 the switch goes back off after the refusal, and the server never
        // marks the guest's favourite subscribed.
        assertTrue(TestHost.idleUntil(5) { !guestSwitch.getIsChecked() })
        assertFalse(server.state.favourites.values.single { it.owner == guest }.isSubscribed)
    }

    @Test
    fun aGuestsFavouritesMoveToTheAccountThatLogsIn() {
        val users = UserViewModel(context)
        GuestTokenIO(context.filesDir).write(TestHost.next(users.generateGuestUUIDMutableData) { users.generateGuestUUID() }.first!!)
        val guest = "guest:" + GuestTokenIO(context.filesDir).read()
        // The guest favourites ad 108 before logging in.
        adDetails(108).findViewById<View>(R.id.bfbv_ad_details_ad_favourite_status).performClick()
        check(TestHost.idleUntil { server.state.favourites.values.any { it.owner == guest && it.targetId == 108 } })

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_login_email_input).setText("ivan@example.com")
        login.findViewById<EditText>(R.id.et_login_password_input).setText("parola123")
        login.findViewById<View>(R.id.tv_login_button).performClick()
        // Logging in through the login screen moves the guest's favourite to ivan, so no favourite
        // stays under the guest's key.
        check(TestHost.idleUntil { kept("ad").map { it.targetId } == listOf(108) })
        assertTrue(server.state.favourites.values.none { it.owner == guest })
    }

    @Test
    fun linkFromASubscriptionMailOpensTheUserFromTheLastCheckAndMarksItSeen() {
        logIn()
        adDetails(102).findViewById<View>(R.id.bfbv_ad_details_user_add_to_favourites_status).performClick()
        check(TestHost.idleUntil { kept("user").size == 1 })
        val favourite = kept("user").single()
        // Time of the last check before the link is followed, later compared with the updated
        // value.
        val checked = favourite.queriedAt

        // The link carries the favourite's id and the last check time as epoch seconds.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://classifieds.example/favorites/view/${favourite.id}?queried_at_epoch_time=${checked.epochSecond}"))
        val favourites = Robolectric.buildActivity(FavouritesActivity::class.java, link).setup().get()
        val profile = started(favourites, opens(UserProfileActivity::class.java))
        // The favourites screen opens the profile of the favourite user, id 2, instead of showing
        // its own lists.
        assertEquals(2, profile.getIntExtra("userId", 0))
        // The check time is passed as a date only, in the form yyyy-MM-dd.
        assertTrue(profile.getStringExtra("dateFrom")!!.matches(Regex("\\d{4}-\\d{2}-\\d{2}")))

        Robolectric.buildActivity(UserProfileActivity::class.java, profile).setup()
        // Opening the profile moves the favourite's queriedAt past the earlier check time.
        check(TestHost.idleUntil { favourite.queriedAt.isAfter(checked) })
    }

    // --- helpers ---

    private fun kept(kind: String) = synchronized(server.state) { server.state.favourites.values.filter { it.owner == ivan && it.kind == kind } }

    /** The ad's page, once its seller block has loaded. */
    private fun adDetails(adId: Int): AdDetailsActivity {
        val details = Robolectric.buildActivity(AdDetailsActivity::class.java, Intent(context, AdDetailsActivity::class.java).putExtra("adId", adId)).setup().get()
        // "Продавач" (the seller block) marks the page as loaded; the favourite-user button is in
        // that block.
        check(TestHost.idleUntil { "Продавач" in texts(details.window.decorView) })
        return details
    }

    /** The e-mail notices switch of the first favourite user, on the favourites screen's users tab. */
    private fun subscriptionSwitch(): BazaarSwitchCompatCheckboxView {
        val favourites = Robolectric.buildActivity(FavouritesActivity::class.java).setup().get()
        favourites.findViewById<View>(R.id.ll_favourite_users).performClick()
        // The users tab's list exists only after the tab is shown, hence the safe call in the
        // wait.
        check(TestHost.idleUntil { favourites.findViewById<RecyclerView>(R.id.rv_favourite_users)?.childCount == 1 })
        TestHost.idleUntil(2) { false } // the tab's first load and the counters' reload settle
        // Reads the switch from the first row found after the settle, not from a row held earlier.
        return favourites.findViewById<RecyclerView>(R.id.rv_favourite_users).getChildAt(0).findViewById(R.id.bsccv_favourite_user_is_subscribed)
    }

    /** The texts of a favourites tab's list, once the pager has made it. */
    private fun tab(favourites: FavouritesActivity, list: Int) = favourites.findViewById<View>(list)?.let { texts(it) }.orEmpty()
}
