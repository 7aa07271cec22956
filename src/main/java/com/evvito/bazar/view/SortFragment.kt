/*
 * Shows a sort-order picker with four rows, each marking its choice with a check image, and
 * reports picks through a communicator view model owned by this instance. newInstance sets the
 * initial order and whether the default row is offered; both are saved to and restored from the
 * instance state bundle, the order as a JSON string. A row tap marks that row, reports the choice,
 * then requests close, while tapping the backdrop or the back button only requests close.
 */
package com.evvito.bazar.view

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.evvito.bazar.R
import com.evvito.bazar.entity.SortEnum
import com.evvito.bazar.viewCommunicators.SortFragmentCommunicatorViewModel
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Should be created via [newInstance].
 *
 * @see [newInstance].
 */
class SortFragment : Fragment(R.layout.fragment_sort) {
    companion object {
        /**
         * Create new instance of sort fragment
         *
         * @param sortEnum which one is initially selected
         * @param allowDefaultOption whether or not to allow the default option
         */
        @JvmStatic
        fun newInstance(
            sortEnum: SortEnum,
            allowDefaultOption: Boolean = true
        ): SortFragment {
            return SortFragment().apply {
                this.sortEnum = sortEnum
                this.allowDefaultOption = allowDefaultOption
            }
        }


    }

    /**
     * Must be set before onViewCreated, by newInstance or from saved state; reading it unset
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var sortEnum: SortEnum
    private var allowDefaultOption = true

    private val imageViewsList = ArrayList<ImageView>()

    /**
     * Built directly with the fragment rather than through a ViewModelProvider, so a recreated
     * fragment gets a new instance.
     */
    private val sortFragmentCommunicatorViewModel: SortFragmentCommunicatorViewModel = SortFragmentCommunicatorViewModel()
    fun getCommunicatorViewModel(): SortFragmentCommunicatorViewModel {
        return sortFragmentCommunicatorViewModel
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Values restored from saved state override the ones from newInstance; the string is
        // forced non-null because onSaveInstanceState always writes this key.
        savedInstanceState?.also {
            sortEnum = Json.decodeFromString(it.getString("sortEnum")!!)
            allowDefaultOption = it.getBoolean("allowDefaultOption")
        }

        val ivSortDefault: ImageView = view.findViewById(R.id.iv_sort_default)
        val ivSortDate: ImageView = view.findViewById(R.id.iv_sort_date)
        val ivSortPriceAsc: ImageView = view.findViewById(R.id.iv_sort_price_asc)
        val ivSortPriceDesc: ImageView = view.findViewById(R.id.iv_sort_price_desc)

        // Cleared first because onViewCreated runs again when the view is recreated, and images
        // from the old view would otherwise stay in the list.
        imageViewsList.clear()
        imageViewsList.add(ivSortDefault)
        imageViewsList.add(ivSortDate)
        imageViewsList.add(ivSortPriceAsc)
        imageViewsList.add(ivSortPriceDesc)

        // Marks the starting order, e.g. PRICE_ASC shows only the price-ascending check and hides
        // the other three.
        when (sortEnum) {
            SortEnum.DEFAULT -> {
                selection(ivSortDefault)
            }
            SortEnum.DATE -> {
                selection(ivSortDate)
            }

            SortEnum.PRICE_ASC -> {
                selection(ivSortPriceAsc)
            }

            SortEnum.PRICE_DESC -> {
                selection(ivSortPriceDesc)
            }
        }

        view.findViewById<LinearLayout>(R.id.ll_sort_transparent_background)
            .setOnClickListener {
                sortFragmentCommunicatorViewModel.triggerClose()
            }

        view.findViewById<FrameLayout>(R.id.fl_sort_back_button)
            .setOnClickListener {
                sortFragmentCommunicatorViewModel.triggerClose()
            }

        val clSortDefault = view.findViewById<ConstraintLayout>(R.id.cl_sort_default)
        // When the default option is disallowed, the row is hidden and never gets a listener, so
        // DEFAULT cannot be picked here.
        if (allowDefaultOption) {
            clSortDefault.setOnClickListener {
                selection(ivSortDefault)
                // The choice is reported before close is requested; the rows below repeat the same
                // three steps.
                sortFragmentCommunicatorViewModel.triggerSelection(SortEnum.DEFAULT)
                sortFragmentCommunicatorViewModel.triggerClose()
            }
        } else {
            clSortDefault.visibility = View.GONE
        }

        view.findViewById<ConstraintLayout>(R.id.cl_sort_date)
            .setOnClickListener {
                selection(ivSortDate)
                sortFragmentCommunicatorViewModel.triggerSelection(SortEnum.DATE)
                sortFragmentCommunicatorViewModel.triggerClose()
            }

        view.findViewById<ConstraintLayout>(R.id.cl_sort_price_asc)
            .setOnClickListener {
                selection(ivSortPriceAsc)
                sortFragmentCommunicatorViewModel.triggerSelection(SortEnum.PRICE_ASC)
                sortFragmentCommunicatorViewModel.triggerClose()
            }

        view.findViewById<ConstraintLayout>(R.id.cl_sort_price_desc)
            .setOnClickListener {
                selection(ivSortPriceDesc)
                sortFragmentCommunicatorViewModel.triggerSelection(SortEnum.PRICE_DESC)
                sortFragmentCommunicatorViewModel.triggerClose()
            }

    }

    /**
     * Shows the check that equals iv and hides every other; e.g. passing ivSortDate hides the
     * default and both price checks.
     */
    private fun selection(iv: ImageView) {
        for (i in 0 until imageViewsList.size) {
            val ivSelectionMark = imageViewsList[i]
            if (ivSelectionMark == iv) {
                ivSelectionMark.visibility = View.VISIBLE
            } else {
                ivSelectionMark.visibility = View.GONE
            }
        }
    }

    /**
     * Writes both fields under the keys onViewCreated reads, with sortEnum encoded as a JSON
     * string through kotlinx.serialization.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("sortEnum", Json.encodeToString(sortEnum))
        outState.putBoolean("allowDefaultOption", allowDefaultOption)
    }
}
