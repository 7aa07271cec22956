/*
 * Shows a header title and a tappable area that leaves the current screen, choosing how to leave
 * from the task state and an optional LoggedUserSelectedActivityEnum. Both values are set by
 * newInstance and survive recreation only through onSaveInstanceState. There the enum is stored by
 * name, and onViewCreated rebuilds it with valueOf. With no enum, or any value other than LOGIN or
 * SALES, a tap falls back to the activity's back dispatcher.
 */
package com.evvito.bazar.view.topNavigation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evvito.bazar.R
import com.evvito.bazar.entity.LoggedUserSelectedActivityEnum
import com.evvito.bazar.view.main.MainActivity

class TopNavigationGenericFragment : Fragment(R.layout.fragment_top_navigation_generic){

    private var header: String? = null
    private var activityEnum: LoggedUserSelectedActivityEnum? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Captured once, so the click handler uses this activity and context whenever it later
        // runs.
        val activity = requireActivity()
        val context = requireContext()

        if (savedInstanceState != null) header = savedInstanceState.getString("header")
        savedInstanceState?.getString("activityEnum")?.let { activityEnum = LoggedUserSelectedActivityEnum.valueOf(it) }

        view.findViewById<TextView>(R.id.tv_top_navigation_generic_header).apply {
            text = header
            setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_1))
        }

        view.findViewById<FrameLayout>(R.id.fl_top_navigation_generic).setOnClickListener {
            // When this activity is the root of its task, MainActivity is started and this
            // activity finished, instead of dispatching a back press.
            if (activity.isTaskRoot) {
                context.startActivity(Intent(context, MainActivity::class.java))
                activity.finish()
            }
            else {
                when(activityEnum){
                    // Return to the main screen, clearing the activities above it
                    LoggedUserSelectedActivityEnum.LOGIN, LoggedUserSelectedActivityEnum.SALES -> {
                        val intent = Intent(this@TopNavigationGenericFragment.context, MainActivity::class.java)
                            .apply { this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }

                        context.startActivity(intent)
                        activity.finish()
                    }
                    else -> activity.onBackPressedDispatcher.onBackPressed()
                }
            }
        }
    }
    companion object {
        @JvmStatic
        fun newInstance(header: String, activityEnum: LoggedUserSelectedActivityEnum? = null): TopNavigationGenericFragment {
            return TopNavigationGenericFragment().apply {
                this.header = header
                // A null argument leaves the field null, which sends taps to the back-dispatcher
                // branch.
                activityEnum?.let { this.activityEnum = activityEnum }
            }
        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("header", header)
        // Stored as the enum name, or null when unset; onViewCreated skips restoring on null.
        outState.putString("activityEnum", activityEnum?.name)
    }
}
