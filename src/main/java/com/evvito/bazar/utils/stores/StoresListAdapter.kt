/*
 * Binds store entries to RecyclerView rows. Each row loads a cover and an avatar through Glide
 * from CDN paths, shows the rating, creation date and ad count, and opens a user profile when
 * tapped. Favourite taps go through the button view's check and uncheck callbacks into a
 * communicator view model, which callers reach through communicatorViewModel. The adapter keeps
 * the list it is given by reference, and clear empties that same list in place.
 */
package com.evvito.bazar.utils.stores

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.entity.stores.StoresListData
import com.evvito.bazar.utils.BazaarFavouriteButtonView
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.view.userProfile.UserProfileActivity
import com.evvito.bazar.viewCommunicators.stores.StoresListAdapterCommunicatorViewModel

class StoresListAdapter (private val context: Context, private val list: ArrayList<StoresListData>) : RecyclerView.Adapter<StoresListAdapter.StoresViewHolder>() {
    class StoresViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * One communicator per adapter; screens observe favourite add and remove requests through
     * communicatorViewModel.
     */
    private val storesListAdapterCommunicatorViewModel = StoresListAdapterCommunicatorViewModel()

    val communicatorViewModel: StoresListAdapterCommunicatorViewModel
        get() = storesListAdapterCommunicatorViewModel

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = StoresViewHolder(
        LayoutInflater.from(context).inflate(R.layout.stores_list_item, parent, false)
    )

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: StoresViewHolder, position: Int) {
        val data = list[position]

        val avatar = holder.itemView.findViewById<ImageView>(R.id.siv_store_avatar)
        val cover = holder.itemView.findViewById<ImageView>(R.id.siv_store_cover)

        // When a path is missing, the pending load is cleared so a recycled row does not keep the
        // previous store's image.
        data.coverPic?.let { coverPic ->
            Glide
                .with(context)
                .load(CDNUrlBuilder().build(coverPic))
                .error(R.drawable.ic_logo_bazar_background)
                .into(cover)
        } ?: Glide.with(context).clear(cover)

        data.avatar?.let { avatarPath ->
            Glide
                .with(context)
                .load(CDNUrlBuilder().build(avatarPath))
                .error(R.drawable.ic_avatar_default_blue_2)
                .into(avatar)
        } ?: Glide.with(context).clear(avatar)

        holder.itemView.findViewById<TextView>(R.id.tv_store_title).text = data.name

        // Hidden on every bind because rows are recycled. It is shown only when the rating's
        // integer part is above zero, so a fractional rating such as 0.8 truncates to 0 and stays
        // hidden.
        holder.itemView.findViewById<LinearLayout>(R.id.ll_stores_rating_wrapper).visibility = View.GONE
        data.rating?.let { rating->
            if(rating.toInt() > 0) {
                holder.itemView.findViewById<LinearLayout>(R.id.ll_stores_rating_wrapper).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_store_rating_count).text = rating.toString()
            }
        }

        // Text is written only when the value is present, and a null value leaves the view's
        // current text unchanged.
        data.createdAt?.let{createdAt->
            holder.itemView.findViewById<TextView>(R.id.tv_store_created_at).text =
                context.getString(R.string.store_created_at)+createdAt
        }

        data.adsCount?.let { adsCount->
            holder.itemView.findViewById<TextView>(R.id.tv_store_total_counter).text = adsCount.toString()+context.getString(R.string.store_ads_text)
        }

        holder.itemView.findViewById<LinearLayout>(R.id.ll_store_ads_button).setOnClickListener {
            context.startActivity(
                Intent(
                    context,
                    UserProfileActivity::class.java
                ).putExtra(
                    "userId",
                    data.id
                )
            )
        }

        // The initial state comes from whether a favourite id exists, and empty callbacks are
        // passed so binding fires no add or remove requests.
        if(data.favouriteId != null) holder.itemView.findViewById<BazaarFavouriteButtonView>(R.id.bfbv_stores_favourite_button).check{}
        else holder.itemView.findViewById<BazaarFavouriteButtonView>(R.id.bfbv_stores_favourite_button).uncheck(false) {}

        listeners(holder,data)
    }

    override fun getItemCount() = list.size

    /**
     * Unchecking requests removal by the favourite id and does nothing further when that id is
     * null. Checking requests an add by store id, and the non-null assertion throws if the id is
     * missing.
     */
    private fun listeners(holder: StoresViewHolder, content:StoresListData){
        val bfbv = holder.itemView.findViewById<BazaarFavouriteButtonView>(R.id.bfbv_stores_favourite_button)

        bfbv.setOnClickListener {
            if(bfbv.getIsChecked()) bfbv.uncheck(false) {
                content.favouriteId?.let {
                    storesListAdapterCommunicatorViewModel.removeStoreFromFavourites(it,content.name)
                }
            } else bfbv.check {
                storesListAdapterCommunicatorViewModel.addStoreToFavourites(content.id!!,content.name)
            }
        }

        // Tapping anywhere on the row opens the same profile screen with the same "userId" extra
        // as the ads button.
        holder.itemView.setOnClickListener {
            context.startActivity(
                Intent(
                    context,
                    UserProfileActivity::class.java
                ).putExtra(
                    "userId",
                    content.id
                )
            )
        }
    }

    /**
     * The list is cleared in place, so the caller's list passed to the constructor is emptied too,
     * and then every row is redrawn.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun clear() {
        list.clear()
        notifyDataSetChanged()
    }
}
