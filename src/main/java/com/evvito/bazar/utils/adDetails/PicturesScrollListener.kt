/*
 * Keeps an image position label in step with a RecyclerView of pictures. On each scroll state
 * change, the label is rewritten as the current position, the forward_slash string and the fixed
 * picturesCount.
 */
package com.evvito.bazar.utils.adDetails

import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R

class PicturesScrollListener(
    private val rvAdDetailsImages: RecyclerView,
    private val tvAdDetailsImageCounter: TextView,
    private val adapter: AdDetailsAdapter,
    private val picturesCount: Int
): RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // The position is zero-based, hence the +1. For example, first visible index 2 with five
        // pictures gives "3", then the separator, then "5". The layout manager must be a
        // LinearLayoutManager, or the cast throws.
        val currentImage = (rvAdDetailsImages.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() + 1
        tvAdDetailsImageCounter.text = ("$currentImage" + adapter.context.getString(R.string.forward_slash) + picturesCount)
    }

}
