/*
 * Callback for a pair of an optional category tree and an optional message string. If the tree is
 * present, it does the same as the single-model handler: it stores the tree in the shared ref and
 * runs categoriesContentLogic. If the tree is absent, it shows a BottomFeedbackFragment built from
 * the string in the fcv_bottom_navigation container.
 */
package com.evvito.bazar.view.main

import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.repository.storage.FridayBazaarIO
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewModel.AdsFridayBazaarViewModel
import kotlin.jvm.internal.Ref

internal class CategoriesContentPairHandler(private val localCategoryTreeSerializable: Ref.ObjectRef<CategoryTreeSerializable>,
                                            private val activity: MainActivity,
                                            private val adsFridayBazaarViewModel: AdsFridayBazaarViewModel,
                                            private val rvCategoryListHome: RecyclerView,
                                            private val fridayBazaarIO: FridayBazaarIO) :
    (Pair<CategoryTreeSerializable?, String?>) -> Unit {

    override fun invoke(categoryTreeModelPackaged: Pair<CategoryTreeSerializable?, String?>) {
        // Only the first element chooses the branch, and the string is ignored whenever a tree is
        // present.
        if (categoryTreeModelPackaged.first != null) {
            localCategoryTreeSerializable.element = categoryTreeModelPackaged.first!!
            activity.categoriesContentLogic(categoryTreeModelPackaged.first!!, adsFridayBazaarViewModel, rvCategoryListHome, fridayBazaarIO)
        } else {
            // When first is null, second must be non-null, or the !! throws NullPointerException;
            // add places a new fragment on top of whatever the container already holds.
            activity.supportFragmentManager.beginTransaction()
                .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(categoryTreeModelPackaged.second!!)).commit()
        }
    }
}
