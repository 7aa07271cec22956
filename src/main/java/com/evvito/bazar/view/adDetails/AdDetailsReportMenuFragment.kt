/*
 * Shows the report form for one ad: the user picks a report type in a spinner, which reveals
 * either a general message form or a longer intellectual property form, fills it in, optionally
 * attaches up to eight files, and sends it through AdsViewModel.report. Two image buttons switch
 * all labels, hints and spinner entries between two string sets through updateLanguage, which also
 * rebuilds the spinner adapter. Picked files are copied by AndroidFileExtractor, kept in
 * filesPairList and shown by a rebuilt attachment adapter, whose remove events come back through
 * loadFileAttachmentsListAdapterCommunicatorViewModels. The reply arrives as a pair of success and
 * error messages; closing goes through communicatorViewModel, and copied files are deleted after a
 * success or when the view is destroyed.
 */
package com.evvito.bazar.view.adDetails

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.utils.AndroidFileExtractor
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.adDetails.AdDetailsLocalFileAttachmentsListAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewCommunicators.adDetails.AdDetailsReportMenuFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AdDetailsReportMenuFragment : Fragment(R.layout.fragment_ad_details_report_menu) {

    companion object {
        /**
         * Sets adId directly on the new instance, not in fragment arguments, so
         * onSaveInstanceState is what carries the id across recreation.
         */
        @JvmStatic
        fun newInstance(adId: Int) =
            AdDetailsReportMenuFragment().apply { this.adId = adId }

    }

    /**
     * Ad being reported; passed as the first argument to every report call and saved under the
     * "adId" key.
     */
    private var adId = 0
    /**
     * String-array resource id fed to the spinner adapter in updateLanguage; the language buttons
     * switch it between report_types_array and report_types_array_en.
     */
    private var reportArrayType = 0
    /**
     * Chooses which string of each pair updateLanguage applies; false selects the set without the
     * _en suffix, which is also the starting state.
     */
    private var chosenEn = false
    /**
     * Each entry pairs a copied local file with the text shown for it in the attachment list; the
     * order must match the adapter rows, because removals come back as row indexes.
     */
    private val filesPairList = ArrayList<Pair<File, String>>()

    /**
     * Both the close button and a successful send call triggerCloseReport on it.
     */
    val communicatorViewModel: AdDetailsReportMenuFragmentCommunicatorViewModel =
        AdDetailsReportMenuFragmentCommunicatorViewModel()

    /**
     * Limit on the size of filesPairList: the picker is only launched below it, and reaching it
     * shrinks the attach button away.
     */
    private val maxCountOfAttachments = 8

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val genericFunctionalities = GenericViewFunctionalities()
        val fileExtractor = AndroidFileExtractor()

        // Paths of every copied file, used for cleanup. Entries are never removed when a row is
        // deleted, so the copy behind a removed attachment is still deleted after a success or
        // when the view is destroyed.
        val tempFilesAddressesList = ArrayList<String>()

        val adDetailsReportMenuRecyclerView =
            view.findViewById<RecyclerView>(R.id.rv_ad_details_report_menu_attached_files)

        adDetailsReportMenuRecyclerView.layoutManager = LinearLayoutManager(view.context)
        // Starts with an empty list; the attachment result handler replaces this adapter each time
        // a file is added.
        adDetailsReportMenuRecyclerView.adapter =
            AdDetailsLocalFileAttachmentsListAdapter(view.context, ArrayList())

        // Recovers the id stored in onSaveInstanceState, since the field starts at 0 on a
        // recreated fragment.
        if (savedInstanceState != null) adId = savedInstanceState.getInt("adId")

        // Time of the last scroll event in tenths of a second, that is milliseconds floor-divided
        // by 100.
        var lastTimeScrolled = 0L

        val scrollView = view.findViewById<ScrollView>(R.id.sv_intellectual_property_rights_report)

        // Hides the keyboard only on a scroll that starts after more than a second of quiet: with
        // lastTimeScrolled at 500, an event at 511 hides it and one at 510 does not. Every event
        // then updates the stamp, so a steady scroll hides it once, and the first scroll always
        // does because the stamp starts at 0.
        scrollView.setOnScrollChangeListener { _, _, _, _, _ ->
            if (lastTimeScrolled + 10 <
                System.currentTimeMillis().floorDiv(100)
            ) genericFunctionalities.hideKeyboard(requireActivity(), scrollView)
            lastTimeScrolled = System.currentTimeMillis().floorDiv(100)
        }

        // A new instance for each view; its reportResponseMutableData is observed below for send
        // results.
        val adDetailsReportMenuViewModel = AdsViewModel(view.context)
        val adDetailsReportMenuSpinner = view.findViewById<Spinner>(R.id.s_ad_details_report_menu_types)
        reportArrayType = R.array.report_types_array

        val changeLanguageBG = view.findViewById<ImageView>(R.id.iv_change_language_bg)
        val changeLanguageEN = view.findViewById<ImageView>(R.id.iv_change_language_en)

        // Applies the starting set, with chosenEn false and the non-_en array, and installs the
        // first spinner adapter.
        updateLanguage(view, adDetailsReportMenuSpinner)

        // The active language's button is disabled and fully opaque while the other is enabled and
        // dimmed to 0.2 alpha; the two click handlers below swap these states.
        changeLanguageBG.isEnabled = false
        changeLanguageEN.alpha = 0.2F

        // Each handler disables its own button so a repeated tap does nothing, then sets
        // reportArrayType and chosenEn before calling updateLanguage, which reads both.
        changeLanguageBG.setOnClickListener{
            changeLanguageBG.isEnabled = false
            changeLanguageEN.isEnabled = true
            changeLanguageBG.alpha = 1f
            changeLanguageEN.alpha = 0.2F
            reportArrayType = R.array.report_types_array
            chosenEn = false
            // Replacing the spinner adapter moves the selection back to its first entry, so the
            // report type has to be picked again after switching language.
            updateLanguage(view, adDetailsReportMenuSpinner)
        }

        changeLanguageEN.setOnClickListener{
            changeLanguageEN.isEnabled = false
            changeLanguageBG.isEnabled = true
            changeLanguageEN.alpha = 1f
            changeLanguageBG.alpha = 0.2F
            reportArrayType = R.array.report_types_array_en
            chosenEn = true
            updateLanguage(view, adDetailsReportMenuSpinner)
        }

        // Both forms start hidden and stay hidden until a report type other than the first is
        // chosen.
        val defaultReportFormLinearLayout = view.findViewById<LinearLayout>(R.id.ll_default_report)
        defaultReportFormLinearLayout.visibility = View.GONE

        val intellectualPropertyRightsReportFormLinearLayout =
            view.findViewById<LinearLayout>(R.id.ll_intellectual_property_rights_report)
        intellectualPropertyRightsReportFormLinearLayout.visibility = View.GONE

        adDetailsReportMenuSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                p0: AdapterView<*>?,
                p1: View?,
                position: Int,
                p3: Long
            ) {
                // Position 0 counts as no type, as in the send handler, and shows neither form; 1
                // shows the intellectual property form; every later position shares the general
                // message form.
                when (position) {
                    0 -> {
                        defaultReportFormLinearLayout.visibility = View.GONE
                        intellectualPropertyRightsReportFormLinearLayout.visibility = View.GONE
                    }

                    1 -> {
                        defaultReportFormLinearLayout.visibility = View.GONE
                        intellectualPropertyRightsReportFormLinearLayout.visibility = View.VISIBLE
                    }

                    else -> {
                        defaultReportFormLinearLayout.visibility = View.VISIBLE
                        intellectualPropertyRightsReportFormLinearLayout.visibility = View.GONE
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }

        view.findViewById<FrameLayout>(R.id.fl_ad_details_report_menu_close).setOnClickListener {
            communicatorViewModel.triggerCloseReport()
        }

        // Copied attachments are deleted when the form closes, by its close button or by back.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            // Runs when the view is destroyed, so files copied during this view's life are removed
            // even if no report was sent.
            override fun onDestroy(owner: LifecycleOwner) {
                for (tempFileAddress in tempFilesAddressesList)
                    fileExtractor.delete(tempFileAddress)
            }
        })

        // The observer follows the fragment view's lifecycle.
        adDetailsReportMenuViewModel.reportResponseMutableData.observe(viewLifecycleOwner) {
            genericFunctionalities.hideKeyboard(requireActivity(), view)

            // first carries a success message and second an error message. Temporary files are
            // kept after an error, so the same attachments can be sent again.
            if (it.first != null) {
                // On success the form is closed first, then the message is shown and the copies
                // are deleted; filesPairList itself is not cleared here.
                communicatorViewModel.triggerCloseReport()

                // The feedback fragment goes into fcv_bottom_navigation through the activity's
                // fragment manager, so showing it does not depend on this fragment staying open.
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(it.first!!)
                    ).commit()

                for (tempFileAddress in tempFilesAddressesList)
                    fileExtractor.delete(tempFileAddress)

            }
            else
                if (it.second != null)
                    requireActivity().supportFragmentManager.beginTransaction()
                        .add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(it.second!!)
                        ).commit()
        }

        val sendReport: LinearLayout = view.findViewById(R.id.ll_ad_details_report_menu_send_report)
        sendReport.setOnClickListener {
            // For an ArrayAdapter the item id equals the position, so 0 is the no-type entry and 1
            // the intellectual property type.
            if (adDetailsReportMenuSpinner.selectedItemId == 0L) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(getString(R.string.ad_report_error_no_type_selected))
                    ).commit()
            } else if (adDetailsReportMenuSpinner.selectedItemId == 1L) {
                // Sends a separate list, so rows removed later do not change the list handed to
                // report; the File objects inside are shared.
                val filesPairListCopy = ArrayList<Pair<File, String>>()
                for (tempFile in filesPairList)
                    filesPairListCopy.add(Pair(tempFile.first, tempFile.second))
                // The intellectual property form fills every field but the message, which is null.
                // The other types send only the message and pass null for all form fields and the
                // files. In both cases the selected item's text goes out as the type label, in
                // whichever language is shown.
                adDetailsReportMenuViewModel.report(
                    adId,
                    adDetailsReportMenuSpinner.selectedItem.toString(),
                    null,
                    view.findViewById<EditText>(R.id.et_report_name).text.toString(),
                    view.findViewById<EditText>(R.id.et_report_company).text.toString(),
                    view.findViewById<EditText>(R.id.et_report_telephone).text.toString(),
                    view.findViewById<EditText>(R.id.et_report_email).text.toString(),
                    view.findViewById<EditText>(R.id.et_report_standard_header).text.toString(),
                    view.findViewById<EditText>(R.id.et_report_standard_description).text.toString(),
                    view.findViewById<EditText>(R.id.et_report_intellectual_property_rights_description).text.toString(),
                    view.findViewById<EditText>(R.id.et_report_documents_description).text.toString(),
                    view.findViewById<EditText>(R.id.et_report_documents_link).text.toString(),
                    view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_report_declare_data_truthfulness).getIsChecked(),
                    view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_report_declare_gdpr_agreement).getIsChecked(),
                    filesPairListCopy
                )
            } else
                adDetailsReportMenuViewModel.report(
                    adId,
                    adDetailsReportMenuSpinner.selectedItem.toString(),
                    view.findViewById<EditText>(R.id.et_report_message).text.toString(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
                )
        }

        // Registered during onViewCreated, before the fragment starts, as the activity result API
        // requires. Only a non-null result from fileExtractor.get is used, and only its first
        // entry is added.
        val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val fileFromContent = fileExtractor.get(requireActivity(), view.context, it)

            if (fileFromContent!=null) {
                filesPairList.add(Pair(fileFromContent.first().first, fileFromContent.first().second))
                // Recorded for cleanup at once, so the copy is deleted even if its row is removed
                // later.
                tempFilesAddressesList.add(fileFromContent.first().first.path)

                // The adapter gets only the display strings, in filesPairList order, so its row
                // indexes match the removeAt calls made on removal.
                val filesPairListCopy = ArrayList<String>()
                for (tempFile in filesPairList)
                    filesPairListCopy.add(tempFile.second)

                // A new adapter replaces the old one on each pick, and a fresh remove observer is
                // attached to it.
                adDetailsReportMenuRecyclerView.layoutManager = LinearLayoutManager(view.context)
                val adapter = AdDetailsLocalFileAttachmentsListAdapter(view.context, filesPairListCopy)
                adDetailsReportMenuRecyclerView.adapter = adapter

                loadFileAttachmentsListAdapterCommunicatorViewModels(adapter)

                // Reaching 8 files shrinks the attach button; a row removal that drops below the
                // limit brings it back.
                if (filesPairList.size>=maxCountOfAttachments)
                    animateAdditionButton(
                        requireView(),
                        R.id.ll_ad_details_report_menu_attach_files_to_report,
                        false
                    )

            }
        }

        view.findViewById<LinearLayout>(R.id.ll_ad_details_report_menu_attach_files_to_report).setOnClickListener {
            // Below the limit the system document picker opens; otherwise a feedback message says
            // no more files can be added.
            if (filesPairList.size<maxCountOfAttachments) {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.type = "*/*"
                val mimeTypes = arrayOf(
                    "image/*",
                    "application/pdf",
                    "application/zip",
                    "application/vnd.ms-excel",
                    "application/msword",
                    "text/plain"
                )
                // EXTRA_MIME_TYPES narrows the wildcard type to images, PDF, ZIP, older Excel and
                // Word files and plain text.
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)

                activityLauncher.launch(intent)
            }
            else
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(
                            getString(R.string.ad_report_error_no_more_file_uploads)
                        )
                    ).commit()
        }

        // Prefills the current date as day/month/four-digit year, formatted with the device
        // locale.
        view.findViewById<EditText>(R.id.et_report_date).setText(
            SimpleDateFormat(
                "dd/MM/yyyy",
                Locale.getDefault()
            ).format(Date())
        )
    } //end of function {onViewCreated}

    /**
     * Reads chosenEn for every label and hint and reportArrayType for the spinner, so callers set
     * both first. Hint colours are reapplied with gray_3 on each call. The two checkbox labels are
     * set on the tv_switch_compat_label inside each BazaarSwitchCompatCheckboxView.
     */
    private fun updateLanguage(view: View, sAdActiveReportMenuTypes: Spinner){
        val bsccvReportDeclareDataTruthfulness = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_report_declare_data_truthfulness)
        val bsccvDeclareGDPRAgreement = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_report_declare_gdpr_agreement)

        view.findViewById<TextView>(R.id.tv_ad_report_header_text).text =
            if(chosenEn) view.context.getString(R.string.ad_report_header_text_en) else
                view.context.getString(R.string.ad_report_header_text)
        view.findViewById<TextView>(R.id.tv_ad_report_choose_reason_text).text =
            if(chosenEn) view.context.getString(R.string.ad_report_chose_reason_en) else
                view.context.getString(R.string.ad_report_chose_reason)

        view.findViewById<EditText>(R.id.et_report_name).setHint(
            if(chosenEn) view.context.getString(R.string.ad_report_name_hint_en) else
                view.context.getString(R.string.ad_report_name_hint))
        view.findViewById<EditText>(R.id.et_report_name).setHintTextColor(
            ContextCompat.getColor(view.context, R.color.gray_3)
        )

        view.findViewById<EditText>(R.id.et_report_company).setHint(
            if(chosenEn) view.context.getString(R.string.ad_report_company_hint_en) else
                view.context.getString(R.string.ad_report_company_hint))
        view.findViewById<EditText>(R.id.et_report_company).setHintTextColor(
            ContextCompat.getColor(view.context, R.color.gray_3)
        )

        view.findViewById<EditText>(R.id.et_report_telephone).setHint(
            if(chosenEn) view.context.getString(R.string.ad_report_telephone_hint_en) else
                view.context.getString(R.string.ad_report_telephone_hint))
        view.findViewById<EditText>(R.id.et_report_telephone).setHintTextColor(
            ContextCompat.getColor(view.context, R.color.gray_3)
        )

        view.findViewById<EditText>(R.id.et_report_email).setHint(
            if(chosenEn) view.context.getString(R.string.ad_report_email_hint_en) else
                view.context.getString(R.string.ad_report_email_hint))
        view.findViewById<EditText>(R.id.et_report_email).setHintTextColor(
            ContextCompat.getColor(view.context, R.color.gray_3)
        )

        view.findViewById<EditText>(R.id.et_report_standard_header).setHint(
            if(chosenEn) view.context.getString(R.string.ad_report_standard_header_hint_en) else
                view.context.getString(R.string.ad_report_standard_header_hint))
        view.findViewById<EditText>(R.id.et_report_standard_header).setHintTextColor(
            ContextCompat.getColor(view.context, R.color.gray_3)
        )

        view.findViewById<EditText>(R.id.et_report_standard_description).setHint(
            if(chosenEn) view.context.getString(R.string.ad_report_standard_description_hint_en) else
                view.context.getString(R.string.ad_report_standard_description_hint))
        view.findViewById<EditText>(R.id.et_report_standard_description).setHintTextColor(
            ContextCompat.getColor(view.context, R.color.gray_3)
        )

        view.findViewById<EditText>(R.id.et_report_intellectual_property_rights_description).setHint(
            if(chosenEn) view.context.getString(R.string.ad_report_intellectual_property_rights_description_hint_en) else
                view.context.getString(R.string.ad_report_intellectual_property_rights_description_hint))
        view.findViewById<EditText>(R.id.et_report_intellectual_property_rights_description).setHintTextColor(
            ContextCompat.getColor(view.context, R.color.gray_3)
        )

        view.findViewById<EditText>(R.id.et_report_documents_description).setHint(
            if(chosenEn) view.context.getString(R.string.ad_report_documents_description_hint_en) else
                view.context.getString(R.string.ad_report_documents_description_hint))
        view.findViewById<EditText>(R.id.et_report_documents_description).setHintTextColor(
            ContextCompat.getColor(view.context, R.color.gray_3)
        )

        view.findViewById<TextView>(R.id.tv_choose_files).text =
            if(chosenEn) view.context.getString(R.string.ad_report_button_text_en) else
            view.context.getString(R.string.ad_report_button_text)

        view.findViewById<EditText>(R.id.et_report_documents_link).setHint(
            if(chosenEn) view.context.getString(R.string.ad_report_documents_link_hint_en) else
                view.context.getString(R.string.ad_report_documents_link_hint)
        )
        view.findViewById<EditText>(R.id.et_report_documents_link).setHintTextColor(
            ContextCompat.getColor(view.context, R.color.gray_3)
        )

        view.findViewById<TextView>(R.id.tv_report_documents_small_text).text =
            if(chosenEn) view.context.getString(R.string.ad_report_documents_small_text_en) else
                view.context.getString(R.string.ad_report_documents_small_text)

        view.findViewById<TextView>(R.id.tv_report_disclaimer_first_paragraph).text =
            if(chosenEn) view.context.getString(R.string.ad_report_disclaimer_first_paragraph_en) else
                view.context.getString(R.string.ad_report_disclaimer_first_paragraph)
        view.findViewById<TextView>(R.id.tv_report_disclaimer_second_paragraph).text =
            if(chosenEn) view.context.getString(R.string.ad_report_disclaimer_second_paragraph_en) else
                view.context.getString(R.string.ad_report_disclaimer_second_paragraph)
        view.findViewById<TextView>(R.id.tv_report_disclaimer_third_paragraph).text =
            if(chosenEn) view.context.getString(R.string.ad_report_disclaimer_third_paragraph_en) else
                view.context.getString(R.string.ad_report_disclaimer_third_paragraph)

        view.findViewById<EditText>(R.id.et_report_message).setHint(
            if(chosenEn) view.context.getString(R.string.ad_report_default_description_hint_en) else
                view.context.getString(R.string.ad_report_default_description_hint))
        view.findViewById<EditText>(R.id.et_report_message).setHintTextColor(
            ContextCompat.getColor(view.context, R.color.gray_3)
        )

        bsccvReportDeclareDataTruthfulness.findViewById<TextView>(R.id.tv_switch_compat_label).text =
            if(chosenEn) view.context.getString(R.string.ad_report_declare_data_truthfulness_label_text_en) else
            view.context.getString(R.string.ad_report_declare_data_truthfulness_label_text)
        bsccvDeclareGDPRAgreement.findViewById<TextView>(R.id.tv_switch_compat_label).text =
            if(chosenEn) view.context.getString(R.string.ad_report_declare_gdpr_agreement_label_text_en) else
            view.context.getString(R.string.ad_report_declare_gdpr_agreement_label_text)

        // Builds the spinner entries from the current string array; items use the platform
        // simple_spinner_item layout and the drop-down uses a multiline layout.
        val adapter = ArrayAdapter.createFromResource(view.context,
            reportArrayType, android.R.layout.simple_spinner_item)

        adapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item)

        sAdActiveReportMenuTypes.adapter = adapter
    }

    /**
     * Hooks the adapter's remove events to filesPairList. It observes with the fragment view's
     * lifecycle owner.
     */
    private fun loadFileAttachmentsListAdapterCommunicatorViewModels(adDetailsLocalFileAttachmentsListAdapter: AdDetailsLocalFileAttachmentsListAdapter) {

        // The emitted value is an index into filesPairList, so it lines up only while the adapter
        // rows keep that list's order. The entry leaves the list here, but its copied file stays
        // on disk until cleanup.
        adDetailsLocalFileAttachmentsListAdapter.communicatorViewModel.removeByIndexMutableLiveData.observe(viewLifecycleOwner) {
            filesPairList.removeAt(it)

            // Dropping below the limit regrows the attach button; animateAdditionButton ignores
            // the call when the button is already visible.
            if (filesPairList.size<maxCountOfAttachments)
                animateAdditionButton(
                    requireView(),
                    R.id.ll_ad_details_report_menu_attach_files_to_report,
                    true
                )
        }

    }

    /**
     * Acts only when a change is needed, opening a GONE button or closing a VISIBLE one; any other
     * call returns with nothing changed. The scale runs from 0 to 1 when opening and from 1 to 0
     * when closing, over 500 ms.
     */
    private fun animateAdditionButton(view: View, elementId: Int, toOpen: Boolean) {
        val button = view.findViewById<LinearLayout>(elementId)

        if ((button.visibility == View.VISIBLE && !toOpen) || (button.visibility == View.GONE && toOpen)) {
            if (toOpen) button.visibility = View.VISIBLE

            val animation: Animation = object : Animation() {
                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation?
                ) {
                    if (toOpen) {
                        button.scaleX = interpolatedTime
                        button.scaleY = interpolatedTime
                    } else {
                        button.scaleX = 1 - interpolatedTime
                        button.scaleY = 1 - interpolatedTime
                    }
                }
            }

            animation.duration = 500
            button.startAnimation(animation)

            if (!toOpen) button.visibility = View.GONE
        }
    }

    /**
     * Pairs with the restore in onViewCreated under the same "adId" key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("adId", adId)
    }

}
