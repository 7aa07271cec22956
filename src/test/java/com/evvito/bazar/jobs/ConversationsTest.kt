/*
 * Drives the buyer-to-seller messaging screens under Robolectric. It builds real activities, taps
 * their views, and then checks both the rendered texts and the conversation records in
 * TestHost.server.state. Tests switch accounts with logIn between steps, so one conversation
 * object in server.state is seen first by ivan as buyer and then by maria as seller. Almost every
 * wait is TestHost.idleUntil wrapped in Kotlin's check, so a condition that does not come true
 * fails the test with an IllegalStateException. The private helpers at the end cover the repeated
 * UI sequences: open the message menu, type, send, find a pager page, and answer the document
 * picker.
 */
package com.evvito.bazar.jobs

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.TestHost
import com.evvito.bazar.TestHost.logIn
import com.evvito.bazar.TestHost.opens
import com.evvito.bazar.TestHost.started
import com.evvito.bazar.TestHost.texts
import com.evvito.bazar.view.ContactsActivity
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.view.conversations.ConversationActivity
import com.evvito.bazar.view.conversations.ConversationsFragment
import com.evvito.bazar.view.conversations.ConversationsActivity
import com.evvito.bazar.viewModel.ConversationsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Conversations between a buyer and a seller, from the ad's page to the conversations screens. */
@RunWith(RobolectricTestRunner::class)
class ConversationsTest {
    /**
     * The Robolectric application, used to build intents and view models and as the files
     * directory for the token stores.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter that reads TestHost.server on each use. A stored value would be captured when the
     * test class is constructed, which happens before setUp has called TestHost.start.
     */
    private val server get() = TestHost.server
    /**
     * Server user ids of the two test accounts. The first test asserts maria as the seller of ad
     * 102 and ivan as the buyer who wrote about it.
     */
    private val ivan = 1
    private val maria = 2

    /**
     * Runs before each test, so each test starts with no conversations and no blocks, whatever an
     * earlier test left in the shared server state.
     */
    @Before
    fun setUp() {
        TestHost.start(context)
        // Both clears run while holding the server.state monitor, so any other code synchronizing
        // on it sees them as one step.
        synchronized(server.state) {
            server.state.conversations.clear()
            server.state.blacklist.clear()
        }
    }

    @Test
    fun messageFromAnAdReachesTheSellerWhoReadsAndAnswers() {
        // The buyer writes first; the seller's view is checked after switching accounts.
        logIn("ivan@example.com", "parola123")
        // writeFromAd returns only after the total message count on the server has grown, so the
        // conversation exists by the next line.
        writeFromAd(102, "Здравейте, още ли е свободен?")
        // single() also fails if more than one conversation exists, which the clear in setUp rules
        // out before this send.
        val conversation = server.state.conversations.values.single()
        assertEquals(listOf(102, maria, ivan), listOf(conversation.adId, conversation.sellerId, conversation.buyerId))

        // From here on the same conversation is viewed as the seller.
        logIn("maria@example.com", "parola456")
        val list = Robolectric.buildActivity(ConversationsActivity::class.java).setup().get()
        // The non-archived page holds the unread list, and a message maria has not opened yet
        // should land there.
        val unread = page(list, archived = false).findViewById<RecyclerView>(R.id.rv_conversations_unread)
        check(TestHost.idleUntil { "Здравейте, още ли е свободен?" in texts(unread) })
        assertTrue("Иван Петров" in texts(unread))
        // The indicator on the list screen is visible because maria has an unread message.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.iv_new_message_indicator).visibility)

        // Robolectric records the started activity instead of launching it. So the test builds
        // ConversationActivity itself from the intent the list screen fired.
        unread.getChildAt(0).findViewById<View>(R.id.cl_user_conversations_open_conversation).performClick()
        val open = Robolectric.buildActivity(ConversationActivity::class.java, started(list, opens(ConversationActivity::class.java))).setup()
        // Opening the conversation as the seller must mark every message read on the server. all()
        // on the message list checks each one.
        check(TestHost.idleUntil { conversation.messages.all { it.read } })
        assertTrue("Здравейте, още ли е свободен?" in texts(open.get().window.decorView))

        // Kept to detect that the screen was recreated after sending, by identity comparison
        // further down.
        val before = open.get()
        send(open, "Да, свободен е.")
        // drop(1) skips the buyer's opening message, so this asserts exactly one reply, sent by
        // maria with the typed body.
        assertEquals(listOf(maria to "Да, свободен е."), conversation.messages.drop(1).map { it.senderId to it.body })
        // Sending recreates the screen, which loads the conversation again (still as maria).
        check(TestHost.idleUntil { open.get() !== before && "Да, свободен е." in texts(open.get().findViewById(R.id.ll_user_conversation_messages_wrapper)) })

        // Back to the buyer, whose list should now show the seller's reply as unread.
        logIn("ivan@example.com", "parola123")
        val buyerList = Robolectric.buildActivity(ConversationsActivity::class.java).setup().get()
        check(TestHost.idleUntil { "Да, свободен е." in texts(page(buyerList, archived = false).findViewById(R.id.rv_conversations_unread)) })
        assertEquals(View.VISIBLE, buyerList.findViewById<View>(R.id.iv_new_message_indicator).visibility)
    }

