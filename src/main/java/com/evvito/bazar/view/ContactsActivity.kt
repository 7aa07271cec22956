/*
 * Shows a contact form that loads support contact details, fills in the signed-in user's name,
 * email and phone, lets the user attach up to four images and sends it all as a help request. The
 * screen's layout is inflated into the generic activity's stub. Each view model emits a pair: the
 * first element is the result, and the second is an error that is shown in a bottom feedback
 * fragment. Attachments flow from the document picker through AndroidFileExtractor to an upload,
 * and each uploaded pair is appended to filesArray before the list is rebuilt. filesArray is the
 * shared state read by the attach limit, the send button and the adapter's removal events.
 */
package com.evvito.bazar.view

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.AndroidFileExtractor
import com.evvito.bazar.utils.FileAttachmentsListAdapter
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.viewModel.HelpViewModel
import com.evvito.bazar.viewModel.UploadViewModel
import com.evvito.bazar.viewModel.UserViewModel

class ContactsActivity : GenericActivity() {

    /**
     * Pairs from successful uploads, sent whole with the help request; the attach click and the
     * picker callback both cap it at four entries.
     */
    private val filesArray: ArrayList<Pair<String,String>> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The base layout supplies a ViewStub, and this screen's content is inflated into it; a
        // ViewStub can be inflated only once.
        val wrapper = findViewById<ViewStub>(R.id.vs_generic)
        wrapper.layoutResource = R.layout.activity_contacts
        val inflated: View = wrapper.inflate()

        val extras: Bundle? = intent.extras
        // May be null when no extras were passed; it is forwarded unchanged to the send request.
        val type: String? = extras?.getString("type")

        supportFragmentManager.beginTransaction().add(R.id.fcv_top_navigation, TopNavigationGenericFragment.newInstance(getString(R.string.contacts_header))).commit()

        val helpViewModel = HelpViewModel(this)
        // Decides whether the contact fields are prefilled from the current user's profile.
        val isLoggedIn = LoginTokenIO(filesDir).isLoggedIn()

