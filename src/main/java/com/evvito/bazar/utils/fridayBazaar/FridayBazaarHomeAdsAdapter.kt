/*
 * Binds a list of Friday bazaar ad entries into RecyclerView rows, each showing an image, title,
 * struck-through original price, discounted price, a computed discount percentage and a sold
 * marker. The RecyclerView calls onCreateViewHolder to inflate a row layout and onBindViewHolder
 * to fill it from the list entry at that position, while getItemCount reports the list size.
 * Binding ends by attaching a click listener that opens the ad details screen with the ad's id and
 * a fixed source tag. The list is kept by reference, so later changes to it appear only after the
 * adapter is notified.
 */
package com.evvito.bazar.utils.fridayBazaar

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.entity.fridayBazaar.FridayBazaarHomeAdData
import com.evvito.bazar.view.adDetails.AdDetailsActivity

class FridayBazaarHomeAdsAdapter(private val context: Context, private val list: ArrayList<FridayBazaarHomeAdData>) :
    RecyclerView.Adapter<FridayBazaarHomeAdsAdapter.FridayBazaarHomeAdsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FridayBazaarHomeAdsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.friday_bazaar_home_ads_list_item, parent, false)
        return FridayBazaarHomeAdsViewHolder(view)
    }

    override fun onBindViewHolder(holder: FridayBazaarHomeAdsViewHolder, position: Int) {
        val content = list[position]
        holder.itemView.apply {
            // region add image
            // if there is an image, display it
            // if no, load a stock image
            val ivAdImage = this.findViewById<ImageView>(R.id.iv_friday_home_ad_image)
            // Glide loads the image asynchronously and falls back to the no-photo drawable if the
            // load fails, while a null image skips Glide and sets that drawable directly.
            if (content.image != null) {
                Glide.with(this@FridayBazaarHomeAdsAdapter.context)
                    .load(content.image)
                    .error(R.drawable.ic_no_photo)
                    .into(ivAdImage)
            } else {
                ivAdImage.setImageResource(R.drawable.ic_no_photo)
            }
            // endregion

            // region other ui ad stuff... title, price, etc
            this.findViewById<TextView>(R.id.tv_friday_home_ad_title).text = content.title
            this.findViewById<TextView>(R.id.tv_friday_home_ad_discount_price).text = content.discountPrice

            val defaultPriceTV = this.findViewById<TextView>(R.id.tv_friday_home_ad_default_price)
            defaultPriceTV.text = content.defaultPrice
            // The strike-through flag is OR-ed into the existing paint flags so any other flags
            // already set on the view are kept.
            defaultPriceTV.paintFlags = defaultPriceTV.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // The discount is derived from the two raw prices: with floating-point values 75.0 and
            // 100.0 the ratio is 0.75, scaling gives 75, subtracting from 100 gives 25, and toInt
            // then drops any fraction.
            var discountPercentage = content.discountRawPrice / content.defaultRawPrice
            discountPercentage *= 100
            discountPercentage = 100 - discountPercentage
            val percentageDiscountText =
                this@FridayBazaarHomeAdsAdapter.context.getString(R.string.lorem_minus) + "${discountPercentage.toInt()}"
            val spannablePercentageDiscount = SpannableString(percentageDiscountText)
            this.findViewById<TextView>(R.id.tv_friday_home_ad_discount_percentage).text = spannablePercentageDiscount

            // if the ad is sold, display a visual indication
            if (!content.isActive) {
                // show a "SOLD" banner
                this.findViewById<ImageView>(R.id.iv_friday_home_ad_sold).visibility = View.VISIBLE

                // grey out the image
                ivAdImage.setColorFilter(
                    ContextCompat.getColor(this@FridayBazaarHomeAdsAdapter.context, R.color.transparent_45_pct_black)
                )
            } else {
                // Rows are recycled, so an active ad must hide the banner and clear the grey
                // filter, or a sold ad bound earlier would leave them on this row.
                this.findViewById<ImageView>(R.id.iv_friday_home_ad_sold).visibility = View.GONE
                ivAdImage.clearColorFilter()
            }
            // endregion

            // region onClick
            listeners(holder, list[position])
            // endregion
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class FridayBazaarHomeAdsViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private fun listeners(holder: FridayBazaarHomeAdsViewHolder, content: FridayBazaarHomeAdData) {
        /**
         * Each bind replaces the row's click listener, which captures the entry bound at that
         * moment, so a recycled row always opens the ad it currently shows.
         */
        holder.itemView.setOnClickListener {
            val intent = Intent(context, AdDetailsActivity::class.java)
            intent.putExtra("adId", content.id)
            intent.putExtra("sourceType", "friday-bazaar-home-ads")
            context.startActivity(intent)
        }
    }
}
