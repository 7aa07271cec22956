/*
 * Shows the wallet's invoice history as two lists, completed payments and waiting payments, loaded
 * in pages of 100 through UserViewModel. Each response appends rows through the adapters'
 * communicator view models, or shows a BottomFeedbackFragment when it carries an error. An
 * activity-scoped communicator is told the invoices-history section is loading before the first
 * request and finished after each response. The "show more" text requests the next page.
 */
package com.evvito.bazar.view.wallet

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.wallet.WalletMenuEnum
import com.evvito.bazar.utils.wallet.InvoiceHistoryAdapter
import com.evvito.bazar.utils.wallet.InvoiceHistoryWaitingAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewCommunicators.wallet.WalletFragmentsCommunicatorViewModel
import com.evvito.bazar.viewModel.UserViewModel
import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 * Use the [WalletInvoiceHistoryFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class WalletInvoiceHistoryFragment : Fragment(R.layout.fragment_wallet_invoice_history) {

    /**
     * Scoped to the activity, so sibling wallet fragments share the same loading signal.
     */
    private val walletFragmentsCommunicatorViewModel: WalletFragmentsCommunicatorViewModel by activityViewModels()

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         */
        @JvmStatic
        fun newInstance(): WalletInvoiceHistoryFragment {
            return WalletInvoiceHistoryFragment()
        }
    }

    /**
     * Kept only so onResume can ask the view to lay out again.
     */
    private var currentView: View? = null

    override fun onResume() {
        super.onResume()
        currentView?.requestLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentView = view

        // Captured by both the observer and the click listener, so the observer sees the page the
        // listener advanced to.
        var offset = 0
        val limit = 100

        val userViewModel = UserViewModel(view.context)

        val tvShowMoreInvoicePayments =
            view.findViewById<TextView>(R.id.tv_show_more_invoice_payments)

        val invoiceHistoryAdapter = InvoiceHistoryAdapter(view.context)
        val rvInvoicePayments = view.findViewById<RecyclerView>(R.id.rv_invoices_payments_history)
        rvInvoicePayments.layoutManager = LinearLayoutManager(view.context)
        rvInvoicePayments.adapter = invoiceHistoryAdapter

        val invoiceHistoryWaitingAdapter = InvoiceHistoryWaitingAdapter(view.context)
        val rvWaitingInvoicePayments = view.findViewById<RecyclerView>(R.id.rv_waiting_invoice_payments)
        rvWaitingInvoicePayments.layoutManager = LinearLayoutManager(view.context)
        rvWaitingInvoicePayments.adapter = invoiceHistoryWaitingAdapter

        // The observer is bound to the fragment's view lifecycle.
        userViewModel.walletHistoryResponseMutableData.observe(viewLifecycleOwner) {
            // it.first holds the completed and waiting lists, and it.second is the error value
            // used when there is no data.
            if (it.first != null) {
                if (it.first!!.first.isNotEmpty()) {
                    invoiceHistoryAdapter.getCommunicatorViewModel().addNewContent(it.first!!.first)
                } else if (offset == 0) {
                    view.findViewById<TextView>(R.id.tv_invoices_payments_history).visibility = View.GONE
                    rvInvoicePayments.visibility = View.GONE
                }
                if (it.first!!.second.isNotEmpty()) {
                    invoiceHistoryWaitingAdapter.getCommunicatorViewModel().addNewContent(it.first!!.second)
                } else if (offset == 0) {
                    view.findViewById<TextView>(R.id.tv_waiting_invoice_payments).visibility = View.GONE
                    rvWaitingInvoicePayments.visibility = View.GONE
                }
                // Only the completed list decides this: 100 rows keep the button, and a page of 37
                // hides it.
                if (it.first!!.first.size < limit) {
                    tvShowMoreInvoicePayments.visibility = View.GONE
                }
            } else if (it.second != null) {
                // Adds the feedback view into the activity's bottom-navigation container rather
                // than this fragment's layout.
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                transaction.add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }

            // Runs after success, error or neither, so the loading state always ends.
            walletFragmentsCommunicatorViewModel.triggerDisplay(WalletMenuEnum.INVOICES_HISTORY, false)
        }

        walletFragmentsCommunicatorViewModel.triggerDisplay(WalletMenuEnum.INVOICES_HISTORY, true)
        userViewModel.walletHistory(offset, limit)

        tvShowMoreInvoicePayments.setOnClickListener {
            // Offsets go 0, 100, 200 as the user taps.
            offset += limit
            userViewModel.walletHistory(offset, limit)
        }
    }
}
