/*
 * A singleton function that takes a triple of HistoryData, GenericAdListData and SearchResultData
 * lists and does nothing, for callers that need such a handler.
 */
package com.evvito.bazar.view.adDetails

import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.HistoryData
import com.evvito.bazar.entity.search.SearchResultData

object EmptyTripleObserver :
    (Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>) -> Unit {
    override fun invoke(
        p1: Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>
    ) {}
}
