/*
 * Renders each parcel as a list row and wires the row's buttons. Binding fills texts, visibility
 * and styled spans from the item at that position, then attaches fresh click listeners. The view
 * and delete actions, and a finished delete, are reported through a single communicator view model
 * that callers get from getCommunicatorViewModel. Delete swaps the row to a countdown whose
 * animator is kept per row view in timerAnimators, so the stopper can cancel it. When the
 * countdown finishes, deletion is reported and the whole backing list is cleared and redrawn.
 */
package com.evvito.bazar.utils.deliveries

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.deliveries.ParcelDataSerializable
import com.evvito.bazar.entity.deliveries.PayerTypeEnum
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.deliveries.DeliveryUpsertActivity
import com.evvito.bazar.viewCommunicators.deliveries.DeliveryParcelsAdapterCommunicatorViewModel

import java.text.DecimalFormat
import java.util.ArrayList

/**
 * The list is the caller's own ArrayList, read directly by position and cleared after a deletion,
 * so the caller sees that change too. topBarHeight and bottomBarHeight become padding on the first
 * and last rows.
 */
class DeliveryParcelsAdapter(
    private val context: Context,
    private val list: ArrayList<ParcelDataSerializable>,
    private val topBarHeight: Int,
    private val bottomBarHeight: Int
) : RecyclerView.Adapter<DeliveryParcelsAdapter.DeliveriesParcelsListViewHolder>() {

    /**
     * One instance per adapter; every row's view and delete events go through it.
     */
    private val deliveryParcelsAdapterCommunicatorViewModel =
        DeliveryParcelsAdapterCommunicatorViewModel()
    private val genericViewAnimations = GenericViewAnimations()
    /**
     * Keyed by row View, which RecyclerView reuses, so an entry follows the view rather than a
     * parcel; entries are removed only by the stopper handler.
     */
    private val timerAnimators = HashMap<View, ValueAnimator?>()

    class DeliveriesParcelsListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DeliveriesParcelsListViewHolder {
        return DeliveriesParcelsListViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.deliveries_parcel_list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: DeliveriesParcelsListViewHolder, position: Int) {
        val parcelDataSerializable: ParcelDataSerializable = list[position]
        val itemView: View = holder.itemView

        if (position == 0) {
            itemView.setPadding(0, topBarHeight, 0, 0)
            if (list.size - 1 == 0) itemView.setPadding(0, topBarHeight, 0, bottomBarHeight)
        } else if (position == list.size - 1) itemView.setPadding(0, 0, 0, bottomBarHeight)
        else itemView.setPadding(0, 0, 0, 0)

        // Prints at most two decimals and drops trailing zeros, e.g. 12.5 gives "12.5" and 3.0
        // gives "3".
        val mDecimalFormat = DecimalFormat("#.##")

        itemView.findViewById<TextView>(R.id.tv_deliveries_parcel_description).text =
            parcelDataSerializable.description

        // Editing is hidden once a parcel is delivered, withdrawn or being delivered; delete is
        // hidden only while it is being delivered.
        itemView.findViewById<ImageView>(R.id.iv_deliveries_parcel_edit).visibility =
            if (parcelDataSerializable.isDelivered || parcelDataSerializable.isWithdrawn || parcelDataSerializable.isBeingDelivered) View.GONE else View.VISIBLE

        itemView.findViewById<ImageView>(R.id.iv_deliveries_parcel_delete).visibility =
            if (parcelDataSerializable.isBeingDelivered) View.GONE else View.VISIBLE

        val priceTextView = itemView.findViewById<TextView>(R.id.tv_deliveries_parcel_price)
        // An exact 0.0 means no cash on delivery, so the price view is hidden rather than showing
        // "0".
        if (parcelDataSerializable.cashOnDeliveryValue == 0.0) {
            priceTextView.visibility = View.GONE
        } else {
            priceTextView.visibility = View.VISIBLE
            priceTextView.text =
                mDecimalFormat.format(parcelDataSerializable.cashOnDeliveryValue)
                    .toString() + " " + context.getString(R.string.currency_shorthand)
        }

        itemView.findViewById<TextView>(R.id.tv_deliveries_parcel_type).text =
            parcelDataSerializable.deliveryType

        val prefixText: String = context.getString(R.string.numero_sign)
        val prefixLength: Int = prefixText.length

        // The text must begin with the prefix and the loading number, since the clickable span
        // below is placed by those two lengths.
        val spanNumber =
            SpannableStringBuilder(prefixText + parcelDataSerializable.loadingNumber)

        // Hidden first so a recycled view does not keep the tick from an earlier delivered parcel.
        itemView.findViewById<ImageView>(R.id.iv_deliveries_parcel_tick).visibility = View.GONE
        // Only the first true flag counts, in the order delivered, withdrawn, being delivered,
        // otherwise the generic status.
        if (parcelDataSerializable.isDelivered) {
            spanNumber.append("\n")
                .append(context.getString(R.string.deliveries_parcels_status_is_delivered_text))
            itemView.findViewById<ImageView>(R.id.iv_deliveries_parcel_tick).visibility =
                View.VISIBLE
        } else if (parcelDataSerializable.isWithdrawn) {
            spanNumber.append("\n")
                .append(context.getString(R.string.deliveries_parcels_status_is_withdrawn_text))
        } else if (parcelDataSerializable.isBeingDelivered) {
            spanNumber.append("\n")
                .append(context.getString(R.string.deliveries_parcels_status_is_being_delivered_text))
        } else {
            spanNumber.append("\n")
                .append(context.getString(R.string.deliveries_parcels_status_other_text))
        }
        spanNumber.append("\n")
            .append(context.getString(R.string.deliveries_sent_on)).append(parcelDataSerializable.date)

        if (parcelDataSerializable.isDelivered)
            spanNumber.append("\n")
                .append(context.getString(R.string.deliveries_added_on)).append(parcelDataSerializable.deliveryDate)

        // For CUSTOM, the sender pays deliveryPrice minus receiverShareSum, with a null share
        // taken as 0. With price 10 and share 4, both lines appear, sender 6 and receiver 4. A
        // share of 0 shows only sender 10. A share of 10 gives sender 0, so only receiver 10
        // appears. Any other payer type leaves the price line empty.
        val payerValue: String = when (parcelDataSerializable.payerTypeEnum) {
            PayerTypeEnum.SENDER -> itemView.context.getString(R.string.deliveries_payer_sender) + " " + mDecimalFormat.format(
                parcelDataSerializable.deliveryPrice
            ) + context.getString(R.string.currency_shorthand)
            PayerTypeEnum.RECEIVER -> itemView.context.getString(R.string.deliveries_payer_receiver) + " " + mDecimalFormat.format(
                parcelDataSerializable.deliveryPrice
            ) + context.getString(R.string.currency_shorthand)
            PayerTypeEnum.CUSTOM -> {
                val receiverPrice: Double = parcelDataSerializable.receiverShareSum ?: 0.0
                val senderPrice: Double = parcelDataSerializable.deliveryPrice - receiverPrice

                // Exact double comparisons decide which one of the three texts is used.
                if (senderPrice == parcelDataSerializable.deliveryPrice) itemView.context.getString(
                    R.string.deliveries_payer_sender
                ) + " " + mDecimalFormat.format(senderPrice) + context.getString(R.string.currency_shorthand)
                else if (senderPrice == 0.0) itemView.context.getString(R.string.deliveries_payer_receiver) + " " + mDecimalFormat.format(
                    receiverPrice
                ) + context.getString(R.string.currency_shorthand)
                else itemView.context.getString(R.string.deliveries_payer_sender) + " " + mDecimalFormat.format(
                    parcelDataSerializable.deliveryPrice - receiverPrice
                ) + context.getString(R.string.currency_shorthand) + "\n" + itemView.context.getString(
                    R.string.deliveries_payer_receiver
                ) + " " + mDecimalFormat.format(receiverPrice) + context.getString(R.string.currency_shorthand)
            }
            else -> ""
        }

        spanNumber.append("\n").append(context.getString(R.string.deliveries_price_label))
            .append("\n").append(payerValue)

        // Only the loading number is tappable. A tap opens the parcel's pdf string as a URI with
        // ACTION_VIEW. The paint drops the underline and uses the blue bold font.
        spanNumber.setSpan(
            object : ClickableSpan() {
                override fun onClick(view: View) {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse(parcelDataSerializable.pdf))
                    context.startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(context, R.color.blue_1)
                    ds.typeface = ResourcesCompat.getFont(context, R.font.opensans700)
                    ds.isUnderlineText = false
                }
            },
            prefixLength,
            prefixLength + parcelDataSerializable.loadingNumber.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val topContent = itemView.findViewById<TextView>(R.id.tv_deliveries_parcel_top_content)
        topContent.text = spanNumber
        // Without a movement method the TextView does not pass touches to the ClickableSpan, so
        // the link would not respond.
        topContent.movementMethod = LinkMovementMethod()

        val spanReceiverInfo = SpannableStringBuilder(
            parcelDataSerializable.receiverName + "\n" + parcelDataSerializable.phone + "\n" + parcelDataSerializable.receiverAddress
        )

        // The empty onClick leaves the span as styling only for the receiver name, from 0 to the
        // name's length. The bottom TextView gets no movement method, so taps are not routed to
        // it.
        spanReceiverInfo.setSpan(
            object : ClickableSpan() {
                override fun onClick(view: View) {
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(context, R.color.gray_1)
                    ds.typeface = ResourcesCompat.getFont(context, R.font.opensans600)
                    ds.isUnderlineText = false
                }
            },
            0,
            parcelDataSerializable.receiverName.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        itemView.findViewById<TextView>(R.id.tv_deliveries_parcel_bottom_content).text =
            spanReceiverInfo

        // Listeners are set on every bind, replacing those left on a recycled view with ones bound
        // to this parcel.
        listeners(itemView, parcelDataSerializable)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Wires the view, edit, delete and stopper buttons of one row to the given parcel.
     */
    private fun listeners(itemView: View, parcelDataSerializable: ParcelDataSerializable) {
        itemView.findViewById<ImageView>(R.id.iv_deliveries_parcel_view).setOnClickListener {
            deliveryParcelsAdapterCommunicatorViewModel.displayParcelTrackingData(
                parcelDataSerializable
            )
        }

        itemView.findViewById<ImageView>(R.id.iv_deliveries_parcel_edit).setOnClickListener {
            val intent = Intent(context, DeliveryUpsertActivity::class.java)
            // The activity receives only the loading number, under the "loadingNumber" extra.
            intent.putExtra("loadingNumber", parcelDataSerializable.loadingNumber)
            context.startActivity(intent)
        }

        // The animator is shared by the delete and stop handlers through their closures and is
        // also kept per row view, so a rebound row's stop handler still reaches a running timer.
        var timerAnimator: ValueAnimator? = null
        val listItem =
            itemView.findViewById<ConstraintLayout>(R.id.cl_deliveries_parcel_list_item)
        val deletionTimer =
            itemView.findViewById<LinearLayout>(R.id.ll_deliveries_parcel_deletion_timer)
        val coreData =
            itemView.findViewById<ConstraintLayout>(R.id.cl_deliveries_parcel_core_data)
        val cpbTimer =
            itemView.findViewById<ProgressBar>(R.id.pb_deliveries_parcel_deletion_timer)
        val tvTimer = itemView.findViewById<TextView>(R.id.tv_deliveries_parcel_deletion_timer)

        // Shows the deletion timer in place of the core data; when it runs out, the item is swiped out and deleted
        itemView.findViewById<ImageView>(R.id.iv_deliveries_parcel_delete).setOnClickListener {
            // The timer layout takes the core data's current height so swapping between them keeps
            // the row's height.
            val param = deletionTimer.layoutParams
            param.height = coreData.height
            deletionTimer.layoutParams = param

            // Each stage is passed as a trailing lambda to the previous call: swap to the timer,
            // run the progress bar, swipe the timer out, and only then report the deletion.
            genericViewAnimations.swipeToDeletionTimerLinearLayout(
                listItem,
                deletionTimer,
                coreData
            ) {
                timerAnimator =
                    genericViewAnimations.triggerProgressBar(context, cpbTimer, tvTimer) {
                        genericViewAnimations.swipeOutDeletionTimerLayout(deletionTimer) {
                            deliveryParcelsAdapterCommunicatorViewModel.triggerParcelDeletion(
                                parcelDataSerializable.loadingNumber
                            )

                            // After reporting, the shared list is emptied and every row is
                            // redrawn, so the list shows nothing until the caller supplies new
                            // data.
                            list.clear()
                            notifyDataSetChanged()
                        }
                    }
                // Stored under the row view so a later bind of the same view can still find and
                // cancel this timer.
                timerAnimators[itemView] = timerAnimator
            }
        }
        itemView.findViewById<LinearLayout>(R.id.ll_deliveries_timer_stopper)
            .setOnClickListener {
                // The map entry is preferred because this closure's own variable may belong to an
                // earlier bind that never started a timer.
                timerAnimator = timerAnimators.remove(itemView) ?: timerAnimator
                if (timerAnimator != null) {
                    // On ValueAnimator, cancel notifies listeners with cancel and end events.
                    // Removing the listeners first keeps those callbacks from running when the
                    // timer is stopped.
                    timerAnimator!!.removeAllListeners()
                    timerAnimator!!.cancel()
                }
                timerAnimator = null
                genericViewAnimations.swipeToCoreDataLinearLayout(
                    listItem,
                    deletionTimer,
                    coreData
                )
                // Resets the timer text and progress so the next delete starts from the beginning.
                tvTimer.text = context.getString(R.string.lorem_minus)
                cpbTimer.progress = cpbTimer.min
            }
    }

    /**
     * Callers use this to observe the row events that the adapter reports.
     */
    fun getCommunicatorViewModel(): DeliveryParcelsAdapterCommunicatorViewModel {
        return deliveryParcelsAdapterCommunicatorViewModel
    }
}
