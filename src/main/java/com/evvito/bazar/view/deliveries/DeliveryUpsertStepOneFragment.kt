/*
 * Collects and validates the first step of a delivery form (description, package count, weight and
 * optional length, width and height) and passes the result to a view model shared with the host
 * activity. On the next-step tap, the required fields are checked in a fixed order. On success the
 * values are stored as a StepOneParametersDataSerializable and the view model is asked to switch
 * the pager to page 1. The same view model works in the other direction too: its step-parameters
 * LiveData refills the fields, and its scroll trigger moves the form to the top. Scrolling hides
 * the keyboard, except within about a second after it last appeared.
 */
package com.evvito.bazar.view.deliveries

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.entity.deliveries.StepOneParametersDataSerializable
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.viewCommunicators.deliveries.DeliveryUpsertActivityCommunicatorViewModel

class DeliveryUpsertStepOneFragment : Fragment(R.layout.fragment_delivery_upsert_step_one) {

    /**
     * Scoped to the activity, so every fragment of that activity gets this same instance and the
     * step values outlive this fragment's view.
     */
    private val deliveryUpsertActivityCommunicatorViewModel: DeliveryUpsertActivityCommunicatorViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val genericViewFunctionalities = GenericViewFunctionalities()

        val deliveryCreationErrorBox: LinearLayout = view.findViewById(R.id.ll_delivery_creation_step_one_error_box)

        val etDescription: EditText = view.findViewById(R.id.et_description)
        val tvDescription: TextView = view.findViewById(R.id.tv_description_label)
        val etPackagesCount: EditText = view.findViewById(R.id.et_packages_count)
        val tvPackagesCount: TextView = view.findViewById(R.id.tv_packages_count_label)
        val etPackagesWeight: EditText = view.findViewById(R.id.et_package_weight)
        val tvPackagesWeight: TextView = view.findViewById(R.id.tv_package_weight_label)
        val etPackageLength: EditText = view.findViewById(R.id.et_package_length)
        val etPackageWidth: EditText = view.findViewById(R.id.et_package_width)
        val etPackageHeight: EditText = view.findViewById(R.id.et_package_height)


        val currentActivity: Activity = requireActivity()
        val svDeliveryCreationStepOne: ScrollView = view.findViewById(R.id.sv_delivery_creation_step_one)

        // Time of the last keyboard appearance, in tenths of a second
        var lastKeyboardDisplayTime = 0L

        // Both timestamps are in tenths of a second, so "+ 10" is one second. Example: the
        // keyboard shows at 12,345.0 s, stored as 123450. A scroll at 12,345.8 s gives 123458,
        // which is not above 123460, so the keyboard stays open. A scroll at 12,346.2 s gives
        // 123462 and hides it. Because the variable starts at 0, any scroll before the keyboard
        // has ever shown hides it.
        svDeliveryCreationStepOne.setOnScrollChangeListener { _, _, _, _, _ ->
            if (lastKeyboardDisplayTime + 10 < System.currentTimeMillis() / 100) {
                genericViewFunctionalities.hideKeyboard(currentActivity, view)
            }
        }

        // Records the time on every inset dispatch while the keyboard is visible, not only when it
        // first opens. The insets are returned unchanged so normal inset handling continues.
        ViewCompat.setOnApplyWindowInsetsListener(svDeliveryCreationStepOne) { _, insets ->
            if (insets.isVisible(WindowInsetsCompat.Type.ime()))
                lastKeyboardDisplayTime = System.currentTimeMillis() / 100
            return@setOnApplyWindowInsetsListener insets
        }

