/*
 * Shows one conversation thread and rebuilds it in code from each conversation result. onCreate
 * inflates the conversation layout into the shared stub and takes the conversation id from the
 * extras or from an app-link path. It then asks ConversationsViewModel for the conversation and
 * registers observers for the conversation, block, bookmark, command and ad results. Each
 * conversation result resets the shared state (partnerId, block and bookmark flags, delivery
 * permission, image and unread lists), clears llConversationsWrapper and calls buildMessages,
 * which adds date dividers and hands each message to sender when the partner sent it or to
 * receiver otherwise; both use messagesFiles to add documents and image tiles and to fill the
 * image lists the gallery reads. Overlays are fragments whose communicator view models are
 * observed as soon as each fragment is created, and the back callback closes those overlays before
 * the activity itself leaves.
 */
package com.evvito.bazar.view.conversations

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.DeliveriesParticipantTypeEnum
import com.evvito.bazar.entity.conversations.ConversationData
import com.evvito.bazar.entity.conversations.ConversationFileTypeEnum
import com.evvito.bazar.entity.conversations.ConversationFilesData
import com.evvito.bazar.entity.conversations.ConversationUserTypeEnum
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.utils.FirebaseUtilities
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.ContactsActivity
import com.evvito.bazar.view.GalleryFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.MessagingMenuFragment
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.view.adUpsert.AdUpdateActivity
import com.evvito.bazar.view.deliveries.DeliveryUpsertActivity
import com.evvito.bazar.view.help.FAQPremiumActivity
import com.evvito.bazar.view.help.FAQWebViewActivity
import com.evvito.bazar.view.myAds.MyAdsActivity
import com.evvito.bazar.view.topNavigation.TopNavigationConversationFragment
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.view.wallet.WalletActivity
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.topNavigation.TopNavigationConversationCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.ConversationsViewModel
import java.util.Locale
import kotlin.jvm.internal.Ref

class ConversationActivity : GenericActivity() {

    /**
     * Root of the inflated conversation layout. The message area, action row and bookmark toggle
     * are looked up through it, so it has to be set in onCreate before any other method runs.
     */
    private lateinit var inflated:View
    /**
     * Id of the other participant, copied from each conversation result. buildMessages compares it
     * with every message's senderId and receiverId: a match on senderId routes the message to
     * sender and may add it to the unread list, anything else goes to receiver. It is also the
     * target of block toggles and of the messaging menu.
     */
    var partnerId = 0
    /**
     * Banner built by addBlockedMessage. It stays null until the first banner exists, which is why
     * removeBlockedMessage checks it. Each addBlockedMessage call replaces the reference with a
     * new banner, so only the newest one can be removed through this field.
     */
    private var isBlockedWrapper: LinearLayout? = null
    /**
     * Set from the conversation result and again from each successful block-toggle result.
     */
    private var isBlocked = false
    /**
     * Set from the conversation result and from each successful bookmark-toggle result; handed to
     * the more-options sheet so it can show the current state.
     */
    private var isBookmarked = false
    /**
     * Whether the messaging menu may offer delivery: taken from deliveryAllowed, then forced to
     * false by buildMessages when the conversation's first message came from the partner.
     */
    private var delivery = false
    private lateinit var topNavigationConversationFragment: TopNavigationConversationFragment
    /**
     * Stays 0 when neither the extras nor an app-link URI supply an id. The same value is used for
     * loading, bookmarking, commands, the messaging menu and the login redirect.
     */
    var conversationId = 0
    /**
     * Created in onCreate; being lateinit, it must not be read before onCreate has run.
     */
    lateinit var conversationsViewModel: ConversationsViewModel

    /**
     * Full image URLs of partner messages, filled by messagesFiles for the SENDER type; the list
     * below holds those of own messages. The gallery receives the whole list and starts at the
     * clicked URL's index. Both are cleared before every rebuild, so indexes only refer to the
     * current build.
     */
    private val imagesSenderList = ArrayList<String>()
    private val imagesReceiverList = ArrayList<String>()

    /**
     * Names paired by position with the URL lists above, built from each file's fileName through
     * CDNUrlBuilder and passed to the gallery together with the URLs.
     */
    private val imagesNameSenderList = ArrayList<String>()
    private val imagesNameReceiverList = ArrayList<String>()

    /**
     * Filled by buildMessages with ids of partner messages not yet read, then sent in one
     * setMessagesAdRead call after the build. It is cleared before each build so the same ids are
     * not sent twice.
     */
    private val unreadMessageIdsList = ArrayList<Int>() //list of messages ids

    /**
     * True means the next tap on the message-user button must create a MessagingMenuFragment and
     * register its observers. False means one already exists and the tap only shows its container
     * again. The finalize event sets it back to true after removing the fragment.
     */
    private var initialMessagePopup = true
    private lateinit var messagingMenuFragment : MessagingMenuFragment

    /**
     * Vertical container of all message rows, dividers and the block banner. It is assigned near
     * the end of onCreate, after the observers are registered. This still comes before any result
     * can arrive, because LiveData delivers only once the activity is started.
     */
    private lateinit var llConversationsWrapper: LinearLayout
    /**
     * Activity-scoped through viewModels(). triggerDisplay(false) hides the loader after every
     * conversation result, and triggerDisplay(true) shows it again before a reload.
     */
    private val stubLoaderFragmentCommunicatorViewModel: StubLoaderFragmentCommunicatorViewModel by viewModels()
    /**
     * Replaced every time a conversation result creates a new header fragment; it carries the
     * more-options and recreate-list events.
     */
    lateinit var topNavigationConversationFragmentCommunicatorViewModel: TopNavigationConversationCommunicatorViewModel

    var genericViewAnimations = GenericViewAnimations()

    /**
     * Fragment tags the back callback uses to find an open more-options sheet or gallery. The same
     * strings are passed when those fragments are added.
     */
    private val conversationMoreOptionsFragmentTag = "conversationMoreOptionsFragmentTag"
    private val galleryFragmentTag = "galleryFragment"

    /**
     * List the conversation was opened from. TRASH sends the user back to pager position 4 of the
     * conversations list and any other value to position 0. It is also passed to the more-options
     * sheet.
     */
    var enumType: ConversationsMenuEnum = ConversationsMenuEnum.ALL

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned ahead of super.onCreate, so the base class already has the value while its own
        // onCreate runs.
        bottomNavigationVisibility = false
        super.onCreate(savedInstanceState)

