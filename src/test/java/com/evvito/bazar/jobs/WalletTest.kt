/*
 * Exercises the wallet screens, package purchases and the premium offer, following money and
 * orders from a tap to the server's state. The open helper builds and shows an activity, then
 * idles a few rounds. The page helper taps a wallet menu entry and waits for that fragment's view.
 * The next helper builds whichever screen an activity last started explicitly, and shopPage uses
 * it to read the checkout address the web view was asked to load. Each test creates a user through
 * newUser and reads that user's server object directly; the server's clock is restored in finally.
 */
package com.evvito.bazar.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.TestHost
import com.evvito.bazar.TestHost.newUser
import com.evvito.bazar.TestHost.texts
import com.evvito.bazar.stub.WalletMovement
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.view.EShopWebViewActivity
import com.evvito.bazar.view.help.FAQPremiumActivity
import com.evvito.bazar.view.myAds.MyAdsActivity
import com.evvito.bazar.view.wallet.LimitsBuyPackagesActivity
import com.evvito.bazar.view.wallet.TransferViaATMActivity
import com.evvito.bazar.view.wallet.TransferViaBankActivity
import com.evvito.bazar.view.wallet.TransferViaEasyPayActivity
import com.evvito.bazar.view.wallet.WalletActivity
import com.evvito.bazar.view.wallet.WalletBuyPackagesFragment
import com.evvito.bazar.view.wallet.WalletInvoiceHistoryFragment
import com.evvito.bazar.view.wallet.WalletPackagesFragment
import com.evvito.bazar.view.wallet.WalletTopUpFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Clock
import java.time.Duration
import java.time.Instant

