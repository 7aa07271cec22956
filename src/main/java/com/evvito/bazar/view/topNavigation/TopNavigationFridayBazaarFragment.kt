/*
 * Draws the Friday Bazaar top bar. The logo opens FridayBazaarHomeActivity, and the bar shows
 * either a close button or a back-to-defaults label, depending on showCloseButton. newInstance
 * sets that flag, onSaveInstanceState writes it to the bundle, and onViewCreated reads it back, so
 * it is restored before the visibility check runs. The close button does not act itself: it asks
 * the activity-scoped communicator view model to trigger a back press, and the host activity
 * handles it.
 */
package com.evvito.bazar.view.topNavigation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.view.fridayBazaar.FridayBazaarHomeActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.viewCommunicators.topNavigation.TopNavigationFridayBazaarFragmentCommunicatorViewModel

class TopNavigationFridayBazaarFragment : Fragment(R.layout.fragment_top_navigation_friday_bazaar) {

    /**
     * Defaults to false, so an instance not built through newInstance and with no saved state
     * hides the close button.
     */
    private var showCloseButton = false
    private val communicatorViewModel: TopNavigationFridayBazaarFragmentCommunicatorViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) showCloseButton = savedInstanceState.getBoolean("showCloseButton")

        view.findViewById<ImageView>(R.id.iv_top_navigation_friday_bazaar_logo).setOnClickListener {
            val intent = Intent(view.context, FridayBazaarHomeActivity::class.java)
            view.context.startActivity(intent)
        }

        val fl_close = view.findViewById<FrameLayout>(R.id.fl_top_navigation_friday_bazaar_close)
        val tv_back_to_defaults = view.findViewById<TextView>(R.id.tv_top_navigation_friday_bazaar_back_to_defaults)

        // Only the false case changes visibility; when true, both views keep whatever the layout
        // declares.
        if (!showCloseButton){
            fl_close.visibility = View.GONE
            tv_back_to_defaults.visibility = View.VISIBLE
        }

        fl_close.setOnClickListener { communicatorViewModel.triggerBackPress() }

        // The label starts MainActivity without finishing this activity or setting intent flags.
        tv_back_to_defaults.setOnClickListener { view.context.startActivity(Intent(view.context, MainActivity::class.java)) }

    }
    companion object
    {
        @JvmStatic
        fun newInstance(showCloseButton: Boolean = true): TopNavigationFridayBazaarFragment {
            return TopNavigationFridayBazaarFragment().apply { this.showCloseButton = showCloseButton }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("showCloseButton", showCloseButton)
    }
}
