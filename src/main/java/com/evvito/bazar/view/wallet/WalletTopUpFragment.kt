/*
 * Builds a wallet top-up screen with an amount field, six preset-amount toggles, a preview label,
 * a top-up button and the current balance. The toggles and the text watcher share the selected
 * toggle and a skip flag, so picking a preset fills the field and typing drops the preset. The
 * button sends the parsed amount to PaymentViewModel, whose result opens a web page, the login
 * screen or a feedback sheet. The balance is requested only after its observer is registered, then
 * shown with an enlarged number.
 */
package com.evvito.bazar.view.wallet

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.text.style.TypefaceSpan
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels

import com.evvito.bazar.R
import com.evvito.bazar.entity.wallet.WalletMenuEnum
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.EShopWebViewActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.viewCommunicators.wallet.WalletFragmentsCommunicatorViewModel
import com.evvito.bazar.viewModel.PaymentViewModel
import com.evvito.bazar.viewModel.UserViewModel

/**
 * Hosts the top-up form. All wiring happens in onViewCreated, so every view reference and observer
 * is tied to the current view instance.
 */
class WalletTopUpFragment : Fragment(R.layout.fragment_wallet_top_up) {

    //region Properties
    private val walletFragmentsCommunicatorViewModel: WalletFragmentsCommunicatorViewModel by activityViewModels()
    /**
     * Preset amounts by position. Index i must match the i-th toggle both in the observers and in
     * the quickSelectionOptionSetup calls, so reordering one means reordering all three.
     */
    private val quickSelectionOptionAmounts = listOf(10, 20, 50, 100, 200, 500)
    private val genericViewFunctionalities = GenericViewFunctionalities()
    private lateinit var currentView: View
    lateinit var currentContext: Context
    private lateinit var currentActivity: FragmentActivity

    /**
     * The preset toggle that is currently selected, or null when none is. It is compared by
     * identity against the toggle whose callback fires.
     */
    var bsccvQuickSelectionChoice: BazaarSwitchCompatCheckboxView? = null
    lateinit var etAmount: EditText
    private lateinit var tvTopUpFinalPrice: TextView
    /**
     * When true, the next quickSelectionOptionLogic call resets it and returns at once. It is set
     * just before the previous preset is unchecked, so the callback expected from that uncheck
     * does not clear the field that the new preset is filling.
     */
    private var isReselectingToggleOption = false
    //endregion

    //region Creational
    companion object {
        @JvmStatic
        fun newInstance(
        ) = WalletTopUpFragment()
    }
    //endregion

    //region Lifecycle
    override fun onResume() {
        super.onResume()
        // currentView is only assigned in onViewCreated, so this check avoids reading an
        // uninitialized lateinit if onResume runs without a view.
        if (::currentView.isInitialized) {
            currentView.requestLayout()
        }
    }
    //endregion

    //region Setup
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentView = view

        // Both view models are constructed directly here, so each view creation gets its own pair,
        // used only by the observers below.
        val payViewModel = PaymentViewModel(view.context)
        val userViewModel = UserViewModel(view.context)
        currentContext = requireContext()
        currentActivity = requireActivity()
        // Handles one toggle change. When a toggle is checked while another is selected, the old
        // one is unchecked first and the amount is written in that uncheck's completion block. For
        // example, checking index 2 while index 0 is selected writes "50" and a label of "(" +
        // "50" + currency shorthand + ")", then records index 2's toggle as the choice.
        fun quickSelectionOptionLogic(
            isCurrentChecked: Boolean,
            quickSelectionOptionIndex: Int,
            currentSelectionOption: BazaarSwitchCompatCheckboxView
        ) {
            if (isReselectingToggleOption) {
                isReselectingToggleOption = false
                return
            }
            var newInputAmount: String?
            if (isCurrentChecked) {
                // Checking the toggle that is already the choice changes nothing apart from hiding
                // the keyboard.
                if (bsccvQuickSelectionChoice != currentSelectionOption) {
                    newInputAmount = quickSelectionOptionAmounts[quickSelectionOptionIndex].toString()
                    // The label starts as GONE, so the first preset pick has to reveal it.
                    if (tvTopUpFinalPrice.visibility != View.VISIBLE) {
                        tvTopUpFinalPrice.visibility = View.VISIBLE
                    }
                    // With a previous choice, the text is written in uncheck's completion block.
                    // With none, it is written immediately in the run branch.
                    bsccvQuickSelectionChoice?.let {
                        isReselectingToggleOption = true
                        it.uncheck {
                            etAmount.setText(newInputAmount)
                            tvTopUpFinalPrice.text = "${currentContext.getString(R.string.left_parenthesis)}" +
                                    "${newInputAmount}${currentContext.getString(R.string.currency_shorthand)}" +
                                    "${currentContext.getString(R.string.right_parenthesis)}"
                        }
                    } ?: run {
                        etAmount.setText(newInputAmount)
                        tvTopUpFinalPrice.text = "${currentContext.getString(R.string.left_parenthesis)}" +
                                "${newInputAmount}${currentContext.getString(R.string.currency_shorthand)}" +
                                "${currentContext.getString(R.string.right_parenthesis)}"
                    }
                    // Recorded after uncheck is called, so the previous toggle is still the choice
                    // at the moment uncheck is invoked.
                    bsccvQuickSelectionChoice = currentSelectionOption
                }
            } else {
                // Any toggle turned off clears the field. The text watcher then blanks the label.
                // The choice is forgotten only when it is this same toggle.
                etAmount.setText("")
                if (bsccvQuickSelectionChoice == currentSelectionOption) {
                    bsccvQuickSelectionChoice = null
                }
            }
            // The keyboard is hidden after every toggle change that is not skipped by the flag.
            genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
        }

