/*
 * Supplies the four wallet tabs to a ViewPager2, building a new fragment for each page position
 * through its newInstance factory.
 */
package com.evvito.bazar.utils.wallet

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.evvito.bazar.view.wallet.WalletBuyPackagesFragment
import com.evvito.bazar.view.wallet.WalletInvoiceHistoryFragment
import com.evvito.bazar.view.wallet.WalletPackagesFragment
import com.evvito.bazar.view.wallet.WalletTopUpFragment

class WalletPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
    /**
     * Must match the positions handled in createFragment. Any position other than 1 to 3 falls to
     * the top-up page.
     */
    override fun getItemCount(): Int = 4

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            1 -> WalletBuyPackagesFragment.newInstance()
            2 -> WalletPackagesFragment.newInstance()
            3 -> WalletInvoiceHistoryFragment.newInstance()

            // Default (0) will return top up fragment
            else -> WalletTopUpFragment.newInstance()
        }
    }
}