        // The loader fragment goes into the hidden middle container, which is made visible here.
        // The transaction is built every time but committed only on a fresh start. After
        // recreation the fragment manager restores the existing loader, and a transaction that is
        // never committed has no effect.
        findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container).visibility = View.VISIBLE
        val stubLoaderFragment = StubLoaderFragment.newInstance()
        val stubLoaderFragmentLoad = supportFragmentManager.beginTransaction().add(R.id.fcv_hidden_middle_container, stubLoaderFragment)
        if (savedInstanceState == null) stubLoaderFragmentLoad.commit()


        // The generic base layout provides a ViewStub. Pointing it at activity_conversation and
        // inflating it replaces the stub with this screen's views, and inflate returns their root.
        val viewStub = findViewById<ViewStub>(R.id.vs_generic)
        viewStub.layoutResource = R.layout.activity_conversation
        inflated = viewStub.inflate()!!

        // Being a local var captured by both the command observer and the back callback, both
        // lambdas read and write the same variable.
        var hasChangedStatus = false //loads when a message status is changed, it's for recreating the activity on Back button click
        // Ad status from the extras, if any. It is passed to the header fragment and, through a
        // mutable holder, to the ad observer.
        var adStatus: AdDataStatusEnum? = null

        val bundleVariables = intent.extras
        if (bundleVariables != null){

            // The containsKey checks keep getInt and getSerializable from running on absent keys,
            // so conversationId keeps its current value and adStatus stays null.
            val hasConversationId = bundleVariables.containsKey("conversationId")
            val hasAdStatus = bundleVariables.containsKey("adStatus")

            if (hasConversationId) {
                conversationId = bundleVariables.getInt("conversationId")
            }
            if (hasAdStatus) {
                @Suppress("DEPRECATION")
                adStatus = bundleVariables.getSerializable("adStatus") as AdDataStatusEnum
            }
        }

        // Android 13 (TIRAMISU) added the typed getSerializableExtra; older versions use the
        // deprecated untyped call and a cast. Without the extra the list defaults to ALL. The
        // local shadows the property, which is assigned only when the typed call returns non-null.
        val enumType = if (intent?.getSerializableExtra("enumType") != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent?.getSerializableExtra("enumType", ConversationsMenuEnum::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent?.getSerializableExtra("enumType") as ConversationsMenuEnum
            }
        } else {
            ConversationsMenuEnum.ALL
        }
        if (enumType != null) {
            this.enumType = enumType
        }

        val appLinkAction: String?
        val uri: Uri? = intent?.data

        // Helpers handed to the ad and phone-reveal observers below; CurrentUserIO is built on the
        // app's files directory.
        val firebaseUtilities = FirebaseUtilities()
        val currentUserIO = CurrentUserIO(filesDir)

        // An app-link URI overrides the extras when its path ends in a number. substringAfter
        // returns the whole string when the marker is missing, and toIntOrNull then fails, so a
        // non-matching link leaves conversationId alone. For example, a URI ending in
        // /messages/conversation/42 gives 42, while one ending in /messages/conversation/42/ gives
        // nothing.
        if (uri != null) {
            appLinkAction = uri.toString()
            val res = appLinkAction.substringAfter("/messages/conversation/")
            if (res.toIntOrNull() != null)
                conversationId = res.toInt()
        }

        val ctx: Context = this
        // Both view models are constructed directly with the activity context rather than taken
        // from a provider, so each activity instance starts with new ones.
        conversationsViewModel = ConversationsViewModel(ctx)
        val adsViewModel = AdsViewModel(ctx)
        // Starts the load. The result comes back through getConversationResponseMutableData below,
        // and the loader stays visible until then.
        conversationsViewModel.getConversation(conversationId)

        val fcvTopNavigation = findViewById<FragmentContainerView>(R.id.fcv_top_navigation)
        // The header container wraps its content, so the conversation header fragment decides its
        // height.
        fcvTopNavigation.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // The result is a pair of (conversation data, error text), and the data branch is checked
        // first. Every successful result rebuilds the screen from scratch, which is how the reload
        // after sending a message refreshes the thread.
        conversationsViewModel.getConversationResponseMutableData.observe(this) { result ->

            if (result.first != null) {
                partnerId = result.first!!.partnerId!!
                isBookmarked = result.first!!.bookmark
                isBlocked = result.first!!.isConversationPartnerBlocked

                // The banner added or removed here is wiped by removeAllViews below. The second
                // check after buildMessages adds it again, so a blocked conversation shows the
                // banner under the last message.
                if (isBlocked) {
                    addBlockedMessage()
                } else {
                    removeBlockedMessage()
                }

                // A positive ad id triggers an ad fetch, whose result goes to
                // ConversationAdCallHandler. With 0 or a negative id no fetch is made.
                if (result.first!!.adData.first > 0) {
                    adsViewModel.getById(result.first!!.adData.first)
                }

                val partnerAlias = result.first!!.partnerAlias!!

                // A new header fragment is created for every result and replaces the previous one.
                // loadTopNavigationConversationFragmentObservers runs right after, so the events
                // of this new fragment are observed.
                topNavigationConversationFragment = TopNavigationConversationFragment.newInstance(partnerAlias, result.first!!.adData.second, result.first!!.partnerAvatar,
                    result.first!!.adData.first, adStatus, result.first!!.partnerLastPresence, result.first!!.isPartnerOnline, result.first!!.isFromAdmin)
                val fcvLoadConversationTopNavigation = supportFragmentManager.beginTransaction().replace(R.id.fcv_top_navigation, topNavigationConversationFragment)
                fcvLoadConversationTopNavigation.commit()

                loadTopNavigationConversationFragmentObservers(this)

                // Clearing before buildMessages keeps a reload from appending a second copy of the
                // thread.
                llConversationsWrapper.removeAllViews()

                // A bookmarked conversation gets an orange circle behind the toggle icon and the
                // top-in, bottom-out icon animation. Otherwise the background is removed and the
                // icon slides the other way. The bookmark-toggle observer repeats the same code.
                val flIsImportant = inflated.findViewById<FrameLayout>(R.id.fl_user_conversation_action_toggle_important)
                val ivIsImportant = inflated.findViewById<ImageView>(R.id.iv_user_conversation_action_toggle_important)
                if (result.first!!.bookmark) {
                    flIsImportant.background = ContextCompat.getDrawable(this, R.drawable.background_circle_orange)
                    genericViewAnimations.animateImage(this, ivIsImportant, R.anim.slide_in_top_image_and_slide_out_bottom_image)
                } else {
                    flIsImportant.setBackgroundResource(0)
                    genericViewAnimations.animateImage(this, ivIsImportant, R.anim.slide_in_bottom_image_and_slide_out_top_image)
                }

                delivery = result.first!!.deliveryAllowed

                // messagesFiles appends to these lists and gallery indexes are looked up in them.
                // They must be empty before the build, or the indexes would point into entries
                // from the previous build.
                unreadMessageIdsList.clear()
                imagesSenderList.clear()
                imagesNameSenderList.clear()
                imagesReceiverList.clear()
                imagesNameReceiverList.clear()
                buildMessages(result.first!!, conversationId)

                // The unread list holds only partner messages, so this call is skipped when all of
                // them have been read.
                if (unreadMessageIdsList.isNotEmpty()) {
                    //mark the messages that were not read yet as read
                    conversationsViewModel.setMessagesAdRead(partnerId, unreadMessageIdsList)
                }

                // Both branches give the scroll area the same 50dp top margin. They differ only in
                // adding or removing the banner after the messages.
                val svMessages = inflated.findViewById<ScrollView>(R.id.sv_messages)

                if (isBlocked) {
                    addBlockedMessage()
                    val params = svMessages.layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, resources.displayMetrics).toInt()
                    svMessages.layoutParams = params
                } else {
                    removeBlockedMessage()
                    val params = svMessages.layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, resources.displayMetrics).toInt()
                    svMessages.layoutParams = params
                }

                // Posted so it runs after the new rows are laid out, when the scroll view's single
                // child has its final bottom. Scrolling to that bottom lands on the last message.
                llConversationsWrapper.post { svMessages.smoothScrollTo(0, svMessages.getChildAt(0).bottom) }
            } else if (result.second != null) {

                // On error, an empty stored login token means the user is logged out, and the
                // login screen opens with type userConversation and the conversation id.
                val login = LoginTokenIO(filesDir)

                if (login.read().isEmpty()) {

                    val intentLogin = Intent(this, LoginActivity::class.java)
                    // The activity's own intent property is replaced by the login intent before
                    // the extras are added to it.
                    intent = intentLogin
                    intent.putExtra("type", "userConversation")
                    intent.putExtra("conversationId", conversationId)
                    startActivity(intent)
                } else {
                    // With a stored token, the error is shown under a plain header with the
                    // conversations title, in a feedback fragment carrying the error text.
                    val fragment = TopNavigationGenericFragment.newInstance(getString(R.string.conversations_header))
                    val fcvErrorTopNavigation = supportFragmentManager.beginTransaction().replace(R.id.fcv_top_navigation, fragment)
                    fcvErrorTopNavigation.commit()

                    val fcvLoadErrorMessageBottomNavigation = supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(result.second!!))
                    fcvLoadErrorMessageBottomNavigation.commit()
                }
            }
            // Runs for every result (success, error or neither), so the loader never stays up
            // after the first answer.
            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(false)
        }

        // Nothing changes locally on tap. The toggle result arrives through
        // conversationToggleImportantResponseMutableData, which redraws the button.
        inflated.findViewById<FrameLayout>(R.id.fl_user_conversation_action_toggle_important).setOnClickListener {
            conversationsViewModel.toggleImportant(conversationId)
        }

        // The call button and the action row are handed to ConversationAdCallHandler together with
        // the ad view model and the current-user storage.
        val llCallUser : LinearLayout = inflated.findViewById(R.id.ll_user_conversation_call)
        val llActionsContent: LinearLayout = findViewById(R.id.ll_user_conversation_actions_content)

        // adStatus is wrapped in a Ref holder, so the handler gets a holder whose element can be
        // read and changed rather than a plain value.
        adsViewModel.getByIdMutableDataSerializable.observe(this, ConversationAdCallHandler(currentUserIO, Ref.ObjectRef<AdDataStatusEnum?>().also { it.element = adStatus }, this, llActionsContent, llCallUser, adsViewModel))

        // The phone-reveal result goes to PhoneRevealResultHandler together with the Firebase
        // helper.
        adsViewModel.adPhoneRevealResponseMutableData.observe(this, PhoneRevealResultHandler(firebaseUtilities, this))

        conversationsViewModel.setMessageAsReadMutableData.observe(this) { }

        // On success the pair holds the new blocked state and a feedback message. The banner is
        // shown or removed to match, and the message appears in the bottom container. On error
        // only the error text is shown, and isBlocked keeps its value.
        conversationsViewModel.toggleBlockUserResponseMutableData.observe(this) { result ->
            if (result.first != null) {
                isBlocked = result.first!!.first
                if (isBlocked) {
                    addBlockedMessage()
                } else {
                    removeBlockedMessage()
                }

                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(result.first!!.second)).commit()
            } else if (result.second != null) {
                //display error
                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(result.second!!)).commit()
            }
        }

        // Every observer above uses this container. This works because none of them can fire
        // before the activity is started.
        llConversationsWrapper = inflated.findViewById<LinearLayout>(R.id.ll_user_conversation_messages_wrapper)

        // Same pattern as the block toggle: the first element is the new bookmark state and the
        // second the feedback text. The button is redrawn exactly as in the conversation observer.
        conversationsViewModel.conversationToggleImportantResponseMutableData.observe(this) { result ->
            if (result.first != null) {
                isBookmarked = result.first!!.first

                val flIsImportant = inflated.findViewById<FrameLayout>(R.id.fl_user_conversation_action_toggle_important)
                val ivIsImportant = inflated.findViewById<ImageView>(R.id.iv_user_conversation_action_toggle_important)
                if (result.first!!.first) {
                    flIsImportant.background = ContextCompat.getDrawable(this, R.drawable.background_circle_orange)
                    genericViewAnimations.animateImage(this, ivIsImportant, R.anim.slide_in_top_image_and_slide_out_bottom_image)
                } else {
                    flIsImportant.setBackgroundResource(0)
                    genericViewAnimations.animateImage(this, ivIsImportant, R.anim.slide_in_bottom_image_and_slide_out_top_image)
                }

                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(result.first!!.second)).commit()
            } else if (result.second != null) {
                //display error
                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(result.second!!)).commit()
            }
        }

        // Any successful command marks the status as changed; only the back callback reads the
        // flag.
        conversationsViewModel.commandConversationResponseMutableData.observe(this) { result ->
            if (result.first != null) {
                hasChangedStatus = true
            }
        }

        // Back closes overlays in a fixed order: an open gallery is removed first, then an open
        // more-options sheet is slid out. Only when neither exists does the activity leave. As the
        // task root it opens the conversation list, because nothing sits below it. After a status
        // change it reopens the list at the matching pager page. Otherwise it just finishes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val conversationMoreOptionsFragment = supportFragmentManager.findFragmentByTag(conversationMoreOptionsFragmentTag)
                val galleryFragment = supportFragmentManager.findFragmentByTag(galleryFragmentTag)
                when {
                    galleryFragment != null -> {
                        supportFragmentManager.beginTransaction().remove(galleryFragment).commit()
                    }
                    conversationMoreOptionsFragment != null -> {
                        // Same close as removeMoreOptionsFragmentAndResetBottomNavigation but with
                        // no follow-up action. The dimmed background fades back, the slide-out
                        // animation is assigned, and the container is hidden.
                        val mainConstraintLayout = findViewById<View>(R.id.cl_generic) as ConstraintLayout
                        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, mainConstraintLayout)
                        val moreOptionsFragment = findViewById<View>(R.id.fcv_bottom_navigation) as FragmentContainerView
                        val animation = AnimationUtils.loadAnimation(this@ConversationActivity, R.anim.slide_out_from_top_to_bottom)
                        moreOptionsFragment.animation = animation
                        animation.setAnimationListener(object : Animation.AnimationListener {
                            // When the animation ends, the fragment is removed and the bottom
                            // container is re-anchored to the parent's bottom with zero height and
                            // an 80dp negative bottom margin, its resting position. At a density
                            // of 2.0 that margin is -160px. The system display metrics are used
                            // for the conversion.
                            override fun onAnimationEnd(animation: Animation) {
                                supportFragmentManager.beginTransaction().remove(conversationMoreOptionsFragment).commit()
                                val parent = moreOptionsFragment.parent as ConstraintLayout

                                val constraintSet = ConstraintSet()
                                constraintSet.clone(parent)
                                constraintSet.clear(moreOptionsFragment.id)
                                constraintSet.connect(moreOptionsFragment.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                                constraintSet.connect(moreOptionsFragment.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                                constraintSet.connect(moreOptionsFragment.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                                constraintSet.applyTo(parent)
                                val params = moreOptionsFragment.layoutParams as ConstraintLayout.LayoutParams
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                                params.height = 0
                                val marginTopInDp = 80.0f // Margin in DPs
                                val marginTopInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginTopInDp, Resources.getSystem().displayMetrics)
                                params.setMargins(0, 0, 0, -marginTopInPx.toInt()) // Set margin
                                moreOptionsFragment.layoutParams = params
                                moreOptionsFragment.visibility = View.VISIBLE
                            }

                            override fun onAnimationStart(animation: Animation) {}
                            override fun onAnimationRepeat(animation: Animation) {}
                        })
                        moreOptionsFragment.visibility = View.GONE
                    }
                    isTaskRoot -> {
                        val intentConversations = Intent(this@ConversationActivity, ConversationsActivity::class.java)
                        startActivity(intentConversations)
                        finish()
                    }
                    hasChangedStatus -> {
                        val intentConversations = Intent(this@ConversationActivity, ConversationsActivity::class.java)
                        // Position 4 is used for a conversation opened from TRASH and 0 for every
                        // other list, the same rule as the header's recreate event.
                        intentConversations.putExtra("viewPagerToRecreatePosition", if (enumType == ConversationsMenuEnum.TRASH) 4 else 0)
                        startActivity(intentConversations)
                        finish()
                    }
                    else -> {
                        finish()
                    }
                }
            }
        })
    }

    /**
     * Turns the conversation's messages into views appended to llConversationsWrapper in list
     * order. For each message it builds an optional delivery block, a date divider when the date
     * changes, the body view and the time. It works out the balloon-grouping flags from the
     * neighbouring messages and passes everything to sender (partner messages) or receiver (own
     * messages). It also records unread partner ids, settles the delivery flag and wires the
     * message-user button. It relies on partnerId being set and on the shared lists being cleared.
     */
    private fun buildMessages(responseObj: ConversationData, conversationId: Int) {

        // A null message list leaves the cleared wrapper empty and also skips wiring the
        // message-user button.
        val messagesArray = responseObj.messages ?: return
        // Date of the last divider drawn. It is null before the first message, so the first
        // message always gets a divider.
        var currentDisplayedMessageDate: String? = null
        val messagesArraySize = messagesArray.size
        for (i in 0 until messagesArraySize) {

            val messageDate = messagesArray[i].messageDateSend
            val context = this@ConversationActivity
            //set vertical layout for delivery
            val userLinearLayout = LinearLayout(context)
            // Holds this message's delivery details and stays empty unless the message carries
            // deliveries. sender and receiver check its child count to choose the short-message
            // layout.
            val userLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val messageDeliveriesArray = messagesArray[i].delivery
            if (messageDeliveriesArray != null) {
                if (messageDeliveriesArray.isNotEmpty()) {
                    // A message with delivery data is sized to 60% of the screen width, e.g. 648px
                    // on a 1080px-wide screen.
                    userLayoutParams.width = (Resources.getSystem().displayMetrics.widthPixels * 0.6).toInt()
                }
            }

            userLinearLayout.layoutParams = userLayoutParams

            //set up message content
            if (messageDeliveriesArray != null) {
                if (messageDeliveriesArray.isNotEmpty()) {
                    // Only the first delivery participant of the message is shown.
                    val deliveriesParticipant = messageDeliveriesArray.first()
                    val prepareDeliveryTextView = TextView(context)
                    val prepareDeliveryIcon = ImageView(context)

                    prepareDeliveryIcon.setImageResource(R.drawable.ic_truck_white_2)

                    val prepareDeliveryIconLayoutParams = LinearLayout.LayoutParams(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, resources.displayMetrics).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, resources.displayMetrics).toInt()
                    )
                    prepareDeliveryIconLayoutParams.setMargins(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.displayMetrics).toInt(), 0, 0, 0)
                    prepareDeliveryIcon.layoutParams = prepareDeliveryIconLayoutParams

                    // Button that opens the delivery form: a blue pill with the prepare-delivery
                    // text and a 20dp truck icon, centered under the details with a 15dp top
                    // margin.
                    val flMessageDeliveryData = LinearLayout(context)
                    flMessageDeliveryData.background = ContextCompat.getDrawable(context, R.drawable.background_circle_blue)
                    flMessageDeliveryData.setPadding(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, resources.displayMetrics).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, resources.displayMetrics).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt()
                    )
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.gravity = Gravity.END
                    layoutParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, resources.displayMetrics).toInt()

                    flMessageDeliveryData.layoutParams = layoutParams
                    prepareDeliveryTextView.text = getString(R.string.conversation_prepare_delivery)
                    prepareDeliveryTextView.setTextColor(ContextCompat.getColor(context, R.color.white))
                    prepareDeliveryTextView.setTypeface(ResourcesCompat.getFont(context, R.font.opensans700condensed), Typeface.NORMAL)
                    prepareDeliveryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f)
                    flMessageDeliveryData.gravity = Gravity.CENTER
                    flMessageDeliveryData.addView(prepareDeliveryTextView)
                    flMessageDeliveryData.addView(prepareDeliveryIcon)

                    //name, telephone, delivery info
                    val textViewMessageDetailsContactData = TextView(context)
                    val textViewMessageDetailsDeliveryInfo = TextView(context)

                    //load font for delivery info
                    textViewMessageDetailsDeliveryInfo.typeface = ResourcesCompat.getFont(context, R.font.opensans600)
                    val deliveryInfoLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    deliveryInfoLayoutParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt()
                    deliveryInfoLayoutParams.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt()

                    textViewMessageDetailsDeliveryInfo.layoutParams = deliveryInfoLayoutParams

                    //delivery details
                    //if door
                    val addressLabel: String
                    // Address parts are collected and then joined with ", ". For DOOR, the post
                    // code, city and district are always added, followed by the street parts that
                    // are present. For example, post code 1000, city C, district D and street
                    // number 5 give the address label followed by "1000, C, D, " and then the
                    // number label with 5.
                    val addressLabels = ArrayList<Any?>()
                    if (deliveriesParticipant.type == DeliveriesParticipantTypeEnum.DOOR) {
                        textViewMessageDetailsDeliveryInfo.text = getString(R.string.conversation_delivery_data_door_prefix) +  getString(R.string.conversation_delivery_data_door_suffix)

                        addressLabels.add(deliveriesParticipant.postCode)

                        addressLabels.add(deliveriesParticipant.city)
                        addressLabels.add(deliveriesParticipant.districtName)

                        // A street name equal to the text false is treated like a missing one.
                        if (deliveriesParticipant.streetName != null && deliveriesParticipant.streetName != "false") {
                            addressLabels.add(deliveriesParticipant.streetName)
                        }
                        if (deliveriesParticipant.streetNumber != null) {
                            addressLabels.add(getString(R.string.conversation_number) + deliveriesParticipant.streetNumber)
                        }
                        if (deliveriesParticipant.buildingNumber != null) {
                            addressLabels.add(getString(R.string.conversation_building) + deliveriesParticipant.buildingNumber)
                        }

                        // The entrance must also be non-empty. Floor, apartment, street number and
                        // building number are added whenever they are non-null.
                        if (deliveriesParticipant.entrance != null && deliveriesParticipant.entrance!!.isNotEmpty()) {
                            addressLabels.add(getString(R.string.conversation_entrance) + deliveriesParticipant.entrance)
                        }
                        if (deliveriesParticipant.floor != null) {
                            addressLabels.add(getString(R.string.conversation_floor) + deliveriesParticipant.floor)
                        }
                        if (deliveriesParticipant.apartmentNumber != null) {
                            addressLabels.add(getString(R.string.conversation_apartment) + deliveriesParticipant.apartmentNumber)
                        }

                        addressLabel = getString(R.string.conversation_address) + addressLabels.joinToString(", ")
                    } else if (deliveriesParticipant.type == DeliveriesParticipantTypeEnum.OFFICE) {
                        textViewMessageDetailsDeliveryInfo.text = getString(R.string.conversation_delivery_data_office_prefix) + getString(R.string.conversation_delivery_data_office_suffix)

                        addressLabels.add(deliveriesParticipant.postCode)

                        addressLabels.add(deliveriesParticipant.city)

                        // An office name, when present, is added after the post code and city.
                        // Without one, an officeCode containing @ replaces the whole list with the
                        // code plus the mobile-office label and the city. With neither, only the
                        // post code and city remain. Unlike DOOR, no address-label prefix is
                        // added.
                        if (deliveriesParticipant.visualsOfficeName != null && deliveriesParticipant.visualsOfficeName!!.isNotEmpty()) {
                            addressLabels.add(getString(R.string.conversation_office) + deliveriesParticipant.visualsOfficeName)
                        } else if (deliveriesParticipant.officeCode != null && deliveriesParticipant.officeCode!!.isNotEmpty() && deliveriesParticipant.officeCode!!.contains("@")) {
                            addressLabels.clear()
                            addressLabels.add(deliveriesParticipant.officeCode)
                            addressLabels.add(getString(R.string.conversation_mobile_office) + deliveriesParticipant.city)
                        }

                        addressLabel = addressLabels.joinToString(", ")
                    } else {
                        // Other participant types get no address, so the contact text ends with an
                        // empty third line.
                        addressLabel = ""
                    }

                    //set details data
                    val deliveryContactName = deliveriesParticipant.name
                    val deliveryContactTelephoneLine = getString(R.string.conversation_telephone) + deliveriesParticipant.telephone

                    // Three lines: name, telephone label with number, and address. The text is
                    // selectable so the user can copy it.
                    val contactDataText = "$deliveryContactName\n$deliveryContactTelephoneLine\n$addressLabel"
                    textViewMessageDetailsContactData.text = contactDataText
                    textViewMessageDetailsContactData.setTextIsSelectable(true)

                    userLinearLayout.addView(textViewMessageDetailsDeliveryInfo)
                    userLinearLayout.addView(textViewMessageDetailsContactData)
                    // Opens the delivery form for this participant's details id.
                    flMessageDeliveryData.setOnClickListener {
                        val intentDelivery = Intent(this, DeliveryUpsertActivity::class.java)
                        intentDelivery.putExtra("detailsId", deliveriesParticipant.deliverDetailsId)
                        this.startActivity(intentDelivery)
                    }

                    // The button is attached only when the conversation's first message (index 0,
                    // not this one) came from the partner. Otherwise it is built but never shown.
                    if (messagesArray.size > 0 && messagesArray[0].senderId == partnerId) {
                        userLinearLayout.addView(flMessageDeliveryData)
                    }
                }
            }

            var messageDateChanged = true
            // currentDisplayedMessageDate holds the date of the last divider drawn. A divider
            // is added whenever the date differs from the previous message's, so the messages must
            // already be in date order, or dividers repeat.
            if (currentDisplayedMessageDate != null && currentDisplayedMessageDate == messageDate) {
                messageDateChanged = false
            } else {
                currentDisplayedMessageDate = messageDate
            }

            // True when a following message exists and has a different date; the last message
            // keeps false. sender and receiver use it to close a balloon group before the next
            // divider.
            var isNextDateDifferent = false

            if (i + 1 < messagesArraySize) {
                if (messageDate != messagesArray[i + 1].messageDateSend) {
                    isNextDateDifferent = true
                }
            }

            // This yields one divider per run of messages sharing a date, placed before the run.
            if (messageDateChanged) {
                llConversationsWrapper.addView(divider(currentDisplayedMessageDate!!))
            }

            // Partner messages need a vertical LinearLayout because their body is split into
            // several text views around links. Own messages use a single TextView. The casts
            // further down rely on this choice.
            var messageSource: View = TextView(context)
            if (partnerId == messagesArray[i].senderId) {
                messageSource = LinearLayout(context)
                (messageSource as LinearLayout).orientation = LinearLayout.VERTICAL
            }

            // Time label under each balloon, aligned to the end with a 10dp start margin. Its text
            // and style are set after the body.
            val textViewMessageDate = TextView(context)
            val textViewMessageDateParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            textViewMessageDateParams.gravity = Gravity.END
            textViewMessageDateParams.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt()

            textViewMessageDate.layoutParams = textViewMessageDateParams

            val messageText = messagesArray[i].body

            // Splitting on the anchor open and close markers leaves link parts that start with "
            // href=". For example, 'Hi <a href="/premium">here</a> ok' gives 'Hi ', '
            // href="/premium">here' and ' ok'. The middle part becomes a link with text here and
            // URL ' /premium', leading space kept; the other parts are plain text.
            val messageTextSplit = messageText!!.split("<a", "</a>")

            if (partnerId == messagesArray[i].senderId) {
                //split the message into plain text and link parts
                messageTextSplit.forEach { splitMessage ->

                    var messageUrl = ""
                    var messageContent = ""

                    if (splitMessage.startsWith(" href=")) {

                        // When the part has no '>', both substrings equal the whole part, and the
                        // part is shown as plain HTML instead. Otherwise the URL is everything
                        // before '>' with href=, quotes and target=_blank stripped.
                        val urlMessageSplit = splitMessage.substringBefore(">")
                        messageContent = splitMessage.substringAfter(">")

                        if (messageContent != splitMessage && urlMessageSplit != splitMessage) {
                            messageUrl = urlMessageSplit.replace("href=", "").replace("\"", "").replace("'", "").replace("target=_blank", "")
                        } else {
                            messageContent = ""
                        }
                    }

                    val splitMessageTextView = TextView(context)
                    splitMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)

                    // Link parts are blue and keep their URL in the tag. The click handler reads
                    // the tag back and picks a screen by the URL's shape. A URL matching none of
                    // the patterns does nothing when clicked.
                    if (messageContent.isNotEmpty()) {
                        splitMessageTextView.setTextColor(ContextCompat.getColor(context, R.color.blue_1))
                        splitMessageTextView.text = Html.fromHtml(messageContent, Html.FROM_HTML_MODE_LEGACY)
                        splitMessageTextView.tag = messageUrl
                        splitMessageTextView.setOnClickListener { v ->

                            val messageData = (v as TextView).tag.toString()

                            // An ad-save link must split into exactly six '/'-separated segments
                            // ending in a number. For example, a/b/c/ads/save/42 opens the ad
                            // editor for id 42; other shapes are ignored.
                            if (messageData.contains("ads/save")) {
                                val messageDataSplit = messageData.split("/")
                                if (messageDataSplit.size == 6 && messageDataSplit.last().toIntOrNull() != null) {
                                    val adUpdateActivityIntent = Intent(this, AdUpdateActivity::class.java)
                                    adUpdateActivityIntent.putExtra("id", messageDataSplit.last().toInt())
                                    adUpdateActivityIntent.putExtra("internal-temp-type", "conversation-button-admin-message")
                                    this.startActivity(adUpdateActivityIntent)
                                }
                            } else if (messageData.endsWith("/premium")) {
                                //display advanced user FAQ popup
                                val faqPremiumActivityIntent = Intent(this, FAQPremiumActivity::class.java)
                                this.startActivity(faqPremiumActivityIntent)
                            } else if (messageData.endsWith("/ads/my?state=5")) {
                                //display my ads
                                val myAdsIntent = Intent(this, MyAdsActivity::class.java)
                                myAdsIntent.putExtra("state", "expiring")
                                this.startActivity(myAdsIntent)
                            } else if (messageData.endsWith("/help/Рейтинг") || messageData.endsWith("/help/съвети-за-успешна-обява ") || messageData.endsWith("/help/безопасност-при-сключване-на-сделки ")) {

                                // Three help pages open in the web view. Two of the suffixes
                                // include a trailing space, so only tags ending with that space
                                // match them. The slug passed on is the whole tag, trimmed.
                                val faqWebViewActivityIntent = Intent(this, FAQWebViewActivity::class.java)
                                faqWebViewActivityIntent.putExtra("slug", messageData.trim())
                                this.startActivity(faqWebViewActivityIntent)
                            } else if (messageData.endsWith("/user/wallet_history")) {
                                val walletActivityIntent = Intent(this, WalletActivity::class.java)
                                walletActivityIntent.putExtra("page", "invoicesHistory")
                                this.startActivity(walletActivityIntent)
                            } else if (messageData.contains("/user/wallet")) {
                                val walletActivityIntent = Intent(this, WalletActivity::class.java)
                                this.startActivity(walletActivityIntent)
                            }
                        }
                    } else {
                        // Plain parts are rendered as HTML in legacy mode and made selectable;
                        // link parts are left non-selectable.
                        splitMessageTextView.text = Html.fromHtml(splitMessage, Html.FROM_HTML_MODE_LEGACY)
                        splitMessageTextView.setTextIsSelectable(true)
                    }
                    (messageSource as LinearLayout).addView(splitMessageTextView)
                }
            } else {
                (messageSource as TextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)
                // Own messages are rendered whole as HTML in one selectable TextView, so their
                // links are not split out.
                messageSource.text = Html.fromHtml(messageText, Html.FROM_HTML_MODE_LEGACY)
                messageSource.setTextIsSelectable(true)
            }

            textViewMessageDate.text = messagesArray[i].messageTimeSend
            textViewMessageDate.setTextColor(ContextCompat.getColor(context, R.color.gray_3))
            textViewMessageDate.typeface = ResourcesCompat.getFont(context, R.font.opensans300)
            textViewMessageDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)

            // Flags that decide balloon shapes and spacing. At index 0, a partner message starts a
            // partner group and an own message starts an own group.
            var isFirstMessageSent = false
            var isFirstMessageReceived = false
            var isFirstMessage = false

            if (i == 0) {
                if (partnerId == messagesArray[i].senderId) {
                    isFirstMessageSent = true
                    isFirstMessage = true
                }

                if (partnerId == messagesArray[i].receiverId) {
                    isFirstMessageReceived = true
                    isFirstMessage = true
                }
            }

            var messageIsWithinSameDate = false
            var previousMessageIsReceived = false

            var middleMessage = false

            // From index 1 on, each side is judged against its neighbours. If the previous message
            // was not from the partner, this one starts a partner group. If it was, this one is a
            // middle balloon when the next message is also from the partner and either shares this
            // date or this date differs from the previous one. Three partner messages on one date
            // give first, middle, then a closing balloon for the third, which has no next message.
            if (i > 0) {

                if (partnerId != messagesArray[i - 1].senderId) {
                    isFirstMessage = true
                    isFirstMessageSent = true
                } else {
                    if (i + 1 < messagesArray.size) {

                        if (partnerId == messagesArray[i + 1].senderId) {

                            if (messagesArray[i].messageDateSend == messagesArray[i + 1].messageDateSend || messagesArray[i].messageDateSend != messagesArray[i - 1].messageDateSend) {
                                messageIsWithinSameDate = true
                            }
                        }
                    }
                }

                // The same test for own messages, using receiverId. If the previous message was
                // not addressed to the partner, this one starts an own group, which also lets
                // receiver show the read tick. Otherwise it can be a middle balloon under the same
                // date rule.
                if (partnerId != messagesArray[i - 1].receiverId) {
                    previousMessageIsReceived = true
                    isFirstMessageReceived = true
                } else {
                    if (i + 1 < messagesArray.size) {

                        if (partnerId == messagesArray[i + 1].receiverId) {

                            if (messagesArray[i].messageDateSend == messagesArray[i + 1].messageDateSend || messagesArray[i].messageDateSend != messagesArray[i - 1].messageDateSend) {
                                middleMessage = true
                            }
                        }
                    }
                }
            }

            //message sent by the conversation partner
            if (partnerId == messagesArray[i].senderId) {

                // In an admin conversation, each partner message hides the action row and shows
                // the admin-question panel, which opens the contacts screen. Repeating this for
                // every message sets the same state each time.
                if (responseObj.isFromAdmin) {
                    val llUserConversationAdminQuestionWrapper : LinearLayout = inflated.findViewById<LinearLayout>(R.id.ll_user_conversation_actions_content)
                    llUserConversationAdminQuestionWrapper.visibility = View.INVISIBLE
                    val llUserConversationAdminQuestionContent : LinearLayout = inflated.findViewById<LinearLayout>(R.id.ll_user_conversation_admin_question_content)
                    llUserConversationAdminQuestionContent.visibility = View.VISIBLE
                    llUserConversationAdminQuestionContent.setOnClickListener {
                        val intent = Intent(this, ContactsActivity::class.java)
                        this.startActivity(intent)
                    }
                }

                // The message's files are copied into a new list handed to sender. An empty list
                // still counts as no attachments for the short-message layout.
                val sourceDeliveryFiles = ArrayList<ConversationFilesData>()
                if (messagesArray[i].files.isNotEmpty()) {
                    messagesArray[i].files.forEach { sourceFileData ->
                        sourceDeliveryFiles.add(sourceFileData)
                    }
                }

                // Tells sender whether the group continues with another partner message.
                var isNextMessageSent = false
                if (i + 1 < messagesArraySize) {
                    if (partnerId == messagesArray[i + 1].senderId) {
                        isNextMessageSent = true
                    }
                }

                // The body length picks the width: above 25 characters the body is fixed at 60% of
                // the screen, otherwise it wraps and may sit beside its time.
                sender(messageSource, textViewMessageDate, responseObj.partnerAvatar, sourceDeliveryFiles, userLinearLayout, messageDateChanged, isFirstMessage, isFirstMessageSent,
                    messageIsWithinSameDate, messagesArray[i].body!!.length, isNextMessageSent, isNextDateDifferent)

                // Only partner messages are reported as read.
                if (!messagesArray[i].isMessageRead) {
                    unreadMessageIdsList.add(messagesArray[i].messageId)
                }
            } else {
                val receivedDeliveryFiles = ArrayList<ConversationFilesData>()
                if (messagesArray[i].files.isNotEmpty()) {
                    messagesArray[i].files.forEach { recipientFileData ->
                        receivedDeliveryFiles.add(recipientFileData)
                    }
                }

                // The next message continues the own group when it is also addressed to the
                // partner.
                var isNextMessageReceived = false
                if (i + 1 < messagesArraySize) {
                    if (partnerId == messagesArray[i + 1].receiverId) {
                        isNextMessageReceived = true
                    }
                }

                receiver(messagesArray[i].isMessageRead, (messageSource as TextView), textViewMessageDate, receivedDeliveryFiles, userLinearLayout, messageDateChanged, previousMessageIsReceived, isFirstMessageReceived,
                    middleMessage, messagesArray[i].body!!.length, isNextMessageReceived, isNextDateDifferent)
            }
        }

        // The messaging menu offers delivery only when the first message was not sent by the
        // partner.
        if (messagesArray.size > 0 && messagesArray[0].senderId == partnerId) {
            delivery = false
        }

        // The listener is set again on every build so it captures the latest conversation data.
        // The button is disabled for one second after each tap, which stops a quick double tap
        // from adding the menu twice.
        inflated.findViewById<LinearLayout>(R.id.ll_user_conversation_message_user).setOnClickListener { view ->

            view.isEnabled = false

            // On the first tap, the messaging menu is created with the partner, ad id and delivery
            // flag, placed in the side container stretched to full size, and its observers are
            // registered. Later taps only make the container visible again, because closing the
            // menu just hides it.
            if (initialMessagePopup) {
                messagingMenuFragment = MessagingMenuFragment.newInstance(partnerId, responseObj.adData.first, delivery)
                val loadMessagingMenuFragment = supportFragmentManager.beginTransaction().replace(R.id.fcv_side_navigation, messagingMenuFragment)
                loadMessagingMenuFragment.commit()
                val fcvOpenMessagingMenu = findViewById<FragmentContainerView>(R.id.fcv_side_navigation)
                fcvOpenMessagingMenu.visibility = View.VISIBLE
                fcvOpenMessagingMenu.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                loadMessagingMenuFragmentCommunicatorViewModelObservers(conversationId)
                initialMessagePopup = false
            } else {
                val fcvOpenMessagingMenu = findViewById<FragmentContainerView>(R.id.fcv_side_navigation)
                fcvOpenMessagingMenu.visibility = View.VISIBLE
            }

            view.postDelayed({
                view.isEnabled = true
            }, 1000)
        }
    }

    /**
     * Connects the current header fragment's events to this activity. The more-options event
     * carries a flag about the ad info and builds a ConversationMoreOptionsFragment with the
     * current partner, conversation, bookmark state and list type. It slides that sheet up in the
     * bottom container at full size, dims the screen to 45% black and registers the sheet's
     * observers. The recreate event reopens the conversation list at the page matching enumType
     * and finishes.
     */
    private fun loadTopNavigationConversationFragmentObservers(currentContext: Context) {

        // The communicator is read from the fragment just created, and each call registers two
        // more observers on it.
        topNavigationConversationFragmentCommunicatorViewModel = topNavigationConversationFragment.getCommunicatorViewModel()
        topNavigationConversationFragmentCommunicatorViewModel.openMoreOptionsMenuToggleMutableLiveData.observe(this) { hideAdInfoIsTouched ->

            val conversationMoreOptionsFragment = ConversationMoreOptionsFragment.newInstance(partnerId, conversationId, isBookmarked, enumType, hideAdInfoIsTouched)
            // Tagged so the back callback can find and close the sheet.
            val loadConversationMoreOptionsFragment = supportFragmentManager.beginTransaction().replace(R.id.fcv_bottom_navigation, conversationMoreOptionsFragment, conversationMoreOptionsFragmentTag)
            loadConversationMoreOptionsFragment.commit()

            val moreOptionsFragment = findViewById<View>(R.id.fcv_bottom_navigation) as FragmentContainerView

            val animation = AnimationUtils.loadAnimation(currentContext, R.anim.slide_in_from_bottom_to_top)
            moreOptionsFragment.animation = animation
            moreOptionsFragment.visibility = View.VISIBLE
            moreOptionsFragment.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val mainConstraintLayout = findViewById<View>(R.id.cl_generic) as ConstraintLayout
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, mainConstraintLayout)
            loadConversationMoreOptionsFragmentObservers(conversationMoreOptionsFragment)
        }

        topNavigationConversationFragmentCommunicatorViewModel.recreateConversationsListMutableLiveData.observe(this) {
            val intentConversations = Intent(this@ConversationActivity, ConversationsActivity::class.java)
            intentConversations.putExtra("viewPagerToRecreatePosition", if (enumType == ConversationsMenuEnum.TRASH) 4 else 0)
            startActivity(intentConversations)
            finish()
        }
    }

    /**
     * Each action in the more-options sheet first closes the sheet and only then, after the
     * slide-out, runs its request: block toggle, bookmark toggle or a conversation command. A
     * plain close runs nothing. The results arrive through the observers registered in onCreate.
     */
    private fun loadConversationMoreOptionsFragmentObservers(conversationMoreOptionsFragment: ConversationMoreOptionsFragment) {

        val conversationMoreOptionsFragmentCommunicatorViewModel = conversationMoreOptionsFragment.communicatorViewModel
        conversationMoreOptionsFragmentCommunicatorViewModel.triggerToggleBlockUserMutableLiveData.observe(this) {
            removeMoreOptionsFragmentAndResetBottomNavigation(conversationMoreOptionsFragment) {
                conversationsViewModel.toggleBlockUser(partnerId)
            }
        }

        conversationMoreOptionsFragmentCommunicatorViewModel.triggerCloseMutableLiveData.observe(this) {
            removeMoreOptionsFragmentAndResetBottomNavigation(conversationMoreOptionsFragment) { }
        }

        conversationMoreOptionsFragmentCommunicatorViewModel.triggerToggleImportantMutableLiveData.observe(this){
            removeMoreOptionsFragmentAndResetBottomNavigation(conversationMoreOptionsFragment) {
                conversationsViewModel.toggleImportant(conversationId)
            }
        }

        conversationMoreOptionsFragmentCommunicatorViewModel.triggerCommandMutableLiveData.observe(this) { conversationEnumCommand ->
            removeMoreOptionsFragmentAndResetBottomNavigation(conversationMoreOptionsFragment) {
                conversationsViewModel.commandConversation(conversationId, conversationEnumCommand)
            }
        }
    }

    /**
     * Closes the more-options sheet: it fades the background back from dimmed, assigns the
     * slide-out animation and hides the container. When the animation ends, it removes the
     * fragment and restores the bottom container's resting layout (bottom-anchored, full width,
     * zero height, 80dp negative bottom margin). It then posts callback on the container, so the
     * follow-up request starts only after that reset.
     */
    private fun removeMoreOptionsFragmentAndResetBottomNavigation(conversationMoreOptionsFragment: ConversationMoreOptionsFragment, callback: () -> Unit) {
        val mainConstraintLayout = findViewById<View>(R.id.cl_generic) as ConstraintLayout
        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, mainConstraintLayout)

        val fcvBottomNavigation: View = findViewById<View>(R.id.fcv_bottom_navigation) as FragmentContainerView

        val animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_from_top_to_bottom)
        fcvBottomNavigation.animation = animation
        animation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationEnd(animation: Animation) {
                supportFragmentManager.beginTransaction().remove(conversationMoreOptionsFragment).commit()

                val parent = fcvBottomNavigation.parent as ConstraintLayout

                //reset constraint layout
                val constraintSet = ConstraintSet()
                constraintSet.clone(parent)
                constraintSet.clear(fcvBottomNavigation.id)
                constraintSet.connect(fcvBottomNavigation.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.connect(fcvBottomNavigation.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                constraintSet.connect(fcvBottomNavigation.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                constraintSet.applyTo(parent)

                val params = fcvBottomNavigation.layoutParams as ConstraintLayout.LayoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = 0

                val marginTopInDp = 80.0f // Margin in DPs
                val marginTopInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginTopInDp, Resources.getSystem().displayMetrics)

                params.setMargins(0, 0, 0, -marginTopInPx.toInt()) // Set margin

                fcvBottomNavigation.layoutParams = params
                fcvBottomNavigation.visibility = View.VISIBLE

                fcvBottomNavigation.post { callback() }
            }

            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
        })
        fcvBottomNavigation.visibility = View.GONE
    }

    /**
     * Wires the messaging menu. Closing only hides the side container and keeps the fragment, so
     * the next tap can show it again. Finalizing a message shows the loader and reloads the
     * conversation, after which the conversation observer rebuilds the thread. It then removes the
     * menu fragment and resets initialMessagePopup, so the next tap builds a new menu.
     */
    private fun loadMessagingMenuFragmentCommunicatorViewModelObservers(conversationId: Int) {

        val messagingMenuFragmentCommunicatorViewModel = messagingMenuFragment.communicatorViewModel
        messagingMenuFragmentCommunicatorViewModel.closeMessagingMenuMutableLiveData.observe(this) {

            val fcvOpenMessagingMenu = findViewById<FragmentContainerView>(R.id.fcv_side_navigation)
            fcvOpenMessagingMenu.visibility = View.GONE
        }

        messagingMenuFragmentCommunicatorViewModel.finalizeMessageMutableLiveData.observe(this) {

            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(true)
            conversationsViewModel.getConversation(conversationId)

            supportFragmentManager.beginTransaction().remove(messagingMenuFragment).commit()
            initialMessagePopup = true //reAdd messaging menu fragment
        }

    }

    /**
     * Does nothing before any banner exists. Otherwise it detaches the current banner, shows the
     * action row again and restores the scroll area's 50dp top margin.
     */
    private fun removeBlockedMessage() {

        if (isBlockedWrapper != null) {
            llConversationsWrapper.removeView(isBlockedWrapper)
            inflated.findViewById<LinearLayout>(R.id.ll_user_conversation_actions_content).visibility = View.VISIBLE

            val svMessages = inflated.findViewById<ScrollView>(R.id.sv_messages)
            val params = svMessages.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, resources.displayMetrics).toInt()
            svMessages.layoutParams = params
        }
    }

    //add user blocked message
    private fun addBlockedMessage() {
        // Layout container
        val context = this@ConversationActivity
        // Builds the blocked banner: a gray rounded box with a muted face, the blocked text and,
        // below it, an arrow with the unblock text. It is aligned to the end with 25dp above and
        // below. The action row stays hidden while the banner is shown. Each call creates a new
        // banner and points isBlockedWrapper at it.
        isBlockedWrapper = LinearLayout(context)
        val isUserBlockedDisplayMessageBlockedWrapper = LinearLayout(context)
        val isUserBlockedDisplayMessageUnblockedWrapper = LinearLayout(context)
        val isUserBlockedDisplayMessageBlocked = TextView(context)
        val isUserBlockedDisplayMessageUnblockedSeparate = TextView(context)

        val muteEmoticon = ImageView(context)
        val unblockArrow = ImageView(context)

        // Tapping the banner removes it and restores the action row at once, then requests the
        // unblock. isBlocked changes only when the block-toggle result arrives.
        isBlockedWrapper!!.setOnClickListener {
            llConversationsWrapper.removeView(isBlockedWrapper)
            inflated.findViewById<LinearLayout>(R.id.ll_user_conversation_actions_content).visibility = View.VISIBLE

            val svMessages = inflated.findViewById<ScrollView>(R.id.sv_messages)
            val params = svMessages.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, resources.displayMetrics).toInt()
            svMessages.layoutParams = params

            conversationsViewModel.toggleBlockUser(partnerId)
        }

        val svMessages = inflated.findViewById<ScrollView>(R.id.sv_messages)
        val params = svMessages.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, resources.displayMetrics).toInt()
        svMessages.layoutParams = params

        inflated.findViewById<LinearLayout>(R.id.ll_user_conversation_actions_content).visibility = View.GONE

        muteEmoticon.setImageResource(R.drawable.ic_muted_face)
        muteEmoticon.setPadding(0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.displayMetrics).toInt(), 0)

        isBlockedWrapper!!.addView(muteEmoticon)
        isBlockedWrapper!!.background = ContextCompat.getDrawable(context, R.drawable.background_squircle_gray_4)

        isUserBlockedDisplayMessageBlocked.text = getString(R.string.conversation_block_user)
        isUserBlockedDisplayMessageBlocked.setTextColor(ContextCompat.getColor(context, R.color.gray_7))

        isUserBlockedDisplayMessageBlockedWrapper.orientation = LinearLayout.VERTICAL

        isUserBlockedDisplayMessageBlockedWrapper.addView(isUserBlockedDisplayMessageBlocked)

        unblockArrow.setImageResource(R.drawable.ic_right_arrow_white_2)

        val arrowLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        arrowLayoutParams.gravity = Gravity.CENTER

        unblockArrow.layoutParams = arrowLayoutParams

        isUserBlockedDisplayMessageUnblockedWrapper.addView(unblockArrow)

        isUserBlockedDisplayMessageUnblockedSeparate.text = getString(R.string.conversation_unblock_user)
        isUserBlockedDisplayMessageUnblockedSeparate.setTextColor(ContextCompat.getColor(context, R.color.white))

        isUserBlockedDisplayMessageUnblockedWrapper.addView(isUserBlockedDisplayMessageUnblockedSeparate)

        isUserBlockedDisplayMessageUnblockedWrapper.orientation = LinearLayout.HORIZONTAL

        isUserBlockedDisplayMessageBlockedWrapper.addView(isUserBlockedDisplayMessageUnblockedWrapper)

        val isBlockedWrapperLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        isBlockedWrapperLayoutParams.gravity = Gravity.END
        isBlockedWrapperLayoutParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, resources.displayMetrics).toInt()
        isBlockedWrapperLayoutParams.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, resources.displayMetrics).toInt()

        isBlockedWrapper!!.layoutParams = isBlockedWrapperLayoutParams

        val layoutPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt()
        isBlockedWrapper!!.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding)

        //Layout parent-child binding
        isBlockedWrapper!!.addView(isUserBlockedDisplayMessageBlockedWrapper)
        // Appended after whatever the message list holds at that moment, so the banner appears
        // below those messages.
        llConversationsWrapper.addView(isBlockedWrapper)
    }

    // resize the message user and toggle important actions
    fun reArrangeMessageIcons(llUserConversationActionsContent: LinearLayout) {
        // Gives the message-user button 90 parts of the row's weight with no margins, and the
        // bookmark toggle 10 parts with a fixed 40dp width converted with the system display
        // metrics. Both views are looked up inside the given row.
        val llMessageUser = llUserConversationActionsContent.findViewById<LinearLayout>(R.id.ll_user_conversation_message_user).layoutParams as LinearLayout.LayoutParams
        llMessageUser.weight = 90f
        (llMessageUser).setMargins(0, 0, 0, 0)

        val flToggleImportant = llUserConversationActionsContent.findViewById<LinearLayout>(R.id.ll_user_conversation_action_toggle_important).layoutParams as LinearLayout.LayoutParams
        flToggleImportant.weight = 10f
        flToggleImportant.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, Resources.getSystem().displayMetrics).toInt()
    }

    /**
     * Renders one partner message as a start-aligned row: an avatar slot followed by a balloon
     * that holds the body, the delivery block, document rows, image tiles and the time. The row is
     * then appended to llConversationsWrapper. firstMessage or a date change shows the avatar.
     * firstBalloon, middleBalloon, isDateChanged, isNextMessageOwn (the next message is also the
     * partner's) and isNextDateChanged pick the balloon shape, with a 15dp gap above a group's
     * first balloon and 5dp inside a group.
     */
    private fun sender(messageBody: View, messageDate: TextView, partnerAvatar: String?, files: ArrayList<ConversationFilesData>? = null, llDeliveryInfo: LinearLayout? = null,
                       isDateChanged: Boolean, firstMessage: Boolean, firstBalloon: Boolean, middleBalloon: Boolean, bodyLength: Int, isNextMessageOwn: Boolean, isNextDateChanged: Boolean
    ) {

        val context = this@ConversationActivity
        // Layout container
        val userAvatar = ImageView(context)
        val userAvatarWrapper = FrameLayout(context)

        val wrapper = LinearLayout(context)
        // The avatar slot is 80x80 raw pixels, not dp. It is added on every row, even when no
        // image is loaded, so all balloons of a group line up.
        val wrapperLayoutParams = LinearLayout.LayoutParams(80, 80)
        wrapperLayoutParams.gravity = Gravity.CENTER

        userAvatar.layoutParams = wrapperLayoutParams

        // The avatar is drawn only where a group or a date starts. A known avatar path is loaded
        // through Glide from its CDN URL under a white circle foreground; without one, the default
        // avatar icon is used.
        if (firstMessage || isDateChanged) {
            if (partnerAvatar != null) {

                Glide.with(this).load(CDNUrlBuilder().build(partnerAvatar)).into(userAvatar)
                userAvatarWrapper.foreground = ContextCompat.getDrawable(context, R.drawable.foreground_circle_white)
            } else {
                userAvatar.setImageResource(R.drawable.ic_avatar_default_white)
                userAvatarWrapper.foreground = null
            }

            val userAvatarWrapperParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            userAvatarWrapperParams.gravity = Gravity.CENTER

            userAvatarWrapper.layoutParams = userAvatarWrapperParams
        }
        userAvatarWrapper.addView(userAvatar)

        val userLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        userLayoutParams.gravity = Gravity.START
        userLayoutParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, resources.displayMetrics).toInt()

        if (!firstBalloon) {
            userLayoutParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, resources.displayMetrics).toInt()
        }

        wrapper.layoutParams = userLayoutParams

        wrapper.addView(userAvatarWrapper)
        val messageDetails = LinearLayout(context)
        val messageDetailsParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        messageDetailsParams.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt()

        messageDetails.layoutParams = messageDetailsParams

        // A first balloon keeps the first shape only when the next message is also the partner's
        // and on the same date; otherwise it becomes a full balloon. A middle balloon right after
        // a divider takes the first shape, or the full shape when the date changes again after it.
        // A closing balloon uses the last shape unless a divider sits right above it. In that case
        // it gets the full shape, or the first shape when the next message is also the partner's.
        if (firstBalloon) {
            messageDetails.background = ContextCompat.getDrawable(context, R.drawable.background_border_squircle_first_balloon_gray_4)
            if (isNextMessageOwn) {
                if (isNextDateChanged) {
                    messageDetails.background = ContextCompat.getDrawable(context, R.drawable.background_border_squircle_balloon_gray_4)
                }
            } else {
                messageDetails.background = ContextCompat.getDrawable(context, R.drawable.background_border_squircle_balloon_gray_4)
            }
        } else {
            if (middleBalloon) {
                messageDetails.background = ContextCompat.getDrawable(context, R.drawable.background_border_squircle_middle_balloon_gray_4)
                if (isDateChanged) {
                    messageDetails.background = ContextCompat.getDrawable(context, R.drawable.background_border_squircle_first_balloon_gray_4)
                    if (isNextDateChanged) {
                        messageDetails.background = ContextCompat.getDrawable(context, R.drawable.background_border_squircle_balloon_gray_4)
                    }
                }
            } else {
                messageDetails.background = ContextCompat.getDrawable(context, R.drawable.background_border_squircle_last_balloon_gray_4)
                if (isDateChanged && !isNextMessageOwn) {
                    messageDetails.background = ContextCompat.getDrawable(context, R.drawable.background_border_squircle_balloon_gray_4)
                }
                if (isDateChanged && isNextMessageOwn) {
                    messageDetails.background = ContextCompat.getDrawable(context, R.drawable.background_border_squircle_first_balloon_gray_4)
                }
            }
        }

        messageDetails.setPadding(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, resources.displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, resources.displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt()
        )

        messageDetails.orientation = LinearLayout.VERTICAL

        // Image tiles go into a wrapping flexbox row so several images flow onto new lines;
        // documents go into messageAttachmentLayout.
        val fblImageWrapper = FlexboxLayout(context)
        fblImageWrapper.alignItems = AlignItems.FLEX_START
        fblImageWrapper.flexDirection = FlexDirection.ROW
        fblImageWrapper.flexWrap = FlexWrap.WRAP
        fblImageWrapper.justifyContent = JustifyContent.FLEX_START

        val messageAttachmentLayout = LinearLayout(context)

        // SENDER makes messagesFiles add this message's images to the partner image lists.
        messagesFiles(messageAttachmentLayout, fblImageWrapper, files, ConversationUserTypeEnum.SENDER)

        val messageBodyParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // For a short body with no files and an empty delivery block, the balloon turns horizontal
        // so the time sits next to the text. Both lists are always non-null when called from
        // buildMessages.
        if (bodyLength > 25) {
            messageBodyParams.width = (Resources.getSystem().displayMetrics.widthPixels * 0.6).toInt()
        } else {
            if (files != null && llDeliveryInfo != null && files.isEmpty() && llDeliveryInfo.childCount == 0) {
                //place the message date next to a short message
                (messageDetails).orientation = LinearLayout.HORIZONTAL
            }
        }

        messageBodyParams.gravity = Gravity.START
        messageBody.layoutParams = messageBodyParams

        // Child order inside the balloon: body, delivery block, documents, images, time.
        messageDetails.addView(messageBody)

        if (llDeliveryInfo != null) {
            (llDeliveryInfo).orientation = LinearLayout.VERTICAL
            messageDetails.addView(llDeliveryInfo)
        }

        //images

        messageDetails.addView(messageAttachmentLayout)
        messageDetails.addView(fblImageWrapper)

        messageDate.setPadding(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.displayMetrics).toInt(), 0, 0)
        messageDetails.addView(messageDate)
        wrapper.addView(messageDetails)
        llConversationsWrapper.addView(wrapper)
    }

    /**
     * Renders one own message as an end-aligned row: a balloon with the same contents as in
     * sender, followed by a read-status tick, appended to llConversationsWrapper. isFirstRead (the
     * previous message was not own) or a date change shows the tick, and isRead picks its style.
     * firstBalloon, middleBalloon, isDateChanged, isNextMessageOwn and isNextDateChanged pick the
     * balloon shape from the darker gray set.
     */
    private fun receiver(
        isRead: Boolean, messageBody: TextView, messageDate: TextView, files: ArrayList<ConversationFilesData>? = null, llDeliveryInfo: LinearLayout? = null,
        isDateChanged: Boolean, isFirstRead: Boolean, firstBalloon: Boolean, middleBalloon: Boolean, bodyLength: Int, isNextMessageOwn: Boolean, isNextDateChanged: Boolean
    ) {

        val context = this@ConversationActivity

        val receiverWrapper = LinearLayout(context)
        val receiverStatus = ImageView(context)
        val receiverLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        receiverLayoutParams.gravity = Gravity.END
        receiverLayoutParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, resources.displayMetrics).toInt()

        if (!firstBalloon) {
            receiverLayoutParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.displayMetrics).toInt()
        }

        receiverWrapper.layoutParams = receiverLayoutParams

        // Layout container
        val receiverMessageWrapper = LinearLayout(context)

        // A group's first balloon keeps the first shape only when the next message is own and on
        // the same date; otherwise it becomes a full balloon. Middle and closing balloons follow
        // the same rules as in sender.
        if (firstBalloon) {
            receiverMessageWrapper.background = ContextCompat.getDrawable(context, R.drawable.background_squircle_first_balloon_gray_7)
            if (isNextDateChanged) {

                receiverMessageWrapper.background = ContextCompat.getDrawable(context, R.drawable.background_squircle_gray_7)
            }

            if (!isNextMessageOwn) {
                receiverMessageWrapper.background = ContextCompat.getDrawable(context, R.drawable.background_squircle_gray_7)
            }
            if (isDateChanged && !isNextMessageOwn) {
                receiverMessageWrapper.background = ContextCompat.getDrawable(context, R.drawable.background_squircle_gray_7)
            }
        } else if (middleBalloon) {
            receiverMessageWrapper.background = ContextCompat.getDrawable(context, R.drawable.background_squircle_middle_balloon_gray_7)
            if (isDateChanged) {
                receiverMessageWrapper.background = ContextCompat.getDrawable(context, R.drawable.background_squircle_first_balloon_gray_7)
                if (isNextDateChanged) {
                    receiverMessageWrapper.background = ContextCompat.getDrawable(context, R.drawable.background_squircle_gray_7)
                }
            }
        } else {
            receiverMessageWrapper.background = ContextCompat.getDrawable(context, R.drawable.background_squircle_last_balloon_gray_7)
            if (isDateChanged && !isNextMessageOwn) {
                receiverMessageWrapper.background = ContextCompat.getDrawable(context, R.drawable.background_squircle_gray_7)
            }
            if (isDateChanged && isNextMessageOwn) {
                receiverMessageWrapper.background = ContextCompat.getDrawable(context, R.drawable.background_squircle_first_balloon_gray_7)
            }
        }

        receiverMessageWrapper.setPadding(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, resources.displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, resources.displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt()
        )

        receiverMessageWrapper.orientation = LinearLayout.VERTICAL

        val receiverMessageWrapperParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Leaves a 10dp gap between the balloon and the status tick.
        receiverMessageWrapperParams.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt()

        receiverMessageWrapper.layoutParams = receiverMessageWrapperParams

        val fblImageWrapper = FlexboxLayout(context)
        fblImageWrapper.alignItems = AlignItems.FLEX_START
        fblImageWrapper.flexDirection = FlexDirection.ROW
        fblImageWrapper.flexWrap = FlexWrap.WRAP
        fblImageWrapper.justifyContent = JustifyContent.FLEX_START

        val messageAttachmentLayout = LinearLayout(context)
        // RECEIVER makes messagesFiles add this message's images to the own-message lists.
        messagesFiles(messageAttachmentLayout, fblImageWrapper, files, ConversationUserTypeEnum.RECEIVER)

        val messageLL = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Same width and short-message rules as in sender: above 25 characters the body is 60% of
        // the screen wide.
        if (bodyLength > 25) {
            messageLL.width = (Resources.getSystem().displayMetrics.widthPixels * 0.6).toInt()
        } else {
            if (files != null && llDeliveryInfo != null && files.isEmpty() && llDeliveryInfo.childCount == 0) {
                //place the message date next to a short message
                (receiverMessageWrapper).orientation = LinearLayout.HORIZONTAL
            }
        }

        messageBody.layoutParams = messageLL
        receiverMessageWrapper.addView(messageBody)

        if (llDeliveryInfo != null) {
            (llDeliveryInfo).orientation = LinearLayout.VERTICAL
            receiverMessageWrapper.addView(llDeliveryInfo)
        }

        receiverMessageWrapper.addView(messageAttachmentLayout)
        receiverMessageWrapper.addView(fblImageWrapper)

        messageDate.setPadding(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.displayMetrics).toInt(), 0, 0)
        receiverMessageWrapper.addView(messageDate)

        receiverWrapper.addView(receiverMessageWrapper)

        // The tick is shown where a group or date starts: blue when the message was read, outlined
        // gray when not. Elsewhere it is added invisible, which keeps its space so the balloons of
        // a group stay aligned.
        if (isDateChanged || isFirstRead) {
            if (isRead) {
                receiverStatus.setImageResource(R.drawable.ic_tick_white_2)
                receiverStatus.background = ContextCompat.getDrawable(context, R.drawable.background_circle_blue_2)
            } else {
                receiverStatus.setImageResource(R.drawable.ic_tick_white_3)
                receiverStatus.background = ContextCompat.getDrawable(context, R.drawable.background_border_circle_gray_4)
            }
        } else {
            receiverStatus.setImageResource(R.drawable.ic_tick_white_3)
            receiverStatus.visibility = View.INVISIBLE
        }

        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER

        layoutParams.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.displayMetrics).toInt()

        receiverStatus.layoutParams = layoutParams

        receiverWrapper.addView(receiverStatus)

        llConversationsWrapper.addView(receiverWrapper)
    }

    /**
     * Adds the attachments of one message. Files of type OTHER become clickable document rows in
     * llAttachment, files of type IMAGES become tiles in fblImageWrapper, and other types are
     * skipped. Image URLs and names are also appended to the sender or receiver lists according to
     * type; the gallery opened by a tile click reads those lists. A null list adds nothing.
     */
    private fun messagesFiles(llAttachment: LinearLayout,  fblImageWrapper: FlexboxLayout, files: ArrayList<ConversationFilesData>? = null, type: ConversationUserTypeEnum) {

        if (files != null) {
            // Counts image files seen so far; together with the total file count it decides which
            // tile is widened.
            var counter = 0
            val filesSize = files.size
            for (i in 0 until filesSize) {

                if (files[i].fileType == ConversationFileTypeEnum.getInt(ConversationFileTypeEnum.OTHER)) // Documents
                {
                    val param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                    // With more than one file, the document rows stack vertically.
                    if (filesSize > 1) {
                        llAttachment.orientation = LinearLayout.VERTICAL
                    }

                    llAttachment.layoutParams = param

                    val context = this@ConversationActivity
                    val llDocument = LinearLayout(context)
                    val ivClip = ImageView(context)
                    ivClip.setImageResource(R.drawable.ic_clip_gray)

                    val params = LinearLayout.LayoutParams(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, resources.displayMetrics).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, resources.displayMetrics).toInt()
                    )
                    ivClip.setPadding(0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.displayMetrics).toInt(), 0)
                    ivClip.layoutParams = params

                    llDocument.addView(ivClip)

                    val tvDocument = TextView(context)
                    tvDocument.isSingleLine = true
                    tvDocument.ellipsize = TextUtils.TruncateAt.END

                    tvDocument.text = files[i].fileName
                    tvDocument.setTextColor(ContextCompat.getColor(context, R.color.blue_1))
                    val paramsDocument = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    paramsDocument.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt()

                    tvDocument.layoutParams = paramsDocument
                    // Tapping a document hands its CDN URL to an app that handles ACTION_VIEW.
                    tvDocument.setOnClickListener {
                        val intentDocument = Intent(Intent.ACTION_VIEW)
                        intentDocument.data = Uri.parse(CDNUrlBuilder().build(files[i].file))
                        startActivity(intentDocument)
                    }
                    llDocument.addView(tvDocument)
                    // Capped after layout: once the row has measured the name, a name wider than
                    // 60% of the screen is cut to that width and ellipsized at the end.
                    llDocument.post {
                        if (tvDocument.width >= (Resources.getSystem().displayMetrics.widthPixels * 0.6).toInt()) {
                            tvDocument.width = (Resources.getSystem().displayMetrics.widthPixels * 0.6).toInt()
                        }
                    }

                    llAttachment.addView(llDocument)
                } else if (files[i].fileType == ConversationFileTypeEnum.getInt(ConversationFileTypeEnum.IMAGES)) {
                    // Tiles are 125dp wide by default. At density 2.0 that is 250px, and a widened
                    // tile is 250 * 2 + 10 = 510px.
                    var mWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125.0f, resources.displayMetrics).toInt()

                    // a widened image spans two regular images and the gap between them
                    when (filesSize) {
                        // With one file, the lone image is always widened.
                        1 -> {
                            mWidth = mWidth * 2 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.displayMetrics).toInt()
                        }
                        2 -> {
                            // With two files, only an image at index 1 that is the first image
                            // counted (index 0 is not an image) is widened; two images stay
                            // regular side by side.
                            counter++

                            if (counter == 1 && i == 1) {
                                mWidth = mWidth * 2 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.displayMetrics).toInt()
                            }
                        }
                        3 -> {
                            // With three files, the third image counted is widened, so three
                            // images lay out as two regular tiles with a wide one under them.
                            counter++

                            if (counter % 3 == 0) {
                                mWidth = mWidth * 2 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.displayMetrics).toInt()
                            }
                        }
                        4 -> {
                            // With four files, the image at index 3 is widened when it is the
                            // third image counted (one non-image among the first three) or the
                            // only image; four images all stay regular. With five or more files no
                            // tile is widened.
                            counter++
                            when {
                                (counter % 3 == 0) && (i == 3) -> {
                                    mWidth = mWidth * 2 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.displayMetrics).toInt()
                                }
                                counter == 1 && i == 3 -> {
                                    mWidth = mWidth * 2 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.displayMetrics).toInt()
                                }
                            }
                        }
                    }

                    val messageImage = ImageView(this@ConversationActivity)
                    messageImage.adjustViewBounds = true
                    messageImage.scaleType = ImageView.ScaleType.CENTER_CROP

                    // Every tile is 125dp high with 2.5dp side margins, so two neighbours sit 5dp
                    // apart, which is the gap a widened tile adds.
                    val imageParams = LinearLayout.LayoutParams(mWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125.0f, resources.displayMetrics).toInt())
                    imageParams.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, resources.displayMetrics).toInt()
                    imageParams.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, resources.displayMetrics).toInt()
                    imageParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.displayMetrics).toInt()
                    messageImage.layoutParams = imageParams

                    Glide.with(this).load(CDNUrlBuilder().build((files[i].file))).into(messageImage)
                    fblImageWrapper.addView(messageImage)

                    if (type == ConversationUserTypeEnum.SENDER) {
                        // The URL is added in the same pass as the tile, so the list follows the
                        // on-screen order of partner images across the whole thread.
                        imagesSenderList.add(CDNUrlBuilder().build(files[i].file))
                        imagesNameSenderList.add(CDNUrlBuilder().build(files[i].fileName))

                        messageImage.setOnClickListener {
                            inflated.findViewById<FragmentContainerView>(R.id.fcv_user_conversation_images).visibility = View.VISIBLE
                            // The gallery gets every partner image collected by the current
                            // build and starts at the first index whose URL matches. If the
                            // same URL appears twice, it opens at the earlier one. The tag lets
                            // the back handler remove it.
                            val galleryFragment = supportFragmentManager.beginTransaction().add(R.id.fcv_side_navigation, GalleryFragment.newInstance(imagesSenderList, imagesSenderList.indexOf(CDNUrlBuilder().build(files[i].file)), imagesNameSenderList, null, null), galleryFragmentTag)
                            galleryFragment.commit()

                            showImages()
                        }
                    } else if (type == ConversationUserTypeEnum.RECEIVER) {
                        imagesReceiverList.add(CDNUrlBuilder().build(files[i].file))
                        imagesNameReceiverList.add(CDNUrlBuilder().build(files[i].fileName))

                        messageImage.setOnClickListener {
                            inflated.findViewById<FragmentContainerView>(R.id.fcv_user_conversation_images).visibility = View.VISIBLE
                            // Own-message images open the gallery over the own image list in the
                            // same way, under the same tag.
                            val galleryFragment = supportFragmentManager.beginTransaction().add(R.id.fcv_side_navigation, GalleryFragment.newInstance(imagesReceiverList, imagesReceiverList.indexOf(CDNUrlBuilder().build(files[i].file)), imagesNameReceiverList, null, null), galleryFragmentTag)
                            galleryFragment.commit()

                            showImages()
                        }
                    }
                }

                // The flexbox gets a 10dp top margin; this runs for every file, documents
                // included.
                val flexParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                flexParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt()
                fblImageWrapper.layoutParams = flexParams
            }
        }
    }

    /**
     * Makes the gallery container as wide as the screen and fades it in. The animation sets its
     * alpha to the interpolated time, from 0 at the start to 1 at the end.
     */
    private fun showImages() {

        val galleryFragmentContainer = findViewById<View>(R.id.fcv_side_navigation) as FragmentContainerView
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                galleryFragmentContainer.alpha = interpolatedTime
            }
        }

        galleryFragmentContainer.layoutParams.width = Resources.getSystem().displayMetrics.widthPixels
        galleryFragmentContainer.startAnimation(animation)
    }

    /**
     * Builds a date divider row with 15dp padding above and below. The date is upper-cased with
     * Locale.ROOT, so the result does not depend on the device language. It is centered on a white
     * text background over the row's drawable.
     */
    private fun divider(date: String): LinearLayout {
        val context = this@ConversationActivity

        // TextView
        val textView = TextView(context)

        val llDivider = LinearLayout(context)
        textView.text = date.uppercase(Locale.ROOT)
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        textView.setPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt(), 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt(), 0)
        textView.typeface = ResourcesCompat.getFont(context, R.font.opensans500)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
        llDivider.gravity = Gravity.CENTER
        llDivider.background = ContextCompat.getDrawable(context, R.drawable.background_middle_border_gray)
        llDivider.setPadding(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, resources.displayMetrics).toInt(), 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, resources.displayMetrics).toInt())
        //Layout parent-child binding
        llDivider.addView(textView)
        return llDivider
    }
}
