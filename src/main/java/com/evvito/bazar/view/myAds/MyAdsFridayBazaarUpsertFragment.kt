/*
 * Shows a bottom sheet where the owner puts one ad into the next Friday Bazaar at a discounted
 * price, changes that price, or takes the ad out. onViewCreated does all the work. It fills the ad
 * preview, links the price and discount fields through one-second debounce timers, and sends
 * upserts and deletions through AdsFridayBazaarViewModel. It watches that view model's results and
 * tells the host through communicatorViewModel when the sheet should close. The upsert and removal
 * buttons can only act after nextFridayBazaar has arrived from the view model.
 */
package com.evvito.bazar.view.myAds

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.TypefaceSpan
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.entity.fridayBazaar.FridayBazaarSerializable
import com.evvito.bazar.entity.myAds.MyAdsListData
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewCommunicators.myAds.MyAdsFridayBazaarUpsertFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsFridayBazaarViewModel

import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Bottom sheet for adding, repricing or removing an ad in the next Friday Bazaar. content must be
 * set through newInstance, and a rebuilt sheet reads it from its saved state. nextFridayBazaar
 * arrives later from the view model, so the upsert and removal buttons check isInitialized before
 * using it.
 */
class MyAdsFridayBazaarUpsertFragment : Fragment(R.layout.fragment_my_ads_friday_bazaar_upsert) {
    /**
     * The ad being edited. It is set by newInstance or restored from the saved state, and it must
     * be set before onViewCreated and onSaveInstanceState run.
     */
    private lateinit var content: MyAdsListData
    /**
     * Filled only by the viewCurrentAndNextFridayBazaar observer. Until then the upsert and
     * removal buttons show a feedback message instead of calling the server.
     */
    private lateinit var nextFridayBazaar: FridayBazaarSerializable

    companion object {
        @JvmStatic
        fun newInstance(content: MyAdsListData) =
            MyAdsFridayBazaarUpsertFragment().apply {
                this.content = content
            }
    }

    /**
     * Each fragment instance has its own communicator. closeFridayBazaarUpsertWindow gets true as
     * its first argument only after a successful delete or upsert. Its second argument is false
     * except on an upsert error, where it comes from that error.
     */
    val communicatorViewModel = MyAdsFridayBazaarUpsertFragmentCommunicatorViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fragment the system rebuilds gets its content back from the state written in
        // onSaveInstanceState.
        savedInstanceState?.let { content = it.getSerializable("content") as MyAdsListData }

        // A new view model is made each time the view is created. The two fetches at the end of
        // this method feed the observers registered below.
        val viewModel = AdsFridayBazaarViewModel(view.context)

        val activity = requireActivity()
        val requiredContext = requireContext()
        val fragment = this

        // Tapping the transparent backdrop closes the sheet the same way as the close button, with
        // no change reported.
        view.findViewById<LinearLayout>(R.id.ll_user_ads_friday_bazaar_upsert_transparent).setOnClickListener {
            fragment.communicatorViewModel.closeFridayBazaarUpsertWindow(false, false)
        }

        view.findViewById<FrameLayout>(R.id.fl_user_ads_friday_bazaar_upsert_top_navigation_close).setOnClickListener {
            fragment.communicatorViewModel.closeFridayBazaarUpsertWindow(false, false)
        }

        // The image is loaded only when content is set and has a picture. A failed load shows
        // ic_no_photo.
        if (::content.isInitialized) {
            content.picture?.let {
                Glide
                    .with(view.context)
                    .load(CDNUrlBuilder().build(content.picture!!))
                    .error(R.drawable.ic_no_photo)
                    .into(view.findViewById<ImageView>(R.id.iv_friday_bazaar_upsert_ad_image))
            }
        }

        view.findViewById<TextView>(R.id.tv_friday_bazaar_upsert_ad_title).text = content.title

