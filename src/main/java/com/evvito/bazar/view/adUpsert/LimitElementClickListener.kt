/*
 * Passes a click on one limit element to the fragment's handleLimitElementClick, along with the
 * layout, icons, text views, root view and AdLimitData captured when the listener was built.
 */
package com.evvito.bazar.view.adUpsert

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.evvito.bazar.entity.adUpsert.AdLimitData

class LimitElementClickListener(
    private val fragment: AdLimitsFragment,
    private val layout: ConstraintLayout,
    private val linearLayout: LinearLayout,
    private val selectedIcon: ImageView,
    private val unselectedIcon: ImageView,
    private val view: View,
    private val titleView: TextView,
    private val priceView: TextView,
    private val limitData: AdLimitData
): View.OnClickListener {

    override fun onClick(clickedView: View) {
        // clickedView is passed last and may differ from the captured view. The fragment therefore
        // gets both the element's stored views and the view the user actually tapped.
        fragment.handleLimitElementClick(
            layout,
            linearLayout,
            selectedIcon,
            unselectedIcon,
            view,
            titleView,
            priceView,
            limitData,
            clickedView
        )
    }

}
