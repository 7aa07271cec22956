/*
 * Shows paged search results as list or gallery cards, picking one card layout for every item from
 * the adapter's view type. Each bound item goes through bind, which fills the views and records
 * the item in loadedAds by position, then hands it to listeners, which wires the clicks that lead
 * to openAd. openAd caches the visible first picture, serializes every recorded item and starts
 * AdDetailsActivity, falling back to a minimal intent when the extras are too large or building or
 * starting the full intent throws. Favourite toggles go through the communicator view model, whose
 * success LiveData, observed in init, patch favouriteId on the paged items; a top bar height
 * change re-pads item 0.
 */
package com.evvito.bazar.utils.search

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Parcel
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.entity.PriceVATTypeEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.entity.adDetails.AdDataSerializable
import com.evvito.bazar.entity.adDetails.AdDataSerializableClass
import com.evvito.bazar.entity.search.SearchResultData
import com.evvito.bazar.entity.search.SearchViewTypeEnum
import com.evvito.bazar.repository.storage.AdDetailsPreloadedImageIO
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.utils.BazaarFavouriteButtonView
import com.evvito.bazar.utils.BazaarImageViewer
import com.evvito.bazar.utils.adDetails.AdDetailsImagesDotsIndicatorDecorator
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.viewCommunicators.search.SearchResultsPagingAdapterCommunicatorViewModel

/**
 * The init block casts context to AppCompatActivity, so the adapter can only be built with an
 * activity of that type; topBarHeight is a var because the view model can replace it later, and
 * parametersHashMap is passed through untouched to the details screen.
 */
