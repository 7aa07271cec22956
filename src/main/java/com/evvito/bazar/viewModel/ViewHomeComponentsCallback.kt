/*
 * Passes the triple of history, ad list and search result lists to the wrapped callback unchanged.
 * It adds no handling of its own, so an exception from the wrapped callback reaches whoever
 * invoked this one.
 */
package com.evvito.bazar.viewModel

import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.HistoryData
import com.evvito.bazar.entity.search.SearchResultData

internal class ViewHomeComponentsCallback(private val callback: ((Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>) -> Unit)
): ((Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>) -> Unit) {

    override fun invoke(response: Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>) {
        callback.invoke(response)
    }
}
