package com.evvito.bazar.view.adUpsert

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.flexbox.FlexboxLayout
import com.evvito.bazar.R
import com.evvito.bazar.entity.ParameterKeyInputEnum
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities

class AdUpsertSubmissionFragment : Fragment() {

    /**
     * region Properties
     */
    private val adUpsertFiltersOptionsChoices: HashMap<String, ArrayList<Any>> =
        hashMapOf() // to store which ones the user has chosen

    private lateinit var currentView: View
    private lateinit var currentActivity: FragmentActivity
    private lateinit var currentContext: Context


    private val genericViewAnimations: GenericViewAnimations = GenericViewAnimations()
    private val genericViewFunctionalities: GenericViewFunctionalities =
        GenericViewFunctionalities()

    private lateinit var phoneNumberConfirmationRequirementPopupView: View
    private lateinit var phoneNumberConfirmationRequirementPopupWindow: PopupWindow
    private lateinit var phoneNumberConfirmationCodeSubmissionPopupView: View
    /**
     * This is null until the first successful telephone request, and again after a successful
     * confirmation.
     */
    private var phoneNumberConfirmationCodeSubmissionPopupWindow: PopupWindow? = null

    private lateinit var fl2AdUpsertSecondParametersGroup: FlexboxLayout

    /**
     * endregion

     * region Private methods
     */
    private fun chooseFiltersOptions(
        key: String,
        value: Pair<ArrayList<Any>, ArrayList<String>>,
        watch: Boolean
    ) {
        // The choice is stored before branching, so it is kept even when no row below matches the
        // key.
        adUpsertFiltersOptionsChoices[key] = value.first
        // A watched key calls getCategoryUpsertParameters instead of restyling one row in place.
        if (watch) {
            getCategoryUpsertParameters()
        } else {
            for (index in 0 until fl2AdUpsertSecondParametersGroup.childCount) {
                val adUpsertParameterGroupSingleParameter =
                    fl2AdUpsertSecondParametersGroup.getChildAt(index) as LinearLayout

                val flAdUpsertParameterRoot = adUpsertParameterGroupSingleParameter.getChildAt(0)
                // Only children whose first child is a RelativeLayout are parameter rows; all
                // others are skipped.
                if (flAdUpsertParameterRoot !is RelativeLayout) continue

                val adUpsertParameterKeyInput =
                    flAdUpsertParameterRoot.getTag(R.id.ad_upsert_parameters_tag_input)

                val parameterKey =
                    flAdUpsertParameterRoot.getTag(R.id.ad_upsert_parameters_tag_key).toString()
                if (key != parameterKey) continue

                // These casts assume a fixed row hierarchy, and any other layout throws
                // ClassCastException.
                val flAdUpsertParameterInput =
                    flAdUpsertParameterRoot.getChildAt(0) as LinearLayout
                val outlinedBoxExposedDropdownMenu =
                    flAdUpsertParameterInput.getChildAt(1) as LinearLayout
                val tvAdFormParameterInputText =
                    outlinedBoxExposedDropdownMenu.getChildAt(0) as TextView

                // The anchor is cast as nullable, so a missing child leaves the visibility calls
                // below as no-ops.
                val tvAdUpsertFiltersOptionsAnchorMore =
                    outlinedBoxExposedDropdownMenu.getChildAt(1) as ImageView?

                if (adUpsertParameterKeyInput == ParameterKeyInputEnum.CHECKBOX) {
                    // Checkbox rows show the lorem_plus string followed by a count, e.g. three
                    // chosen labels give that string plus "3".
                    if (value.second.isNotEmpty()) {
                        tvAdFormParameterInputText.text =
                            currentContext.getString(R.string.lorem_plus) + value.second.size
                        tvAdFormParameterInputText.setTextColor(
                            ContextCompat.getColor(
                                currentContext,
                                R.color.orange_1
                            )
                        )
                        tvAdFormParameterInputText.background = ContextCompat
                            .getDrawable(currentContext, R.drawable.background_border_circle_orange)
                        tvAdFormParameterInputText.typeface =
                            ResourcesCompat.getFont(currentContext, R.font.opensans700)
                        tvAdUpsertFiltersOptionsAnchorMore?.visibility = View.GONE
                    } else {
                        tvAdFormParameterInputText.setTextColor(
                            ContextCompat.getColor(
                                currentContext,
                                R.color.gray_2
                            )
                        )
                        tvAdFormParameterInputText.text =
                            currentContext.getString(R.string.ad_upsert_choose)
                        tvAdFormParameterInputText.typeface =
                            ResourcesCompat.getFont(currentContext, R.font.opensans400)
                        // Clears the orange circle border that the non-empty checkbox branch sets.
                        tvAdFormParameterInputText.background = null
                        tvAdUpsertFiltersOptionsAnchorMore?.visibility = View.VISIBLE
                    }
                } else {
                    if (value.second.isNotEmpty()) {
                        // Non-checkbox rows show only the first chosen label.
                        tvAdFormParameterInputText.text = value.second[0]
                        tvAdFormParameterInputText.setTextColor(
                            ContextCompat.getColor(
                                currentContext,
                                R.color.orange_1
                            )
                        )
                        tvAdUpsertFiltersOptionsAnchorMore?.visibility = View.GONE
                    } else {
                        tvAdFormParameterInputText.text =
                            currentContext.getString(R.string.ad_upsert_choose)
                        tvAdFormParameterInputText.setTextColor(
                            ContextCompat.getColor(
                                currentContext,
                                R.color.gray_2
                            )
                        )
                        tvAdUpsertFiltersOptionsAnchorMore?.visibility = View.VISIBLE
                    }
                }

                val displayMetrics = resources.displayMetrics
                val tvAdUpsertParameterLabel: TextView =
                    currentView.findViewWithTag("tv_${key}_label")
                genericViewAnimations.defineLabelAsNeutral(
                    currentContext,
                    displayMetrics,
                    tvAdUpsertParameterLabel
                )

                val tvAdUpsertParameterError: TextView =
                    currentView.findViewWithTag("tv_${key}_error")
                tvAdUpsertParameterError.visibility = View.GONE

                // Only the first row with a matching key is updated.
                return
            }
        }
    }

