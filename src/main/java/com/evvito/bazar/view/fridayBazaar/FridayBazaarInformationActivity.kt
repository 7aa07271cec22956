/*
 * Builds a Friday bazaar information screen inside the generic activity shell. It styles the
 * system bars, adds the top navigation fragment and inflates its own layout into the shell's
 * ViewStub, then asks AdsFridayBazaarViewModel for content. When the information LiveData
 * delivers, the observer builds the title, numbered steps and terms views in code and starts a
 * CountDownTimer from a second count in the payload. The subscription button checks the typed
 * email before passing it to the same view model. Replies and load failures appear as a
 * BottomFeedbackFragment added to the bottom container.
 */
package com.evvito.bazar.view.fridayBazaar

import android.os.Bundle
import android.os.CountDownTimer
import android.graphics.Typeface
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.evvito.bazar.R
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.topNavigation.TopNavigationFridayBazaarFragment
import com.evvito.bazar.viewCommunicators.topNavigation.TopNavigationFridayBazaarFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsFridayBazaarViewModel
import java.util.Locale
import java.util.concurrent.TimeUnit

class FridayBazaarInformationActivity : GenericActivity() {
    /**
     * Obtained with viewModels(), so it is scoped to this activity and kept across configuration
     * changes; its back-press LiveData is observed below and turned into a real back press.
     */
    private val topNavigationFridayBazaarFragmentCommunicatorViewModel: TopNavigationFridayBazaarFragmentCommunicatorViewModel by viewModels()

