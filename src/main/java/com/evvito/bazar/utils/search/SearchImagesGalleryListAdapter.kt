/*
 * Shows a horizontal list of images for a search result, one row per stored path string. Each
 * non-empty path is turned into a full address by CDNUrlBuilder and loaded by BazaarImageViewer
 * into the row's ImageView. An empty path shows the no-photo drawable. Tapping any image signals
 * the communicator view model, which the host obtains through getCommunicatorViewModel.
 */
package com.evvito.bazar.utils.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.utils.BazaarImageViewer
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.viewCommunicators.search.SearchImagesGalleryListAdapterCommunicatorViewModel

import java.util.ArrayList

class SearchImagesGalleryListAdapter(private val context: Context, private val list: ArrayList<String>) :
    RecyclerView.Adapter<SearchImagesGalleryListAdapter.SearchImagesListViewHolder>() {

    /**
     * One communicator per adapter; the host must observe this instance to react to taps.
     */
    private val searchImagesGalleryListAdapterCommunicatorViewModel = SearchImagesGalleryListAdapterCommunicatorViewModel()

    class SearchImagesListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchImagesListViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.search_images_gallery_list_item, parent, false)
        return SearchImagesListViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchImagesListViewHolder, position: Int) {
        val iv = holder.itemView.findViewById<ImageView>(R.id.iv_search_images_gallery_list_item)
        if (list.isEmpty())
            iv.setImageResource(R.drawable.ic_no_photo)
        else {
            holder.itemView.findViewById<ImageView>(R.id.iv_search_images_gallery_list_item)
                .also {
                    // Empty strings skip the loader entirely and show the no-photo drawable
                    // directly.
                    if (list[position].isNotEmpty())
                        // The no-photo drawable is passed as the loader's fallback image, so the
                        // same picture appears for missing paths and for the fallback.
                        BazaarImageViewer().loadImage(
                            context, CDNUrlBuilder().build(
                                list[position]
                            ), it, R.drawable.ic_no_photo
                        )
                    else
                        it.setImageResource(R.drawable.ic_no_photo)

                    // open takes no argument, so the host learns only that the gallery was tapped,
                    // not which image or position.
                    it.setOnClickListener {
                        searchImagesGalleryListAdapterCommunicatorViewModel.open()
                    }
                }

        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getCommunicatorViewModel(): SearchImagesGalleryListAdapterCommunicatorViewModel {
        return searchImagesGalleryListAdapterCommunicatorViewModel
    }


}
