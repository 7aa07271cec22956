/*
 * Adapts a tab click into a call to onTabSelected. The views, this tab's fixed index and a shared
 * selected-index ref are captured at construction, and the handler gets them together with the
 * clicked view.
 */
package com.evvito.bazar.view.userProfile

import android.view.View
import android.widget.HorizontalScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import kotlin.jvm.internal.Ref

internal class UserProfileActivityOnClickListener(
    private val activity: UserProfileActivity,
    private val fragmentContainerView: FragmentContainerView,
    private val firstLayout: ConstraintLayout,
    private val secondLayout: ConstraintLayout,
    private val scrollView: HorizontalScrollView,
    private val index: Int,
    private val selectedIndex: Ref.IntRef
) : View.OnClickListener {

    override fun onClick(view: View) = onTabSelected(activity, fragmentContainerView, firstLayout, secondLayout, scrollView, index, selectedIndex, view)

}
