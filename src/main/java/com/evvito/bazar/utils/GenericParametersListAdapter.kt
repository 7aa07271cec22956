package com.evvito.bazar.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.ParameterKeyInputEnum
import com.evvito.bazar.viewCommunicators.GenericParametersListAdapterCommunicatorViewModel

class GenericParametersListAdapter(
    private val context: Context,
    private val keys: ArrayList<Any?>,
    private val values: ArrayList<String>,
    private val isCheckedList: ArrayList<Boolean>,
    private val keyInput: ParameterKeyInputEnum,
    private val key: String,
    private val shouldDisableOptions: Boolean = false
) :
    RecyclerView.Adapter<GenericParametersListAdapter.BazaarRadioListViewHolder>() {

    private val bcContentList = ArrayList<BazaarCheckboxView>()
    private var definedAsNeutral = false
    private val genericParametersListAdapterCommunicatorViewModel = GenericParametersListAdapterCommunicatorViewModel()

    val communicatorViewModel get() = genericParametersListAdapterCommunicatorViewModel

    class BazaarRadioListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    init {
        /**
         * The cast throws unless context is a LifecycleOwner. The observer checks the entry at the
         * given index and unchecks every other entry.
         */
        genericParametersListAdapterCommunicatorViewModel.redefineItemSelectionMutableLiveData.observe(context as LifecycleOwner) { keyOfElementToCheck ->
            bcContentList.indices.forEach { i ->
                when {
                    //check it
                    keyOfElementToCheck == i && !bcContentList[i].isChecked -> {
                        bcContentList[i].check()
                    }
                    //uncheck it
                    keyOfElementToCheck != i && bcContentList[i].isChecked -> {
                        bcContentList[i].uncheck()
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BazaarRadioListViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.generic_parameters_list_item, parent, false)
        return BazaarRadioListViewHolder(view)
    }

    override fun onBindViewHolder(holder: BazaarRadioListViewHolder, position: Int) {
        val currentView = holder.itemView
        val bcvContent = currentView.findViewById<BazaarCheckboxView>(R.id.bcv_parameters_content)
        // A recycled view is rebound here, so it is added only once. The list keeps views in
        // first-bind order and never removes them.
        if (bcContentList.indexOf(bcvContent) < 0)
            bcContentList.add(bcvContent)

        bcvContent.setText(values[position])
        // isCheckedList may be shorter than values. Missing entries leave the box as it is,
        // because binding only checks and never unchecks.
        if (isCheckedList.isNotEmpty() && isCheckedList.size > position && isCheckedList[position])
            bcvContent.check()

        //hide the first option when it is for price type
        if ("price_type" == key && position == 0) {
            currentView.apply {
                visibility = View.GONE
                layoutParams.apply {
                    width = 0
                    height = 0
                }
            }
        }

        // When options are disabled, only the first "filter" item stays clickable.
        if (!shouldDisableOptions || ("filter" == key && position == 0))
            listeners(currentView, bcvContent, position)
    }

    override fun getItemCount(): Int {
        return values.size
    }

    private fun listeners(currentView: View, bcvContent: BazaarCheckboxView, position: Int) {
        currentView.setOnClickListener {

            localHideKeyboard(currentView)

            // The label is marked neutral only once per adapter, on the first click.
            if (!definedAsNeutral) {
                genericParametersListAdapterCommunicatorViewModel.defineAdapterLabelAsNeutral(key)
                definedAsNeutral = true
            }

            // The clicked box is toggled before the other boxes are adjusted. RADIO keeps only one
            // checked, and for "delivery" the first two boxes exclude each other.
            if (bcvContent.isChecked) bcvContent.uncheck()
            else bcvContent.check()


            if (keyInput == ParameterKeyInputEnum.RADIO) {
                for (i in 0 until bcContentList.size) {
                    //those elements which were selected previously needs to be toggled off
                    if (i != position && bcContentList[i].isChecked)
                        bcContentList[i].uncheck()
                }
            } else if (keyInput == ParameterKeyInputEnum.CHECKBOX && "delivery" == key) {
                //second box selected
                if (position == 1 && bcContentList[0].isChecked) bcContentList[0].uncheck()
                //first box selected
                else if (position == 0 && bcContentList[1].isChecked) bcContentList[1].uncheck()
            }
            // Sent after all toggling, so the result reflects the final state.
            genericParametersListAdapterCommunicatorViewModel  //send back the result from the selected results
                .bazaarViewListAdapterItemSelection(key, getSelectedIds())
        }
    }


    /**
     * Returns the keys of the checked options
     */
    private fun getSelectedIds(): ArrayList<Any> {

        val selectedIds = ArrayList<Any>()

        for (i in 0 until bcContentList.size) {
            // Null keys are left out of the result.
            if (bcContentList[i].isChecked && keys[i] != null) selectedIds.add(keys[i]!!)
        }

        return selectedIds
    }

    /**
     * Hides the keyboard
     */
    private fun localHideKeyboard(currentView: View) {
        val imm: InputMethodManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // !! throws when the view has no root insets, for example when it is detached. The
        // keyboard is hidden only when the IME is visible.
        if (ViewCompat.getRootWindowInsets(currentView)!!.isVisible(WindowInsetsCompat.Type.ime())
        ) imm.hideSoftInputFromWindow(currentView.windowToken, 0)
    }

}