        etAmount = view.findViewById(R.id.et_amount)
        tvTopUpFinalPrice = view.findViewById(R.id.tv_top_up_final_price)
        val bsccvQuickSelectionOptionOne = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_quick_selection_option_one)
        val bsccvQuickSelectionOptionTwo = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_quick_selection_option_two)
        val bsccvQuickSelectionOptionThree = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_quick_selection_option_three)
        val bsccvQuickSelectionOptionFour = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_quick_selection_option_four)
        val bsccvQuickSelectionOptionFive = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_quick_selection_option_five)
        val bsccvQuickSelectionOptionSix = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_quick_selection_option_six)
        // These observers are tied to the fragment view's lifecycle. A non-null first value is a URL
        // opened in the web view. Otherwise second.first chooses between the login screen and a
        // feedback sheet showing second.second.
        payViewModel.topUpWalletResponseMutableData.observe(viewLifecycleOwner) {
            if (it.first != null) {
                val intent = Intent(currentContext, EShopWebViewActivity::class.java)
                intent.putExtra("website", it.first)
                startActivity(intent)
            } else if (it.second != null) {
                // When second.first is true, the login screen opens. CLEAR_TOP and the extras
                // point it back to the wallet, at index 0.
                if (it.second!!.first) {
                    val intent = Intent(currentContext, LoginActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        putExtra("type", "wallet")
                        putExtra("walletVP2Index", 0)
                    }
                    startActivity(intent)
                } else {
                    val bottomSheetFragment = BottomFeedbackFragment.newInstance(it.second!!.second)
                    val fragmentTransaction =
                        currentActivity.supportFragmentManager.beginTransaction()

                    // The feedback sheet is added as a fragment into the fcv_bottom_navigation
                    // container, not shown as a dialog.
                    fragmentTransaction.add(R.id.fcv_bottom_navigation, bottomSheetFragment)
                    fragmentTransaction.commit()
                }
            }
        }

        // Each toggle passes its own index, so indices 0–5 pick amounts 10, 20, 50, 100, 200 and
        // 500.
        bsccvQuickSelectionOptionOne.communicatorViewModel.isSwitchCompatCheckedMutableLiveData.observe(viewLifecycleOwner) {
            quickSelectionOptionLogic(it, 0, bsccvQuickSelectionOptionOne)
        }
        bsccvQuickSelectionOptionTwo.communicatorViewModel.isSwitchCompatCheckedMutableLiveData.observe(viewLifecycleOwner) {
            quickSelectionOptionLogic(it, 1, bsccvQuickSelectionOptionTwo)
        }
        bsccvQuickSelectionOptionThree.communicatorViewModel.isSwitchCompatCheckedMutableLiveData.observe(viewLifecycleOwner) {
            quickSelectionOptionLogic(it, 2, bsccvQuickSelectionOptionThree)
        }
        bsccvQuickSelectionOptionFour.communicatorViewModel.isSwitchCompatCheckedMutableLiveData.observe(viewLifecycleOwner) {
            quickSelectionOptionLogic(it, 3, bsccvQuickSelectionOptionFour)
        }
        bsccvQuickSelectionOptionFive.communicatorViewModel.isSwitchCompatCheckedMutableLiveData.observe(viewLifecycleOwner) {
            quickSelectionOptionLogic(it, 4, bsccvQuickSelectionOptionFive)
        }
        bsccvQuickSelectionOptionSix.communicatorViewModel.isSwitchCompatCheckedMutableLiveData.observe(viewLifecycleOwner) {
            quickSelectionOptionLogic(it, 5, bsccvQuickSelectionOptionSix)
        }
        etAmount.addTextChangedListener(
            object: TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {}

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {}

                // Every edit reveals the label and mirrors the text. Typing "75" shows "(" + "75"
                // + currency shorthand + ")", while an empty field blanks the label.
                override fun afterTextChanged(s: Editable?) {
                    if (tvTopUpFinalPrice.visibility != View.VISIBLE) {
                        tvTopUpFinalPrice.visibility = View.VISIBLE
                    }
                    val newInputAmount =
                        etAmount.text.toString()

                    if (newInputAmount.isNotEmpty()) {
                        val autoMessage = "${currentContext.getString(R.string.left_parenthesis)}" +
                                "${newInputAmount}${getString(R.string.currency_shorthand)}" +
                                "${currentContext.getString(R.string.right_parenthesis)}"
                        tvTopUpFinalPrice.text = autoMessage
                    }else {
                        tvTopUpFinalPrice.text = ""
                    }
                    // A typed value no longer follows the preset, so any selected preset is
                    // unchecked. The completion nulls the choice before setText, so the nested
                    // afterTextChanged call triggered by setText finds no choice and stops there.
                    // setSelection then puts the cursor back at the end.
                    bsccvQuickSelectionChoice?.uncheck {
                        bsccvQuickSelectionChoice = null
                        etAmount.setText(newInputAmount)
                        etAmount.setSelection(etAmount.length())
                    }
                }

            }
        )
        view.findViewById<LinearLayout>(R.id.ll_top_up_button).setOnClickListener {
            val amount = etAmount.text.toString()
            if (amount.isNotEmpty()) {
                payViewModel.topUpWallet(amount.toDouble())
            } else {
                // An empty amount shows an error sheet in the same container as the payment
                // feedback.
                val bottomSheetFragment = BottomFeedbackFragment.newInstance(getString(R.string.wallet_top_up_error_error))
                val fragmentTransaction =
                    currentActivity.supportFragmentManager.beginTransaction()
                fragmentTransaction.add(R.id.fcv_bottom_navigation, bottomSheetFragment)
                fragmentTransaction.commit()
            }
        }
        // The labels are written through requireView(), which is valid here because onViewCreated
        // has already received the view.
        quickSelectionOptionSetup(R.id.bsccv_quick_selection_option_one, quickSelectionOptionAmounts[0])
        quickSelectionOptionSetup(R.id.bsccv_quick_selection_option_two, quickSelectionOptionAmounts[1])
        quickSelectionOptionSetup(R.id.bsccv_quick_selection_option_three, quickSelectionOptionAmounts[2])
        quickSelectionOptionSetup(R.id.bsccv_quick_selection_option_four, quickSelectionOptionAmounts[3])
        quickSelectionOptionSetup(R.id.bsccv_quick_selection_option_five, quickSelectionOptionAmounts[4])
        quickSelectionOptionSetup(R.id.bsccv_quick_selection_option_six, quickSelectionOptionAmounts[5])
        // The label stays hidden until the first edit or preset pick.
        tvTopUpFinalPrice.visibility = View.GONE
        val tvWalletAmount = view.findViewById<TextView>(R.id.tv_wallet_amount)
        userViewModel.walletAmountResponseMutableData.observe(viewLifecycleOwner) {
            if(it.first != null) {
                // Only an exact 0.0 balance switches the text to red with a red border. Nothing
                // here resets that styling for other values.
                if (0.0.equals(it.first)) {
                    tvWalletAmount.setTextColor(
                        ContextCompat.getColor(currentContext, R.color.red_1))
                    tvWalletAmount.background =
                        ContextCompat.getDrawable(currentContext, R.drawable.background_border_squircle_red)
                }
                // The balance text is the value's default string form followed by the currency
                // longhand.
                var amountDeposit = "${it.first}"
                val currencyLonghand = currentContext.getString(R.string.currency_longhand)
                amountDeposit += currencyLonghand
                val span = SpannableString(amountDeposit)
                // Enlarge everything except the trailing currency suffix
                span.setSpan(
                    RelativeSizeSpan(2f), 0, amountDeposit.length - 4, 0)
                tvWalletAmount.text = span
                // The communicator is told about TOP_UP_WALLET with false only after a non-null
                // balance has been displayed.
                walletFragmentsCommunicatorViewModel.triggerDisplay(WalletMenuEnum.TOP_UP_WALLET, false)
            }
        }
        // This request is issued after the observer above is registered, so its result has a
        // receiver.
        userViewModel.walletAmount()
    }
    //endregion

    //region Helpers
    private fun quickSelectionOptionSetup(bsccvId: Int, amount: Int) {
        // Each label is the amount followed by the currency longhand. For 50, the span covers only
        // characters 0–1, so the suffix keeps the label's default font.
        val quickSelectionOptionText = SpannableStringBuilder("${amount}${getString(R.string.currency_longhand)}")
        // updateDrawState is overridden to apply the opensans700 font at NORMAL style when
        // drawing. The null family given to the constructor plays no part in that override.
        val italicSpan = object : TypefaceSpan(null as String?) {
            override fun updateDrawState(tp: TextPaint) {
                val typeface = ResourcesCompat.getFont(currentContext, R.font.opensans700)
                tp.typeface = Typeface.create(typeface, Typeface.NORMAL)
            }
        }
        quickSelectionOptionText.setSpan(italicSpan, 0, "${amount}".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The label TextView inside the toggle's layout is restyled to 20sp text and a 30dp
        // height, converted to pixels with the current display metrics.
        requireView().findViewById<BazaarSwitchCompatCheckboxView>(bsccvId).findViewById<TextView>(R.id.tv_switch_compat_label).run {
            text = quickSelectionOptionText
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, this@WalletTopUpFragment.resources.displayMetrics).toInt()
        }
    }
    //endregion

}
