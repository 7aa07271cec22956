/*
 * Binds each image URL in list to a row's ImageView through BazaarImageViewer. A bitmap and a name
 * stored earlier under a shared-preferences key are read once, when the adapter is built. If a
 * row's URL equals that name and the bitmap exists, that bitmap is set on the view first and both
 * stored copies are deleted. The fields keep their in-memory copies.
 */
package com.evvito.bazar.utils.adDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.repository.storage.AdDetailsPreloadedImageIO
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.utils.BazaarImageViewer

class AdDetailsImagesListAdapter(val context: Context, val list: ArrayList<String>) : RecyclerView.Adapter<AdDetailsImagesListAdapter.ImagesListViewHolder>() {

    private val adDetailsPreloadedImageIO = AdDetailsPreloadedImageIO(context)
    private val storageIO = StorageIO(context)

    private var adDetailsPreloadedImage = adDetailsPreloadedImageIO.read()
    private var adDetailsPreloadedImageName = storageIO.getSharedPreferencesString("com.evvito.bazar.adDetailsPreloadedImageName", "")

    class ImagesListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagesListViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.ad_details_images_list_item, parent, false)
        return ImagesListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImagesListViewHolder, position: Int) {

        val adDetailsSingleImage: ImageView = holder.itemView.findViewById(R.id.iv_ad_active_images_list_item)

        // The fields are not cleared here, so binding the same row again sets the held bitmap
        // again.
        if (adDetailsPreloadedImageName == list[position] && adDetailsPreloadedImage != null) {
            adDetailsSingleImage.setImageBitmap(adDetailsPreloadedImage)
            adDetailsPreloadedImageIO.delete()
            storageIO.deleteSinglePref("com.evvito.bazar.adDetailsPreloadedImageName")
        }

        //load image into the associated view
        BazaarImageViewer().loadImage(context, list[position], adDetailsSingleImage, R.drawable.ic_no_photo)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
