package com.evvito.bazar.view.deliveries

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.format.DateFormat
import android.text.method.DigitsKeyListener
import android.text.style.CharacterStyle
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.text.set
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner

import com.evvito.bazar.R
import com.evvito.bazar.entity.DeliveriesParticipantTypeEnum
import com.evvito.bazar.entity.deliveries.PayerTypeEnum
import com.evvito.bazar.entity.deliveries.StepFiveParametersDataSerializable
import com.evvito.bazar.entity.deliveries.StepsParametersData
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewCommunicators.deliveries.DeliveryUpsertActivityCommunicatorViewModel
import com.evvito.bazar.viewModel.DeliveriesViewModel

import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.JvmStatic

/**
 * Smoothly scrolls the given scroll view back to its top each time it is invoked. The Int argument
 * is ignored, so any emission of the shared scroll-to-top live data triggers the scroll.
 */
class ScrollToTopHandler(private val scrollView: ScrollView) : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        scrollView.smoothScrollTo(0, 0)
    }
}

/**
 * Reacts to the receiver payer switch, and only a true value does anything. The sender and custom
 * switches are allowed to notify and are unchecked, and this switch's own notification is turned
 * off. The fragment then resets its payer-dependent state to RECEIVER and the keyboard is hidden.
 * A false value leaves everything as it is.
 */
class PayerReceiverCheckedHandler(
    private val bsccvPayerSender: BazaarSwitchCompatCheckboxView,
    private val bsccvPayerCustom: BazaarSwitchCompatCheckboxView,
    private val bsccvPayerReceiver: BazaarSwitchCompatCheckboxView,
    private val deliveryUpsertStepFiveFragment: DeliveryUpsertStepFiveFragment,
    private val functionalities: GenericViewFunctionalities,
    private val activity: FragmentActivity,
    private val view: View
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        if (p1) {
            bsccvPayerSender.setAllowOnCheckedChangeListenerNotification(true)
            bsccvPayerSender.uncheck {}
            bsccvPayerCustom.setAllowOnCheckedChangeListenerNotification(true)
            bsccvPayerCustom.uncheck {}
            bsccvPayerReceiver.setAllowOnCheckedChangeListenerNotification(false)
            // Sets payer and receiverShareSum, hides the custom split section, resets the split
            // labels and pushes the state to the shared view model.
            deliveryUpsertStepFiveFragment.resetOptionsBasedOnPayerTypeChange(PayerTypeEnum.RECEIVER)
            functionalities.hideKeyboard(activity, view)
        }
    }
}

/**
 * Same steps as PayerReceiverCheckedHandler for the sender switch. Here the reset sets
 * receiverShareSum to 0, because with SENDER the receiver owes nothing.
 */
class PayerSenderCheckedHandler(
    private val bsccvPayerReceiver: BazaarSwitchCompatCheckboxView,
    private val bsccvPayerCustom: BazaarSwitchCompatCheckboxView,
    private val bsccvPayerSender: BazaarSwitchCompatCheckboxView,
    private val deliveryUpsertStepFiveFragment: DeliveryUpsertStepFiveFragment,
    private val functionalities: GenericViewFunctionalities,
    private val activity: FragmentActivity,
    private val view: View
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        if (p1) {
            bsccvPayerReceiver.setAllowOnCheckedChangeListenerNotification(true)
            bsccvPayerReceiver.uncheck {}
            bsccvPayerCustom.setAllowOnCheckedChangeListenerNotification(true)
            bsccvPayerCustom.uncheck {}
            bsccvPayerSender.setAllowOnCheckedChangeListenerNotification(false)
            deliveryUpsertStepFiveFragment.resetOptionsBasedOnPayerTypeChange(PayerTypeEnum.SENDER)
            functionalities.hideKeyboard(activity, view)
        }
    }
}

/**
 * Same steps as PayerReceiverCheckedHandler for the custom switch. The reset that follows is the
 * only one that makes the custom split wrapper with its seek bar visible.
 */
class PayerCustomCheckedHandler(
    private val bsccvPayerReceiver: BazaarSwitchCompatCheckboxView,
    private val bsccvPayerSender: BazaarSwitchCompatCheckboxView,
    private val bsccvPayerCustom: BazaarSwitchCompatCheckboxView,
    private val deliveryUpsertStepFiveFragment: DeliveryUpsertStepFiveFragment,
    private val functionalities: GenericViewFunctionalities,
    private val activity: FragmentActivity,
    private val view: View
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        if (p1) {
            bsccvPayerReceiver.setAllowOnCheckedChangeListenerNotification(true)
            bsccvPayerReceiver.uncheck {}
            bsccvPayerSender.setAllowOnCheckedChangeListenerNotification(true)
            bsccvPayerSender.uncheck {}
            bsccvPayerCustom.setAllowOnCheckedChangeListenerNotification(false)
            deliveryUpsertStepFiveFragment.resetOptionsBasedOnPayerTypeChange(PayerTypeEnum.CUSTOM)
            functionalities.hideKeyboard(activity, view)
        }
    }
}

/**
 * Fills the step five form from saved step data. Each field is written only when its stored value
 * is non-null, so missing values leave the views as they are. The fragment attaches its text
 * watchers before it registers the observer that invokes this handler. Because of that order,
 * setText on the value inputs passes through those watchers just like typed text: the parsed
 * values are copied into the fragment's state and the one-second push timers start.
 */
