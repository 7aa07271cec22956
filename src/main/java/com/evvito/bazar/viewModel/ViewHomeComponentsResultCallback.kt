/*
 * Posts the finished triple as (triple, null) to viewModel.viewHomeComponentsMutableData.
 * ViewHomeComponentsRequestCallback posts (null, message) errors to the same LiveData, so
 * observers tell success from failure by which half is non-null.
 */
package com.evvito.bazar.viewModel

import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.HistoryData
import com.evvito.bazar.entity.search.SearchResultData

internal class ViewHomeComponentsResultCallback(private val viewModel: DictionaryViewModel
): ((Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>) -> Unit) {

    override fun invoke(response: Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>) {
        viewModel.viewHomeComponentsMutableData.postValue(
            Pair(response, null)
        )
    }
}