    /**
     * first carries a success message and second an error message. When both are non-null, only
     * first is used.
     */
    private fun telephoneRequestResponseEvaluator(response: Pair<String?, String?>) {
        response.first?.let {
            phoneNumberConfirmationRequirementPopupWindow.dismiss()
            genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
            // A null code popup means this is the first request, so the popup is created.
            // Otherwise the existing popup stays and a toast shows the message.
            if (phoneNumberConfirmationCodeSubmissionPopupWindow == null) {
                createPhoneNumberConfirmationCodeSubmissionPopupWindow()
            } else {
                Toast.makeText(currentContext, it, Toast.LENGTH_LONG).show()
            }
            displayLocalBottomFeedback(it)

        } ?: response.second?.let {
            val etPhoneNumberConfirmationRequirementError =
                phoneNumberConfirmationRequirementPopupView.findViewById<TextView>(R.id.et_phone_number_confirmation_requirement_error)
            etPhoneNumberConfirmationRequirementError.visibility = View.VISIBLE
            etPhoneNumberConfirmationRequirementError.text = it
        }
    }

    private fun telephoneConfirmationResponseEvaluator(response: Pair<String?, String?>) {
        response.first?.let {
            phoneNumberConfirmationCodeSubmissionPopupWindow?.dismiss()
            // Resetting to null makes the next successful telephone request create a new code
            // popup.
            phoneNumberConfirmationCodeSubmissionPopupWindow = null
            genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
            // Deletes the current user stored in filesDir after confirmation succeeds.
            CurrentUserIO(directory = currentContext.filesDir).delete()
            displayLocalBottomFeedback(it)
        } ?: response.second?.let {
            val etPhoneNumberConfirmationError =
                phoneNumberConfirmationCodeSubmissionPopupView.findViewById<TextView>(R.id.et_phone_number_confirmation_error)
            etPhoneNumberConfirmationError.visibility = View.VISIBLE
            etPhoneNumberConfirmationError.text = it
        }
    }
}