        val fridayBazaarInformationTextView = view.findViewById<TextView>(R.id.tv_user_ads_friday_bazaar_upsert_generic_information_first_paragraph)
        val fridayBazaarConfirmationWrapper = view.findViewById<LinearLayout>(R.id.ll_user_ads_friday_bazaar_upsert_step_one)
        val fridayBazaarChoicesWrapper = view.findViewById<LinearLayout>(R.id.ll_user_ads_friday_bazaar_upsert_step_two)
        val fridayBazaarAdUpsertButton = view.findViewById<TextView>(R.id.tv_friday_bazaar_upsert_ad_upsert_button)
        val fridayBazaarAdRemovalButton = view.findViewById<TextView>(R.id.tv_friday_bazaar_upsert_ad_removal_button)
        val newPriceEditText = view.findViewById<EditText>(R.id.et_friday_bazaar_upsert_ad_new_price)
        val newDiscountEditText = view.findViewById<EditText>(R.id.et_friday_bazaar_upsert_ad_new_discount)
        // rawPrice must be non-null, because !! throws otherwise. The allowed price range is 30%
        // to 90% of it. For example, a rawPrice of 200 gives a range of 60.00 to 180.00.
        val rawPrice = content.rawPrice!!
        val maximumPrice = rawPrice * 0.9
        val minimumPrice = rawPrice * 0.3

        // An ad already in the bazaar starts from its current bazaar price, and the discount is
        // rounded to the nearest whole percent. For example, a price of 150 against 200 gives a
        // modifier of 0.75, so the discount is rint(100 - 75) = 25.
        if (content.isAddedToFridayBazaar) {
            val oneHundredPercent = 1.0f * 100
            val priceModifier = content.fridayBazaarPrice!! / rawPrice

            newPriceEditText.setText(String.format(Locale.US, "%.2f", content.fridayBazaarPrice))
            newDiscountEditText.setText(Math.rint(oneHundredPercent - (oneHundredPercent * priceModifier)).toInt().toString())
        } else { // default 10% discount
            // A new entry starts at the 90% price, which matches the 10% discount text. The
            // removal button is hidden because there is nothing to remove yet.
            newPriceEditText.setText(String.format(Locale.US, "%.2f", maximumPrice))
            newDiscountEditText.setText(getString(R.string.my_ads_friday_bazaar_upsert_10_percent_discount))
            fridayBazaarAdRemovalButton.visibility = View.GONE
        }

        // This is a var because every keystroke replaces it. The ON_DESTROY observer captures the
        // variable itself, so it cancels whichever timer is current.
        var priceTimer = Timer()
        newPriceEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Cancelling the previous timer debounces typing: only the text that stays
                // unchanged for 1000 ms is processed. The run happens on the Timer thread, so all
                // view work goes through runOnUiThread.
                priceTimer.cancel()
                priceTimer.purge()

