package com.evvito.bazar.view.search

import android.view.ViewGroup

class BuildFloatingScrollTopBarMargin(private val activity: SearchActivity): () -> Unit {
    override fun invoke() {
        // Beyond the bar's height nothing changes; e.g. height 120, scrolled 40 gives margin -40.
        if(activity.totalScrolledDistance < activity.llSearchTopBar.height) {
            // Shift the top bar up by the distance scrolled so far
            val params = activity.llSearchTopBar.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = -activity.totalScrolledDistance
            activity.llSearchTopBar.layoutParams = params
        }
    }
}
