/*
 * Collects the pager flow, handing each PagingData to a SearchResultsCollector bound to this
 * activity; it suspends until collection ends.
 */
package com.evvito.bazar.view.search

import androidx.paging.PagingData
import com.evvito.bazar.entity.search.SearchResultData
import kotlinx.coroutines.flow.Flow

internal suspend fun SearchActivity.collectSearchResults(pager: Flow<PagingData<SearchResultData>>) {
    pager.collect(SearchResultsCollector(this@collectSearchResults))
}
