/*
 * Binds a list of favourited ads into recycler rows and turns row taps into navigation or deletion
 * requests. The adapter reads each FavouriteAdListData and fills the title, price, VAT label, old
 * price, location and promotion badge, and dims rows whose ad is not ACTIVE. Tapping an active row
 * builds a snapshot of every ad in the list and starts AdDetailsActivity with it. The delete
 * button runs a swipe-out animation, then passes the favourite's id to a shared communicator view
 * model. Observers read that view model through communicatorViewModel.
 */
package com.evvito.bazar.utils.favourites

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.FavouriteAdListData
import com.evvito.bazar.entity.PriceVATTypeEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.entity.adDetails.AdDataSerializable
import com.evvito.bazar.entity.adDetails.AdDataSerializableClass
import com.evvito.bazar.utils.BazaarImageViewer
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.viewCommunicators.favourites.FavouriteAdaptersCommunicatorViewModel

import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * currentPage is forwarded unchanged to the details screen as the "page" parameter.
 */
class FavouriteAdsListAdapter(private val context: Context, private var list: ArrayList<FavouriteAdListData>, private val currentPage: Int) : RecyclerView.Adapter<FavouriteAdsListAdapter.UserFavouriteAdsViewHolder?>() {
    private val genericViewAnimations = GenericViewAnimations()
    /**
     * Records the ad id bound at each adapter position; a rebind of the same position overwrites
     * the earlier id.
     */
    private val loadedAdIds: LinkedHashMap<Int, Int> = LinkedHashMap()
    /**
     * The object deletion requests are sent to; whoever listens must hold this same instance, read
     * through communicatorViewModel.
     */
    internal var favouriteAdaptersCommunicatorViewModel = FavouriteAdaptersCommunicatorViewModel()

