/*
 * Top bar fragment with a close frame and a logo image, both starting MainActivity with a plain
 * Intent. The close frame starts it through the view's context, the logo through the fragment's
 * own startActivity.
 */
package com.evvito.bazar.view.topNavigation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.evvito.bazar.R
import com.evvito.bazar.view.main.MainActivity

class TopNavigationCategoryFragment : Fragment(R.layout.fragment_top_navigation_category) {

    companion object {
        @JvmStatic
        fun newInstance() = TopNavigationCategoryFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val removeCategoryBtn = view.findViewById<FrameLayout>(R.id.fl_top_navigation_category_close)
        removeCategoryBtn.setOnClickListener {
            val intent = Intent(view.context, MainActivity::class.java)
            view.context.startActivity(intent)
        }

        // Opens the same MainActivity as the close frame; the two listeners are separate, so
        // editing one leaves the other unchanged.
        view.findViewById<ImageView>(R.id.iv_top_navigation_category_logo).setOnClickListener {
            val intent = Intent(view.context, MainActivity::class.java)
            startActivity(intent)
        }
    }
}
