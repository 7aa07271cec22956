/*
 * Shows three lists of PackageData in one screen and switches between two modes: one with the
 * active and requested sections, and one with the expired section. onViewCreated gives each
 * RecyclerView an empty PackagesAdapter, then observes the view model's response LiveData and asks
 * for the first load. A response pair either carries a Triple whose three lists refill the three
 * sections, or a value that is shown in a BottomFeedbackFragment. Two clickable text views swap
 * which sections are visible and request the history again with a different flag.
 */
package com.evvito.bazar.view.wallet

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.wallet.PackageData
import com.evvito.bazar.utils.wallet.PackagesAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewModel.PackagesViewModel
import kotlin.Triple

class WalletPackagesFragment: Fragment(R.layout.fragment_wallet_packages) {

    /**
     * Kept from onViewCreated so onResume can reach the root view; it stays null until the view is
     * created, and the safe call then skips the layout request.
     */
    private var currentView: View? = null

    override fun onResume() {
        super.onResume()
        currentView?.requestLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentView = view

        val textViewShowExpiredServices: TextView = view.findViewById(R.id.tv_show_expired_services)
        val textViewShowActiveServices: TextView = view.findViewById(R.id.tv_show_active_services)
        val textViewActivePackages: TextView = view.findViewById(R.id.tv_active_packages)
        val textViewRequestedServices: TextView = view.findViewById(R.id.tv_requested_services)
        val textViewExpiredServices: TextView = view.findViewById(R.id.tv_expired_services)

        val recyclerViewActivePackages: RecyclerView = view.findViewById(R.id.rv_active_packages)
        recyclerViewActivePackages.layoutManager = LinearLayoutManager(view.context)
        // Placeholder adapters with empty lists let the lists be laid out before any data arrives;
        // the observer swaps in new adapters, and their boolean flags differ from these.
        recyclerViewActivePackages.adapter = PackagesAdapter(view.context, true, false, arrayListOf())

        val recyclerViewRequestedServices: RecyclerView = view.findViewById(R.id.rv_requested_services)
        recyclerViewRequestedServices.layoutManager = LinearLayoutManager(view.context)
        recyclerViewRequestedServices.adapter = PackagesAdapter(view.context, true, true, arrayListOf())

        val recyclerViewExpiredServices: RecyclerView = view.findViewById(R.id.rv_expired_services)
        recyclerViewExpiredServices.layoutManager = LinearLayoutManager(view.context)
        recyclerViewExpiredServices.adapter = PackagesAdapter(view.context, false, false, arrayListOf())

        // Built directly from the view context, so each call of onViewCreated gets its own view
        // model instance.
        var viewModel: PackagesViewModel = PackagesViewModel(view.context)
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed, while the
        // fragment can live on.
        viewModel.boughtPackagesAndServicesResponseMutableData.observe(viewLifecycleOwner) {
            if(it.first != null) {
                val packagesAndServicesListWithStatuses: Triple<ArrayList<PackageData>?, ArrayList<PackageData>?, ArrayList<PackageData>?>? = it.first

                if(packagesAndServicesListWithStatuses != null) {
                    val activePackagesArrayList: ArrayList<PackageData>? = packagesAndServicesListWithStatuses.first
                    val requestedServicesArrayList: ArrayList<PackageData>? = packagesAndServicesListWithStatuses.second
                    val expiredServicesArrayList: ArrayList<PackageData>? = packagesAndServicesListWithStatuses.third

                    // A null list leaves its section as it was, an empty list hides the list and
                    // its header, and a non-empty list gets a new adapter. The non-empty branch
                    // does not set visibility, so the section stays as the toggle listeners last
                    // left it.
                    if(activePackagesArrayList != null) {
                        if(activePackagesArrayList.isNotEmpty()) {
                            recyclerViewActivePackages.layoutManager = LinearLayoutManager(view.context)
                            recyclerViewActivePackages.adapter = PackagesAdapter(view.context, false, false, activePackagesArrayList)
                        } else {
                            recyclerViewActivePackages.visibility = View.GONE
                            textViewActivePackages.visibility = View.GONE
                        }
                    }

                    if(requestedServicesArrayList != null) {
                        if(requestedServicesArrayList.isNotEmpty()) {
                            recyclerViewRequestedServices.layoutManager = LinearLayoutManager(view.context)
                            recyclerViewRequestedServices.adapter = PackagesAdapter(view.context, false, true, requestedServicesArrayList)
                        } else {
                            recyclerViewRequestedServices.visibility = View.GONE
                            textViewRequestedServices.visibility = View.GONE
                        }
                    }

                    if(expiredServicesArrayList != null) {
                        if(expiredServicesArrayList.isNotEmpty()) {
                            recyclerViewExpiredServices.layoutManager = LinearLayoutManager(view.context)
                            recyclerViewExpiredServices.adapter = PackagesAdapter(view.context, true, false, expiredServicesArrayList)
                        } else {
                            recyclerViewExpiredServices.visibility = View.GONE
                            textViewExpiredServices.visibility = View.GONE
                        }
                    }
                }
            } else if(it.second != null) {
                var fragmentBottomFeedback: Fragment = BottomFeedbackFragment.newInstance(it.second!!)
                val fragmentTransaction: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
                // Uses add instead of replace on the activity's manager, so each response of this
                // kind puts another feedback fragment into fcv_bottom_navigation.
                fragmentTransaction.add(R.id.fcv_bottom_navigation, fragmentBottomFeedback).commit()
            }
        }

        // Called after the observer is attached. It loads the same mode that the last lines of
        // this method make visible.
        viewModel.boughtPackagesHistory(false)

        // Switches to expired mode: passes true, hides both active-side sections and this link,
        // and shows the expired section with the link back.
        textViewShowExpiredServices.setOnClickListener {
            viewModel.boughtPackagesHistory(true)

            textViewShowExpiredServices.visibility = View.GONE
            recyclerViewActivePackages.visibility = View.GONE
            textViewRequestedServices.visibility = View.GONE
            recyclerViewRequestedServices.visibility = View.GONE
            textViewActivePackages.visibility = View.GONE

            textViewShowActiveServices.visibility = View.VISIBLE
            recyclerViewExpiredServices.visibility = View.VISIBLE
            textViewExpiredServices.visibility = View.VISIBLE
        }

        // The reverse of the expired toggle: passes false and restores the active and requested
        // sections. A section hidden earlier for an empty list is shown again until the next
        // response hides it.
        textViewShowActiveServices.setOnClickListener {
            viewModel.boughtPackagesHistory(false)

            textViewShowExpiredServices.visibility = View.VISIBLE
            recyclerViewActivePackages.visibility = View.VISIBLE
            textViewRequestedServices.visibility = View.VISIBLE
            recyclerViewRequestedServices.visibility = View.VISIBLE
            textViewActivePackages.visibility = View.VISIBLE

            textViewShowActiveServices.visibility = View.GONE
            recyclerViewExpiredServices.visibility = View.GONE
            textViewExpiredServices.visibility = View.GONE
        }

        // Sets the start state to active mode. These run before the observer's first callback, so
        // a response can still hide sections afterwards.
        textViewShowActiveServices.visibility = View.GONE
        recyclerViewExpiredServices.visibility = View.GONE
        textViewExpiredServices.visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun newInstance() = WalletPackagesFragment()
    }
}
