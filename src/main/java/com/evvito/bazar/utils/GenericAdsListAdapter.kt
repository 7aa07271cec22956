/*
 * Binds a list of ad records into RecyclerView rows inflated from a caller-supplied layout,
 * showing the image, title, price with discount styling and VAT label, and optionally opening the
 * ad details screen on tap. While binding, it records the row position of each ad id and favourite
 * id. Favourite events posted through the exposed communicator view model are then written back
 * into the list, and only the affected row is redrawn. The observers are registered once, in the
 * constructor, against the context's lifecycle. A lookup only finds rows that have already been
 * bound at least once.
 */
package com.evvito.bazar.utils

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.PriceVATTypeEnum
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.viewCommunicators.GenericAdsListAdapterCommunicatorViewModel

class GenericAdsListAdapter(
    private val context: Context,
    private val list: ArrayList<GenericAdListData>,
    private val listItemLayout: Int,
    private val allowOnClickEvents: Boolean = true,
) : RecyclerView.Adapter<GenericAdsListAdapter.AdsListsViewHolder>() {
    private val loadedAdIds = LinkedHashMap<Int, Int>()
    /**
     * Maps each ad id to the row position it was last bound at. A favourite-creation event for an
     * ad whose row was never bound finds no entry and is ignored.
     */
    private val adIdToPositionMap = hashMapOf<Int, Int>()
    /**
     * Maps each favourite id to its row position. Entries are added on bind or on creation and
     * removed on deletion, so a deletion event that carries only the favourite id can still find
     * its row.
     */
    private val favouriteIdToPositionMap = hashMapOf<Int, Int>()

    /**
     * Each adapter owns its own instance, and callers reach it through communicatorViewModel to
     * post favourite events.
     */
    private val genericAdsListAdapterCommunicatorViewModel: GenericAdsListAdapterCommunicatorViewModel =
        GenericAdsListAdapterCommunicatorViewModel()

    val communicatorViewModel: GenericAdsListAdapterCommunicatorViewModel
        get() = genericAdsListAdapterCommunicatorViewModel

    init {
        // The context must also be a LifecycleOwner, or this cast throws while the adapter is
        // being constructed. The event pair holds the ad id first and the new favourite id second.
        genericAdsListAdapterCommunicatorViewModel.triggerFavouritesCreationInAdapterMutableLiveData
            .observe(context as LifecycleOwner) { data ->
                val position = adIdToPositionMap[data.first]

                if (position != null) {
                    list[position].favouriteId = data.second

                    favouriteIdToPositionMap[data.second] = position

                    // The payload-taking bind is not overridden, so the whole row is rebound from
                    // the updated item.
                    this.notifyItemChanged(position, list[position])
                }
            }

        // The cast above smart-casts context, so it serves as the owner here without a second
        // cast.
        genericAdsListAdapterCommunicatorViewModel.triggerFavouritesDeletionInAdapterMutableLiveData
            .observe(context) { data ->
                val position = favouriteIdToPositionMap[data]

                if (position != null) {
                    list[position].favouriteId = null

                    favouriteIdToPositionMap.remove(data)

                    this.notifyItemChanged(position, list[position])
                }
            }
    }

    class AdsListsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdsListsViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(listItemLayout, parent, false)
        return AdsListsViewHolder(view)
    }

    override fun onBindViewHolder(holder: AdsListsViewHolder, position: Int) {
        val data = list[position]
        val displayedData = holder.itemView

        loadedAdIds[position] = data.id

        adIdToPositionMap[data.id] = position

        // If the user was to click on one of the "Favorite" buttons for any given ad, we can search
        // for the correlated position inside the provided array of data and notify the adapter of the
        // change
        if (data.favouriteId != null) {
            favouriteIdToPositionMap[data.favouriteId!!] = position
        }

        val imageView = displayedData.findViewById<ImageView>(R.id.iv_ad_image)

        // A failed load falls back to the same placeholder that is used when there is no image
        // path.
        if (data.imagePath != null) {
            BazaarImageViewer().loadImage(
                context = context,
                imageUrl = data.imagePath!!,
                imageView = imageView,
                onErrorDrawableId = R.drawable.ic_no_photo,
            )
        } else {
            imageView.setImageResource(R.drawable.ic_no_photo)
        }

        val currentPrice = data.currentPrice
        val previousPrice = data.previousPrice
        val currentRawPrice = data.currentPriceRaw
        val previousRawPrice = data.previousPriceRaw

        displayedData.findViewById<TextView>(R.id.tv_ad_title).text = data.title

        val priceTextView = displayedData.findViewById<TextView>(R.id.tv_ad_price)

        // This text is set before the discount branch and may be replaced by the negotiation text
        // below.
        priceTextView.text = currentPrice

        val previousPriceTextView = displayedData.findViewById<TextView>(R.id.tv_ad_previous_price)

        // If both raw prices are known and the previous price is higher than the current price, we
        // display the latest price as discounted. If either raw price is missing, we display the
        // latest price as normal.
        if (currentRawPrice != null && previousRawPrice != null && currentRawPrice < previousRawPrice) {
            if (currentRawPrice < previousRawPrice) {
                // The styling is posted to the view's queue, so it runs after this bind returns.
                // For example, a raw current price of 80 against a previous 100 shows an orange
                // price, the icon, and the previous price struck through.
                displayedData.post {
                    displayedData.findViewById<ImageView>(R.id.iv_ad_price).visibility = View.VISIBLE

                    displayedData.findViewById<TextView>(R.id.tv_ad_price).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.orange_1
                        )
                    )

                    previousPriceTextView.visibility = View.VISIBLE

                    previousPriceTextView.text = previousPrice

                    previousPriceTextView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                }
            }
        } else {
            // A missing raw price on either side, or no discount, resets the discount styling a recycled view may
            // still carry.
            displayedData.post {
                previousPriceTextView.visibility = View.GONE

                displayedData.findViewById<ImageView>(R.id.iv_ad_price).visibility = View.GONE

                displayedData.findViewById<TextView>(R.id.tv_ad_price).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.gray_1
                    )
                )
            }
        }

        // A null raw price never enters the discount branch, so the reset posted there also runs
        // later and agrees with this immediate reset.
        if (currentPrice.isNullOrEmpty() && currentRawPrice == null) {
            priceTextView.text = context.getString(R.string.negotiation)

            previousPriceTextView.visibility = View.GONE

            displayedData.findViewById<ImageView>(R.id.iv_ad_price).visibility = View.GONE

            displayedData.findViewById<TextView>(R.id.tv_ad_price).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.gray_1
                )
            )
        }

        // The VAT label is shown only when a type is set and hidden otherwise, so a recycled row
        // never keeps a stale label.
        val adPriceVATType = displayedData.findViewById<TextView>(R.id.tv_ad_price_vat_type)

        if (data.priceVATType != null) {
            adPriceVATType.visibility = View.VISIBLE

            adPriceVATType.text = when (data.priceVATType) {
                PriceVATTypeEnum.VAT_NOT_CHARGED -> {
                    context.getString(R.string.price_vat_not_charged)
                }

                PriceVATTypeEnum.VAT_INCLUDED -> {
                    context.getString(R.string.price_vat_included)
                }

                else -> {
                    context.getString(R.string.price_vat_excluded)
                }
            }
        } else adPriceVATType.visibility = View.GONE

        // For instances where we would want to prohibit the redirection to the corresponding Ad Details screen,
        // the value can be overridden with "false".
        if (allowOnClickEvents) {
            // allowOnClickEvents is fixed for the adapter, so either every row gets a listener or
            // none does. The lambda captures this bind's data, so a rebind replaces it with a
            // listener for the new ad.
            displayedData.setOnClickListener {
                val intent = Intent(context, AdDetailsActivity::class.java)

                intent.putExtra("adId", data.id)
                intent.putExtra("sourceType", "recently-viewed-or-ad-details")

                context.startActivity(intent)
            }
        }
    }

    override fun getItemCount(): Int {
        // The count follows the backing list's current size.
        return list.size
    }
}
