/*
 * Drives the profile settings screen: it loads the user's profile into text fields and switch
 * cards, sends the edited values back through UserViewModel, and uploads avatar and cover images
 * through UploadViewModel. The location is held in two fields, a primary location (a region or a
 * city) and an optional secondary location (a city or a district). They are filled either by
 * locationSetupLogic, which chains DictionaryViewModel lookups from stored ids, or by a
 * LocationFragment that slides in from the activity's side navigation. On save they are turned
 * back into three ids. Deactivation and deletion each go through a confirmation popup, deregister
 * the stored push token, and on success request a guest UUID that SignOutAction observes. Several
 * responses arrive as Pairs whose first is the result and whose second is an error message; the
 * message is shown in a BottomFeedbackFragment.
 */
package com.evvito.bazar.view.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner

import com.evvito.bazar.R
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.entity.LocationTypeEnum
import com.evvito.bazar.entity.settings.UserTypeEnum
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.utils.AndroidFileExtractor
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.LocationFragment
import com.evvito.bazar.view.help.FAQPremiumActivity
import com.evvito.bazar.viewCommunicators.settings.SettingsFragmentsCommunicatorViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import com.evvito.bazar.viewModel.UploadViewModel
import com.evvito.bazar.viewModel.UserViewModel

import java.io.File
import java.util.Locale

class ProfileSettingsFragment : Fragment(R.layout.fragment_profile_settings) {

    /**
     * Turns a picker result into a local file for upload, and deletes that file once the upload
     * response arrives.
     */
    private var androidFileExtractor = AndroidFileExtractor()

    // Utility classes and local region & city POJO-s
    private val genericViewAnimations = GenericViewAnimations()
    /**
     * Region or city picked as the top level of the user's location. It is set by
     * locationSetupLogic, by the LocationFragment observers, and in the abroad case; it is read
     * when saving and when building the location label.
     */
    private var chosenPrimaryLocation: LocationSerializable? = null
    /**
     * City or district under chosenPrimaryLocation, or null when none is chosen. It is reset to
     * null when a different primary location is picked in the LocationFragment.
     */
    private var chosenSecondaryLocation: LocationSerializable? = null
    /**
     * Kept only so that onResume can request a new layout; the isInitialized check there covers
     * the case where no view was ever created.
     */
    private lateinit var currentView: View
    /**
     * Internal so that the helper action classes, which receive this fragment, can reach the
     * activity's fragment manager.
     */
    internal lateinit var currentActivity: FragmentActivity

    // ViewModels
    private lateinit var userViewModel: UserViewModel
    /**
     * UploadViewModel, UserViewModel and DictionaryViewModel are built directly from the view's
     * context in onViewCreated, so every new view gets fresh instances.
     */
    private lateinit var uploadViewModel: UploadViewModel
    private lateinit var dictionaryViewModel: DictionaryViewModel
    /**
     * Scoped to the hosting activity by activityViewModels, so other fragments of the same
     * activity share this instance.
     */
    internal val settingsFragmentsCommunicatorViewModel: SettingsFragmentsCommunicatorViewModel by activityViewModels()

    // Views
    private lateinit var tvUserProfileSettingsLocationContent: TextView
    /**
     * Found in the activity layout rather than in this fragment's layout; the LocationFragment is
     * added to it, and it is animated in and out.
     */
    private lateinit var fcvSideNavigation: FragmentContainerView
    /**
     * The avatar and cover views are internal so that handler classes in this package that receive
     * the fragment can switch between the placeholder and the image.
     */
    internal lateinit var llNewAvatar: LinearLayout
    internal lateinit var ivExistingAvatar: ImageView
    internal lateinit var ivExistingCover: ImageView
    internal lateinit var llNewCover: LinearLayout
    /**
     * Activity-level layout whose background is faded to a dark tint while a popup or the location
     * panel is open, and faded back when it closes.
     */
    private lateinit var clGeneric: ConstraintLayout

    // Secondary Fragments
    private var locationFragment: LocationFragment? = null
    /**
     * Tag used when the LocationFragment is added; newInstance sets it, and it is empty when the
     * fragment is built without the factory.
     */
    private var locationFragmentTag = ""

