/*
 * Shows ad images as numbered thumbnails, followed by at most one trailing tile that either adds
 * images or shows a loading animation. The caller's list and rotationMap are held by reference,
 * and onItemMoved reorders both in place. copiedList mirrors list plus the trailing tile, and
 * positions and counts are read from it. Taps on the add tile and on images are reported through
 * communicatorViewModel; image taps carry the real list, the rotation map and the tapped position.
 */
package com.evvito.bazar.utils.adUpsert

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.viewCommunicators.adUpsert.AdUpsertImageListAdapterCommunicatorViewModel
import java.util.Collections

class AdUpsertImageListAdapter(private val context: Context, private val list: ArrayList<String>, private val rotationMap: HashMap<Int, Int>, showLoadingImage: Boolean = false): RecyclerView.Adapter<AdUpsertImageListAdapter.ImagesListViewHolder>() {

    val communicatorViewModel = AdUpsertImageListAdapterCommunicatorViewModel()

    /**
     * Marker strings: entries of copiedList equal to them are drawn as the add or loading tile
     * instead of an image.
     */
    private var additionFlag: String = ""
    private var loadingFlag: String = ""

    private var copiedList: ArrayList<String> = arrayListOf()

    init {

        additionFlag = context.getString(R.string.ADDITION_ICON)
        loadingFlag = context.getString(R.string.LOADING_ICON)

        // Copy the list and check if it contains the "addition" sign:
        copiedList = list.toMutableList() as ArrayList<String>

        // At most one tile is appended, and loading wins. Otherwise the add tile appears for an
        // empty list, or for 1 to 17 images that do not already end in the marker. For example, 3
        // images give copiedList 4 entries, with the add tile at position 3; 18 images give no add
        // tile.
        if (showLoadingImage) {

            copiedList.add(loadingFlag)

        } else if (list.isNotEmpty() && list.last() != additionFlag && list.size < 18){

            copiedList.add(additionFlag)

        } else if (list.isEmpty()) {

            copiedList.add(additionFlag)
        }
    }

    override fun getItemViewType(position: Int): Int {

        // Distinct types keep RecyclerView from reusing a holder across tile kinds. Otherwise the
        // fixed sizes, padding and background set for the add or loading tile would carry into an
        // image holder, which never resets them.
        return when (copiedList[position]) {
            additionFlag -> 1
            loadingFlag -> 2
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ImagesListViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.ad_upsert_image_list_item,parent, false)
        return ImagesListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImagesListViewHolder, position: Int) {

        // The counter shown to the user is 1-based, so position 0 shows "1".
        val positionFormatted = (position+1).toString()

        if (copiedList[position] == additionFlag) {

            holder.itemView.findViewById<FrameLayout>(R.id.fl_ad_upsert_image_list_item_image).apply {

                // 80 dp is converted to pixels for the current screen density; at density 2.0, for
                // example, it becomes 160 px.
                val sizeInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,80.0F,context.resources.displayMetrics).toInt()

                this.layoutParams.height = sizeInPixels
                this.layoutParams.width = sizeInPixels
                this.requestLayout()
            }

            holder.itemView.findViewById<ImageView>(R.id.iv_ad_upsert_image_list_item_image).apply {

                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_plus_blue_2))
                setBackgroundResource(R.drawable.background_circle_white)

