/*
 * Builds the wallet screen inside the generic activity shell by showing a loader container,
 * inflating the wallet layout into a view stub and, on first creation only, adding the top
 * navigation and wallet menu fragments. The ViewPager2 and the menu fragment stay in sync through
 * the menu communicator view model: page swipes send slide triggers, and menu option triggers move
 * the pager. Display triggers from the page fragments reach the stub loader only when they come
 * from the page now shown. The start page comes from intent extras or a deep link, and the same
 * index goes to login when no user is logged in.
 */
package com.evvito.bazar.view.wallet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentContainerView
import androidx.viewpager2.widget.ViewPager2
import com.evvito.bazar.R
import com.evvito.bazar.entity.wallet.WalletMenuEnum
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.wallet.WalletPagerAdapter
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.wallet.WalletFragmentsCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.wallet.WalletMenuFragmentCommunicatorViewModel

class WalletActivity : GenericActivity() {
    /**
     * Each of the three view models is scoped to this activity, so any fragment that asks this
     * activity for the same type shares its instance and its LiveData.
     */
    private val walletMenuFragmentCommunicatorViewModel: WalletMenuFragmentCommunicatorViewModel by viewModels()
    private val stubLoaderFragmentCommunicatorViewModel: StubLoaderFragmentCommunicatorViewModel by viewModels()
    private val walletFragmentsCommunicatorViewModel: WalletFragmentsCommunicatorViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Show the loader container and put the stub loader fragment in it
        val fcvHiddenMiddleContainer = findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container).apply {
            visibility = View.VISIBLE
            // The fragment manager restores added fragments after recreation, so adding the loader
            // again when state is restored would stack a second copy.
            if (savedInstanceState == null) supportFragmentManager
                .beginTransaction()
                .add(R.id.fcv_hidden_middle_container, StubLoaderFragment.newInstance())
                .commit()
        }

        // The layout resource must be set before inflate, because a ViewStub can be inflated only
        // once and replaces itself with the inflated view.
        val vsGeneric = findViewById<ViewStub>(R.id.vs_generic).apply {
            // initialize your layout
            this.layoutResource = R.layout.activity_wallet
        }
        // Inflate
        val inflated = vsGeneric.inflate()

        if (savedInstanceState == null) {
            // Top navigation fragment
            supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.fcv_top_navigation,
                    TopNavigationGenericFragment.newInstance(getString(R.string.wallet_header))
                )
                .commit()

            // Wallet menu fragment
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fcv_wallet_menu, WalletMenuFragment.newInstance(WalletMenuEnum.TOP_UP_WALLET))
                .commit()
        }

        val fcvWalletMenu = inflated.findViewById<FragmentContainerView>(R.id.fcv_wallet_menu)
        // The nested posts defer this work until the menu container has been laid out, so its
        // height is measured rather than zero.
        fcvWalletMenu.post {
            // Set nested scroll view proper margin
            val lp = fcvHiddenMiddleContainer.layoutParams as ViewGroup.MarginLayoutParams
            fcvWalletMenu.post {
                // Listen to nested scroll view and adjust top margin accordingly to the menu height
                val nsvWallet = findViewById<NestedScrollView>(R.id.nsv_wallet)
                nsvWallet.viewTreeObserver.addOnScrollChangedListener {
                    val scrollY = nsvWallet.scrollY
                    // Adjust margin only if scrolled pass menu
                    if (scrollY > fcvWalletMenu.height && scrollY != 0)
                        lp.topMargin = 0
                    else
                        lp.topMargin = fcvWalletMenu.height
                    fcvHiddenMiddleContainer.requestLayout()
                }
            }
            // The listener changes this same params object, and requestLayout makes each later
            // margin change take effect.
            fcvHiddenMiddleContainer.layoutParams = lp
        }

        // Page to open, also handed to login when the user is not logged in
        var position = 0

        // Setup ViewPager
        inflated.findViewById<ViewPager2>(R.id.vp2_wallet).run {
            // Set adapter
            this.adapter = WalletPagerAdapter(this@WalletActivity)

            // Page change listener
            var chosenWalletMenuEnum: WalletMenuEnum = WalletMenuEnum.TOP_UP_WALLET
            // This local enum is updated on every page change, and the display-trigger observer
            // below reads it to tell which page is showing.
            this.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Set wallet menu enum according to selected position
                    chosenWalletMenuEnum = when (position) {
                        1 -> {
                            WalletMenuEnum.BUY_PACKAGES
                        }
                        2 -> {
                            WalletMenuEnum.ACTIVE_PACKAGES
                        }
                        3 -> {
                            WalletMenuEnum.INVOICES_HISTORY
                        }
                        else -> {
                            WalletMenuEnum.TOP_UP_WALLET
                        }
                    }

                    // Send slide trigger
                    walletMenuFragmentCommunicatorViewModel.slideTrigger(chosenWalletMenuEnum)

                    super.onPageSelected(position)
                }
            })

            // Menu option trigger receiver
            walletMenuFragmentCommunicatorViewModel.optionTriggerMutableLiveData.observe(this@WalletActivity) { walletMenuEnum ->
                when (walletMenuEnum) {
                    // Setting currentItem to the page already shown does not select it again, so a
                    // menu tap on the current option sends no new slide trigger.
                    WalletMenuEnum.BUY_PACKAGES -> {
                        this.currentItem = 1
                    }
                    WalletMenuEnum.ACTIVE_PACKAGES -> {
                        this.currentItem = 2
                    }
                    WalletMenuEnum.INVOICES_HISTORY -> {
                        this.currentItem = 3
                    }
                    else -> {
                        this.currentItem = 0
                    }
                }
            }

            // Stub loader listener
            walletFragmentsCommunicatorViewModel.triggerDisplayMutableLiveData.observe(this@WalletActivity) { packet ->
                if (chosenWalletMenuEnum == packet.first) {
                    // If current fragment is showing trigger display stub
                    stubLoaderFragmentCommunicatorViewModel.triggerDisplay(packet.second)
                }
            }

            // Open the page requested by intent extras or deep link
            if (intent?.extras?.getString("page") == "invoicesHistory") {
                // The checks run in order and only the first match applies, so a "page" extra of
                // "invoicesHistory" wins over any deep link or "walletVP2Index" extra.
                position = 3
                this.currentItem = position
            } else if (intent?.data.toString().contains("/user/wallet_history")) {
                position = 3
                this.currentItem = position
            } else if (intent?.extras?.getString("page") == "buyPackages") {
                position = 1
                this.currentItem = position
            } else if (intent?.data.toString().contains("/user/promo")) {
                position = 1
                this.currentItem = position
            } else if (intent?.extras?.containsKey("walletVP2Index") == true) {
                // An explicit index is used as given, so the pager receives whatever number the
                // caller stored.
                position = intent?.extras?.getInt("walletVP2Index")!!
                this.currentItem = position
            }
        }

        // Open login if the user is not logged in
        if (!LoginTokenIO(filesDir).isLoggedIn()) {
            // The chosen position is passed along so that login can hand back the page the user
            // was headed for. This activity is not finished here.
            val loginIntent = Intent(this, LoginActivity::class.java)
            // If a LoginActivity is already in the task, the activities above it are cleared
            // instead of a new copy being stacked.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            loginIntent.putExtra("type", "wallet")
            loginIntent.putExtra("walletVP2Index", position)
            startActivity(loginIntent)
        }

        // iv_new_messages_indicator check and show
        GenericViewFunctionalities().newMessageNotify(this) { newMessage ->
            if (newMessage) {
                // The indicator is only ever made visible here, and a false result leaves it as
                // the layout set it.
                findViewById<ImageView>(R.id.iv_new_message_indicator).apply {
                    visibility = View.VISIBLE
                }
            }
        }

        // Handle custom on back pressed
        this.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // If there is no activity behind this one, open the main screen first
                if (this@WalletActivity.isTaskRoot) {
                    Intent(this@WalletActivity, MainActivity::class.java).apply {
                        this@WalletActivity.startActivity(this)
                    }
                }
                // This activity finishes in both cases, after the main screen has been started
                // when it was needed.
                this@WalletActivity.finish()
            }
        })
    }
}
