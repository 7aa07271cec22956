/*
 * Inflates every generated view-binding class in the databinding package with a real activity's
 * inflater, and fails with one line for each binding whose inflation threw. The bindings are found
 * by listing the compiled-class folder that holds ActivityMainBinding. Each one's static inflate
 * is then called by reflection, using the three-argument form wherever a binding declares one.
 */
package com.evvito.bazar.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.evvito.bazar.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BindingLayoutsTest {
    @Test
    fun everyBindingFindsItsViewsInItsLayout() {
        // An activity's inflater, so that fragment containers naming their fragment can add it
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The app theme is set before create, so views that read theme attributes during inflation
        // find them.
        controller.get().setTheme(R.style.Theme_Bazar)
        val context = controller.create().get()
        val inflater = context.layoutInflater
        // The folder is found through ActivityMainBinding's own class file, so the listing below
        // only works when the compiled classes are plain files on disk.
        val folder = File(ActivityMainBinding::class.java.getResource("ActivityMainBinding.class")!!.toURI()).parentFile!!
        val bindings = folder.list()!!.filter { it.endsWith("Binding.class") }.map { Class.forName("com.evvito.bazar.databinding." + it.removeSuffix(".class")) }
        // A lower bound on the count, so a listing that finds few or no bindings fails here
        // instead of passing with an empty failure list.
        assertTrue(bindings.size > 100)
        // Each binding maps to null on success, or to its simple name and a message. Reflection
        // wraps the thrown error in an InvocationTargetException, so the message is taken from its
        // cause.
        val failures = bindings.mapNotNull { binding ->
            try {
                // A <merge> layout's binding inflates into the parent it is given
                if (binding.methods.any { it.name == "inflate" && it.parameterCount == 3 })
                    binding.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                        .invoke(null, inflater, FrameLayout(context), false)
                else
                    binding.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java).invoke(null, inflater, FrameLayout(context))
                null
            } catch (e: Exception) {
                "${binding.simpleName}: ${(e.cause ?: e).message}"
            }
        }
        // Comparing against an empty list makes one failure report every broken binding at once.
        assertEquals(emptyList<String>(), failures)
    }
}