    /**
     * Null until a payload with a usable countdown arrives; kept as a field so a later payload can
     * cancel the running timer and onDestroy can stop it.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so anything the base class reads during its own onCreate
        // already sees false.
        bottomNavigationVisibility = false

        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.gray_10)

        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)

        // False asks for light status bar icons, which contrast with the gray_10 bar color set
        // above; the navigation bar gets the same treatment.
        windowInsetsController.isAppearanceLightStatusBars = false
        windowInsetsController.isAppearanceLightNavigationBars = false

        supportActionBar?.hide()

        // On recreation the FragmentManager restores the previously added fragment itself, so
        // adding it again would stack a second copy in fcv_top_navigation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fcv_top_navigation, TopNavigationFridayBazaarFragment.newInstance()).commit()
        }

        findViewById<ConstraintLayout>(R.id.cl_generic).background = ContextCompat.getDrawable(this, R.drawable.background_gradient_gray)

        val viewStub = findViewById<View>(R.id.vs_generic) as ViewStub

        // The layout must be set before inflate(); inflate() swaps the stub for the inflated view
        // and returns it, and can run only once per stub.
        viewStub.layoutResource = R.layout.activity_friday_bazaar_information

        val view = viewStub.inflate()
        val llGenericInformationWrapper = view.findViewById<LinearLayout>(R.id.ll_generic_information_wrapper)
        val llTermsAndConditionsWrapper = view.findViewById<LinearLayout>(R.id.ll_terms_and_conditions_wrapper)
        val etSubscriptionEmail = view.findViewById<EditText>(R.id.et_subscription_email)
        val tvSubscriptionButton = view.findViewById<TextView>(R.id.tv_subscription_button)

        // Built directly rather than through viewModels(), so each onCreate gets a fresh instance
        // and reloads the information at the end of this method.
        val adsFridayBazaarViewModel = AdsFridayBazaarViewModel(this)

        tvSubscriptionButton.setOnClickListener {
            val email = etSubscriptionEmail.text.toString()

            // An empty or malformed address fails this pattern and only shows the error feedback;
            // nothing is sent to the view model in that case.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.friday_bazaar_information_subscription_email_error))).commit()
            } else {
                adsFridayBazaarViewModel.createFridayBazaarSubscription(email)
            }
        }

        topNavigationFridayBazaarFragmentCommunicatorViewModel.triggerBackPressMutableLiveData.observe(this) {
            onBackPressedDispatcher.onBackPressed()
        }

        // The pair carries two optional messages; when both are set, first wins, and when both are
        // null nothing is shown.
        adsFridayBazaarViewModel.fridayBazaarSubscriptionMutableData.observe(this) {
            if (it.first != null) {
                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.first!!)).commit()
            } else if (it.second != null) {
                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }
        }

        // Observed with this activity as owner, so delivery waits until the activity is at least
        // started. On success, first is a triple of (pair whose second is the countdown seconds,
        // pair of heading text and step list, terms list). On failure, second holds the message.
        adsFridayBazaarViewModel.fridayBazaarInformationMutableData.observe(this) {
            if (it.first != null) {
                val fridayBazaarInformationObject = it.first!!

                val fridayBazaarInformationTextObjectArrayList = fridayBazaarInformationObject.second

                val tvTitle = TextView(this)

                tvTitle.text = fridayBazaarInformationTextObjectArrayList.first

                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25F)

                tvTitle.setTextColor(ContextCompat.getColor(this, R.color.gray_6))

                // llp is reassigned to a new LayoutParams before each view that needs one, so no
                // two views share a params object. applyDimension converts dp to pixels and toInt
                // truncates; for example, 20dp at density 2.625 is 52.5 and becomes 52 px.
                var llp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                llp.setMargins(0, 0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20F, resources.displayMetrics).toInt())

                tvTitle.layoutParams = llp

                llGenericInformationWrapper.addView(tvTitle)

                val notificationOrderArrayList = fridayBazaarInformationTextObjectArrayList.second

                // Each step becomes one horizontal row, with a circled number on the left and a
                // title-and-description column on the right, separated from the next row by 15dp.
                for ((notificationOrderArrayListIndex, notificationOrderArrayListElement) in notificationOrderArrayList.withIndex()) {
                    val linearLayoutHorizontal = LinearLayout(this)

                    linearLayoutHorizontal.orientation = LinearLayout.HORIZONTAL

                    llp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                    llp.setMargins(0, 0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15F, resources.displayMetrics).toInt())

                    linearLayoutHorizontal.layoutParams = llp

                    val tvNotificationOrderArrayListElementOrder = TextView(this)

                    tvNotificationOrderArrayListElementOrder.setTextColor(ContextCompat.getColor(this, R.color.yellow_1))

                    tvNotificationOrderArrayListElementOrder.setPadding(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12F, resources.displayMetrics).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, resources.displayMetrics).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12F, resources.displayMetrics).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, resources.displayMetrics).toInt()
                    )

                    tvNotificationOrderArrayListElementOrder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25F)

                    // The number is the one-based position in the list, so the third step shows 3.
                    tvNotificationOrderArrayListElementOrder.text = (notificationOrderArrayListIndex + 1).toString()

                    tvNotificationOrderArrayListElementOrder.background = ContextCompat.getDrawable(this, R.drawable.background_circle_gray_8)

                    linearLayoutHorizontal.addView(tvNotificationOrderArrayListElementOrder)

                    val linearLayoutVertical = LinearLayout(this)

                    linearLayoutVertical.orientation = LinearLayout.VERTICAL

                    llp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                    // The 20dp left margin spaces the text column from the numbered circle.
                    llp.setMargins(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20F, resources.displayMetrics).toInt(), 0, 0, 0)

                    linearLayoutVertical.layoutParams = llp

                    val tvNotificationOrderArrayListElementTitle = TextView(this)

                    tvNotificationOrderArrayListElementTitle.setTextColor(ContextCompat.getColor(this, R.color.white))

                    tvNotificationOrderArrayListElementTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)

                    tvNotificationOrderArrayListElementTitle.text = notificationOrderArrayListElement.first

                    llp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                    llp.setMargins(0, 0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, resources.displayMetrics).toInt())

                    tvNotificationOrderArrayListElementTitle.layoutParams = llp

                    val tvNotificationOrderArrayListElementDescription = TextView(this)

                    tvNotificationOrderArrayListElementDescription.setTextColor(ContextCompat.getColor(this, R.color.gray_6))

                    tvNotificationOrderArrayListElementDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)

                    tvNotificationOrderArrayListElementDescription.text = notificationOrderArrayListElement.second

                    linearLayoutVertical.addView(tvNotificationOrderArrayListElementTitle)

                    linearLayoutVertical.addView(tvNotificationOrderArrayListElementDescription)

                    linearLayoutHorizontal.addView(linearLayoutVertical)

                    llGenericInformationWrapper.addView(linearLayoutHorizontal)
                }

                val termsAndConditionArrayList = fridayBazaarInformationObject.third

                // Each terms entry becomes a vertical block with an italic title followed by its
                // points. Each point is either a String, shown as a paragraph, or an ArrayList,
                // shown as bullet rows. Points of any other type are skipped without a view.
                for (termsAndConditionArrayListElement in termsAndConditionArrayList) {
                    val linearLayoutVertical = LinearLayout(this)

                    linearLayoutVertical.orientation = LinearLayout.VERTICAL

                    val tvTermsAndConditionArrayListElementTitle = TextView(this)

                    tvTermsAndConditionArrayListElementTitle.setTextColor(ContextCompat.getColor(this, R.color.white))

                    tvTermsAndConditionArrayListElementTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)

                    tvTermsAndConditionArrayListElementTitle.text = termsAndConditionArrayListElement.first

                    tvTermsAndConditionArrayListElementTitle.setTypeface(null, Typeface.ITALIC)

                    linearLayoutVertical.addView(tvTermsAndConditionArrayListElementTitle)

                    val termsAndConditionPointArrayList = termsAndConditionArrayListElement.second

                    for (termsAndConditionPointArrayListElement in termsAndConditionPointArrayList) {
                        if (termsAndConditionPointArrayListElement is String) {
                            val tvTermsAndConditionArrayListDescription = TextView(this)

                            tvTermsAndConditionArrayListDescription.setTextColor(ContextCompat.getColor(this, R.color.gray_17))

                            tvTermsAndConditionArrayListDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)

                            tvTermsAndConditionArrayListDescription.text = termsAndConditionPointArrayListElement

                            llp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                            // 8dp above and below separates consecutive paragraph points.
                            llp.setMargins(
                                0,
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, resources.displayMetrics).toInt(),
                                0,
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, resources.displayMetrics).toInt()
                            )

                            tvTermsAndConditionArrayListDescription.layoutParams = llp

                            linearLayoutVertical.addView(tvTermsAndConditionArrayListDescription)
                        } else if (termsAndConditionPointArrayListElement is ArrayList<*>) {
                            // Every sub-point must be a String, or the cast below throws
                            // ClassCastException. Each sub-point gets its own row with a small 8sp
                            // bullet glyph and the text 8dp to its right.
                            for (termsAndConditionArrayListDescriptionSubPoint in termsAndConditionPointArrayListElement) {
                                val linearLayoutHorizontal = LinearLayout(this)

                                linearLayoutHorizontal.orientation = LinearLayout.HORIZONTAL

                                llp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                                llp.setMargins(0, 0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, resources.displayMetrics).toInt())

                                linearLayoutHorizontal.layoutParams = llp

                                val tvTermsAndConditionArrayListDescriptionSubPoint = TextView(this)

                                tvTermsAndConditionArrayListDescriptionSubPoint.text = getString(R.string.bullet_point)

                                tvTermsAndConditionArrayListDescriptionSubPoint.setTextColor(ContextCompat.getColor(this, R.color.gray_17))

                                tvTermsAndConditionArrayListDescriptionSubPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8F)

                                linearLayoutHorizontal.addView(tvTermsAndConditionArrayListDescriptionSubPoint)

                                val tvTermsAndConditionArrayListDescriptionSubPointText = TextView(this)

                                tvTermsAndConditionArrayListDescriptionSubPointText.text = termsAndConditionArrayListDescriptionSubPoint as String

                                tvTermsAndConditionArrayListDescriptionSubPointText.setTextColor(ContextCompat.getColor(this, R.color.gray_17))

                                tvTermsAndConditionArrayListDescriptionSubPointText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)

                                llp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                                llp.setMargins(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, resources.displayMetrics).toInt(), 0, 0, 0)

                                tvTermsAndConditionArrayListDescriptionSubPointText.layoutParams = llp

                                linearLayoutHorizontal.addView(tvTermsAndConditionArrayListDescriptionSubPointText)

                                linearLayoutVertical.addView(linearLayoutHorizontal)
                            }
                        }
                    }

                    llTermsAndConditionsWrapper.addView(linearLayoutVertical)
                }

                val tvFridayBazaarCountdown = view.findViewById<TextView>(R.id.tv_friday_bazaar_countdown)
                // countDownSeconds is an Int, and the product below is Int arithmetic, so values
                // above 2,147,483 seconds wrap.
                val countDownSeconds = fridayBazaarInformationObject.first.second

                var milliseconds = countDownSeconds * 1000

                // An overflowing conversion marks the countdown as unavailable
                if (milliseconds / 1000 != countDownSeconds) {
                    milliseconds = Integer.MAX_VALUE
                }

                // A zero or negative count passes this check. CountDownTimer then calls the empty
                // onFinish at once without ticking, so the countdown text keeps its layout value.
                if (milliseconds != Integer.MAX_VALUE) {
                    // Cancelling first keeps a repeated emission from leaving two timers writing
                    // to the same TextView.
                    countDownTimer?.cancel()
                    countDownTimer = object : CountDownTimer(milliseconds.toLong(), 1000L) {
                        // The remaining time is split into whole days, hours, minutes and seconds,
                        // and each unit is subtracted before the next is taken. For example,
                        // 90,061,000 ms gives 1 day, leaving 3,661,000, then 1 hour, leaving
                        // 61,000, then 1 minute and 1 second. Truncation means 59,990 ms shows as
                        // 59 seconds.
                        override fun onTick(millisecondsUntilFinished: Long) {
                            var remainingMillis = millisecondsUntilFinished

                            val days = TimeUnit.MILLISECONDS.toDays(remainingMillis)

                            remainingMillis -= TimeUnit.DAYS.toMillis(days)

                            val hours = TimeUnit.MILLISECONDS.toHours(remainingMillis)

                            remainingMillis -= TimeUnit.HOURS.toMillis(hours)

                            val minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis)

                            remainingMillis -= TimeUnit.MINUTES.toMillis(minutes)

                            val seconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis)

                            // The format resource receives four Long arguments in the order days,
                            // hours, minutes, seconds; the default locale decides how digits are
                            // rendered.
                            tvFridayBazaarCountdown.text =
                                String.format(Locale.getDefault(), getString(R.string.friday_bazaar_timer_format_combined), days, hours, minutes, seconds)
                        }

                        override fun onFinish() {
                        }
                    }.start()
                } else {
                    // An overflowing count hides the whole countdown block instead of showing a
                    // wrong time.
                    view.findViewById<LinearLayout>(R.id.ll_friday_bazaar_countdown_wrapper).visibility = View.GONE
                }
            } else if (it.second != null) {
                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }
        }

        // Called last, after every observer is registered. LiveData would also hand the latest
        // value to an observer registered later.
        adsFridayBazaarViewModel.getFridayBazaarInformation()
    }

    override fun onDestroy() {
        // The anonymous timer keeps posting ticks that touch this activity's views. Cancelling
        // here stops them once the activity is destroyed, and clearing the field drops the
        // reference.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }
}
