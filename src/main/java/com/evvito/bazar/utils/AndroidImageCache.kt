package com.evvito.bazar.utils

import android.content.Context
import android.widget.ImageView

/**
 * The category images shipped with the app: drawable "category_<id>" for a category id.
 */
class AndroidImageCache(private val context: Context) {

    private fun imageId(categoryId: Int) =
        context.resources.getIdentifier("category_$categoryId", "drawable", context.packageName)

    fun isImageExisting(categoryId: Int): Boolean = imageId(categoryId) != 0

    fun setImageByCategoryId(categoryId: Int, imageView: ImageView) {
        if (isImageExisting(categoryId)) {
            imageView.setImageResource(imageId(categoryId))
        }
    }
}