    @Test
    fun refusedMessageShowsTheServersReasonAndNoUnreadLeavesNoIndicator() {
        logIn("ivan@example.com", "parola123")
        // writeFromAd skips its wait for a new message when the text is empty, since none should
        // reach the server.
        val details = writeFromAd(102, "")
        check(TestHost.idleUntil { "Моля, напишете съобщение." in texts(details.get().window.decorView) })
        // A refused first message must not leave an empty conversation behind.
        assertTrue(server.state.conversations.isEmpty())

        val list = Robolectric.buildActivity(ConversationsActivity::class.java).setup().get()
        // The empty-state text appears on the non-archived page.
        check(TestHost.idleUntil { "Нямате съобщения." in texts(page(list, archived = false)) })
        // GONE rather than VISIBLE, because this user has nothing unread.
        assertEquals(View.GONE, list.findViewById<View>(R.id.iv_new_message_indicator).visibility)
    }

    @Test
    fun searchMarkAndTrashCommands() {
        // Both calls log in as ivan, so the list built below is ivan's and shows both
        // conversations.
        startConversation(102, "Интересува ме апартаментът")
        startConversation(104, "Лаптопът още ли се продава?")
        val laptop = server.state.conversations.values.single { it.adId == 104 }
        val list = Robolectric.buildActivity(ConversationsActivity::class.java).setup().get()
        val all = page(list, archived = false)
        // Both rows are expected in the read list, because ivan wrote both messages himself.
        check(TestHost.idleUntil { all.findViewById<RecyclerView>(R.id.rv_conversations_read).childCount == 2 })

        // The search field exists only after the search button has been tapped, hence the wait for
        // it before typing.
        list.findViewById<View>(R.id.fl_top_navigation_conversations_search_button).performClick()
        check(TestHost.idleUntil { list.findViewById<View>(R.id.et_user_conversations_search_by_key_words) != null })
        list.findViewById<EditText>(R.id.et_user_conversations_search_by_key_words).setText("лаптоп")
        list.findViewById<View>(R.id.tv_user_conversations_search_results).performClick()
        val read = all.findViewById<RecyclerView>(R.id.rv_conversations_read)
        // The keyword "лаптоп" should leave only the laptop conversation in the list.
        check(TestHost.idleUntil { read.childCount == 1 })
        // Row texts include message previews, so only those starting with the ad title's first
        // word are compared.
        assertEquals(listOf("Лаптоп 15,6\" с 16 GB RAM"), texts(read).filter { it.startsWith("Лаптоп ") })

        // Marking mode shows a batch-selection control on each row. The test waits for it on the
        // first row before tapping.
        list.findViewById<View>(R.id.cl_conversations_mark_and_extras_marked).performClick()
        check(TestHost.idleUntil { read.getChildAt(0).findViewById<View>(R.id.bsccv_batch_selection_conversation).visibility == View.VISIBLE })
        // The click goes to the control's inner sc_element, the clickable part that selects the
        // row.
        read.getChildAt(0).findViewById<View>(R.id.bsccv_batch_selection_conversation).findViewById<View>(R.id.sc_element).performClick()
        // Batch archive is recorded on the server per user: ivan is added to the laptop
        // conversation's archivedBy set, and the toast reports one conversation moved to the
        // trash.
        list.findViewById<View>(R.id.ll_top_batch_actions_conversations_batch_archive).performClick()
        check(TestHost.idleUntil { ivan in laptop.archivedBy })
        check(TestHost.idleUntil { "Преместени в кошчето разговори: 1." in texts(list.window.decorView) })

        // A fresh list screen is used to reach the trash tab and its empty-trash control.
        val again = Robolectric.buildActivity(ConversationsActivity::class.java).setup().get()
        check(TestHost.idleUntil { again.findViewById<View>(R.id.ll_conversations_mark_and_extras_trash) != null })
        again.findViewById<View>(R.id.ll_conversations_mark_and_extras_trash).performClick()
        // The archived page is the trash. It must show the laptop conversation before emptying is
        // offered.
        val trash = page(again, archived = true)
        check(TestHost.idleUntil { "Лаптопът още ли се продава?" in texts(trash) && again.findViewById<View>(R.id.cl_conversations_mark_and_extras_empty_trash).visibility == View.VISIBLE })
        again.findViewById<View>(R.id.cl_conversations_mark_and_extras_empty_trash).performClick()
        // The confirmation sits in a PopupWindow. It is reached through the application's shadow
        // as the latest popup shown.
        shadowOf(context).latestPopupWindow.contentView.findViewById<View>(R.id.b_empty_trash_submit).performClick()
        check(TestHost.idleUntil { "Кошчето е изпразнено. Изтрити разговори: 1." in texts(again.window.decorView) })
        // Emptying the trash hides the laptop conversation from ivan only. The apartment
        // conversation, never archived, stays visible to him.
        assertTrue(laptop.visibleTo(ivan).isEmpty())
        assertFalse(server.state.conversations.values.single { it.adId == 102 }.visibleTo(ivan).isEmpty())
    }

