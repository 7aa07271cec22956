/*
 * Renders each ad in the list as one full detail page inside a RecyclerView, and picks the blocks
 * to show from the ad's status, owner, job id and phone data. A full bind draws what the ad object
 * already holds and puts skeleton loaders where later data will go. The host then calls
 * loadSecondaryContent, loadSimilarAds and loadUserAds. Each stores its data on the list item and
 * triggers a partial rebind with a string payload, which swaps the loaders for real content.
 * Clicks change no data here: they go to the shared communicator view model, and the host reports
 * results back through the successful* methods, which update the list and rebind with a payload.
 */
package com.evvito.bazar.utils.adDetails

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.imageview.ShapeableImageView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.GoogleAnalyticsEventEnum
import com.evvito.bazar.entity.PriceVATTypeEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.entity.adDetails.AdDataSerializable
import com.evvito.bazar.entity.adDetails.SecondaryContentSerializable
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.BazaarFavouriteButtonView
import com.evvito.bazar.utils.BazaarImageViewer
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.utils.FirebaseUtilities
import com.evvito.bazar.utils.GenericAdsListAdapter
import com.evvito.bazar.utils.GenericCategoriesListAdapter
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.GenericWebViewActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.view.adDetails.AdDetailsGoogleMapsLocationActivity
import com.evvito.bazar.view.adUpsert.AdCreateActivity
import com.evvito.bazar.view.categories.CategoriesActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.search.SearchActivity
import com.evvito.bazar.view.userProfile.UserProfileActivity
import com.evvito.bazar.viewCommunicators.adDetails.AdDetailsAdapterCommunicatorViewModel
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

/**
 * Holds the ads by reference. addNewElements and the load and successful* methods change this list
 * and the objects in it, so click listeners that captured an item while binding read the latest
 * favouriteId, secondaryContent and similar fields when they fire. categoryTreeRoot may be null:
 * the category strip then never shows, and the inactive-ad footer lists no category names.
 */
