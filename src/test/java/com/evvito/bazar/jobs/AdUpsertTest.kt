/*
 * Robolectric tests that drive the ad posting and editing screens against the stub server held by
 * TestHost, then check what the server recorded. Before each test setUp starts TestHost. The test
 * then logs in or creates a user, builds an activity and fills fields found by their parameter-key
 * tag. Views and texts appear only after the main looper runs, so each step waits with
 * TestHost.idleUntil before touching them. Pickers are handled by tap, titleAndSuggestedCategory
 * and location, and pictures come through addPicture, which the gallery helper and the camera test
 * both use. After each test, any throwable TestHost recorded as uncaught fails the test.
 */
package com.evvito.bazar.jobs

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.MotionEvent
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.TestHost
import com.evvito.bazar.TestHost.logIn
import com.evvito.bazar.TestHost.newUser
import com.evvito.bazar.TestHost.nextScreen
import com.evvito.bazar.TestHost.views
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.stub.Ad
import com.evvito.bazar.view.EShopWebViewActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.myAds.MyAdsActivity
import org.json.JSONObject
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.view.adUpsert.AdCreateActivity
import com.evvito.bazar.view.adUpsert.AdUpdateActivity
import com.evvito.bazar.view.search.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Posting and editing an ad, driven through the screens against the stub server. */
@RunWith(RobolectricTestRunner::class)
class AdUpsertTest {
    /**
     * The Robolectric application, used to build intents and to reach the file directories and the
     * content resolver.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each read goes through TestHost.server as it is at
     * that moment.
     */
    private val state get() = TestHost.server.state

    /**
     * Every helper below relies on TestHost having been started with this application before any
     * activity is built.
     */
    @Before
    fun setUp() {
        TestHost.start(context)
    }

    /**
     * Comparing against an empty list makes a failure print the recorded throwables themselves.
     */
    @After
    fun noUncaughtExceptions() = assertEquals(emptyList<Throwable>(), TestHost.uncaught)

    /**
     * Only the view's own visibility flag is checked here, unlike isShown in shows. A visible row
     * inside a list that is not attached to a window still counts. Blank texts are dropped.
     */
    private fun texts(view: View): List<String> =
        views(view).filter { it is TextView && it.visibility == View.VISIBLE }.map { (it as TextView).text.toString() }.filter { it.isNotBlank() }

    /** The form's field for the parameter [key]. */
    private fun field(activity: Activity, key: String): EditText = views(activity.window.decorView)
        .filterIsInstance<EditText>().first { it.getTag(R.id.ad_upsert_parameters_tag_key) == key }

    /**
     * isShown needs the view and all its ancestors to be visible, so texts on hidden parts of the
     * form don't match. EditText is a TextView, so typed text matches too.
     */
    private fun shows(activity: Activity, text: String) =
        views(activity.window.decorView).any { it is TextView && it.isShown && it.text.toString() == text }

