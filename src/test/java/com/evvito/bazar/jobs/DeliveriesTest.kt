/*
 * Exercises the delivery screens: the deliveries list, the step-by-step DeliveryUpsertActivity
 * whose steps are fragments in a ViewPager2, parcel tracking, and the courier login on step five.
 * Extension helpers on FragmentActivity and View find a step's view by fragment type, type into
 * fields, tap with a short idle, and pick from suggesting fields. throughStepThree and
 * throughStepFour chain these to fill the steps in order, and page reads the pager index to show
 * which step is current. Results are checked on screen through texts and on the server through
 * TestHost.server.state.parcels.
 */
package com.evvito.bazar.jobs

import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.evvito.bazar.R
import com.evvito.bazar.TestHost
import com.evvito.bazar.TestHost.newUser
import com.evvito.bazar.TestHost.texts
import com.evvito.bazar.entity.deliveries.ParcelTrackingDataSerializable
import com.evvito.bazar.utils.BazaarCheckboxView
import com.evvito.bazar.utils.deliveries.DeliveryParcelsTrackingAdapter
import com.evvito.bazar.view.deliveries.DeliveriesActivity
import com.evvito.bazar.view.deliveries.DeliveryTrackingFragment
import com.evvito.bazar.view.deliveries.DeliveryUpsertActivity
import com.evvito.bazar.view.deliveries.DeliveryUpsertStepFiveEcontLoginFragment
import com.evvito.bazar.view.deliveries.DeliveryUpsertStepFiveFragment
import com.evvito.bazar.view.deliveries.DeliveryUpsertStepFourFragment
import com.evvito.bazar.view.deliveries.DeliveryUpsertStepOneFragment
import com.evvito.bazar.view.deliveries.DeliveryUpsertStepSixFragment
import com.evvito.bazar.view.deliveries.DeliveryUpsertStepTwoAndThreeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Deliveries (list, tracking, a delivery made in steps, the courier's login refused). */
@RunWith(RobolectricTestRunner::class)
class DeliveriesTest {
    /**
     * The Robolectric application, used for intents, resources and colours.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestHost.start(context)
    }

    /**
     * After setup, waits out a bound of 2 so the step fragments are in place before any helper
     * looks them up.
     */
    private fun openUpsert(): DeliveryUpsertActivity =
        Robolectric.buildActivity(DeliveryUpsertActivity::class.java).setup().get().also { TestHost.idleUntil(2) { false } }

    /**
     * Reified so the is-check on F works at runtime. Takes the first fragment of that type and
     * throws if there is none or it has no view yet.
     */
    private inline fun <reified F> FragmentActivity.step(): View =
        supportFragmentManager.fragments.first { it is F }.requireView()

    /** Step two (sender) or three (receiver). */
    private fun FragmentActivity.person(type: String): View = supportFragmentManager.fragments
        .first { it is DeliveryUpsertStepTwoAndThreeFragment && it.requireArguments().getString("personType") == type }.requireView()

    /**
     * Zero-based pager index: 0 is step one and 4 is step five, which the tests expect after
     * leaving step four.
     */
    private fun page(upsert: FragmentActivity) = upsert.findViewById<ViewPager2>(R.id.vp2_delivery_creation_steps).currentItem

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Each tap is followed by a bounded idle of 1, so the click's effects have run before the next
     * lookup.
     */
    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        TestHost.idleUntil(1) { false }
    }

    /** Types into a suggesting field and picks the first suggestion, as a user does from the list. */
    private fun View.pick(id: Int, typed: String) {
        // Focus is set before the text so the field filters on the typed prefix. The wait lets the
        // suggestions arrive; showDropDown and listSelection 0 then make performCompletion take
        // the first suggestion as the user's choice.
        val field = findViewById<AutoCompleteTextView>(id)
        field.requestFocus()
        field.setText(typed)
        TestHost.idleUntil { field.adapter?.isEmpty == false }
        field.showDropDown()
        field.listSelection = 0
        field.performCompletion()
    }

    /** Picks the first entry of a field's list (the offices of the chosen city). */
    private fun View.pickFirst(id: Int) {
        val field = findViewById<AutoCompleteTextView>(id)
        TestHost.idleUntil { field.adapter?.isEmpty == false }
        // filter false sets the office text without filtering again, so no new dropdown opens over
        // the chosen entry.
        field.setText(field.adapter.getItem(0).toString(), false)
    }

    /**
     * Fills one person step: name, phone, city from a typed prefix, the city's first office, then
     * moves on.
     */
    private fun person(upsert: FragmentActivity, type: String, name: String, phone: String, city: String) = upsert.person(type).apply {
        type(R.id.actv_name, name)
        type(R.id.et_phone_number, phone)
        pick(R.id.actv_city, city)
        pickFirst(R.id.actv_office)
        tap(R.id.ll_next_step_button_two_and_three)
    }

    /** The parcel and the sender and the receiver (office to office). */
    private fun throughStepThree(upsert: FragmentActivity) {
        // Step one needs a description, a package count and a weight; one of each is given here.
        upsert.step<DeliveryUpsertStepOneFragment>().apply {
            type(R.id.et_description, "Книги")
            type(R.id.et_packages_count, "1")
            type(R.id.et_package_weight, "2")
            tap(R.id.ll_next_step_button_one)
        }
        // The city prefixes "Соф" and "Плов" select the sender's and receiver's cities from the
        // suggestions.
        person(upsert, "SENDER", "Иван Иванов", "0888123456", "Соф")
        person(upsert, "RECEIVER", "Мария Петрова", "0888654321", "Плов")
    }

    /** Steps one to three and the default options of step four. */
    private fun throughStepFour(upsert: FragmentActivity) {
        throughStepThree(upsert)
        upsert.step<DeliveryUpsertStepFourFragment>().tap(R.id.ll_next_step_button_four)
        // Step four's defaults are accepted, and the wait lasts until the pager stands on step
        // five.
        TestHost.idleUntil { page(upsert) == 4 }
    }

    @Test
    fun aDeliveryMadeInStepsIsListedAndTracked() {
        // newUser's result is looked up with userByEmail. The !! fails the test if the server has
        // no such user.
        val user = TestHost.server.state.userByEmail(newUser())!!
        val deliveries = Robolectric.buildActivity(DeliveriesActivity::class.java).setup().get()
        TestHost.idleUntil(2) { false }
        // A new user starts with an empty deliveries list.
        assertEquals(0, deliveries.findViewById<RecyclerView>(R.id.rv_deliveries).adapter!!.itemCount)
        deliveries.findViewById<View>(R.id.ll_add_delivery).performClick()
        // The add button only starts DeliveryUpsertActivity, so the test checks the recorded
        // intent and opens its own instance.
        assertEquals(DeliveryUpsertActivity::class.java.name, shadowOf(deliveries).nextStartedActivity.component!!.className)

        val upsert = openUpsert()
        throughStepFour(upsert)
        // Step five's price must arrive before moving on, since the summary below repeats it.
        TestHost.idleUntil { texts(upsert.step<DeliveryUpsertStepFiveFragment>()).contains("5.10лв.") }
        upsert.step<DeliveryUpsertStepFiveFragment>().tap(R.id.ll_next_step_button_five)
        val summary = texts(upsert.step<DeliveryUpsertStepSixFragment>())
        // The summary step repeats the receiver, the chosen office, the description and the price.
        assertTrue(summary.containsAll(listOf("Мария Петрова", "Офис: Пловдив – Център", "Книги", "5.10лв.")))
        upsert.step<DeliveryUpsertStepSixFragment>().tap(R.id.ll_finalize_step_button_six)
        TestHost.idleUntil { upsert.findViewById<View>(R.id.ll_order_created_message).visibility == View.VISIBLE }
        val parcel = TestHost.server.state.parcels.values.single { it.userId == user.id }
        // The shown loading number must end with the number the server stored for this user's
        // single parcel.
        assertTrue(upsert.findViewById<TextView>(R.id.tv_loading_number).text.endsWith(parcel.loadingNumber))

        // Opened again to be edited, a parcel returned to an address gets its payees back on step four
        parcel.order.getJSONObject("instructions").put("type", "return_to_address").put("delivery_payee", "sender")
            .put("rejection_delivery_payee", "receiver").put("city_name", "София").put("street_name", "Витоша")
        // The server's order was changed just before, so the edit screen loads the new return
        // instructions for this loading number.
        val edit = Robolectric.buildActivity(DeliveryUpsertActivity::class.java, Intent(context, DeliveryUpsertActivity::class.java)
            .putExtra("loadingNumber", parcel.loadingNumber)).setup().get()
        val payees = listOf(R.id.bcv_delivery_return_instructions_return_to_sender_delivery_payee_sender, R.id.bcv_delivery_return_instructions_return_to_sender_rejection_delivery_payee_sender)
        // With delivery_payee "sender" and rejection_delivery_payee "receiver", only the first
        // sender checkbox should be checked.
        assertTrue(TestHost.idleUntil { payees.map { edit.step<DeliveryUpsertStepFourFragment>().findViewById<BazaarCheckboxView>(it).getIsChecked() } == listOf(true, false) })

        val listed = Robolectric.buildActivity(DeliveriesActivity::class.java).setup().get()
        val rows = listed.findViewById<RecyclerView>(R.id.rv_deliveries)
        // The list is a new screen, so it waits for its rows before reading the first one.
        TestHost.idleUntil { rows.childCount > 0 }
        assertTrue(texts(rows.getChildAt(0)).any { it.contains(parcel.loadingNumber) })
        rows.getChildAt(0).findViewById<View>(R.id.iv_deliveries_parcel_view).performClick()
        // Tapping the parcel view shows DeliveryTrackingFragment inside the list activity, not a
        // new activity.
        TestHost.idleUntil { listed.supportFragmentManager.fragments.any { it is DeliveryTrackingFragment && it.view != null } }
        val tracking = listed.step<DeliveryTrackingFragment>()
        tracking.tap(R.id.ll_refresh_tracking_information)
        // After a refresh, tracking shows the loading number with a "№" prefix, the first event
        // and its office.
        assertTrue(texts(tracking).containsAll(listOf("№" + parcel.loadingNumber, "Създадена товарителница", "София – Център")))
    }

    @Test
    fun aTrackingRowOfTheCurrentEventBoundAgainForAnEarlierOneLooksLikeTheOthers() {
        // Two tracking events; position 1 is the later one in the list.
        val events = arrayListOf(ParcelTrackingDataSerializable("Приета", "София – Център", "01.03"), ParcelTrackingDataSerializable("Доставена", "Пловдив – Център", "02.03"))
        val adapter = DeliveryParcelsTrackingAdapter(context, events)
        // One holder is bound at position 1 and then reused for position 0, as recycling does.
        // Styling from the first bind must not remain.
        val row = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(row, 1)
        adapter.onBindViewHolder(row, 0)
        assertEquals(context.getColor(R.color.gray_1), row.itemView.findViewById<TextView>(R.id.tv_parcel_tracking_name).currentTextColor)
        assertNull(row.itemView.findViewById<View>(R.id.iv_parcel_tracking_tick).background)
    }

    @Test
    fun theSplitSliderLetGoBeforeThePriceArrivesIsHarmless() {
        newUser()
        val upsert = openUpsert()
        throughStepThree(upsert)
        // On to step five, and, before its price comes back (the main looper is not run), the payment split and its slider
        upsert.step<DeliveryUpsertStepFourFragment>().findViewById<View>(R.id.ll_next_step_button_four).performClick()
        val five = upsert.step<DeliveryUpsertStepFiveFragment>()
        // Tapping the switch's label turns on the custom payment split and shows its slider.
        five.findViewById<View>(R.id.bsccv_payer_custom).findViewById<View>(R.id.tv_switch_compat_label).performClick()
        val slider = five.findViewById<SeekBar>(R.id.sb_payer_custom)
        // Still on step five with the slider shown, and the price text still says it has not been
        // calculated.
        assertEquals(listOf(4, true, "Цената на доставката не е изчислена."),
            listOf(page(upsert), slider.isShown, five.findViewById<TextView>(R.id.tv_econt_final_price).text.toString()))
        // Setting progress in code does not call onStopTrackingTouch, so the listener is invoked
        // through the shadow as a user's release would.
        slider.progress = 40
        shadowOf(slider).onSeekBarChangeListener.onStopTrackingTouch(slider)
        // The price that arrives afterwards still appears as usual.
        assertTrue(TestHost.idleUntil { texts(five).contains("5.10лв.") })
    }

    @Test
    fun incompleteStepsAreNotPassed() {
        newUser()
        val upsert = openUpsert()
        val one = upsert.step<DeliveryUpsertStepOneFragment>()
        // Count and weight are given but the description is not.
        one.type(R.id.et_packages_count, "1")
        one.type(R.id.et_package_weight, "2")
        one.tap(R.id.ll_next_step_button_one)
        // The step refuses to advance: the pager stays at index 0 and the error box is shown.
        assertEquals(0, page(upsert))
        assertEquals(View.VISIBLE, one.findViewById<View>(R.id.ll_delivery_creation_step_one_error_box).visibility)

        one.type(R.id.et_description, "Книги")
        one.tap(R.id.ll_next_step_button_one)
        val sender = upsert.person("SENDER")
        sender.type(R.id.actv_name, "Иван Иванов")
        sender.type(R.id.et_phone_number, "0888123456")
        sender.pick(R.id.actv_city, "Соф")
        // City chosen but no office, so the sender step stays at index 1 and shows its error box.
        sender.tap(R.id.ll_next_step_button_two_and_three)
        // No office chosen in the city.
        assertEquals(1, page(upsert))
        assertEquals(View.VISIBLE, sender.findViewById<View>(R.id.ll_delivery_creation_step_two_and_three_error_box).visibility)
    }

    @Test
    fun theCouriersLoginIsRefusedOnTheScreen() {
        newUser()
        val upsert = openUpsert()
        throughStepFour(upsert)
        val five = upsert.step<DeliveryUpsertStepFiveFragment>()
        // The courier agreement is offered with a cash-on-delivery amount.
        five.type(R.id.et_cash_on_delivery_value, "20")
        five.findViewById<View>(R.id.bsccv_delivery_agreement).tap(R.id.tv_switch_compat_label)
        // The agreement switch brings up the courier-login step, found by its fragment type.
        val login = upsert.step<DeliveryUpsertStepFiveEcontLoginFragment>()
        login.type(R.id.et_econt_login_username, "firma")
        login.type(R.id.et_econt_login_password_input, "tajna")
        login.tap(R.id.tv_econt_login_button)
        TestHost.idleUntil { login.findViewById<View>(R.id.tv_econt_login_error).visibility == View.VISIBLE }
        // The login is refused with a message shown on the login step.
        assertTrue(login.findViewById<TextView>(R.id.tv_econt_login_error).text.startsWith("Вход с профил при куриера не е възможен тук"))
    }
}
