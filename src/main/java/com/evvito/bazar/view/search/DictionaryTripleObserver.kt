/*
 * Shared singleton callback for a triple of history, ad and search result lists. Its body takes no
 * action on it.
 */
package com.evvito.bazar.view.search

import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.HistoryData
import com.evvito.bazar.entity.search.SearchResultData

object DictionaryTripleObserver : (Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>) -> Unit {
    override fun invoke(it: Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>) {

    }
}
