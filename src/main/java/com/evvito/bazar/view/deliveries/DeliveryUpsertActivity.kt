/*
 * Runs a delivery create-or-edit wizard: five step pages in a ViewPager2 that the user cannot
 * swipe, a row of step icons and labels above them, and a confirmation screen once an order
 * succeeds. Step fragments and the top navigation talk to the activity through communicator view
 * models. The activity observes their LiveData to collect each step's finished data into its
 * fields, to move between pages and to mark labels as wrong or neutral. On the order trigger, a
 * delivery loaded by "loadingNumber" is first deleted and then ordered again once the delete
 * succeeds; otherwise it is ordered directly. Intent extras choose how the steps are prefilled,
 * and steps one to three survive recreation as JSON in the saved state.
 */
package com.evvito.bazar.view.deliveries

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.evvito.bazar.R
import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.entity.deliveries.DeliveriesMenuEnum
import com.evvito.bazar.entity.deliveries.PayerTypeEnum
import com.evvito.bazar.entity.deliveries.StepFiveParametersDataSerializable
import com.evvito.bazar.entity.deliveries.StepFourParametersData
import com.evvito.bazar.entity.deliveries.StepOneParametersDataSerializable
import com.evvito.bazar.entity.deliveries.StepTwoParametersDataSerializable
import com.evvito.bazar.entity.deliveries.StepsParametersData
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.deliveries.DeliveryUpsertStepsPagerAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericTwoFragment
import com.evvito.bazar.viewCommunicators.deliveries.DeliveryMenuFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.deliveries.DeliveryUpsertActivityCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.topNavigation.TopNavigationGenericTwoFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.DeliveriesViewModel
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.util.Locale

/**
 * Hosts the wizard and holds the collected step data that the order, price and validation calls
 * are built from.
 */
class DeliveryUpsertActivity: GenericActivity() {
    /**
     * All three communicators come from viewModels(), so they are scoped to this activity.
     * Fragments that ask for activity-scoped view models of these types get the same instances.
     */
    private val topNavigationGenericTwoFragmentCommunicatorViewModel: TopNavigationGenericTwoFragmentCommunicatorViewModel by viewModels()
    private val deliveryUpsertActivityCommunicatorViewModel: DeliveryUpsertActivityCommunicatorViewModel by viewModels()
    private val deliveryMenuFragmentCommunicatorViewModel: DeliveryMenuFragmentCommunicatorViewModel by viewModels()

    /**
     * Assigned in onCreate. changeViewPagerCurrentItem, changeHeaders and headerBackPress must not
     * run before onCreate has set these.
     */
    private lateinit var viewPager2: ViewPager2
    private lateinit var inflated: View
    private lateinit var fcvDeliveriesMenu: FragmentContainerView
    /**
     * Steps one to four stay null until their finalize LiveData emits or saved state restores
     * them. Every `!!` below assumes the earlier steps have already been finalized.
     */
    var stepOneParametersDataSerializable: StepOneParametersDataSerializable? = null
    var stepTwoParametersDataSerializable: StepTwoParametersDataSerializable? = null
    var deliveriesStepThreeParametersData: DeliveriesStepThreeParametersData? = null
    var stepFourParametersData: StepFourParametersData? = null
    /**
     * Step five starts with the RECEIVER payer type and everything else null or false. It is never
     * null, so it is passed as is wherever the full step data is assembled, and each step-five
     * update replaces it.
     */
    var stepFiveParametersDataSerializable = StepFiveParametersDataSerializable(
        PayerTypeEnum.RECEIVER, null, null, null, null, false, null, null, null, null, null, null, null, null
    )
    /**
     * Set only when a delivery was loaded through the "loadingNumber" extra. Its presence makes
     * the order trigger delete that delivery before ordering again.
     */
    private var stepsParametersData: StepsParametersData? = null