class StepParametersHandler(
    private val etCashOnDeliveryValue: EditText,
    private val etDeclaredValue: EditText,
    private val bsccvSmsNotifications: BazaarSwitchCompatCheckboxView,
    private val view: View,
    private val bsccvDeliveryAgreement: BazaarSwitchCompatCheckboxView,
    private val deliveryUpsertStepFiveFragment: DeliveryUpsertStepFiveFragment,
    private val etInvoiceNumber: EditText,
    private val etInvoiceDay: EditText,
    private val etInvoiceMonth: EditText,
    private val etInvoiceYear: EditText,
    private val llStepFiveInvoiceAddNewPackingElements: LinearLayout,
    private val etCourierRequestTimeFromHour: EditText,
    private val etCourierRequestTimeFromMinute: EditText,
    private val etCourierRequestTimeToHour: EditText,
    private val etCourierRequestTimeToMinute: EditText,
    private val bsccvPayerSender: BazaarSwitchCompatCheckboxView,
    private val bsccvPayerCustom: BazaarSwitchCompatCheckboxView,
) : Function1<StepsParametersData, Unit> {
    override fun invoke(p1: StepsParametersData) {
        // If step five was never saved, nothing is restored and the form keeps its defaults.
        val stepFiveParameters = p1.stepFiveParametersDataSerializable ?: return

        if (stepFiveParameters.cashOnDeliveryValue != null) {
            etCashOnDeliveryValue.setText(stepFiveParameters.cashOnDeliveryValue.toString())
        }

        if (stepFiveParameters.declaredValue != null) {
            etDeclaredValue.setText(stepFiveParameters.declaredValue.toString())
        }

        // Only a stored true checks the SMS switch; false or null leaves it as it is.
        bsccvSmsNotifications.setAllowOnCheckedChangeListenerNotification(false)
        if (stepFiveParameters.smsNotification == true) {
            bsccvSmsNotifications.check {}
        }

        // The agreement switch starts disabled in onViewCreated. It is enabled here when a
        // cash-on-delivery value exists, the same rule the cash-on-delivery watcher applies while
        // typing.
        if (stepFiveParameters.cashOnDeliveryValue != null) {
            bsccvDeliveryAgreement.setAllowOnCheckedChangeListenerNotification(true)
            bsccvDeliveryAgreement.setClickableAndFocusableState(true)
        }

        // Restores a chosen agreement. The number is copied into the fragment's state, and the
        // switch label gets the same red underlined tail that
        // loadDeliveryUpsertStepFiveEcontLoginFragmentObservers gives a fresh selection.
        if (stepFiveParameters.agreementNumber != null) {
            bsccvDeliveryAgreement.check {}

            val currentContext = view.context
            deliveryUpsertStepFiveFragment.stepFiveParametersDataSerializable.agreementNumber = stepFiveParameters.agreementNumber
            val s = currentContext.getString(R.string.delivery_upsert_step_five_chosen_delivery_agreement) +
                    deliveryUpsertStepFiveFragment.stepFiveParametersDataSerializable.agreementNumber
            val ss = SpannableStringBuilder(s)
            // The span start is the combined label length minus 8, so the label and number
            // together must be at least 8 characters long for setSpan to accept the range.
            ss.setSpan(EcontAgreementNumberSpan(currentContext), s.length - 8, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            bsccvDeliveryAgreement.findViewById<TextView>(R.id.tv_switch_compat_label).text = ss
        }

        if (stepFiveParameters.invoiceNumber != null) {
            etInvoiceNumber.setText(stepFiveParameters.invoiceNumber)
        }

        // Day, month and year are stored as Int and shown by toString, so a stored 5 appears as
        // "5" with no leading zero.
        if (stepFiveParameters.invoiceDay != null) {
            etInvoiceDay.setText(stepFiveParameters.invoiceDay.toString())
        }

        if (stepFiveParameters.invoiceMonth != null) {
            etInvoiceMonth.setText(stepFiveParameters.invoiceMonth.toString())
        }

        if (stepFiveParameters.invoiceYear != null) {
            etInvoiceYear.setText(stepFiveParameters.invoiceYear.toString())
        }

        // Rows are only added here, never removed. Each emission that carries a packing list
        // appends one new row per saved item, in saved order.
        if (stepFiveParameters.packingList != null) {
            for (packingListItem in stepFiveParameters.packingList!!) {
                deliveryUpsertStepFiveFragment.generateNewPackagingListElement(view, llStepFiveInvoiceAddNewPackingElements)

                // The element generated last holds the inputs for this item
                val packingListElementIds = deliveryUpsertStepFiveFragment.packingListContent.last()

                view.findViewById<EditText>(packingListElementIds.first).setText(packingListItem.first)
                view.findViewById<EditText>(packingListElementIds.second).setText(packingListItem.second)
                view.findViewById<EditText>(packingListElementIds.third.first).setText(packingListItem.third.first)
                // The count is the only numeric field of an item and is turned back into text
                // here; the other four values are already strings.
                view.findViewById<EditText>(packingListElementIds.third.second).setText(packingListItem.third.second.toString())
                view.findViewById<EditText>(packingListElementIds.third.third).setText(packingListItem.third.third)
            }
        }

        if (stepFiveParameters.requestTimeFrom != null) {
            // The stored time is split on the same colon resource the next-step handler uses to
            // join hour and minute. Index 0 is therefore the hour and index 1 the minute, and a
            // stored value without that separator has no index 1 to read.
            val requestTimeFrom = stepFiveParameters.requestTimeFrom!!.split(view.context.getString(R.string.delivery_upsert_colon))

            etCourierRequestTimeFromHour.setText(requestTimeFrom[0])
            etCourierRequestTimeFromMinute.setText(requestTimeFrom[1])
        }

        if (stepFiveParameters.requestTimeTo != null) {
            val requestTimeTo = stepFiveParameters.requestTimeTo!!.split(view.context.getString(R.string.delivery_upsert_colon))

            etCourierRequestTimeToHour.setText(requestTimeTo[0])
            etCourierRequestTimeToMinute.setText(requestTimeTo[1])
        }

        // Only SENDER and CUSTOM check a switch here, after each one's notification is turned off.
        // RECEIVER, the payer the fragment's state starts with, and null both fall to the empty
        // branch.
        when (stepFiveParameters.payer) {
            PayerTypeEnum.SENDER -> {
                bsccvPayerSender.setAllowOnCheckedChangeListenerNotification(false)
                bsccvPayerSender.check {}
            }
            PayerTypeEnum.CUSTOM -> {
                bsccvPayerCustom.setAllowOnCheckedChangeListenerNotification(false)
                bsccvPayerCustom.check {}
            }
            else -> {}
        }
    }
}

/**
 * Underlines text and paints it in the bazaar_azure color. onViewCreated applies it to today's
 * date at the end of the courier request time header.
 */
class CourierRequestDateSpan(private val context: Context) : CharacterStyle() {
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = true
        ds.color = ContextCompat.getColor(context, R.color.bazaar_azure)
    }
}

/**
 * Delayed push of the cash-on-delivery change. It runs on the Timer's own thread, so it moves to
 * the UI thread through the fragment's activity. If the fragment is no longer attached, activity
 * is null and nothing is sent. The state field is read when the task runs, so edits made while it
 * waited are included.
 */
class CashOnDeliveryTimerTask(
        private val deliveryUpsertStepFiveFragment: DeliveryUpsertStepFiveFragment
) : TimerTask() {
    override fun run() {
        deliveryUpsertStepFiveFragment.activity?.runOnUiThread {
            deliveryUpsertStepFiveFragment.deliveryUpsertActivityCommunicatorViewModel
                    .updateStepFiveParameters(deliveryUpsertStepFiveFragment.stepFiveParametersDataSerializable)
        }
    }
}

/**
 * Same behavior as CashOnDeliveryTimerTask; the declared value watcher schedules this one.
 */
class DeclaredValueTimerTask(
        private val deliveryUpsertStepFiveFragment: DeliveryUpsertStepFiveFragment
) : TimerTask() {
    override fun run() {
        deliveryUpsertStepFiveFragment.activity?.runOnUiThread {
            deliveryUpsertStepFiveFragment.deliveryUpsertActivityCommunicatorViewModel
                    .updateStepFiveParameters(deliveryUpsertStepFiveFragment.stepFiveParametersDataSerializable)
        }
    }
}

/**
 * Underlines text and paints it in the bazaar_red color. It is used on the last 8 characters of
 * the agreement switch label.
 */
class EcontAgreementNumberSpan(private val context: Context) : CharacterStyle() {
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = true
        ds.color = ContextCompat.getColor(context, R.color.bazaar_red)
    }
}

/**
 * The Fragment constructor inflates fragment_delivery_upsert_step_five, and all wiring happens in
 * onViewCreated. The lateinit fields are assigned there and read later by
 * resetOptionsBasedOnPayerTypeChange and the agreement observers, so those code paths depend on
 * onViewCreated having run first.
 */
class DeliveryUpsertStepFiveFragment : Fragment(R.layout.fragment_delivery_upsert_step_five) {

    /**
     * Shared with the host activity. It brings calculate and validate requests, saved step data
     * and scroll requests into this fragment, and it receives this step's state through
     * updateStepFiveParameters, both from here and from the timer tasks.
     */
    val deliveryUpsertActivityCommunicatorViewModel: DeliveryUpsertActivityCommunicatorViewModel by activityViewModels()

    /**
     * Built directly with the view's context in onViewCreated rather than taken from a provider.
     * Each new view therefore gets a new instance with its own result streams.
     */
    private lateinit var deliveriesViewModel: DeliveriesViewModel

    /**
     * Set from requireContext in onViewCreated. resetOptionsBasedOnPayerTypeChange and
     * generateNewPackagingListElement load strings and drawables through it.
     */
    lateinit var currentContext: Context

    private lateinit var clPayerCustomWrapper: ConstraintLayout

    /**
     * The slider for the custom split. In onStopTrackingTouch its progress is the seller's
     * percentage and the remainder is the buyer's.
     */
    lateinit var sbPayerCustom: SeekBar

    lateinit var tvSellerAmountToPay: TextView
    lateinit var tvBuyerAmountToPay: TextView

    /**
     * Visible only when the chosen agreement has isDepartmentNumberDefined. Its visibility
     * decides, in the next-step handler, whether invoice and packing list fields are saved or set
     * to null.
     */
    lateinit var llEcontAgreementDepartmentNumberEdgeCase: LinearLayout

    /**
     * One entry per packing list row, in creation order. Each entry holds the inventory number ID,
     * the description ID, and then the weight, count and price IDs. These are IDs from
     * View.generateViewId that belong to one view hierarchy, so onViewCreated clears the list
     * before new rows are built.
     */
    val packingListContent =
        arrayListOf<Triple<Int, Int, Triple<Int, Int, Int>>>()