    @Test
    fun importantAndBlockFromAnOpenConversation() {
        // startConversation leaves ivan logged in; the next login switches to the seller.
        startConversation(102, "Може ли оглед утре?")
        val conversation = server.state.conversations.values.single()
        logIn("maria@example.com", "parola456")
        // The conversation is opened directly through the conversationId extra, without going
        // through the list.
        val open = Robolectric.buildActivity(ConversationActivity::class.java, Intent(context, ConversationActivity::class.java)
            .putExtra("conversationId", conversation.id)).setup().get()
        check(TestHost.idleUntil { "Може ли оглед утре?" in texts(open.window.decorView) })

        // Marking a conversation important is stored per user in bookmarkedBy.
        open.findViewById<View>(R.id.fl_user_conversation_action_toggle_important).performClick()
        check(TestHost.idleUntil { maria in conversation.bookmarkedBy })
        // The feedback bar's 3 s timer animates the bottom container the options sheet opens in.
        TestHost.idleUntil(4) { false }

        // The block action lives in the more-options sheet, which appears only after this tap.
        open.findViewById<View>(R.id.fl_user_conversation_more_options).performClick()
        check(TestHost.idleUntil { open.findViewById<View>(R.id.ll_conversation_more_options_block_user) != null })
        open.findViewById<View>(R.id.ll_conversation_more_options_block_user).performClick()
        // The blacklist maps a blocking user to the ids they block. The safe call with == true
        // counts a missing entry as not blocked.
        check(TestHost.idleUntil { server.state.blacklist[maria]?.contains(ivan) == true })
        // After blocking, the screen shows the string for the block action, read from resources so
        // it matches any locale.
        check(TestHost.idleUntil { open.getString(R.string.conversation_block_user) in texts(open.window.decorView) })

        // The blocked buyer now tries to write in the same conversation.
        logIn("ivan@example.com", "parola123")
        val buyer = Robolectric.buildActivity(ConversationActivity::class.java, Intent(context, ConversationActivity::class.java)
            .putExtra("conversationId", conversation.id)).setup()
        check(TestHost.idleUntil { "Може ли оглед утре?" in texts(buyer.get().window.decorView) })
        buyer.get().findViewById<View>(R.id.ll_user_conversation_message_user).performClick()
        check(TestHost.idleUntil { buyer.get().findViewById<View>(R.id.et_message_menu_content) != null })
        buyer.get().findViewById<EditText>(R.id.et_message_menu_content).setText("Ало?")
        buyer.get().findViewById<View>(R.id.ll_message_menu_send_content).performClick()
        // The send is refused with a message naming the block.
        check(TestHost.idleUntil { "Потребителят не приема съобщения от вас." in texts(buyer.get().window.decorView) })
        // The refused reply adds nothing, so only the buyer's first message remains.
        assertEquals(1, conversation.messages.size)
    }