/** Wallet (balance, top-up, waiting orders and their instructions, history), packages, premium. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestHost.start(context)
    }

    private fun <A : Activity> open(type: Class<A>, intent: Intent = Intent(context, type)): A =
        Robolectric.buildActivity(type, intent).setup().get().also { TestHost.idleUntil(3) { false } }

    /** The page of the wallet shown by a menu entry (null entry: the page it opened on). */
    private inline fun <reified F : Fragment> page(activity: FragmentActivity, entry: Int? = null): View {
        // With a null entry nothing is clicked, and the page the activity opened on is returned.
        entry?.let { activity.findViewById<View>(it).performClick() }
        TestHost.idleUntil { activity.supportFragmentManager.fragments.any { it is F && it.view != null } }
        TestHost.idleUntil(1) { false }
        // One extra idle round lets the page's data bind. first() throws if no fragment of type F
        // has a view by then.
        return activity.supportFragmentManager.fragments.filterIsInstance<F>().first().requireView()
    }

    /** The screen the activity started last, built and shown. */
    private fun next(activity: Activity): Activity {
        // Waits until an explicit intent is queued, so implicit ones, such as a chooser, do not
        // end the wait.
        TestHost.idleUntil { shadowOf(activity).peekNextStartedActivity()?.component != null }
        // Drains the whole queue and keeps the last explicit intent, so only the newest screen is
        // opened.
        val intent = generateSequence { shadowOf(activity).nextStartedActivity }.last { it.component != null }
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    private fun View.tapSwitch(id: Int) =
        findViewById<BazaarSwitchCompatCheckboxView>(id).findViewById<View>(R.id.tv_switch_compat_label).performClick()

    /** The first entry of a list once the list shows one. */
    private fun RecyclerView.first(): View {
        TestHost.idleUntil { childCount > 0 }
        // Returns the first row laid out, which is the top entry of the list.
        return getChildAt(0)
    }

    /** The shop page the app opened: its address, as the web view loads it. */
    private fun shopPage(activity: Activity): String {
        val shop = next(activity)
        assertTrue(shop is EShopWebViewActivity)
        // The web view renders nothing in this runtime, so the address it was asked to load is
        // what the test checks.
        return shadowOf(shop.findViewById<WebView>(R.id.wv)).lastLoadedUrl
    }

    @Test
    fun aTopUpWaitsForPaymentAndItsBankInstructionsShow() {
        val user = TestHost.server.state.userByEmail(newUser())!!
        // A full first page of the history (100 rows), so that "show more" asks for an empty second one.
        synchronized(TestHost.server.state) {
            // Only the count of rows matters to the paging below, not their amounts or dates.
            repeat(100) { TestHost.server.state.walletMovements.add(WalletMovement(user.id, "PAID", "Зареждане", 1.0, Instant.EPOCH)) }
        }
        val wallet = open(WalletActivity::class.java)
        val topUp = page<WalletTopUpFragment>(wallet)
        // A new user's balance shows as zero.
        assertEquals("0.0 лв.", topUp.findViewById<TextView>(R.id.tv_wallet_amount).text.toString())
        topUp.findViewById<EditText>(R.id.et_amount).setText("20")
        topUp.findViewById<View>(R.id.ll_top_up_button).performClick()
        assertTrue(shopPage(wallet).contains("/e-shop/checkout/"))
        // The top-up only creates an order and opens checkout; the balance stays 0 until the order
        // is paid.
        assertEquals(0.0, user.walletBalance, 0.0)

        val history = page<WalletInvoiceHistoryFragment>(wallet, R.id.ll_invoices_history)
        val waiting = history.findViewById<RecyclerView>(R.id.rv_waiting_invoice_payments).first()
        // The unpaid order is listed as waiting, with bank as its way to pay and its amount.
        assertTrue(texts(waiting).containsAll(listOf("Очаква плащане: Банка", "20.00лв.")))
        history.findViewById<View>(R.id.tv_show_more_invoice_payments).performClick()
        // The empty second page hides "show more"; the rows and waiting orders already shown stay.
        assertTrue(TestHost.idleUntil { history.findViewById<View>(R.id.tv_show_more_invoice_payments).visibility == View.GONE })
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.rv_invoices_payments_history).visibility)
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.rv_waiting_invoice_payments).visibility)
        waiting.performClick()
        val bank = next(wallet)
        assertTrue(bank is TransferViaBankActivity)
        assertEquals("Сума: 20.00лв.", bank.findViewById<TextView>(R.id.tv_transfer_via_bank_price).text.toString())
        // The IBAN comes later from the server, so the test waits for it before comparing.
        TestHost.idleUntil { bank.findViewById<TextView>(R.id.tv_transfer_via_bank_iban).text.startsWith("BG") }
        assertEquals("BG80BNBG96611020345678", bank.findViewById<TextView>(R.id.tv_transfer_via_bank_iban).text.toString())
    }

    @Test
    fun packagesArePaidFromTheWalletOnlyWithMoneyInIt() {
        // No money: the order goes to the shop's page and stays unpaid, on both screens that sell packages.
        val user = TestHost.server.state.userByEmail(newUser())!!
        // The page extra opens the wallet straight on the buy-packages page.
        val wallet = open(WalletActivity::class.java, Intent(context, WalletActivity::class.java).putExtra("page", "buyPackages"))
        page<WalletBuyPackagesFragment>(wallet).apply { tapSwitch(R.id.bsccv_package_gold_option_one) }
            .findViewById<View>(R.id.ll_buy_packages_button).performClick()
        assertTrue(shopPage(wallet).contains("/e-shop/checkout/"))
        val limits = open(LimitsBuyPackagesActivity::class.java)
        TestHost.idleUntil { limits.findViewById<ViewGroup>(R.id.ll_buy_packages_wrapper).childCount > 0 }
        (limits.findViewById<ViewGroup>(R.id.ll_buy_packages_wrapper).touchables.first { it.id == R.id.tv_switch_compat_label }).performClick()
        limits.findViewById<View>(R.id.ll_buy_packages_button).performClick()
        assertTrue(shopPage(limits).contains("/e-shop/checkout/"))
        assertEquals(0.0, user.walletBalance, 0.0)
        // With no money both screens only open checkout, and the server records no package for
        // this user.
        assertTrue(TestHost.server.state.boughtPackages.none { it.userId == user.id })

        // With money given by the test: confirmed, charged, and listed with the packages and in the history.
        TestHost.server.setWalletBalance(user.email, 100.0)
        val paying = open(WalletActivity::class.java, Intent(context, WalletActivity::class.java).putExtra("page", "buyPackages"))
        page<WalletBuyPackagesFragment>(paying).apply { tapSwitch(R.id.bsccv_package_gold_option_one) }
            .findViewById<View>(R.id.ll_buy_packages_button).performClick()
        // With money in the wallet the app asks for confirmation in a popup instead of opening
        // checkout.
        shadowOf(context).latestPopupWindow.contentView.findViewById<View>(R.id.b_buy_packages_wallet_confirmation_confirm).performClick()
        TestHost.idleUntil { user.walletBalance < 100.0 }
        // 100 minus the price of the first gold option leaves 30, so that option costs 70 here.
        assertEquals(30.0, user.walletBalance, 0.001)
        TestHost.idleUntil { shadowOf(paying).peekNextStartedActivity()?.component?.className == MyAdsActivity::class.java.name }
        // After the purchase the app opens the user's ads screen.
        assertEquals(MyAdsActivity::class.java.name, shadowOf(paying).nextStartedActivity.component!!.className)
        val packages = page<WalletPackagesFragment>(paying, R.id.ll_active_packages)
        assertTrue(texts(packages.findViewById<RecyclerView>(R.id.rv_active_packages).first()).any { it.contains("Злато") })
        val history = page<WalletInvoiceHistoryFragment>(paying, R.id.ll_invoices_history)
        // The bought package shows on the packages page and as a line in the payment history.
        assertTrue(texts(history.findViewById<RecyclerView>(R.id.rv_invoices_payments_history).first()).any { it.contains("злато (10)") })
    }

    @Test
    fun ordersToBePaidAtAnAtmOrByEasyPayShowTheirCodes() {
        // Each pass makes a new user and a new wallet screen, then checks that the way chosen
        // opens its matching instructions screen.
        for ((way, screen) in listOf("atm" to TransferViaATMActivity::class.java, "easypay" to TransferViaEasyPayActivity::class.java)) {
            newUser()
            val wallet = open(WalletActivity::class.java)
            page<WalletTopUpFragment>(wallet).apply { findViewById<EditText>(R.id.et_amount).setText("50") }
                .findViewById<View>(R.id.ll_top_up_button).performClick()
            // The way to pay is chosen on the shop's page, which the web view can't show here.
            val address = shopPage(wallet)
            // Fetching the checkout address with the way appended sets it on the server, as a
            // choice on the shop page would.
            URL("$address&way=$way").readText()
            // The order's code is the path part after /checkout/, up to the query: for
            // …/checkout/AB12?x it is AB12.
            val code = address.substringAfter("/checkout/").substringBefore('?')

            page<WalletInvoiceHistoryFragment>(wallet, R.id.ll_invoices_history)
                .findViewById<RecyclerView>(R.id.rv_waiting_invoice_payments).first().performClick()
            val instructions = next(wallet)
            assertEquals(screen, instructions.javaClass)
            // The instructions screen must show that same code.
            assertTrue(texts(instructions.window.decorView).contains(code))
        }
    }

    @Test
    fun premiumStartsWithTheFreeTrialAndThenNeedsMoney() {
        val user = TestHost.server.state.userByEmail(newUser())!!
        val premium = open(FAQPremiumActivity::class.java)
        premium.findViewById<View>(R.id.ll_try_premium_for_free).performClick()
        // The free trial is granted on tap, and the screen then closes itself.
        TestHost.idleUntil { premium.isFinishing }
        assertTrue(user.isPremium)

        val clock = TestHost.server.clock
        try {
            // Moving the server's clock 15 days on puts the trial behind it. The original clock is
            // restored in finally, so later tests are not shifted.
            TestHost.server.clock = Clock.offset(clock, Duration.ofDays(15))
            val again = open(FAQPremiumActivity::class.java)
            // Once used, the free trial is no longer offered.
            assertEquals(View.GONE, again.findViewById<View>(R.id.ll_try_premium_for_free).visibility)
            again.findViewById<View>(R.id.ll_activate_premium).performClick()
            shadowOf(context).latestPopupWindow.contentView.findViewById<View>(R.id.b_premium_confirm).performClick()
            assertEquals(WalletActivity::class.java, next(again).javaClass)
            // Without money, confirming premium leads to the wallet, and premium stays off.
            assertFalse(user.isPremium)
        } finally {
            TestHost.server.clock = clock
        }
    }
}
