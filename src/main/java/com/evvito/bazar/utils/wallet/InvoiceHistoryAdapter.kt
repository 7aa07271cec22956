/*
 * Shows wallet history entries in a list, styling each row by its status and opening the entry's
 * invoice URL when the row is tapped. Rows arrive only through the communicator view model created
 * here: the init block observes its live data, using the context as lifecycle owner, and appends
 * each batch to the backing list. onBindViewHolder reads that list by position and derives the
 * background, label, amount text and colours, and PDF icon visibility from the status before
 * attaching the click listener. The context must be a LifecycleOwner, or the cast in init throws
 * during construction.
 */
package com.evvito.bazar.utils.wallet

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.wallet.InvoiceHistoryData
import com.evvito.bazar.entity.wallet.InvoiceHistoryStatusEnum
import com.evvito.bazar.viewCommunicators.wallet.InvoiceHistoryAdapterCommunicatorViewModel
import java.util.Locale

class InvoiceHistoryAdapter(private val context: Context) : RecyclerView.Adapter<InvoiceHistoryAdapter.InvoiceHistoryViewHolder>() {
    /**
     * Exposed through getCommunicatorViewModel, so callers add rows by giving its live data new
     * values rather than by touching the list.
     */
    private val invoiceHistoryAdapterCommunicatorViewModel = InvoiceHistoryAdapterCommunicatorViewModel()

    private val list: ArrayList<InvoiceHistoryData> = ArrayList()

    init {
        // Each emitted batch is appended and never replaces earlier rows, so the list only grows;
        // notifyDataSetChanged redraws every row because the inserted range isn't tracked.
        invoiceHistoryAdapterCommunicatorViewModel.addNewContentMutableLiveData.observe(context as LifecycleOwner) { insert ->
            list.addAll(insert)
            notifyDataSetChanged()
        }
    }

    /**
     * Stores the layout's own background and price colours once per inflated row, so a recycled
     * row that was turned gray can be reset to them.
     */
    class InvoiceHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val defaultBackground: Drawable? = itemView.findViewById<FrameLayout>(R.id.fl_invoice_history).background
        val defaultAmountColors: ColorStateList = itemView.findViewById<TextView>(R.id.tv_invoice_history_price).textColors
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvoiceHistoryViewHolder {
        val rootView = LayoutInflater.from(context).inflate(R.layout.invoice_history_list_item, parent, false)
        return InvoiceHistoryViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: InvoiceHistoryViewHolder, position: Int) {
        val root = holder.itemView
        val data = list[position]
        val showPdfIcon = InvoiceHistoryStatusEnum.PAID == data.status
        val statusDenied = InvoiceHistoryStatusEnum.DENIED == data.status
        val statusExpired = InvoiceHistoryStatusEnum.EXPIRED == data.status
        val statusBought = InvoiceHistoryStatusEnum.BOUGHT == data.status
        val statusError = InvoiceHistoryStatusEnum.ERROR == data.status
        val statusGift = InvoiceHistoryStatusEnum.GIFT == data.status
        val statusBonus = InvoiceHistoryStatusEnum.BONUS == data.status

        // Gray background for entries that are not paid invoices
        if (statusDenied || statusExpired || statusBought || statusError || statusGift || statusBonus) {
            root.findViewById<FrameLayout>(R.id.fl_invoice_history).background = ContextCompat.getDrawable(context, R.drawable.background_border_squircle_gray)
        } else {
            // Restoring the stored default matters because holders are recycled; without it a paid
            // row reusing a gray row's holder would stay gray.
            root.findViewById<FrameLayout>(R.id.fl_invoice_history).background = holder.defaultBackground
        }

        // Gift / wallet top up prefix
        val labelPrefix = if (statusGift)
            // Example: a GIFT entry gets only the gift prefix and an empty label; a non-BONUS
            // entry with amount 5.0 gets the topped-up prefix before its label; amounts of 0 or
            // less, and BONUS entries, get no prefix.
            context.getString(R.string.wallet_invoice_history_data_label_gift)
        else if (data.amount > 0 && !statusBonus)
            context.getString(R.string.wallet_invoice_history_data_label_prefix_topped_up)
        else
            ""

        // Label
        val label = if (statusGift)
            ""
        else
            if (statusDenied || statusExpired || statusError)
                // Denied, expired and error entries show the unsuccessful text in place of their
                // own label.
                context.getString(R.string.wallet_invoice_history_data_label_unsuccessful)
            else
                data.label

        // Label color
        val spannableString = SpannableStringBuilder("$labelPrefix$label")
        if (statusDenied || statusExpired || statusError)
            // The span starts at the prefix length, so only the label part turns gray and any
            // prefix keeps the TextView's colour.
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_8)), labelPrefix.length, "$labelPrefix$label".length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        root.findViewById<TextView>(R.id.tv_invoice_history_label).text = spannableString

        // Date
        root.findViewById<TextView>(R.id.tv_invoice_history_date).text = data.date

        // Amount
        val amount = root.findViewById<TextView>(R.id.tv_invoice_history_price)
        // Locale.US fixes a dot as the decimal separator with two places, so 12.5 becomes "12.50"
        // followed by the currency shorthand.
        amount.text = String.format(Locale.US, "%.2f", data.amount) + context.getString(R.string.currency_shorthand)

        // Amount color
        if (showPdfIcon)
            // Paid entries are blue and failed ones gray; every other status resets to the stored
            // colours so a recycled row doesn't keep an earlier colour.
            amount.setTextColor(ContextCompat.getColor(context, R.color.blue_2))
        else if (statusDenied || statusExpired || statusError)
            amount.setTextColor(ContextCompat.getColor(context, R.color.gray_8))
        else
            amount.setTextColor(holder.defaultAmountColors)

        // PDF icon and text
        root.findViewById<ImageView>(R.id.tv_invoice_history_pdf_icon).visibility = if (showPdfIcon) View.VISIBLE else View.GONE
        // The icon and its text appear only for PAID entries, the same case that colours the
        // amount blue.
        root.findViewById<TextView>(R.id.tv_invoice_history_text).visibility = if (showPdfIcon) View.VISIBLE else View.GONE

        // The listener is set again on every bind, so a recycled holder always acts on the entry
        // it currently shows.
        listeners(holder, list[position])
    }

    override fun getItemCount(): Int = list.size

    private fun listeners(holder: InvoiceHistoryViewHolder, content: InvoiceHistoryData) {
        holder.itemView.setOnClickListener {
            // Entries without an invoice URL leave the tap with no effect; otherwise the URL is
            // opened by whichever app handles an ACTION_VIEW intent.
            if (content.invoiceUrl != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(content.invoiceUrl)
                context.startActivity(intent)
            }
        }
    }

    /**
     * The owner must feed this view model for any rows to appear.
     */
    fun getCommunicatorViewModel(): InvoiceHistoryAdapterCommunicatorViewModel = invoiceHistoryAdapterCommunicatorViewModel
}
