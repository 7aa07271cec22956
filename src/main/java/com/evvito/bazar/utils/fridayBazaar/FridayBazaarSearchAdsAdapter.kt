/*
 * Binds Friday bazaar search results into RecyclerView rows showing an image, a title, the current
 * and struck-through old price, a discount percentage, promoted and sold markers, and a
 * location-and-date line. The RecyclerView inflates rows in onCreateViewHolder and fills them in
 * onBindViewHolder from the list entry at that position, and getItemCount returns the list size.
 * Unlike the home ads adapter, this one reads the discount percentage ready-made from the data
 * instead of computing it. Tapping a row opens the ad details screen with the ad id and a
 * search-specific source tag.
 */
package com.evvito.bazar.utils.fridayBazaar

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.entity.fridayBazaar.FridayBazaarSearchAdData
import com.evvito.bazar.view.adDetails.AdDetailsActivity

class FridayBazaarSearchAdsAdapter(private val context: Context, private val list: ArrayList<FridayBazaarSearchAdData>) :
    RecyclerView.Adapter<FridayBazaarSearchAdsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.friday_bazaar_search_ads_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val content = list[position]
        holder.itemView.apply {
            // region ui components
            // check if there is an image in the ad, if not, load a stock image
            // if there is an image, display it
            val ivAdImage = this.findViewById<ImageView>(R.id.iv_friday_bazaar_search_result_item)
            // A non-null image goes to Glide for asynchronous loading, while a null image gets the
            // no-photo drawable at once.
            if (content.image != null) {
                Glide.with(this@FridayBazaarSearchAdsAdapter.context)
                    .load(content.image)
                    .into(ivAdImage)
            } else {
                ivAdImage.setImageResource(R.drawable.ic_no_photo)
            }

            this.findViewById<TextView>(R.id.tv_friday_bazaar_search_result_item_title).text = content.title
            this.findViewById<TextView>(R.id.tv_friday_bazaar_search_result_item_price).text = content.discountPrice

            val defaultPriceTV = this.findViewById<TextView>(R.id.tv_friday_bazaar_search_result_item_old_price)
            defaultPriceTV.text = content.defaultPrice
            defaultPriceTV.paintFlags = defaultPriceTV.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // The percentage text is the lorem_minus string resource followed by the entry's
            // discountPercentage as given, with no rounding done here.
            val percentageDiscountText =
                this@FridayBazaarSearchAdsAdapter.context.getString(R.string.lorem_minus) + "${content.discountPercentage}"
            this.findViewById<TextView>(R.id.tv_friday_bazaar_result_item_percentage_discount).text =
                percentageDiscountText

            // Both branches set visibility because rows are recycled, and setting only one state
            // would let an earlier entry's promoted badge stay on this row.
            if (!content.isPromoted) {
                this.findViewById<LinearLayout>(R.id.ll_friday_bazaar_search_result_item_is_promoted).visibility =
                    View.GONE
            } else {
                this.findViewById<LinearLayout>(R.id.ll_friday_bazaar_search_result_item_is_promoted).visibility =
                    View.VISIBLE
            }

            val seller = content.location
            val date = content.dateCreate
            // Joins the location and creation date with the comma string resource, and a null
            // value would appear as the text null through the string template.
            val locationAndDate = "$seller${this@FridayBazaarSearchAdsAdapter.context.getString(R.string.comma)}$date"
            this.findViewById<TextView>(R.id.tv_friday_bazaar_search_result_item_location_and_date).text = locationAndDate

            // if the ad is sold, display a visual indication
            if (!content.isActive) {
                // show a "SOLD" banner
                this.findViewById<ImageView>(R.id.iv_friday_bazaar_search_ad_sold).visibility = View.VISIBLE

                // grey out the image
                ivAdImage.setColorFilter(
                    ContextCompat.getColor(this@FridayBazaarSearchAdsAdapter.context, R.color.transparent_45_pct_black)
                )
            } else {
                // Active ads reset the sold banner and the grey filter left over from whatever
                // entry this recycled row showed before.
                this.findViewById<ImageView>(R.id.iv_friday_bazaar_search_ad_sold).visibility = View.GONE
                ivAdImage.clearColorFilter()
            }

            // get the specific ad
            listeners(holder, list[position])
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun listeners(holder: ViewHolder, content: FridayBazaarSearchAdData) {
        holder.itemView.setOnClickListener {
            val intent = Intent(context, AdDetailsActivity::class.java)
            // The extras are passed under the keys adId and sourceType, and the source tag here
            // differs from the one the home ads adapter sends.
            intent.putExtra("adId", content.id)
            intent.putExtra("sourceType", "friday-bazaar-search-ads")
            context.startActivity(intent)
        }
    }
}
