package com.evvito.bazar.utils

import android.content.Context
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.evvito.bazar.entity.CategoryTreeNavigationTypeEnum
import com.evvito.bazar.entity.LoggedUserSelectedActivityEnum

/**
 * Stores one category tree item's state at construction time, so a click sees the values from when
 * the item was bound.
 */
class GenericViewFunctionalitiesCategoryTreeClickListener(
    val index: Int,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val context: Context,
    val loggedUserSelectedActivity: LoggedUserSelectedActivityEnum,
    val genericViewFunctionalities: GenericViewFunctionalities,
    val navigationType: CategoryTreeNavigationTypeEnum,
    val linearLayout: LinearLayout,
    val horizontalScrollView: HorizontalScrollView,
    val itemView: View,
    val selectedValue: Int?
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Passes every captured value through unchanged, plus the clicked view. A null
        // selectedValue is forwarded as null.
        GenericViewFunctionalities.onCategoryTreeItemClick(
            index, firstFlag, secondFlag, context, loggedUserSelectedActivity, genericViewFunctionalities,
            navigationType, linearLayout, horizontalScrollView, itemView, selectedValue, view
        )
    }
}