                priceTimer = Timer()
                priceTimer.schedule(object : TimerTask() {
                    override fun run() {
                        val priceToSet = s.toString().toDoubleOrNull()

                        // Text that is not a number disables the upsert button and leaves the
                        // discount field as it is.
                        if (priceToSet == null) {
                            activity.runOnUiThread {
                                fridayBazaarAdUpsertButton.isEnabled = false
                                fridayBazaarAdUpsertButton.alpha = 0.5f
                            }
                            return
                        }

                        activity.runOnUiThread {
                            val priceToEdit = newPriceEditText.text.toString()
                            val priceToSetString = String.format(Locale.US, "%.2f", priceToSet)
                            val priceToSetAsDoubleValue = priceToSetString.toDouble()

                            // Rewriting the field fires this watcher again. That second pass finds
                            // the text already in two-decimal form and stops, so the loop ends
                            // after one reformat.
                            if (priceToEdit != priceToSetString) {
                                newPriceEditText.setText(priceToSetString)
                            }

                            // Only the field the user is focused on drives the other field. A
                            // programmatic setText on the discount field triggers its own watcher,
                            // but that watcher's focus check fails, so the values do not bounce
                            // back and forth.
                            if (!newDiscountEditText.isFocused && newPriceEditText.isFocused) {
                                // Both bounds are inclusive here.
                                fridayBazaarAdUpsertButton.isEnabled =
                                    priceToSetAsDoubleValue >= minimumPrice && priceToSetAsDoubleValue <= maximumPrice

                                if (!fridayBazaarAdUpsertButton.isEnabled) {
                                    fridayBazaarAdUpsertButton.alpha = 0.5f
                                } else {
                                    fridayBazaarAdUpsertButton.alpha = 1.0f
                                }

                                // toInt truncates the percentage. For example, 150 against 200
                                // gives 100 - 75 = 25, and 133.33 against 200 gives 100 - 66 = 34.
                                val discount = 100 - ((priceToSet / rawPrice) * 100).toInt()
                                val discountToSetString = discount.toString()

                                if (newDiscountEditText.text.toString() != discountToSetString) {
                                    newDiscountEditText.setText(discountToSetString)
                                }
                            }
                        }
                    }
                }, 1000L)
            }
        })

        var discountTimer = Timer()
        newDiscountEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                discountTimer.cancel()
                discountTimer.purge()

                discountTimer = Timer()
                discountTimer.schedule(object : TimerTask() {
                    override fun run() {
                        val discountToSet = s.toString().toDoubleOrNull()

                        // Text that is not a number disables the upsert button, the same as in the
                        // price field.
                        if (discountToSet == null) {
                            activity.runOnUiThread {
                                fridayBazaarAdUpsertButton.isEnabled = false
                                fridayBazaarAdUpsertButton.alpha = 0.5f
                            }
                            return
                        }

                        // Fractional discounts are rounded up, so "12.3" becomes 13, and the field
                        // is rewritten to "13" below.
                        val discountToSetCorrect = Math.ceil(s.toString().toDouble()).toInt()

                        activity.runOnUiThread {
                            val priceToEdit = newDiscountEditText.text.toString()
                            val priceToSetString = discountToSetCorrect.toString()

                            if (!priceToEdit.equals(priceToSetString)) {
                                newDiscountEditText.setText(priceToSetString)
                            }

                            // Mirrors the price watcher: the price field is rewritten only while
                            // the user is focused on the discount field.
                            if (!newPriceEditText.isFocused && newDiscountEditText.isFocused) {
                                val currentDiscountField = newPriceEditText.text.toString()
                                // price = rawPrice minus rawPrice/100 times the discount. For
                                // example, a rawPrice of 200 and 13% gives 174.00.
                                val discountedPriceToSet = String.format(Locale.US, "%.2f", (rawPrice - ((rawPrice / 100) * (discountToSetCorrect))))

                                // The button state is recomputed only when the derived price
                                // differs from the one already shown.
                                if (currentDiscountField != discountedPriceToSet) {
                                    val discountToSetAsInt = discountToSetCorrect

                                    // The range 10 to 70 inclusive. At a rawPrice of 200, a 70%
                                    // discount gives 60.00 and a 10% discount gives 180.00, the
                                    // same bounds as the price field.
                                    fridayBazaarAdUpsertButton.isEnabled = discountToSetAsInt >= 10 && discountToSetAsInt < 71

                                    if (!fridayBazaarAdUpsertButton.isEnabled) {
                                        fridayBazaarAdUpsertButton.alpha = 0.5f
                                    } else {
                                        fridayBazaarAdUpsertButton.alpha = 1.0f
                                    }

                                    newPriceEditText.setText(discountedPriceToSet)
                                }
                            }
                        }
                    }
                }, 1000L)
            }
        })

        // Cancels the pending debounce timers when the view is destroyed, so that no scheduled run
        // posts work that touches these views afterwards.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                priceTimer.cancel()
                discountTimer.cancel()
            }
        })

        // The upsert button does one of three things. If the ad is already promoted, it upserts
        // with promotion. Otherwise it switches to the step-two choices. If the price cannot be
        // parsed or the next bazaar is unknown, it shows a feedback message.
        fridayBazaarAdUpsertButton.setOnClickListener {
            if (::nextFridayBazaar.isInitialized) {
                val priceToSet = newPriceEditText.text.toString().toDoubleOrNull()

                if (priceToSet != null) {
                    if (content.isAddedToFridayBazaarWithPromotion) {
                        viewModel.fridayBazaarUpsertAd(content.id, nextFridayBazaar.id, priceToSet, true)
                    } else {
                        fridayBazaarConfirmationWrapper.visibility = View.GONE
                        fridayBazaarChoicesWrapper.visibility = View.VISIBLE

                        // fill texts accordingly
                        val tvFreeAdsLimitFirstParagraph = view.findViewById<TextView>(R.id.tv_user_ads_friday_bazaar_upsert_free_ads_limit_first_paragraph)
                        val tvFreeAdsLimitSecondParagraph = view.findViewById<TextView>(R.id.tv_user_ads_friday_bazaar_upsert_free_ads_limit_second_paragraph)
                        val fridayBazaarNotFirst = view.findViewById<TextView>(R.id.tv_friday_bazaar_upsert_ad_standard_price)

                        // Chooses the step-two texts from three flags: whether the ad can be added
                        // for free, whether it was added before, and whether it is added now. If
                        // none of them holds, the paid-add text is shown. If only "added now"
                        // holds, the free-limit paragraphs are hidden. If it was added before but
                        // cannot be added free, the paid text is shown and the general information
                        // is hidden. If it can be added for free, the free-limit paragraphs are
                        // hidden.
                        if (!(content.canAddToFridayBazaarForFree || content.wasAddedToFridayBazaar || content.isAddedToFridayBazaar)) {
                            fridayBazaarNotFirst.text = getString(R.string.my_ads_friday_bazaar_upsert_add_for_price)
                        } else if (!(content.canAddToFridayBazaarForFree || content.wasAddedToFridayBazaar)) {
                            tvFreeAdsLimitFirstParagraph.visibility = View.GONE
                            tvFreeAdsLimitSecondParagraph.visibility = View.GONE
                        } else if (!(content.canAddToFridayBazaarForFree || content.isAddedToFridayBazaarWithPromotion)) {
                            fridayBazaarNotFirst.text = getString(R.string.my_ads_friday_bazaar_upsert_add_for_price)
                            fridayBazaarInformationTextView.visibility = View.GONE
                            view.findViewById<TextView>(R.id.tv_user_ads_friday_bazaar_upsert_generic_information_second_paragraph).visibility = View.GONE
                        } else if (!(content.canAddToFridayBazaarForFree)) {
                            tvFreeAdsLimitFirstParagraph.visibility = View.GONE
                            tvFreeAdsLimitSecondParagraph.visibility = View.GONE
                        } else {
                            tvFreeAdsLimitFirstParagraph.visibility = View.GONE
                            tvFreeAdsLimitSecondParagraph.visibility = View.GONE
                        }

                        // Checks the same condition as the first case above, and in that case the
                        // general information paragraphs are also hidden.
                        if (!(content.canAddToFridayBazaarForFree || content.wasAddedToFridayBazaar || content.isAddedToFridayBazaar)) {
                            fridayBazaarInformationTextView.visibility = View.GONE
                            view.findViewById<TextView>(R.id.tv_user_ads_friday_bazaar_upsert_generic_information_second_paragraph).visibility = View.GONE
                        }
                    }
                } else {
                    val wrongPrice = getString(R.string.my_ads_friday_bazaar_upsert_wrong_price)

                    // Feedback messages are added on top of fcv_bottom_navigation in the activity,
                    // not inside this sheet.
                    activity.supportFragmentManager
                        .beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(wrongPrice))
                        .commit()
                }
            } else {
                // Shown when the upsert button is tapped before the next bazaar has loaded.
                val missingNextBlackFriday = getString(R.string.my_ads_friday_bazaar_upsert_missing_next_black_friday)

                activity.supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(missingNextBlackFriday))
                    .commit()
            }
        }

        // The two step-two buttons send the same price and differ only in the promotion flag: true
        // here and false on the standard button.
        view.findViewById<TextView>(R.id.tv_friday_bazaar_upsert_ad_promoted_price_button).setOnClickListener {
            val priceToSet = newPriceEditText.text.toString().toDoubleOrNull()

            if (priceToSet != null) {
                viewModel.fridayBazaarUpsertAd(content.id, nextFridayBazaar.id, priceToSet, true)
            }
        }

        view.findViewById<TextView>(R.id.tv_friday_bazaar_upsert_ad_standard_price_button).setOnClickListener {
            val priceToSet = newPriceEditText.text.toString().toDoubleOrNull()

            if (priceToSet != null) {
                viewModel.fridayBazaarUpsertAd(content.id, nextFridayBazaar.id, priceToSet, false)
            }
        }

        // Removal needs the id of the next bazaar, just like an upsert does.
        fridayBazaarAdRemovalButton.setOnClickListener {
            if (::nextFridayBazaar.isInitialized) {
                viewModel.fridayBazaarDeleteAd(content.id, nextFridayBazaar.id)
            } else {
                val missingNextBlackFriday = getString(R.string.my_ads_friday_bazaar_upsert_missing_next_black_friday)

                activity.supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(missingNextBlackFriday))
                    .commit()
            }
        }

        // Each result is a pair: first is set on success and second on error. The observers are
        // bound to the fragment's view lifecycle.
        viewModel.fridayBazaarDeleteAdMutableData.observe(viewLifecycleOwner) {
            // On a successful deletion the sheet closes and reports the change.
            if (it.first != null) {
                communicatorViewModel.closeFridayBazaarUpsertWindow(true, false)
            } else if (it.second != null) {
                activity.supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!))
                    .commit()
            }
        }

        // On an upsert error, the sheet also closes, and the second element of the error value is
        // passed on as the second argument to closeFridayBazaarUpsertWindow.
        viewModel.fridayBazaarUpsertAdMutableData.observe(viewLifecycleOwner) {
            if (it.first != null) {
                communicatorViewModel.closeFridayBazaarUpsertWindow(true, false)
            } else if (it.second != null) {
                communicatorViewModel.closeFridayBazaarUpsertWindow(false, it.second!!.second)
            }
        }

        viewModel.viewCurrentAndNextFridayBazaarMutableData.observe(viewLifecycleOwner) {
            // The success value holds a pair of bazaars. Only its second element, the next bazaar,
            // is kept here, and a null next bazaar leaves the field unset.
            if (it.first != null && it.first!!.second != null) {
                nextFridayBazaar = it.first!!.second!!
            } else if (it.second != null) {
                activity.supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!))
                    .commit()
            }
        }

        viewModel.fridayBazaarInformationMutableData.observe(viewLifecycleOwner) {
            if (it.first != null) {
                // The offset is added to the epoch seconds before converting to milliseconds, so
                // it is a shift in seconds applied to the current time.
                val offset = it.first!!.first.second

                // The format gives the day, the full month name in Bulgarian, and the year.
                val currentDate = SimpleDateFormat("dd MMMM yyyy", Locale("bg", "BG"))
                    .format((Instant.now().epochSecond + offset) * 1000L)

                val informationText = SpannableStringBuilder(
                    requiredContext.getString(R.string.my_ads_friday_bazaar_upsert_generic_information_first_paragraph) +
                    currentDate +
                    requiredContext.getString(R.string.my_ads_friday_bazaar_upsert_generic_information_second_paragraph_year)
                )

                // The span makes the text bold with opensans700. It starts 10 characters before
                // the date and ends one character before the end of the whole text, so its reach
                // depends on the length of the year string resource.
                informationText.setSpan(
                    object : TypefaceSpan(null as String?) {
                        override fun updateDrawState(ds: TextPaint) {
                            ds.typeface = Typeface.create(ResourcesCompat.getFont(requiredContext, R.font.opensans700), Typeface.NORMAL)
                        }
                    },
                    informationText.length - currentDate.length - 10,
                    informationText.length - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                fridayBazaarInformationTextView.text = informationText
            }
        }

        // Both requests start only after every observer is registered.
        viewModel.viewCurrentAndNextFridayBazaar()
        viewModel.getFridayBazaarInformation()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving content is what lets the rebuild in onViewCreated restore it. Reading a lateinit
        // content that was never set throws here.
        outState.putSerializable("content", content)
    }
}
