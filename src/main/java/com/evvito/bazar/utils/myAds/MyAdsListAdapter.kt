/*
 * Shows the user's own ads in a RecyclerView, filling each my_ads_list_item row from a
 * MyAdsListData entry and wiring up its buttons. onBindViewHolder fills in prices, the image,
 * counters and promotion text, then calls listeners to attach click and switch handlers, then
 * picks which action group to show from enumType, and applies batch mode last so it can hide those
 * groups. Most actions become calls on one MyAdsListAdapterCommunicatorViewModel, which the owning
 * screen reaches through getCommunicatorViewModel; edits and details open activities directly.
 * Archiving and deleting go through generateTimer, a cancellable countdown that fires the action
 * and then rebinds every row. Batch selection state (counter, checkedAdsIdsList and the
 * switch-to-ad map) lives in the adapter and outlasts row recycling, and the context is cast to
 * both LifecycleOwner and Activity.
 */
package com.evvito.bazar.utils.myAds

import android.annotation.SuppressLint
import android.app.Activity
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.myAds.MyAdsListData
import com.evvito.bazar.entity.myAds.MyAdsMakeSaleEnum
import com.evvito.bazar.entity.myAds.MyAdsPromoTypesEnum
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.view.adUpsert.AdUpdateActivity
import com.evvito.bazar.view.fridayBazaar.FridayBazaarInformationActivity
import com.evvito.bazar.viewCommunicators.myAds.MyAdsListAdapterCommunicatorViewModel
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.math.round

/**
 * list is read by position on every bind, and its size is the item count. enumType picks one
 * action group for every row in the list; null, its default, goes to the same branch as unlisted
 * statuses. isBatchActionsTriggered shows the per-row selection switch and hides the actions.
 * isFridayBazaar decides where the add-to-Friday section is handled: in the status branch when
 * false, in the listener setup when true.
 */
