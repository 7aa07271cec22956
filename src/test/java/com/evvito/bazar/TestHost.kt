package com.evvito.bazar

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import com.evvito.bazar.stub.StubServer
import com.google.firebase.FirebaseApp
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host part of a run under Robolectric: the stub API server in this process, the app's
 * settings pointed at it, and Firebase initialised as FirebaseInitProvider would (collection off).
 */
object TestHost {
    lateinit var server: StubServer
        private set

    /** A fresh server (state from its seed) for each test, so no test sees another's changes. */
    fun start(context: Context = RuntimeEnvironment.getApplication()): StubServer {
        if (::server.isInitialized) server.stop()
        server = StubServer.start()
        System.setProperty("bazar.api.url", server.baseUrl)
        System.setProperty("bazar.images.url", server.baseUrl)
        // Timer threads of some screens (loader, feedback) start view animations off the main looper, which
        // Robolectric refuses; without a default handler Crashlytics' own would end the whole JVM over it.
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
            Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("Uncaught in ${thread.name}: $e") }
        FirebaseApp.clearInstancesForTest()
        context.getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE).edit()
            .putBoolean("firebase_crashlytics_collection_enabled", false).commit()
        FirebaseApp.initializeApp(context)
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
}
