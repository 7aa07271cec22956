/*
 * Shows attachment paths as rows with a file name, a preview and two delete controls. Paths with
 * an image extension get a 100dp Glide preview from a CDN URL. The exception is the last row,
 * which shows a small loading animation while showLoadingImage is set. Other files get a cleared
 * 48dp preview. Deleting a row removes its entry from the caller's list, rebinds every row and
 * reports the index through communicatorViewModel.
 */
package com.evvito.bazar.utils

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.viewCommunicators.FileAttachmentsListAdapterCommunicatorViewModel

internal class FileAttachmentsListAdapter(val context: Context, val list: ArrayList<String>, private val showLoadingImage:Boolean=false) : RecyclerView.Adapter<FileAttachmentsListAdapter.AttachmentListViewHolder>() {

    class AttachmentListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Each adapter creates its own communicator, and it is public so the owner can follow removals
     * made here.
     */
    val communicatorViewModel=FileAttachmentsListAdapterCommunicatorViewModel()

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): AttachmentListViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.file_attachments_list_item, parent, false)
        return AttachmentListViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: AttachmentListViewHolder, position: Int) {
        val item = list[position]
        // Takes the text after the last slash; with no slash lastIndexOf gives -1, so the whole
        // path is kept, e.g. "a/b/c.jpg" gives "c.jpg" and extension "jpg".
        val fileName = item.substring(item.lastIndexOf("/") + 1)
        // With no dot the whole name becomes the extension, so it matches no image type.
        val fileExt: String = fileName.substring(fileName.lastIndexOf(".") + 1)

        // The match is case-sensitive: only all-lower or all-upper forms count, so "Jpg" is
        // handled as a non-image.
        if(arrayOf("png","PNG","jpg","JPG","jpeg","JPEG").contains(fileExt)){
            // Only the last row may show the loading animation, and only while showLoadingImage is
            // true; every other image row gets its CDN preview.
            if(list.size-1==position){
                if(showLoadingImage){
                    val ivAttachmentPreview: ImageView = holder.itemView.findViewById(R.id.iv_attachment_preview)
                    Glide.with(context).load(R.drawable.loading).into(ivAttachmentPreview)
                    // The loading animation uses a 30dp box with 8dp padding on every side,
                    // converted to pixels for the current screen density.
                    val closeIconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30F, context.resources.displayMetrics).toInt()
                    val closeViewPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, context.resources.displayMetrics).toInt()
                    ivAttachmentPreview.layoutParams.height=closeIconSize
                    ivAttachmentPreview.layoutParams.width=closeIconSize
                    ivAttachmentPreview.setPadding(closeViewPadding,closeViewPadding,closeViewPadding,closeViewPadding)
                    ivAttachmentPreview.requestLayout()
                }else {
                    displayUploadedImage(holder, position)
                }
            }else{
                displayUploadedImage(holder,position)
            }
        } else {
            // A reused row may still hold another entry's image and its size, so the preview is
            // cleared and put back to the layout's 48dp.
            val ivAttachmentPreview: ImageView = holder.itemView.findViewById(R.id.iv_attachment_preview)
            Glide.with(context).clear(ivAttachmentPreview)
            val previewSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48F, context.resources.displayMetrics).toInt()
            ivAttachmentPreview.layoutParams.height=previewSize
            ivAttachmentPreview.layoutParams.width=previewSize
            ivAttachmentPreview.requestLayout()
        }

        val tvAttachmentTitle: TextView = holder.itemView.findViewById(R.id.tv_attachment_title)
        tvAttachmentTitle.text=fileName

        val tvAttachmentDelete: TextView = holder.itemView.findViewById(R.id.tv_attachment_delete)
        tvAttachmentDelete.setOnClickListener {
            removeElement(position)
        }

        val ivAttachmentDelete: ImageView = holder.itemView.findViewById(R.id.iv_attachment_delete)
        ivAttachmentDelete.setOnClickListener {
            removeElement(position)
        }
    }

    private fun displayUploadedImage(holder:AttachmentListViewHolder,position:Int){
        val imageURL=CDNUrlBuilder().build(imagePath=list[position])
        val ivAttachmentPreview: ImageView = holder.itemView.findViewById(R.id.iv_attachment_preview)
        // Glide falls back to the no-photo drawable if the URL fails to load.
        Glide.with(context).load(imageURL).error(R.drawable.ic_no_photo).into(ivAttachmentPreview)
        val closeIconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100F, context.resources.displayMetrics).toInt()
        ivAttachmentPreview.layoutParams.height=closeIconSize
        ivAttachmentPreview.layoutParams.width=closeIconSize
        ivAttachmentPreview.requestLayout()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun removeElement(position:Int){
        list.removeAt(position)
        // Every row is rebound, so rows after the removed one get their shifted positions in the
        // click handlers; the index is reported after the list has changed.
        notifyDataSetChanged()
        communicatorViewModel.removeByIndex(position)
    }
}
