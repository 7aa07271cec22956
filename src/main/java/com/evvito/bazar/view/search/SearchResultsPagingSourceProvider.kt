/*
 * Acts as a paging source factory that returns the same SearchResultsPagingSource it was
 * constructed with on every call, never a new instance.
 */
package com.evvito.bazar.view.search

import androidx.paging.PagingSource
import com.evvito.bazar.entity.search.SearchResultData
import com.evvito.bazar.utils.search.SearchResultsPagingSource

internal class SearchResultsPagingSourceProvider(
    private val searchResultsPagingSource: SearchResultsPagingSource
) : () -> PagingSource<Int, SearchResultData> {
    override fun invoke(): PagingSource<Int, SearchResultData> {
        return searchResultsPagingSource
    }
}
