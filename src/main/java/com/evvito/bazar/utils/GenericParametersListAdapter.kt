/*
 * Shows each string in values as a checkbox row and reports the keys of the checked rows to a
 * communicator view model after every tap. Checked state is held by adapter position in
 * checkedPositions, and boundPositions maps each recycled checkbox view to the position it
 * currently shows. Tap handling and the externally driven selection in init both work through
 * these two maps. RADIO input keeps at most one row checked, and the "delivery" checkbox key makes
 * rows 0 and 1 exclude each other. The constructor casts context to LifecycleOwner, so it needs a
 * lifecycle-aware context.
 */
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

    /**
     * Each checkbox view bound at least once, never removed. boundPositions gives the position
     * each one currently shows.
     */
    private val bcContentList = ArrayList<BazaarCheckboxView>()
    private val boundPositions = HashMap<BazaarCheckboxView, Int>()
    // Checked state by position, so a recycled view shows and reports its own item's state.
    private val checkedPositions = values.indices.filter { isCheckedList.size > it && isCheckedList[it] }.toHashSet()
    /**
     * Makes defineAdapterLabelAsNeutral fire only on the first tap in this adapter.
     */
    private var definedAsNeutral = false
    private val genericParametersListAdapterCommunicatorViewModel = GenericParametersListAdapterCommunicatorViewModel()

    val communicatorViewModel get() = genericParametersListAdapterCommunicatorViewModel

    class BazaarRadioListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    init {
        /**
         * An outside selection replaces the whole set with one position. Visible views are then
         * synced, and a view with no bound position counts as -1, so it is unchecked.
         */
        genericParametersListAdapterCommunicatorViewModel.redefineItemSelectionMutableLiveData.observe(context as LifecycleOwner) { keyOfElementToCheck ->
            checkedPositions.clear()
            checkedPositions.add(keyOfElementToCheck)
            bcContentList.indices.forEach { i ->
                when {
                    //check it
                    keyOfElementToCheck == positionOf(i) && !bcContentList[i].isChecked -> {
                        bcContentList[i].check()
                    }
                    //uncheck it
                    keyOfElementToCheck != positionOf(i) && bcContentList[i].isChecked -> {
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
        if (bcContentList.indexOf(bcvContent) < 0)
            bcContentList.add(bcvContent)
        // Drops any other view's claim on this position, so viewAt and positionOf keep one view
        // per position.
        boundPositions.values.remove(position)
        boundPositions[bcvContent] = position

        bcvContent.setText(values[position])
        // isCheckedList may be shorter than values. Missing entries leave the box unchecked.
        if (position in checkedPositions)
            bcvContent.check()
        else if (bcvContent.isChecked) bcvContent.uncheck()

        //hide the first option when it is for price type
        if ("price_type" == key && position == 0) {
            // The first "price_type" row is bound but hidden with zero size.
            currentView.apply {
                visibility = View.GONE
                layoutParams.apply {
                    width = 0
                    height = 0
                }
            }
        }

        // With shouldDisableOptions, only the first "filter" row stays tappable. Other rows clear
        // the listener so a recycled view cannot keep an earlier one.
        if (!shouldDisableOptions || ("filter" == key && position == 0))
            listeners(currentView, bcvContent, position)
        else currentView.setOnClickListener(null)
    }

    // The hidden price type item gets its own view type, so its view is never reused elsewhere.
    override fun getItemViewType(position: Int): Int {
        return if ("price_type" == key && position == 0) 1 else 0
    }

    override fun getItemCount(): Int {
        return values.size
    }

    /**
     * Toggles the tapped box, updates checkedPositions from its new state, applies the RADIO or
     * delivery rules, and then sends the selected keys for this key.
     */
    private fun listeners(currentView: View, bcvContent: BazaarCheckboxView, position: Int) {
        currentView.setOnClickListener {

            localHideKeyboard(currentView)

            if (!definedAsNeutral) {
                genericParametersListAdapterCommunicatorViewModel.defineAdapterLabelAsNeutral(key)
                definedAsNeutral = true
            }

            if (bcvContent.isChecked) bcvContent.uncheck()
            else bcvContent.check()
            if (bcvContent.isChecked) checkedPositions.add(position) else checkedPositions.remove(position)

            if (keyInput == ParameterKeyInputEnum.RADIO) {
                // If this tap unchecked the box, the set becomes empty, so a RADIO row can be
                // deselected.
                checkedPositions.retainAll(listOf(position))
                for (i in 0 until bcContentList.size) {
                    //those elements which were selected previously needs to be toggled off
                    if (positionOf(i) != position && bcContentList[i].isChecked)
                        bcContentList[i].uncheck()
                }
            } else if (keyInput == ParameterKeyInputEnum.CHECKBOX && "delivery" == key) {
                //second box selected
                if (position == 1 && checkedPositions.remove(0)) viewAt(0)?.uncheck()
                //first box selected
                else if (position == 0 && checkedPositions.remove(1)) viewAt(1)?.uncheck()
            }
            genericParametersListAdapterCommunicatorViewModel  //send back the result from the selected results
                .bazaarViewListAdapterItemSelection(key, getSelectedIds())
        }
    }


    /**
     * Returns the keys of the checked options
     */
    private fun getSelectedIds(): ArrayList<Any> {

        val selectedIds = ArrayList<Any>()

        // Sorting returns keys in row order, and null keys are skipped. For example, checked {2,
        // 0} with keys [a, null, c] gives [a, c].
        for (p in checkedPositions.sorted()) {
            if (keys[p] != null) selectedIds.add(keys[p]!!)
        }

        return selectedIds
    }

    /**
     * A view whose position was taken by another view maps to NO_POSITION.
     */
    private fun positionOf(i: Int): Int = boundPositions[bcContentList[i]] ?: RecyclerView.NO_POSITION

    /**
     * A linear search of the map by value.
     */
    private fun viewAt(position: Int): BazaarCheckboxView? = boundPositions.entries.firstOrNull { it.value == position }?.key

    /**
     * Hides the keyboard
     */
    private fun localHideKeyboard(currentView: View) {
        val imm: InputMethodManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // Hides the keyboard only when the IME inset is currently visible.
        if (ViewCompat.getRootWindowInsets(currentView)!!.isVisible(WindowInsetsCompat.Type.ime())
        ) imm.hideSoftInputFromWindow(currentView.windowToken, 0)
    }

}
