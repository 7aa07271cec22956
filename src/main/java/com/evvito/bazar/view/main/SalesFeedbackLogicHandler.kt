package com.evvito.bazar.view.main

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import com.evvito.bazar.R
import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.GoogleAnalyticsEventEnum
import com.evvito.bazar.utils.FirebaseUtilities
import com.evvito.bazar.view.BottomFeedbackFragment
import java.util.Timer

/* Handles the sale result: when the first value is present the sale went through and a success
        popup is shown, otherwise the second value is passed on to the bottom feedback fragment. */
internal class SalesFeedbackLogicHandler(
    private val firebaseUtilities: FirebaseUtilities,
    private val activity: MainActivity) :
    (Pair<ArrayList<GenericAdListData>?, String?>) -> Unit {
    override fun invoke(successfulSalePair: Pair<ArrayList<GenericAdListData>?, String?>) {
        // A non-null first value alone marks the sale as successful; the second value is only read
        // when the first is null.
        if (successfulSalePair.first != null) {
            /* Sale succeeded: log it and show the success popup, dismissed by a timer */
            firebaseUtilities.logGoogleAnalyticsEventViaFirebase(
                GoogleAnalyticsEventEnum.SALES_ACTIVITY_SALE_SUCCESSFUL)
            val inflater =
                activity.getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The popup fills the whole screen, and passing true makes it focusable so it takes
            // touches and the back key.
            val popupWindow = PopupWindow(
                inflater.inflate(R.layout.popup_window_sales_feedback, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true
            )
            popupWindow.showAtLocation(
                activity.findViewById<View>(R.id.cl_generic),
                Gravity.CENTER,
                0, 0
            )
            // The background is dimmed while the popup shows and set back to transparent white
            // when it is dismissed.
            activity.genericViewAnimations.triggerBackgroundAnimation(
                R.color.transparent_45_pct_black,
                activity.findViewById(R.id.cl_generic)
            )
            popupWindow.setOnDismissListener {
                activity.genericViewAnimations.triggerBackgroundAnimation(
                    R.color.transparent_100_pct_white,
                    activity.findViewById(R.id.cl_generic)
                )
            }
            // The task runs once, 3500 ms (3.5 s) after the popup appears.
            val timer = Timer()
            timer.schedule(SalesPopupDismissTask(activity, popupWindow), 3500L)
            popupWindow.setOnDismissListener {
                timer.cancel()
                activity.genericViewAnimations.triggerBackgroundAnimation(
                    R.color.transparent_100_pct_white,
                    activity.findViewById(R.id.cl_generic)
                )
            }
        } else {
            /* Otherwise open the bottom feedback fragment with the reported event */
            activity.supportFragmentManager.beginTransaction().add(
                R.id.fcv_bottom_navigation,
                BottomFeedbackFragment.newInstance(successfulSalePair.second!!)
            ).commit()
        }
    }
}