    @Test
    fun attachedFilesAreUploadedAndSent() {
        // Registers PickedFiles under the authority "picked.files", so display-name queries on the
        // URIs built in pick are answered.
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked.files")
        startConversation(102, "Изпращам оферта")
        val conversation = server.state.conversations.values.single()
        val open = Robolectric.buildActivity(ConversationActivity::class.java, Intent(context, ConversationActivity::class.java)
            .putExtra("conversationId", conversation.id)).setup()
        check(TestHost.idleUntil { "Изпращам оферта" in texts(open.get().window.decorView) })
        // The message menu must be open before its file-attachments control exists.
        open.get().findViewById<View>(R.id.ll_user_conversation_message_user).performClick()
        check(TestHost.idleUntil { open.get().findViewById<View>(R.id.cl_message_menu_open_file_attachments_fragment) != null })
        open.get().findViewById<View>(R.id.cl_message_menu_open_file_attachments_fragment).performClick()
        // Answers the document picker that the attachments control opened, with a PDF-like stream
        // named oferta.pdf.
        pick(open.get(), "oferta.pdf")
        // The attachment counter shows "1" once the picked file has been taken in.
        check(TestHost.idleUntil { open.get().findViewById<TextView>(R.id.tv_message_menu_file_attachments_counter).text == "1" })
        open.get().findViewById<EditText>(R.id.et_message_menu_content).setText("Офертата е прикачена")
        open.get().findViewById<View>(R.id.ll_message_menu_send_content).performClick()
        // The message with its attachment is stored on the server as the conversation's second
        // message.
        check(TestHost.idleUntil { conversation.messages.size == 2 })
        val files = conversation.messages.last().files
        // fileName comes from the provider's DISPLAY_NAME, which is the URI's last path segment.
        assertEquals("oferta.pdf", files.getJSONObject(0).getString("fileName"))
        // The file field is a key into server.state.uploads. Its stored bytes must begin with
        // "%PDF", the start of the stream pick registered, so the content was uploaded and not
        // just the name.
        assertEquals("%PDF", String(server.state.uploads[files.getJSONObject(0).getString("file")]!!.file.bytes.copyOf(4)))

        // The contacts screen has its own attachment list, filled by the same picker.
        val contacts = Robolectric.buildActivity(ContactsActivity::class.java).setup().get()
        val attached = contacts.findViewById<RecyclerView>(R.id.rv_contacts_attachments)
        // A lambda so each call reads the current first row, which can be rebound as items are
        // added or removed.
        val preview = { attached.getChildAt(0).findViewById<ImageView>(R.id.iv_attachment_preview).drawable }
        contacts.findViewById<View>(R.id.ll_contacts_attachments).performClick()
        pick(contacts, "snimka.jpg")
        check(TestHost.idleUntil { attached.adapter!!.itemCount == 1 && preview() != null })
        contacts.findViewById<View>(R.id.ll_contacts_attachments).performClick()
        pick(contacts, "snimka.pdf")
        // The second pick is uploaded on its own, recorded with the kind contacts_file.
        check(TestHost.idleUntil { server.state.uploads.values.any { it.kind == "contacts_file" && it.file.fileName == "snimka.pdf" } })
        // After the second pick there are two items, and the first row still shows a preview.
        check(TestHost.idleUntil { attached.adapter!!.itemCount == 2 && preview() != null })
        // Taking the picture off leaves the file's row, shown where the picture was, without a preview.
        attached.getChildAt(0).findViewById<View>(R.id.tv_attachment_delete).performClick()
        // Lets the removal and the list rebind finish before the first row is read again.
        TestHost.settle()
        assertTrue(attached.getChildAt(0).findViewById<TextView>(R.id.tv_attachment_title).text.endsWith(".pdf"))
        assertNull(preview())
    }

    // --- helpers ---

