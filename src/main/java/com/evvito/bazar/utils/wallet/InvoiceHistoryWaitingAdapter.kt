/*
 * Lists waiting wallet entries, each carrying a payment method label, amount, creation and
 * expiration dates and a code, and opens the transfer screen that matches the entry's method when
 * the row is tapped. Rows arrive only through the communicator view model created here: the init
 * block observes its live data with the context as lifecycle owner and appends each batch before
 * redrawing. Binding builds the label from a fixed prefix plus the enum's text, shows the creation
 * date and the two-decimal amount, then attaches the click listener. The context must be a
 * LifecycleOwner, or the cast in init throws.
 */
package com.evvito.bazar.utils.wallet

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.wallet.InvoiceHistoryWaitingData
import com.evvito.bazar.entity.wallet.InvoiceHistoryWaitingLabelEnum
import com.evvito.bazar.view.wallet.TransferViaATMActivity
import com.evvito.bazar.view.wallet.TransferViaBankActivity
import com.evvito.bazar.view.wallet.TransferViaEasyPayActivity
import com.evvito.bazar.viewCommunicators.wallet.InvoiceHistoryWaitingAdapterCommunicatorViewModel
import java.util.Locale

class InvoiceHistoryWaitingAdapter(private val context: Context) : RecyclerView.Adapter<InvoiceHistoryWaitingAdapter.InvoiceHistoryWaitingViewHolder>() {
    private val invoiceHistoryWaitingAdapterCommunicatorViewModel = InvoiceHistoryWaitingAdapterCommunicatorViewModel()

    private val list: ArrayList<InvoiceHistoryWaitingData> = ArrayList()

    init {
        // Batches only accumulate, since nothing here removes rows; each batch redraws the whole
        // list.
        invoiceHistoryWaitingAdapterCommunicatorViewModel.addNewContentMutableLiveData.observe(context as LifecycleOwner) { insert ->
            list.addAll(insert)
            notifyDataSetChanged()
        }
    }

    /**
     * Caches no child views, so every bind looks up its TextViews with findViewById.
     */
    class InvoiceHistoryWaitingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvoiceHistoryWaitingViewHolder {
        val rootView = LayoutInflater.from(context).inflate(R.layout.invoice_history_waiting_list_item, parent, false)
        return InvoiceHistoryWaitingViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: InvoiceHistoryWaitingViewHolder, position: Int) {
        val data = list[position]

        // Label
        val label = context.getString(R.string.wallet_invoice_history_waiting_label_prefix) + InvoiceHistoryWaitingLabelEnum.getString(data.label)
        holder.itemView.findViewById<TextView>(R.id.tv_invoice_history_waiting_label).text = SpannableStringBuilder(label)

        // Date
        holder.itemView.findViewById<TextView>(R.id.tv_invoice_history_waiting_date).text = data.dateCreation

        // Amount
        holder.itemView.findViewById<TextView>(R.id.tv_invoice_history_waiting_price).text =
            String.format(Locale.US, "%.2f", data.amount) + context.getString(R.string.currency_shorthand)

        // Reattached on each bind so that a recycled holder opens the screen for its current entry
        // rather than an earlier one.
        listeners(holder, list[position])
    }

    override fun getItemCount(): Int = list.size

    private fun listeners(holder: InvoiceHistoryWaitingViewHolder, content: InvoiceHistoryWaitingData) {
        holder.itemView.setOnClickListener {
            // Labels without a branch here make the tap do nothing; OTHER is sent to the bank
            // transfer screen together with BANK.
            when {
                (content.label == InvoiceHistoryWaitingLabelEnum.OTHER || content.label == InvoiceHistoryWaitingLabelEnum.BANK) -> {
                    val intent = Intent(context, TransferViaBankActivity::class.java)
                    // Extras travel under the plain keys "amount" and "deadline", which the
                    // receiving activities must read with the same names and types.
                    intent.putExtra("amount", content.amount)
                    intent.putExtra("deadline", content.dateExpiration)
                    context.startActivity(intent)
                }

                (content.label == InvoiceHistoryWaitingLabelEnum.ATM) -> {
                    val intent = Intent(context, TransferViaATMActivity::class.java)
                    intent.putExtra("amount", content.amount)
                    intent.putExtra("deadline", content.dateExpiration)
                    // ATM and EasyPay screens also receive the entry's code under "code", which
                    // the bank screen does not get.
                    intent.putExtra("code", content.code)
                    context.startActivity(intent)
                }

                (content.label == InvoiceHistoryWaitingLabelEnum.EASY_PAY) -> {
                    val intent = Intent(context, TransferViaEasyPayActivity::class.java)
                    intent.putExtra("amount", content.amount)
                    intent.putExtra("deadline", content.dateExpiration)
                    intent.putExtra("code", content.code)
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * The owner must feed this view model for any rows to appear, since the list starts empty.
     */
    fun getCommunicatorViewModel(): InvoiceHistoryWaitingAdapterCommunicatorViewModel = invoiceHistoryWaitingAdapterCommunicatorViewModel
}