                val sizeInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30.0F,context.resources.displayMetrics).toInt()
                val paddingInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8.0F,context.resources.displayMetrics).toInt()

                this.layoutParams.height = sizeInPixels
                this.layoutParams.width = sizeInPixels

                this.setPadding(paddingInPixels,paddingInPixels,paddingInPixels,paddingInPixels)

                this.requestLayout()
            }

            holder.itemView.findViewById<TextView>(R.id.tv_ad_upsert_image_list_item_image_counter).visibility = View.GONE

            holder.itemView.setOnClickListener {

                // Act as sending a "User wants to add a new image" signal
                communicatorViewModel.triggerAdditionOfNewImages()
            }

        } else if (copiedList[position] == loadingFlag) {

            holder.itemView.findViewById<TextView>(R.id.tv_ad_upsert_image_list_item_image_counter).visibility = View.GONE

            holder.itemView.findViewById<ImageView>(R.id.iv_ad_upsert_image_list_item_image).apply {

                Glide.with(context).load(R.drawable.loading).into(this)
            }

            holder.itemView.findViewById<FrameLayout>(R.id.fl_ad_upsert_image_list_item_image).apply {

                this.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_13))

                val sizeInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,80.0F,context.resources.displayMetrics).toInt()

                this.layoutParams.height = sizeInPixels
                this.layoutParams.width = sizeInPixels

                this.requestLayout()
            }

            holder.itemView.findViewById<ImageView>(R.id.iv_ad_upsert_image_list_item_image).apply {

                val sizeInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30.0F,context.resources.displayMetrics).toInt()
                val paddingInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8.0F,context.resources.displayMetrics).toInt()

                this.layoutParams.height = sizeInPixels
                this.layoutParams.width = sizeInPixels

                this.setPadding(paddingInPixels,paddingInPixels,paddingInPixels,paddingInPixels)

                this.requestLayout()
            }

        } else {

            val urlForShownImage = CDNUrlBuilder().build(copiedList[position])

            holder.itemView.findViewById<TextView>(R.id.tv_ad_upsert_image_list_item_image_counter).apply {

                this.text = positionFormatted

                // The first image gets the bold font, which sets it apart from the rest.
                if (position == 0) {

                    typeface = ResourcesCompat.getFont(context, R.font.opensans700)
                } else {

                    typeface = ResourcesCompat.getFont(context,R.font.opensans400)
                }
            }

            holder.itemView.findViewById<ImageView>(R.id.iv_ad_upsert_image_list_item_image).apply {

                Glide.with(context).load(urlForShownImage).error(R.drawable.ic_no_photo).into(this)

                // In case the current image has an associated rotation setting
                this.rotation = (rotationMap[position] ?: 0).toFloat()
            }

            holder.itemView.setOnClickListener {

                // Passes list and rotationMap, not copiedList, so the trailing tile never reaches
                // the settings handler. Position indexes list directly because images always come
                // before the tile.
                communicatorViewModel.showImagesSettings(this.list, this.rotationMap, position)
            }
        }
    }

    override fun getItemCount(): Int {

        return copiedList.size
    }

    /**
     * Moves an item by swapping adjacent pairs one step at a time, carrying each rotation entry
     * along with its image. Example: list [a,b,c] with rotationMap {0=90}, moved from 0 to 2. Step
     * 0 gives [b,a,c] and {1=90}; step 1 gives [b,c,a] and {2=90}.
     */
    fun onItemMoved(fromPosition: Int, toPosition: Int) {

        if (fromPosition < toPosition) {

            for (i in fromPosition until toPosition) {

                // Only indexes inside list are swapped, so a move that touches the trailing tile
                // leaves the tile in place in both lists.
                if (i+1 < list.size) {

                    if (rotationMap[i] != null || rotationMap[i+1] != null) {

                        // Swap in the rotationMap
                        val temporary = rotationMap.remove(i)
                        // Both keys are removed before re-inserting, so an image without rotation
                        // moves without leaving a stale entry at its old index.
                        rotationMap.remove(i+1)?.let { rotationMap[i] = it }
                        if (temporary != null) {

                            rotationMap[i+1] = temporary
                        }
                    }

                    Collections.swap(list, i, i+1)
                    Collections.swap(copiedList, i, i+1)

                }

                // Rebinding is needed because the counter text, the bold first item and the
                // position captured by the click listener all depend on position.
                notifyItemChanged(i)

            }

            notifyItemChanged(toPosition)

        } else {

            // Mirrors the forward loop: it walks down from fromPosition, swapping i with i-1.
            for (i in fromPosition downTo toPosition+1) {

                if (i < list.size) {

                    if (rotationMap[i] != null || rotationMap[i-1] != null) {

                        // Swap in the rotationMap
                        val temporary = rotationMap.remove(i)
                        rotationMap.remove(i-1)?.let { rotationMap[i] = it }
                        if (temporary != null) {

                            rotationMap[i-1] = temporary
                        }
                    }

                    Collections.swap(list, i, i-1)
                    Collections.swap(copiedList, i, i-1)

                }

                notifyItemChanged(i)

            }

            notifyItemChanged(toPosition)
        }

        // Runs after the rebind calls to animate the move; the data is already in its final order.
        notifyItemMoved(fromPosition, toPosition)
    }

    class ImagesListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