    /**
     * Both lists hold the step indicators in step order, so list index i matches pager page i for
     * i from 0 to 4. changeHeaders indexes them this way.
     */
    private var tvDeliveryCreationStepsList: ArrayList<TextView> = ArrayList()
    private var ivDeliveryCreationStepsList: ArrayList<ImageView> = ArrayList()

    /**
     * The same tag is given to the pager adapter and used by headerBackPress to find the login
     * fragment shown on the step-five page.
     */
    private val deliveryUpsertStepFiveEcontLoginFragmentTag = "deliveryUpsertStepFiveEcontLoginFragmentTag"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys must match the ones written in onSaveInstanceState. A key that is absent leaves its
        // field null.
        if (savedInstanceState != null) {
            savedInstanceState.getString("stepOneParametersData")?.also {
                stepOneParametersDataSerializable = Json.decodeFromString<StepOneParametersDataSerializable>(it)
            }
            savedInstanceState.getString("stepTwoParametersData")?.also {
                stepTwoParametersDataSerializable = Json.decodeFromString<StepTwoParametersDataSerializable>(it)
            }
            savedInstanceState.getString("deliveriesStepThreeParametersData")?.also {
                deliveriesStepThreeParametersData = Json.decodeFromString<DeliveriesStepThreeParametersData>(it)
            }
        }
        // Constructed directly rather than through a provider, so each onCreate gets a fresh
        // instance whose LiveData is observed below.
        val deliveriesViewModel: DeliveriesViewModel = DeliveriesViewModel(this@DeliveryUpsertActivity)
        val genericViewAnimations: GenericViewAnimations = GenericViewAnimations()
        // Inflates the wizard layout into the generic stub. All the inflated.findViewById lookups
        // below depend on this running first.
        val vs: ViewStub = findViewById<ViewStub>(R.id.vs_generic)
        vs.layoutResource = R.layout.activity_delivery_upsert
        inflated = vs.inflate()
        // detailsId is filled from the intent extras and passed to every order call.
        // pageProgressionIndex is a local captured by the click listeners and observers below. It
        // is not kept in saved state, so it starts again at 0 after recreation.
        var detailsId: Int? = null
        var pageProgressionIndex: Int = 0
        // Added only on first creation. After recreation the fragment manager restores these
        // fragments itself, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
        supportFragmentManager.beginTransaction().add(
            R.id.fcv_top_navigation,
            TopNavigationGenericTwoFragment.newInstance(
                getString(R.string.delivery_upsert_new_package_header),
            )
        ).commit()
        supportFragmentManager.beginTransaction().add(
            R.id.fcv_deliveries_menu,
            DeliveryMenuFragment.newInstance(
                DeliveriesMenuEnum.NEW
            )
        ).commit()
        }
        // Kept hidden until finishCreationProcess shows the menu next to the confirmation message.
        fcvDeliveriesMenu = inflated.findViewById<FragmentContainerView>(
            R.id.fcv_deliveries_menu
        ).also { it.isVisible = false }
        viewPager2 = findViewById<ViewPager2>(
            R.id.vp2_delivery_creation_steps
        )
        // With swiping off, pages change only through changeViewPagerCurrentItem, so the step
        // checks and indicator updates always run.
        viewPager2.isUserInputEnabled = false
        viewPager2.adapter = DeliveryUpsertStepsPagerAdapter(
            this,
            deliveryUpsertStepFiveEcontLoginFragmentTag
        )
        // Keeps up to six pages on each side alive, so step fragments and their input are not
        // destroyed while off screen.
        viewPager2.offscreenPageLimit = 6
        val ivDeliveryCreationStepOne: ImageView = inflated.findViewById(R.id.iv_delivery_creation_step_one)
        val ivDeliveryCreationStepTwo: ImageView = inflated.findViewById(R.id.iv_delivery_creation_step_two)
        val ivDeliveryCreationStepThree: ImageView = inflated.findViewById(R.id.iv_delivery_creation_step_three)
        val ivDeliveryCreationStepFour: ImageView = inflated.findViewById(R.id.iv_delivery_creation_step_four)
        val ivDeliveryCreationStepFive: ImageView = inflated.findViewById(R.id.iv_delivery_creation_step_five)
        val tvDeliveryCreationStepOne: TextView = inflated.findViewById(R.id.tv_delivery_creation_step_one)
        val tvDeliveryCreationStepTwo: TextView = inflated.findViewById(R.id.tv_delivery_creation_step_two)
        val tvDeliveryCreationStepThree: TextView = inflated.findViewById(R.id.tv_delivery_creation_step_three)
        val tvDeliveryCreationStepFour: TextView = inflated.findViewById(R.id.tv_delivery_creation_step_four)
        val tvDeliveryCreationStepFive: TextView = inflated.findViewById(R.id.tv_delivery_creation_step_five)
        ivDeliveryCreationStepsList = arrayListOf(
            ivDeliveryCreationStepOne,
            ivDeliveryCreationStepTwo,
            ivDeliveryCreationStepThree,
            ivDeliveryCreationStepFour,
            ivDeliveryCreationStepFive
        )
        tvDeliveryCreationStepsList = arrayListOf(
            tvDeliveryCreationStepOne,
            tvDeliveryCreationStepTwo,
            tvDeliveryCreationStepThree,
            tvDeliveryCreationStepFour,
            tvDeliveryCreationStepFive
        )
        // Step one is always reachable. Every later indicator only navigates when
        // pageProgressionIndex is at least its index, so tapping can only go back or stay put. For
        // example, from page 3, tapping step two sets the index to 1, and step three is then
        // ignored until a fragment moves the pager forward again.
        ivDeliveryCreationStepOne.setOnClickListener {
            changeViewPagerCurrentItem(0)
            pageProgressionIndex = 0
        }
        ivDeliveryCreationStepTwo.setOnClickListener {
            if (pageProgressionIndex >= 1) {
                changeViewPagerCurrentItem(1)
                pageProgressionIndex = 1
            }
        }
        ivDeliveryCreationStepThree.setOnClickListener {
            if (pageProgressionIndex >= 2) {
                changeViewPagerCurrentItem(2)
                pageProgressionIndex = 2
            }
        }
        ivDeliveryCreationStepFour.setOnClickListener {
            if (pageProgressionIndex >= 3) {
                changeViewPagerCurrentItem(3)
                pageProgressionIndex = 3
            }
        }
        ivDeliveryCreationStepFive.setOnClickListener {
            if (pageProgressionIndex >= 4) {
                changeViewPagerCurrentItem(4)
                pageProgressionIndex = 4
            }
        }
        // Labels repeat the icon listeners exactly, so the icon and the label of a step behave the
        // same.
        tvDeliveryCreationStepOne.setOnClickListener {
            changeViewPagerCurrentItem(0)
            pageProgressionIndex = 0
        }
        tvDeliveryCreationStepTwo.setOnClickListener {
            if (pageProgressionIndex >= 1) {
                changeViewPagerCurrentItem(1)
                pageProgressionIndex = 1
            }
        }
        tvDeliveryCreationStepThree.setOnClickListener {
            if (pageProgressionIndex >= 2) {
                changeViewPagerCurrentItem(2)
                pageProgressionIndex = 2
            }
        }
        tvDeliveryCreationStepFour.setOnClickListener {
            if (pageProgressionIndex >= 3) {
                changeViewPagerCurrentItem(3)
                pageProgressionIndex = 3
            }
        }
        tvDeliveryCreationStepFive.setOnClickListener {
            if (pageProgressionIndex >= 4) {
                changeViewPagerCurrentItem(4)
                pageProgressionIndex = 4
            }
        }
        // This link becomes visible only in finishCreationProcess. It starts a fresh wizard while
        // this finished instance stays on the back stack.
        inflated.findViewById<LinearLayout>(
            R.id.ll_new_delivery_creation
        ).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    DeliveryUpsertActivity::class.java
                )
            )
        }
        // A forced back from the top navigation closes the activity at once, while the header back
        // arrow steps back through the pages like the system back button.
        topNavigationGenericTwoFragmentCommunicatorViewModel.triggerForceBackPressMutableLiveData.observe(this) {
            forceBackPress()
        }
        topNavigationGenericTwoFragmentCommunicatorViewModel.triggerHeaderBackPressMutableLiveData.observe(this) {
            headerBackPress()
        }
        // Fragments post a label view here. Incorrect turns it red and starts a repeating vibrate
        // animation, and neutral stops the animation and restores gray. A null view is ignored.
        deliveryUpsertActivityCommunicatorViewModel.defineLabelAsIncorrectMutableLiveData.observe(
            this,
            Observer {
                it?.also {
                    it.setTextColor(ContextCompat.getColor(this, R.color.red))
                    it.startAnimation(genericViewAnimations.initRepetitiveVibrateAnimation())
                }
            }
        )
        deliveryUpsertActivityCommunicatorViewModel.defineLabelAsNeutralMutableLiveData.observe(
            this,
            Observer {
                it?.also {
                    it.clearAnimation()
                    it.setTextColor(ContextCompat.getColor(this, R.color.gray_1))
                }
            }
        )
        // Fragment-driven moves also set pageProgressionIndex. This is what unlocks tapping the
        // indicators of the steps before the new page.
        deliveryUpsertActivityCommunicatorViewModel.changeViewPager2PageMutableLiveData.observe(
            this,
            Observer { index ->
                index?.also {
                    changeViewPagerCurrentItem(it)
                    pageProgressionIndex = it
                }
            }
        )
        // Each finalize observer only stores the latest step data. The data is used later, when
        // pages four and five or an order are built.
        deliveryUpsertActivityCommunicatorViewModel.finalizeStepOneParametersDataMutableLiveDataSerializable.observe(
            this
        ) {
            stepOneParametersDataSerializable = it
        }
        deliveryUpsertActivityCommunicatorViewModel.finalizeStepTwoParametersDataMutableLiveDataSerializable.observe(
            this
        ) {
            stepTwoParametersDataSerializable = it
        }
        deliveryUpsertActivityCommunicatorViewModel.finalizeDeliveriesStepThreeParametersDataMutableLiveData.observe(
            this
        ) {
            deliveriesStepThreeParametersData = it
        }
        deliveryUpsertActivityCommunicatorViewModel.finalizeStepFourParametersDataMutableLiveData.observe(
            this
        ) {
            stepFourParametersData = it
        }
        // The pair carries the step-five data first and, second, whether to advance to page index
        // 5. The price is recalculated only once progression is past 3, which means on page index
        // 4 or later. By then steps one to four are expected to be non-null, and `!!` throws if
        // one is missing.
        deliveryUpsertActivityCommunicatorViewModel.updateStepFiveParametersDataMutableLiveDataSerializable.observe(
            this
        ) {
            stepFiveParametersDataSerializable = it.first
            if (pageProgressionIndex > 3) {
                deliveryUpsertActivityCommunicatorViewModel.calculateDeliveryPrice(
                    StepsParametersData(
                        loadingNumber = "",
                        stepOneParametersDataSerializable = stepOneParametersDataSerializable!!,
                        stepTwoParametersDataSerializable = stepTwoParametersDataSerializable!!,
                        deliveriesStepThreeParametersData = deliveriesStepThreeParametersData!!,
                        stepFourParametersData = stepFourParametersData!!,
                        stepFiveParametersDataSerializable = stepFiveParametersDataSerializable
                    )
                )
            }
            // Comparing with true also covers a null Boolean, which leaves the page unchanged.
            if (it.second == true) {
                deliveryUpsertActivityCommunicatorViewModel.changeViewPager2Page(5)
            }
        }
        // Delete results come as a pair: first is set on success and second holds an error for the
        // feedback fragment. Success goes on to order the current data.
        deliveriesViewModel.deleteMutableData.observe(this) {
            it.first?.also {
                // The previous version is removed, so the order is created anew
                deliveriesViewModel.order(
                    bodyParamsObject = deliveriesViewModel.buildOrderJSONObject(
                        stepOneParametersDataSerializable = stepOneParametersDataSerializable!!,
                        stepTwoParametersDataSerializable = stepTwoParametersDataSerializable!!,
                        deliveriesStepThreeParametersData = deliveriesStepThreeParametersData!!,
                        stepFourParametersData = stepFourParametersData!!,
                        stepFiveParametersDataSerializable = stepFiveParametersDataSerializable,
                    ),
                    deliveryId = detailsId
                )
            } ?: it.second?.also {
                // Errors are shown by adding a BottomFeedbackFragment into the bottom navigation
                // container. The same pattern is used for the order and load results below.
                supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(it)
                ).commit()
            }
        }
        // Editing and creating share this trigger. The loaded delivery decides whether a delete
        // has to come first.
        deliveryUpsertActivityCommunicatorViewModel.createOrderTriggerMutableLiveData.observe(this) {
            stepsParametersData?.also {
                // Editing an existing delivery: the old one is deleted first
                deliveriesViewModel.delete(it.loadingNumber)
            } ?: run {
                // A new delivery is ordered only when steps one to four are all present. Otherwise
                // this trigger does nothing here.
                if (
                    stepOneParametersDataSerializable != null &&
                    stepTwoParametersDataSerializable != null &&
                    deliveriesStepThreeParametersData != null &&
                    stepFourParametersData != null
                ) {
                    deliveriesViewModel.order(
                        bodyParamsObject = deliveriesViewModel.buildOrderJSONObject(
                            stepOneParametersDataSerializable = stepOneParametersDataSerializable!!,
                            stepTwoParametersDataSerializable = stepTwoParametersDataSerializable!!,
                            deliveriesStepThreeParametersData = deliveriesStepThreeParametersData!!,
                            stepFourParametersData = stepFourParametersData!!,
                            stepFiveParametersDataSerializable = stepFiveParametersDataSerializable,
                        ),
                        deliveryId = detailsId
                    )
                }
            }
        }
        // On success the first value is the loading number, which finishCreationProcess displays.
        // Whatever the result, the order button is reactivated afterwards so it can be pressed
        // again.
        deliveriesViewModel.orderMutableData.observe(this) {
            it.first?.also {
                finishCreationProcess(it)
            } ?: it.second?.also {
                supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(it)
                ).commit()
            }
            deliveryUpsertActivityCommunicatorViewModel.reactivateOrderButtonTrigger()
        }
        // Every menu option opens the deliveries list. Only ARCHIVED adds the "type" extra with
        // the value "archived".
        deliveryMenuFragmentCommunicatorViewModel.optionTriggerMutableLiveData.observe(this) {
            val intent: Intent = Intent(
                this@DeliveryUpsertActivity,
                DeliveriesActivity::class.java
            )
            if (DeliveriesMenuEnum.ARCHIVED == it) {
                intent.putExtra("type", "archived")
            }
            startActivity(intent)
        }
        // The extras choose the prefill path. "detailsId" loads receiver data into step three, and
        // "loadingNumber" loads a whole delivery for editing. If "loadingNumber" is absent the
        // last sender is requested, even when "detailsId" is present. With no extras at all, empty
        // step data and the last sender are requested.
        intent.extras?.also {
            if (it.containsKey("detailsId")) {
                detailsId = it.getInt("detailsId")
                // The observer is registered before viewReceiver starts the request below. A
                // failure also sends null step data so the steps can continue without a prefill.
                deliveriesViewModel.viewReceiverMutableData.observe(
                    this
                ) {
                    it.first?.also {
                        deliveryUpsertActivityCommunicatorViewModel.getStepThreeViaConversationData(
                            deliveriesStepThreeParametersData = it
                        )
                    } ?: it.second?.also {
                        supportFragmentManager.beginTransaction().add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(it)
                        ).commit()
                        deliveryUpsertActivityCommunicatorViewModel.getStepsParametersData(null)
                    }
                }
                // detailsId was assigned just above, so `!!` cannot fail at this point.
                deliveriesViewModel.viewReceiver(detailsId!!)
            }
            if (it.containsKey("loadingNumber")) {
                // On success the loaded data is kept in stepsParametersData, which switches the
                // order trigger to delete-then-order, and it is handed to the steps to prefill
                // them.
                deliveriesViewModel.getByLoadingNumberMutableData.observe(
                    this
                ) {
                    it.first?.also {
                        stepsParametersData = it
                        deliveryUpsertActivityCommunicatorViewModel.getStepsParametersData(
                            stepsParametersData = it
                        )
                    } ?: it.second?.also {
                        supportFragmentManager.beginTransaction().add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(it)
                        ).commit()
                        deliveryUpsertActivityCommunicatorViewModel.getStepsParametersData(null)
                    }
                }
                // `!!` throws if the "loadingNumber" extra exists but getString returns null for
                // it.
                deliveriesViewModel.getByLoadingNumber(it.getString("loadingNumber")!!)
            } else {
                deliveryUpsertActivityCommunicatorViewModel.getLastSender(
                    true
                )
            }
        } ?: run {
            deliveryUpsertActivityCommunicatorViewModel.getStepsParametersData(null)
            deliveryUpsertActivityCommunicatorViewModel.getLastSender(
                true
            )
        }
        // The system back button follows the same page-by-page rules as the header back arrow.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    headerBackPress()
                }
            }
        )
    }

    /**
     * Only steps one to three are saved. Step four and step five come back as null and as the
     * default after recreation, and the keys must match the ones read in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        this.stepOneParametersDataSerializable?.also {
            outState.putString("stepOneParametersData", Json.encodeToString<StepOneParametersDataSerializable>(it))
        }
        this.stepTwoParametersDataSerializable?.also {
            outState.putString("stepTwoParametersData", Json.encodeToString<StepTwoParametersDataSerializable>(it))
        }
        this.deliveriesStepThreeParametersData?.also {
            outState.putString("deliveriesStepThreeParametersData", Json.encodeToString<DeliveriesStepThreeParametersData>(it))
        }
    }

    /**
     * Sets the page, restyles the indicators and asks the fragments to scroll to the top. Arriving
     * at index 4 calculates the price and validates the full data when step four exists. Otherwise
     * it falls back to index 2 with an error toast. Index 5 has no indicator of its own, so
     * changeHeaders(5) styles step five as a neighbor and the rest as inactive. It either sends
     * all the data to the final step or, without step four, falls back to index 3.
     */
    fun changeViewPagerCurrentItem(nextIndex: Int) {
        viewPager2.currentItem = nextIndex
        changeHeaders(nextIndex)
        deliveryUpsertActivityCommunicatorViewModel.triggerScrollToTop(
            scrollToPage = nextIndex
        )
        when (nextIndex) {
            4 -> {
                // loadingNumber is left empty because this data describes a delivery still being
                // built. The `!!` on steps one to three assume they were finalized before step
                // four was.
                stepFourParametersData?.also {
                    deliveryUpsertActivityCommunicatorViewModel.calculateDeliveryPrice(
                        StepsParametersData(
                            loadingNumber = "",
                            stepOneParametersDataSerializable = stepOneParametersDataSerializable!!,
                            stepTwoParametersDataSerializable = stepTwoParametersDataSerializable!!,
                            deliveriesStepThreeParametersData = deliveriesStepThreeParametersData!!,
                            stepFourParametersData = stepFourParametersData!!,
                            stepFiveParametersDataSerializable = stepFiveParametersDataSerializable
                        )
                    )
                    deliveryUpsertActivityCommunicatorViewModel.validateDeliveryData(
                        StepsParametersData(
                            loadingNumber = "",
                            stepOneParametersDataSerializable = stepOneParametersDataSerializable!!,
                            stepTwoParametersDataSerializable = stepTwoParametersDataSerializable!!,
                            deliveriesStepThreeParametersData = deliveriesStepThreeParametersData!!,
                            stepFourParametersData = stepFourParametersData!!,
                            stepFiveParametersDataSerializable = stepFiveParametersDataSerializable
                        )
                    )
                } ?: run {
                    // The fallback sets the pager and headers directly rather than recursing, so
                    // no price or validation call runs for it.
                    changeHeaders(2)
                    viewPager2.currentItem = 2
                    deliveryUpsertActivityCommunicatorViewModel.triggerScrollToTop(2)
                    Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show()
                }
            }
            5 -> {
                if (stepFourParametersData == null) {
                    changeHeaders(3)
                    viewPager2.currentItem = 3
                    deliveryUpsertActivityCommunicatorViewModel.triggerScrollToTop(3)
                    Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show()
                } else {
                    deliveryUpsertActivityCommunicatorViewModel.sendUserInputToFinalStep(
                        StepsParametersData(
                            loadingNumber = "",
                            stepOneParametersDataSerializable = stepOneParametersDataSerializable!!,
                            stepTwoParametersDataSerializable = stepTwoParametersDataSerializable!!,
                            deliveriesStepThreeParametersData = deliveriesStepThreeParametersData!!,
                            stepFourParametersData = stepFourParametersData!!,
                            stepFiveParametersDataSerializable = stepFiveParametersDataSerializable
                        )
                    )
                }
            }
        }
    }

    /**
     * Swaps the wizard for the confirmation state. It hides the pager, the step icons and the
     * labels, and shows the message, the loading number, the new-delivery link and the deliveries
     * menu. It then changes the header text.
     */
    private fun finishCreationProcess(loadingNumber: String) {
        fcvDeliveriesMenu.isVisible = true
        inflated.findViewById<ViewPager2>(
            R.id.vp2_delivery_creation_steps
        ).isVisible = false
        inflated.findViewById<LinearLayout>(
            R.id.ll_steps_images
        ).isVisible = false
        inflated.findViewById<LinearLayout>(
            R.id.ll_steps_headers
        ).isVisible = false
        inflated.findViewById<LinearLayout>(
            R.id.ll_order_created_message
        ).isVisible = true
        // The label text is the string resource followed directly by the loading number, with
        // nothing added in between.
        inflated.findViewById<TextView>(
            R.id.tv_loading_number
        ).text = getString(R.string.delivery_upsert_step_two_and_three_street_number_label) + loadingNumber
        inflated.findViewById<LinearLayout>(
            R.id.ll_new_delivery_creation
        ).isVisible = true
        topNavigationGenericTwoFragmentCommunicatorViewModel.changeHeaderText(
            getString(R.string.delivery_upsert_status_header)
        )
    }

    /**
     * Styles all five indicators around currentIndex, and each label gets a 25dp height. The
     * current step gets the orange plus icon, orange upper-case text and a 10dp top margin. Steps
     * at ±1 get the orange-bordered circle, gray text such as "STEP" → "Step", and a 5dp margin.
     * All others get the second circle icon, gray text with its case unchanged, and no margin. For
     * currentIndex 2, steps 1 and 3 are neighbors, while 0 and 4 are styled as inactive.
     */
    private fun changeHeaders(currentIndex: Int) {
        for (i in 0..4) {
            // Branches are checked in order and currentIndex is checked first. A currentIndex
            // outside 0..4 therefore only matches the neighbor or inactive branches.
            when (i) {
                /* Change size of steps images and text fields */
                currentIndex -> {
                    ivDeliveryCreationStepsList[i].setImageResource(
                        R.drawable.ic_plus_white_with_orange_background
                    )
                    tvDeliveryCreationStepsList[i].apply {
                        setTextColor(ContextCompat.getColor(this@DeliveryUpsertActivity, R.color.orange_1))
                        text = text.toString().uppercase(Locale.getDefault())
                        // applyDimension converts dp into pixels with this activity's display
                        // metrics, and toInt truncates the result.
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                25f,
                                this@DeliveryUpsertActivity.resources.displayMetrics
                            ).toInt()
                        ).apply {
                            setMargins(
                                0,
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    10f,
                                    this@DeliveryUpsertActivity.resources.displayMetrics
                                ).toInt(),
                                0,
                                0
                            )
                        }
                    }
                }
                currentIndex - 1 -> {
                    ivDeliveryCreationStepsList[i].setImageResource(
                        R.drawable.ic_circle_white_border_orange
                    )
                    tvDeliveryCreationStepsList[i].apply {
                        setTextColor(ContextCompat.getColor(this@DeliveryUpsertActivity, R.color.gray_1))
                        text = text.toString().lowercase(Locale.ROOT).replaceFirstChar { first ->
                            first.uppercase(Locale.ROOT)
                        }
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                25f,
                                this@DeliveryUpsertActivity.resources.displayMetrics
                            ).toInt()
                        ).apply {
                            setMargins(
                                0,
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    5f,
                                    this@DeliveryUpsertActivity.resources.displayMetrics
                                ).toInt(),
                                0,
                                0
                            )
                        }
                    }
                }
                currentIndex + 1 -> {
                    ivDeliveryCreationStepsList[i].setImageResource(
                        R.drawable.ic_circle_white_border_orange
                    )
                    tvDeliveryCreationStepsList[i].apply {
                        setTextColor(ContextCompat.getColor(this@DeliveryUpsertActivity, R.color.gray_1))
                        text = text.toString().lowercase(Locale.ROOT).replaceFirstChar { first ->
                            first.uppercase(Locale.ROOT)
                        }
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                25f,
                                this@DeliveryUpsertActivity.resources.displayMetrics
                            ).toInt()
                        ).apply {
                            setMargins(
                                0,
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    5f,
                                    this@DeliveryUpsertActivity.resources.displayMetrics
                                ).toInt(),
                                0,
                                0
                            )
                        }
                    }
                }
                else -> {
                    ivDeliveryCreationStepsList[i].setImageResource(
                        R.drawable.ic_circle_white_border_orange_2
                    )
                    tvDeliveryCreationStepsList[i].apply {
                        setTextColor(ContextCompat.getColor(this@DeliveryUpsertActivity, R.color.gray_1))
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                25f,
                                this@DeliveryUpsertActivity.resources.displayMetrics
                            ).toInt()
                        ).apply {
                            setMargins(
                                0,
                                0,
                                0,
                                0
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * On the first page back closes the activity, and on any later page it goes one page back. On
     * page index 4, while the login fragment is attached, back stays on the page instead. It
     * unchecks the agreement switch, removes that fragment and pushes the bottom container 80dp
     * below its edge with a negative margin.
     */
    private fun headerBackPress() {
        if (viewPager2.currentItem > 0) {
            val fragment: Fragment? = supportFragmentManager.findFragmentByTag(deliveryUpsertStepFiveEcontLoginFragmentTag)
            if (viewPager2.currentItem == 4 &&
                fragment != null
            ) {
                findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_delivery_agreement).uncheck {}
                supportFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit()
                val fragmentContainerView: FragmentContainerView = findViewById(R.id.fcv_bottom_navigation)
                val layoutParams: ConstraintLayout.LayoutParams = fragmentContainerView.layoutParams as ConstraintLayout.LayoutParams
                // This conversion uses the system display metrics rather than the activity's own
                // metrics, unlike changeHeaders.
                layoutParams.bottomMargin = -TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    80f,
                    Resources.getSystem().displayMetrics
                ).toInt()
                fragmentContainerView.layoutParams = layoutParams
            } else {
                changeViewPagerCurrentItem(viewPager2.currentItem - 1)
            }
        } else {
            finish()
        }
    }

    /**
     * Closes the activity whatever page is showing, skipping the page-by-page handling in
     * headerBackPress.
     */
    private fun forceBackPress() {
        finish()
    }
}
