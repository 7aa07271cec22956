/*
 * Callback that receives a category tree, stores it in a shared Ref.ObjectRef so the holder of
 * that reference sees the latest category, and then passes it to
 * MainActivity.categoriesContentLogic with the view model, RecyclerView and FridayBazaarIO it was
 * built with.
 */
package com.evvito.bazar.view.main

import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.repository.storage.FridayBazaarIO
import com.evvito.bazar.viewModel.AdsFridayBazaarViewModel
import kotlin.jvm.internal.Ref

internal class CategoriesContentItemHandler(private val localCategoryTreeSerializable: Ref.ObjectRef<CategoryTreeSerializable>,
                                            private val activity: MainActivity,
                                            private val adsFridayBazaarViewModel: AdsFridayBazaarViewModel,
                                            private val rvCategoryListHome: RecyclerView,
                                            private val fridayBazaarIO: FridayBazaarIO) :
    (CategoryTreeSerializable) -> Unit {

    override fun invoke(categoryTreeModel: CategoryTreeSerializable) {
        // The ref is updated before categoriesContentLogic runs, so the holder has the new
        // category even if that call throws.
        localCategoryTreeSerializable.element = categoryTreeModel
        activity.categoriesContentLogic(categoryTreeModel, adsFridayBazaarViewModel, rvCategoryListHome, fridayBazaarIO)
    }
}
