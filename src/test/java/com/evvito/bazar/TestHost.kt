package com.evvito.bazar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.evvito.bazar.stub.StubServer
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewModel.AuthenticationViewModel
import com.evvito.bazar.viewModel.UserViewModel
import com.google.firebase.FirebaseApp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Collections
import java.util.UUID

/**
 * The host part of a run under Robolectric: the stub API server in this process, the app's
 * settings pointed at it, and Firebase initialised as FirebaseInitProvider would (collection off).
 */
object TestHost {
    lateinit var server: StubServer
        private set

    /** What threads threw since the last start; a test may require none. */
    val uncaught: MutableList<Throwable> = Collections.synchronizedList(mutableListOf())

    /** A fresh server (state from its seed) for each test, so no test sees another's changes. */
    fun start(context: Context = RuntimeEnvironment.getApplication()): StubServer {
        if (::server.isInitialized) server.stop()
        server = StubServer.start()
        System.setProperty("bazar.api.url", server.baseUrl)
        System.setProperty("bazar.images.url", server.baseUrl)
        FirebaseApp.clearInstancesForTest()
        context.getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE).edit()
            .putBoolean("firebase_crashlytics_collection_enabled", false).commit()
        FirebaseApp.initializeApp(context)
        // Every uncaught throwable is kept. Set after Firebase, since Crashlytics' own handler would end the
        // whole JVM over it.
        uncaught.clear()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            System.err.println("Uncaught in ${thread.name}: $e")
            uncaught += e
        }
        return server
    }

    /** Runs the main looper until [done] holds, for at most [seconds]. */
    fun idleUntil(seconds: Int = 15, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Waits until the app's calls to the server are answered and their replies handed to the screens. */
    fun settle() {
        idleUntil { server.quietFor(300) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The next value posted to [liveData] after this call. */
    fun <T> next(liveData: LiveData<T>, call: () -> Unit): T {
        val values = mutableListOf<T>()
        val observer = androidx.lifecycle.Observer<T> { values += it }
        liveData.observeForever(observer)
        values.clear()
        call()
        check(idleUntil { values.isNotEmpty() }) { "no value arrived" }
        liveData.removeObserver(observer)
        return values.last()
    }

    /** Logs in through the app's own call; a refusal fails the test. */
    fun logIn(email: String = "ivan@example.com", password: String = "parola123") {
        val auth = AuthenticationViewModel(RuntimeEnvironment.getApplication())
        val login = next(auth.loginMutableData) { auth.login(email, password) }
        check(login.second == null) { "login refused: ${login.second}" }
    }

    /** Registers, confirms and logs in a new account (no ads, deliveries or money yet), and returns its e-mail. */
    fun newUser(password: String = "parola789"): String {
        val email = "u${UUID.randomUUID().toString().take(8)}@example.com"
        val users = UserViewModel(RuntimeEnvironment.getApplication())
        next(users.registrationResponseMutableData) { users.registration(email, password, password, true) }
        val code = server.lastSentCode(email, "registration")!!
        next(users.confirmRegistrationMutableData) { users.confirmRegistration(code.userId, code.code) }
        logIn(email, password)
        return email
    }

    /** [view] and all the views under it. */
    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** The texts shown under [view], in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The messages the screen's bottom feedback shows. */
    fun feedbacks(activity: FragmentActivity): List<String> = activity.supportFragmentManager.fragments
        .filterIsInstance<BottomFeedbackFragment>().mapNotNull { it.view?.findViewById<TextView>(R.id.tv_bottom_feedback)?.text?.toString() }

    /** The next intent [activity] starts that [wanted] accepts (the permission request and others are passed over). */
    fun started(activity: Activity, wanted: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        check(idleUntil { generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull(wanted)?.also { found = it } != null })
        return found!!
    }

    /** Builds and shows the screen [intent] names. */
    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    fun opens(screen: Class<*>): (Intent) -> Boolean = { it.component?.className == screen.name }

    /** The next screen [activity] opened (the system's permission request passed over). */
    fun nextScreen(activity: Activity): Intent = started(activity) { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
}
