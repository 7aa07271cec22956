package com.evvito.bazar.view.adUpsert

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.TypefaceSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.R
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.view.LocationFragment
import com.evvito.bazar.view.conversations.ConversationsActivity
import com.evvito.bazar.viewModel.UserViewModel

class AdUpsertSubmissionFragment : Fragment() {

    //region Fields

    // Strings
    private var locationFragmentTag: String = ""
    /**
     * Empty until the first non-empty submission. It then holds the last number sent with
     * telephoneRequest.
     */
    private var confirmationPhoneNumber: String = ""

    // ViewModels
    private lateinit var userViewModel: UserViewModel


    // Activity Objects
    private lateinit var currentActivity: FragmentActivity
    private lateinit var currentContext: Context
    private lateinit var currentView: View
    private lateinit var clGeneric: ConstraintLayout


    // Flags
    private var isSideNavigationFragmentAdded: Boolean = false

    // Others
    private lateinit var locationFragment: LocationFragment
    /**
     * Set from outside this class. It decides which arguments addLocationFragment passes.
     */
    var chosenPrimaryLocation: LocationSerializable? = null
    private var chosenSecondaryLocation: LocationSerializable? = null
    private val genericViewFunctionalities = GenericViewFunctionalities()
    private val genericViewAnimations = GenericViewAnimations()

    // Popup Windows
    private lateinit var phoneNumberConfirmationRequirementPopupWindow: PopupWindow
    private lateinit var phoneNumberConfirmationRequirementPopupView: View
    /**
     * Nullable, unlike the requirement window, so the change-number path can clear it.
     */
    private var phoneNumberConfirmationCodeSubmissionPopupWindow: PopupWindow? = null
    private lateinit var phoneNumberConfirmationCodeSubmissionPopupView: View

    //endregion


    //region POP-UPS

    /**
     * Initializes the phone number confirmation requirement popup window with all its fields and buttons.
     */
    private fun createPhoneNumberConfirmationRequirementPopupWindow() {
        val inflater: LayoutInflater =
            currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null root, so the size comes from the PopupWindow constructor
        // (MATCH_PARENT) rather than the layout's root params.
        phoneNumberConfirmationRequirementPopupView =
            inflater.inflate(R.layout.popup_window_phone_number_confirmation_requirement, null)

        val phoneNumberConfirmationRequirementErrorTextView =
            phoneNumberConfirmationRequirementPopupView.findViewById<TextView>(R.id.et_phone_number_confirmation_requirement_error)
        // Hidden until an empty submission shows it. It is not hidden again on a later valid
        // submit.
        phoneNumberConfirmationRequirementErrorTextView.visibility = View.GONE

        // initialize a pop up window type
        phoneNumberConfirmationRequirementPopupWindow = PopupWindow(
            phoneNumberConfirmationRequirementPopupView, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT, true)

        // The window is focusable, so it takes input and back presses while shown.
        phoneNumberConfirmationRequirementPopupWindow.showAtLocation(currentView, Gravity.CENTER, 0, 0)

        // Every dismissal, including the change-number path, undoes the darkening applied at
        // creation.
        phoneNumberConfirmationRequirementPopupWindow.setOnDismissListener {
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
        }

        val phoneNumberConfirmationDenialButton =
            phoneNumberConfirmationRequirementPopupView.findViewById<TextView>(R.id.tv_phone_number_confirmation_requirement_denial_button)
        phoneNumberConfirmationDenialButton.setOnClickListener {
            // Opens the ConversationsActivity when the phone number confirmation is denied.
            val conversationsActivityIntent = Intent(currentContext, ConversationsActivity::class.java)
            currentContext.startActivity(conversationsActivityIntent)
        }

        // Submit phone number button click listener
        val phoneNumberConfirmationRequirementSubmissionButton =
            phoneNumberConfirmationRequirementPopupView.findViewById<TextView>(R.id.tv_phone_number_confirmation_requirement_submission)
        phoneNumberConfirmationRequirementSubmissionButton.setOnClickListener {

            // Get the typed phone number input
            val typedPhoneNumberConfirmation =
                phoneNumberConfirmationRequirementPopupView.findViewById<EditText>(R.id.et_phone_number_confirmation_requirement).text.toString()

            // Only an empty field is rejected. Any non-empty text, including spaces, is stored and
            // sent as the number.
            if (typedPhoneNumberConfirmation.isNotEmpty()) {
                // Stored before the request so the code popup header and resend use this same
                // number.
                confirmationPhoneNumber = typedPhoneNumberConfirmation
                userViewModel.telephoneRequest(confirmationPhoneNumber)
            } else {
                phoneNumberConfirmationRequirementErrorTextView.visibility = View.VISIBLE
                phoneNumberConfirmationRequirementErrorTextView.text = getString(R.string.ad_upsert_popup_window_phone_number_confirmation_request_error)
            }
        }

        // When the popup window is triggered the animation that makes the background darker is called.
        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
    }