        val genericViewFunctionalities = GenericViewFunctionalities()
        val nestedScrollView = inflated.findViewById<NestedScrollView>(R.id.nsv_contacts)
        // Holds time in tenths of a second, set when the keyboard is reported visible. A scroll at
        // 123465 after a value of 123456 keeps the keyboard, since 123466 is not below 123465; a
        // scroll at 123467 hides it.
        var lastTouchTs = 0L
        // Hide the keyboard while the form is being scrolled
        nestedScrollView.setOnScrollChangeListener { _, _, _, _, _ -> if (lastTouchTs + 10 < System.currentTimeMillis() / 100) genericViewFunctionalities.hideKeyboard(this, nestedScrollView) }
        // While the keyboard is shown the timestamp is refreshed, so the scroll that follows a
        // field gaining focus leaves the keyboard open.
        ViewCompat.setOnApplyWindowInsetsListener(nestedScrollView) { _, insets ->
            if (insets.isVisible(WindowInsetsCompat.Type.ime())) lastTouchTs = System.currentTimeMillis() / 100
            insets
        }
        val fileTypesString = getString(R.string.contacts_allowed_file_types)
        val fileTypesSpannable = SpannableStringBuilder(fileTypesString)
        // A ClickableSpan with an empty onClick serves only to restyle the first 32 characters in
        // gray, semibold and without underline; the resource string must be at least 32 characters
        // long or setSpan throws.
        fileTypesSpannable.setSpan(object: ClickableSpan() {
            override fun onClick(view: View) {
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@ContactsActivity, R.color.gray_2)
                ds.typeface = ResourcesCompat.getFont(this@ContactsActivity, R.font.opensans600)
                ds.isUnderlineText = false
            }
        }, 0, 32, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        inflated.findViewById<TextView>(R.id.tv_contacts_types).text = fileTypesSpannable
        val etName = inflated.findViewById<EditText>(R.id.et_contacts_name)
        val etEmail = inflated.findViewById<EditText>(R.id.et_contacts_email)
        val etPhone = inflated.findViewById<EditText>(R.id.et_contacts_phone)
        val etMessage = inflated.findViewById<EditText>(R.id.et_contacts_message)
        // Only signed-in users get their profile fetched; the observer is registered before
        // currentUser() is called, so the response is received.
        if (isLoggedIn) {
            val userViewModel = UserViewModel(this)
            userViewModel.currentUserResponseMutableSerializable.observe(this) { response ->
                if (response.first != null) {
                    if (response.first != null) {
                        // Empty profile values are skipped so they leave the field's current text
                        // in place.
                        if (response.first!!.name != "") {
                            etName.setText(response.first!!.name)
                        }
                        if (response.first!!.email != "") {
                            etEmail.setText(response.first!!.email)
                        }
                        if (response.first!!.phone != "") {
                            etPhone.setText(response.first!!.phone)
                        }
                    }
                } else if ((response.second != null)) {
                    supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(response.second!!)).commit()
                }
            }
            userViewModel.currentUser()
        }
        val uploadViewModel = UploadViewModel(this)
        val llContactsAttachments = inflated.findViewById<LinearLayout>(R.id.ll_contacts_attachments)
        // Reads the four fields at click time, together with whatever filesArray holds at that
        // moment.
        findViewById<TextView>(R.id.tv_contacts_send_button).setOnClickListener {
            helpViewModel.sendHelpContactRequest(
                filesArray,
                etName.text.toString(),
                etEmail.text.toString(),
                etPhone.text.toString(),
                etMessage.text.toString(),
                type
            )
        }
        // filesArray is still empty at this point in onCreate, so the attachment list starts
        // empty.
        val rvContactsAttachments = findViewById<RecyclerView>(R.id.rv_contacts_attachments)
        rvContactsAttachments.layoutManager = LinearLayoutManager(this)
        val urlList: ArrayList<String> = arrayListOf()
        for (i in 0 until filesArray.size) {
            urlList.add(filesArray[i].second)
        }
        rvContactsAttachments.layoutManager = LinearLayoutManager(this)
        val fileAttachmentsListAdapter = FileAttachmentsListAdapter(this, urlList)
        rvContactsAttachments.adapter = fileAttachmentsListAdapter
        // Each new adapter has its own communicator, so its removal events must be observed again.
        loadFileAttachmentsListAdapterCommunicatorViewModels(fileAttachmentsListAdapter)


        val androidFileExtractor = AndroidFileExtractor()
        val toDelete: ArrayList<String> = arrayListOf()
        // Registered during onCreate, because activity result launchers must be registered before
        // the activity is started. A null result from the extractor, such as a cancelled pick,
        // skips the callback.
        val startForUploader = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            androidFileExtractor.get(this, this, result)?.let { response ->
                // Local copies of the files past the limit are not uploaded, so they are deleted now.
                val freeSlots = (4 - filesArray.size).coerceAtLeast(0)
                response.drop(freeSlots).forEach { androidFileExtractor.delete(it.first.path) }
                response.take(freeSlots).forEach {
                    uploadViewModel.uploadContactsFile(it.first, it.second)
                    // Kept so the local copy is deleted after the request is sent successfully.
                    toDelete.add(it.first.path)
                }
            }
        }

        llContactsAttachments.setOnClickListener {
            // Shows an error instead of the picker once four attachments are held.
            if (filesArray.size >= 4) {
                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.contacts_error_no_more_file_uploads))).commit()
            } else {
                // Opens the system document picker limited to image types, with multi-select
                // allowed.
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.type = "image/*"
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startForUploader.launch(intent)
            }
        }

        // Each successful upload appends its pair, then rebuilds the URL list from the first
        // elements with a fixed host prefix. The layout manager and adapter are replaced rather
        // than updated.
        uploadViewModel.uploadContactsResponseMutableData.observe(this) { response ->
            if (response.first != null) {
                filesArray.add(response.first!!)
                val urlList: ArrayList<String> = arrayListOf()
                for (i in 0 until filesArray.size) {
                    urlList.add("https://classifieds.example" + filesArray[i].first)
                }
                rvContactsAttachments.layoutManager = LinearLayoutManager(this)
                val fileAttachmentsListAdapter = FileAttachmentsListAdapter(this, urlList)
                rvContactsAttachments.adapter = fileAttachmentsListAdapter
                loadFileAttachmentsListAdapterCommunicatorViewModels(fileAttachmentsListAdapter)
            } else if ((response.second != null)) {
                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(response.second!!)).commit()
            }
        }

        // The details arrive as a list of pairs, a group title and its lines. Each group adds a
        // centered 22sp heading followed by one 16sp TextView per line. Views are appended to the
        // wrapper without clearing it.
        helpViewModel.contactDetailsResponseMutableData.observe(this) { response ->
            if (response.first != null) {
                val contactDeatils = response.first
                val llContactsInfoWrapper = inflated.findViewById<LinearLayout>(R.id.ll_contacts_info_wrapper)
                for (i in 0 until contactDeatils!!.size) {
                    val detailTitle = contactDeatils[i].first
                    val detailsCollection = contactDeatils[i].second
                    val detailsTitle = TextView(this)
                    val detailsTitleLayoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // The 25dp top and bottom margins are converted to pixels with the system
                    // display metrics.
                    detailsTitleLayoutParams.setMargins(
                        0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25F, Resources.getSystem().displayMetrics).toInt(),
                        0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25F, Resources.getSystem().displayMetrics).toInt()
                    )
                    detailsTitle.layoutParams = detailsTitleLayoutParams
                    detailsTitle.text = detailTitle
                    detailsTitle.textAlignment = View.TEXT_ALIGNMENT_CENTER
                    detailsTitle.gravity = Gravity.CENTER
                    detailsTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22F)
                    detailsTitle.typeface = ResourcesCompat.getFont(this, R.font.opensans600)
                    detailsTitle.setTextColor(ContextCompat.getColor(this, R.color.gray_4))
                    llContactsInfoWrapper.addView(detailsTitle)
                    for (i in 0 until detailsCollection.size) {
                        val contactsDetailTextView = TextView(this)
                        val contactsDetailTextViewLayoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        contactsDetailTextViewLayoutParams.setMargins(
                            0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, Resources.getSystem().displayMetrics).toInt(),
                            0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, Resources.getSystem().displayMetrics).toInt()
                        )
                        contactsDetailTextView.layoutParams = contactsDetailTextViewLayoutParams
                        contactsDetailTextView.text = detailsCollection[i]
                        contactsDetailTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                        contactsDetailTextView.gravity = Gravity.CENTER
                        contactsDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                        contactsDetailTextView.typeface = ResourcesCompat.getFont(this, R.font.opensans300)
                        // Adds 5dp of extra spacing on top of a line-height multiplier of 2.
                        contactsDetailTextView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, resources.displayMetrics), 2F)
                        llContactsInfoWrapper.addView(contactsDetailTextView)
                    }
                }
            } else if ((response.second != null)) {
                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(response.second!!)).commit()
            }
        }

        // On success the form is hidden, the success message is shown and every local copy
        // recorded in toDelete is removed.
        helpViewModel.sendHelpContactsResponseMutableData.observe(this) { response ->
            if (response.first != null) {
                findViewById<LinearLayout>(R.id.ll_contacts_success_wrapper).visibility = View.GONE
                findViewById<TextView>(R.id.tv_contacts_message_success).visibility = View.VISIBLE
                for (i in 0 until toDelete.size) {
                    androidFileExtractor.delete(toDelete[i])
                }
            } else if ((response.second != null)) {
                // The error here is itself a pair whose first element is the message shown.
                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(response.second!!.first!!)).commit()
            }
        }
        // Called after all helpViewModel observers are registered, so the details response has a
        // listener.
        helpViewModel.contactDetails()

        // The indicator is only ever made visible here; a false result leaves it as the layout
        // defines it.
        GenericViewFunctionalities().newMessageNotify(this) {
            if (it) {
                findViewById<ImageView>(R.id.iv_new_message_indicator).visibility = View.VISIBLE
            }
        }

        this.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // When this screen is the task's only activity, MainActivity is started before
                // finishing so the task is left with the main screen.
                if (this@ContactsActivity.isTaskRoot) {
                    val intent = Intent(this@ContactsActivity, MainActivity::class.java)
                    startActivity(intent)
                }
                finish()
            }
        })
    }

    /**
     * The adapter reports a row index, and the same index is removed from filesArray, so the
     * adapter's list order must match filesArray's order.
     */
    private fun loadFileAttachmentsListAdapterCommunicatorViewModels(fileAttachmentsListAdapter: FileAttachmentsListAdapter) {
        fileAttachmentsListAdapter.communicatorViewModel.removeByIndexMutableLiveData.observe(this) {
            filesArray.removeAt(it)
        }
    }
}
