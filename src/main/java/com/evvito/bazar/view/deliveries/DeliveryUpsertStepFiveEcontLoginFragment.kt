/*
 * Shows a full-screen login form over the current screen and sends its credentials through
 * DeliveriesViewModel. On success it lists the client's agreements in groups, lets the user pick
 * at most one, and passes the pick to whoever observes communicatorViewModel before removing
 * itself. Credentials from the last successful login are saved in shared preferences; on the next
 * open they fill the form and send the request at once. The fields currentlyChosenElement and
 * idToRecyclerViewMap are shared between the result observer and the per-adapter selection
 * observers, which is how selection stays single across several lists.
 */
package com.evvito.bazar.view.deliveries

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.deliveries.AgreementData
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.deliveries.DeliveryClientAgreementsAdapter
import com.evvito.bazar.viewCommunicators.deliveries.DeliveryUpsertStepFiveEcontLoginFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.DeliveriesViewModel

class DeliveryUpsertStepFiveEcontLoginFragment : Fragment(R.layout.fragment_delivery_upsert_step_five_econt_login) {

    companion object {
        @JvmStatic
        fun newInstance(): DeliveryUpsertStepFiveEcontLoginFragment {
            return DeliveryUpsertStepFiveEcontLoginFragment()
        }
    }

    /**
     * Built along with the fragment, not through a ViewModel provider; the host reaches it through
     * communicatorViewModel to receive the chosen agreement, or null when OK is pressed with
     * nothing chosen.
     */
    private val deliveryUpsertStepFiveEcontLoginFragmentCommunicatorViewModel = DeliveryUpsertStepFiveEcontLoginFragmentCommunicatorViewModel()
    val communicatorViewModel: DeliveryUpsertStepFiveEcontLoginFragmentCommunicatorViewModel get() = deliveryUpsertStepFiveEcontLoginFragmentCommunicatorViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new instance is built with the view's context on every onViewCreated, and its LiveData
        // is observed below against viewLifecycleOwner.
        val deliveriesViewModel = DeliveriesViewModel(view.context)

        //setting high for the layout, to cover other widgets
        val params = view.layoutParams as FrameLayout.LayoutParams
        // The root height becomes the device's full screen height in pixels, taken from system
        // display metrics rather than this window's metrics.
        params.height = Resources.getSystem().displayMetrics.heightPixels
        view.layoutParams = params

        //set last used credentials, if available
        val storageIO = StorageIO(view.context)
        // These keys are written only in the success branch of the result observer, so a non-empty
        // pair here means a past login was accepted.
        val econtLoginEmail = storageIO.getSharedPreferencesString("com.evvito.bazar.econtLoginEmail", "")
        val econtLoginPassword = storageIO.getSharedPreferencesString("com.evvito.bazar.econtLoginPassword", "")

