package com.evvito.bazar

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.evvito.bazar.TestHost.texts
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The start command's host (README): starts the stub API server, launches the manifest's launcher
 * activity (or -Dlaunch.activity=<class> with -Dlaunch.extras=key=value,…; whole numbers and true/false go as Int and Boolean), lets the main looper
 * settle, prints the texts on screen and writes a PNG of the window to target/ (drawn only with
 * -Drobolectric.graphicsMode=NATIVE, where Robolectric's native graphics load). Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {
    @Test
    fun launch() {
        val context = RuntimeEnvironment.getApplication()
        TestHost.start(context)
        val name = System.getProperty("launch.activity") ?: context.packageManager
            .getLaunchIntentForPackage(context.packageName)!!.component!!.className
        val intent = Intent(context, Class.forName(name))
        System.getProperty("launch.extras")?.split(",")?.filter { "=" in it }?.forEach {
            val (key, value) = it.substringBefore("=") to it.substringAfter("=")
            value.toIntOrNull()?.let { number -> intent.putExtra(key, number) } ?: value.toBooleanStrictOrNull()
                ?.let { flag -> intent.putExtra(key, flag) } ?: intent.putExtra(key, value)
        }
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
        TestHost.idleUntil(seconds = 5) { false }
        // A screen that finishes itself at once (offline, minimum version) hands over to the one it starts
        var shown: Activity = controller.get()
        while (shown.isFinishing) {
            val next = shadowOf(shown).nextStartedActivity?.takeIf { it.component != null } ?: break
            shown = TestHost.open(next)
            TestHost.idleUntil(seconds = 5) { false }
        }
        generateSequence { shadowOf(shown).nextStartedActivity }.forEach { println("started: $it") }
        println("screen: ${shown.javaClass.name}")
        texts(shown.window.decorView).forEach { println("  $it") }
        val decor = shown.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File(System.getProperty("screenshotDir", "target"), "screen-${shown.javaClass.simpleName}.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
    }
}