    /** Taps the shown text, that is the nearest view around it that listens for taps. */
    private fun tap(activity: Activity, text: String) {
        // Waiting first matters because last throws NoSuchElementException when nothing matches.
        waitFor(activity, text)
        // When the same text is shown twice, the last match in the order views returns them is
        // taken.
        var view: View? = views(activity.window.decorView).last { it is TextView && it.isShown && it.text.toString() == text }
        // Climbs the parent chain to the first view with a click listener. If no view up to the
        // root has one, view ends null and the !! below fails the test.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }

    /**
     * idleUntil gives false when the text never appears, and the message then names the missing
     * text.
     */
    private fun waitFor(activity: Activity, text: String) =
        assertTrue("\"$text\" not shown", TestHost.idleUntil { shows(activity, text) })

    /**
     * Unlike field, this matches any view carrying the tag and never throws when there is none.
     */
    private fun hasField(activity: Activity, key: String) =
        views(activity.window.decorView).any { it.getTag(R.id.ad_upsert_parameters_tag_key) == key }

    /**
     * setup drives the activity to resumed. The wait for the title field lets callers use
     * field(form, "title") at once.
     */
    private fun openForm(): AdCreateActivity =
        Robolectric.buildActivity(AdCreateActivity::class.java).setup().get().also { form ->
            assertTrue(TestHost.idleUntil { hasField(form, "title") })
        }

    /**
     * Types the title, picks the category the app suggests for it and waits for the category's
     * form (fetched anew, it replaces the fields), known by its field [key].
     */
    private fun titleAndSuggestedCategory(form: Activity, title: String, category: String, key: String = "condition") {
        // The title goes in before the picker opens, since the suggestions are made for it.
        field(form, "title").setText(title)
        form.findViewById<View>(R.id.cl_ad_upsert_category_wrapper).performClick()
        tap(form, category)
        // The second-level category label must read the tapped name before the form is checked for
        // the category's own fields.
        assertTrue(TestHost.idleUntil { form.findViewById<TextView>(R.id.tv_ad_upsert_chosen_category_level_2).text.toString() == category })
        // The default key fits the phone categories used here; other categories need their own
        // key.
        assertTrue(TestHost.idleUntil { hasField(form, key) })
    }

    private fun location(form: Activity, city: String) {
        // Opens the location picker; the city list is waited for before tapping.
        form.findViewById<View>(R.id.cl_ad_upsert_location).performClick()
        waitFor(form, city)
        tap(form, city)
        // Confirms the chosen city was written back into the form's location line.
        assertTrue(TestHost.idleUntil { form.findViewById<TextView>(R.id.tv_ad_upsert_location_content).text.toString() == city })
    }

    /** Serves a picture the way a gallery app does, through a content provider. */
    class Pictures : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        /**
         * Every uri is reported as a JPEG, whatever its name.
         */
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Writes are not supported: insert gives null and delete and update report zero rows. The
         * picture bytes are not served here; pictureFromGallery registers them on the shadow
         * resolver.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * The picture is all black, since a new BufferedImage has zeroed pixels. The same file is
     * returned for chaining.
     */
    private fun jpeg(file: File, width: Int, height: Int) = file.also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", it) }

    /**
     * Looked up anew on each call, so it works for both the create and the update activity.
     */
    private fun imageTiles(form: Activity) = form.findViewById<RecyclerView>(R.id.rv_ad_upsert_images)

    /** Taps the "add" tile (the last) and the picture's [source], and returns the app's request for the picture. */
    private fun addPicture(form: Activity, source: Int): Intent {
        // At least one tile must exist, because the last child is taken as the add tile.
        assertTrue(TestHost.idleUntil { imageTiles(form).childCount > 0 })
        imageTiles(form).let { it.getChildAt(it.childCount - 1) }.performClick()
        // The source chooser shows up only after the tap, so its view id is polled for.
        assertTrue(TestHost.idleUntil { form.findViewById<View>(source) != null })
        form.findViewById<View>(source).performClick()
        // The shadow records the intent started for a result. receiveResult needs that same intent
        // to route the answer back to the form.
        return shadowOf(form).nextStartedActivityForResult.intent
    }

    /** Taps the "add" tile and picks [name] from the gallery. */
    private fun pictureFromGallery(form: Activity, name: String) {
        // The uri's last segment doubles as the display name that Pictures reports.
        val uri = Uri.parse("content://pictures/$name")
        val picture = jpeg(File(context.cacheDir, name), 40, 30)
        // Registers the provider under the authority "pictures", matching the uri above.
        Robolectric.setupContentProvider(Pictures::class.java, "pictures")
        // A new stream is opened from the file each time the app reads the uri.
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { picture.inputStream() }
        val pick = addPicture(form, R.id.ll_ad_upsert_image_source_selection_gallery)
        assertEquals(Intent.ACTION_PICK, pick.action)
        // Delivers the uri as the result data, the way a gallery app returns its choice.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** The list laid out on a tall screen, so that its rows exist. */
    private fun laidOut(list: RecyclerView) = list.apply {
        // Width exactly 1080, height at most 6000. A RecyclerView creates child views only for the
        // area it lays out, so the tall height lets every row exist.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 6000)
    }

    /** Long-presses tile [from] and drags it onto tile [to], the way a finger does. */
    private fun drag(tiles: RecyclerView, from: Int, to: Int) {
        // Starts at the centre of the source tile.
        val start = tiles.getChildAt(from).let { PointF(it.left + it.width / 2f, it.top + it.height / 2f) }
        // Ends 10 pixels inside the target's left edge, at its vertical centre.
        val end = tiles.getChildAt(to).let { PointF(it.left + 10f, it.top + it.height / 2f) }
        // Every event in one gesture must share the down time.
        val downTime = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, y: Float) =
            tiles.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, start.x, start.y)
        // Holding still longer than the long-press timeout before moving turns the touch into a
        // drag rather than a tap or a scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        for (step in 1..10) {
            // Ten equal steps: at step 5, x is start.x plus half of (end.x - start.x). The touch
            // helper thus sees a steady move rather than a jump.
            touch(MotionEvent.ACTION_MOVE, start.x + (end.x - start.x) * step / 10, start.y + (end.y - start.y) * step / 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        touch(MotionEvent.ACTION_UP, end.x, end.y)
        // A second of looper time after release lets the drop and any following list updates
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * The query goes in as a one-entry map under "q", passed as the "parametersHashMap" extra the
     * search screen reads.
     */
    private fun search(query: String): Activity = Robolectric.buildActivity(SearchActivity::class.java,
        Intent(context, SearchActivity::class.java).putExtra("parametersHashMap",
            SealedAdValueDataClass(linkedMapOf<String, SealedAdValueData<*>>("q" to SealedAdValueData.AdStringValueData(query))))
    ).setup().get()

    @Test
    fun anAdPostedFromTheFormIsFoundBySearchAndShownInDetails() {
        logIn()
        val form = openForm()
        // Types the title and takes the suggested phone category, waiting for its condition field.
        titleAndSuggestedCategory(form, "Смартфон Xiaomi Redmi Note 12", "Мобилни телефони")
        // The tapped option is what the server later stores as the condition parameter, checked
        // below.
        tap(form, "Ново")
        field(form, "description").setText("Запазен телефон, с кутия и зарядно.")
        field(form, "price").setText("450")
        location(form, "гр. Пловдив")
        pictureFromGallery(form, "phone.jpg")
        // The counter reads one picture only once the picked picture has been taken in.
        assertTrue(TestHost.idleUntil { form.findViewById<TextView>(R.id.tv_ad_upsert_image_counter).text.toString() == "(1 от 18)" })

        form.findViewById<View>(R.id.ll_ad_upsert_save).performClick()
        // The promotion step appears only after the server accepts the ad.
        waitFor(form, "Не промотирай")
        // The last value is taken as the ad just saved.
        val ad = state.ads.values.last()
        // One list comparison, so a failure shows every field at once. The stored price is a
        // Double, hence 450.0 for the typed 450.
        assertEquals(listOf("Смартфон Xiaomi Redmi Note 12", 41, 450.0, 16, 1, """{"condition":1}""", 1),
            listOf(ad.title, ad.categoryId, ad.price, ad.cityId, ad.userId, ad.parameters.toString(), ad.pictures.size))
        tap(form, "Не промотирай")
        waitFor(form, "Към моите обяви")
        // Only the city and comma prefix is checked, since the rest holds a date.
        assertTrue(TestHost.idleUntil { form.findViewById<TextView>(R.id.tv_ad_upsert_success_location_and_date).text.startsWith("гр. Пловдив, ") })
        assertTrue(shows(form, "450 лв."))

        form.findViewById<View>(R.id.cl_ad_upsert_details_wrapper).performClick()
        // Building the details screen from this very intent checks that the app sends the saved
        // ad's id.
        val toDetails = shadowOf(form).nextStartedActivity
        assertEquals(ad.id, toDetails.getIntExtra("adId", 0))
        val details = Robolectric.buildActivity(AdDetailsActivity::class.java, toDetails).setup().get()
        waitFor(details, "Смартфон Xiaomi Redmi Note 12")
        waitFor(details, "Запазен телефон, с кутия и зарядно.")

        // A lowercase query must find the mixed-case title.
        val results = search("xiaomi").findViewById<RecyclerView>(R.id.rv_search_results)
        // The list is laid out again on each poll, because its rows exist only after layout.
        assertTrue(TestHost.idleUntil { "Смартфон Xiaomi Redmi Note 12" in texts(laidOut(results)) })
    }

    @Test
    fun theServersFieldErrorsAreShownAtTheirFields() {
        logIn()
        val form = openForm()
        // The ad count before saving, to show below that nothing was stored.
        val ads = state.ads.size
        // A title too short, with no category, location or description, so the save is refused.
        field(form, "title").setText("Тел")
        form.findViewById<View>(R.id.ll_ad_upsert_save).performClick()
        // The error box becomes visible once the refusal is answered. The texts are then read at
        // each field's error view.
        assertTrue(TestHost.idleUntil { form.findViewById<View>(R.id.ll_ad_upsert_error_box).visibility == View.VISIBLE })
        assertEquals("Моля, изберете категория.", form.findViewById<TextView>(R.id.tv_ad_upsert_category_error).text.toString())
        assertEquals("Моля, изберете населено място.", form.findViewById<TextView>(R.id.tv_ad_upsert_location_error).text.toString())
        assertTrue(shows(form, "Заглавието трябва да е поне 5 символа."))
        assertTrue(shows(form, "Описанието трябва да е поне 10 символа."))
        assertEquals(ads, state.ads.size)
    }

    @Test
    fun aCameraPictureIsTurnedUprightAndPicturesKeepTheOrderAndTurnsGivenOrDragged() {
        logIn()
        val form = openForm()
        // One picked picture plus the add tile gives two tiles.
        pictureFromGallery(form, "first.jpg")
        assertTrue(TestHost.idleUntil { imageTiles(form).childCount == 2 })

        // The camera writes to the file the app shares through its FileProvider; this one lies on its side.
        val shot = addPicture(form, R.id.ll_ad_upsert_image_source_selection_camera)
        // The camera is told to write to this uri rather than return data.
        val output = shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.evvito.com.bazarbg.provider", output.authority)
        // Writes a 60 by 20 picture into filesDir under the uri's last segment, the file the app
        // then reads.
        val photo = jpeg(File(context.filesDir, output.lastPathSegment!!), 60, 20)
        // EXIF orientation 90 marks the picture as lying on its side.
        ExifInterface(photo.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }
        // Camera results carry no data; the picture is in the output file.
        shadowOf(form).receiveResult(shot, Activity.RESULT_OK, null)
        // Two pictures and the "add" tile, once the upload is answered.
        assertTrue(TestHost.idleUntil { imageTiles(form).childCount == 3 })
        // Locks state, as the house test does when adding ads.
        val cameraPicture = synchronized(state) { state.uploads.values.last() }
        // The upload is 20 wide and 60 high: turning the 60 by 20 shot by 90 degrees swaps its
        // sides.
        assertEquals(listOf(20, 60), ImageIO.read(cameraPicture.file.bytes.inputStream()).let { listOf(it.width, it.height) })

        // The second picture is turned once more and made the main one.
        imageTiles(form).getChildAt(1).performClick()
        assertTrue(TestHost.idleUntil { form.findViewById<View>(R.id.cl_ad_upsert_image_settings_rotate_image) != null })
        form.findViewById<View>(R.id.cl_ad_upsert_image_settings_rotate_image).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        form.findViewById<View>(R.id.cl_ad_upsert_image_settings_set_as_main_image).performClick()
        form.findViewById<View>(R.id.iv_ad_upsert_image_settings_back_button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Made the main picture, the camera picture moves to tile 0 and shows the turn as a 90
        // degree rotation.
        assertEquals(90f, imageTiles(form).getChildAt(0).findViewById<View>(R.id.iv_ad_upsert_image_list_item_image).rotation)
        // Dragged back to the front, the first picture takes its turn along.
        drag(imageTiles(form), 1, 0)

        titleAndSuggestedCategory(form, "Смартфон Nokia 3310", "Мобилни телефони")
        field(form, "description").setText("Работи, с нова батерия.")
        field(form, "price").setText("40")
        location(form, "гр. Варна")
        form.findViewById<View>(R.id.ll_ad_upsert_save).performClick()
        waitFor(form, "Не промотирай")
        val ad = state.ads.values.last()
        assertEquals("Смартфон Nokia 3310", ad.title)
        // After the drag the camera picture is second again.
        assertEquals(cameraPicture.path, ad.pictures[1])
        // The file stays as uploaded and the turn is sent as an angle per picture: 0 for the
        // gallery one, 90 for the camera one.
        assertEquals(mapOf(ad.pictures[0] to 0, cameraPicture.path to 90), ad.pictureAngles)

        // Editing the ad shows its pictures turned as they were given.
        val edit = Robolectric.buildActivity(AdUpdateActivity::class.java, Intent(context, AdUpdateActivity::class.java).putExtra("id", ad.id)).setup().get()
        // The list may not exist yet, hence the null-safe count defaulting to zero.
        assertTrue(TestHost.idleUntil { (edit.findViewById<RecyclerView>(R.id.rv_ad_upsert_images)?.childCount ?: 0) == 3 })
        assertEquals(90f, imageTiles(edit).getChildAt(1).findViewById<View>(R.id.iv_ad_upsert_image_list_item_image).rotation)
    }

    @Test
    fun editingAnAdSavesTheChangesAndCanDropItsExactLocation() {
        logIn()
        // Opens the stub server's ad 109 for editing.
        val edit = Robolectric.buildActivity(AdUpdateActivity::class.java,
            Intent(context, AdUpdateActivity::class.java).putExtra("id", 109).putExtra("internal-temp-type", "edit")).setup().get()
        assertTrue(TestHost.idleUntil { hasField(edit, "price") })
        assertEquals("Тристаен апартамент в Лозенец", field(edit, "title").text.toString())
        // The stored price shows without decimals in the field.
        assertEquals("265000", field(edit, "price").text.toString())
        assertTrue(TestHost.idleUntil { edit.findViewById<TextView>(R.id.tv_ad_upsert_location_content).text.toString() == "София, Лозенец" })
        // A real estate ad with its place on the map; the map itself (Google Maps) can't run here.
        assertEquals("Промени", edit.findViewById<TextView>(R.id.tv_ad_upsert_exact_location_choice_type).text.toString())
        edit.findViewById<View>(R.id.cl_ad_upsert_exact_location).performClick()
        assertTrue(TestHost.idleUntil { edit.findViewById<View>(R.id.ll_ad_exact_location_delete) != null })
        // Deleting it should turn the label back to the choose text.
        edit.findViewById<View>(R.id.ll_ad_exact_location_delete).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Избери", edit.findViewById<TextView>(R.id.tv_ad_upsert_exact_location_choice_type).text.toString())

        // Only the price changes before the update is sent.
        field(edit, "price").setText("259000")
        edit.findViewById<View>(R.id.ll_ad_upsert_update).performClick()
        waitFor(edit, "Не промотирай")
        val ad = state.ads[109]!!
        // The old price moves to previousPrice and the latitude is cleared with the exact
        // location. The district stays as it was.
        assertEquals(listOf(259000.0, 265000.0, null, 1001), listOf(ad.price, ad.previousPrice, ad.latitude, ad.districtId))
        // Parameters left untouched keep their value through the update.
        assertEquals(1, ad.parameters.getInt("deal"))
    }

    /** The popup shown last: the newest window that is not an activity's. */
    private fun popup(): View = WindowManagerGlobal.getInstance().let { windows ->
        windows.viewRootNames.map { windows.getRootView(it) }.last { it.javaClass.simpleName != "DecorView" }
    }

    /** The shown popup that holds the view [id], once there. */
    private fun popupWith(id: Int): View {
        // runCatching absorbs the throw from popup() while no popup is shown yet, so the poll
        // keeps going.
        assertTrue(TestHost.idleUntil { runCatching { popup() }.getOrNull()?.findViewById<View>(id) != null })
        return popup()
    }

    @Test
    fun aPromotionIsPaidBySmsOrFromTheWalletOnlyWithMoneyThere() {
        logIn()
        // The page pays by what the server answers: the price of the gold promotion it picks and the wallet's amount.
        fun promote() = Robolectric.buildActivity(AdUpdateActivity::class.java, Intent(context, AdUpdateActivity::class.java)
            .putExtra("id", 106).putExtra("isPromoting", true)).setup().get().also {
                assertTrue(TestHost.idleUntil { it.findViewById<TextView>(R.id.tv_payment_final_price)?.text.toString() == "(8.00лв.)" })
                TestHost.settle()
            }
        // No wallet money has been set yet for this account.
        val unpaid = promote()
        // Or by SMS: the ad's code goes to the number the page names.
        assertTrue(TestHost.idleUntil { shows(unpaid, "Изпрати SMS на номера 1916 с кода: TOP 106") })
        unpaid.findViewById<View>(R.id.cl_sms_top_ad_wrapper).performClick()
        val sms = nextScreen(unpaid)
        // The sms: uri carries the number and sms_body the ad's code.
        assertEquals(listOf("sms:1916", "TOP 106"), listOf(sms.dataString, sms.getStringExtra("sms_body")))
        // Without enough money in the wallet, the pay button opens the e-shop web page at its
        // checkout.
        unpaid.findViewById<View>(R.id.ll_payment_button).performClick()
        val shop = nextScreen(unpaid)
        assertEquals(EShopWebViewActivity::class.java.name, shop.component!!.className)
        assertTrue(shop.getStringExtra("website")!!.contains("/e-shop/checkout/"))
        // Nothing was bought, so the ad has no services.
        assertTrue(state.ads[106]!!.services.isEmpty())

        // Twenty in the wallet covers the 8.00 price.
        TestHost.server.setWalletBalance("ivan@example.com", 20.0)
        val paid = promote()
        paid.findViewById<View>(R.id.ll_payment_button).performClick()
        val confirmation = popupWith(R.id.b_buy_packages_wallet_confirmation_confirm)
        assertEquals("Потвърдете плащане от портфейла в размер на 8.00 лв.",
            confirmation.findViewById<TextView>(R.id.tv_buy_packages_wallet_confirmation_content).text.toString())
        confirmation.findViewById<View>(R.id.b_buy_packages_wallet_confirmation_confirm).performClick()
        // Confirming the wallet payment leads on to the user's ads.
        assertEquals(MyAdsActivity::class.java.name, nextScreen(paid).component!!.className)
        assertEquals(listOf("gold"), state.ads[106]!!.services.map { it.type })
        // 20 less 8 leaves 12, compared within 0.001 since it is a Double.
        assertEquals(12.0, state.userByEmail("ivan@example.com")!!.walletBalance, 0.001)
    }

    @Test
    fun aRealEstateAdOverTheFreeOnesWaitsForTheLimitToBePaid() {
        // A new user, so no ads but the ones added below.
        val email = newUser()
        val seller = state.userByEmail(email)!!
        // The lock keeps the three additions together. nextAdId++ hands out the current id and
        // then advances, so key and Ad.id match.
        synchronized(state) {
            repeat(3) {
                val now = state.now()
                state.ads[state.nextAdId] = Ad(state.nextAdId++, seller.id, 32, 1, "Къща $it", "Къща с двор и гараж.", 90000.0, null, null,
                    16, null, JSONObject(), mutableListOf(), null, null, false, null, false, 0, now, now)
            }
        }
        val form = openForm()
        field(form, "title").setText("Къща в Асеновград")
        form.findViewById<View>(R.id.cl_ad_upsert_category_wrapper).performClick()
        // The category is chosen by hand in two levels rather than from a suggestion.
        waitFor(form, "Имоти")
        tap(form, "Имоти")
        waitFor(form, "Къщи")
        tap(form, "Къщи")
        // The area field marks that the house category's form has loaded.
        assertTrue(TestHost.idleUntil { hasField(form, "area") })
        tap(form, "Продава")
        field(form, "description").setText("Двуетажна къща с двор.")
        field(form, "price").setText("120000")
        field(form, "phone").setText("0888111222")
        location(form, "гр. Пловдив")
        form.findViewById<View>(R.id.ll_ad_upsert_save).performClick()

        // Saving leads to the limits step rather than to promotion.
        waitFor(form, "Пропусни")
        TestHost.settle()
        val ad = state.ads.values.last()
        // The ad is stored but marked as coming from the limits.
        assertEquals(listOf("Къща в Асеновград", 6, true), listOf(ad.title, ad.status, ad.isFromLimits))
        // The chosen city puts the ad in zone 2 only.
        assertTrue(shows(form, "Зона 2 – областните градове"))
        assertTrue(!shows(form, "Зона 3 – останалите населени места"))
        // Without wallet money, the limit payment goes to the e-shop page.
        form.findViewById<View>(R.id.ll_category_limits_payment).performClick()
        assertEquals(EShopWebViewActivity::class.java.name, nextScreen(form).component!!.className)

        // My ads opens the same page for an ad waiting for its limit; with money in the wallet it is paid from there.
        TestHost.server.setWalletBalance(email, 10.0)
        // The create screen opened with these extras goes straight to the limits step for the
        // existing ad.
        val limits = Robolectric.buildActivity(AdCreateActivity::class.java, Intent(context, AdCreateActivity::class.java)
            .putExtra("adLimitZone", 2).putExtra("adId", ad.id).putExtra("adCategoryId", 32)).setup().get()
        waitFor(limits, "Пропусни")
        TestHost.settle()
        limits.findViewById<View>(R.id.ll_category_limits_payment).performClick()
        // The confirm button of the wallet confirmation popup.
        popup().findViewById<View>(R.id.b_buy_packages_wallet_confirmation_confirm).performClick()
        // Polls the same Ad object read earlier, so the server must change it in place.
        assertTrue(TestHost.idleUntil { ad.status == 1 })
        // Ten in the wallet less the limit's price leaves five.
        assertEquals(5.0, seller.walletBalance, 0.001)
    }

    @Test
    fun aSellerWithoutAConfirmedPhoneConfirmsItBeforePosting() {
        // This account has no confirmed phone, so the form first asks for one.
        logIn("maria@example.com", "parola456")
        openForm()
        val request = popup()
        // Submitting with no number gives the not-sent error.
        request.findViewById<View>(R.id.tv_phone_number_confirmation_requirement_submission).performClick()
        assertEquals("Кодът не беше изпратен. Опитайте отново.",
            request.findViewById<TextView>(R.id.et_phone_number_confirmation_requirement_error).text.toString())
        request.findViewById<EditText>(R.id.et_phone_number_confirmation_requirement).setText("0899765432")
        request.findViewById<View>(R.id.tv_phone_number_confirmation_requirement_submission).performClick()
        // A new popup replaces the request once a code is sent.
        assertTrue(TestHost.idleUntil { popup() != request })

        val confirmation = popup()
        assertEquals("Въведете кода, изпратен на № 0899765432, за да потвърдите номера.",
            confirmation.findViewById<TextView>(R.id.tv_ad_upsert_popup_window_phone_number_confirmation_code_submission_header).text.toString())
        // A wrong code first, to see the error.
        confirmation.findViewById<EditText>(R.id.et_number_confirmation_code).setText("0000")
        confirmation.findViewById<View>(R.id.tv_phone_number_confirmation_code_submission).performClick()
        val error = confirmation.findViewById<TextView>(R.id.et_phone_number_confirmation_error)
        assertTrue(TestHost.idleUntil { error.text.toString() == "Грешен код за потвърждение." })
        // The right code is the one the stub server recorded as last sent to that number.
        confirmation.findViewById<EditText>(R.id.et_number_confirmation_code).setText(TestHost.server.lastSentCode("0899765432", "telephone")!!.code)
        confirmation.findViewById<View>(R.id.tv_phone_number_confirmation_code_submission).performClick()
        // The confirmed phone is stored on the user once the code matches.
        assertTrue(TestHost.idleUntil { state.userByEmail("maria@example.com")!!.confirmedPhone == "0899765432" })
    }

    @Test
    fun postingWithoutALoginOpensTheLogin() {
        // Removing the stored login token leaves the app logged out.
        LoginTokenIO(context.filesDir).delete()
        val form = Robolectric.buildActivity(AdCreateActivity::class.java).setup().get()
        // The form goes straight to login, with the type telling it where it came from.
        val login = nextScreen(form)
        assertEquals(listOf(LoginActivity::class.java.name, "adCreate"), listOf(login.component!!.className, login.getStringExtra("type")))
    }
}