    class UserFavouriteAdsViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserFavouriteAdsViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.favourite_ads_list_item, parent, false)
        return UserFavouriteAdsViewHolder(layout)
    }

    /**
     * Every visual property is set on both branches of each condition, because recycled holders
     * keep whatever the previous row left on their views.
     */
    override fun onBindViewHolder(holder: UserFavouriteAdsViewHolder, position: Int) {
        val listData: FavouriteAdListData = list.get(position)
        loadedAdIds[position] = listData.ad.id
        val ad = listData.ad

        val ivAdImage = holder.itemView.findViewById<ImageView>(R.id.iv_favourite_ad)

        // Only the first picture is shown, with ic_no_photo as the fallback image; an empty
        // picture list sets the fallback directly.
        if (ad.pictures.isNotEmpty()) {
            BazaarImageViewer().loadImage(context, ad.pictures[0], ivAdImage, R.drawable.ic_no_photo)
        } else {
            ivAdImage!!.setImageResource(R.drawable.ic_no_photo)
        }

        val tvAdTitle = holder.itemView.findViewById<TextView>(R.id.tv_favourite_ad_title)
        tvAdTitle!!.text = listData.title

        val tvCurrentPrice = holder.itemView.findViewById<TextView>(R.id.tv_favourite_ad_current_price)
        val tvPreviousPrice = holder.itemView.findViewById<TextView>(R.id.tv_favourite_ad_old_price)
        val tvPriceVatType = holder.itemView.findViewById<TextView>(R.id.tv_favourite_ad_price_vat_type)
        val tvLocationAndDate = holder.itemView.findViewById<TextView>(R.id.tv_favourite_ad_location_and_date)

        // A non-null jobExternalId marks a job-style ad, so the price is prefixed with the payment
        // label string.
        if (ad.jobExternalId != null) {
            tvCurrentPrice!!.text =
                    context.getString(R.string.active_ad_details_work_category_payment_prefix) + ad.currentPrice
        } else {
            tvCurrentPrice!!.text = ad.currentPrice
        }

        val priceVAT = ad.currentPriceVATType
        if (priceVAT != null) {
            tvPriceVatType!!.visibility = View.VISIBLE
            // Any VAT type other than the two listed falls through to the "excluded" label.
            tvPriceVatType!!.text = when (priceVAT) {
                PriceVATTypeEnum.VAT_NOT_CHARGED -> context.getString(R.string.price_vat_not_charged)
                PriceVATTypeEnum.VAT_INCLUDED -> context.getString(R.string.price_vat_included)
                else -> context.getString(R.string.price_vat_excluded)
            }
        } else {
            tvPriceVatType!!.visibility = View.GONE
        }

        if (ad.previousPrice != null) {
            tvPreviousPrice!!.visibility = View.VISIBLE
            // setPaintFlags replaces all paint flags with strike-through only, so the old price is
            // always drawn crossed out.
            tvPreviousPrice!!.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
            tvPreviousPrice!!.text = ad.previousPrice
        } else {
            tvPreviousPrice!!.visibility = View.GONE
        }

        // With address "Centre" and date string D the text is "Centre, D"; a null address leaves
        // just D.
        tvLocationAndDate!!.text =
                if (ad.address != null) ad.address + ", " + ad.sortedAtDateShortString else ad.sortedAtDateShortString

        // Any status other than ACTIVE fades the text views to 20% opacity, and the click handlers
        // are removed in listeners. The else branch restores full opacity for recycled rows.
        if (AdDataStatusEnum.ACTIVE != ad.status) {
            tvAdTitle.alpha = 0.2f
            tvCurrentPrice.alpha = 0.2f
            tvPriceVatType.alpha = 0.2f
            tvPreviousPrice.alpha = 0.2f
            tvLocationAndDate.alpha = 0.2f
        } else {
            tvAdTitle.alpha = 1f
            tvCurrentPrice.alpha = 1f
            tvPriceVatType.alpha = 1f
            tvPreviousPrice.alpha = 1f
            tvLocationAndDate.alpha = 1f
        }

        if (!ad.isPromoted) {
            val llPromoted = holder.itemView.findViewById<LinearLayout>(R.id.ll_favourite_ad_promoted)
            llPromoted!!.visibility = View.GONE
        } else {
            val llPromoted = holder.itemView.findViewById<LinearLayout>(R.id.ll_favourite_ad_promoted)
            llPromoted!!.visibility = View.VISIBLE
        }

        listeners(holder, list[position], position)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Sets click handlers for one bound row, so handlers always match the ad now shown in that
     * holder.
     */
    private fun listeners(
            holder: UserFavouriteAdsViewHolder,
            content: FavouriteAdListData,
            position: Int
    ) {
        val ad = content.ad

        // Only active ads open the details screen; four separate regions of the row each get the
        // same handler.
        if (AdDataStatusEnum.ACTIVE == ad.status) {
            val clImage = holder.itemView.findViewById<ConstraintLayout>(R.id.cl_favourite_ad_image)
            clImage!!.setOnClickListener { v: View? -> openAd(ad.id, position) }

            val tvTitle = holder.itemView.findViewById<TextView>(R.id.tv_favourite_ad_title)
            tvTitle!!.setOnClickListener { v: View? -> openAd(ad.id, position) }

            val llPrice = holder.itemView.findViewById<LinearLayout>(R.id.ll_favourite_ad_price)
            llPrice!!.setOnClickListener { v: View? -> openAd(ad.id, position) }

            val llLocationAndDate =
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_favourite_ad_location_and_date)
            llLocationAndDate!!.setOnClickListener { v: View? -> openAd(ad.id, position) }
        } else {
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_favourite_ad_image)!!.setOnClickListener(null)
            holder.itemView.findViewById<TextView>(R.id.tv_favourite_ad_title)!!.setOnClickListener(null)
            holder.itemView.findViewById<LinearLayout>(R.id.ll_favourite_ad_price)!!.setOnClickListener(null)
            holder.itemView.findViewById<LinearLayout>(R.id.ll_favourite_ad_location_and_date)!!.setOnClickListener(null)
        }

        val clDeletionTimerWrapper =
                holder.itemView.findViewById<ConstraintLayout>(R.id.cl_favourite_ads_wrapper)
        val flDeletion = holder.itemView.findViewById<FrameLayout>(R.id.fl_favourite_ad_delete)
        // Deletion is sent only from the animation callback, so the request follows the swipe-out.
        // It uses the favourite record's id (content.id), not the ad id.
        flDeletion!!.setOnClickListener { v: View? ->
            genericViewAnimations.swipeOutDeletionTimerLayout(
                    clDeletionTimerWrapper
            ) {
                val adFavouriteId = content.id
                favouriteAdaptersCommunicatorViewModel.triggerDeletion(adFavouriteId)
            }
        }
    }

    /**
     * Builds a snapshot of the whole list so the details screen receives every loaded ad, not just
     * the tapped one.
     */
    private fun openAd(adId: Int, position: Int) {
        // Collect the listed ads into a map to pass it to the ad details page
        val adsList: LinkedHashMap<Int, AdDataSerializable> = LinkedHashMap()

        // Map keys are list indices, not ad ids. A three-item list gives keys 0, 1 and 2, in list
        // order because LinkedHashMap keeps insertion order.
        for (i in list.indices) {
            val currentAd = list[i].ad
            adsList[i] = AdDataSerializable(
                    currentAd.id,
                    currentAd.status,
                    currentAd.title,
                    currentAd.pictures,
                    currentAd.currentPrice,
                    currentAd.currentPriceVATType,
                    currentAd.previousPrice,
                    currentAd.priceStatus,
                    currentAd.sortedAtDateLongString,
                    currentAd.isPromoted,
                    currentAd.favouriteId,
                    currentAd.fridayBazaarPercentageDiscount,
                    currentAd.isImportedAd,
                    currentAd.jobExternalId,
                    currentAd.adUrl,
                    currentAd.userId,
                    currentAd.phoneHash,
                    currentAd.categoryId
            )
        }

        val intent = Intent(context, AdDetailsActivity::class.java)
        intent.putExtra("adId", adId)
        // position is the index captured when the row was bound, and matches a key in loadedAds.
        intent.putExtra("adIdPosition", position)
        intent.putExtra("sourceType", "favourite-ads")
        intent.putExtra(
                "parametersHashMap",
                SealedAdValueDataClass(linkedMapOf("page" to SealedAdValueData.AdIntValueData(currentPage)))
        )
        intent.putExtra(
                "loadedAds",
                AdDataSerializableClass(adsList)
        )
        context.startActivity(intent)
    }

    /**
     * Returns whichever instance the var holds at call time, so reassigning the field changes what
     * later callers observe.
     */
    val communicatorViewModel: FavouriteAdaptersCommunicatorViewModel
        get() {
            return favouriteAdaptersCommunicatorViewModel
        }

}
