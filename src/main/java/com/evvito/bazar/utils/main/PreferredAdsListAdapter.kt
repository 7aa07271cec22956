/*
 * Shows search-result ads as preferred-ad cards with a picture, title, price, VAT label,
 * price-trend arrow, struck-through previous price and a favourite toggle. Each bind records the
 * row's position under its ad id and its favourite id. Favourite taps go out as requests through
 * the communicator view model, and its creation and deletion results come back to the observers in
 * init. Those observers use the maps to patch the matching item and redraw only that row. Tapping
 * a card packs the whole list into serializable ads and starts the ad details activity at that
 * row.
 */
package com.evvito.bazar.utils.main

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.PriceVATTypeEnum
import com.evvito.bazar.entity.adDetails.AdDataSerializable
import com.evvito.bazar.entity.adDetails.AdDataSerializableClass
import com.evvito.bazar.entity.search.SearchResultData
import com.evvito.bazar.utils.BazaarFavouriteButtonView
import com.evvito.bazar.utils.BazaarImageViewer
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.viewCommunicators.GenericAdsListAdapterCommunicatorViewModel

/**
 * The context must also be a LifecycleOwner because init casts it to one to observe LiveData. The
 * list is changed in place when favourite results arrive.
 */
class PreferredAdsListAdapter(
    private val context: Context,
    private val list: ArrayList<SearchResultData>,
) : RecyclerView.Adapter<PreferredAdsListAdapter.PreferredAdsViewHolder>()
{
    private val loadedAdIds = LinkedHashMap<Int, Int>()

    /**
     * Filled only in onBindViewHolder, so a creation result for an ad that has not yet been bound
     * is ignored. If two items share an id, the position bound last wins.
     */
    private val adIdToPositionMap: HashMap<Int, Int> = hashMapOf()
    /**
     * Entries are added on bind and on creation results, and removed on deletion results, so a
     * stale favourite id no longer resolves to a row.
     */
    private val favouriteIdToPositionMap: HashMap<Int, Int> = hashMapOf()

    private val genericAdsListAdapterCommunicatorViewModel = GenericAdsListAdapterCommunicatorViewModel()

    /**
     * Lets the host observe the favourite requests raised here and post the creation or deletion
     * results back into the same instance.
     */
    val communicatorViewModel: GenericAdsListAdapterCommunicatorViewModel
        get() = genericAdsListAdapterCommunicatorViewModel

    init{
        // The pair is (ad id, new favourite id). For example, with ad 42 bound at position 3, the
        // pair (42, 7) sets list[3].favouriteId to 7, maps 7 to 3 and redraws row 3.
        genericAdsListAdapterCommunicatorViewModel.triggerFavouritesCreationInAdapterMutableLiveData
            .observe(context as LifecycleOwner) { pair ->

                if(adIdToPositionMap[pair.first] != null) {

                    adIdToPositionMap[pair.first]!!.let { pos ->

                        list[pos].favouriteId = pair.second

                        favouriteIdToPositionMap[pair.second] = pos
                        // No payload-aware bind override exists, so this runs the full
                        // onBindViewHolder, which checks the favourite button from the new
                        // favouriteId.
                        this.notifyItemChanged(pos, list[pos])
                    }
                }
            }

        // Mirrors the creation observer, keyed by favourite id. A favourite id that is not in the
        // map is ignored.
        genericAdsListAdapterCommunicatorViewModel.triggerFavouritesDeletionInAdapterMutableLiveData
            .observe(context as LifecycleOwner) { favouriteId ->

                if(favouriteIdToPositionMap[favouriteId] != null) {

                    favouriteIdToPositionMap[favouriteId]!!.let { pos ->

                        list[pos].favouriteId = null

                        // Dropping the entry means a repeated deletion result for the same
                        // favourite id does nothing.
                        favouriteIdToPositionMap.remove(favouriteId)
                        this.notifyItemChanged(pos, list[pos])
                    }
                }
            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreferredAdsViewHolder {

        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.main_ads_preferred_list_item, parent, false)

        return PreferredAdsViewHolder(view)
    }

    override fun onBindViewHolder(holder: PreferredAdsViewHolder, position: Int) {

        val currentItem = list[position]

        loadedAdIds[position] = currentItem.id

        // These stored positions stay correct only while the list's order and size are unchanged.
        adIdToPositionMap[currentItem.id] = position

        if(currentItem.favouriteId != null) {
            favouriteIdToPositionMap[currentItem.favouriteId!!] = position
        }

        holder.itemView.apply {

            findViewById<ImageView>(R.id.iv_ad_image).let {

                // Only the first picture is shown. An ad with no pictures gets the placeholder
                // drawable.
                if(currentItem.pictures.isNotEmpty()) {

                    BazaarImageViewer().loadImage(this@PreferredAdsListAdapter.context, currentItem.pictures[0], it, R.drawable.ic_no_photo)
                }
                else {

                    it.setImageResource(R.drawable.ic_no_photo)
                }
            }

            findViewById<TextView>(R.id.tv_ad_title).text = currentItem.title

            findViewById<ImageView>(R.id.iv_ad_price).let { iv ->
                findViewById<TextView>(R.id.tv_ad_price).let { tv ->
                    findViewById<TextView>(R.id.tv_ad_price_vat_type).let { vt ->
                        findViewById<TextView>(R.id.tv_ad_previous_price).let { pp ->

                            if(currentItem.jobExternalId != null) {

                                // Ads with a job external id get the work-category payment prefix
                                // in front of the price.
                                tv.text = this@PreferredAdsListAdapter.context.getString(R.string.active_ad_details_work_category_payment_prefix) + currentItem.currentPrice
                            }
                            else{

                                tv.text = currentItem.currentPrice
                            }

                            if(currentItem.currentPriceVATType != null) {

                                vt.visibility = View.VISIBLE

                                // Any VAT type other than not-charged or included falls to the
                                // else branch and is shown as excluded.
                                vt.text = when(currentItem.currentPriceVATType!!) {

                                    PriceVATTypeEnum.VAT_NOT_CHARGED -> this@PreferredAdsListAdapter.context.getString(R.string.price_vat_not_charged)

                                    PriceVATTypeEnum.VAT_INCLUDED -> this@PreferredAdsListAdapter.context.getString(R.string.price_vat_included)

                                    else -> this@PreferredAdsListAdapter.context.getString(R.string.price_vat_excluded)
                                }
                            }
                            else {

                                vt.visibility = View.GONE
                            }

                            if(currentItem.priceStatus != null) {

                                iv.visibility = View.VISIBLE

                                // True shows the green south-east arrow and false shows the red
                                // north-east arrow. The arrow is hidden when priceStatus is null.
                                if(currentItem.priceStatus == true) {

                                    iv.setImageResource(R.drawable.ic_south_east_arrow_green)
                                }
                                else {

                                    iv.setImageResource(R.drawable.ic_north_east_arrow_red)
                                }
                            }
                            else {

                                iv.visibility = View.GONE
                            }

                            if (currentItem.previousPrice != null) {

                                pp.visibility = View.VISIBLE
                                // This replaces all existing paint flags with strike-through
                                // alone, rather than adding it to them.
                                pp.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                                pp.text = currentItem.previousPrice
                            }
                            else {

                                pp.visibility = View.GONE
                            }
                        }
                    }
                }
            }

            // The card body and the image both open the details screen with the item and position
            // captured at this bind.
            findViewById<ConstraintLayout>(R.id.cl_preferred_ad_content).setOnClickListener {

                openAdDetailsAsPreferredAd(currentItem, position)
            }

            findViewById<ImageView>(R.id.iv_ad_image).setOnClickListener {

                openAdDetailsAsPreferredAd(currentItem, position)
            }

            // Brings the button in line with favouriteId and calls check or uncheck only when its
            // state differs, because recycled views keep the previous row's state.
            findViewById<BazaarFavouriteButtonView>(R.id.bfbv_preferred_ad_favourite_status).let { bfbv ->

                if(currentItem.favouriteId != null) {

                    if(!bfbv.getIsChecked()) {
                        bfbv.check{}
                    }
                }
                else {

                    if(bfbv.getIsChecked()) {
                        bfbv.uncheck{}
                    }
                }

                // If the button reports checked and a favourite exists, deletion is requested. If
                // it reports checked but no favourite exists, it is simply unchecked. If it
                // reports unchecked and no favourite exists, creation is requested with the ad id.
                // If it reports unchecked but a favourite exists, it is checked again. Requested
                // changes reach the button only after the observer's rebind.
                bfbv.setOnClickListener {

                    if(bfbv.getIsChecked()) {

                        if(currentItem.favouriteId != null) {

                            genericAdsListAdapterCommunicatorViewModel.triggerFavouritesDeletionFromAdapter(currentItem.favouriteId!!)
                        }
                        else {

                            bfbv.uncheck{}
                        }
                    }
                    else {

                        if(currentItem.favouriteId == null) {

                            genericAdsListAdapterCommunicatorViewModel.triggerFavouritesCreationFromAdapter(currentItem.id)
                        }
                        else {

                            bfbv.check{}
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Every item is keyed by its list index, so the details screen receives the full list with
     * each ad's index and the tapped ad's index under "adIdPosition". The extras keys and the
     * "preferred-ads" source type are read by name on the receiving side.
     */
    private fun openAdDetailsAsPreferredAd(currentItem: SearchResultData, position: Int) {
        val adsListTemp = LinkedHashMap<Int, AdDataSerializable>()
        list.forEachIndexed { index, item ->
            adsListTemp[index] = getAdDataSerializable(item)
        }
        val intent = Intent(context, AdDetailsActivity::class.java)
        intent.putExtra("adId", currentItem.id)
        intent.putExtra("adIdPosition", position)
        intent.putExtra("sourceType", "preferred-ads")
        intent.putExtra("loadedAds", AdDataSerializableClass(adsListTemp))

        context.startActivity(intent)
    }

    /**
     * Copies each listed field one to one, including favouriteId, so the details screen starts
     * with the favourite state as it is now.
     */
    private fun getAdDataSerializable(ad: SearchResultData): AdDataSerializable {
        return AdDataSerializable(
            id = ad.id,
            status = ad.status,
            title = ad.title,
            pictures = ad.pictures,
            currentPrice = ad.currentPrice,
            currentPriceVATType = ad.currentPriceVATType,
            previousPrice = ad.previousPrice,
            priceStatus = ad.priceStatus,
            sortedAtDateLongString = ad.sortedAtDateLongString,
            isPromoted = ad.isPromoted,
            favouriteId = ad.favouriteId,
            fridayBazaarPercentageDiscount = ad.fridayBazaarPercentageDiscount,
            isImportedAd = ad.isImportedAd,
            jobExternalId = ad.jobExternalId,
            adUrl = ad.adUrl,
            userId = ad.userId,
            phoneHash = ad.phoneHash,
            categoryId = ad.categoryId,
        )
    }

    /**
     * Holds no view references. Every bind looks views up again with findViewById.
     */
    class PreferredAdsViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