    /**
     * The one mutable state object for this step. Listeners, handlers and timer tasks write into
     * it, and it is pushed as a whole. The payer starts as RECEIVER; the remaining constructor
     * arguments are null apart from a single false flag.
     */
    val stepFiveParametersDataSerializable = StepFiveParametersDataSerializable(
        PayerTypeEnum.RECEIVER,
        null,
        null,
        null,
        null,
        false,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Tag under which the agreement login fragment is placed in the container. newInstance sets
     * it; a fragment created any other way keeps the empty default.
     */
    var deliveryUpsertStepFiveEcontLoginFragmentTag: String = ""
    
    /**
     * Looks up the views, wires listeners and observers, and sets up the restore path. Order
     * matters here: the value text watchers are attached before the saved-data observer, so
     * restored text goes through the same parsing and delayed push as typed text.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        currentContext = requireContext()
        // Removes IDs left over from an earlier view of this same instance; those IDs would not
        // resolve in the new hierarchy.
        packingListContent.clear()

        val functionalities = GenericViewFunctionalities()

        // Time the keyboard was last seen, in tenths of a second (milliseconds divided by 100).
        // The scroll listener and the insets listener below both use it.
        var lastKeyboardDisplayTime = 0.toLong()
        val scrollView = view.findViewById<ScrollView>(R.id.sv_delivery_creation_step_five)
        val activity = requireActivity()
        // Hides the keyboard on scroll unless it appeared within the last second, which is 10
        // units of 100 ms. Example: keyboard seen at 123400 ms stores 1234. A scroll at 123900 ms
        // gives 1239, and 1244 < 1239 is false, so the keyboard stays. A scroll at 124500 ms gives
        // 1245, and 1244 < 1245 hides it.
        scrollView.setOnScrollChangeListener { _, _, _, _, _ ->
            if (lastKeyboardDisplayTime + 10 < (System.currentTimeMillis() / 100)) {
                functionalities.hideKeyboard(activity, view)
            }
        }

        // Records each moment the soft keyboard is visible, so a scroll that happens within the
        // next second, such as one that follows the keyboard opening, does not close it again.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                lastKeyboardDisplayTime = System.currentTimeMillis() / 100
            }

            // Returns the insets unchanged, so the rest of the window inset handling is not
            // affected.
            insets
        }

        val errorBox =
            view.findViewById<LinearLayout>(R.id.ll_delivery_creation_step_five_error_box)

        val tvCashOnDeliveryValue = view.findViewById<TextView>(R.id.tv_cash_on_delivery_value)
        val etCashOnDeliveryValue = view.findViewById<EditText>(R.id.et_cash_on_delivery_value)

        val tvDeclaredValue = view.findViewById<TextView>(R.id.tv_declared_value)
        val etDeclaredValue = view.findViewById<EditText>(R.id.et_declared_value)

        val tvEcontFinalPrice = view.findViewById<TextView>(R.id.tv_econt_final_price)

        val bsccvSmsNotifications = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_delivery_sms_notifications)

        clPayerCustomWrapper = view.findViewById(R.id.cl_payer_custom_wrapper)
        sbPayerCustom = view.findViewById(R.id.sb_payer_custom)

        tvSellerAmountToPay = view.findViewById(R.id.tv_seller_amount_to_pay)
        tvBuyerAmountToPay = view.findViewById(R.id.tv_buyer_amount_to_pay)

        // Local flags and messages shared by the two result observers and the next-step click
        // handler. They belong to this view only and start as not calculated, not validated and
        // with no errors.
        var isDataValidated = false
        var isDataCalculatedAtLeastOnce = false

        var dataCalculationError = ""
        var dataValidationError = ""

        llEcontAgreementDepartmentNumberEdgeCase =
                view.findViewById(R.id.ll_econt_agreement_department_number_edge_case)

        val llStepFiveInvoiceAddNewPackingList =
            view.findViewById<LinearLayout>(R.id.ll_step_five_invoice_add_new_packing_list)
        val llStepFiveInvoiceAddNewPackingElements =
            view.findViewById<LinearLayout>(R.id.ll_step_five_invoice_add_new_packing_elements)

        val etInvoiceNumber = view.findViewById<EditText>(R.id.et_delivery_upsert_step_five_invoice_number)
        val etInvoiceDay = view.findViewById<EditText>(R.id.et_delivery_upsert_step_five_invoice_day)
        val etInvoiceMonth = view.findViewById<EditText>(R.id.et_delivery_upsert_step_five_invoice_month)
        val etInvoiceYear = view.findViewById<EditText>(R.id.et_delivery_upsert_step_five_invoice_year)

        val fcvBottomNavigation = activity.findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)
        val bsccvDeliveryAgreement =
            view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_delivery_agreement)
        // The agreement switch starts disabled and silent. The cash-on-delivery watcher and
        // StepParametersHandler enable it only while a cash-on-delivery value exists.
        bsccvDeliveryAgreement.setAllowOnCheckedChangeListenerNotification(false)
        bsccvDeliveryAgreement.setClickableAndFocusableState(false)
        // This observer and those on the shared activity view model follow the view's lifecycle;
        // the other observers in this method use the fragment's context, the host activity, as
        // their lifecycle owner.
        bsccvDeliveryAgreement.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(viewLifecycleOwner) {
            functionalities.hideKeyboard(activity, view)

            // Checking the switch opens the agreement selection fragment in the activity's
            // fcv_delivery_upsert container and adds it to the back stack. Its result observer is
            // registered before the transaction is committed, so a selection made there is written
            // into this fragment's state.
            if (it) {
                val deliveryUpsertStepFiveEcontLoginFragment = DeliveryUpsertStepFiveEcontLoginFragment.newInstance()

                loadDeliveryUpsertStepFiveEcontLoginFragmentObservers(currentContext,
                    deliveryUpsertStepFiveEcontLoginFragment, bsccvDeliveryAgreement)

                // The back stack entry is named after the container's resource ID as text.
                activity
                    .supportFragmentManager.beginTransaction()
                    .replace(R.id.fcv_delivery_upsert, deliveryUpsertStepFiveEcontLoginFragment, deliveryUpsertStepFiveEcontLoginFragmentTag)
                    .addToBackStack("${R.id.fcv_delivery_upsert}")
                    .commit()
            } else {
                // Unchecking and removal of Econt's agreement should be triggered only if user has actually selected one
                if (stepFiveParametersDataSerializable.agreementNumber != null) {
                    // Clearing the number, hiding the department-number section and pushing with
                    // the extra true flag happen together. Because the section is hidden, the next
                    // click on the next-step button drops the invoice and packing list data.
                    stepFiveParametersDataSerializable.agreementNumber = null
                    llEcontAgreementDepartmentNumberEdgeCase.isVisible = false
                    deliveryUpsertActivityCommunicatorViewModel.updateStepFiveParameters(stepFiveParametersDataSerializable, true)
                }
            }
        }

        val tvCourierRequestTime = view.findViewById<TextView>(R.id.tv_courier_request_time)
        val llCourierRequestTimeHeaders = view.findViewById<LinearLayout>(R.id.ll_courier_request_time_headers)
        val clCourierRequestTimeContent = view.findViewById<ConstraintLayout>(R.id.cl_courier_request_time_content)

        val etCourierRequestTimeFromHour = view.findViewById<EditText>(R.id.et_courier_request_time_from_hour)
        val etCourierRequestTimeFromMinute = view.findViewById<EditText>(R.id.et_courier_request_time_from_minute)
        val etCourierRequestTimeToHour = view.findViewById<EditText>(R.id.et_courier_request_time_to_hour)
        val etCourierRequestTimeToMinute = view.findViewById<EditText>(R.id.et_courier_request_time_to_minute)

        // Builds the header text followed by today's date in dd.MM.yyyy form, which is always 10
        // characters. The androidx set operator uses the range's first and last values as start
        // and end. So length-10..length marks exactly the date: a 9-character header gives a
        // 19-character string and a span from 9 to 19.
        val courierRequestTimeText = "${getString(R.string.delivery_upsert_step_five_request_time_header)}${DateFormat.format("dd.MM.yyyy", Date().time)}"
        val spannableCourierRequestTimeText = SpannableStringBuilder(courierRequestTimeText)
        // Styles today's date at the end of the header
        spannableCourierRequestTimeText[spannableCourierRequestTimeText.length - 10..spannableCourierRequestTimeText.length] =
            CourierRequestDateSpan(view.context)
        tvCourierRequestTime.text = spannableCourierRequestTimeText

        val ivWipeCourierRequestTime = view.findViewById<ImageView>(R.id.iv_wipe_courier_request_time)
        ivWipeCourierRequestTime.setOnClickListener {
            // Only the inputs are cleared. requestTimeFrom and requestTimeTo in the state change
            // only when the next-step handler finds all four inputs filled.
            etCourierRequestTimeFromHour.setText("")
            etCourierRequestTimeFromMinute.setText("")
            etCourierRequestTimeToHour.setText("")
            etCourierRequestTimeToMinute.setText("")

            functionalities.hideKeyboard(activity, view)
        }

        // One DeliveriesViewModel per view. Its results come back through calculateMutableData and
        // validateMutableData, which are observed below.
        deliveriesViewModel = DeliveriesViewModel(view.context)

        // Each price request from the shared view model is passed to calculate, and its outcome
        // arrives in calculateMutableData.
        deliveryUpsertActivityCommunicatorViewModel.calculateDeliveryPriceMutableLiveData.observe(viewLifecycleOwner) {
            deliveriesViewModel.calculate(it)
        }

        // Each validation request is passed to validate. The same data decides whether the courier
        // time section is shown: only when step two data exists and its type is DOOR. Otherwise
        // the section is hidden, and the next-step handler then skips saving the times.
        deliveryUpsertActivityCommunicatorViewModel.validateDeliveryDataMutableLiveData.observe(viewLifecycleOwner) {
            deliveriesViewModel.validate(it)

            if (it.stepTwoParametersDataSerializable != null
                    && it.stepTwoParametersDataSerializable?.type == DeliveriesParticipantTypeEnum.DOOR) {
                tvCourierRequestTime.visibility = View.VISIBLE
                llCourierRequestTimeHeaders.visibility = View.VISIBLE
                clCourierRequestTimeContent.visibility = View.VISIBLE
            } else {
                tvCourierRequestTime.visibility = View.GONE
                llCourierRequestTimeHeaders.visibility = View.GONE
                clCourierRequestTimeContent.visibility = View.GONE
            }
        }

        // first holds the total price and second an error message. Example: a total whose text is
        // "12.5" is parsed to 12.5f. It is shown as "12.5" followed by the currency shorthand, and
        // copied to receiverShareSum when the receiver pays. An emission with neither part set
        // changes nothing.
        deliveriesViewModel.calculateMutableData.observe(context as LifecycleOwner) {
            if (it.first != null) {
                val totalAmount = it.first.toString()
                stepFiveParametersDataSerializable.totalAmount = totalAmount.toFloat()

                if (stepFiveParametersDataSerializable.payer == PayerTypeEnum.RECEIVER) {
                    stepFiveParametersDataSerializable.receiverShareSum = stepFiveParametersDataSerializable.totalAmount
                }

                tvEcontFinalPrice.text = "$totalAmount${view.context.getString(R.string.currency_shorthand)}"

                // Marks that a price exists and clears any stored calculation error, so the
                // next-step handler no longer blocks on the price.
                isDataCalculatedAtLeastOnce = true
                dataCalculationError = ""
            } else {
                if (it.second != null) {
                    dataCalculationError = it.second!!

                    // Each failure adds a new bottom feedback fragment to the bottom navigation
                    // container of the activity.
                    activity.supportFragmentManager.beginTransaction()
                            .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(dataCalculationError))
                            .commit()
                }
            }
        }

        // first carries the validation outcome and second an error message. A later successful
        // emission updates isDataValidated but keeps any earlier dataValidationError text.
        deliveriesViewModel.validateMutableData.observe(context as LifecycleOwner) {
            if (it.first != null) {
                isDataValidated = it.first!!
            } else {
                if (it.second != null) {
                    dataValidationError = it.second!!

                    activity.supportFragmentManager.beginTransaction()
                            .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(dataValidationError))
                            .commit()
                }
            }
        }

        val llNextStepButtonFive = view.findViewById<LinearLayout>(R.id.ll_next_step_button_five)

        // Gathers the invoice data, checks the price and validation state, saves the courier time
        // window and then pushes the state with the extra flag.
        llNextStepButtonFive.setOnClickListener {
            // Invoice and packing list values are kept only while the department-number section is
            // visible. Otherwise all five fields are set to null, so hidden input is never sent.
            if (llEcontAgreementDepartmentNumberEdgeCase.isVisible) {
                stepFiveParametersDataSerializable.invoiceNumber = etInvoiceNumber.text.toString()
                // An empty or non-numeric date part becomes null; for example "7" gives 7, while
                // "" or "7a" gives null.
                stepFiveParametersDataSerializable.invoiceDay = etInvoiceDay.text.toString().toIntOrNull()
                stepFiveParametersDataSerializable.invoiceMonth = etInvoiceMonth.text.toString().toIntOrNull()
                stepFiveParametersDataSerializable.invoiceYear = etInvoiceYear.text.toString().toIntOrNull()

                // Rebuilt from the current inputs on every click, in packingListContent order. A
                // count that does not parse, such as "" or "3a", is stored as 0.
                val packingList = arrayListOf<Triple<String, String, Triple<String, Int, String>>>()

                for (i in 0 until packingListContent.size) {
                    packingList.add(
                        Triple(
                            view.findViewById<EditText>(packingListContent[i].first).text.toString(),
                            view.findViewById<EditText>(packingListContent[i].second).text.toString(),

                            Triple(
                                view.findViewById<EditText>(packingListContent[i].third.first).text.toString(),
                                if (view.findViewById<EditText>(packingListContent[i].third.second).text.toString().toIntOrNull() != null) view.findViewById<EditText>(packingListContent[i].third.second).text.toString().toInt() else 0,
                                view.findViewById<EditText>(packingListContent[i].third.third).text.toString()
                            )
                        )
                    )
                }

                stepFiveParametersDataSerializable.packingList = packingList
            } else {
                stepFiveParametersDataSerializable.invoiceNumber = null
                stepFiveParametersDataSerializable.invoiceDay = null
                stepFiveParametersDataSerializable.invoiceMonth = null
                stepFiveParametersDataSerializable.invoiceYear = null
                stepFiveParametersDataSerializable.packingList = null
            }

            // Progress stops when no price was ever calculated, or when validation is false and a
            // message is stored. Example: the price is known and validation returned false with no
            // message, or has not answered yet. Both sides of the condition are then false, so the
            // step goes on.
            if ((!isDataValidated && dataValidationError.isNotEmpty()) || !isDataCalculatedAtLeastOnce) {
                // A missing price takes priority. The calculation error is shown if there is one,
                // otherwise a default "not calculated" text.
                if (!isDataCalculatedAtLeastOnce) {
                    activity.supportFragmentManager.beginTransaction()
                            .add(
                                R.id.fcv_bottom_navigation,
                                BottomFeedbackFragment.newInstance(dataCalculationError.ifEmpty { view.context.getString(R.string.delivery_upsert_step_five_total_price_not_calculated) })
                            )
                            .commit()
                } else {
                    activity.supportFragmentManager.beginTransaction()
                            .add(
                                R.id.fcv_bottom_navigation,
                                BottomFeedbackFragment.newInstance(dataValidationError)
                            )
                            .commit()
                }
            } else {
                errorBox.visibility = View.GONE

                // Times are saved only when the section is visible and all four inputs are
                // non-empty. Hour and minute are joined with the colon resource, which matches the
                // split in StepParametersHandler. If any input is empty, the state keeps its
                // previous values.
                if (clCourierRequestTimeContent.isVisible) {
                    if (etCourierRequestTimeFromHour.text.isNotEmpty()) {
                        if (etCourierRequestTimeFromMinute.text.isNotEmpty()) {
                            if (etCourierRequestTimeToHour.text.isNotEmpty()) {
                                if (etCourierRequestTimeToMinute.text.isNotEmpty()) {
                                    val colon = view.context.getString(R.string.delivery_upsert_colon)

                                    stepFiveParametersDataSerializable.requestTimeFrom = "${etCourierRequestTimeFromHour.text}${colon}${etCourierRequestTimeFromMinute.text}"
                                    stepFiveParametersDataSerializable.requestTimeTo = "${etCourierRequestTimeToHour.text}${colon}${etCourierRequestTimeToMinute.text}"
                                }
                            }
                        }
                    }
                }

                // Pushes with the extra true flag, as agreement removal does. The other edits use
                // the single-argument form.
                deliveryUpsertActivityCommunicatorViewModel.updateStepFiveParameters(stepFiveParametersDataSerializable, true)
            }
        }

        val ivWipeDeclaredValue = view.findViewById<ImageView>(R.id.iv_wipe_declared_value)
        // Setting empty text triggers the declared value watcher, which sets declaredValue to null
        // and schedules a new push.
        ivWipeDeclaredValue.setOnClickListener {
            etDeclaredValue.setText("")

            functionalities.hideKeyboard(activity, view)
        }

        val ivWipeCashOnDeliveryValue = view.findViewById<ImageView>(R.id.iv_wipe_cash_on_delivery_value)
        // Setting empty text triggers the cash-on-delivery watcher, which also disables and
        // unchecks the agreement switch.
        ivWipeCashOnDeliveryValue.setOnClickListener {
            etCashOnDeliveryValue.setText("")

            functionalities.hideKeyboard(activity, view)
        }

        // The three payer switches. Each observer below builds a handler that, when its own switch
        // becomes checked, unchecks the other two and resets the payer-dependent state.
        val bsccvPayerReceiver = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_payer_receiver)
        val bsccvPayerSender = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_payer_sender)
        val bsccvPayerCustom = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_payer_custom)

        // A new handler object is built for every emission. It keeps no state between calls, so
        // this costs only the allocation.
        bsccvPayerReceiver.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(context as LifecycleOwner) {
            PayerReceiverCheckedHandler(
                bsccvPayerSender,
                bsccvPayerCustom,
                bsccvPayerReceiver,
                this,
                functionalities,
                activity,
                view
            ).invoke(it)
        }

        bsccvPayerSender.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(context as LifecycleOwner) {
            PayerSenderCheckedHandler(
                bsccvPayerReceiver,
                bsccvPayerCustom,
                bsccvPayerSender,
                this,
                functionalities,
                activity,
                view
            ).invoke(it)
        }

        bsccvPayerCustom.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(context as LifecycleOwner) {
            PayerCustomCheckedHandler(
                bsccvPayerReceiver,
                bsccvPayerSender,
                bsccvPayerCustom,
                this,
                functionalities,
                activity,
                view
            ).invoke(it)
        }

        // Every emission writes smsNotification and pushes the state at once, with no delay.
        bsccvSmsNotifications.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(context as LifecycleOwner) {
            stepFiveParametersDataSerializable.smsNotification = it
            deliveryUpsertActivityCommunicatorViewModel.updateStepFiveParameters(stepFiveParametersDataSerializable)

            functionalities.hideKeyboard(activity, view)
        }
        
        // One Timer per watcher, held in a local that the watcher captures. It is replaced on
        // every keystroke, so only the task from the last keystroke runs.
        var cashOnDeliveryTimer: Timer? = null
        etCashOnDeliveryValue.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                deliveryUpsertActivityCommunicatorViewModel.defineLabelAsNeutral(tvCashOnDeliveryValue)
                // The value is stored right away even though the push waits. For example "12.5"
                // gives 12.5f, while "" or text that is not a float gives null.
                stepFiveParametersDataSerializable.cashOnDeliveryValue = s.toString().toFloatOrNull()

                // Debounce: the change is applied one second after the last keystroke
                cashOnDeliveryTimer?.apply {
                    // Cancelling the previous Timer discards its pending task and ends its thread.
                    // A new Timer is created because a cancelled one cannot schedule again.
                    cancel()
                    purge()
                }
                cashOnDeliveryTimer = Timer()
                cashOnDeliveryTimer!!.schedule(CashOnDeliveryTimerTask(this@DeliveryUpsertStepFiveFragment), 1000)

                // The agreement switch stays usable only while the field parses to a number. An
                // empty or unparsable value disables it and unchecks it.
                if (stepFiveParametersDataSerializable.cashOnDeliveryValue != null) {
                    bsccvDeliveryAgreement.setAllowOnCheckedChangeListenerNotification(true)
                    bsccvDeliveryAgreement.setClickableAndFocusableState(true)
                } else {
                    bsccvDeliveryAgreement.setAllowOnCheckedChangeListenerNotification(false)
                    bsccvDeliveryAgreement.setClickableAndFocusableState(false)
                    bsccvDeliveryAgreement.uncheck {}
                }
            }

            override fun afterTextChanged(s: Editable?) { }
        })
        
        var declaredValueTimer: Timer? = null
        etDeclaredValue.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            // Same parse and one-second delay as the cash-on-delivery watcher, but with no effect
            // on the agreement switch.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                deliveryUpsertActivityCommunicatorViewModel.defineLabelAsNeutral(tvDeclaredValue)
                stepFiveParametersDataSerializable.declaredValue = s.toString().toFloatOrNull()

                // Debounce: the change is applied one second after the last keystroke
                declaredValueTimer?.apply {
                    cancel()
                    purge()
                }
                declaredValueTimer = Timer()
                declaredValueTimer!!.schedule(DeclaredValueTimerTask(this@DeliveryUpsertStepFiveFragment), 1000)
            }

            override fun afterTextChanged(s: Editable?) { }
        })

        sbPayerCustom.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) { }

            override fun onStartTrackingTouch(seekBar: SeekBar) { }

            // The split is computed only when the user releases the thumb; intermediate progress
            // values are ignored.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Without a calculated total the release returns early and changes nothing.
                // Example: a total of 25.0 gives 0.25 per percent; at progress 40 the seller pays
                // 10.00 and the buyer 15.00. The two add up to the total as long as progress stays
                // within 0..100.
                val percentage = (stepFiveParametersDataSerializable.totalAmount ?: return) / 100.0

                val sellerAmountToPay = sbPayerCustom.progress * percentage
                // Locale.US keeps a dot as the decimal separator whatever the device locale is.
                val sellerAmountToPayString = String.format(Locale.US, "%.2f", sellerAmountToPay)
                tvSellerAmountToPay.text = sellerAmountToPayString + view.context.getString(R.string.currency_shorthand)

                val buyerAmountToPay = ((100 - sbPayerCustom.progress) * percentage).toFloat()
                val buyerAmountToPayString = String.format(Locale.US, "%.2f", buyerAmountToPay)
                tvBuyerAmountToPay.text = buyerAmountToPayString + view.context.getString(R.string.currency_shorthand)

                // The buyer's part becomes the receiver's share and is pushed right away.
                stepFiveParametersDataSerializable.receiverShareSum = buyerAmountToPay
                deliveryUpsertActivityCommunicatorViewModel.updateStepFiveParameters(stepFiveParametersDataSerializable)

                functionalities.hideKeyboard(activity, view)
            }
        })

        // Restores the form whenever saved step data arrives. A null emission is ignored.
        deliveryUpsertActivityCommunicatorViewModel.getStepParametersMutableLiveData.observe(viewLifecycleOwner) {
            StepParametersHandler(
                etCashOnDeliveryValue,
                etDeclaredValue,
                bsccvSmsNotifications,
                view,
                bsccvDeliveryAgreement,
                this,
                etInvoiceNumber,
                etInvoiceDay,
                etInvoiceMonth,
                etInvoiceYear,
                llStepFiveInvoiceAddNewPackingElements,
                etCourierRequestTimeFromHour,
                etCourierRequestTimeFromMinute,
                etCourierRequestTimeToHour,
                etCourierRequestTimeToMinute,
                bsccvPayerSender,
                bsccvPayerCustom
            ).invoke(it ?: return@observe)
        }

        val ivWipeInvoiceNumber = view.findViewById<ImageView>(R.id.iv_wipe_delivery_upsert_step_five_invoice_number)
        ivWipeInvoiceNumber.setOnClickListener {
            etInvoiceNumber.setText("")
        }

        val ivWipeInvoiceDate = view.findViewById<ImageView>(R.id.iv_wipe_et_delivery_upsert_step_five_invoice_date)
        ivWipeInvoiceDate.setOnClickListener {
            etInvoiceDay.setText("")
            etInvoiceMonth.setText("")
            etInvoiceYear.setText("")
        }

        // Each click appends one more empty packing list row and records its input IDs.
        llStepFiveInvoiceAddNewPackingList.setOnClickListener {
            generateNewPackagingListElement(view, llStepFiveInvoiceAddNewPackingElements)
        }

        // Any emission scrolls the form back to its top.
        deliveryUpsertActivityCommunicatorViewModel.triggerScrollToTopMutableLiveData.observe(viewLifecycleOwner) {
            ScrollToTopHandler(scrollView).invoke(it)
        }
    }

    /**
     * Applies a payer change to state and labels, then pushes the state. Example with a total of
     * 25.0: CUSTOM shows the split section and sets receiverShareSum to 25.0, with the buyer label
     * showing the total plus the currency shorthand. SENDER sets it to 0 and shows the placeholder
     * text in both labels. Every call resets the seek bar to 0.
     */
    fun resetOptionsBasedOnPayerTypeChange(payerTypeEnum: PayerTypeEnum) {
        clPayerCustomWrapper.isVisible = payerTypeEnum == PayerTypeEnum.CUSTOM

        stepFiveParametersDataSerializable.payer = payerTypeEnum

        stepFiveParametersDataSerializable.receiverShareSum = if (payerTypeEnum != PayerTypeEnum.SENDER) stepFiveParametersDataSerializable.totalAmount else 0.toFloat()

        sbPayerCustom.progress = 0
        tvSellerAmountToPay.text = currentContext.getString(R.string.delivery_upsert_step_five_payer_custom_buyer_and_sender_price_text)
        tvBuyerAmountToPay.text = if (payerTypeEnum != PayerTypeEnum.SENDER) "${stepFiveParametersDataSerializable.totalAmount}${currentContext.getString(R.string.currency_shorthand)}" else currentContext.getString(R.string.delivery_upsert_step_five_payer_custom_buyer_and_sender_price_text)

        deliveryUpsertActivityCommunicatorViewModel.updateStepFiveParameters(stepFiveParametersDataSerializable)
    }

    /**
     * Links one agreement login fragment's result to this step. Each time the agreement switch is
     * checked, a new login fragment is created and this adds one more observer for it.
     */
    fun loadDeliveryUpsertStepFiveEcontLoginFragmentObservers(
        currentContext: Context,
        deliveryUpsertStepFiveEcontLoginFragment: DeliveryUpsertStepFiveEcontLoginFragment,
        bsccvDeliveryAgreement: BazaarSwitchCompatCheckboxView
    ) {

        // The host activity is the lifecycle owner here, so this observer is not tied to this
        // fragment's view.
        deliveryUpsertStepFiveEcontLoginFragment.communicatorViewModel.econtAgreementSelectionMutableLiveData.observe(context as LifecycleOwner) {
            if (it != null) {
                // A selection stores its number, and its isDepartmentNumberDefined flag shows or
                // hides the invoice and packing list section.
                stepFiveParametersDataSerializable.agreementNumber = it.number

                llEcontAgreementDepartmentNumberEdgeCase.isVisible = it.isDepartmentNumberDefined

                val s = currentContext.getString(R.string.delivery_upsert_step_five_chosen_delivery_agreement) +
                        stepFiveParametersDataSerializable.agreementNumber
                val ss = SpannableStringBuilder(s)
                // Styles the last 8 characters of the label
                ss.setSpan(EcontAgreementNumberSpan(currentContext), s.length - 8, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                bsccvDeliveryAgreement.findViewById<TextView>(R.id.tv_switch_compat_label).text = ss
            } else {
                // A null selection clears the number and puts back the plain agreement label.
                stepFiveParametersDataSerializable.agreementNumber = null

                bsccvDeliveryAgreement.findViewById<TextView>(R.id.tv_switch_compat_label).text = currentContext.getString(R.string.delivery_upsert_step_five_delivery_agreement)
            }

            // Pushes the state for both a selection and a clearing.
            deliveryUpsertActivityCommunicatorViewModel.updateStepFiveParameters(stepFiveParametersDataSerializable)
        }
    }

    /**
     * Builds a new packing list entry (inventory number, description, weight, count and price inputs)
     * and registers the IDs of its inputs in [packingListContent].
     */
    fun generateNewPackagingListElement(
        view: View,
        llStepFiveInvoiceAddNewPackingElements: LinearLayout
    ) {
        // Converts dp to pixels for the current density, truncating the result. At density 2.0:
        // 5dp is 10px, 10dp is 20px, 20dp is 40px and 30dp is 60px. At density 1.5, 5dp gives 7.5,
        // which becomes 7.
        val fiveDpBottomMargin: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, resources.displayMetrics).toInt()
        val tenDpDefaultPadding: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, resources.displayMetrics).toInt()
        val twentyDpCrossImageWidth: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20F, resources.displayMetrics).toInt()
        val thirtyDpCrossImageMargin: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30F, resources.displayMetrics).toInt()

        // The outer vertical container holds three rows and a dashed separator. It is added to the
        // given list container as one block.
        val rootElement = LinearLayout(view.context)
        rootElement.orientation = LinearLayout.VERTICAL
        rootElement.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        val rootElementFirstLine = ConstraintLayout(view.context)
        rootElementFirstLine.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        // The rows and their children get generated IDs because ConstraintSet links views by ID,
        // and each row is itself the target of its children's links.
        rootElementFirstLine.id =
            View.generateViewId()

        val etStepFiveInvoiceAddNewPackingListInventoryNumber = EditText(view.context)
        etStepFiveInvoiceAddNewPackingListInventoryNumber.id =
            View.generateViewId()
        etStepFiveInvoiceAddNewPackingListInventoryNumber.hint =
            view.context.getString(R.string.delivery_upsert_step_five_invoice_add_new_packing_inventory_number)
        // Uses the 20dp value for horizontal padding and 10dp for vertical padding, the same as on
        // the other inputs of the row.
        etStepFiveInvoiceAddNewPackingListInventoryNumber.setPadding(
            twentyDpCrossImageWidth,
            tenDpDefaultPadding,
            twentyDpCrossImageWidth,
            tenDpDefaultPadding
        )
        etStepFiveInvoiceAddNewPackingListInventoryNumber.background =
            ContextCompat.getDrawable(
                currentContext,
                R.drawable.background_circle_gray_5
            )
        // Full width minus a 30dp end margin, which leaves room for the 20dp clear icon linked to
        // the row's right edge.
        etStepFiveInvoiceAddNewPackingListInventoryNumber.layoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd =
                    thirtyDpCrossImageMargin
                topMargin =
                    tenDpDefaultPadding
            }
        rootElementFirstLine.addView(
            etStepFiveInvoiceAddNewPackingListInventoryNumber
        )

        val ivStepFiveInvoiceAddNewPackingElementsInventoryNumberEntityCross = ImageView(view.context)
        ivStepFiveInvoiceAddNewPackingElementsInventoryNumberEntityCross.layoutParams =
            ConstraintLayout.LayoutParams(
                twentyDpCrossImageWidth,
                twentyDpCrossImageWidth
            ).apply {
                topMargin =
                    tenDpDefaultPadding
            }
        ivStepFiveInvoiceAddNewPackingElementsInventoryNumberEntityCross.setImageResource(R.drawable.ic_cross_gray_3)
        ivStepFiveInvoiceAddNewPackingElementsInventoryNumberEntityCross.id =
            View.generateViewId()
        // Each clear icon empties only the input or inputs of its own row.
        ivStepFiveInvoiceAddNewPackingElementsInventoryNumberEntityCross.setOnClickListener {
            etStepFiveInvoiceAddNewPackingListInventoryNumber.setText("")
        }
        rootElementFirstLine.addView(
            ivStepFiveInvoiceAddNewPackingElementsInventoryNumberEntityCross
        )

        rootElement.addView(rootElementFirstLine)

        val rootElementSecondLine = ConstraintLayout(view.context)
        rootElementSecondLine.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        rootElementSecondLine.id =
            View.generateViewId()

        val etStepFiveInvoiceAddNewPackingListDescription = EditText(view.context)
        etStepFiveInvoiceAddNewPackingListDescription.id =
            View.generateViewId()
        etStepFiveInvoiceAddNewPackingListDescription.hint =
            view.context.getString(R.string.delivery_upsert_step_five_invoice_add_new_packing_description)
        etStepFiveInvoiceAddNewPackingListDescription.setPadding(
            twentyDpCrossImageWidth,
            tenDpDefaultPadding,
            twentyDpCrossImageWidth,
            tenDpDefaultPadding
        )
        etStepFiveInvoiceAddNewPackingListDescription.background =
            ContextCompat.getDrawable(
                currentContext,
                R.drawable.background_circle_gray_5
            )
        etStepFiveInvoiceAddNewPackingListDescription.layoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd =
                    thirtyDpCrossImageMargin
                topMargin =
                    tenDpDefaultPadding
            }
        rootElementSecondLine.addView(
            etStepFiveInvoiceAddNewPackingListDescription
        )

        val ivStepFiveInvoiceAddNewPackingListDescriptionEntityCross = ImageView(view.context)
        ivStepFiveInvoiceAddNewPackingListDescriptionEntityCross.layoutParams =
            ConstraintLayout.LayoutParams(
                twentyDpCrossImageWidth,
                twentyDpCrossImageWidth
            ).apply {
                topMargin =
                    tenDpDefaultPadding
            }
        ivStepFiveInvoiceAddNewPackingListDescriptionEntityCross.setImageResource(R.drawable.ic_cross_gray_3)
        ivStepFiveInvoiceAddNewPackingListDescriptionEntityCross.id =
            View.generateViewId()
        ivStepFiveInvoiceAddNewPackingListDescriptionEntityCross.setOnClickListener {
            etStepFiveInvoiceAddNewPackingListDescription.setText("")
        }
        rootElementSecondLine.addView(
            ivStepFiveInvoiceAddNewPackingListDescriptionEntityCross
        )

        rootElement.addView(rootElementSecondLine)

        val rootElementThirdLine = ConstraintLayout(view.context)
        rootElementThirdLine.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        rootElementThirdLine.id =
            View.generateViewId()

        val llStepFiveInvoiceAddNewPackingListElementsElements = LinearLayout(view.context)
        llStepFiveInvoiceAddNewPackingListElementsElements.layoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd =
                    thirtyDpCrossImageMargin
                topMargin =
                    tenDpDefaultPadding
            }
        // The weights 32+1+32+1+32 add up to 98 of the declared sum of 100. Each input takes 32%
        // of the width, each filler 1%, and 2% stays empty at the end.
        llStepFiveInvoiceAddNewPackingListElementsElements.weightSum =
            100.toFloat()
        llStepFiveInvoiceAddNewPackingListElementsElements.id =
            View.generateViewId()

        val llStepFiveInvoiceAddNewPackingListElementsElementsValueOne = LinearLayout(view.context)
        llStepFiveInvoiceAddNewPackingListElementsElementsValueOne.layoutParams =
            LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply {
                weight = 32f
            }

        val etStepFiveInvoiceAddNewPackingListElementsElementsValueOne = EditText(view.context)
        etStepFiveInvoiceAddNewPackingListElementsElementsValueOne.id =
            View.generateViewId()
        etStepFiveInvoiceAddNewPackingListElementsElementsValueOne.hint =
            view.context.getString(R.string.delivery_upsert_step_five_invoice_add_new_packing_weight)
        etStepFiveInvoiceAddNewPackingListElementsElementsValueOne.background =
            ContextCompat.getDrawable(
                currentContext,
                R.drawable.background_circle_gray_5
            )
        etStepFiveInvoiceAddNewPackingListElementsElementsValueOne.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        etStepFiveInvoiceAddNewPackingListElementsElementsValueOne.setPadding(
            twentyDpCrossImageWidth,
            tenDpDefaultPadding,
            twentyDpCrossImageWidth,
            tenDpDefaultPadding
        )
        llStepFiveInvoiceAddNewPackingListElementsElementsValueOne.addView(
            etStepFiveInvoiceAddNewPackingListElementsElementsValueOne
        )
        llStepFiveInvoiceAddNewPackingListElementsElements.addView(
            llStepFiveInvoiceAddNewPackingListElementsElementsValueOne
        )

        val llStepFiveInvoiceAddNewPackingListElementsElementsValueOneFiller = LinearLayout(view.context)
        llStepFiveInvoiceAddNewPackingListElementsElementsValueOneFiller.layoutParams =
            LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply {
                weight = 1f
            }
        llStepFiveInvoiceAddNewPackingListElementsElements.addView(
            llStepFiveInvoiceAddNewPackingListElementsElementsValueOneFiller
        )

        val llStepFiveInvoiceAddNewPackingListElementsElementsValueTwo = LinearLayout(view.context)
        llStepFiveInvoiceAddNewPackingListElementsElementsValueTwo.layoutParams =
            LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply {
                weight = 32f
            }

        val etStepFiveInvoiceAddNewPackingListElementsElementsValueTwo = EditText(view.context)
        etStepFiveInvoiceAddNewPackingListElementsElementsValueTwo.id =
            View.generateViewId()
        etStepFiveInvoiceAddNewPackingListElementsElementsValueTwo.hint =
            view.context.getString(R.string.delivery_upsert_step_five_invoice_add_new_packing_count)
        etStepFiveInvoiceAddNewPackingListElementsElementsValueTwo.background =
            ContextCompat.getDrawable(
                currentContext,
                R.drawable.background_circle_gray_5
            )
        etStepFiveInvoiceAddNewPackingListElementsElementsValueTwo.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        // The count accepts digits only. The next-step parse therefore fails only on empty text,
        // and that is stored as 0.
        etStepFiveInvoiceAddNewPackingListElementsElementsValueTwo.inputType =
            InputType.TYPE_CLASS_NUMBER
        etStepFiveInvoiceAddNewPackingListElementsElementsValueTwo.keyListener =
            DigitsKeyListener.getInstance("0123456789")
        etStepFiveInvoiceAddNewPackingListElementsElementsValueTwo.setPadding(
            twentyDpCrossImageWidth,
            tenDpDefaultPadding,
            twentyDpCrossImageWidth,
            tenDpDefaultPadding
        )
        llStepFiveInvoiceAddNewPackingListElementsElementsValueTwo.addView(
            etStepFiveInvoiceAddNewPackingListElementsElementsValueTwo
        )
        llStepFiveInvoiceAddNewPackingListElementsElements.addView(
            llStepFiveInvoiceAddNewPackingListElementsElementsValueTwo
        )

        val llStepFiveInvoiceAddNewPackingListElementsElementsValueTwoFiller = LinearLayout(view.context)
        llStepFiveInvoiceAddNewPackingListElementsElementsValueTwoFiller.layoutParams =
            LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply {
                weight = 1f
            }
        llStepFiveInvoiceAddNewPackingListElementsElements.addView(
            llStepFiveInvoiceAddNewPackingListElementsElementsValueTwoFiller
        )

        val llStepFiveInvoiceAddNewPackingListElementsElementsValueThree = LinearLayout(view.context)
        llStepFiveInvoiceAddNewPackingListElementsElementsValueThree.layoutParams =
            LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply {
                weight = 32f
            }

        val etStepFiveInvoiceAddNewPackingListElementsElementsValueThree = EditText(view.context)
        etStepFiveInvoiceAddNewPackingListElementsElementsValueThree.id =
            View.generateViewId()
        etStepFiveInvoiceAddNewPackingListElementsElementsValueThree.hint =
            view.context.getString(R.string.delivery_upsert_step_five_invoice_add_new_packing_price)
        etStepFiveInvoiceAddNewPackingListElementsElementsValueThree.background =
            ContextCompat.getDrawable(
                currentContext,
                R.drawable.background_circle_gray_5
            )
        etStepFiveInvoiceAddNewPackingListElementsElementsValueThree.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        etStepFiveInvoiceAddNewPackingListElementsElementsValueThree.setPadding(
            twentyDpCrossImageWidth,
            tenDpDefaultPadding,
            twentyDpCrossImageWidth,
            tenDpDefaultPadding
        )
        llStepFiveInvoiceAddNewPackingListElementsElementsValueThree.addView(
            etStepFiveInvoiceAddNewPackingListElementsElementsValueThree
        )
        llStepFiveInvoiceAddNewPackingListElementsElements.addView(
            llStepFiveInvoiceAddNewPackingListElementsElementsValueThree
        )
        rootElementThirdLine.addView(
            llStepFiveInvoiceAddNewPackingListElementsElements
        )

        val ivStepFiveInvoiceAddNewPackingListElementsEntityCross = ImageView(view.context)
        ivStepFiveInvoiceAddNewPackingListElementsEntityCross.layoutParams =
            ConstraintLayout.LayoutParams(
                twentyDpCrossImageWidth,
                twentyDpCrossImageWidth
            ).apply {
                topMargin =
                    tenDpDefaultPadding
            }
        ivStepFiveInvoiceAddNewPackingListElementsEntityCross.setImageResource(R.drawable.ic_cross_gray_3)
        ivStepFiveInvoiceAddNewPackingListElementsEntityCross.id =
            View.generateViewId()
        // The third row's icon clears weight, count and price together.
        ivStepFiveInvoiceAddNewPackingListElementsEntityCross.setOnClickListener {
            etStepFiveInvoiceAddNewPackingListElementsElementsValueOne.setText("")
            etStepFiveInvoiceAddNewPackingListElementsElementsValueTwo.setText("")
            etStepFiveInvoiceAddNewPackingListElementsElementsValueThree.setText("")
        }
        rootElementThirdLine.addView(
            ivStepFiveInvoiceAddNewPackingListElementsEntityCross
        )

        rootElement.addView(rootElementThirdLine)

        val dashedSeparator = ImageView(view.context)
        dashedSeparator.setImageResource(R.drawable.background_dashes_gray)
        dashedSeparator.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            fiveDpBottomMargin
        ).apply {
            topMargin =
                twentyDpCrossImageWidth
            bottomMargin =
                tenDpDefaultPadding
        }
        rootElement.addView(dashedSeparator)

        // The block is attached before the ConstraintSets are built, with every child already
        // added to its row, so that clone can read each row's children.
        llStepFiveInvoiceAddNewPackingElements.addView(rootElement)

        // In each row, the input is linked to all four row edges and the clear icon to top, bottom
        // and right. The icon therefore sits vertically centered at the right end, over the
        // input's end margin.
        ConstraintSet()
            .apply {
                clone(rootElementFirstLine)

                connect(
                    etStepFiveInvoiceAddNewPackingListInventoryNumber.id,
                    ConstraintSet.TOP,
                    rootElementFirstLine.id,
                    ConstraintSet.TOP
                )
                connect(
                    etStepFiveInvoiceAddNewPackingListInventoryNumber.id,
                    ConstraintSet.LEFT,
                    rootElementFirstLine.id,
                    ConstraintSet.LEFT
                )
                connect(
                    etStepFiveInvoiceAddNewPackingListInventoryNumber.id,
                    ConstraintSet.BOTTOM,
                    rootElementFirstLine.id,
                    ConstraintSet.BOTTOM
                )
                connect(
                    etStepFiveInvoiceAddNewPackingListInventoryNumber.id,
                    ConstraintSet.RIGHT,
                    rootElementFirstLine.id,
                    ConstraintSet.RIGHT
                )

                connect(
                    ivStepFiveInvoiceAddNewPackingElementsInventoryNumberEntityCross.id,
                    ConstraintSet.TOP,
                    rootElementFirstLine.id,
                    ConstraintSet.TOP
                )
                connect(
                    ivStepFiveInvoiceAddNewPackingElementsInventoryNumberEntityCross.id,
                    ConstraintSet.BOTTOM,
                    rootElementFirstLine.id,
                    ConstraintSet.BOTTOM
                )
                connect(
                    ivStepFiveInvoiceAddNewPackingElementsInventoryNumberEntityCross.id,
                    ConstraintSet.RIGHT,
                    rootElementFirstLine.id,
                    ConstraintSet.RIGHT
                )

                applyTo(rootElementFirstLine)
            }
            .also {
                // A second ConstraintSet applies the same layout to the description row.
                ConstraintSet()
                    .apply {
                        clone(rootElementSecondLine)

                        connect(
                            etStepFiveInvoiceAddNewPackingListDescription.id,
                            ConstraintSet.TOP,
                            rootElementSecondLine.id,
                            ConstraintSet.TOP
                        )
                        connect(
                            etStepFiveInvoiceAddNewPackingListDescription.id,
                            ConstraintSet.LEFT,
                            rootElementSecondLine.id,
                            ConstraintSet.LEFT
                        )
                        connect(
                            etStepFiveInvoiceAddNewPackingListDescription.id,
                            ConstraintSet.BOTTOM,
                            rootElementSecondLine.id,
                            ConstraintSet.BOTTOM
                        )
                        connect(
                            etStepFiveInvoiceAddNewPackingListDescription.id,
                            ConstraintSet.RIGHT,
                            rootElementSecondLine.id,
                            ConstraintSet.RIGHT
                        )

                        connect(
                            ivStepFiveInvoiceAddNewPackingListDescriptionEntityCross.id,
                            ConstraintSet.TOP,
                            rootElementSecondLine.id,
                            ConstraintSet.TOP
                        )
                        connect(
                            ivStepFiveInvoiceAddNewPackingListDescriptionEntityCross.id,
                            ConstraintSet.BOTTOM,
                            rootElementSecondLine.id,
                            ConstraintSet.BOTTOM
                        )
                        connect(
                            ivStepFiveInvoiceAddNewPackingListDescriptionEntityCross.id,
                            ConstraintSet.RIGHT,
                            rootElementSecondLine.id,
                            ConstraintSet.RIGHT
                        )

                        applyTo(rootElementSecondLine)
                    }
                    .also { constraintSet ->
                        constraintSet.clone(rootElementThirdLine)
                        // The second ConstraintSet object is cloned again, this time from the
                        // third row. That replaces its description-row constraints before the
                        // third row's links are added and applied.
                        constraintSet
                            .apply {
                                connect(
                                    llStepFiveInvoiceAddNewPackingListElementsElements.id,
                                    ConstraintSet.TOP,
                                    rootElementThirdLine.id,
                                    ConstraintSet.TOP
                                )
                                connect(
                                    llStepFiveInvoiceAddNewPackingListElementsElements.id,
                                    ConstraintSet.LEFT,
                                    rootElementThirdLine.id,
                                    ConstraintSet.LEFT
                                )
                                connect(
                                    llStepFiveInvoiceAddNewPackingListElementsElements.id,
                                    ConstraintSet.BOTTOM,
                                    rootElementThirdLine.id,
                                    ConstraintSet.BOTTOM
                                )
                                connect(
                                    llStepFiveInvoiceAddNewPackingListElementsElements.id,
                                    ConstraintSet.RIGHT,
                                    rootElementThirdLine.id,
                                    ConstraintSet.RIGHT
                                )

                                connect(
                                    ivStepFiveInvoiceAddNewPackingListElementsEntityCross.id,
                                    ConstraintSet.TOP,
                                    rootElementThirdLine.id,
                                    ConstraintSet.TOP
                                )
                                connect(
                                    ivStepFiveInvoiceAddNewPackingListElementsEntityCross.id,
                                    ConstraintSet.BOTTOM,
                                    rootElementThirdLine.id,
                                    ConstraintSet.BOTTOM
                                )
                                connect(
                                    ivStepFiveInvoiceAddNewPackingListElementsEntityCross.id,
                                    ConstraintSet.RIGHT,
                                    rootElementThirdLine.id,
                                    ConstraintSet.RIGHT
                                )

                                applyTo(rootElementThirdLine)
                            }
                    }
            }

        // The IDs are added last, after the rows are built. StepParametersHandler reads this entry
        // with last() right after calling this method.
        packingListContent.add(
            Triple(
                etStepFiveInvoiceAddNewPackingListInventoryNumber.id,
                etStepFiveInvoiceAddNewPackingListDescription.id,
                Triple(
                    etStepFiveInvoiceAddNewPackingListElementsElementsValueOne.id,
                    etStepFiveInvoiceAddNewPackingListElementsElementsValueTwo.id,
                    etStepFiveInvoiceAddNewPackingListElementsElementsValueThree.id
                )
            )
        )
    }

    companion object {

        /**
         * Creates the fragment and stores the tag under which it will later add the agreement
         * login fragment.
         */
        @JvmStatic
        fun newInstance(deliveryUpsertStepFiveEcontLoginFragmentTag: String) =
            DeliveryUpsertStepFiveFragment().apply {
                this.deliveryUpsertStepFiveEcontLoginFragmentTag = deliveryUpsertStepFiveEcontLoginFragmentTag
            }
    }
}