class MyAdsListAdapter(
    private val context: Context,
    private val list: ArrayList<MyAdsListData>,
    private var enumType: AdDataStatusEnum? = null,
    private var isBatchActionsTriggered: Boolean,
    private var isFridayBazaar: Boolean = false
): RecyclerView.Adapter<MyAdsListAdapter.UserAdsViewHolder>() {
    /**
     * Number of selected ads, raised and lowered by the switch observer and sent to the view model
     * through getCount. It is kept next to checkedAdsIdsList rather than computed from that list's
     * size, so the two only stay in step because they change together inside that observer.
     */
    private var counter = 0
    /**
     * Ids of the selected ads. Binding reads it to restore each switch, and the observer adds or
     * removes an id and then sends the whole list through getAdsIdsList. As an ArrayList it keeps
     * duplicates, and remove drops only the first match.
     */
    private var checkedAdsIdsList = ArrayList<Int>()
    /**
     * Maps each switch view to the ad id it is bound to right now. Row views are recycled, so one
     * switch serves many ads over time, and its single observer looks the id up here on every
     * change instead of capturing it. A key being present also means that switch already has an
     * observer.
     */
    private val batchSelectionSwitchToAdIdMap = HashMap<BazaarSwitchCompatCheckboxView, Int>()

    /**
     * Supplies the swipe and progress animations that generateTimer chains together.
     */
    private val genericViewAnimations = GenericViewAnimations()
    /**
     * Built directly, so each adapter has its own instance. To receive the events the rows send,
     * the screen must get this exact object through getCommunicatorViewModel.
     */
    private val myAdsListAdapterCommunicatorViewModel = MyAdsListAdapterCommunicatorViewModel()

    /**
     * Holds no view references; every bind and every listener finds views through
     * itemView.findViewById.
     */
    class UserAdsViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserAdsViewHolder {
        // attachToRoot is false because RecyclerView adds the view to the parent itself; the
        // parent is still passed so the layout's params are read against it.
        val view = LayoutInflater.from(context).inflate(R.layout.my_ads_list_item, parent, false)
        return UserAdsViewHolder(view)
    }

    /**
     * Content fields are set first, then listeners, then the status-based action groups, then the
     * batch override. Later steps overwrite visibility set by earlier ones, so this order decides
     * what the row finally shows.
     */
    @SuppressLint("DefaultLocale")
    override fun onBindViewHolder(holder: UserAdsViewHolder, position: Int) {
        // run exposes the ad's fields without qualification, and apply makes findViewById search
        // this row. Inside apply a bare context would be the row view's, which is why the
        // adapter's context is named with this@MyAdsListAdapter.
        list[position].run {
            holder.itemView.apply {
                findViewById<TextView>(R.id.tv_user_ad_title).text = title

                //Do not accept null prices
                if (price != null) {
                    // A row with a null price keeps whatever price texts it already had. An ad
                    // added to the Friday bazaar that has a Friday price shows that price as the
                    // main one, with the regular price struck through in the old price view;
                    // otherwise the regular price shows and the old price is hidden.
                    when {
                        //Use fridayBazaarPrice variable (string/string_with_format) if applicable
                        isAddedToFridayBazaar && fridayBazaarPrice != null -> {
                            // Locale.FRENCH gives a comma decimal separator, so a Friday price of
                            // 12.5 becomes "12,50", followed by the currency shorthand string.
                            findViewById<TextView>(R.id.tv_user_ad_price).text =
                                String.format(
                                    Locale.FRENCH,
                                    "%.2f",
                                    fridayBazaarPrice
                                ) + this@MyAdsListAdapter.context.getString(R.string.currency_shorthand)

                            findViewById<TextView>(R.id.tv_user_ad_old_price).apply {
                                text = price
                                // OR adds strike-through while keeping the flags the view already
                                // has.
                                paintFlags = this.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                                visibility = View.VISIBLE
                            }
                        }
                        //Use classic price variable (string)
                        else -> {
                            findViewById<TextView>(R.id.tv_user_ad_price).text = price
                            // GONE rather than INVISIBLE, so the hidden old price takes up no
                            // room.
                            findViewById<TextView>(R.id.tv_user_ad_old_price).visibility = View.GONE
                        }
                    }
                }

                if (picture != null) {
                    // A null picture loads nothing, and the image view keeps its current drawable.
                    // Otherwise the URL comes from CDNUrlBuilder, and ic_no_photo is shown if the
                    // load fails.
                    Glide.with(this@MyAdsListAdapter.context)
                        .load(CDNUrlBuilder().build(picture))
                        .error(R.drawable.ic_no_photo)
                        .into(findViewById<ImageView>(R.id.siv_user_ad_image))
                }

                // clone copies the wrapper's current constraints and applyTo writes them straight
                // back; nothing is changed in between.
                ConstraintSet().apply {
                    findViewById<ConstraintLayout>(R.id.cl_user_ad_image_name_price_wrapper).apply {
                        clone(this)
                        applyTo(this)
                    }
                }

                // Negative counts are skipped and the text is left as it was; zero and above print
                // as plain numbers.
                if (views >= 0) {
                    findViewById<TextView>(R.id.tv_user_ad_views).text = "$views"
                }

                if (conversationsCounter >= 0) {
                    findViewById<TextView>(R.id.tv_user_ad_messages_counter).text = "$conversationsCounter"
                }

                // The phone reveals wrapper is only ever made visible here; a null count leaves it
                // in whatever state it is in.
                if (phoneRevealsCount != null) {
                    findViewById<LinearLayout>(R.id.ll_user_ad_phone_reveals_wrapper).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.tv_user_ad_phone_reveals_count).text = "$phoneRevealsCount"
                }

                if (bookmarksCounter >= 0) {
                    findViewById<TextView>(R.id.tv_user_ad_bookmarks_counter).text = "$bookmarksCounter"
                }

                findViewById<TextView>(R.id.tv_user_ad_date_from_and_date_to).apply {
                    // Both dates must be non-empty. The text is the from label, fromDate, the to
                    // label and toDate run together; otherwise the text is left unchanged.
                    if (fromDate != "" && toDate != "") {
                        text = "${this@MyAdsListAdapter.context.getString(R.string.my_ads_from)}${fromDate}${this@MyAdsListAdapter.context.getString(R.string.my_ads_to)}${toDate}"
                    }
                }

                when {
                    // A null or empty services list hides the block; any other list shows it, with
                    // one entry per service.
                    services == null || services.size <= 0 -> {
                        findViewById<TextView>(R.id.tv_user_ad_services_wrapper).visibility = View.GONE
                    }
                    else -> {
                        // Collects one string per service, in list order, to be joined into the
                        // block's text.
                        val servicesList = ArrayList<String>()

                        findViewById<TextView>(R.id.tv_user_ad_services_wrapper).apply {
                            visibility = View.VISIBLE
                        }

                        // Builds each service's text by its type. FIRST_PAGE, PROMO and URGENT
                        // give a label plus expiredDate. SILVER, GOLD and PLATINUM share one rule
                        // with their own labels. UP gives the remaining ups and the next up date.
                        // Any other type adds an empty string, which still becomes an empty line
                        // after the join.
                        repeat(services.size) { i ->
                            val data = services[i]
                            val nextAutomaticUpDate = data.nextAutomaticUpDate
                            val expiredDate = data.expiredDate
                            val type = data.type
                            val upLeft = data.upLeft
                            val automaticUpLeft = data.automaticUpLeft

                            servicesList.add(
                                when (type) {
                                    MyAdsPromoTypesEnum.FIRST_PAGE -> this@MyAdsListAdapter.context.getString(R.string.my_ads_first_page_until) + expiredDate
                                    // The tier text is the label, expiredDate and a space. If
                                    // automaticUpLeft is above zero, two lines follow: ups left
                                    // with that count, then next up with nextAutomaticUpDate. If
                                    // automaticUpLeft is zero or below and upLeft is above zero,
                                    // the auto-ups label, upLeft and a right parenthesis go on the
                                    // same line. A null automaticUpLeft appends nothing, whatever
                                    // upLeft holds. Example: automaticUpLeft 3 gives label and
                                    // date, then the ups-left label and 3, then the next-up label
                                    // and date.
                                    MyAdsPromoTypesEnum.SILVER -> {
                                        var returnData = this@MyAdsListAdapter.context.getString(R.string.my_ads_silver_until) + expiredDate + " "
                                        if (automaticUpLeft != null) {
                                            when {
                                                automaticUpLeft > 0 -> returnData += "\n${this@MyAdsListAdapter.context.getString(R.string.my_ads_ups_left)}${automaticUpLeft}\n${this@MyAdsListAdapter.context.getString(R.string.my_ads_next_up)}${nextAutomaticUpDate}"
                                                else -> if (upLeft != null && upLeft > 0) returnData += "${this@MyAdsListAdapter.context.getString(R.string.my_ads_auto_ups_left)}${upLeft}${this@MyAdsListAdapter.context.getString(R.string.right_parenthesis)}"
                                            }
                                        }
                                        returnData
                                    }
                                    // Same rule as SILVER, with the gold label.
                                    MyAdsPromoTypesEnum.GOLD -> {
                                        var returnData = this@MyAdsListAdapter.context.getString(R.string.my_ads_gold_until) + expiredDate + " "
                                        if (automaticUpLeft != null) {
                                            when {
                                                automaticUpLeft > 0 -> returnData += "\n${this@MyAdsListAdapter.context.getString(R.string.my_ads_ups_left)}${automaticUpLeft}\n${this@MyAdsListAdapter.context.getString(R.string.my_ads_next_up)}${nextAutomaticUpDate}"
                                                else -> if (upLeft != null && upLeft > 0) returnData += "${this@MyAdsListAdapter.context.getString(R.string.my_ads_auto_ups_left)}${upLeft}${this@MyAdsListAdapter.context.getString(R.string.right_parenthesis)}"
                                            }
                                        }
                                        returnData
                                    }
                                    // Same rule as SILVER, with the platinum label.
                                    MyAdsPromoTypesEnum.PLATINUM -> {
                                        var returnData = this@MyAdsListAdapter.context.getString(R.string.my_ads_platinum_until) + expiredDate + " "
                                        if (automaticUpLeft != null) {
                                            when {
                                                automaticUpLeft > 0 -> returnData += "\n${this@MyAdsListAdapter.context.getString(R.string.my_ads_ups_left)}${automaticUpLeft}\n${this@MyAdsListAdapter.context.getString(R.string.my_ads_next_up)}${nextAutomaticUpDate}"
                                                else -> if (upLeft != null && upLeft > 0) returnData += "${this@MyAdsListAdapter.context.getString(R.string.my_ads_auto_ups_left)}${upLeft}${this@MyAdsListAdapter.context.getString(R.string.right_parenthesis)}"
                                            }
                                        }
                                        returnData
                                    }
                                    MyAdsPromoTypesEnum.PROMO -> this@MyAdsListAdapter.context.getString(R.string.my_ads_top_until) + expiredDate
                                    MyAdsPromoTypesEnum.URGENT -> this@MyAdsListAdapter.context.getString(R.string.my_ads_urgent_until) + expiredDate
                                    // Two lines: the ups-left label with automaticUpLeft, then the
                                    // next-up label with nextAutomaticUpDate, taken as they are
                                    // whatever their values.
                                    MyAdsPromoTypesEnum.UP -> "${this@MyAdsListAdapter.context.getString(R.string.my_ads_ups_left)}${automaticUpLeft}\n${this@MyAdsListAdapter.context.getString(R.string.my_ads_next_up)}${nextAutomaticUpDate}"
                                    else -> ""
                                }
                            )
                        }

                        // Entries are joined with newlines, so two services give at least two
                        // lines, and a tier entry with automatic ups adds two more lines of its
                        // own.
                        findViewById<TextView>(R.id.tv_user_ad_services_wrapper).text = servicesList.joinToString("\n")
                    }
                }

                //Setup the item's listeners
                listeners(holder = holder, content = list[position], position = position)

                /*
                    Conditionally delegating view visibility according to the current respective
                    Ads' recycler view enum type
                 */
                when (this@MyAdsListAdapter.enumType) {
                    // Active ads show the active action group. The promote label changes to the
                    // extend text when the ad has a non-null services list and a type outside the
                    // three limit_3 values; that list may be empty here, unlike in the services
                    // check above.
                    AdDataStatusEnum.ACTIVE -> {
                        findViewById<LinearLayout>(R.id.ll_users_ads_active_actions).apply {
                            visibility = View.VISIBLE
                        }
                        if (services != null &&
                            type != null &&
                            type != "limit_3_1" &&
                            type != "limit_3_2" &&
                            type != "limit_3_3") {

                            findViewById<TextView>(R.id.tv_user_active_ad_actions_promote).text =
                                this@MyAdsListAdapter.context.getString(R.string.extend_promo_period_text)
                        }

                        /*
                            Promote button modifiers → Allow the promote button to be
                            rebranded as an Extend promotion period button.
                        */
                        if (isFromLimits && isExpiring) {
                            // A separate extend view gets the same text when the ad comes from
                            // limits and is expiring, so both labels can change on one bind.
                            findViewById<TextView>(R.id.tv_user_active_ad_actions_extend_promo_period).text =
                               this@MyAdsListAdapter.context.getString(R.string.extend_promo_period_text)
                        }

                        // On the regular list, the add-to-Friday section is shown only for
                        // eligible ads that have a raw price, and hidden otherwise. On the Friday
                        // bazaar list neither branch runs, which leaves the section to the
                        // listener setup; that code shows it for ads added with promotion.
                        if (isFridayEligible &&
                            rawPrice != null &&
                            !isFridayBazaar) {

                            findViewById<LinearLayout>(R.id.ll_user_ad_add_to_black_friday).apply {
                                visibility = View.VISIBLE
                            }
                        } else if (!isFridayBazaar) {
                            findViewById<LinearLayout>(R.id.ll_user_ad_add_to_black_friday).visibility = View.GONE
                        }
                    }
                    // Waiting ads reuse the refused action group but hide its refused-reason entry
                    // and the options icon.
                    AdDataStatusEnum.WAITING -> {
                        findViewById<LinearLayout>(R.id.ll_users_ads_refused_actions).apply {
                            visibility = View.VISIBLE

                        }

                        findViewById<LinearLayout>(R.id.ll_user_refused_ad_reason_outer_wrapper).visibility = View.GONE

                        findViewById<ImageView>(R.id.iv_user_ad_options).visibility = View.GONE
                    }
                    // Expiring ads get the active group and the options icon, with only the
                    // limits-based extend relabel; there is no promote relabel and no handling of
                    // the Friday section.
                    AdDataStatusEnum.EXPIRING -> {
                        findViewById<LinearLayout>(R.id.ll_users_ads_active_actions).apply {
                            visibility = View.VISIBLE
                        }
                        findViewById<ImageView>(R.id.iv_user_ad_options).apply {
                            visibility = View.VISIBLE
                        }

                        /*
                            Promote button modifiers → Allow the promote button to be
                            rebranded as an Extend promotion period button.
                        */
                        if (isFromLimits && isExpiring) {
                            findViewById<TextView>(R.id.tv_user_active_ad_actions_extend_promo_period).text =
                               this@MyAdsListAdapter.context.getString(R.string.extend_promo_period_text)
                        }
                    }
                    // Archived ads show the archived and payment group along with the options
                    // icon.
                    AdDataStatusEnum.ARCHIVED -> {
                        findViewById<LinearLayout>(R.id.ll_users_ads_archived_payment_actions).apply {
                            visibility = View.VISIBLE
                        }
                        findViewById<ImageView>(R.id.iv_user_ad_options).apply {
                            visibility = View.VISIBLE
                        }
                    }
                    // Pending-payment ads share the archived group but get no options icon and no
                    // date line.
                    AdDataStatusEnum.PENDING_PAYMENT -> {
                        findViewById<LinearLayout>(R.id.ll_users_ads_archived_payment_actions).apply {
                            visibility = View.VISIBLE
                        }

                        findViewById<ImageView>(R.id.iv_user_ad_options).apply {
                            visibility = View.GONE
                        }

                        //Ads waiting for payment have no date information
                        findViewById<TextView>(R.id.tv_user_ad_date_from_and_date_to).apply {
                            visibility = View.GONE
                        }
                    }
                    // Refused ads show the refused group and no options icon; the reason entry's
                    // visibility is not touched here.
                    AdDataStatusEnum.REFUSED -> {
                        findViewById<LinearLayout>(R.id.ll_users_ads_refused_actions).apply {
                            visibility = View.VISIBLE

                        }

                        findViewById<ImageView>(R.id.iv_user_ad_options).apply {
                            visibility = View.GONE
                        }
                    }
                    else -> {
                        // Any other status, including a null enumType, acts like ACTIVE without
                        // the add-to-Friday section handling.
                        findViewById<LinearLayout>(R.id.ll_users_ads_active_actions).apply {
                            visibility = View.VISIBLE
                        }

                        /*
                            Promote button modifiers → Allow the promote button to be
                            rebranded as an Extend promotion period button.
                        */
                        if (services != null &&
                            type != null &&
                            type != "limit_3_1" &&
                            type != "limit_3_2" &&
                            type != "limit_3_3") {

                            findViewById<TextView>(R.id.tv_user_active_ad_actions_promote).text =
                                this@MyAdsListAdapter.context.getString(R.string.extend_promo_period_text)
                        }

                        /*
                            Promote button modifiers → Allow the promote button to be
                            rebranded as an Extend promotion period button.
                        */
                        if (isFromLimits && isExpiring) {
                            findViewById<TextView>(R.id.tv_user_active_ad_actions_extend_promo_period).text =
                               this@MyAdsListAdapter.context.getString(R.string.extend_promo_period_text)
                        }
                    }
                }

                //Batch selection mode hides the per-ad actions
                if (isBatchActionsTriggered) {
                    //Batch-actions activated;

                    findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_batch_selection_ad).apply {
                        // Runs after the status branch, so the selection switch replaces every
                        // action group and the options icon.
                        visibility = View.VISIBLE
                    }

                    findViewById<ImageView>(R.id.iv_user_ad_options).apply {
                        visibility = View.GONE
                    }

                    findViewById<LinearLayout>(R.id.ll_users_ads_active_actions).apply {
                        visibility = View.GONE
                    }

                    findViewById<LinearLayout>(R.id.ll_users_ads_archived_payment_actions).apply {
                        visibility = View.GONE
                    }

                    findViewById<LinearLayout>(R.id.ll_users_ads_refused_actions).apply {
                        visibility = View.GONE
                    }
                }
            }
        }

    }

    /**
     * One row per entry in the list passed to the constructor.
     */
    override fun getItemCount() = list.size

    /**
     * Called on every bind. setOnClickListener replaces the previous listener, so on a recycled
     * row each handler captures this bind's content and position. The position is the index at
     * bind time and is passed on as it is.
     */
    private fun listeners(
        holder: UserAdsViewHolder,
        content: MyAdsListData,
        position: Int) {

        // Opens the ad options with the ad and its bind-time position.
        holder.itemView.findViewById<ImageView>(R.id.iv_user_ad_options).apply {
            setOnClickListener {
                myAdsListAdapterCommunicatorViewModel.showAdOptionsFragment(content, position)
            }
        }

        //Setup individual adds' batch selection switches
        holder.itemView.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_batch_selection_ad)?.apply {
            // The context must be a LifecycleOwner, or this cast throws. The same rule applies to
            // the popup observers below.
            // One observer per switch view, reading the ad it is bound to now; a new observer would
            // replay the switch's last value for the newly bound ad. The switch shows this ad's own
            // selection without notifying.
            val isObserved = batchSelectionSwitchToAdIdMap.containsKey(this)
            // Updated before any observer can fire, so the existing observer for this switch
            // already acts on the newly bound ad.
            batchSelectionSwitchToAdIdMap[this] = content.id
            setAllowOnCheckedChangeListenerNotification(false)
            // The blocks are empty, so restoring the state changes neither checkedAdsIdsList nor
            // counter.
            if (checkedAdsIdsList.contains(content.id)) check {} else uncheck {}
            // Turned back on so that user taps on the switch reach the observer below again.
            setAllowOnCheckedChangeListenerNotification(true)
            // Observation is scoped to the context's lifecycle. If the switch's
            // communicatorViewModel or its LiveData is null, no observer is added and the switch
            // changes no selection state.
            if (!isObserved) communicatorViewModel?.isSwitchCompatCheckedMutableLiveData()?.observe(this@MyAdsListAdapter.context as LifecycleOwner) {
                val adIsChecked = it
                // The map always holds this switch after the update above, so the early return
                // only guards against a missing entry.
                val adId = batchSelectionSwitchToAdIdMap[this] ?: return@observe

                // true records the id and adds one to the count; anything else removes the first
                // matching id and takes one away. Example: selecting ads 7 and 9 gives [7, 9] and
                // a count of 2; clearing 7 then gives [9] and 1.
                when (adIsChecked) {
                    true -> {
                        check {
                            checkedAdsIdsList.add(adId)
                            counter++
                        }
                    }
                    else -> {
                        uncheck {
                            checkedAdsIdsList.remove(adId)
                            counter--
                        }
                    }
                }
                // Both values are sent after every change, the count first and then the id list.
                myAdsListAdapterCommunicatorViewModel.getCount(counter)
                myAdsListAdapterCommunicatorViewModel.getAdsIdsList(checkedAdsIdsList)
            }
        }

        // Renew disables the button, asks the view model to check the renewal for this ad, and
        // re-enables the button a second later.
        holder.itemView.findViewById<LinearLayout>(R.id.ll_user_ad_renew_outer_button).apply {
            setOnClickListener {
                this.isEnabled = false //Blocks repeated taps for a second

                myAdsListAdapterCommunicatorViewModel.triggerRenewAdCheckup(content.id)

                // Timer runs its task on its own background thread, so re-enabling goes through
                // runOnUiThread on the context cast to Activity. Each tap creates a new Timer.
                val renewTimer = Timer()
                renewTimer.schedule(object : TimerTask() {
                    override fun run() {
                        (this@MyAdsListAdapter.context as Activity).runOnUiThread {
                            this@apply.isEnabled = true
                        }

                        // Cancels the timer, ending its thread, after the task has run once.
                        renewTimer.cancel()
                    }
                }, 1000)
            }
        }

        holder.itemView.findViewById<LinearLayout>(R.id.ll_user_ads_edit_outer_button).apply {
            setOnClickListener {
                // Opens the edit screen for this ad. The internal-temp-type extra marks the edit
                // as coming from the default action group; the refused group's button below sends
                // a different value.
                Intent(
                    this@MyAdsListAdapter.context,
                    AdUpdateActivity::class.java
                ).apply {
                    putExtra("id", content.id)
                    putExtra("internal-temp-type", "edit-button-in-my-ads-list-default")
                }.also {
                    this@MyAdsListAdapter.context.startActivity(it)
                }
            }
        }

        holder.itemView.findViewById<LinearLayout>(R.id.ll_user_refused_ad_edit_outer_button).apply {
            setOnClickListener {
                // Same edit screen, marked as started from the refused action group.
                Intent(
                    this@MyAdsListAdapter.context,
                    AdUpdateActivity::class.java
                ).apply {
                    putExtra("id", content.id)
                    putExtra("internal-temp-type", "edit-button-in-my-ads-list-refused")
                }.also {
                    this@MyAdsListAdapter.context.startActivity(it)
                }
            }
        }

        holder.itemView.findViewById<LinearLayout>(R.id.ll_user_ads_archived_delete_ad_outer_wrapper).apply {
            setOnClickListener {
                myAdsListAdapterCommunicatorViewModel.triggerAdDeletionProcedure(
                    content.id,
                    position = position
                )
            }
        }

        // The refused ads' delete button starts the delete countdown instead of deleting at once.
        holder.itemView.findViewById<LinearLayout>(R.id.ll_user_ads_refused_ad_delete_outer_wrapper).apply {
            setOnClickListener {
                generateTimer(position, holder, content, type = "delete")
            }
        }

        // The archived ads' delete button also goes through the delete countdown.
        holder.itemView.findViewById<LinearLayout>(R.id.ll_user_ads_archived_delete_ad_outer_wrapper).apply {
            setOnClickListener {
                generateTimer(position, holder, content, type = "delete")
            }
        }

        holder.itemView.findViewById<LinearLayout>(R.id.ll_user_ad_archive_ad_outer_wrapper).apply {
            // Archive opens a full-screen make-sale popup. The layout is inflated with no parent,
            // so its size comes from the MATCH_PARENT values given to PopupWindow, and true makes
            // the popup focusable. The three switches act as one choice, and both buttons start
            // the archive countdown and close the popup.
            setOnClickListener {
                // The make-sale choice, shared by the three switch observers and both buttons of
                // this popup. Each tap on archive starts a new popup with a fresh null value, and
                // that null is what gets passed if the user picks nothing.
                var makeSale: MyAdsMakeSaleEnum? = null

                (holder.itemView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.popup_window_my_ads_make_sale, null)
                    .also { customView ->
                        PopupWindow(
                            customView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            true
                        ).also { popupWindow ->
                            val popup = popupWindow
                            // itemView only supplies the window to show in; CENTER with zero
                            // offsets over a full-size popup covers the window.
                            popup.showAtLocation(holder.itemView, Gravity.CENTER, 0, 0)

                            /*
                                Background darkening layering through communication with
                                the main activity
                            */
                            getCommunicatorViewModel().triggerMakeSalePopupBackground(true)
                            // Dismissing, by a button or otherwise, lifts the background
                            // darkening. It also removes every observer this context registered on
                            // the three switches' LiveData, so nothing from this popup stays
                            // observed after it closes.
                            popup.setOnDismissListener {
                                getCommunicatorViewModel().triggerMakeSalePopupBackground(false)
                                popup.contentView.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_make_sale_yes).communicatorViewModel.isSwitchCompatCheckedMutableLiveData().removeObservers(this@MyAdsListAdapter.context as LifecycleOwner)
                                popup.contentView.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_make_sale_somewhere_else).communicatorViewModel.isSwitchCompatCheckedMutableLiveData().removeObservers(this@MyAdsListAdapter.context as LifecycleOwner)
                                popup.contentView.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_make_sale_no).communicatorViewModel.isSwitchCompatCheckedMutableLiveData().removeObservers(this@MyAdsListAdapter.context as LifecycleOwner)
                            }

                            popup
                                .contentView
                                .findViewById<Button>(R.id.b_no_skip)
                                .also { bNoSkip ->
                                    popup
                                        .contentView
                                        .findViewById<Button>(R.id.b_sale)
                                        .also { bSale ->
                                            popup
                                                .contentView
                                                .findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_make_sale_yes)
                                                .also { checkboxYes ->
                                                    popup
                                                        .contentView
                                                        .findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_make_sale_somewhere_else)
                                                        .also { checkboxSomewhereElse ->
                                                            popup
                                                                .contentView
                                                                .findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_make_sale_no)
                                                                .also { checkboxNo ->
                                                                    checkboxYes.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(this@MyAdsListAdapter.context as LifecycleOwner) {
                                                                        // Checking YES records it in makeSale and unchecks
                                                                        // the other two switches. A false value changes
                                                                        // nothing, so makeSale keeps its last choice even
                                                                        // after that switch turns off.
                                                                        when (it) {
                                                                            true -> {
                                                                                checkboxYes.check {
                                                                                    /*
                                                                                    * Set enum value accordingly
                                                                                    * this value passes over
                                                                                    * to the archiving procedure
                                                                                    * as an optional parameter.
                                                                                    * */
                                                                                    makeSale = MyAdsMakeSaleEnum.YES
                                                                                }
                                                                                checkboxSomewhereElse.uncheck {}
                                                                                checkboxNo.uncheck {}
                                                                            }
                                                                            false -> {}
                                                                        }
                                                                    }

                                                                    // Same pattern for SOMEWHERE_ELSE.
                                                                    checkboxSomewhereElse.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(this@MyAdsListAdapter.context as LifecycleOwner) {
                                                                        when (it) {
                                                                            true -> {
                                                                                checkboxSomewhereElse.check {
                                                                                    /*
                                                                                    * Set enum value accordingly
                                                                                    * this value passes over
                                                                                    * to the archiving procedure
                                                                                    * as an optional parameter.
                                                                                    * */
                                                                                    makeSale = MyAdsMakeSaleEnum.SOMEWHERE_ELSE
                                                                                }
                                                                                checkboxYes.uncheck {}
                                                                                checkboxNo.uncheck {}
                                                                            }
                                                                            false -> {}
                                                                        }
                                                                    }

                                                                    // Same pattern for NO.
                                                                    checkboxNo.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(this@MyAdsListAdapter.context as LifecycleOwner) {
                                                                        when (it) {
                                                                            true -> {
                                                                                checkboxNo.check {
                                                                                    /*
                                                                                    * Set enum value accordingly
                                                                                    * this value passes over
                                                                                    * to the archiving procedure
                                                                                    * as an optional parameter.
                                                                                    * */
                                                                                    makeSale = MyAdsMakeSaleEnum.NO
                                                                                }
                                                                                checkboxYes.uncheck {}
                                                                                checkboxSomewhereElse.uncheck {}
                                                                            }
                                                                            false -> {}
                                                                        }
                                                                    }
                                                                }
                                                        }
                                                }

                                            // Both buttons make the same call with the current
                                            // makeSale, which is null when nothing was picked, and
                                            // then dismiss, which runs the cleanup above.
                                            bSale.setOnClickListener {
                                                generateTimer(position, holder, content, type = "archive", makeSale = makeSale)

                                                popup.dismiss()
                                            }

                                            bNoSkip.setOnClickListener {
                                                generateTimer(position, holder, content, type = "archive", makeSale = makeSale)

                                                popup.dismiss()
                                            }
                                        }
                                }
                        }
                    }
            }
        }

        holder.itemView.findViewById<LinearLayout>(R.id.ll_user_ads_activate_outer_button).apply {
            setOnClickListener {
                // Activation needs more than the id: the zone, the real estate flag, the category
                // and the type are all passed on.
                myAdsListAdapterCommunicatorViewModel.triggerAdActivateProcedure(
                    content.id,
                    content.adZone,
                    content.isChildOfRealEstateCategory,
                    content.categoryId,
                    content.type
                )
            }
        }

        holder.itemView.findViewById<LinearLayout>(R.id.ll_user_refused_ad_reason_outer_wrapper).apply {
            setOnClickListener {
                // Asks for the refusal reason, passing the title along with the id.
                myAdsListAdapterCommunicatorViewModel.triggerGetRefusedReason(content.id, content.title)
            }
        }

        holder.itemView.findViewById<LinearLayout>(R.id.ll_user_ad_promote_outer_button).apply {
            setOnClickListener {
                // Called the same way whether the label shows promote or the extend text set
                // during binding.
                myAdsListAdapterCommunicatorViewModel.triggerPromoteAdCheckup(
                    content.id,
                    content.type
                )
            }
        }

        holder.itemView.findViewById<LinearLayout>(R.id.ll_black_bazaar_info).apply {
            setOnClickListener {
                Intent(
                    this@MyAdsListAdapter.context,
                    FridayBazaarInformationActivity::class.java
                ).also { this@MyAdsListAdapter.context.startActivity(it) }
            }
        }

        // Sets up the Friday bazaar section: the discount label, which of the add and remove
        // buttons shows, the promoted header, and the handlers for both buttons.
        holder.itemView.findViewById<TextView>(R.id.tv_add_to_friday_bazaar_button).apply {
            val addToFridayBazaarButton = this
            holder.itemView.findViewById<TextView>(R.id.tv_remove_from_friday_bazaar_button).also { removeFromFridayBazaarButton ->
                holder.itemView.findViewById<TextView>(R.id.tv_friday_bazaar_promoted_ad).also { successfullyPromotedAdHeader ->
                    if (content.fridayBazaarPrice != null && content.rawPrice != null) {
                        // The remove button shows the discount as a rounded whole percent.
                        // Example: a raw price of 200 and a Friday price of 150 give 150 / 200 ×
                        // 100 = 75, and 100 − 75 = 25, shown between the in-Friday label and the
                        // percent string. If either price is missing, the text is left as it was.
                        removeFromFridayBazaarButton.text =
                            this@MyAdsListAdapter.context.getString(R.string.my_ads_in_friday_bazaar) +
                                    round(100.0 - ((content.fridayBazaarPrice / content.rawPrice) * 100)).toInt() +
                                    this@MyAdsListAdapter.context.getString(R.string.lorem_percentage)
                    }

                    // Only one of add and remove is visible, chosen by whether the ad is already
                    // in the Friday bazaar.
                    if (content.isAddedToFridayBazaar) {
                        addToFridayBazaarButton.visibility = View.GONE
                        removeFromFridayBazaarButton.visibility = View.VISIBLE
                    } else {
                        addToFridayBazaarButton.visibility = View.VISIBLE
                        removeFromFridayBazaarButton.visibility = View.GONE
                    }
                    // The promoted header needs both flags: added, and added with promotion.
                    successfullyPromotedAdHeader.visibility = if (content.isAddedToFridayBazaarWithPromotion && content.isAddedToFridayBazaar) View.VISIBLE
                    else {
                        View.GONE
                    }

                    // On the Friday bazaar list, ads added with promotion show the section with
                    // both buttons hidden, overriding the choice just made. This is the case the
                    // status branch leaves to this code.
                    if (isFridayBazaar && content.isAddedToFridayBazaarWithPromotion) {
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_user_ad_add_to_black_friday).apply {
                            visibility = View.VISIBLE
                        }

                        addToFridayBazaarButton.visibility = View.GONE
                        removeFromFridayBazaarButton.visibility = View.GONE
                    }

                    addToFridayBazaarButton.apply {
                        setOnClickListener {
                            // Both buttons open the same upsert window, and only for ads with a
                            // raw price; without one, a tap does nothing.
                            if (content.rawPrice != null) {
                                myAdsListAdapterCommunicatorViewModel.showFridayBazaarUpsertWindow(
                                    content = content
                                )
                            }
                        }
                    }

                    removeFromFridayBazaarButton.apply {
                        setOnClickListener {
                            if (content.rawPrice != null) {
                                myAdsListAdapterCommunicatorViewModel.showFridayBazaarUpsertWindow(
                                    content = content
                                )
                            }
                        }
                    }
                }
            }
        }

        holder.itemView.findViewById<LinearLayout>(R.id.ll_user_ad_open_ad).apply {
            setOnClickListener {
                // Opens the ad's details screen, tagged with the my-ads source.
                Intent(this@MyAdsListAdapter.context, AdDetailsActivity::class.java).apply {
                    putExtra("adId", content.id)
                    putExtra("sourceType", "my-ads")
                }.also {
                    this@MyAdsListAdapter.context.startActivity(it)
                }
            }
        }

    }

    /**
     * Runs a cancellable countdown before archiving or deleting. It reveals the timer layout,
     * labels it by type, swipes it in and only then starts the progress countdown; when that ends,
     * it swipes out, fires the procedure and rebinds every row. The stop button swipes back and
     * drops the action, and the immediate button skips the wait. type must be "archive" or
     * "delete"; any other value runs the animations but no procedure. Each call keeps its own
     * animator and cancel flag in locals captured by the callbacks.
     */
    private fun generateTimer(
        position: Int,
        holder: UserAdsViewHolder,
        content: MyAdsListData,
        type: String,
        makeSale: MyAdsMakeSaleEnum? = null
    ) {
        // Holds the running countdown so the two buttons can stop it. They remove its listeners
        // before cancel() because ValueAnimator.cancel() also reports an end to its listeners,
        // which would otherwise reach any end handler attached to it.
        var timerAnimator: ValueAnimator? = null
        // Set by the stop and immediate buttons so a countdown not yet started never starts.
        var isTimerCancelled = false

        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_user_ads_list_item).also {
            val parentLayout = it

            holder.itemView.findViewById<LinearLayout>(R.id.ll_user_ads_deletion_timer).also { deletionTimerLayout ->
                deletionTimerLayout.visibility = View.VISIBLE

                holder.itemView.findViewById<LinearLayout>(R.id.ll_user_ad_list_item_wrapper).also { coreDataLayout ->

                    holder.itemView.findViewById<ProgressBar>(R.id.pb_user_ads_deletion_timer).also { progressBar ->

                        holder.itemView.findViewById<TextView>(R.id.tv_user_ads_deletion_timer).also { timerTextView ->

                            holder.itemView.findViewById<TextView>(R.id.tv_user_ads_deletion_timer_header).also { timerHeader ->

                                holder.itemView.findViewById<TextView>(R.id.tv_user_ads_timer_delete_immediately).also { deleteImmediatelyText ->

                                    if (type == "archive") {
                                        // Archive changes both the header and the immediate
                                        // button's text; delete changes only the header and leaves
                                        // the button's text as it is.
                                        timerHeader.text = context.getString(R.string.my_ads_deletion_timer_header_type_11)
                                        deleteImmediatelyText.text = context.getString(R.string.my_ads_timer_archive_immediately)
                                    }

                                    if (type == "delete") {
                                        timerHeader.text = context.getString(R.string.my_ads_deletion_timer_header_type_12)
                                    }

                                    genericViewAnimations.apply {
                                        // The callback runs once the swipe-in finishes, and only
                                        // then does the countdown begin.
                                        swipeToDeletionTimerLinearLayout(parentLayout, deletionTimerLayout, coreDataLayout) {
                                            // timerAnimator is assigned only once the swipe-in has
                                            // finished. A tap on stop or on immediate before that
                                            // keeps the countdown from starting.
                                            timerAnimator = if (isTimerCancelled) null else triggerProgressBar(context, progressBar, timerTextView) {
                                                // When the countdown ends, the timer layout swipes
                                                // out first, and the procedure runs in that
                                                // animation's callback.
                                                swipeOutDeletionTimerLayout(deletionTimerLayout) {
                                                    //Call for Ad archiving or deletion
                                                    if (type == "archive") {
                                                        myAdsListAdapterCommunicatorViewModel.triggerAdArchiveProcedure(
                                                            content.id,
                                                            position,
                                                            makeSale = makeSale
                                                        )
                                                    }

                                                    if (type == "delete") {
                                                        myAdsListAdapterCommunicatorViewModel.triggerAdDeletionProcedure(
                                                            content.id,
                                                            position
                                                        )
                                                    }
                                                    //Refresh the whole list
                                                    notifyDataSetChanged()
                                                }
                                            }
                                        }
                                    }

                                    holder.itemView.findViewById<LinearLayout>(R.id.ll_user_ads_timer_stopper).apply {
                                        // Stop cancels any countdown and sets the flag in case the
                                        // swipe-in is still running. It then swipes back to the
                                        // ad's content and resets the timer text and progress, so
                                        // the views are ready for the next countdown.
                                        setOnClickListener {
                                            timerAnimator?.let {
                                                 it.removeAllListeners()
                                                it.cancel()
                                            }
                                            timerAnimator = null
                                            isTimerCancelled = true

                                            genericViewAnimations.swipeToCoreDataLinearLayout(parentLayout, deletionTimerLayout, coreDataLayout)

                                            timerTextView.text = this@MyAdsListAdapter.context.getString(R.string.lorem_minus)
                                            progressBar.progress = progressBar.min
                                        }
                                    }

                                    holder.itemView.findViewById<TextView>(R.id.tv_user_ads_timer_delete_immediately).apply {
                                        // Acting now cancels the countdown the same way as stop,
                                        // then swipes out and runs the procedure at once, with the
                                        // same rebind as when the countdown ends.
                                        setOnClickListener {
                                            timerAnimator?.let {
                                                it.removeAllListeners()
                                                it.cancel()
                                            }
                                            timerAnimator = null
                                            isTimerCancelled = true

                                            genericViewAnimations.swipeOutDeletionTimerLayout(deletionTimerLayout) {
                                                //Call for Ad archiving or deletion
                                                if (type == "archive") {
                                                    myAdsListAdapterCommunicatorViewModel.triggerAdArchiveProcedure(
                                                        content.id,
                                                        position,
                                                        makeSale = makeSale
                                                    )
                                                }

                                                if (type == "delete") {
                                                    myAdsListAdapterCommunicatorViewModel.triggerAdDeletionProcedure(
                                                        content.id,
                                                        position
                                                    )
                                                }
                                                //Refresh the whole list
                                                notifyDataSetChanged()
                                            }

                                            // The timer text and progress are reset as soon as the
                                            // swipe-out starts, without waiting for it to finish.
                                            timerTextView.text = this@MyAdsListAdapter.context.getString(R.string.lorem_minus)
                                            progressBar.progress = progressBar.min
                                        }
                                    }
                                }}}}
                }}}
    }

    /**
     * Lets the owning screen observe the row events sent through this view model; the make-sale
     * popup also uses it to darken the background.
     */
    fun getCommunicatorViewModel(): MyAdsListAdapterCommunicatorViewModel {
        return myAdsListAdapterCommunicatorViewModel
    }
}