        //close fragment
        val flELClose = view.findViewById<FrameLayout>(R.id.fl_econt_login_close)
        val requireActivity = requireActivity()
        // Looked up once so the close listener can reset this container's bottom margin after the
        // fragment is removed.
        val fcvShipperOfficePresetContainer = requireActivity.findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)
        flELClose.setOnClickListener {
            // Closing with nothing chosen unchecks the agreement switch in the activity, if that
            // view exists there. After an automatic or OK-button close with a selection, the
            // switch is left as it is.
            if(currentlyChosenElement == null){
                if(requireActivity.findViewById<View>(R.id.bsccv_delivery_agreement) != null) {
                    requireActivity.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_delivery_agreement)
                        .uncheck {}
                }
            }
            requireActivity.supportFragmentManager.beginTransaction().remove(this).commit()
            //set margin
            val params = fcvShipperOfficePresetContainer.layoutParams as ConstraintLayout.LayoutParams
            // 80dp is converted to pixels and negated; at density 2.0 this gives -160, which
            // becomes the container's bottom margin.
            val statsBarHeight: Int = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, Resources.getSystem().displayMetrics).toInt()
            params.bottomMargin = statsBarHeight
            fcvShipperOfficePresetContainer.layoutParams = params
        }

        //init UI
        val etELUsername = view.findViewById<EditText>(R.id.et_econt_login_username)
        val etELPasswordInput = view.findViewById<EditText>(R.id.et_econt_login_password_input)
        val ivELIShowHidePasswordImage = view.findViewById<ImageView>(R.id.iv_econt_login_show_hide_password_image)
        val flELShowHidePassword = view.findViewById<FrameLayout>(R.id.fl_econt_login_show_hide_password)
        flELShowHidePassword.setOnClickListener {
            // The else branch stores the bare password variation without the text class and clears
            // the transformation, which shows the text. That exact value is what this check
            // matches on the next click, which then restores the class-plus-variation type and
            // masking. So the raw inputType value is what records the toggle state.
            if(etELPasswordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                etELPasswordInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                etELPasswordInput.transformationMethod = PasswordTransformationMethod()
                animateShowHidePassword(view.context, ivELIShowHidePasswordImage, false)
            } else {
                etELPasswordInput.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                etELPasswordInput.transformationMethod = null
                animateShowHidePassword(view.context, ivELIShowHidePasswordImage, true)
            }
        }

        //send request
        val tvELLoginButton = view.findViewById<TextView>(R.id.tv_econt_login_button)
        tvELLoginButton.setOnClickListener {
            // The result arrives through the observer below, not as a return value; a failed call
            // shows its message in tvELError.
            deliveriesViewModel.viewClientInformationViaEcontLogin(etELUsername.text.toString(), etELPasswordInput.text.toString())
        }
        val tvELError = view.findViewById<TextView>(R.id.tv_econt_login_error)

        //receive
        val llEAgreements = view.findViewById<LinearLayout>(R.id.ll_econt_agreements)
        // 10dp in pixels, used for the OK button's margins and padding; at density 3.0 it is 30.
        val marginVerticalPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
        deliveriesViewModel.viewClientInformationViaEcontLoginMutableData.observe(viewLifecycleOwner){
            // Cleared on every result so that selection observers from a previous response no
            // longer reach old lists through the map.
            idToRecyclerViewMap.clear()
            // The result is a pair: first holds the groups on success, second an error message. If
            // both are null, nothing changes on screen.
            if(it.first != null){//store inputs to shared preferences
                storageIO.editSharedPreferencesString("com.evvito.bazar.econtLoginEmail", etELUsername.text.toString())
                storageIO.editSharedPreferencesString("com.evvito.bazar.econtLoginPassword", etELPasswordInput.text.toString())
                //success
                tvELError.visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.ll_econt_login).visibility = View.GONE
                llEAgreements.visibility = View.VISIBLE
                it.first?.let { econtClientInformation ->
                    if(econtClientInformation.size == 1 && econtClientInformation[0].second.size == 1){//if only element, then ommit step to choose one and just finish this step
                        currentlyChosenElement = Triple(0, 0, econtClientInformation[0].second[0])
                        communicatorViewModel.econtAgreementSelection(econtClientInformation[0].second[0])
                        flELClose.callOnClick()//to return
                    } else {
                        // Each group adds a title TextView and then a RecyclerView of that group's
                        // agreements, so the container alternates title and list in group order.
                        econtClientInformation.forEach { econtMonthlyClientPaymentInformation ->
                            //header
                            val tvTitle = TextView(view.context)
                            tvTitle.text = econtMonthlyClientPaymentInformation.first
                            tvTitle.setTextColor(ContextCompat.getColor(view.context, R.color.gray_2))
                            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                            tvTitle.setTypeface(null, Typeface.ITALIC)
                            llEAgreements.addView(tvTitle)
                            //elements
                            //setup data
                            val id = View.generateViewId()
                            val deliveryShopOfficeSelectionAdapter = DeliveryClientAgreementsAdapter(view.context, id, econtMonthlyClientPaymentInformation.second)
                            val rvDShopOffice = RecyclerView(view.context)
                            rvDShopOffice.id = id
                            // Nested scrolling is turned off so these lists do not scroll on their
                            // own inside their parent.
                            rvDShopOffice.isNestedScrollingEnabled = false
                            rvDShopOffice.layoutManager = LinearLayoutManager(view.context)
                            rvDShopOffice.adapter = deliveryShopOfficeSelectionAdapter
                            llEAgreements.addView(rvDShopOffice)
                            // Registering the list here is what lets a selection in any one list
                            // clear the selection held in the others.
                            idToRecyclerViewMap[id] = rvDShopOffice
                            //setup listeners
                            loadDeliveryClientAgreementsAdapterObservers(deliveryShopOfficeSelectionAdapter)
                        }
                        //complete button
                        val tvOk = TextView(view.context)
                        // The OK button is built in code and added after all groups, so it always
                        // sits at the bottom of the container.
                        tvOk.text = view.context.getString(R.string.ok)
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        params.topMargin = marginVerticalPixels
                        params.bottomMargin = marginVerticalPixels
                        tvOk.layoutParams = params
                        tvOk.background = ContextCompat.getDrawable(
                            view.context,
                            R.drawable.background_circle_blue
                        )
                        tvOk.setTypeface(
                            Typeface.create(
                                ResourcesCompat.getFont(
                                    view.context,
                                    R.font.opensans700
                                ), Typeface.NORMAL
                            )
                        );
                        tvOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                        tvOk.setTextColor(ContextCompat.getColor(view.context, R.color.white))
                        tvOk.gravity = Gravity.CENTER
                        tvOk.setPadding(0, marginVerticalPixels, 0, marginVerticalPixels)
                        tvOk.setOnClickListener {
                            // Whatever is selected when OK is tapped is sent to the host, or null
                            // if the last selection was removed.
                            communicatorViewModel.econtAgreementSelection(currentlyChosenElement?.third)
                            flELClose.callOnClick()//to return
                        }
                        llEAgreements.addView(tvOk)
                    }
                }
            } else if(it.second != null) {
                tvELError.visibility = View.VISIBLE
                tvELError.text = it.second
            }
        }
        //prefill fields if last login successful + send request to retrieve data
        if(!econtLoginEmail.isNullOrEmpty() && !econtLoginPassword.isNullOrEmpty()) {
            etELUsername.setText(econtLoginEmail)
            etELPasswordInput.setText(econtLoginPassword)
            deliveriesViewModel.viewClientInformationViaEcontLogin(econtLoginEmail, econtLoginPassword)
        }
    }

    /**
     * true loads the animation for the shown-password state and false the one for the hidden
     * state; the click handler passes true when it unmasks the field.
     */
    private fun animateShowHidePassword(context: Context, imageView: ImageView, showOrHidePassword: Boolean){
        val animation = AnimationUtils.loadAnimation(
            context,
            if(showOrHidePassword) R.anim.slide_up_to_bottom_image else R.anim.slide_down_to_top_image
        )
        imageView.animation = animation
        // The duration is forced to 0 whatever the XML sets, so the icon change is not played out
        // over time.
        imageView.animation.duration = 0
        imageView.startAnimation(animation)
    }

    /**
     * Maps each generated RecyclerView id to its list; it is filled while building the lists and
     * cleared on each new login result.
     */
    private val idToRecyclerViewMap = mutableMapOf<Int, RecyclerView>()
    /**
     * Holds the one selected agreement as the triple reported by an adapter, or (0, 0, item) for
     * the single-agreement case. It is null when nothing is selected.
     */
    private var currentlyChosenElement: Triple<Int, Int, AgreementData>? = null
    /**
     * When an adapter reports a deselection, currentlyChosenElement is set to null, which is what
     * allows the close listener to uncheck the switch.
     */
    private fun loadDeliveryClientAgreementsAdapterObservers(deliveryClientAgreementsAdapter: DeliveryClientAgreementsAdapter) {
        //agreement selection
        deliveryClientAgreementsAdapter.communicatorViewModel.agreementSelectionMutableLiveData.observe(viewLifecycleOwner){ shippingMethodLocationSelectionTriple ->
            //only one agreement selection
            if(currentlyChosenElement != null) {
                // Before a new choice is stored, the previous triple's first two values are sent
                // to every registered adapter as a deselection, so each list can drop the old
                // mark.
                idToRecyclerViewMap.forEach { (_, recyclerView) ->
                    (recyclerView.adapter as DeliveryClientAgreementsAdapter).communicatorViewModel.agreementDeselection(currentlyChosenElement!!.first, currentlyChosenElement!!.second)
                }
            }
            // Stored after the old choice has been deselected, so the broadcast above always
            // carries the previous selection, never the new one.
            currentlyChosenElement = shippingMethodLocationSelectionTriple
        }
        //agreement deselection
        deliveryClientAgreementsAdapter.communicatorViewModel.agreementSelectionRemovalMutableLiveData.observe(viewLifecycleOwner){
            //only one agreement selection can exist at any time
            currentlyChosenElement = null
        }
    }
}
