/*
 * Accepts a triple of optional history, ad-list and search-result lists and does nothing with it;
 * as an object, one shared instance serves every use.
 */
package com.evvito.bazar.view.search

import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.HistoryData
import com.evvito.bazar.entity.search.SearchResultData

internal object NoOpSearchResultsTripleObserver : (Triple<ArrayList<HistoryData>?, ArrayList<GenericAdListData>?, ArrayList<SearchResultData>?>) -> Unit {
    override fun invoke(it: Triple<ArrayList<HistoryData>?, ArrayList<GenericAdListData>?, ArrayList<SearchResultData>?>) {}
}
