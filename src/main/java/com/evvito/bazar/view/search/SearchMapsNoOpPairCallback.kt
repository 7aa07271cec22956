/*
 * A singleton callback taking a pair of a history, ad and search-result list triple with a string;
 * invoking it ignores the argument.
 */
package com.evvito.bazar.view.search

import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.HistoryData
import com.evvito.bazar.entity.search.SearchResultData
import java.util.ArrayList

internal object SearchMapsNoOpPairCallback:
    Function1<Pair<Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>, String>, Unit> {

    override fun invoke(pairContent: Pair<Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>, String>) {}
}