    /**
     * Initializes the phone number confirmation code submission popup window with all its fields and buttons.
     */
    private fun createPhoneNumberConfirmationCodeSubmissionPopupWindow() {
        val inflater: LayoutInflater =
            currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        phoneNumberConfirmationCodeSubmissionPopupView =
            inflater.inflate(R.layout.popup_window_phone_number_confirmation_code_submission, null)

        val phoneNumberConfirmationCodeSubmissionErrorTextView =
            phoneNumberConfirmationCodeSubmissionPopupView.findViewById<TextView>(R.id.et_phone_number_confirmation_error)
        // Hidden until an empty code submission shows it.
        phoneNumberConfirmationCodeSubmissionErrorTextView.visibility = View.GONE

        // Prefix the phone number with a leading zero if it is missing
        val formattedPhoneNumberToBeConfirmed = if (confirmationPhoneNumber.startsWith("0")) {
            confirmationPhoneNumber
        } else {
            "0$confirmationPhoneNumber"
        }

        val phoneNumberConfirmationCodeSubmissionHeaderTextView = currentContext.getString(R.string
            .ad_upsert_popup_window_phone_number_confirmation_code_submission_header_part_1) + formattedPhoneNumberToBeConfirmed +
                currentContext.getString(R.string.ad_upsert_popup_window_phone_number_confirmation_code_submission_header_part_2)

        // Set header TextView spans
        val phoneNumberConfirmationCodeSubmissionHeaderString = SpannableStringBuilder(phoneNumberConfirmationCodeSubmissionHeaderTextView)

        // The family name is null because updateDrawState replaces the typeface with opensans700
        // at draw time.
        val typefaceSpan: TypefaceSpan = object : TypefaceSpan(null as String?
        ) {
            override fun updateDrawState(textPaint: TextPaint) {
                textPaint.typeface = Typeface.create(ResourcesCompat.getFont(currentContext, R.font.opensans700), Typeface.NORMAL)
            }
        }

        // The bold span starts at a fixed offset of 29 and runs for the length of the formatted
        // number, so for "0888123456" it covers 29 to 39. setSpan throws if that end passes the
        // header's length.
        val startIndex = 29
        phoneNumberConfirmationCodeSubmissionHeaderString.setSpan(
            typefaceSpan, startIndex, startIndex + formattedPhoneNumberToBeConfirmed.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val phoneNumberConfirmationCodeSubmissionHeaderTextView2 =
            phoneNumberConfirmationCodeSubmissionPopupView.findViewById<TextView>(
                R.id
                    .tv_ad_upsert_popup_window_phone_number_confirmation_code_submission_header
            )
        phoneNumberConfirmationCodeSubmissionHeaderTextView2.text = phoneNumberConfirmationCodeSubmissionHeaderString

        // initialize a pop up window type
        phoneNumberConfirmationCodeSubmissionPopupWindow = PopupWindow(
            phoneNumberConfirmationCodeSubmissionPopupView, ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT, true
        )

        // The window was assigned just above, so the non-null assertion holds here.
        phoneNumberConfirmationCodeSubmissionPopupWindow!!.showAtLocation(currentView, Gravity.CENTER, 0, 0)

        phoneNumberConfirmationCodeSubmissionPopupWindow!!.setOnDismissListener {
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
        }

        val phoneNumberConfirmationDenialButton =
            phoneNumberConfirmationCodeSubmissionPopupView.findViewById<TextView>(R.id.tv_phone_number_confirmation_denial_button)
        phoneNumberConfirmationDenialButton.setOnClickListener {
            // Opens the ConversationsActivity when the phone number confirmation is denied.
            val conversationsActivityIntent = Intent(currentContext, ConversationsActivity::class.java)
            currentContext.startActivity(conversationsActivityIntent)
        }

        // Submit confirmation code button click listener
        val phoneNumberConfirmationCodeSubmissionButton =
            phoneNumberConfirmationCodeSubmissionPopupView.findViewById<TextView>(R.id.tv_phone_number_confirmation_code_submission)
        phoneNumberConfirmationCodeSubmissionButton.setOnClickListener {

            // Get the typed phone number confirmation code
            val typedPhoneNumberConfirmationCode =
                phoneNumberConfirmationCodeSubmissionPopupView.findViewById<EditText>(R.id.et_number_confirmation_code).text.toString()

            // Only an empty code is rejected. Any other text is passed to telephoneConfirmation
            // unchanged.
            if (typedPhoneNumberConfirmationCode.isNotEmpty()) {
                userViewModel.telephoneConfirmation(typedPhoneNumberConfirmationCode)
            } else {
                phoneNumberConfirmationCodeSubmissionErrorTextView.visibility = View.VISIBLE
                phoneNumberConfirmationCodeSubmissionErrorTextView.text = getString(R.string.ad_upsert_popup_window_phone_number_confirmation_code_error)
            }
        }

        // Send new confirmation code click listener
        val sendNewConfirmationCodeTextView =
            phoneNumberConfirmationCodeSubmissionPopupView.findViewById<TextView>(R.id.tv_phone_number_confirmation_send_new_confirmation_code)
        sendNewConfirmationCodeTextView.setOnClickListener {
            // Resend only works after a number has been accepted by the requirement popup. While
            // the field is empty, nothing is requested.
            if (confirmationPhoneNumber.isNotEmpty()) {
                userViewModel.telephoneRequest(confirmationPhoneNumber)
            }
        }

        // Change the telephone number TextView click listener
        val changePhoneNumberConfirmationTextView =
            phoneNumberConfirmationCodeSubmissionPopupView.findViewById<TextView>(R.id.tv_phone_number_confirmation_change_phone_number)
        changePhoneNumberConfirmationTextView.setOnClickListener {
            // Dismissing fires the dismiss listener, which fades the background back to
            // transparent. Creating the requirement popup afterwards darkens it again, so this
            // order leaves the background dark.
            phoneNumberConfirmationCodeSubmissionPopupWindow!!.dismiss()
            // Cleared so the next code popup is built fresh after the user enters another number.
            phoneNumberConfirmationCodeSubmissionPopupWindow = null
            createPhoneNumberConfirmationRequirementPopupWindow()
        }
    }

    //endregion

    //region Location management

    /**
     * Adds a LocationFragment to the side navigation fragment container.
     */
    fun addLocationFragment(locationStageTypeEnum: LocationStageTypeEnum) {

        // With a primary location, MAIN reopens with that location preselected. Other stages get
        // the secondary location, if any, as the selection and the primary as a separate argument.
        // Without a primary, every stage starts with an empty list.
        locationFragment = if (chosenPrimaryLocation != null) {

            if (LocationStageTypeEnum.MAIN != locationStageTypeEnum) {
                LocationFragment.newInstance(
                    locationStageTypeEnum, if (chosenSecondaryLocation != null) arrayListOf(chosenSecondaryLocation!!) else arrayListOf(), chosenPrimaryLocation,
                    enableBack = true
                )

            } else {
                LocationFragment.newInstance(
                    locationStageTypeEnum, arrayListOf(chosenPrimaryLocation!!),
                    enableBack = true
                )

            }
        } else {
            LocationFragment.newInstance(
                locationStageTypeEnum, arrayListOf(),
                enableBack = true
            )
        }

        // commit() schedules the add rather than running it immediately, so the fragment may not
        // be attached yet when the lines below run.
        currentActivity.supportFragmentManager.beginTransaction()
            .add(R.id.fcv_side_navigation, locationFragment, locationFragmentTag).commit()

        // Set once the add is committed. Nothing here resets it.
        isSideNavigationFragmentAdded = true
        addFragmentAnimations()
        // Observers are bound to the instance just created, so each call observes the newest
        // LocationFragment.
        loadAdUpsertLocationsObservers(locationFragment)

        // Hide the keyboard.
        genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
    }

    //endregion
}