        view.findViewById<LinearLayout>(R.id.ll_next_step_button_one).setOnClickListener {
            // The branches run in order, so only the first failing field gets its label marked.
            // The error box stays visible until a later tap passes every check.
            when {
                etDescription.text.isEmpty() -> {
                    deliveryCreationErrorBox.visibility = View.VISIBLE
                    deliveryUpsertActivityCommunicatorViewModel.defineLabelAsIncorrect(tvDescription)
                    svDeliveryCreationStepOne.fullScroll(View.FOCUS_UP)
                }
                // The emptiness check comes first so toInt is never run on an empty string. A
                // value such as "0" or "00" parses to 0 and is rejected.
                etPackagesCount.text.isEmpty() || etPackagesCount.text.toString().toInt() == 0 -> {
                    deliveryCreationErrorBox.visibility = View.VISIBLE
                    deliveryUpsertActivityCommunicatorViewModel.defineLabelAsIncorrect(tvPackagesCount)
                    svDeliveryCreationStepOne.fullScroll(View.FOCUS_UP)
                }
                etPackagesWeight.text.isEmpty() || etPackagesWeight.text.toString().toInt() == 0 -> {
                    deliveryCreationErrorBox.visibility = View.VISIBLE
                    deliveryUpsertActivityCommunicatorViewModel.defineLabelAsIncorrect(tvPackagesWeight)
                    svDeliveryCreationStepOne.fullScroll(View.FOCUS_UP)
                }
                else -> {
                    // Count and weight have already passed the checks above. The three dimensions
                    // are optional, so toIntOrNull turns an empty field into null.
                    deliveryCreationErrorBox.visibility = View.GONE
                    deliveryUpsertActivityCommunicatorViewModel.finalizeStepOneParameters(
                        StepOneParametersDataSerializable(
                            description = etDescription.text.toString(),
                            itemsCount = etPackagesCount.text.toString().toInt(),
                            weight = etPackagesWeight.text.toString().toInt(),
                            length = etPackageLength.text.toString().toIntOrNull(),
                            width = etPackageWidth.text.toString().toIntOrNull(),
                            height = etPackageHeight.text.toString().toIntOrNull()
                        )
                    )
                    // Runs only after the parameters are stored, so the next page can read them
                    // from the shared view model.
                    deliveryUpsertActivityCommunicatorViewModel.changeViewPager2Page(1)
                }
            }
        }

        val ivWipePackagesCountChoice: ImageView = view.findViewById(R.id.iv_wipe_packages_count_choice)

        ivWipePackagesCountChoice.setOnClickListener {
            // Clearing the text fires the count field's TextWatcher, which also resets its label
            // to neutral.
            etPackagesCount.setText("")
        }

        val ivWipePackageWeightChoice: ImageView = view.findViewById(R.id.iv_wipe_package_weight_choice)

        ivWipePackageWeightChoice.setOnClickListener {
            etPackagesWeight.setText("")
        }

        etDescription.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This fires on every change, including setText calls from the wipe buttons and
                // from the LiveData observer. A label marked incorrect therefore returns to
                // neutral on the next edit.
                deliveryUpsertActivityCommunicatorViewModel.defineLabelAsNeutral(tvDescription)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        etPackagesWeight.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                deliveryUpsertActivityCommunicatorViewModel.defineLabelAsNeutral(tvPackagesWeight)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        etPackagesCount.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                deliveryUpsertActivityCommunicatorViewModel.defineLabelAsNeutral(tvPackagesCount)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        val ivWipeDescriptionChoice: ImageView = view.findViewById(R.id.iv_wipe_description)

        ivWipeDescriptionChoice.setOnClickListener {
            etDescription.setText("")
        }

        val ivWipePackageDimensionsChoice: ImageView = view.findViewById(R.id.iv_wipe_package_dimensions_choice)

        ivWipePackageDimensionsChoice.setOnClickListener {
            // The dimension fields have no TextWatcher and no label is reset here, since none of
            // them is validated.
            etPackageLength.setText("")
            etPackageWidth.setText("")
            etPackageHeight.setText("")
        }

        // Bound to the view lifecycle, so it stops when the view is destroyed and delivers the
        // current value again to a newly created view. Count and weight are always written back as
        // numbers. Null dimensions become empty fields instead of the text "null".
        deliveryUpsertActivityCommunicatorViewModel.getStepParametersMutableLiveData.observe(viewLifecycleOwner, {
            if (it != null && it.stepOneParametersDataSerializable != null){
                etDescription.setText(it.stepOneParametersDataSerializable!!.description)
                etPackagesWeight.setText(it.stepOneParametersDataSerializable!!.weight.toString())
                etPackagesCount.setText(it.stepOneParametersDataSerializable!!.itemsCount.toString())

                etPackageLength.setText(it.stepOneParametersDataSerializable!!.length?.toString() ?: "")
                etPackageWidth.setText(it.stepOneParametersDataSerializable!!.width?.toString() ?: "")
                etPackageHeight.setText(it.stepOneParametersDataSerializable!!.height?.toString() ?: "")
            }
        })

        deliveryUpsertActivityCommunicatorViewModel.triggerScrollToTopMutableLiveData.observe(viewLifecycleOwner, {
            // Only the value 0 scrolls this form to the top; any other value or null is ignored.
            if (it != null && it == 0)
                svDeliveryCreationStepOne.fullScroll(View.FOCUS_UP)
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(): DeliveryUpsertStepOneFragment {
            return DeliveryUpsertStepOneFragment()
        }
    }
}
