/*
 * Top bar fragment whose logo image, when tapped, starts MainActivity with a plain Intent carrying
 * no extras or flags.
 */
package com.evvito.bazar.view.topNavigation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.evvito.bazar.R
import com.evvito.bazar.view.main.MainActivity

class TopNavigationAdNotExistingFragment : Fragment(R.layout.fragment_top_navigation_ad_not_existing) {

    companion object {
        @JvmStatic
        fun newInstance() = TopNavigationAdNotExistingFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.iv_top_navigation_ad_not_existing).setOnClickListener {
            val intent = Intent(view.context, MainActivity::class.java)
            startActivity(intent)
        }
    }
}