class AdDetailsAdapter(
    val context: Context,
    private val list: ArrayList<AdDataSerializable>,
    private val categoryTreeRoot: CategoryTreeSerializable?,
) : RecyclerView.Adapter<AdDetailsAdapter.AdDetailsAdapterViewHolder>() {

    /**
     * Plain holder with no cached views: every bind looks views up by id through itemView, so each
     * build step works on the page this holder now shows.
     */
    class AdDetailsAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Single channel to the host, which observes this object: every click, gallery request,
     * favourite change and swipe lock passes through it. communicatorViewModel returns this same
     * instance.
     */
    val adDetailsAdapterCommunicatorViewModel = AdDetailsAdapterCommunicatorViewModel()

    private val genericViewAnimations = GenericViewAnimations()

    private val firebaseUtilities = FirebaseUtilities()


    /**
     * Filled once in init from the slug stored in R.string.categories_work; stays null when no
     * category tree is given.
     */
    private var workCategoryId: Int? = null

    /**
     * Read once when the adapter is built. A login made while this adapter lives is not seen by
     * the report and message buttons until a new adapter is created.
     */
    private var isLoggedIn = false
    private val currentUserIO : CurrentUserIO

    /**
     * workCategoryId needs the tree, so it is resolved only when categoryTreeRoot is present. The
     * login flag and the user store both read files under filesDir.
     */
    init {
        categoryTreeRoot?.let {
            workCategoryId = categoryTreeRoot.findIdBySlug(context.getString(R.string.categories_work))
        }
        this.isLoggedIn = LoginTokenIO(context.filesDir).isLoggedIn()
        currentUserIO = CurrentUserIO(context.filesDir)
    }

    /**
     * Every page uses the same layout and a single view type. A recycled holder can therefore come
     * from any other ad, and each build step must set visibility and listeners, not only add them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdDetailsAdapterViewHolder {
        val inflater = LayoutInflater.from(context)

        val inflatedView = inflater.inflate(R.layout.ad_details_list_item, parent, false)

        return AdDetailsAdapterViewHolder(inflatedView)
    }

    /**
     * Full bind. buildSecondaryOnLoadSetup runs last and resets the secondary areas to their
     * loading state. The data for those areas arrives later through payload rebinds, not from this
     * call.
     */
    override fun onBindViewHolder(holder: AdDetailsAdapterViewHolder, position: Int) {
        val adDataSerializable = list[position]

        val itemView = holder.itemView

        buildTopNavigation(itemView, adDataSerializable)
        buildImages(itemView, adDataSerializable)
        buildBasicTextsAndButtons(itemView, adDataSerializable)
        buildFridayBazaar(itemView, adDataSerializable)

        // isInitialLoad is true here. An ad without parameters therefore shows the parameter
        // loader, and buildSecondaryContent gets a second chance to fill it.
        buildParameters(itemView, true, adDataSerializable.parameters)
        buildSearchBar(itemView, adDataSerializable)
        buildCategories(itemView, adDataSerializable)
        buildFavourites(itemView, adDataSerializable)
        buildReportContent(itemView, adDataSerializable)
        buildBottomNavigation(itemView, adDataSerializable)

        buildSecondaryOnLoadSetup(itemView, adDataSerializable)
    }

    /**
     * Partial bind. Several payloads can arrive merged into one list, so each token is checked on
     * its own and more than one branch can run. An empty payload list means a plain
     * notifyItemChanged, which super turns into the full two-argument bind.
     */
    override fun onBindViewHolder(holder: AdDetailsAdapterViewHolder, position: Int, payloads: MutableList<Any>) {
        val itemView = holder.itemView

        if (!payloads.isNullOrEmpty()) {
            if (payloads.contains(AD_ADDED_TO_FAVOURITES)) {
                val adDetailsFavouriteIcon: ImageView = itemView.findViewById(R.id.iv_ad_details_favourite_heart)
                adDetailsFavouriteIcon.visibility = View.VISIBLE

                // Two chained scale animations: the second starts when the first ends. Only after
                // both does the heart hide again and page swiping resume, since the favourite
                // click locked it.
                animateHeartIcon(adDetailsFavouriteIcon, R.anim.heart_icon_scaling_stage_1) {
                    animateHeartIcon(adDetailsFavouriteIcon, R.anim.heart_icon_scaling_stage_2) {
                        adDetailsFavouriteIcon.visibility = View.GONE
                        adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(true)
                    }
                }
            }

            // These results need no visual change here because the button already animated on
            // click. Only the swipe lock set by that click is released.
            if (payloads.contains(AD_REMOVED_FROM_FAVOURITES) || payloads.contains(USER_ADDED_TO_FAVOURITES) || payloads.contains(USER_REMOVED_FROM_FAVOURITES)) {
                adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(true)
            }

            // loadSecondaryContent sets secondaryContent just before sending this payload, so it
            // is normally non-null. If it is null, the loaders stay on screen.
            if (payloads.contains(LOAD_SECONDARY_CONTENT)) {
                list[position].secondaryContent?.let {
                    buildSecondaryContent(itemView, it)
                }
            }

            // Shows the promoted badge once successfulPromotion has put the chosen service into
            // appliedServices. The isPromoted value used by the full bind is not checked again.
            if (payloads.contains(SUCCESSFUL_PROMOTION)) {
                list[position].secondaryContent?.let {
                    if (it.appliedServices != null) {
                        val ad_details_is_promoted: LinearLayout = itemView.findViewById(R.id.ll_ad_details_is_promoted)
                        ad_details_is_promoted.visibility = LinearLayout.VISIBLE
                    }
                }
            }

            if (payloads.contains(LOAD_SIMILAR_ADS)) {
                list[position].similarAds?.let {
                    buildSimilarAds(itemView, it)
                }
            }

            if (payloads.contains(LOAD_USER_ADS)) {
                list[position].userAds?.let {
                    buildUserAds(itemView, it)
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Same object as adDetailsAdapterCommunicatorViewModel, exposed for hosts that read it under
     * this name.
     */
    public val communicatorViewModel: AdDetailsAdapterCommunicatorViewModel get() {
        return adDetailsAdapterCommunicatorViewModel
    }


    /**
     * Hidden for REFUSED ads. For all other statuses, each bind resets the page scroll to the top,
     * installs a scroll listener that switches the top bar style, and wires the back and share
     * buttons.
     */
    private fun buildTopNavigation(currentView: View, adDataSerializable: AdDataSerializable) {
        val ad_details_top_navigation: ConstraintLayout = currentView.findViewById(R.id.cl_ad_details_top_navigation)

        if (adDataSerializable.status == AdDataStatusEnum.REFUSED) {
            ad_details_top_navigation.visibility = View.GONE

            return
        }

        // Set visible explicitly because a recycled holder may have shown a REFUSED page before.
        ad_details_top_navigation.visibility = View.VISIBLE

        val ad_details_content_wrapper: NestedScrollView = currentView.findViewById(R.id.nsv_ad_details_content_wrapper)
        // A recycled holder keeps the scroll offset of the ad it showed before, so the new ad is
        // scrolled back to the top.
        ad_details_content_wrapper.scrollTo(0, 0)

        val ad_details_top_navigation_back_button: LinearLayout = currentView.findViewById(R.id.ll_ad_details_top_navigation_back_button)

        val displayMetrics = context.resources.displayMetrics
        val topNavigationScrollTopLimit = 100
        // 100 dp converted to pixels for this screen; at density 2.0 this is 200 px, at 3.0 it is
        // 300 px.
        val pixelsForTopNavigationScrollTopLimit =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topNavigationScrollTopLimit.toFloat(), displayMetrics).toInt()
        // Local to this bind and captured by the listener, so each bind starts in the compressed
        // state. The flag makes the expand and compress animations run once per crossing instead
        // of on every scroll event.
        var advancedScrolling = false

        ad_details_content_wrapper.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            val scrolledDistance = ad_details_content_wrapper.scrollY

            // Scrolling down past the limit expands the bar, and scrolling back above it
            // compresses it. With a 200 px limit, scrollY 201 expands once and further scrolling
            // does nothing; 199 compresses. Exactly 200 matches neither branch and keeps the
            // current state.
            if (scrolledDistance > pixelsForTopNavigationScrollTopLimit && !advancedScrolling) {
                advancedScrolling = true
                topNavigationExpandContent(currentView)
            } else if (scrolledDistance < pixelsForTopNavigationScrollTopLimit && advancedScrolling) {
                advancedScrolling = false
                topNavigationCompressContent(currentView)
            }
        })

        // Back is passed to the host, not handled here.
        ad_details_top_navigation_back_button.setOnClickListener {
            adDetailsAdapterCommunicatorViewModel.triggerBackPress()
        }

        // Only ACTIVE ads get a share handler. For WAITING, ARCHIVED and PENDING_PAYMENT,
        // buildBasicTextsAndButtons hides the whole button group.
        if (adDataSerializable.status == AdDataStatusEnum.ACTIVE) {
            val ad_details_top_navigation_share_button: ImageView = currentView.findViewById(R.id.iv_ad_details_top_navigation_share_button)
            ad_details_top_navigation_share_button.setOnClickListener {
                // Builds a plain-text ACTION_SEND with the ad title in the subject and a fixed
                // site address followed by adUrl in the text, shown through the system chooser.
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, "Classifieds.example - ${adDataSerializable.title}") // Subject for email
                    putExtra(Intent.EXTRA_TEXT, "https://classifieds.example${adDataSerializable.adUrl}") // The text to be shared
                }
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.active_ad_details_share)))
                // The button is disabled for 1500 ms after the chooser opens, so repeated taps
                // cannot stack several choosers.
                it.isEnabled = false

                // re-enable the share button after a short delay, on the main thread
                val shareTimer = Timer()
                // TimerTask.run executes on the Timer's own background thread, so the re-enable is
                // posted to the main executor, because views may only be touched on the main
                // thread. cancel then ends that thread, since the timer is used only once.
                shareTimer.schedule(object : TimerTask() {
                    override fun run() {
                        ContextCompat.getMainExecutor(context).execute {
                            it.isEnabled = true
                        }
                        shareTimer.cancel()
                    }
                }, 1500)
            }
        }
    }

    /**
     * Runs when the page scrolls past the limit. It fades the top bar background from transparent
     * to white, reveals the title, and animates the back, share and favourite buttons into their
     * scrolled style.
     */
    private fun topNavigationExpandContent(currentView: View) {
        val ad_details_top_navigation_wrapper: ConstraintLayout = currentView.findViewById(R.id.cl_ad_details_top_navigation)
        genericViewAnimations.colorAnimation(context, R.color.transparent_100_pct_white, R.color.white, ad_details_top_navigation_wrapper)

        val ad_details_top_navigation_title: TextView = currentView.findViewById(R.id.tv_ad_details_top_navigation_title)
        genericViewAnimations.animateTopHeaderTitle(ad_details_top_navigation_title, true)

        val ad_details_top_navigation_share_and_favourite_buttons: LinearLayout = currentView.findViewById(R.id.ll_ad_details_top_navigation_right_wrapper)
        genericViewAnimations.animateShareAndFavouriteButton(true, ad_details_top_navigation_share_and_favourite_buttons)

        val ad_details_top_navigation_back_button: LinearLayout = currentView.findViewById(R.id.ll_ad_details_top_navigation_back_button)
        genericViewAnimations.animateBackButton(true, ad_details_top_navigation_back_button)

        val ad_details_top_navigation_ad_favourite_status: BazaarFavouriteButtonView = currentView.findViewById(R.id.bfbv_ad_details_top_navigation_ad_favourite_status)
        genericViewAnimations.animateFavouritesButton(context, ad_details_top_navigation_ad_favourite_status, R.anim.add_to_favourites_scale_down)
    }

    /**
     * Mirror of topNavigationExpandContent: the opposite colours, the title hidden, and the
     * scale-up favourite animation, run when the page scrolls back above the limit.
     */
    private fun topNavigationCompressContent(currentView: View) {
        val ad_details_top_navigation_wrapper: ConstraintLayout = currentView.findViewById(R.id.cl_ad_details_top_navigation)
        genericViewAnimations.colorAnimation(context, R.color.white, R.color.transparent_100_pct_white, ad_details_top_navigation_wrapper)

        val ad_details_top_navigation_title: TextView = currentView.findViewById(R.id.tv_ad_details_top_navigation_title)
        genericViewAnimations.animateTopHeaderTitle(ad_details_top_navigation_title, false)

        val ad_details_top_navigation_share_and_favourite_buttons: LinearLayout = currentView.findViewById(R.id.ll_ad_details_top_navigation_right_wrapper)
        genericViewAnimations.animateShareAndFavouriteButton(false, ad_details_top_navigation_share_and_favourite_buttons)

        val ad_details_top_navigation_back_button: LinearLayout = currentView.findViewById(R.id.ll_ad_details_top_navigation_back_button)
        genericViewAnimations.animateBackButton(false, ad_details_top_navigation_back_button)

        val ad_details_top_navigation_ad_favourite_status: BazaarFavouriteButtonView = currentView.findViewById(R.id.bfbv_ad_details_top_navigation_ad_favourite_status)
        genericViewAnimations.animateFavouritesButton(context, ad_details_top_navigation_ad_favourite_status, R.anim.add_to_favourites_scale_up)
    }

    /**
     * Chooses between a swipeable carousel for ACTIVE ads and a single dimmed picture for WAITING,
     * ARCHIVED and PENDING_PAYMENT ads. REFUSED hides the whole image area.
     */
    private fun buildImages(currentView: View, adDataSerializable: AdDataSerializable) {
        val cl_ad_details_images_wrapper: ConstraintLayout = currentView.findViewById(R.id.cl_ad_details_images_wrapper)

        if (adDataSerializable.status == AdDataStatusEnum.REFUSED){
            cl_ad_details_images_wrapper.visibility = View.GONE

            return
        }

        cl_ad_details_images_wrapper.visibility = View.VISIBLE

        val ad_details_active_ad_images_wrapper: ConstraintLayout = currentView.findViewById(R.id.cl_ad_details_active_ad_images_wrapper)
        val ad_details_inactive_ad_images_wrapper: ConstraintLayout = currentView.findViewById(R.id.cl_ad_details_inactive_ad_images_wrapper)



        val numberOfImages = adDataSerializable.pictures.size

        if (AdDataStatusEnum.ACTIVE == adDataSerializable.status) {
            ad_details_active_ad_images_wrapper.visibility = View.VISIBLE
            ad_details_inactive_ad_images_wrapper.visibility = View.GONE


            val adDetailsImages: RecyclerView = currentView.findViewById(R.id.rv_ad_details_images)
            val ad_details_image_counter_and_ad_favourite_status: LinearLayout = currentView.findViewById(R.id.ll_ad_details_image_counter_and_ad_favourite_status)
            val ad_details_image_counter: TextView = currentView.findViewById(R.id.tv_ad_details_image_counter)

            ad_details_image_counter_and_ad_favourite_status.visibility = View.VISIBLE
            // Starts at the first image; with five pictures it reads one, separator, five. The
            // scroll listener below updates the first number.
            ad_details_image_counter.text = context.getString(R.string.number_one) + context.getString(R.string.forward_slash) + numberOfImages

            // Holders are recycled, so the previous ad's listeners and decorations must go before
            // new ones are added. PagerSnapHelper.attachToRecyclerView throws
            // IllegalStateException when the RecyclerView already has an OnFlingListener, and the
            // previous bind's snap helper left one behind.
            adDetailsImages.onFlingListener = null
            adDetailsImages.clearOnScrollListeners()
            while (adDetailsImages.itemDecorationCount > 0) {
                adDetailsImages.removeItemDecorationAt(0)
            }


            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(adDetailsImages)

            // Horizontal layout, which the snap helper turns into a carousel of one image per
            // page.
            adDetailsImages.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)


            // Ads with a jobExternalId show no pictures. The counter is hidden, the adapter and
            // touch listener are cleared, and the method stops before any image setup.
            adDataSerializable.jobExternalId?.let {
                ad_details_image_counter_and_ad_favourite_status.visibility = View.GONE
                adDetailsImages.adapter = null
                adDetailsImages.setOnTouchListener(null)

                return
            }


            if (numberOfImages > 0) {
                ad_details_image_counter.alpha = 1f

                adDetailsImages.adapter = AdDetailsImagesListAdapter(context, adDataSerializable.pictures, )

                // Dots indicator drawn as an item decoration. The removal loop above clears it on
                // the next bind, so dots never stack.
                adDetailsImages.addItemDecoration(AdDetailsImagesDotsIndicatorDecorator(context, context.resources.getDimensionPixelSize(R.dimen.carousel_dots_selected_radius), context.resources.getDimensionPixelSize(R.dimen.carousel_dots_unselected_radius), context.resources.getDimensionPixelSize(R.dimen.carousel_dots_height), true))

                // keep the image counter in sync with the visible image
                adDetailsImages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)

                        // The counter updates only when scrolling settles, after the snap helper
                        // has centred one page; settling on index 2 of 5 pictures shows 3,
                        // separator, 5. NO_POSITION appears when no item is laid out and is
                        // ignored.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val currentPosition = (adDetailsImages.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                            if (currentPosition != RecyclerView.NO_POSITION) {
                                ad_details_image_counter.text = (currentPosition + 1).toString() + context.getString(R.string.forward_slash) + numberOfImages
                            }
                        }
                    }
                })

                var startX = 0f
                var startY = 0f

                // Tells a tap from a swipe. On touch down, swiping between ad pages is locked, so
                // a horizontal drag moves the carousel and not the outer pager; on up or cancel it
                // is always unlocked. Returning false leaves the events to the RecyclerView's own
                // scrolling.
                adDetailsImages.setOnTouchListener { v, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(false)

                            startX = event.x
                            startY = event.y
                        }
                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL -> {
                            val endX = event.x
                            val endY = event.y

                            val deltaX = abs(endX - startX)
                            val deltaY = abs(endY - startY)

                            // A tap is a move under 50 px on both axes, for example 12 px across
                            // and 30 px down. The gallery opens at the image under the finger, or
                            // at index 0 if that point hits no child.
                            if (deltaX < 50f && deltaY < 50f) {
                                val child = adDetailsImages.findChildViewUnder(endX, endY)
                                if (child != null) {
                                    adDetailsAdapterCommunicatorViewModel.displayGallery(adDataSerializable, adDetailsImages.getChildAdapterPosition(child))
                                } else {
                                    adDetailsAdapterCommunicatorViewModel.displayGallery(adDataSerializable, 0)
                                }

                                adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(true)
                            } else {
                                adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(true)
                            }
                        }
                    }

                    false
                }
            } else {
                // With no pictures, the carousel gets a single empty-string entry so it still
                // holds one page. The counter is made fully transparent instead of GONE, so it
                // keeps its layout space.
                snapHelper.attachToRecyclerView(adDetailsImages)

                adDetailsImages.adapter = AdDetailsImagesListAdapter(context, arrayListOf(""))
                ad_details_image_counter.alpha = 0f
            }
        } else if (listOf(AdDataStatusEnum.WAITING, AdDataStatusEnum.ARCHIVED, AdDataStatusEnum.PENDING_PAYMENT).contains(adDataSerializable.status)) {
            ad_details_active_ad_images_wrapper.visibility = View.GONE
            ad_details_inactive_ad_images_wrapper.visibility = View.VISIBLE

            val ad_details_inactive_ad: ImageView = currentView.findViewById(R.id.iv_ad_details_inactive_ad)
            val ad_details_inactive_ad_text: FrameLayout = currentView.findViewById(R.id.fl_ad_details_inactive_ad_text)

            if (adDataSerializable.jobExternalId != null) {
                ad_details_inactive_ad_text.visibility = View.GONE
                ad_details_inactive_ad.visibility = View.GONE

                return
            }

            ad_details_inactive_ad_text.visibility = View.VISIBLE
            ad_details_inactive_ad.visibility = View.VISIBLE
            ad_details_inactive_ad.alpha = 0.4f

            // Uses only the first picture, turned into a full URL by CDNUrlBuilder, with
            // ic_no_photo as the fallback drawable. With no pictures, ic_no_photo is set directly.
            if (numberOfImages > 0) {
                BazaarImageViewer().loadImage(
                    context,
                    CDNUrlBuilder().build(adDataSerializable.pictures.get(0)),
                    ad_details_inactive_ad,
                    R.drawable.ic_no_photo
                )
            } else {
                ad_details_inactive_ad.setImageResource(R.drawable.ic_no_photo)
            }
        }
    }

    /**
     * Sets the text area that needs no secondary content. REFUSED switches to the deleted-ad page
     * with links to the main screen and to ad creation, then stops. Any other status shows price,
     * VAT note, price trend, title, date and promoted badge, and puts the view counter and
     * description into their loading state.
     */
    private fun buildBasicTextsAndButtons(currentView: View, adDataSerializable: AdDataSerializable) {
        val ad_details_content_wrapper: LinearLayout = currentView.findViewById(R.id.ll_ad_details_content_wrapper)
        val ad_details_deleted_ad_wrapper: LinearLayout = currentView.findViewById(R.id.ll_ad_details_deleted_ad_wrapper)
        val ad_details_inner_content_wrapper: LinearLayout = currentView.findViewById(R.id.ll_ad_details_additional_content_wrapper)

        val ad_details_deleted_ad_back_to_main: TextView = currentView.findViewById(R.id.tv_ad_details_deleted_ad_back_to_main)
        val ad_details_deleted_ad_add_ad: FrameLayout = currentView.findViewById(R.id.fl_ad_details_add_ad)

        if (adDataSerializable.status == AdDataStatusEnum.REFUSED) {
            ad_details_content_wrapper.visibility = View.GONE
            ad_details_deleted_ad_wrapper.visibility = View.VISIBLE
            ad_details_deleted_ad_back_to_main.visibility = View.VISIBLE
            ad_details_deleted_ad_add_ad.visibility = View.VISIBLE
            ad_details_inner_content_wrapper.visibility = View.GONE

            ad_details_deleted_ad_back_to_main.setOnClickListener {
                val mainActivityIntent = Intent(context, MainActivity::class.java)
                context.startActivity(mainActivityIntent)
            }

            ad_details_deleted_ad_add_ad.setOnClickListener {
                val adCreateActivityIntent = Intent(context, AdCreateActivity::class.java)
                context.startActivity(adCreateActivityIntent)
            }

            return
        }

        ad_details_content_wrapper.visibility = View.VISIBLE
        ad_details_deleted_ad_wrapper.visibility = View.GONE
        ad_details_deleted_ad_back_to_main.visibility = View.GONE
        ad_details_deleted_ad_add_ad.visibility = View.GONE
        ad_details_inner_content_wrapper.visibility = View.VISIBLE


        // These dp values are converted with the system display metrics, not the context's. On a
        // density 2.0 screen, 10, 20 and 50 dp become 20, 40 and 100 px.
        val marginSidesValue =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics).toInt()
        val marginTopValue =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt()
        val marginTopForWorkCategory =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, Resources.getSystem().displayMetrics).toInt()

        // Ads with a jobExternalId get the 50 dp top margin instead of 20 dp. Bottom margin is
        // always 0.
        val contentWrapperLayoutParams = ad_details_content_wrapper.layoutParams as ViewGroup.MarginLayoutParams
        contentWrapperLayoutParams.setMargins(
            marginSidesValue,
            if (adDataSerializable.jobExternalId != null) marginTopForWorkCategory else marginTopValue,
            marginSidesValue,
            0
        )
        ad_details_content_wrapper.layoutParams = contentWrapperLayoutParams


        val ad_details_current_price: TextView = currentView.findViewById(R.id.tv_ad_details_current_price)
        val ad_details_price_vat_type: TextView = currentView.findViewById(R.id.tv_ad_details_price_vat_type)
        val ad_details_is_promoted: LinearLayout = currentView.findViewById(R.id.ll_ad_details_is_promoted)

        // Ads with a jobExternalId show a payment prefix string before the price; other ads show
        // currentPrice as received.
        if (adDataSerializable.jobExternalId != null) {
            ad_details_current_price.text = context.getString(R.string.active_ad_details_work_category_payment_prefix) + adDataSerializable.currentPrice
        } else {
            ad_details_current_price.text = adDataSerializable.currentPrice
        }

        // The VAT text shows only when a type is set. VAT_NOT_CHARGED and VAT_INCLUDED have their
        // own strings; any other value falls back to the excluded text.
        adDataSerializable.currentPriceVATType?.let {
            ad_details_price_vat_type.visibility = View.VISIBLE
            ad_details_price_vat_type.text = when (adDataSerializable.currentPriceVATType) {
                PriceVATTypeEnum.VAT_NOT_CHARGED -> context.getString(R.string.price_vat_not_charged)
                PriceVATTypeEnum.VAT_INCLUDED -> context.getString(R.string.price_vat_included)
                else -> context.getString(R.string.price_vat_excluded)
            }
        } ?: run {
            ad_details_price_vat_type.visibility = View.GONE
        }

        val priceStatus: ImageView = currentView.findViewById(R.id.iv_ad_details_price_status)
        // Null hides the trend icon. true shows the green south-east arrow, false the red
        // north-east arrow.
        if (adDataSerializable.priceStatus != null) {
            priceStatus.visibility = View.VISIBLE
            if (true == adDataSerializable.priceStatus) {
                priceStatus.setImageResource(R.drawable.ic_south_east_arrow_green)
            } else {
                priceStatus.setImageResource(R.drawable.ic_north_east_arrow_red)
            }
        } else {
            priceStatus.visibility = View.GONE
        }

        val adDetailsTitle: TextView = currentView.findViewById(R.id.tv_ad_details_title)
        adDetailsTitle.text = adDataSerializable.title

        // The top bar carries the same title, revealed by animateTopHeaderTitle once the page
        // scrolls past the limit.
        val adDetailsTopNavigationTitle: TextView = currentView.findViewById(R.id.tv_ad_details_top_navigation_title)
        adDetailsTopNavigationTitle.text = adDataSerializable.title

        val adDetailsTopNavigationButtons: LinearLayout = currentView.findViewById(R.id.ll_ad_details_top_navigation_right_wrapper)
        // Share and favourite buttons in the top bar are hidden for the three inactive statuses
        // and shown for all others.
        if (listOf(AdDataStatusEnum.WAITING, AdDataStatusEnum.ARCHIVED, AdDataStatusEnum.PENDING_PAYMENT).contains(adDataSerializable.status)) {
            adDetailsTopNavigationButtons.visibility = View.GONE
        } else {
            adDetailsTopNavigationButtons.visibility = View.VISIBLE
        }

        val adDetailsDate: TextView = currentView.findViewById(R.id.tv_ad_details_date)
        adDetailsDate.text = adDataSerializable.sortedAtDateLongString

        if (!adDataSerializable.isPromoted) {
            ad_details_is_promoted.visibility = View.GONE
        } else {
            ad_details_is_promoted.visibility = View.VISIBLE
        }

        // Reset to loading on every full bind. buildSecondaryBasicTextsAndButtons reverses this
        // when LOAD_SECONDARY_CONTENT arrives.
        val ad_details_views_loading: FrameLayout = currentView.findViewById(R.id.fl_ad_details_views_loading)
        ad_details_views_loading.visibility = View.VISIBLE
        val ad_details_views: TextView = currentView.findViewById(R.id.tv_ad_details_views)
        ad_details_views.visibility = View.GONE

        val ad_details_description_loading: FlexboxLayout = currentView.findViewById(R.id.fl2_ad_details_description_loading)
        ad_details_description_loading.visibility = View.VISIBLE
        val ad_details_description: TextView = currentView.findViewById(R.id.tv_ad_details_description)
        ad_details_description.visibility = View.GONE
    }

    /**
     * Fills the view counter and description once secondary content has loaded, undoing the
     * loading state set by buildBasicTextsAndButtons.
     */
    private fun buildSecondaryBasicTextsAndButtons(currentView: View, secondaryContentSerializable: SecondaryContentSerializable) {
        val ad_details_views_loading: FrameLayout = currentView.findViewById(R.id.fl_ad_details_views_loading)
        ad_details_views_loading.visibility = View.GONE
        val ad_details_views: TextView = currentView.findViewById(R.id.tv_ad_details_views)
        ad_details_views.visibility = View.VISIBLE
        // The count is appended to a label string, for example the label followed by 42.
        ad_details_views.text = context.getString(R.string.active_ad_details_ad_views_text) + secondaryContentSerializable.views

        val ad_details_description_loading: FlexboxLayout = currentView.findViewById(R.id.fl2_ad_details_description_loading)
        ad_details_description_loading.visibility = View.GONE
        val ad_details_description: TextView = currentView.findViewById(R.id.tv_ad_details_description)
        ad_details_description.visibility = View.VISIBLE
        ad_details_description.text = secondaryContentSerializable.description

        // lineCount is only valid after the TextView has been laid out with the new text, so the
        // check is posted to run after the next layout pass.
        ad_details_description.post {
            val ad_details_show_full_description_wrapper: LinearLayout = currentView.findViewById(R.id.ll_ad_details_show_full_description)

            // More than six lines: the text is collapsed to 135 dp and an expand control appears,
            // which switches the height to WRAP_CONTENT and hides itself. Six lines or fewer also
            // resets the height to WRAP_CONTENT, because a recycled holder may still carry an
            // earlier ad's collapsed height.
            if (ad_details_description.lineCount > 6) {
                ad_details_show_full_description_wrapper.visibility = View.VISIBLE

                // collapsed height
                val layoutParams = ad_details_description.layoutParams
                layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135f, context.resources.displayMetrics).toInt()

                ad_details_description.layoutParams = layoutParams

                // expand
                ad_details_show_full_description_wrapper.setOnClickListener {
                    val layoutParams = ad_details_description.layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

                    ad_details_description.layoutParams = layoutParams

                    ad_details_show_full_description_wrapper.visibility = View.GONE
                }
            } else {
                val layoutParams = ad_details_description.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

                ad_details_description.layoutParams = layoutParams

                ad_details_show_full_description_wrapper.visibility = View.GONE
            }
        }
    }

    /**
     * When the ad has a discount, shows it after a minus-sign string and restyles the call and
     * message buttons of both the combined and the separate bottom bars. Without a discount, the
     * section is hidden and its text cleared. REFUSED ads skip this step.
     */
    private fun buildFridayBazaar(currentView: View, adDataSerializable: AdDataSerializable) {
        if (adDataSerializable.status == AdDataStatusEnum.REFUSED) {
            return
        }

        val friday_bazaar_content: LinearLayout = currentView.findViewById(R.id.ll_ad_details_friday_bazaar_content)
        val friday_bazaar_percentage_discount: TextView = currentView.findViewById(R.id.tv_ad_details_friday_bazaar_percentage_discount)

        if (adDataSerializable.fridayBazaarPercentageDiscount != null) {
            friday_bazaar_content.visibility = View.VISIBLE
            friday_bazaar_percentage_discount.text = context.getString(R.string.lorem_minus) + adDataSerializable.fridayBazaarPercentageDiscount.toString()


            // The call icon is wrapped once and set on both call labels; the message icon below is
            // handled the same way.
            val callUserIcon: Drawable? = AppCompatResources.getDrawable(context, R.drawable.ic_phone_gray_2)
            val wrappedCallUserIcon = DrawableCompat.wrap(callUserIcon!!)

            val ad_details_bottom_navigation_default_call_user: LinearLayout = currentView.findViewById(R.id.ll_ad_details_bottom_navigation_default_call_user)
            ad_details_bottom_navigation_default_call_user.setBackgroundResource(R.drawable.ripple_effect_oval_white_border_gray_highlight_gray)

            val tv_ad_details_bottom_navigation_default_call_user: TextView = currentView.findViewById(R.id.tv_ad_details_bottom_navigation_default_call_user)
            tv_ad_details_bottom_navigation_default_call_user.setTextColor(ContextCompat.getColor(context, R.color.gray_1))
            tv_ad_details_bottom_navigation_default_call_user.setCompoundDrawablesRelativeWithIntrinsicBounds(wrappedCallUserIcon, null, null, null)


            val ad_details_bottom_navigation_inner_call_user: LinearLayout = currentView.findViewById(R.id.ll_inner_ad_details_bottom_navigation_call)
            ad_details_bottom_navigation_inner_call_user.setBackgroundResource(R.drawable.ripple_effect_oval_white_border_gray_highlight_gray)

            val ad_details_bottom_navigation_call_user: TextView = currentView.findViewById(R.id.tv_ad_details_bottom_navigation_call)
            ad_details_bottom_navigation_call_user.setTextColor(ContextCompat.getColor(context, R.color.gray_1))
            ad_details_bottom_navigation_call_user.setCompoundDrawablesRelativeWithIntrinsicBounds(wrappedCallUserIcon, null, null, null)


            val messageUserIcon: Drawable? = AppCompatResources.getDrawable(context, R.drawable.ic_balloon_orange)
            val wrappedMessageUserIcon = DrawableCompat.wrap(messageUserIcon!!)

            val ad_details_bottom_navigation_default_message_user: LinearLayout = currentView.findViewById(R.id.ll_ad_details_bottom_navigation_default_message_user)
            ad_details_bottom_navigation_default_message_user.setBackgroundResource(R.drawable.ripple_effect_oval_black_highlight_gray)

            val tv_ad_details_bottom_navigation_default_message_user: TextView = currentView.findViewById(R.id.tv_ad_details_bottom_navigation_default_message_user)
            tv_ad_details_bottom_navigation_default_message_user.setTextColor(ContextCompat.getColor(context, R.color.yellow_1))
            tv_ad_details_bottom_navigation_default_message_user.setCompoundDrawablesRelativeWithIntrinsicBounds(wrappedMessageUserIcon, null, null, null)

            val ad_details_bottom_navigation_inner_message_user: LinearLayout = currentView.findViewById(R.id.ll_inner_ad_details_bottom_navigation_message)
            ad_details_bottom_navigation_inner_message_user.setBackgroundResource(R.drawable.ripple_effect_oval_black_highlight_gray)

            val ad_details_bottom_navigation_message_user: TextView = currentView.findViewById(R.id.tv_ad_details_bottom_navigation_message)
            ad_details_bottom_navigation_message_user.setTextColor(ContextCompat.getColor(context, R.color.yellow_1))
            ad_details_bottom_navigation_message_user.setCompoundDrawablesRelativeWithIntrinsicBounds(wrappedMessageUserIcon, null, null, null)
        } else {
            friday_bazaar_content.visibility = View.GONE
            friday_bazaar_percentage_discount.text = ""
        }
    }

    /**
     * Shows parameters as wrapping chips when the map has entries. When it is null or empty, the
     * list is hidden, and the loader shows only on the initial bind. The later call from
     * buildSecondaryContent hides the loader, so an ad with no parameters at all ends with
     * neither.
     */
    private fun buildParameters(currentView: View, isInitialLoad: Boolean, parameters: LinkedHashMap<String, String>?) {
        val ad_details_parameters: RecyclerView = currentView.findViewById(R.id.rv_ad_details_parameters)
        val ad_details_parameters_loading: FlexboxLayout = currentView.findViewById(R.id.fl2_ad_details_parameters_loading)

        if (!parameters.isNullOrEmpty()) {
            ad_details_parameters.visibility = View.VISIBLE
            // Row direction with wrapping makes chips flow from the start edge and begin a new
            // line when a row is full, like words in a paragraph.
            val layoutManager = FlexboxLayoutManager(context)
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.justifyContent = JustifyContent.FLEX_START
            layoutManager.alignItems = AlignItems.FLEX_START

            ad_details_parameters.layoutManager = layoutManager

            ad_details_parameters.adapter = AdDetailsParametersListAdapter(context, parameters)

            ad_details_parameters_loading.visibility = View.GONE
        } else {
            ad_details_parameters.visibility = View.GONE

            if (!isInitialLoad) {
                ad_details_parameters_loading.visibility = View.GONE
            } else {
                ad_details_parameters_loading.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reporting needs a login. A logged-out user is sent to LoginActivity; otherwise the host
     * receives the ad id. isLoggedIn is the value read in init.
     */
    private fun buildReportContent(currentView: View, adDataSerializable: AdDataSerializable) {
        val ad_details_report_ad_wrapper: ConstraintLayout = currentView.findViewById(R.id.cl_ad_details_report_ad)

        ad_details_report_ad_wrapper.setOnClickListener {
            if (!this.isLoggedIn) {
                val intent = Intent(context, LoginActivity::class.java)
                context.startActivity(intent)
            } else {
                adDetailsAdapterCommunicatorViewModel.displayReport(adDataSerializable.id)
            }
        }
    }

    /**
     * The search-box imitation appears only on REFUSED pages, where a click is passed to the host;
     * every other status hides it.
     */
    private fun buildSearchBar(currentView: View, adDataSerializable: AdDataSerializable) {
        val ad_details_search_imitation: ConstraintLayout = currentView.findViewById(R.id.cl_ad_details_search_imitation)
        if (adDataSerializable.status != AdDataStatusEnum.REFUSED) {
            ad_details_search_imitation.visibility = View.GONE

            return
        } else {
            ad_details_search_imitation.visibility = View.VISIBLE

            val cl_ad_details_search_imitation: ConstraintLayout = currentView.findViewById(R.id.cl_ad_details_search_imitation)
            cl_ad_details_search_imitation.setOnClickListener {
                adDetailsAdapterCommunicatorViewModel.displaySearchBar()
            }
        }
    }

    /**
     * The category strip belongs only to the REFUSED page and needs a category tree. It lists the
     * tree's children after a header item.
     */
    private fun buildCategories(currentView: View, adDataSerializable: AdDataSerializable) {
        val categories_wrapper: LinearLayout = currentView.findViewById(R.id.ll_ad_details_categories_wrapper)
        if (categoryTreeRoot != null && adDataSerializable.status == AdDataStatusEnum.REFUSED) {
            categories_wrapper.visibility = View.VISIBLE

            val adDetailsCategoryList: RecyclerView = currentView.findViewById(R.id.rv_ad_details_category_list)
            adDetailsCategoryList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adDetailsCategoryList.adapter = GenericCategoriesListAdapter(context, categoryTreeRoot, R.layout.generic_categories_with_images_list_item, false, false, true, false, false)


            var startX = 0f
            var startY = 0f

            // Same tap-versus-swipe handling as the image carousel. Outer paging is locked on
            // touch down and unlocked on up or cancel, and a move under 50 px on both axes counts
            // as a tap.
            adDetailsCategoryList.setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(false)

                        startX = event.x
                        startY = event.y
                    }
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        val endX = event.x
                        val endY = event.y

                        val deltaX = abs(endX - startX)
                        val deltaY = abs(endY - startY)

                        if (deltaX < 50f && deltaY < 50f) {
                            adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(true)
                            val child = adDetailsCategoryList.findChildViewUnder(endX, endY)
                            if (child != null) {
                                val categories = categoryTreeRoot.children
                                // The strip's first adapter position is a header, so position 3
                                // maps to children[2]. Position 0 becomes -1, and it and any
                                // position past the last child are rejected below, leaving the tap
                                // unhandled.
                                var categoryPosition = adDetailsCategoryList.getChildAdapterPosition(child) - 1 // -1 to compensate for the header

                                if (categoryPosition >= categories.size || categoryPosition < 0) {
                                    return@setOnTouchListener false
                                }

                                val redirectIntent = Intent(context, CategoriesActivity::class.java)
                                redirectIntent.putExtra("categoryId", categories[categoryPosition].id)
                                context.startActivity(redirectIntent)
                            }
                        } else {
                            adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(true)
                        }
                    }
                }

                false
            }

            val cl_ad_details_header_category_list: ConstraintLayout = currentView.findViewById(R.id.cl_ad_details_header_category_list)
            cl_ad_details_header_category_list.setOnClickListener {
                val redirectIntent = Intent(context, CategoriesActivity::class.java)
                // The header opens CategoriesActivity with the fixed id 1.
                redirectIntent.putExtra("categoryId", 1)
                context.startActivity(redirectIntent)
            }
        } else {
            categories_wrapper.visibility = View.GONE
        }
    }

    /**
     * Two heart buttons show the same state, set from favouriteId: one in the page and one in the
     * top bar. A click on either locks outer paging and animates both. Only the clicked button's
     * completion callback calls the host. The lock is released when the host's result comes back
     * through a successful* method and the payload bind.
     */
    private fun buildFavourites(currentView: View, adDataSerializable: AdDataSerializable) {
        val ad_details_ad_favourite_status: BazaarFavouriteButtonView = currentView.findViewById(R.id.bfbv_ad_details_ad_favourite_status)
        val ad_details_top_navigation_ad_favourite_status: BazaarFavouriteButtonView = currentView.findViewById(R.id.bfbv_ad_details_top_navigation_ad_favourite_status)
        if (adDataSerializable.favouriteId != null) {
            ad_details_ad_favourite_status.check {}
            ad_details_top_navigation_ad_favourite_status.check {}
        } else {
            ad_details_top_navigation_ad_favourite_status.uncheck(true) {}
            ad_details_ad_favourite_status.uncheck(false) {}
        }

        ad_details_top_navigation_ad_favourite_status.setOnClickListener {
            adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(false)

            // favouriteId is read at click time from the list item.
            // successfulAdAdditionToFavourites and successfulAdRemovalFromFavourites update it, so
            // successive clicks alternate between remove and add.
            if (adDataSerializable.favouriteId != null) { // Remove
                ad_details_top_navigation_ad_favourite_status.uncheck(true) {
                    adDetailsAdapterCommunicatorViewModel.removeAdFromFavourites(adDataSerializable.favouriteId!!)
                }
                ad_details_ad_favourite_status.uncheck(false) {}
            } else { // Add
                ad_details_top_navigation_ad_favourite_status.check {
                    adDetailsAdapterCommunicatorViewModel.addAdToFavourites(adDataSerializable.id)
                }
                ad_details_ad_favourite_status.check {}
            }
        }

        // The in-page heart repeats the top-bar handler with the two buttons' roles swapped.
        ad_details_ad_favourite_status.setOnClickListener {
            adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(false)

            if (adDataSerializable.favouriteId != null) {
                ad_details_ad_favourite_status.uncheck(false) {
                    adDetailsAdapterCommunicatorViewModel.removeAdFromFavourites(adDataSerializable.favouriteId!!)
                }
                ad_details_top_navigation_ad_favourite_status.uncheck(true) {}
            } else {
                ad_details_ad_favourite_status.check {
                    adDetailsAdapterCommunicatorViewModel.addAdToFavourites(adDataSerializable.id)
                }
                ad_details_top_navigation_ad_favourite_status.check {}
            }
        }
    }

    /**
     * Plays one view animation resource on the image and runs callback from onAnimationEnd. The
     * payload bind chains two calls to play the heart in two stages.
     */
    fun animateHeartIcon(imageView: ImageView, animationResource: Int, callback: () -> Unit) {
        val loadedAnimation = AnimationUtils.loadAnimation(context, animationResource)
        loadedAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                callback()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })

        imageView.startAnimation(loadedAnimation)
    }

    /**
     * Called by the host after an add succeeded. It stores the new favourite id so the next click
     * removes it, then rebinds with AD_ADDED_TO_FAVOURITES to play the heart and unlock paging. A
     * position outside the list throws here, unlike the load* methods.
     */
    fun successfulAdAdditionToFavourites(position: Int, favouriteId: Int) {
        list[position].favouriteId = favouriteId

        notifyItemChanged(position, AD_ADDED_TO_FAVOURITES)
    }

    /**
     * Stores the subscription id on the seller data, only if secondary content and its user data
     * are loaded. The payload only unlocks paging, because the user heart already animated on
     * click.
     */
    fun successfulUserAdditionToFavourites(position: Int, favouriteId: Int) {
        list[position].secondaryContent?.userDataSerializable?.subscriptionId = favouriteId

        notifyItemChanged(position, USER_ADDED_TO_FAVOURITES)
    }

    /**
     * Clears favouriteId so the next click adds the ad again; the payload only releases the paging
     * lock.
     */
    fun successfulAdRemovalFromFavourites(position: Int) {
        list[position].favouriteId = null

        notifyItemChanged(position, AD_REMOVED_FROM_FAVOURITES)
    }

    /**
     * Clears the seller's subscription id when secondary content is loaded, so the next click on
     * the user heart subscribes again.
     */
    fun successfulUserRemovalFromFavourites(position: Int) {
        list[position].secondaryContent?.userDataSerializable?.subscriptionId = null

        notifyItemChanged(position, USER_REMOVED_FROM_FAVOURITES)
    }

    /**
     * Shows at most one bottom bar. REFUSED hides all six. WAITING, ARCHIVED and PENDING_PAYMENT
     * show the inactive bar. Other statuses check, in this order, whether the stored user owns the
     * ad, whether it has a jobExternalId, and then how the seller can be reached.
     */
    private fun buildBottomNavigation(currentView: View, adDataSerializable: AdDataSerializable) {
        val bottom_navigation_default: LinearLayout = currentView.findViewById(R.id.ll_ad_details_bottom_navigation_default)
        val bottom_navigation_message: LinearLayout = currentView.findViewById(R.id.ll_ad_details_bottom_navigation_message)
        val bottom_navigation_call: LinearLayout = currentView.findViewById(R.id.ll_ad_details_bottom_navigation_call)
        val bottom_navigation_my_ad: LinearLayout = currentView.findViewById(R.id.ll_ad_details_bottom_navigation_my_ad)
        val bottom_navigation_apply_to_job: LinearLayout = currentView.findViewById(R.id.ll_ad_details_bottom_navigation_apply_to_job)
        val bottom_navigation_inactive_ad: LinearLayout = currentView.findViewById(R.id.ll_ad_details_bottom_navigation_inactive_ad)

        if (AdDataStatusEnum.REFUSED == adDataSerializable.status) {
            bottom_navigation_default.visibility = View.GONE
            bottom_navigation_message.visibility = View.GONE
            bottom_navigation_call.visibility = View.GONE
            bottom_navigation_my_ad.visibility = View.GONE
            bottom_navigation_apply_to_job.visibility = View.GONE
            bottom_navigation_inactive_ad.visibility = View.GONE
        } else if (listOf(AdDataStatusEnum.WAITING, AdDataStatusEnum.ARCHIVED, AdDataStatusEnum.PENDING_PAYMENT).contains(adDataSerializable.status)) {
            bottom_navigation_default.visibility = View.GONE
            bottom_navigation_message.visibility = View.GONE
            bottom_navigation_call.visibility = View.GONE
            bottom_navigation_my_ad.visibility = View.GONE
            bottom_navigation_apply_to_job.visibility = View.GONE
            bottom_navigation_inactive_ad.visibility = View.VISIBLE

            val adCategoryId = adDataSerializable.categoryId
            val categoriesName: MutableList<String> = mutableListOf()

            // Names come from the ad's category and its family tree as returned by
            // findFamilyTreeById, joined with the divider string. With no tree or no match, the
            // text is the prefix alone.
            categoryTreeRoot?.let {
                val categoryFamilyTree = it.findFamilyTreeById(adCategoryId)
                categoryFamilyTree?.forEach {
                    categoriesName.add(it.name)
                }
            }

            val tv_ad_details_bottom_navigation_inactive_ad_text: TextView = currentView.findViewById(R.id.tv_ad_details_bottom_navigation_inactive_ad_text)
            tv_ad_details_bottom_navigation_inactive_ad_text.text = context.getString(R.string.inactive_ad_details_find_other_ads_text) + categoriesName.joinToString(context.getString(R.string.inactive_ad_details_divider))

            // Opens search filtered by the ad's category. The filter map holds category_id and is
            // passed inside a SealedAdValueDataClass extra.
            bottom_navigation_inactive_ad.setOnClickListener {
                val categoriesMap = linkedMapOf<String, SealedAdValueData<*>>(
                    "category_id" to SealedAdValueData.AdIntValueData(adCategoryId)
                )
                val redirectIntent = Intent(context, SearchActivity::class.java)
                redirectIntent.putExtra("parametersHashMap", SealedAdValueDataClass(categoriesMap))
                context.startActivity(redirectIntent)
            }
        } else {
            // Ownership beats every other case. When the stored user's id equals the ad's userId,
            // the owner bar is shown and wired, and the return skips the job and contact branches.
            if (this.currentUserIO.exists()) {
                val currentUserSerializable = this.currentUserIO.read()!!
                val currentlyLoggedInUserId = currentUserSerializable.id

                if (adDataSerializable.userId != null && currentlyLoggedInUserId == adDataSerializable.userId) {
                    bottom_navigation_default.visibility = View.GONE
                    bottom_navigation_message.visibility = View.GONE
                    bottom_navigation_call.visibility = View.GONE
                    bottom_navigation_my_ad.visibility = View.VISIBLE
                    bottom_navigation_apply_to_job.visibility = View.GONE
                    bottom_navigation_inactive_ad.visibility = View.GONE

                    buildOwnAdContent(currentView, adDataSerializable)
                    return
                }
            }

            if (adDataSerializable.jobExternalId != null) {
                bottom_navigation_default.visibility = View.GONE
                bottom_navigation_message.visibility = View.GONE
                bottom_navigation_call.visibility = View.GONE
                bottom_navigation_my_ad.visibility = View.GONE
                bottom_navigation_apply_to_job.visibility = View.VISIBLE
                bottom_navigation_inactive_ad.visibility = View.GONE

                // Opens the in-app web view on an address built from a prefix resource, the
                // jobExternalId and a suffix resource.
                bottom_navigation_apply_to_job.setOnClickListener {
                    val genericWebViewIntent = Intent(context, GenericWebViewActivity::class.java)
                    genericWebViewIntent.putExtra("website", context.getString(R.string.ad_work_category_redirect_url) + adDataSerializable.jobExternalId + context.getString(R.string.ad_work_category_redirect_url_suffix))
                    context.startActivity(genericWebViewIntent)
                }
            } else {
                bottom_navigation_my_ad.visibility = View.GONE
                bottom_navigation_apply_to_job.visibility = View.GONE
                bottom_navigation_inactive_ad.visibility = View.GONE

                // Without a phone hash, only messaging is offered. Imported ads with a phone hash
                // get only the call bar. All others get the combined bar with both message and
                // call.
                if (null == adDataSerializable.phoneHash) {
                    bottom_navigation_default.visibility = View.GONE
                    bottom_navigation_message.visibility = View.VISIBLE
                    bottom_navigation_call.visibility = View.GONE

                    bottom_navigation_message.setOnClickListener {
                        evaluateMessageButtonClick(adDataSerializable)
                    }
                } else if (adDataSerializable.isImportedAd) {
                    bottom_navigation_default.visibility = View.GONE
                    bottom_navigation_message.visibility = View.GONE
                    bottom_navigation_call.visibility = View.VISIBLE

                    bottom_navigation_call.setOnClickListener {
                        evaluateCallButtonClick(adDataSerializable)
                    }
                } else {
                    bottom_navigation_default.visibility = View.VISIBLE
                    bottom_navigation_message.visibility = View.GONE
                    bottom_navigation_call.visibility = View.GONE

                    val ll_ad_details_bottom_navigation_default_message_user: LinearLayout = currentView.findViewById(R.id.ll_ad_details_bottom_navigation_default_message_user)
                    val ll_ad_details_bottom_navigation_default_call_user: LinearLayout = currentView.findViewById(R.id.ll_ad_details_bottom_navigation_default_call_user)

                    ll_ad_details_bottom_navigation_default_message_user.setOnClickListener {
                        evaluateMessageButtonClick(adDataSerializable)
                    }

                    ll_ad_details_bottom_navigation_default_call_user.setOnClickListener {
                        evaluateCallButtonClick(adDataSerializable)
                    }
                }
            }
        }
    }

    /**
     * After secondary content loads, changes the owner's promote label to the extend text when the
     * ad already has applied services. This is skipped when the chosen service is one of the three
     * listed limit_3 values. Nothing changes for other users or when no user is stored.
     */
    private fun buildSecondaryBottomNavigation(currentView: View, secondaryContentSerializable: SecondaryContentSerializable) {
        if (this.currentUserIO.exists() && secondaryContentSerializable.userDataSerializable != null) {
            val currentUserSerializable = this.currentUserIO.read()!!
            // Compared with the seller id in the secondary content, not with the ad's userId that
            // buildBottomNavigation uses.
            if (currentUserSerializable.id == secondaryContentSerializable.userDataSerializable?.id) {
                val chosenService: String? = getChosenServices(secondaryContentSerializable)

                if (!secondaryContentSerializable.appliedServices.isNullOrEmpty() && chosenService != null && !(arrayListOf("limit_3_1", "limit_3_2", "limit_3_3").contains(chosenService))) {
                    val ad_details_bottom_navigation_my_ad_promote_text: TextView = currentView.findViewById(R.id.tv_ad_details_bottom_navigation_my_ad_promote)

                    ad_details_bottom_navigation_my_ad_promote_text.text = context.getString(R.string.extend_promo_period_text)
                }
            }
        }
    }

    /**
     * Wires the owner's three actions. Promote and settings do nothing until secondary content has
     * loaded, since both need the chosen service; renew works at once with the ad id.
     */
    private fun buildOwnAdContent(currentView: View, adDataSerializable: AdDataSerializable) {
        val ad_details_bottom_navigation_my_ad_actions_promote: LinearLayout = currentView.findViewById(R.id.ll_ad_details_bottom_navigation_my_ad_actions_promote)
        val ad_details_bottom_navigation_my_ad_renew: LinearLayout = currentView.findViewById(R.id.ll_ad_details_bottom_navigation_my_ad_renew)
        val ad_details_bottom_navigation_my_ad_settings: LinearLayout = currentView.findViewById(R.id.ll_ad_details_bottom_navigation_my_ad_settings)

        ad_details_bottom_navigation_my_ad_actions_promote.setOnClickListener {
            adDataSerializable.secondaryContent?.let {
                adDetailsAdapterCommunicatorViewModel.promoteAdCheckup(adDataSerializable.id, getChosenServices(adDataSerializable.secondaryContent))
            }
        }

        ad_details_bottom_navigation_my_ad_renew.setOnClickListener {
            adDetailsAdapterCommunicatorViewModel.renewAdCheckup(adDataSerializable.id)
        }

        ad_details_bottom_navigation_my_ad_settings.setOnClickListener {
            adDataSerializable.secondaryContent?.let {
                // Premium comes from the stored current user, and is false when no user is stored.
                var isPremium = false
                if (currentUserIO.exists()) {
                    val currentUserSerializable = this.currentUserIO.read()!!
                    isPremium = currentUserSerializable.isPremium
                }

                adDetailsAdapterCommunicatorViewModel.displayOwnAdOptions(
                    adDataSerializable,
                    isPremium,
                    getChosenServices(adDataSerializable.secondaryContent)
                )
            }
        }
    }

    /**
     * Picks the service to report from appliedServices: the first entry by default, replaced by
     * any silver, gold or platinum entry. return@forEachIndexed only moves on to the next element,
     * so with several tiers the last one wins. [x, gold, silver] gives silver, [x, y] gives x, and
     * null or empty input gives null.
     */
    private fun getChosenServices(secondaryContentSerializable: SecondaryContentSerializable?): String? {
        var chosenService: String? = null

        secondaryContentSerializable?.appliedServices?.let { appliedServices ->
            if (appliedServices.isNotEmpty()) {
                chosenService = appliedServices.first()

                appliedServices.forEachIndexed { index, value ->
                    if (listOf("silver", "gold", "platinum").contains(value)) {
                        chosenService = appliedServices[index]

                        return@forEachIndexed
                    }
                }
            }
        }

        return chosenService
    }

    /**
     * Messaging needs a login and loaded secondary content. Before that content arrives, a
     * logged-in click does nothing.
     */
    private fun evaluateMessageButtonClick(adDataSerializable: AdDataSerializable) {
        if (!this.isLoggedIn) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        } else {
            adDataSerializable.secondaryContent?.let {
                adDetailsAdapterCommunicatorViewModel.displayMessagingMenu(adDataSerializable)
            }
        }
    }

    /**
     * Dials only when a phone hash exists, passing the ad id and the hash to the host.
     */
    private fun evaluateCallButtonClick(adDataSerializable: AdDataSerializable) {
        adDataSerializable.phoneHash?.let {
            adDetailsAdapterCommunicatorViewModel.triggerDialIntent(adDataSerializable.id, it)
        }
    }

    /**
     * Puts every secondary area into its loading state on each full bind. The three ad rows get
     * touch-blocking skeletons, the real rows get empty adapters, and the second-line loader
     * replaces the user block. Later payloads reveal each area.
     */
    private fun buildSecondaryOnLoadSetup(currentView: View, adDataSerializable: AdDataSerializable) {
        val ad_details_preferred_ads_loading: HorizontalScrollView = currentView.findViewById(R.id.i_ad_details_preferred_ads_loading)
        ad_details_preferred_ads_loading.visibility = View.VISIBLE
        // Returning true consumes every touch, so the skeleton row cannot be scrolled.
        ad_details_preferred_ads_loading.setOnTouchListener { _, _ ->
            true // Consume touch events
        }

        val tv_more_from_the_user: TextView = currentView.findViewById(R.id.tv_more_from_the_user)
        val ad_details_more_from_the_user_loading: HorizontalScrollView = currentView.findViewById(R.id.i_ad_details_more_from_the_user_loading)
        // The more-from-this-user row exists only when the ad has a userId. buildUserAds hides it
        // again later if that list is empty.
        if (adDataSerializable.userId != null) {
            tv_more_from_the_user.visibility = View.VISIBLE
            ad_details_more_from_the_user_loading.visibility = View.VISIBLE
            ad_details_more_from_the_user_loading.setOnTouchListener { _, _ ->
                true // Consume touch events
            }
        } else {
            tv_more_from_the_user.visibility = View.GONE
            ad_details_more_from_the_user_loading.visibility = View.GONE
        }

        val ad_details_other_users_view_loading: HorizontalScrollView = currentView.findViewById(R.id.i_ad_details_other_users_view_loading)
        ad_details_other_users_view_loading.visibility = View.VISIBLE
        ad_details_other_users_view_loading.setOnTouchListener { _, _ ->
            true // Consume touch events
        }

        val ad_details_preferred_ads: RecyclerView = currentView.findViewById(R.id.rv_ad_details_preferred_ads)
        ad_details_preferred_ads.layoutManager = LinearLayoutManager(currentView.context, LinearLayoutManager.HORIZONTAL, false)
        // Empty adapters stop a recycled holder's rows from showing the previous ad's items until
        // LOAD_SIMILAR_ADS or LOAD_USER_ADS arrives.
        ad_details_preferred_ads.adapter = GenericAdsListAdapter(currentView.context, arrayListOf(), R.layout.generic_ads_list_item, false)

        val ad_details_more_from_the_user: RecyclerView = currentView.findViewById(R.id.rv_ad_details_more_from_the_user)
        ad_details_more_from_the_user.layoutManager = LinearLayoutManager(currentView.context, LinearLayoutManager.HORIZONTAL, false)
        ad_details_more_from_the_user.adapter = GenericAdsListAdapter(currentView.context, arrayListOf(), R.layout.generic_ads_list_item, false)

        val ad_details_other_users_view_recycler_view: RecyclerView = currentView.findViewById(R.id.rv_ad_details_other_users_view)
        ad_details_other_users_view_recycler_view.layoutManager = LinearLayoutManager(currentView.context, LinearLayoutManager.HORIZONTAL, false)
        ad_details_other_users_view_recycler_view.adapter = GenericAdsListAdapter(currentView.context, arrayListOf(), R.layout.generic_ads_list_item, false)


        val ad_details_second_line_content: LinearLayout = currentView.findViewById(R.id.ll_ad_details_second_line_content)
        ad_details_second_line_content.visibility = View.GONE

        val ad_details_second_line_content_loading: LinearLayout = currentView.findViewById(R.id.ll_ad_details_second_line_content_loading)
        ad_details_second_line_content_loading.visibility = View.VISIBLE
    }

    /**
     * Runs on LOAD_SECONDARY_CONTENT. Parameters are rebuilt only if their loader is still
     * visible, meaning the initial bind found none in the ad object; parameters already shown are
     * left alone.
     */
    private fun buildSecondaryContent(currentView: View, secondaryContentSerializable: SecondaryContentSerializable) {
        buildSecondaryBasicTextsAndButtons(currentView, secondaryContentSerializable)

        val ad_details_parameters_loading: FlexboxLayout = currentView.findViewById(R.id.fl2_ad_details_parameters_loading)
        if (ad_details_parameters_loading.visibility == View.VISIBLE) {
            buildParameters(currentView, false, secondaryContentSerializable.parameters)
        }

        buildUser(currentView, secondaryContentSerializable)
        buildGoogleMapsContent(currentView, secondaryContentSerializable)
        buildSecondaryBottomNavigation(currentView, secondaryContentSerializable)
        buildYoutubeVideo(currentView, secondaryContentSerializable)
    }

    /**
     * Swaps the second-line loader for the seller block, or hides that block and its header when
     * the secondary content has no user data.
     */
    private fun buildUser(currentView: View, secondaryContentSerializable: SecondaryContentSerializable) {
        val cl_ad_details_user_content: ConstraintLayout = currentView.findViewById(R.id.cl_ad_details_user_content)
        val tv_ad_details_user_content_header: TextView = currentView.findViewById(R.id.tv_ad_details_user_content_header)

        val second_line_content: LinearLayout = currentView.findViewById(R.id.ll_ad_details_second_line_content)
        second_line_content.visibility = View.VISIBLE
        val ad_details_second_line_content_loading: LinearLayout = currentView.findViewById(R.id.ll_ad_details_second_line_content_loading)
        ad_details_second_line_content_loading.visibility = View.GONE

        secondaryContentSerializable.userDataSerializable?.let { userDataSerializable ->
            cl_ad_details_user_content.visibility = View.VISIBLE
            tv_ad_details_user_content_header.visibility = View.VISIBLE

            if (userDataSerializable.avatar!!.isNotEmpty()) {
                BazaarImageViewer().loadImage(
                    context,
                    userDataSerializable.avatar!!,
                    currentView.findViewById(R.id.siv_ad_details_avatar),
                    R.drawable.ic_avatar_default_blue_2
                )
            } else {
                val ad_details_avatar: ShapeableImageView =
                    currentView.findViewById(R.id.siv_ad_details_avatar)
                ad_details_avatar.setImageResource(R.drawable.ic_avatar_default_blue_2)
            }

            // The cover is loaded only for premium users with a non-empty wallpaper; everyone else
            // gets the default background drawable.
            if (userDataSerializable.wallpaper!!.isNotEmpty() && userDataSerializable.premium) {
                BazaarImageViewer().loadImage(
                    context,
                    userDataSerializable.wallpaper!!,
                    currentView.findViewById(R.id.siv_ad_details_cover),
                    R.drawable.ic_avatar_default_blue_2
                )
            } else {
                val ad_details_cover: ShapeableImageView =
                    currentView.findViewById(R.id.siv_ad_details_cover)
                ad_details_cover.setImageResource(R.drawable.ic_logo_bazar_background)
            }

            val ad_details_is_premium: TextView = currentView.findViewById(R.id.tv_ad_details_is_premium)
            if (!userDataSerializable.premium) {
                ad_details_is_premium.visibility = View.GONE
            } else {
                ad_details_is_premium.visibility = View.VISIBLE
            }

            val ad_details_user_title: TextView = currentView.findViewById(R.id.tv_ad_details_user_title)
            ad_details_user_title.text = userDataSerializable.name

            val ad_details_user_created_at: TextView = currentView.findViewById(R.id.tv_ad_details_user_created_at)
            // Labels are string resources with the value appended, such as the prefix followed by
            // createdAt, or adsCount followed by a suffix.
            ad_details_user_created_at.text = context.getString(R.string.active_ad_details_at_bazar_since_text) + userDataSerializable.createdAt

            val ad_details_user_total_counter: TextView = currentView.findViewById(R.id.tv_ad_details_user_total_counter)
            ad_details_user_total_counter.text = userDataSerializable.adsCount.toString() + context.getString(R.string.active_ad_details_ads_text)

            val ad_details_user_last_active: TextView = currentView.findViewById(R.id.tv_ad_details_user_last_active)
            if (userDataSerializable.lastPresence == null) {
                ad_details_user_last_active.visibility = View.GONE
            } else {
                ad_details_user_last_active.visibility = View.VISIBLE
                ad_details_user_last_active.text = context.getString(R.string.active_ad_details_last_active_text) + userDataSerializable.lastPresence
            }

            val ad_details_user_availability: ImageView = currentView.findViewById(R.id.iv_ad_details_user_online_status)

            val ad_details_user_telephone: TextView = currentView.findViewById(R.id.tv_ad_details_user_telephone)
            if (userDataSerializable.mainPhoneNumber != null) {
                ad_details_user_telephone.text = userDataSerializable.mainPhoneNumber
                ad_details_user_telephone.visibility = View.VISIBLE
            } else {
                ad_details_user_telephone.visibility = View.GONE
            }

            val ad_details_user_website: TextView = currentView.findViewById(R.id.tv_ad_details_user_website)
            if (userDataSerializable.website != null) {
                ad_details_user_website.text = userDataSerializable.website
                ad_details_user_website.visibility = View.VISIBLE
            } else {
                ad_details_user_website.visibility = View.GONE
            }

            val ad_details_user_location: TextView = currentView.findViewById(R.id.tv_ad_details_user_location)
            if (userDataSerializable.cityName != null) {
                ad_details_user_location.text = userDataSerializable.cityName
                ad_details_user_location.visibility = View.VISIBLE
            } else {
                ad_details_user_location.visibility = View.GONE
            }

            // A null rating leaves the rating row as it was. A positive rating shows the row with
            // the number; zero or below hides it and clears the text.
            if (userDataSerializable.rating != null) {
                if (userDataSerializable.rating!! > 0) {
                    val ad_details_user_rating: LinearLayout = currentView.findViewById(R.id.ll_ad_details_user_rating)
                    ad_details_user_rating.visibility = View.VISIBLE
                    val ad_details_user_ratings_count: TextView = currentView.findViewById(R.id.tv_ad_details_user_ratings_count)
                    ad_details_user_ratings_count.text = userDataSerializable.rating!!.toString()
                } else {
                    val ad_details_user_rating: LinearLayout = currentView.findViewById(R.id.ll_ad_details_user_rating)
                    ad_details_user_rating.visibility = View.GONE
                    val ad_details_user_ratings_count: TextView = currentView.findViewById(R.id.tv_ad_details_user_ratings_count)
                    ad_details_user_ratings_count.text = ""
                }
            }


            val ad_details_user_is_making_deliveries: LinearLayout = currentView.findViewById(R.id.ll_ad_details_user_is_making_deliveries)
            if (!userDataSerializable.isMakingDeliveries) {
                ad_details_user_is_making_deliveries.visibility = View.GONE
            } else {
                ad_details_user_is_making_deliveries.visibility = View.VISIBLE
            }

            val ad_details_user_is_responding_fast: LinearLayout = currentView.findViewById(R.id.ll_ad_details_user_is_responding_fast)
            if (!userDataSerializable.isRespondingFast) {
                ad_details_user_is_responding_fast.visibility = View.GONE
            } else {
                ad_details_user_is_responding_fast.visibility = View.VISIBLE
            }


            // The online indicator is set on every bind, so a recycled page never keeps the
            // previous seller's dot.
            if (userDataSerializable.isOnline) {
                ad_details_user_availability.visibility = View.VISIBLE
            } else {
                ad_details_user_availability.visibility = View.GONE
            }



            cl_ad_details_user_content.setOnClickListener {
                val userProfileIntent = Intent(context, UserProfileActivity::class.java)
                userProfileIntent.putExtra("userId", userDataSerializable.id)

                // The cast makes putExtra use the Serializable overload, so a null subscription id
                // can be passed.
                userProfileIntent.putExtra("subscription_id", userDataSerializable.subscriptionId as Serializable?)
                userProfileIntent.putExtra("ads_count", userDataSerializable.adsCount)

                context.startActivity(userProfileIntent)
            }

            val user_add_to_favourites_status: BazaarFavouriteButtonView = currentView.findViewById(R.id.bfbv_ad_details_user_add_to_favourites_status)
            if (userDataSerializable.subscriptionId != null) {
                user_add_to_favourites_status.check {}
            } else {
                user_add_to_favourites_status.uncheck(false) {}
            }

            // Same flow as the ad hearts: lock paging, animate, and call the host from the
            // completion callback. subscriptionId is read at click time and updated by the
            // successfulUser* methods.
            user_add_to_favourites_status.setOnClickListener {
                adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(false)

                userDataSerializable.subscriptionId?.let { subscriptionId -> // Remove from favourites
                    user_add_to_favourites_status.uncheck(false) {
                        adDetailsAdapterCommunicatorViewModel.removeUserFromFavourites(subscriptionId)
                    }
                } ?: run { // Add to favourites
                    user_add_to_favourites_status.check {
                        adDetailsAdapterCommunicatorViewModel.addUserToFavourites(userDataSerializable.id)
                    }
                }
            }
        } ?: run {
            cl_ad_details_user_content.visibility = View.GONE
            tv_ad_details_user_content_header.visibility = View.GONE
        }
    }

    /**
     * Hides the location loaders and splits location on comma plus space: "A, B, C" shows A and B,
     * while "A" shows A in both fields. A click logs an analytics event and opens the map screen
     * with the raw location and, when present, the coordinates.
     */
    private fun buildGoogleMapsContent(currentView: View, secondaryContentSerializable: SecondaryContentSerializable) {
        val ad_details_location_region_or_city_name_loading: TextView = currentView.findViewById(R.id.tv_ad_details_location_region_or_city_name_loading)
        ad_details_location_region_or_city_name_loading.visibility = View.GONE

        val ad_details_location_neighbourhood_or_village_or_city_name_loading: TextView = currentView.findViewById(R.id.tv_ad_details_location_neighbourhood_or_village_or_city_name_loading)
        ad_details_location_neighbourhood_or_village_or_city_name_loading.visibility = View.GONE

        val locationsList: List<String> = secondaryContentSerializable.location!!.split(", ")
        if (locationsList.isNotEmpty()) {
            val ad_details_location_region_or_city_name: TextView = currentView.findViewById(R.id.tv_ad_details_location_region_or_city_name)
            ad_details_location_region_or_city_name.visibility = View.VISIBLE
            ad_details_location_region_or_city_name.text = locationsList[0]

            val ad_details_location_neighbourhood_or_village_or_city_name: TextView = currentView.findViewById(R.id.tv_ad_details_location_neighbourhood_or_village_or_city_name)
            ad_details_location_neighbourhood_or_village_or_city_name.visibility = View.VISIBLE
            ad_details_location_neighbourhood_or_village_or_city_name.text = if (locationsList.size >= 2) locationsList[1] else locationsList[0]
        }

        val cl_ad_details_location_content: ConstraintLayout = currentView.findViewById(R.id.cl_ad_details_location_content)
        cl_ad_details_location_content.setOnClickListener {
            firebaseUtilities.logGoogleAnalyticsEventViaFirebase(GoogleAnalyticsEventEnum.GOOGLE_MAPS_OPENED_EVENT)

            val intent = Intent(context, AdDetailsGoogleMapsLocationActivity::class.java)

            intent.putExtra("location", secondaryContentSerializable.location)

            secondaryContentSerializable.locationCoordinates?.let {
                intent.putExtra("locationLatitude", it.first.toDouble())
                intent.putExtra("locationLongitude", it.second.toDouble())
            }

            context.startActivity(intent)
        }
    }

    /**
     * Embeds the video in a new WebView with JavaScript enabled. It loads a small HTML page whose
     * iframe points at the YouTube embed address plus the HTML-encoded video value. Any earlier
     * WebView in the frame is removed first, so rebinding never stacks players.
     */
    private fun buildYoutubeVideo(currentView: View, secondaryContentSerializable: SecondaryContentSerializable) {
        val flYoutubeVideo: FrameLayout = currentView.findViewById(R.id.fl_ad_details_youtube_video)

        if (secondaryContentSerializable.youtubeVideo != null) {
            val webView = WebView(context)
            webView.webViewClient = WebViewClient()

            val webSettings: WebSettings = webView.settings
            webSettings.javaScriptEnabled = true
            webSettings.allowFileAccess = true
            webView.settings.loadWithOverviewMode = true

            webView.loadData(
                "<html><body>" +
                        "<iframe src=\"https://www.youtube.com/embed/" +
                        TextUtils.htmlEncode(secondaryContentSerializable.youtubeVideo) +
                        "\" frameborder=\"0\" allowfullscreen/>" +
                        "</body></html>", "text/html", "utf-8"
            )

            removeYoutubeWebViews(flYoutubeVideo)
            flYoutubeVideo.addView(webView)
            flYoutubeVideo.visibility = View.VISIBLE
        } else {
            removeYoutubeWebViews(flYoutubeVideo)
            flYoutubeVideo.visibility = View.GONE
        }
    }

    /**
     * Collects the children before removeAllViews, then destroys each WebView. WebView.destroy is
     * meant to be called after the view has left the hierarchy, hence this order.
     */
    private fun removeYoutubeWebViews(flYoutubeVideo: FrameLayout) {
        val oldViews = (0 until flYoutubeVideo.childCount).map { flYoutubeVideo.getChildAt(it) }
        flYoutubeVideo.removeAllViews()
        oldViews.forEach { (it as? WebView)?.destroy() }
    }

    /**
     * Both rows are filled from the same similar-ads list. The preferred row keeps the received
     * order; the other row gets a shuffled copy, so the two differ only in order.
     */
    private fun buildSimilarAds(currentView: View, similarAds: ArrayList<GenericAdListData>) {
        val ad_details_preferred_ads: RecyclerView = currentView.findViewById(R.id.rv_ad_details_preferred_ads)
        val ad_details_other_users_view: RecyclerView = currentView.findViewById(R.id.rv_ad_details_other_users_view)

        val ad_details_preferred_ads_loading: HorizontalScrollView = currentView.findViewById(R.id.i_ad_details_preferred_ads_loading)
        ad_details_preferred_ads_loading.visibility = View.GONE

        val ad_details_other_users_view_loading: HorizontalScrollView = currentView.findViewById(R.id.i_ad_details_other_users_view_loading)
        ad_details_other_users_view_loading.visibility = View.GONE


        ad_details_preferred_ads.visibility = View.VISIBLE
        ad_details_other_users_view.visibility = View.VISIBLE

        buildAdsRecyclerView(ad_details_preferred_ads, similarAds)

        buildAdsRecyclerView(ad_details_other_users_view, ArrayList(similarAds.shuffled()))
    }

    /**
     * Hides the row and its title when the list is empty, and removes the loader in either case.
     */
    private fun buildUserAds(currentView: View, userAds: ArrayList<GenericAdListData>) {
        val ad_details_more_from_the_user: RecyclerView = currentView.findViewById(R.id.rv_ad_details_more_from_the_user)
        val tv_more_from_the_user: TextView = currentView.findViewById(R.id.tv_more_from_the_user)

        if (userAds.isEmpty()) {
            tv_more_from_the_user.visibility = View.GONE
            ad_details_more_from_the_user.visibility = View.GONE
        } else {
            tv_more_from_the_user.visibility = View.VISIBLE
            ad_details_more_from_the_user.visibility = View.VISIBLE

            buildAdsRecyclerView(ad_details_more_from_the_user, userAds)
        }

        val ad_details_more_from_the_user_loading: HorizontalScrollView = currentView.findViewById(R.id.i_ad_details_more_from_the_user_loading)
        ad_details_more_from_the_user_loading.visibility = View.GONE
    }

    /**
     * Installs a new adapter and a tap detector. Paging is locked on touch down and unlocked on up
     * or cancel. A tap under 50 px on both axes opens AdDetailsActivity for the tapped ad with
     * sourceType ad-details; a position outside ads is ignored.
     */
    private fun buildAdsRecyclerView(recyclerView: RecyclerView, ads: ArrayList<GenericAdListData>) {
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = GenericAdsListAdapter(context, ads, R.layout.generic_ads_list_item, false)

        var startX = 0f
        var startY = 0f

        recyclerView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(false)

                    startX = event.x
                    startY = event.y
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    val endX = event.x
                    val endY = event.y

                    val deltaX = abs(endX - startX)
                    val deltaY = abs(endY - startY)

                    if (deltaX < 50f && deltaY < 50f) {
                        adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(true)
                        val child = recyclerView.findChildViewUnder(endX, endY)
                        if (child != null) {
                            val position = recyclerView.getChildAdapterPosition(child)

                            if (position >= ads.size || position < 0) {
                                return@setOnTouchListener false
                            }

                            val adDataIntent = Intent(context, AdDetailsActivity::class.java)
                            adDataIntent.putExtra("adId", ads[position].id)
                            adDataIntent.putExtra("sourceType", "ad-details")

                            context.startActivity(adDataIntent)

                            adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(true)
                        }
                    } else {
                        adDetailsAdapterCommunicatorViewModel.setAdsSwiperUserInputEnabled(true)
                    }
                }
            }

            false
        }
    }

    /**
     * Appends and notifies only the new range: 10 items plus 5 new ones notifies an insert of 5 at
     * position 10, leaving bound pages untouched.
     */
    fun addNewElements(newList: List<AdDataSerializable>) {
        val oldSize = list.size
        list.addAll(newList)
        notifyItemRangeInserted(oldSize, newList.size)
    }

    /**
     * Stores the content on the item and rebinds with LOAD_SECONDARY_CONTENT. A position outside
     * the list throws on access; the exception is caught and sent to Crashlytics with code O29,
     * the position and the data, instead of crashing.
     */
    fun loadSecondaryContent(position: Int, secondaryContentSerializable: SecondaryContentSerializable) {
        try {
            this.list[position].secondaryContent = secondaryContentSerializable
            notifyItemChanged(position, LOAD_SECONDARY_CONTENT)
        } catch (e: Exception) {
            Log.d("DEV_TRACE", "AdDetailsAdapter O29 e : " + e)

            FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "O29")
            FirebaseCrashlytics.getInstance().setCustomKey("position", position)
            FirebaseCrashlytics.getInstance().log("list : " + list)
            FirebaseCrashlytics.getInstance().log("secondaryContentSerializable : " + secondaryContentSerializable)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Same pattern as loadSecondaryContent, with payload LOAD_SIMILAR_ADS and code O30.
     */
    fun loadSimilarAds(position: Int, similarAds: ArrayList<GenericAdListData>) {
        try {
            this.list[position].similarAds = similarAds
            notifyItemChanged(position, LOAD_SIMILAR_ADS)
        } catch (e: Exception) {
            Log.d("DEV_TRACE", "AdDetailsAdapter O30 e : " + e)

            FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "O30")
            FirebaseCrashlytics.getInstance().setCustomKey("position", position)
            FirebaseCrashlytics.getInstance().log("list : " + list)
            FirebaseCrashlytics.getInstance().log("similarAds : " + similarAds)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Same pattern again, with payload LOAD_USER_ADS and code O31.
     */
    fun loadUserAds(position: Int, userAds: ArrayList<GenericAdListData>) {
        try {
            this.list[position].userAds = userAds
            notifyItemChanged(position, LOAD_USER_ADS)
        } catch (e: Exception) {
            Log.d("DEV_TRACE", "AdDetailsAdapter O31 e : " + e)

            FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "O31")
            FirebaseCrashlytics.getInstance().setCustomKey("position", position)
            FirebaseCrashlytics.getInstance().log("list : " + list)
            FirebaseCrashlytics.getInstance().log("userAds : " + userAds)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Flips the stored premium flag without notifying, so nothing on screen changes until a later
     * full bind. Does nothing before secondary content loads.
     */
    fun successfulTogglePremium(position: Int) {
        list[position].secondaryContent?.let {
            it.isPremium = !it.isPremium
        }
    }

    /**
     * Replaces the applied services with the single chosen one and rebinds with
     * SUCCESSFUL_PROMOTION to show the promoted badge. Skipped entirely when secondary content is
     * missing.
     */
    fun successfulPromotion(position: Int, chosenService: String) {
        list[position].secondaryContent?.let {
            it.appliedServices = arrayListOf(chosenService)

            notifyItemChanged(position, SUCCESSFUL_PROMOTION)
        }
    }

    /**
     * Only false is ever written; passing true leaves deliveryAllowed unchanged.
     */
    fun setDeliveryAllowed(position: Int, deliveryAllowed: Boolean) {
        list[position].secondaryContent?.let {
            if (!deliveryAllowed) {
                it.deliveryAllowed = false
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    fun getItemAtPosition(position: Int): AdDataSerializable {
        return list[position]
    }

    /**
     * Payload tokens passed to notifyItemChanged and matched with contains in the payload bind.
     * Each value must be distinct, so no branch fires for another's token.
     */
    companion object {
        const val AD_ADDED_TO_FAVOURITES = "AD_ADDED_TO_FAVOURITES"
        const val AD_REMOVED_FROM_FAVOURITES = "AD_REMOVED_FROM_FAVOURITES"
        const val USER_ADDED_TO_FAVOURITES = "USER_ADDED_TO_FAVOURITES"
        const val USER_REMOVED_FROM_FAVOURITES = "USER_REMOVED_FROM_FAVOURITES"
        const val LOAD_SECONDARY_CONTENT = "LOAD_SECONDARY_CONTENT"
        const val LOAD_SIMILAR_ADS = "LOAD_SIMILAR_ADS"
        const val LOAD_USER_ADS = "LOAD_USER_ADS"
        const val SUCCESSFUL_PROMOTION = "SUCCESSFUL_PROMOTION"
    }
}