    // Popup windows
    private var deactivateProfilePopupWindow: PopupWindow? = null
    /**
     * Both popups are kept in fields so the response observers and onStop can dismiss whichever
     * one is open.
     */
    private var deleteProfilePopupWindow: PopupWindow? = null

    /**
     * Looks up every view first, then registers each LiveData observer before making the call that
     * fills it. The click listeners and the helper setup come last, because they depend on
     * userViewModel and on the looked-up views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentView = view
        currentActivity = requireActivity()
        dictionaryViewModel = DictionaryViewModel(view.context)
        uploadViewModel = UploadViewModel(view.context)
        userViewModel = UserViewModel(view.context)
        val etAlias = view.findViewById<EditText>(R.id.et_alias)
        val etEmail = view.findViewById<EditText>(R.id.et_email)
        val tvAliasError = view.findViewById<TextView>(R.id.tv_alias_error)
        val etDomain = view.findViewById<EditText>(R.id.et_domain)
        val tvDomainError = view.findViewById<TextView>(R.id.tv_domain_error)
        val bsccvUserType = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_user_type)
        val bsccvIsRatingPublic = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_is_rating_public)
        val bsccvAppendWatermarkToImages = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_append_watermark_to_images)
        val bsccvIsOnlineStatusPublic = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_is_online_status_public)
        val etMainPhoneNumber = view.findViewById<EditText>(R.id.et_main_phone_number)
        val tvMainPhoneNumberError = view.findViewById<TextView>(R.id.tv_main_phone_number_error)
        val etSecondaryPhoneNumber = view.findViewById<EditText>(R.id.et_secondary_phone_number)
        val tvSecondaryPhoneNumberError = view.findViewById<TextView>(R.id.tv_secondary_phone_number_error)
        val etWebsite = view.findViewById<EditText>(R.id.et_website)
        val tvWebsiteError = view.findViewById<TextView>(R.id.tv_website_error)
        val etSlogan = view.findViewById<EditText>(R.id.et_slogan)
        llNewAvatar = view.findViewById(R.id.ll_new_avatar)
        ivExistingAvatar = view.findViewById(R.id.iv_existing_avatar)
        // Both image views stay hidden until an image is picked; the picker callbacks in
        // avatarLogic and coverLogic make them visible.
        ivExistingAvatar.visibility = View.GONE
        llNewCover = view.findViewById(R.id.ll_new_cover)
        ivExistingCover = view.findViewById(R.id.iv_existing_cover)
        ivExistingCover.visibility = View.GONE
        // These two views belong to the activity, so they outlive this fragment's view.
        fcvSideNavigation = currentActivity.findViewById(R.id.fcv_side_navigation)
        clGeneric = currentActivity.findViewById(R.id.cl_generic)
        tvUserProfileSettingsLocationContent = view.findViewById(R.id.tv_user_profile_settings_location_content)

        // View Models
        userViewModel.profileDataMutableData.observe(viewLifecycleOwner,
            ProfileDataDisplayAction(
                etEmail, etAlias, etDomain, bsccvUserType, bsccvIsRatingPublic, bsccvAppendWatermarkToImages, bsccvIsOnlineStatusPublic, view, this,
                etMainPhoneNumber, etSecondaryPhoneNumber, etWebsite, etSlogan
            ))
        // The profile request is made only after ProfileDataDisplayAction is observing, so the
        // response fills the form fields and switches.
        userViewModel.getProfile()

        // Profile updating
        view.findViewById<TextView>(R.id.tv_save_user_settings_button).setOnClickListener {
            // The nullable field is copied into a local val so that the location != null branch
            // below gets a smart cast.
            val location = chosenPrimaryLocation
            // Maps the two chosen locations to the ids sent to the server, as primary, city and
            // secondary. For example, region 3 with city 40 gives (3, 40, 0). City 7 with district
            // 81 gives (7, 7, 81). A region alone gives (id, 0, 0), a city alone gives (id, id,
            // 0), and no location at all gives (0, 0, 0).
            val primaryLocationId = location?.id ?: 0
            val secondaryLocationId: Int
            val cityLocationId: Int
            when {
                // A secondary location is checked first, and its type decides whether it is sent
                // as the city id or the district id.
                chosenSecondaryLocation != null -> when (chosenSecondaryLocation!!.type) {
                    LocationTypeEnum.CITY -> {
                        cityLocationId = chosenSecondaryLocation!!.id
                        secondaryLocationId = 0
                    }
                    // A district is sent together with the primary location as its city, so this
                    // branch assumes that the primary location is the city that contains the
                    // district.
                    LocationTypeEnum.DISTRICT -> {
                        cityLocationId = chosenPrimaryLocation!!.id
                        secondaryLocationId = chosenSecondaryLocation!!.id
                    }
                    else -> {
                        cityLocationId = 0
                        secondaryLocationId = 0
                    }
                }
                // With no secondary location, a primary region gives no city, while a primary
                // location of any other type is sent as the city.
                location != null -> {
                    cityLocationId = if (location.type == LocationTypeEnum.REGION) 0 else location.id
                    secondaryLocationId = 0
                }
                else -> {
                    cityLocationId = 0
                    secondaryLocationId = 0
                }
            }
            // A disabled domain field sends null instead of an empty domain
            val domain = etDomain.text.toString().lowercase(Locale.ROOT).let { if (etDomain.isEnabled) it else it.ifEmpty { null } }

            // User type is being set to "Merchant" if this card is not checked; "Private Individual" otherwise
            val userType = if (bsccvUserType.getIsChecked()) UserTypeEnum.PRIVATE_INDIVIDUAL else UserTypeEnum.MERCHANT
            // Every text field is sent as entered, without trimming. The switches are read at the
            // moment of the click, not when they change.
            userViewModel.updateProfile(
                userType, domain, etAlias.text.toString(), bsccvIsRatingPublic.getIsChecked(), bsccvIsOnlineStatusPublic.getIsChecked(),
                bsccvAppendWatermarkToImages.getIsChecked(), etMainPhoneNumber.text.toString(), etSecondaryPhoneNumber.text.toString(),
                etWebsite.text.toString(), etSlogan.text.toString(), primaryLocationId, cityLocationId, secondaryLocationId
            )
        }
        // These observers follow the view's lifecycle.
        userViewModel.updateProfileResponseMutableData.observe(viewLifecycleOwner,
            ProfileUpdateResultAction(
                tvAliasError, etAlias, tvMainPhoneNumberError, etMainPhoneNumber, tvSecondaryPhoneNumberError, etSecondaryPhoneNumber,
                tvWebsiteError, etWebsite, tvDomainError, etDomain, this, view
            ))
        // Each observer below is registered before the matching request, so the handler receives
        // that request's result.
        userViewModel.isAllowedToChangeDomainMutableData.observe(viewLifecycleOwner, DomainEditableAction(etDomain, this))
        userViewModel.isAllowedToChangeDomain()
        userViewModel.isAllowedToChangeTypeMutableData.observe(viewLifecycleOwner, UserTypeStateHandler(bsccvUserType, this))
        userViewModel.isAllowedToChangeType()
        userViewModel.currentUserResponseMutableSerializable.observe(viewLifecycleOwner, AvatarCoverStateHandler(view, this))
        userViewModel.currentUser()

        // Info content for the domain switch button
        val tvShowDomainDescription = view.findViewById<TextView>(R.id.tv_show_domain_description)
        // The button text is wrapped in a SpannableString that has no spans; LinkMovementMethod is
        // set so that the text view handles touches on spans.
        val domainDescription = getString(R.string.profile_settings_domain_description_button).run {
            return@run SpannableString.valueOf(this)
        }
        tvShowDomainDescription.movementMethod = LinkMovementMethod()
        tvShowDomainDescription.text = domainDescription
        // Asks the card that holds the email and type fields to measure and lay itself out again
        // now that the label text has changed.
        view.findViewById<ConstraintLayout>(R.id.cl_email_and_type).apply {
            requestLayout()
        }
        // The long description is built only on the first click; later clicks only toggle its
        // visibility. The flag lives in this closure, so it resets whenever the view is created
        // again.
        var isDomainDescriptionDrawn = false
        tvShowDomainDescription.setOnClickListener {
            val tvDomainDescription = view.findViewById<TextView>(R.id.tv_domain_description)
            if (!isDomainDescriptionDrawn) {
                // Lines are joined with single or double line breaks. The span offsets below count
                // these break characters, so changing any of these strings or breaks shifts the
                // text that the span covers.
                val domainDescriptionContent = getString(R.string.profile_settings_domain_description_line_1) + "\n" +
                        getString(R.string.profile_settings_domain_description_line_2) + "\n" +
                        "\n" +
                        getString(R.string.profile_settings_domain_description_line_3) + "\n" +
                        "\n" +
                        getString(R.string.profile_settings_domain_description_line_4) + "\n" +
                        "\n" +
                        getString(R.string.profile_settings_domain_description_line_5) + "\n" +
                        "\n" +
                        getString(R.string.profile_settings_domain_description_line_6) + "\n" +
                        "\n" +
                        getString(R.string.profile_settings_domain_description_line_7) + "\n" +
                        "\n" +
                        getString(R.string.profile_settings_domain_description_line_8) + "\n" +
                        getString(R.string.profile_settings_domain_description_line_9) + "\n" +
                        getString(R.string.profile_settings_domain_description_line_10)
                domainDescriptionContent.run {
                    val htmlDescription = SpannableString.valueOf(this)
                    htmlDescription.apply {
                        // Makes characters 403 up to 419 of the joined text clickable through a
                        // PremiumFaqSpan. The joined string must be at least 419 characters long,
                        // or setSpan throws.
                        setSpan(PremiumFaqSpan(this@ProfileSettingsFragment), 403, 419, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                    tvDomainDescription.movementMethod = LinkMovementMethod()
                    tvDomainDescription.text = htmlDescription
                }
                view.findViewById<ConstraintLayout>(R.id.cl_domain).apply {
                    requestLayout()
                }
                isDomainDescriptionDrawn = true
            }
            // Every click, including the first, flips the description between shown and hidden.
            if (tvDomainDescription.visibility == View.VISIBLE) {
                tvDomainDescription.visibility = View.GONE
            } else {
                tvDomainDescription.visibility = View.VISIBLE
            }
        }

        // Configuration of the "is rating public" switch
        val isRatingPublicSwitchLabel = getString(R.string.profile_settings_is_rating_public_description).run {
            val htmlDescription = SpannableString.valueOf(this)
            htmlDescription.apply {
                // Characters 6 up to 18 of the label string become a WebFaqSpan. The label is set
                // on the switch card's inner text view, so the link sits inside the switch label.
                setSpan(WebFaqSpan(view), 6, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        bsccvIsRatingPublic.findViewById<TextView>(R.id.tv_switch_compat_label).apply {
            movementMethod = LinkMovementMethod()
            text = isRatingPublicSwitchLabel
        }

        // Setting the text content of the "premium account" card
        val premiumAccountContent = getString(R.string.profile_settings_premium_account_description).run {
            val htmlDescription = SpannableString.valueOf(this)
            htmlDescription.apply {
                // The final 14 characters of the premium description open FAQPremiumActivity and
                // are drawn in blue without an underline. The link text must stay at the end of
                // the string resource.
                setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        startActivity(Intent(requireContext(), FAQPremiumActivity::class.java))
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = ContextCompat.getColor(requireContext(), R.color.blue_1)
                        ds.isUnderlineText = false
                    }
                }, htmlDescription.length - 14, htmlDescription.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        view.findViewById<TextView>(R.id.tv_premium_account_content).apply {
            movementMethod = LinkMovementMethod()
            text = premiumAccountContent
        }

        // If the current user is premium, the premium wrapper should disappear
        val currentlyLoggedInUser = CurrentUserIO(view.context.filesDir)
        // The premium card is hidden only when a cached current-user file exists and marks the
        // user as premium; otherwise it stays visible.
        if (currentlyLoggedInUser.exists()) {
            if (currentlyLoggedInUser.read()!!.isPremium) {
                view.findViewById<ConstraintLayout>(R.id.cl_profile_settings_premium_wrapper).visibility = View.GONE
            }
        }

        // Slogan scroll configuration
        etSlogan.setOnTouchListener { v, event ->
            if (etSlogan.hasFocus()) {
                // While the slogan field has focus, the parent is told not to intercept the touch,
                // so a drag scrolls the text inside the field instead of the enclosing layout. The
                // listener returns the field's own onTouchEvent result.
                v.parent.requestDisallowInterceptTouchEvent(true)
            }
            v.performClick()
            v.onTouchEvent(event)
        }

        // Location logic
        val openLocationFragment = view.findViewById<ConstraintLayout>(R.id.cl_user_profile_settings_location)
        openLocationFragment.setOnClickListener {
            // The location card always opens the picker at the MAIN stage, preset with the current
            // primary location if there is one.
            addLocationFragment(LocationStageTypeEnum.MAIN)
        }

        // Generating a guest UUID
        userViewModel.generateGuestUUIDMutableData.observe(viewLifecycleOwner, SignOutAction(view))

        // Extra logic
        deactivateProfileLogic(view)
        // These helpers must run after userViewModel and uploadViewModel are created, and while
        // the view exists, because they observe with viewLifecycleOwner and use requireView.
        deleteProfileLogic(view)
        avatarLogic()
        coverLogic()
    }

    /**
     * Closing the popups here stops them from staying over the screen after the fragment stops.
     * Each dismissal runs its dismiss listener, which fades the background back.
     */
    override fun onStop() {
        deactivateProfilePopupWindow?.dismiss()
        deleteProfilePopupWindow?.dismiss()
        super.onStop()
    }

