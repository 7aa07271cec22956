/*
 * Calls promoteAdCheckup with the activity's inflated view, its cl_generic view, and then the int
 * and string from response, in that order.
 */
package com.evvito.bazar.view.adDetails

import com.evvito.bazar.R

class PromoteAdCheckupAction(
    private val activity: AdDetailsActivity,
    private val response: Pair<Int, String>
) : () -> Unit {
    override fun invoke() {
        activity.genericViewFunctionalities.promoteAdCheckup(activity.inflated,
            activity.findViewById(R.id.cl_generic),
            response.first,
            response.second)
    }
}