    /** The buyer (ivan) writes about an ad of maria's through the view model the messaging menu uses. */
    private fun startConversation(adId: Int, text: String) {
        // Always acts as ivan, whatever account was logged in before.
        logIn("ivan@example.com", "parola123")
        val conversations = ConversationsViewModel(context)
        // TestHost.next runs the action and yields a pair from the given data. Its first value is
        // taken as success and its second as the message check fails with.
        val sent = TestHost.next(conversations.createMessageResponseMutableData) { conversations.createMessage(maria, adId, "", text, false, arrayListOf()) }
        check(sent.first) { sent.second }
    }

    /** Opens the ad, taps "Съобщение", types [text] and taps "Изпрати". */
    private fun writeFromAd(adId: Int, text: String): ActivityController<AdDetailsActivity> {
        // The ad's page is opened through the adId extra.
        val details = Robolectric.buildActivity(AdDetailsActivity::class.java, Intent(context, AdDetailsActivity::class.java).putExtra("adId", adId)).setup()
        // Message total across all conversations, so growth detects a send whether it creates a
        // conversation or adds to one.
        val before = server.state.conversations.values.sumOf { it.messages.size }
        // "Продавач" (the seller block) marks the ad page as loaded.
        check(TestHost.idleUntil { "Продавач" in texts(details.get().window.decorView) })
        // The condition never holds, so this waits out the bound of 2 before tapping.
        TestHost.idleUntil(2) { false }
        details.get().findViewById<View>(R.id.ll_ad_details_bottom_navigation_default_message_user).performClick()
        check(TestHost.idleUntil { details.get().findViewById<View>(R.id.et_message_menu_content) != null })
        details.get().findViewById<EditText>(R.id.et_message_menu_content).setText(text)
        details.get().findViewById<View>(R.id.ll_message_menu_send_content).performClick()
        // The wait is skipped for empty text: no message should reach the server, so waiting for
        // one would fail check.
        if (text.isNotEmpty()) check(TestHost.idleUntil { server.state.conversations.values.sumOf { it.messages.size } > before })
        return details
    }

    /** Taps "Напиши" in an open conversation, types [text] and sends it. */
    private fun send(conversation: ActivityController<ConversationActivity>, text: String) {
        // Counted before sending, so the later comparison sees only this send.
        val before = server.state.conversations.values.sumOf { it.messages.size }
        conversation.get().findViewById<View>(R.id.ll_user_conversation_message_user).performClick()
        check(TestHost.idleUntil { conversation.get().findViewById<View>(R.id.et_message_menu_content) != null })
        conversation.get().findViewById<EditText>(R.id.et_message_menu_content).setText(text)
        conversation.get().findViewById<View>(R.id.ll_message_menu_send_content).performClick()
        check(TestHost.idleUntil { server.state.conversations.values.sumOf { it.messages.size } > before })
    }

    /** The page of the conversations pager that lists the trash ([archived]) or all conversations. */
    private fun page(list: ConversationsActivity, archived: Boolean): View {
        // A pager page's fragment can exist before its view does. So it waits for the fragment
        // with the wanted isArchived that has a view, then returns that same fragment's view.
        check(TestHost.idleUntil { list.supportFragmentManager.fragments.any { it is ConversationsFragment && it.isArchived == archived && it.view != null } })
        return list.supportFragmentManager.fragments.first { it is ConversationsFragment && it.isArchived == archived && it.view != null }.requireView()
    }

    /** Answers the document picker the screen has just opened with a file named [name]. */
    private fun pick(activity: Activity, name: String) {
        // Reads started-for-result requests one by one until null, skipping any that are not
        // ACTION_OPEN_DOCUMENT. If none is found, first throws NoSuchElementException.
        val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_OPEN_DOCUMENT }
        // The last path segment is what PickedFiles returns as the display name.
        val uri = Uri.parse("content://picked.files/$name")
        // Every open of the URI gets a new stream with the same PDF-like bytes, whatever name was
        // picked.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { "%PDF-1.4 оферта".byteInputStream() }
        // Delivers RESULT_OK with the URI as data, as a real picker returns a chosen document.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** The names of the files the document picker offers (their content is registered in [pick]). */
    class PickedFiles : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores projection, selection and order. It always returns one row whose DISPLAY_NAME is
         * the URI's last path segment.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        /**
         * Every URI reports the same PDF type, including names that end in .jpg.
         */
        override fun getType(uri: Uri): String = "application/pdf"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
