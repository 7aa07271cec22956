/*
 * Shows a user's ad listings in a RecyclerView and fills each row from one GenericAdListData
 * entry. Every row uses the premium or the regular layout, chosen once for the whole adapter. The
 * adapter owns a communicator view model that carries traffic both ways: it observes clear
 * requests that empty the list, and it sends add or remove favourite requests when the heart
 * button is tapped. The list is held by reference, so clearing it also empties the caller's
 * ArrayList. Tapping a row opens AdDetailsActivity for that ad.
 */
package com.evvito.bazar.utils.userProfile

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.PriceVATTypeEnum
import com.evvito.bazar.utils.BazaarFavouriteButtonView
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.viewCommunicators.userProfile.UserProfileListAdapterCommunicatorViewModel

/**
 * The context is used for inflating, Glide, string lookups and starting the details activity, and
 * it must also be a LifecycleOwner for the observer set up in init.
 */
class UserProfileListAdapter(
    private val context: Context,
    private val list: ArrayList<GenericAdListData>,
    private val isPremium: Boolean = false
): RecyclerView.Adapter<UserProfileListAdapter.UserProfileViewHolder>() {

    /**
     * This is built directly rather than obtained from a ViewModelProvider, so it lives exactly as
     * long as this adapter and is reachable only through communicatorViewModel.
     */
    private val userProfileListAdapterCommunicatorViewModel = UserProfileListAdapterCommunicatorViewModel()

    val communicatorViewModel: UserProfileListAdapterCommunicatorViewModel
        get() = userProfileListAdapterCommunicatorViewModel

    /**
     * The cast throws at construction if the context is not a LifecycleOwner, such as an
     * application context. LiveData drops the observer when that lifecycle is destroyed.
     */
    init {
        // clear the list whenever a clear is triggered
        userProfileListAdapterCommunicatorViewModel.triggerClearMutableLiveData.observe(context as LifecycleOwner) {
            list.clear()
            // Without this, the RecyclerView would keep its old item count and bind positions past
            // the now-empty list.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserProfileViewHolder {
        // viewType is ignored, so both layouts must contain every view id that onBindViewHolder
        // looks up.
        val layoutToInflate = if (isPremium) {
            R.layout.user_profile_premium_ads_list_item
        } else {
            R.layout.user_profile_ads_list_item
        }
        val v = LayoutInflater.from(context).inflate(layoutToInflate, parent, false)
        return UserProfileViewHolder(v)
    }

    override fun onBindViewHolder(holder: UserProfileViewHolder, position: Int) {
        // Holders are recycled, so each block below sets both states, visible and gone or text and
        // empty, so nothing leaks in from a previously bound row.
        val content = list[position]

        // IMAGE
        Glide.with(context)
            .load(content.imagePath)
            .error(R.drawable.ic_no_photo)
            .into(holder.itemView.findViewById<ImageView>(R.id.siv_user_profile_ad))

        // AD TITLE
        holder.itemView.findViewById<TextView>(R.id.tv_user_profile_ad_title).text = content.title

        // AD PRICE
        holder.itemView.findViewById<TextView>(R.id.tv_user_profile_ad_price).text = content.currentPrice

        // IS URGENT
        if (!content.isUrgent) {
            holder.itemView.findViewById<TextView>(R.id.tv_user_profile_ad_is_urgent).visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_user_profile_ad_is_urgent).visibility = View.VISIBLE
        }

        // IS PROMOTED AD
        if (content.isPromo) {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_user_profile_ad_is_promoted).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_user_profile_ad_is_promoted).visibility = View.GONE
        }

        // Location and Date
        if (content.sortDate != null && content.address != null) {
            // For example, address "Riga" and sortDate "today" give "Riga", then the space string,
            // then "today".
            holder.itemView.findViewById<TextView>(R.id.tv_user_profile_ad_location_and_date).text = "${content.address}${context.getString(R.string.space)}${content.sortDate}"
        } else {
            // The text is blanked if either value is missing, which also clears text left over
            // from a recycled row.
            holder.itemView.findViewById<TextView>(R.id.tv_user_profile_ad_location_and_date).text = ""
        }

        // Mark as favourite
        if (content.favouriteId != null) {
            // The no-op callbacks only restore the visual state, so binding never sends favourite
            // requests.
            holder.itemView.findViewById<BazaarFavouriteButtonView>(R.id.bfbv_user_profile_ad_favourite).check {  }
        } else {
            holder.itemView.findViewById<BazaarFavouriteButtonView>(R.id.bfbv_user_profile_ad_favourite).uncheck(false) {  }
        }

        // Price VAT Type
        val textView = holder.itemView.findViewById<TextView>(R.id.tv_user_profile_price_vat_type)

        // The else branch covers every constant other than the first two, and those rows show the
        // excluded-VAT text.
        if (content.priceVATType != null) {
            textView.visibility = View.VISIBLE
            when (content.priceVATType) {
                PriceVATTypeEnum.VAT_NOT_CHARGED -> {
                    textView.text = holder.itemView.context.getString(R.string.price_vat_not_charged)
                }
                PriceVATTypeEnum.VAT_INCLUDED -> {
                    textView.text = holder.itemView.context.getString(R.string.price_vat_included)
                }
                else -> {
                    textView.text = holder.itemView.context.getString(R.string.price_vat_excluded)
                }
            }
        } else {
            textView.visibility = View.GONE
        }

        // listeners
        listeners(holder, list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun listeners(
        holder: UserProfileViewHolder,
        content: GenericAdListData
    ) {
        // ad row
        holder.itemView.setOnClickListener {
            val intent = Intent(context, AdDetailsActivity::class.java)
            // The details screen receives the ad id under "adId" and the fixed source
            // "user-profile".
            intent.putExtra("adId", content.id)
            intent.putExtra("sourceType", "user-profile")
            context.startActivity(intent)
        }

        // favourite button
        val favouriteButton = holder.itemView.findViewById<BazaarFavouriteButtonView>(R.id.bfbv_user_profile_ad_favourite)
        favouriteButton.setOnClickListener {
            // The action follows the button's current checked state, and content is the item
            // captured at bind time. Removal needs the favourite record id as well as the ad id.
            // When favouriteId is null, the button unchecks without sending a request.
            if (favouriteButton.getIsChecked()) {
                favouriteButton.uncheck(false) {
                    if (content.favouriteId != null) {
                        userProfileListAdapterCommunicatorViewModel.removeAdFromFavourites(content.favouriteId!!, content.id)
                    }
                }
            } else {
                // An add request needs only the ad id and is sent from the check callback.
                favouriteButton.check {
                    userProfileListAdapterCommunicatorViewModel.addAdToFavourites(content.id)
                }
            }
        }
    }

    /**
     * The holder caches no views, so every bind looks each one up again with findViewById.
     */
    class UserProfileViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
