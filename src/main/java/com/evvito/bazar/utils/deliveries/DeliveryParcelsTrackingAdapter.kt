/*
 * Binds a list of parcel tracking entries to RecyclerView rows, each showing an event, a name, a
 * date and a tick marker. The entry at the last position is highlighted in orange, while earlier
 * entries use gray. Every bind sets each colour, drawable and visibility explicitly, so a recycled
 * row never keeps the look of the position it showed before. The adapter keeps no state besides
 * the list, and its item count follows the list size.
 */
package com.evvito.bazar.utils.deliveries

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.deliveries.ParcelTrackingDataSerializable

class DeliveryParcelsTrackingAdapter(private val context: Context, private val list: ArrayList<ParcelTrackingDataSerializable>) : RecyclerView.Adapter<DeliveryParcelsTrackingAdapter.DeliveriesParcelsTrackingListViewHolder>() {

    class DeliveriesParcelsTrackingListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    /** инфлейтваме layout-а на item-a и го пращаме да се инстанцира като ViewHolder */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveriesParcelsTrackingListViewHolder{
        val listItemView = LayoutInflater.from(context).inflate(R.layout.deliveries_parcel_tracking_list_item, parent, false)

        return DeliveriesParcelsTrackingListViewHolder(listItemView)
    }

    /** трупаме value-та на полетата от item-a на дадена позиция */
    override fun onBindViewHolder(holder: DeliveriesParcelsTrackingListViewHolder, position: Int){
        val item = list[position]
        // Only the final position counts as last: with 4 entries, only position 3 gets the orange
        // styling. An empty list has a count of 0, so this method is never called for it.
        val isLastItem = position == list.size - 1

        val holderView = holder.itemView
        // One variable is reused for all three text views, each looked up again in the row's view.
        var tvTextView: TextView = holderView.findViewById(R.id.tv_parcel_tracking_event)
        // An empty event hides its view instead of leaving a blank line. The colour is set only
        // when the view is shown.
        if (item.event.isNotEmpty()) {
            tvTextView.text = item.event
            tvTextView.visibility = View.VISIBLE
            tvTextView.setTextColor(ContextCompat.getColor(context, if(isLastItem) R.color.orange_1 else R.color.gray_1))
        }
        else{
            tvTextView.visibility = View.GONE
        }

        tvTextView = holderView.findViewById(R.id.tv_parcel_tracking_name)
        tvTextView.setText(item.name)
        // Name and date follow the same orange-or-gray rule as the event, but they stay visible
        // even when empty.
        tvTextView.setTextColor(ContextCompat.getColor(context, if(isLastItem) R.color.orange_1 else R.color.gray_1))

        tvTextView = holderView.findViewById(R.id.tv_parcel_tracking_date)
        tvTextView.setText(item.date)
        tvTextView.setTextColor(ContextCompat.getColor(context, if(isLastItem) R.color.orange_1 else R.color.gray_1))

        // The last item's tick gets an orange circle with a white tick, and its background line is
        // set to white. Any other row, a recycled last one included, gets the layout's look back.
        val ivImageView = holderView.findViewById<ImageView>(R.id.iv_parcel_tracking_tick)
        val vView = holderView.findViewById<View>(R.id.v_parcel_tracking_background_line)
        if(isLastItem){
            ivImageView.setBackgroundResource(R.drawable.background_circle_orange)
            ivImageView.setImageResource(R.drawable.ic_tick_white)
            vView.setBackgroundColor(Color.WHITE)
        } else {
            ivImageView.background = null
            ivImageView.setImageResource(R.drawable.ic_circle_white_border_orange)
            vView.background = null
        }
    }

    /**
     * Exactly one row is created per entry, so the last-item check above lines up with the final
     * row shown.
     */
    override fun getItemCount(): Int{
        return list.size
    }
}
