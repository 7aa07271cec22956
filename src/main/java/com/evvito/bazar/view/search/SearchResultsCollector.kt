/*
 * Forwards each PagingData emitted by the search flow to the activity's paging adapter. Because
 * submitData suspends, each emission waits for it to return.
 */
package com.evvito.bazar.view.search

import androidx.paging.PagingData
import com.evvito.bazar.entity.search.SearchResultData
import kotlinx.coroutines.flow.FlowCollector

internal class SearchResultsCollector(private val activity: SearchActivity) :
    FlowCollector<PagingData<SearchResultData>> {
    override suspend fun emit(pagingData: PagingData<SearchResultData>) {
        activity.searchResultsPagingAdapter.submitData(pagingData)
    }
}
