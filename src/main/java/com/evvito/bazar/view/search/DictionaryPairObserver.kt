/*
 * Shared singleton callback for an optional pair of history, ad and search result lists plus an
 * optional message. Its body takes no action on the value it receives.
 */
package com.evvito.bazar.view.search

import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.HistoryData
import com.evvito.bazar.entity.search.SearchResultData

object DictionaryPairObserver : (
    Pair<
            Triple<
                    ArrayList<HistoryData>,
                    ArrayList<GenericAdListData>,
                    ArrayList<SearchResultData>
                    >,
            String?
            >?) -> Unit {
    override fun invoke(suggestionsWithErrorPair: Pair<
            Triple<
                    ArrayList<HistoryData>,
                    ArrayList<GenericAdListData>,
                    ArrayList<SearchResultData>
                    >,
            String?
            >?) {

    }
}