    /**
     * On success the server message is shown and a guest UUID is requested, which SignOutAction
     * then handles. On error only the message is shown. The popup is closed in both cases.
     */
    private fun deactivateProfileLogic(view: View) {
        userViewModel.deactivateProfileResponseMutableData.observe(viewLifecycleOwner) {
            if (it.first != null) {
                currentActivity.supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.first!!))
                    .commit()

                // A guest UUID should be generated
                userViewModel.generateGuestUUID()
            } else if (it.second != null) {
                currentActivity.supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!))
                    .commit()
            }

            // Closing the pop up window
            deactivateProfilePopupWindow?.dismiss()
        }

        // Each tap inflates a new popup and overwrites the field with it. The background is faded
        // to a dark tint after the popup is shown, and the dismiss listener fades it back to
        // transparent.
        view.findViewById<TextView>(R.id.tv_deactivate_profile_link).setOnClickListener {
            val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupWindowView = inflater.inflate(R.layout.popup_window_user_profile_settings_deactivate_account, null)

            // Specifying the size of the popup
            val width = LinearLayout.LayoutParams.WRAP_CONTENT
            val height = LinearLayout.LayoutParams.WRAP_CONTENT
            val focusable = true

            // Creating the popup window
            deactivateProfilePopupWindow = PopupWindow(popupWindowView, width, height, focusable)

            // Displaying the popup window at the center of the layout
            deactivateProfilePopupWindow!!.showAtLocation(view, Gravity.CENTER, 0, 0)
            deactivateProfilePopupWindow!!.setOnDismissListener {
                genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
            }

            // Interaction handling
            popupWindowView.findViewById<TextView>(R.id.tv_deactivation_denial_button).setOnClickListener {
                deactivateProfilePopupWindow!!.dismiss()
            }
            popupWindowView.findViewById<TextView>(R.id.tv_deactivation_approval_button).setOnClickListener {
                // A push token stored in shared preferences is deregistered before deactivation is
                // requested. An empty or missing token skips the deregistration.
                StorageIO(view.context).getSharedPreferencesString("com.evvito.bazar.firebaseToken", "").also {
                    if (!it.isNullOrEmpty()) {
                        userViewModel.deregisterPushNotification(it)
                    }
                }
                userViewModel.deactivateProfile()
            }

            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
        }
    }

    /**
     * Unlike deactivation, a successful deletion shows no feedback message; it only requests the
     * guest UUID.
     */
    private fun deleteProfileLogic(view: View) {
        userViewModel.deleteProfileResponseMutableData.observe(viewLifecycleOwner) {
            // Only success requests a guest UUID; an error message is shown as feedback. The popup
            // closes either way.
            if (it.first != null) {
                // A guest UUID should be generated
                userViewModel.generateGuestUUID()
            } else if (it.second != null) {
                currentActivity.supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!))
                    .commit()
            }

            // Closing the pop up window
            deleteProfilePopupWindow?.dismiss()
        }

        // Mirrors the deactivation popup, with its own layout, buttons and field.
        view.findViewById<TextView>(R.id.tv_delete_profile_link).setOnClickListener {
            val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupWindowView = inflater.inflate(R.layout.popup_window_user_profile_settings_delete_account, null)

            // Specifying the size of the popup
            val width = LinearLayout.LayoutParams.WRAP_CONTENT
            val height = LinearLayout.LayoutParams.WRAP_CONTENT
            val focusable = true

            // Creating the popup window
            deleteProfilePopupWindow = PopupWindow(popupWindowView, width, height, focusable)

            // Displaying the popup window at the center of the layout
            deleteProfilePopupWindow!!.showAtLocation(view, Gravity.CENTER, 0, 0)
            deleteProfilePopupWindow!!.setOnDismissListener {
                genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
            }

            // Interaction handling
            popupWindowView.findViewById<TextView>(R.id.tv_deletion_denial_button).setOnClickListener {
                deleteProfilePopupWindow?.dismiss()
            }
            popupWindowView.findViewById<TextView>(R.id.tv_deletion_approval_button).setOnClickListener {
                // Uses the same token deregistration as deactivation, followed by the deletion
                // request.
                StorageIO(view.context).getSharedPreferencesString("com.evvito.bazar.firebaseToken", "").also {
                    if (!it.isNullOrEmpty()) {
                        userViewModel.deregisterPushNotification(it)
                    }
                }
                userViewModel.deleteProfile()
            }

            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
        }
    }

    /**
     * The picker launcher is registered here in onViewCreated, before the fragment starts, which
     * is when registerForActivityResult must be called. tempAvatarFile is shared between the
     * picker callback, which sets it, and the upload observer, which deletes it.
     */
    private fun avatarLogic() {
        var tempAvatarFile: File? = null
        val currentViewContext = requireView().context
        uploadViewModel.uploadAvatarResponseMutableData.observe(viewLifecycleOwner) {
            if (it.first != null) {
                currentActivity.supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.profile_settings_user_photo_success_text)))
                    .commit()
            } else if (it.second != null) {
                currentActivity.supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!))
                    .commit()
            }
            // After any response, success or error, the temporary file is removed and the cached
            // current-user file is deleted. currentUser is then called again so
            // AvatarCoverStateHandler receives fresh data.
            tempAvatarFile?.also { androidFileExtractor.delete(it.path) }
            CurrentUserIO(currentViewContext.filesDir).delete()
            userViewModel.currentUser()
        }
        val getAvatarContent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            androidFileExtractor.get(currentActivity, currentViewContext, result, true)?.also {
                llNewAvatar.visibility = View.GONE
                ivExistingAvatar.setImageURI(result.data?.data)
                ivExistingAvatar.visibility = View.VISIBLE
                // Only the file in the first entry of the extractor result is uploaded.
                tempAvatarFile = it.first().first
                uploadViewModel.uploadAvatar(tempAvatarFile!!)
            }
        }
        // The placeholder and the existing image both open the same image picker, so tapping an
        // existing image replaces it.
        llNewAvatar.setOnClickListener {
            Intent(Intent.ACTION_PICK).also {
                it.type = "image/*"
                getAvatarContent.launch(it)
            }
        }
        ivExistingAvatar.setOnClickListener {
            Intent(Intent.ACTION_PICK).also {
                it.type = "image/*"
                getAvatarContent.launch(it)
            }
        }
    }

    /**
     * Works the same way as avatarLogic, but with the cover views, the cover upload and the cover
     * success text.
     */
    private fun coverLogic() {
        var tempCoverFile: File? = null
        val currentViewContext = requireView().context
        uploadViewModel.uploadCoverResponseMutableData.observe(viewLifecycleOwner) {
            if (it.first != null) {
                currentActivity.supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.profile_settings_user_cover_success_text)))
                    .commit()
            } else if (it.second != null) {
                currentActivity.supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!))
                    .commit()
            }
            // As with the avatar, the temporary file and the cached user file are cleared, and the
            // user is fetched again.
            tempCoverFile?.also { androidFileExtractor.delete(it.path) }
            CurrentUserIO(currentViewContext.filesDir).delete()
            userViewModel.currentUser()
        }
        val getCoverContent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            androidFileExtractor.get(currentActivity, currentViewContext, result, true)?.also {
                llNewCover.visibility = View.GONE
                ivExistingCover.setImageURI(result.data?.data)
                ivExistingCover.visibility = View.VISIBLE
                tempCoverFile = it.first().first
                uploadViewModel.uploadCover(tempCoverFile!!)
            }
        }
        llNewCover.setOnClickListener {
            Intent(Intent.ACTION_PICK).also {
                it.type = "image/*"
                getCoverContent.launch(it)
            }
        }
        ivExistingCover.setOnClickListener {
            Intent(Intent.ACTION_PICK).also {
                it.type = "image/*"
                getCoverContent.launch(it)
            }
        }
    }

    /**
     * Removing the fragments in the Profile Settings
     */
    internal fun removeFragments() {
        // Removes only the LocationFragment created most recently; the field still points to it
        // after removal.
        if (locationFragment != null) {
            currentActivity.supportFragmentManager
                .beginTransaction()
                .remove(locationFragment!!)
                .commit()
        }
    }

    /**
     * Retrieving the CoreLocation that is passed to us as identifiers from the initial user authentication & profile retrieval
     */
    internal fun locationSetupLogic(regionId: Int?, cityId: Int?, districtId: Int?) {
        // Without both a region id and a city id there is nothing to resolve, and the current
        // selection is left as it is.
        if (regionId == null || cityId == null) {
            return
        }

        // If the user has decided to register from abroad, their identifiers would be set such and no other location logic should be covered
        if (regionId == dictionaryViewModel.ABROAD_IDENTIFIER && cityId == dictionaryViewModel.ABROAD_IDENTIFIER) {
            chosenPrimaryLocation = LocationSerializable(dictionaryViewModel.ABROAD_IDENTIFIER, getString(R.string.abroad_text), LocationTypeEnum.REGION)
            chosenSecondaryLocation = LocationSerializable(dictionaryViewModel.ABROAD_IDENTIFIER, getString(R.string.abroad_text), LocationTypeEnum.CITY)

            // Setting the location text content
            setLocationString()
            return
        }

        // Retrieving the primary location
        if (regionId != 0) {
            // A region id that equals the city id, or that equals SOFIA_CITY_IDENTIFIER, is looked
            // up as a city; any other region id is looked up as a region.
            if (regionId == cityId || regionId == dictionaryViewModel.SOFIA_CITY_IDENTIFIER) {
                dictionaryViewModel.getCoreLocationById(regionId, LocationTypeEnum.CITY)
            } else {
                dictionaryViewModel.getCoreLocationById(regionId, LocationTypeEnum.REGION)
            }
        }

        // Finalizing the secondary location retrieval from DB if such is present and setting the first location text
        requireContext().also { applicationContext ->
            dictionaryViewModel.cityLocationSerializableMutableData.observe(viewLifecycleOwner) {
                chosenSecondaryLocation = it.first

                // Setting the location text content
                setLocationString()

                // Error response handling
                if (it.second != null) {
                    // The title is updated before the error check, so a failed lookup with a null
                    // first clears the secondary part of the label.
                    currentActivity.supportFragmentManager
                        .beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!))
                        .commit()
                }
            }
        }

        // Retrieving the secondary location
        requireContext().also { applicationContext ->
            dictionaryViewModel.regionLocationSerializableMutableData.observe(viewLifecycleOwner) {
                // The secondary-region lookup, made when the region id and the city id differ,
                // sets the secondary location.
                chosenSecondaryLocation = it.first

                // Setting the location text content
                setLocationString()

                // Error response handling
                if (it.second != null) {
                    currentActivity.supportFragmentManager
                        .beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!))
                        .commit()
                }
            }
        }

        // Finalizing the primary location retrieval from DB if such is present and setting the first location text
        requireContext().also { applicationContext ->
            dictionaryViewModel.locationSerializableMutableData.observe(viewLifecycleOwner) {
                // Chains the second lookup. For example, region 5, city 9 asks
                // getRegionLocationById(5, 9). Region 5, city 5, district 12 asks
                // getCityLocationById(5, 12). Region 5, city 5, with no district or district 0,
                // sets only the label.
                chosenPrimaryLocation = it.first

                // If the secondary location is a different region than the one that is kept in settings, we need to retrieve and set it accordingly
                if (regionId != cityId) {
                    dictionaryViewModel.getRegionLocationById(regionId, cityId)
                } else if (districtId == null || districtId == 0) {
                    setLocationString()
                } else {
                    dictionaryViewModel.getCityLocationById(cityId, districtId)
                }

                // Error response handling
                if (it.second != null) {
                    currentActivity.supportFragmentManager
                        .beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!))
                        .commit()
                }
            }
        }
    }

    /**
     * Adding the party fragment to the activity.
     */
    internal fun addLocationFragment(type: LocationStageTypeEnum) {
        // With a primary location, the MAIN stage is preselected with it. Any other stage gets the
        // secondary location, if any, as its selection and the primary location as its parent.
        // With no primary location, the picker opens empty.
        locationFragment = if (chosenPrimaryLocation != null) {
            if (LocationStageTypeEnum.MAIN == type) {
                LocationFragment.newInstance(type, arrayListOf(chosenPrimaryLocation!!), null, false, false, true, false)
            } else {
                val cities: ArrayList<LocationSerializable> = if (chosenSecondaryLocation != null) arrayListOf(chosenSecondaryLocation!!) else arrayListOf()
                LocationFragment.newInstance(type, cities, chosenPrimaryLocation!!, false, false, true, false)
            }
        } else {
            LocationFragment.newInstance(type, arrayListOf(), null, false, false, true, false)
        }
        // The picker goes into the activity's side container, which slides in while the background
        // is faded to a dark tint. Observers for its choices are attached right after.
        currentActivity.supportFragmentManager
            .beginTransaction()
            .add(R.id.fcv_side_navigation, locationFragment!!, locationFragmentTag)
            .commit()
        genericViewAnimations.animateSideNavigation(true, fcvSideNavigation, 0, AddLocationFragmentNoOpAction())
        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
        loadProfileLocationsObservers(locationFragment!!)
    }

    /**
     * At the eve of the Location party closing,
     * we are obtaining its chosen regions and cities from the aforementioned view-model
     */
    private fun loadProfileLocationsObservers(locationFragment: LocationFragment) {
        // These observers use the fragment's context cast to LifecycleOwner instead of
        // viewLifecycleOwner. Each new LocationFragment gets its own set of observers on its own
        // communicator view model.
        locationFragment.getCommunicatorViewModel().setPrimaryLocationMutableLiveData.observe(requireContext() as LifecycleOwner) {
            // Picking a different primary location drops the secondary one, since it belonged to
            // the old primary location. Picking the same id keeps it.
            if (chosenPrimaryLocation != null && chosenPrimaryLocation?.id != it.id) {
                // If a new region is chosen, we should reset any city choices that are already made
                chosenSecondaryLocation = null
            }
            chosenPrimaryLocation = it
            genericViewAnimations.animateSideNavigation(false, fcvSideNavigation, 0, ProfileLocationsRegionCityAction(this, it))
        }
        locationFragment.getCommunicatorViewModel().setSecondaryLocationsMutableLiveData.observe(requireContext() as LifecycleOwner) {
            // Only the first picked location is kept; an empty list clears the secondary location.
            chosenSecondaryLocation = it.takeIf { cities -> cities.isNotEmpty() }?.first()
            genericViewAnimations.animateSideNavigation(false, fcvSideNavigation, 0, ProfileLocationsSetStringAction(this))
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
        }
        locationFragment.getCommunicatorViewModel().triggerCloseMutableLiveData.observe(requireContext() as LifecycleOwner) {
            genericViewAnimations.animateSideNavigation(false, fcvSideNavigation, 0, ProfileLocationsRemoveAction(this))
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
        }
    }

    /**
     * Joins the titles of the primary and secondary locations, for example "Region A, City B".
     * With neither one chosen, the label is hidden and cleared.
     */
    internal fun setLocationString() {
        val locationString: ArrayList<String> = arrayListOf()
        chosenPrimaryLocation?.also { locationString.add(it.title) }
        chosenSecondaryLocation?.also { locationString.add(it.title) }
        if (locationString.isNotEmpty()) {
            tvUserProfileSettingsLocationContent.visibility = View.VISIBLE
            tvUserProfileSettingsLocationContent.text = locationString.joinToString(", ")
        } else {
            tvUserProfileSettingsLocationContent.visibility = View.GONE
            tvUserProfileSettingsLocationContent.text = ""
        }
    }

    override fun onResume() {
        super.onResume()
        // The lateinit check avoids an UninitializedPropertyAccessException when onResume runs
        // without any created view.
        if (::currentView.isInitialized) {
            currentView.requestLayout()
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         */
        @JvmStatic
        fun newInstance(locationFragmentTag: String) = ProfileSettingsFragment().apply { this.locationFragmentTag = locationFragmentTag }
    }
}
