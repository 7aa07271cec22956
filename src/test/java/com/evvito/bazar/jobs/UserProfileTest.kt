/*
 * Checks another user's profile screen and the stores list against the shared TestHost server, as
 * a logged-in user whose favourites are kept under the owner key in ivan. Each test restarts the
 * host, removes that owner's favourites and logs in, so follow and heart buttons begin unchecked.
 * Screens are built with Robolectric and driven by clicks. Each wait goes through
 * TestHost.idleUntil wrapped in check, so a wait that times out fails the test. Favourite state is
 * always read back from the server through kept.
 */
package com.evvito.bazar.jobs

import android.app.Activity
import android.content.Intent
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
import com.evvito.bazar.utils.BazaarFavouriteButtonView
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.view.stores.StoresActivity
import com.evvito.bazar.view.userProfile.UserProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Another user's profile with their ads, and the stores list. */
@RunWith(RobolectricTestRunner::class)
class UserProfileTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so it reads TestHost.server after setUp has started it, not when the instance is
     * built.
     */
    private val server get() = TestHost.server
    /**
     * The owner key that kept filters on. Follows and hearts made after logIn are counted under
     * it.
     */
    private val ivan = "user:1"
    /**
     * The five ad titles of user 2. Tests check that all appear, and which one a search or sort
     * leaves; index 0 is the title the search below finds.
     */
    private val mariasAds = listOf("Лаптоп 15,6\" с 16 GB RAM", "Двустаен апартамент в Тракия", "Бебешка рокличка, размер 86",
        "Honda CBR 600, 2012 г.", "Градинска маса с четири стола")

    @Before
    fun setUp() {
        TestHost.start(context)
        // Removing only this owner's favourites leaves other data on the server alone while every
        // test starts with nothing followed.
        synchronized(server.state) { server.state.favourites.values.removeIf { it.owner == ivan } }
        logIn()
    }

    @Test
    fun sellerOfAnAdOpensWithTheirAdsAndCanBeFollowed() {
        // Ad 102 belongs to user 2, as the favourite target and share link checked later show.
        val details = Robolectric.buildActivity(AdDetailsActivity::class.java, Intent(context, AdDetailsActivity::class.java).putExtra("adId", 102)).setup().get()
        check(TestHost.idleUntil { "Продавач" in texts(details.window.decorView) })
        details.findViewById<View>(R.id.cl_ad_details_user_content).performClick()
        // Returns the intent that opened UserProfileActivity, reused below to build the profile
        // twice.
        val intent = started(details, opens(UserProfileActivity::class.java))

        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup().get()
        check(TestHost.idleUntil { texts(profile.findViewById(R.id.rv_user_profile_ads)).containsAll(mariasAds) })
        assertEquals("Мария Георгиева", profile.findViewById<TextView>(R.id.tv_user_profile_user_name).text.toString())
        assertTrue("Показани 5 обяви" in texts(profile.window.decorView))
        val follow = profile.findViewById<BazaarFavouriteButtonView>(R.id.bfbv_user_profile_favourite_button)
        // Unchecked because setUp removed this owner's favourites.
        assertFalse(follow.getIsChecked())

        follow.performClick()
        // The follow is stored as a favourite of kind user whose target is 2.
        check(TestHost.idleUntil { kept("user").map { it.targetId } == listOf(2) })
        check(TestHost.idleUntil { "Потребителят е добавен в любими." in texts(profile.window.decorView) })

        profile.findViewById<View>(R.id.iv_user_profile_share_button).performClick()
        // Sharing goes through a chooser; the intent it wraps in EXTRA_INTENT carries the profile
        // link as text.
        val share = started(profile) { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("https://classifieds.example/user/2", share.getStringExtra(Intent.EXTRA_TEXT))

        val again = Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup().get()
        // A fresh screen from the same intent reads the follow back from the server, so its button
        // comes up checked.
        check(TestHost.idleUntil { again.findViewById<BazaarFavouriteButtonView>(R.id.bfbv_user_profile_favourite_button).getIsChecked() })
    }

    @Test
    fun adFavouritesInTheProfileListLeaveFollowingIntact() {
        val profile = profile(2)
        profile.findViewById<View>(R.id.bfbv_user_profile_favourite_button).performClick()
        // Ad hearts and the follow button both write favourites but under different kinds, so they
        // are counted apart.
        check(TestHost.idleUntil { kept("user").size == 1 })

        // A lambda, so each tap finds the heart in the current first row even if the row has been
        // rebound.
        val heart = { profile.findViewById<RecyclerView>(R.id.rv_user_profile_ads).getChildAt(0).findViewById<View>(R.id.bfbv_user_profile_ad_favourite) }
        heart().performClick()
        check(TestHost.idleUntil { kept("ad").size == 1 })
        TestHost.idleUntil(1) { false } // the heart's check animation ends
        heart().performClick()
        check(TestHost.idleUntil { kept("ad").isEmpty() })
        // Removing the ad favourite must leave the one user favourite untouched.
        assertEquals(1, kept("user").size)

        profile.findViewById<View>(R.id.bfbv_user_profile_favourite_button).performClick()
        check(TestHost.idleUntil { kept("user").isEmpty() })
        check(TestHost.idleUntil { "Потребителят е премахнат от любими." in texts(profile.window.decorView) })
    }

    @Test
    fun theMoreInformationPanelStillFollowsAfterTheScreenIsRecreated() {
        // The controller is kept, not only the activity, because recreate is called on it below.
        val screen = Robolectric.buildActivity(UserProfileActivity::class.java, Intent(context, UserProfileActivity::class.java).putExtra("userId", 2)).setup()
        check(TestHost.idleUntil { screen.get().findViewById<RecyclerView>(R.id.rv_user_profile_ads).childCount == 5 })
        TestHost.settle()
        screen.get().findViewById<View>(R.id.ll_user_profile_user_more).performClick()
        check(TestHost.idleUntil { screen.get().findViewById<View>(R.id.ll_user_profile_add_to_favourites) != null })
        screen.recreate()
        // recreate builds a new activity, so every lookup goes through screen.get() to reach the
        // current instance.
        check(TestHost.idleUntil { screen.get().findViewById<View>(R.id.ll_user_profile_add_to_favourites) != null })
        screen.get().findViewById<View>(R.id.ll_user_profile_add_to_favourites).performClick()
        check(TestHost.idleUntil { kept("user").map { it.targetId } == listOf(2) })
    }

    @Test
    fun searchAndSortNarrowAndOrderTheProfilesAds() {
        val profile = profile(2)
        profile.findViewById<EditText>(R.id.et_user_profile_search).setText("лаптоп")
        profile.findViewById<View>(R.id.fl_user_profile_magnifier).performClick()
        // Only the one matching title is left after the search.
        check(TestHost.idleUntil { "Показани 1 обяви" in texts(profile.window.decorView) })
        assertEquals(listOf(mariasAds[0]), titles(profile))

        profile.findViewById<EditText>(R.id.et_user_profile_search).setText("")
        profile.findViewById<View>(R.id.iv_user_profile_order_by).performClick()
        check(TestHost.idleUntil { profile.findViewById<View>(R.id.cl_sort_price_desc) != null })
        profile.findViewById<View>(R.id.cl_sort_price_desc).performClick()
        // Clearing the query and choosing price descending loads all five again. The first and
        // last rows are then the dearest and the cheapest titles.
        check(TestHost.idleUntil { titles(profile).size == 5 })
        assertEquals("Двустаен апартамент в Тракия", titles(profile).first())
        assertEquals("Бебешка рокличка, размер 86", titles(profile).last())
    }

    @Test
    fun storesAreListedFoundAndFollowed() {
        val stores = Robolectric.buildActivity(StoresActivity::class.java).setup().get()
        val list = stores.findViewById<RecyclerView>(R.id.rv_stores_list)
        check(TestHost.idleUntil { "Мария Георгиева" in texts(list) })
        // One store is listed, with user 2's five ads.
        assertEquals("Намерени 1 магазина", stores.findViewById<TextView>(R.id.tv_stores_count).text.toString())
        assertTrue("5 обяви" in texts(list))

        list.getChildAt(0).findViewById<View>(R.id.bfbv_stores_favourite_button).performClick()
        check(TestHost.idleUntil { kept("user").map { it.targetId } == listOf(2) })
        check(TestHost.idleUntil { "Следвате Мария Георгиева" in texts(stores.window.decorView) })
        // Unfollowed, the row stays so when it is bound again.
        list.getChildAt(0).findViewById<View>(R.id.bfbv_stores_favourite_button).performClick()
        check(TestHost.idleUntil { kept("user").isEmpty() && "Вече не следвате Мария Георгиева" in texts(stores.window.decorView) })
        // notifyItemChanged rebinds row 0 from the adapter's data, so the unchecked state must be
        // kept there, not only on the button.
        list.adapter!!.notifyItemChanged(0)
        TestHost.settle()
        assertFalse(list.getChildAt(0).findViewById<BazaarFavouriteButtonView>(R.id.bfbv_stores_favourite_button).getIsChecked())

        list.getChildAt(0).performClick()
        val profile = started(stores, opens(UserProfileActivity::class.java))
        // Tapping a store row opens that store owner's profile, passing the owner's id as userId.
        assertEquals(2, profile.getIntExtra("userId", 0))

        stores.findViewById<EditText>(R.id.et_stores_search).setText("велосипеди")
        stores.findViewById<View>(R.id.fl_stores_magnifier).performClick()
        // A query no store matches leaves the adapter empty.
        check(TestHost.idleUntil { list.adapter!!.itemCount == 0 })
    }

    // --- helpers ---

    private fun kept(kind: String) = synchronized(server.state) { server.state.favourites.values.filter { it.owner == ivan && it.kind == kind } }

    /** The profile of user [userId], once its ads have loaded. */
    private fun profile(userId: Int): UserProfileActivity {
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, Intent(context, UserProfileActivity::class.java).putExtra("userId", userId)).setup().get()
        // Five rows is the count of user 2's ads, the only id this helper is called with here.
        check(TestHost.idleUntil { profile.findViewById<RecyclerView>(R.id.rv_user_profile_ads).childCount == 5 })
        TestHost.settle() // the count and category answers
        return profile
    }

    /**
     * Reads the rows currently laid out as children, in display order, so a title appears only
     * once its row is bound.
     */
    private fun titles(profile: Activity) = (0 until profile.findViewById<RecyclerView>(R.id.rv_user_profile_ads).childCount)
        .map { profile.findViewById<RecyclerView>(R.id.rv_user_profile_ads).getChildAt(it).findViewById<TextView>(R.id.tv_user_profile_ad_title).text.toString() }
}
