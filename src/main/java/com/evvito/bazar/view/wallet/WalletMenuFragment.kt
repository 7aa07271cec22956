/*
 * Drives a four-option wallet menu. Each option row is tapped or chosen through the shared
 * activity view model, and each choice goes through choice(). choice() moves the highlight
 * animation from the old icon to the new one and reports the new option to the view model. It then
 * swaps the top navigation fragment for one showing the matching title. The field walletMenuEnum
 * holds the current option, and every step compares against it or reads it.
 */
package com.evvito.bazar.view.wallet

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.entity.wallet.WalletMenuEnum
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.viewCommunicators.wallet.WalletMenuFragmentCommunicatorViewModel
import kotlin.jvm.JvmStatic

class WalletMenuFragment : Fragment(R.layout.fragment_wallet_menu) {

    companion object {
        @JvmStatic
        fun newInstance(walletMenuEnum: WalletMenuEnum): WalletMenuFragment {
            val walletMenuFragment = WalletMenuFragment()
            // The option is stored in a plain field, not in the fragment arguments, and
            // onViewCreated highlights it as the starting option.
            walletMenuFragment.walletMenuEnum = walletMenuEnum
            return walletMenuFragment
        }
    }

    private lateinit var ivTopUpWallet: ImageView
    private lateinit var ivBuyPackages: ImageView
    private lateinit var ivActivePackages: ImageView
    private lateinit var ivInvoicesHistory : ImageView
    private lateinit var context: Context
    private val walletMenuFragmentCommunicatorViewModel: WalletMenuFragmentCommunicatorViewModel by activityViewModels()
    /**
     * Holds the option currently highlighted. It starts as TOP_UP_WALLET when newInstance does not
     * set it.
     */
    private var walletMenuEnum: WalletMenuEnum = WalletMenuEnum.TOP_UP_WALLET
    private val genericViewAnimations = GenericViewAnimations()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivTopUpWallet = view.findViewById(R.id.iv_top_up_wallet)
        ivBuyPackages = view.findViewById(R.id.iv_buy_packages)
        ivActivePackages = view.findViewById(R.id.iv_active_packages)
        ivInvoicesHistory = view.findViewById(R.id.iv_invoices_history)
        context = view.context

        view.findViewById<LinearLayout>(R.id.ll_top_up_wallet).setOnClickListener {
            choice(WalletMenuEnum.TOP_UP_WALLET)
        }
        view.findViewById<LinearLayout>(R.id.ll_buy_packages).setOnClickListener {
            choice(WalletMenuEnum.BUY_PACKAGES)
        }
        view.findViewById<LinearLayout>(R.id.ll_active_packages).setOnClickListener {
            choice(WalletMenuEnum.ACTIVE_PACKAGES)
        }
        view.findViewById<LinearLayout>(R.id.ll_invoices_history).setOnClickListener {
            choice(WalletMenuEnum.INVOICES_HISTORY)
        }
        // Highlights the starting option directly instead of through choice(), so no view model
        // notice or header swap happens on creation.
        selection(getImageViewByEnumKey(walletMenuEnum))

        // Menu changes triggered from elsewhere (e.g. swiping pages) select the matching option
        walletMenuFragmentCommunicatorViewModel.slideTriggerMutableLiveData.observe(viewLifecycleOwner) {
            // Since choice() returns early for the current option, a value equal to the
            // highlighted one, such as TOP_UP_WALLET at start, does nothing.
            choice(it)
        }
    }

    private fun choice(selectedWalletMenuEnum: WalletMenuEnum) {
        // Choosing BUY_PACKAGES while BUY_PACKAGES is current skips everything, so repeated taps
        // do not replay animations or headers.
        if (walletMenuEnum != selectedWalletMenuEnum) {

            deselection(getImageViewByEnumKey(walletMenuEnum))
            walletMenuEnum = selectedWalletMenuEnum
            walletMenuFragmentCommunicatorViewModel.optionTrigger(walletMenuEnum)
            selection(getImageViewByEnumKey(walletMenuEnum))

            val headerTitle: String = when (walletMenuEnum) {
                WalletMenuEnum.TOP_UP_WALLET -> {
                    getString(R.string.wallet_header)
                }
                WalletMenuEnum.BUY_PACKAGES -> {
                    getString(R.string.wallet_menu_promo_packages)
                }
                WalletMenuEnum.ACTIVE_PACKAGES -> {
                    getString(R.string.wallet_menu_active_packages)
                }
                WalletMenuEnum.INVOICES_HISTORY -> {
                    getString(R.string.wallet_menu_payments_and_invoices)
                }
            }

            // The header fragment is replaced without adding to the back stack, so each choice
            // swaps the title in place.
            requireActivity().supportFragmentManager.beginTransaction().replace(R.id.fcv_top_navigation, TopNavigationGenericFragment.newInstance(headerTitle)).commit()
        }
    }

    /**
     * The when covers all four options with no else, so a new enum value needs a branch here and
     * in choice().
     */
    private fun getImageViewByEnumKey(walletMenuEnum: WalletMenuEnum): ImageView {
        return when(walletMenuEnum) {
            WalletMenuEnum.TOP_UP_WALLET -> {
                ivTopUpWallet
            }
            WalletMenuEnum.BUY_PACKAGES -> {
                ivBuyPackages
            }
            WalletMenuEnum.ACTIVE_PACKAGES -> {
                ivActivePackages
            }
            WalletMenuEnum.INVOICES_HISTORY -> {
                ivInvoicesHistory
            }
        }
    }

    private fun selection(iv: ImageView) {
        // Plays the animation that marks an icon as selected.
        genericViewAnimations.animateImage(context, iv, R.anim.slide_in_bottom_image_and_slide_out_top_image)
    }

    private fun deselection(iv: ImageView) {
        // Plays the reverse animation, which clears the mark from the previously selected icon.
        genericViewAnimations.animateImage(context, iv, R.anim.slide_in_top_image_and_slide_out_bottom_image)
    }
}
