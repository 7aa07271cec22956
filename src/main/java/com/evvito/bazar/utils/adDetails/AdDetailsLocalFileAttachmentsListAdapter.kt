package com.evvito.bazar.utils.adDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.viewCommunicators.FileAttachmentsListAdapterCommunicatorViewModel

//This class populates the list of attached local files

class AdDetailsLocalFileAttachmentsListAdapter(val context: Context, val list: ArrayList<String>) :
    RecyclerView.Adapter<AdDetailsLocalFileAttachmentsListAdapter.AttachmentListViewHolder>() {

    class AttachmentListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    //get a communicator viewmodel instance, used to pass the position of the element to be removed
    val communicatorViewModel = FileAttachmentsListAdapterCommunicatorViewModel()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentListViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.file_attachments_list_item, parent, false)
        return AttachmentListViewHolder(view)
    }

    override fun onBindViewHolder(holder: AttachmentListViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_attachment_title).text = list[position]
        // The position is read when tapped; the text and the icon both remove this row.
        holder.itemView.findViewById<TextView>(R.id.tv_attachment_delete).setOnClickListener {
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) removeElement(current)
        }
        holder.itemView.findViewById<ImageView>(R.id.iv_attachment_delete).setOnClickListener {
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) removeElement(current)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * notifyDataSetChanged rebinds every row after the shift, and the click listeners read the
     * row's current position when tapped. The same index is then passed on so the owner can drop its
     * matching entry.
     */
    private fun removeElement(position: Int) {
        list.removeAt(position)
        notifyDataSetChanged()
        communicatorViewModel.removeByIndex(position)
    }
}
