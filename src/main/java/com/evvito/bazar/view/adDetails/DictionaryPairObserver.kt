/*
 * A stateless function object that accepts a pair of a HistoryData, GenericAdListData and
 * SearchResultData list triple plus a string, and ignores it entirely.
 */
package com.evvito.bazar.view.adDetails

import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.HistoryData
import com.evvito.bazar.entity.search.SearchResultData

object DictionaryPairObserver :
    (Pair<Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>, String>) -> Unit {
    override fun invoke(p1: Pair<Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>, String>) {}
}
