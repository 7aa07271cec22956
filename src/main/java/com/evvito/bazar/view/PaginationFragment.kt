package com.evvito.bazar.view

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.databinding.FragmentPaginationBinding
import com.evvito.bazar.viewCommunicators.PaginationCommunicatorViewModel

/**
 * Paging control: previous and next arrows around a spinner of page numbers (1 to the last page of
 * count items at perPage a page). A page the user picks is reported through the hosting activity's
 * PaginationCommunicatorViewModel.selectedItem; the page it was built with is not reported again.
 */
class PaginationFragment : Fragment(R.layout.fragment_pagination) {

    private val paginationCommunicatorViewModel: PaginationCommunicatorViewModel by activityViewModels()

    companion object {
        @JvmStatic
        fun newInstance(count: Int, perPage: Int, page: Int) =
            PaginationFragment().apply {
                arguments = Bundle().apply {
                    putInt("count", count)
                    putInt("perPage", perPage)
                    putInt("page", page)
                }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = FragmentPaginationBinding.bind(view)
        val count = requireArguments().getInt("count")
        val perPage = requireArguments().getInt("perPage").coerceAtLeast(1)
        // e.g. 45 items at 20 a page give 3 pages
        val pagesCount = ((count + perPage - 1) / perPage).coerceAtLeast(1)
        var currentPage = requireArguments().getInt("page").coerceIn(1, pagesCount)

        val adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_item, (1..pagesCount).toList())
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.sPaginationPages.adapter = adapter
        binding.sPaginationPages.setSelection(currentPage - 1, false)

        fun refreshArrows() {
            binding.ivPaginationPreviousPage.visibility = if (currentPage > 1) View.VISIBLE else View.INVISIBLE
            binding.ivPaginationNextPage.visibility = if (currentPage < pagesCount) View.VISIBLE else View.INVISIBLE
        }
        refreshArrows()

        fun choosePage(page: Int) {
            // The spinner also reports its first layout and the arrows' own moves; only a
            // different page is sent.
            if (page != currentPage && page in 1..pagesCount) {
                currentPage = page
                binding.sPaginationPages.setSelection(page - 1)
                refreshArrows()
                paginationCommunicatorViewModel.selectedItem.value = page
            }
        }

        binding.sPaginationPages.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                choosePage(position + 1)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.ivPaginationPreviousPage.setOnClickListener { choosePage(currentPage - 1) }

        binding.ivPaginationNextPage.setOnClickListener { choosePage(currentPage + 1) }
    }
}