class SearchResultsPagingAdapter(private val context: Context, private val searchViewTypeEnum: SearchViewTypeEnum, private var topBarHeight: Int, private val parametersHashMap: LinkedHashMap<String, SealedAdValueData<*>>) :
    PagingDataAdapter<SearchResultData, SearchResultsPagingAdapter.SearchResultsPagingViewHolder>(
        SEARCH_RESULT_DATA_COMPARATOR
    ) {
    /**
     * Inner so each holder can read the adapter's topBarHeight, context, loadedAds and call openAd
     * and listeners directly.
     */
    inner class SearchResultsPagingViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Kept per holder so a rebind of a recycled view can remove the dots added by the previous
         * bind; without this each rebind would stack another decoration on the same gallery.
         */
        private var dotsDecoration: RecyclerView.ItemDecoration? = null
        /**
         * Kept for the same reason as dotsDecoration: the previous scroll listener, which captured
         * the previous item's data, is removed before a new one is added.
         */
        private var galleryScrollListener: RecyclerView.OnScrollListener? = null
        @SuppressLint("SetTextI18n")
        fun bind(searchResultData: SearchResultData, position: Int) {
            // Only the first item leaves room for the top bar
            if(position == 0){
                // Recycled holders can come back at another position, so the padding is set on
                // both branches rather than only for position 0.
                this@SearchResultsPagingViewHolder.itemView.setPadding(0, topBarHeight, 0, 0)
            }else{
                // Clears any top padding left over from when this recycled view showed position 0.
                this@SearchResultsPagingViewHolder.itemView.setPadding(0, 0, 0, 0)
            }

            // Overwrites the entry for this position on every bind, so the map grows as the user
            // scrolls and always holds the latest data shown at each position; openAd serializes
            // the whole map.
            loadedAds[position] = searchResultData

            itemView.findViewById<TextView>(R.id.tv_search_result_item_title).text = searchResultData.title

            // Local to this bind and captured by the scroll listener, so the flag starts false
            // again whenever the holder is rebound.
            var isGallerySwiped = false
            // Taken before any placeholder entry is added, so an ad with no pictures counts as 0
            // and gets no dots.
            var size = searchResultData.pictures.size
            // Only the layout with the horizontal gallery has this view; the other layout uses the
            // single image wrapper in the else branch.
            if(itemView.findViewById<View>(R.id.rv_search_result_item) != null) {
                itemView.findViewById<RecyclerView>(R.id.rv_search_result_item).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                var pictures = searchResultData.pictures
                if(pictures.isEmpty()) {
                    // Gives the gallery one entry so it still shows a single cell when the ad has
                    // no pictures.
                    pictures = arrayListOf("")
                } else {
                    // The picture is loaded into iv_search_result_first_item because openAd later
                    // reads this view's drawable to preload the details image.
                    BazaarImageViewer().loadImage(context, searchResultData.pictures.first(), itemView.findViewById(R.id.iv_search_result_first_item), R.drawable.ic_no_photo)
                }
                (itemView.findViewById<RecyclerView>(R.id.rv_search_result_item).adapter as? SearchImagesGalleryListAdapter)?.getCommunicatorViewModel()?.openMutableLiveData?.removeObservers(itemView.context as LifecycleOwner)
                val searchImagesGalleryListAdapter = SearchImagesGalleryListAdapter(context, pictures)
                // An open event from the gallery adapter opens this ad with its current position.
                searchImagesGalleryListAdapter.getCommunicatorViewModel().openMutableLiveData.observe((itemView.context as LifecycleOwner)) {
                    openAd(this@SearchResultsPagingViewHolder.itemView, searchResultData, position)
                }
                itemView.findViewById<RecyclerView>(R.id.rv_search_result_item).adapter = searchImagesGalleryListAdapter

                // Removes the dots added for the previous item before deciding whether this one
                // needs them.
                dotsDecoration?.let { itemView.findViewById<RecyclerView>(R.id.rv_search_result_item).removeItemDecoration(it) }
                dotsDecoration = null
                // Dots appear only for more than one picture: an ad with 3 pictures gets them, one
                // with 0 or 1 does not.
                if(size > 1) {
                    itemView.findViewById<RecyclerView>(R.id.rv_search_result_item).addItemDecoration(
                        AdDetailsImagesDotsIndicatorDecorator(
                            context,
                            context.resources.getDimensionPixelSize(R.dimen.carousel_dots_selected_radius),
                            context.resources.getDimensionPixelSize(R.dimen.carousel_dots_unselected_radius),
                            context.resources.getDimensionPixelSize(R.dimen.carousel_dots_height)
                        ).also { dotsDecoration = it }
                    )
                }

                // Removes the listener registered by the previous bind of this holder before
                // adding the new one.
                galleryScrollListener?.let { itemView.findViewById<RecyclerView>(R.id.rv_search_result_item).removeOnScrollListener(it) }
                itemView.findViewById<RecyclerView>(R.id.rv_search_result_item).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(
                        recyclerView: RecyclerView,
                        newState: Int
                    ) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Remember once the gallery has been swiped away from the first picture
                        if(!isGallerySwiped && newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Read only once scrolling has settled, so the snapped page is the
                            // first visible item.
                            val pos = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                            // Counts as a swipe only when the gallery rests on a picture other
                            // than the first: with 3 pictures, settling on index 1 or 2 sets the
                            // flag, index 0 does not; once set, later idle states are ignored.
                            if(pos > 0 && pos < searchResultData.pictures.size) {
                                isGallerySwiped = true
                                // Forces the item decorations, including the dots, to redraw for
                                // the new state.
                                recyclerView.invalidateItemDecorations()
                            }
                        }
                    }
                }.also { galleryScrollListener = it })
                // attachToRecyclerView throws IllegalStateException when an OnFlingListener is
                // already set, so a recycled gallery that already has its snap helper is left as
                // it is.
                if (itemView.findViewById<RecyclerView>(R.id.rv_search_result_item).onFlingListener == null){
                    PagerSnapHelper().attachToRecyclerView(itemView.findViewById(R.id.rv_search_result_item))
                }
            } else {
                val layoutFromCode = itemView.findViewById<FrameLayout>(R.id.fl_image_wrapper)
                // The image view is rebuilt on every bind; openAd reads child 0 of this wrapper as
                // an ImageView, so it must stay the only child.
                layoutFromCode.removeAllViews()
                val viewFromCode = ImageView(context)
                viewFromCode.setBackgroundResource(R.drawable.background_squircle_gray_9)
                val frameLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                viewFromCode.layoutParams = frameLayoutParams
                layoutFromCode.addView(viewFromCode)
                // The load is queued on the wrapper's UI-thread queue, so it runs after the
                // current bind has finished adding the new view.
                layoutFromCode.post {
                    BazaarImageViewer().loadImage(itemView.context, if(searchResultData.pictures.isNotEmpty()) searchResultData.pictures.first() else "", viewFromCode, R.drawable.ic_no_photo)
                }
                // In this layout the image itself opens the ad, because there is no gallery to
                // forward taps.
                viewFromCode.setOnClickListener {
                    openAd(this@SearchResultsPagingViewHolder.itemView, searchResultData, position)
                }
            }

            itemView.findViewById<TextView>(R.id.tv_search_result_item_title).text = searchResultData.title
            // Every visibility here is set on both branches because recycled views keep whatever
            // the previous item left.
            itemView.findViewById<TextView>(R.id.tv_search_result_item_is_urgent).visibility = if(!searchResultData.isUrgent) View.GONE else View.VISIBLE
            val priceView = itemView.findViewById<TextView>(R.id.tv_search_result_item_price)
            if(searchResultData.currentPrice != null) {
                priceView.text = searchResultData.currentPrice
                priceView.visibility = View.VISIBLE
            } else {
                priceView.visibility = View.GONE
            }
            val oldPriceView = itemView.findViewById<TextView>(R.id.tv_search_result_item_old_price)
            if(searchResultData.previousPrice != null) {
                // Assigning rather than or-ing replaces all paint flags with strike-through alone.
                oldPriceView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                oldPriceView.text = searchResultData.previousPrice
                oldPriceView.visibility = View.VISIBLE
            } else {
                oldPriceView.visibility = View.GONE
            }
            val priceVatTypeView = itemView.findViewById<TextView>(R.id.tv_search_result_item_price_vat_type)
            if(searchResultData.currentPriceVATType != null) {
                priceVatTypeView.visibility = View.VISIBLE
                // Maps the VAT type to a code: VAT_NOT_CHARGED gives 1 and the "not charged" text,
                // VAT_INCLUDED gives 2 and the "included" text, any other non-null type gives -1
                // and the "excluded" text.
                val priceVatOption = searchResultData.currentPriceVATType?.let {
                    when (it) {
                        PriceVATTypeEnum.VAT_NOT_CHARGED -> 1
                        PriceVATTypeEnum.VAT_INCLUDED -> 2
                        else -> -1
                    }
                } ?: -1

                priceVatTypeView.text = when (priceVatOption) {
                    1 -> this@SearchResultsPagingViewHolder.itemView.context.getString(R.string.price_vat_not_charged)
                    2 -> this@SearchResultsPagingViewHolder.itemView.context.getString(R.string.price_vat_included)
                    else -> this@SearchResultsPagingViewHolder.itemView.context.getString(R.string.price_vat_excluded)
                }
            } else {
                priceVatTypeView.visibility = View.GONE
            }

            // The discount badge is filled only in gallery mode and only when the layout holds
            // both the amount and the percentage views.
            if(searchViewTypeEnum == SearchViewTypeEnum.GALLERY) {
                if(itemView.findViewById<View>(R.id.tv_search_result_item_discount_amount) != null &&
                    itemView.findViewById<View>(R.id.tv_search_result_item_discount_percentage) != null
                ) {
                    if(searchResultData.fridayBazaarPercentageDiscount != null) {
                        val amountView = itemView.findViewById<TextView>(R.id.tv_search_result_item_discount_amount)
                        // The amount view shows the bare number, for example 20 becomes "20", and
                        // the separate percentage view is shown beside it.
                        amountView.text = searchResultData.fridayBazaarPercentageDiscount.toString()
                        amountView.visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_search_result_item_discount_percentage).visibility =
                            View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_search_result_item_discount_amount).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_search_result_item_discount_percentage).visibility = View.GONE
                    }
                }
            }

            // With an address the text is the address, a comma and a space, then the short date;
            // without one it is the short date alone.
            itemView.findViewById<TextView>(R.id.tv_search_result_item_location_and_date).text =
                if(searchResultData.address != null) {
                    "${searchResultData.address}, ${searchResultData.sortedAtDateShortString}"
                } else {
                    searchResultData.sortedAtDateShortString
                }
            val promotedView = itemView.findViewById<LinearLayout>(R.id.ll_search_result_item_is_promoted)
            if(!searchResultData.isPromoted) {
                promotedView.visibility = View.GONE
            } else {
                promotedView.visibility = View.VISIBLE
            }

            val favouriteView = itemView.findViewById<BazaarFavouriteButtonView>(R.id.bfbv_favourite_ad)
            if(searchResultData.favouriteId != null) {
                // Empty callbacks set the button state for display only, without the view-model
                // calls that a user click makes in listeners.
                favouriteView.check {}
            } else {
                favouriteView.uncheck {}
            }

            // The parameter row is rebuilt from scratch in a new LinearLayout, one inflated item
            // per entry showing key, the colon string and value; layouts without the scroll view
            // skip it.
            if(searchResultData.parameters.isNotEmpty() && itemView.findViewById<View>(R.id.hsv_search_result_item_parameters) != null) {
                val container = itemView.findViewById<HorizontalScrollView>(R.id.hsv_search_result_item_parameters)
                container.removeAllViews()
                val parametersLinearLayout = LinearLayout(context)
                container.addView(parametersLinearLayout)
                searchResultData.parameters.entries.forEach { parameter ->
                    val adParameterListItemView = (itemView.context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                    ) as LayoutInflater).inflate(
                        R.layout.search_ad_parameters_list_item,
                        parametersLinearLayout,
                        false
                    )
                    adParameterListItemView.findViewById<TextView>(R.id.tv_search_ad_parameter_value).text =
                        parameter.key + itemView.context.getString(R.string.colon) + parameter.value
                    parametersLinearLayout.addView(adParameterListItemView)
                }
            } else {
                // The nullable lookup clears old parameters from a recycled view when this ad has
                // none, and does nothing in layouts without the view.
                itemView.findViewById<HorizontalScrollView?>(R.id.hsv_search_result_item_parameters)?.removeAllViews()
            }

            // Listeners are attached after the views are filled, so every click handler captures
            // this item's data and position.
            listeners(itemView, position, searchResultData)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchResultsPagingViewHolder {
        // The card layout depends only on searchViewTypeEnum: LIST gives the list item, any other
        // value the gallery item; viewType is not used.
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(if(searchViewTypeEnum == SearchViewTypeEnum.LIST) R.layout.search_result_list_item else R.layout.search_result_gallery_item, parent, false)
        return SearchResultsPagingViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SearchResultsPagingViewHolder, position: Int) {
        // getItem returns null for placeholders, and such a holder is left with whatever it showed
        // before; getItem also lets paging load more near this position.
        val searchResultItem = getItem(position)
        if (searchResultItem != null) {
            holder.bind(searchResultItem, position)
        }
    }

    /**
     * Layouts with cl_search_result_item make the whole card open the ad; otherwise each listed
     * view gets its own click handler.
     */
    private fun listeners(itemView: View, adapterPosition: Int, searchResultData: SearchResultData){
        if(itemView.findViewById<ConstraintLayout>(R.id.cl_search_result_item) != null) {
            itemView.findViewById<ConstraintLayout>(R.id.cl_search_result_item).setOnClickListener {
                openAd(itemView, searchResultData, adapterPosition)
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_search_result_item_title).setOnClickListener {
                openAd(itemView, searchResultData, adapterPosition)
            }
            itemView.findViewById<FlexboxLayout>(R.id.fl2_prices_wrapper).setOnClickListener {
                openAd(itemView, searchResultData, adapterPosition)
            }
            itemView.findViewById<TextView>(R.id.tv_search_result_item_is_urgent).setOnClickListener {
                openAd(itemView, searchResultData, adapterPosition)
            }
            itemView.findViewById<TextView>(R.id.tv_search_result_item_location_and_date).setOnClickListener {
                openAd(itemView, searchResultData, adapterPosition)
            }
            itemView.findViewById<LinearLayout>(R.id.ll_search_result_item_is_promoted).setOnClickListener {
                openAd(itemView, searchResultData, adapterPosition)
            }
        }

        val favouriteView = itemView.findViewById<BazaarFavouriteButtonView>(R.id.bfbv_favourite_ad)
        // Toggles on the button's current state: a checked button unchecks and removes by the
        // favouriteId read at click time, skipping the call when it is null; an unchecked button
        // checks and adds by the ad id. The results return through the LiveData observed in init.
        favouriteView.setOnClickListener {
            val favouriteId = searchResultData.favouriteId
            if(favouriteView.getIsChecked()) {
                favouriteView.uncheck(false) {
                    favouriteId?.let { searchResultsPagingAdapterCommunicatorViewModel.removeAdFromFavourites(it) }
                }
            } else {
                favouriteView.check {
                    searchResultsPagingAdapterCommunicatorViewModel.addAdToFavourites(searchResultData.id)
                }
            }
        }
    }

    internal fun openAd(itemView: View, searchResultData: SearchResultData, adapterPosition: Int) {
        // A bitmap is cached only when the ad has pictures; the preference stores the first
        // picture's URL so the details screen can tell which picture the cached bitmap belongs to.
        if (searchResultData.pictures.isNotEmpty()) {
            if(itemView.findViewById<View>(R.id.rv_search_result_item) === null) {
                // Relies on bind having put exactly one ImageView into the wrapper.
                val shownImage = (itemView.findViewById<FrameLayout>(R.id.fl_image_wrapper)).getChildAt(0) as ImageView
                val drawable = shownImage.drawable
                // Only bitmap drawables can be written; any other drawable type, such as a
                // placeholder that is not a bitmap, skips the cache.
                if(drawable is BitmapDrawable) {
                    val bitmap = drawable.bitmap
                    bitmap?.let {
                        adDetailsPreloadedImageIO.write(it)
                        storageIO.editSharedPreferencesString(
                            "com.evvito.bazar.adDetailsPreloadedImageName",
                            searchResultData.pictures.first()
                        )
                    }
                }
            } else {
                val shownImage = itemView.findViewById<ImageView>(R.id.iv_search_result_first_item)
                val drawable = shownImage.drawable
                if(drawable is BitmapDrawable) {
                    val bitmap = drawable.bitmap
                    bitmap?.let {
                        adDetailsPreloadedImageIO.write(it)
                        storageIO.editSharedPreferencesString(
                            "com.evvito.bazar.adDetailsPreloadedImageName",
                            searchResultData.pictures.first()
                        )
                    }
                }
            }
        }

        // Copies every recorded item into its serializable form, keeping the position keys and
        // their insertion order.
        val loadedAdsSerialized = linkedMapOf<Int, AdDataSerializable>()
        loadedAds.forEach {
            loadedAdsSerialized[it.key] = AdDataSerializable(
                it.value.id,
                it.value.status,
                it.value.title,
                it.value.pictures,
                it.value.currentPrice,
                it.value.currentPriceVATType,
                it.value.previousPrice,
                it.value.priceStatus,
                it.value.sortedAtDateLongString,
                it.value.isPromoted,
                it.value.favouriteId,
                it.value.fridayBazaarPercentageDiscount,
                it.value.isImportedAd,
                it.value.jobExternalId,
                it.value.adUrl,
                it.value.userId,
                it.value.phoneHash,
                it.value.categoryId,
                it.value.parameters
            )
        }

        // Reported before the launch, so it runs on both the normal and the fallback path.
        searchResultsPagingAdapterCommunicatorViewModel.adOpened()

        try {
            val intent = Intent(context, AdDetailsActivity::class.java)
            intent.putExtra("adId", searchResultData.id)
            intent.putExtra("adIdPosition", adapterPosition)
            intent.putExtra("sourceType", "search")
            intent.putExtra("parametersHashMap", SealedAdValueDataClass(parametersHashMap))
            intent.putExtra("loadedAds", AdDataSerializableClass(loadedAdsSerialized))

            // Writes the extras into a parcel to measure them; the size is divided by 1000 to give
            // kilobytes, so 900,000 bytes gives 900 and is rejected, while 500,000 gives 500 and
            // passes. The limit keeps the extras under the binder transaction buffer of about 1
            // MB.
            val parcel = Parcel.obtain()
            parcel.writeBundle(intent.extras)
            val bytes: Int = parcel.dataSize()
            val k: Double = bytes.toDouble() / 1000
            // Recycled before the check, so the parcel goes back to the pool even when the size
            // exception is thrown.
            parcel.recycle()
            if(k > 800) {
                throw Exception("The transaction was too large")
            }

            context.startActivity(intent)
        } catch (exception: Exception){
            Log.d("DEV_LOG", "SearchResultsPagingAdapter O32 e : $exception")

            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("app_error_code", "O32")
            crashlytics.setCustomKey("position", adapterPosition)
            crashlytics.setCustomKey("size", loadedAdsSerialized.size.toString())
            crashlytics.setCustomKey("ad_id", searchResultData.id.toString())
            crashlytics.setCustomKey("ad_id", searchResultData.id.toString())
            crashlytics.log("parametersHashMap : $parametersHashMap")
            crashlytics.recordException(exception)

            val intent = Intent(context, AdDetailsActivity::class.java)
            intent.putExtra("adId", searchResultData.id)
            intent.putExtra("sourceType", "search-basic")
            context.startActivity(intent)
        }
    }

    /**
     * Created by the adapter itself and exposed through getCommunicatorViewModel. It is declared
     * above init, and Kotlin initializes in text order, so the observers in init find it already
     * set.
     */
    private val searchResultsPagingAdapterCommunicatorViewModel: SearchResultsPagingAdapterCommunicatorViewModel = SearchResultsPagingAdapterCommunicatorViewModel()

    /**
     * Maps adapter position to the last data bound or injected there; written by bind and
     * defineLoadedAdsDataViaBroadcastReceiver, read only by openAd.
     */
    private val loadedAds = linkedMapOf<Int, SearchResultData>()

    private val adDetailsPreloadedImageIO = AdDetailsPreloadedImageIO(context)
    private val storageIO: StorageIO = StorageIO(context)

    init {
        // On a successful removal, clears favouriteId on every loaded item holding that id. peek
        // is used for the comparison so scanning does not trigger page loads. The item is changed
        // in place without a notify, so visible cards keep the state the click already gave them.
        this@SearchResultsPagingAdapter.searchResultsPagingAdapterCommunicatorViewModel.removeAdFromFavouritesSuccessMutableLiveData.observe(context as AppCompatActivity) { favouriteId ->
            if(favouriteId != null) {
                for (i in 0..<itemCount) {
                    if (this@SearchResultsPagingAdapter.peek(i)?.favouriteId == favouriteId) {
                        this@SearchResultsPagingAdapter.getItem(i)?.favouriteId = null
                    }
                }
            }
        }

        // pair.first is matched against the ad id and pair.second becomes that ad's favouriteId,
        // which a later unfavourite click then sends for removal.
        this@SearchResultsPagingAdapter.searchResultsPagingAdapterCommunicatorViewModel.addAdToFavouritesSuccessMutableLiveData.observe(
            context as AppCompatActivity
        ) { pair ->
            for (i in 0..<itemCount) {
                if (this@SearchResultsPagingAdapter.peek(i)?.id == pair.first) {
                    this@SearchResultsPagingAdapter.getItem(i)?.favouriteId = pair.second
                }
            }
        }

        // Stores the new height and rebinds item 0, the only item whose padding uses it.
        this@SearchResultsPagingAdapter.searchResultsPagingAdapterCommunicatorViewModel.changeTopBarHeightMutableLiveData.observe(context as AppCompatActivity) { newHeight ->
            topBarHeight = newHeight
            this@SearchResultsPagingAdapter.notifyItemChanged(0)
        }
    }

    /**
     * Lets the host screen reach the same instance whose LiveData this adapter observes.
     */
    fun getCommunicatorViewModel(): SearchResultsPagingAdapterCommunicatorViewModel {
        return searchResultsPagingAdapterCommunicatorViewModel
    }

    companion object {
        /**
         * Items are the same ad when their ids match; contents are compared field by field over
         * what the card shows, so any change to a shown field under the same id rebinds that card.
         */
        private val SEARCH_RESULT_DATA_COMPARATOR = object : DiffUtil.ItemCallback<SearchResultData>() {
            override fun areItemsTheSame(
                oldItem: SearchResultData,
                newItem: SearchResultData
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: SearchResultData,
                newItem: SearchResultData
            ): Boolean {
                // Contents are judged by the id and the fields shown in the item, so a change
                // under the same id rebinds it.
                return oldItem.id == newItem.id &&
                    oldItem.title == newItem.title &&
                    oldItem.isUrgent == newItem.isUrgent &&
                    oldItem.currentPrice == newItem.currentPrice &&
                    oldItem.previousPrice == newItem.previousPrice &&
                    oldItem.currentPriceVATType == newItem.currentPriceVATType &&
                    oldItem.fridayBazaarPercentageDiscount == newItem.fridayBazaarPercentageDiscount &&
                    oldItem.address == newItem.address &&
                    oldItem.sortedAtDateShortString == newItem.sortedAtDateShortString &&
                    oldItem.isPromoted == newItem.isPromoted &&
                    oldItem.favouriteId == newItem.favouriteId &&
                    oldItem.pictures == newItem.pictures &&
                    oldItem.parameters == newItem.parameters
            }
        }
    }

    /**
     * Replaces the data recorded for a position without notifying the adapter, so only what openAd
     * serializes next changes, not the card on screen.
     */
    fun defineLoadedAdsDataViaBroadcastReceiver(chosenPosition: Int, newSearchResultData: SearchResultData) {
        loadedAds[chosenPosition] = newSearchResultData
    }
}
