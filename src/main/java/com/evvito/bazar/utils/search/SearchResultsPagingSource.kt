/*
 * Feeds a Paging library source by turning each page load into a suspended coroutine that waits on
 * an observer of the ad search response. load stores its continuation in a shared field, writes
 * the page number into the shared parameter map, logs an analytics event and starts the search.
 * The observer registered in init later resumes that stored continuation with the returned list.
 * Each load overwrites the single continuation field, and the context must be a LifecycleOwner or
 * the cast in init throws.
 */
package com.evvito.bazar.utils.search

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.evvito.bazar.entity.GoogleAnalyticsEventEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.search.SearchResultData
import com.evvito.bazar.utils.FirebaseUtilities
import com.evvito.bazar.viewCommunicators.search.SearchResultsPagingSourceCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class SearchResultsPagingSource(context: Context,private val parametersHashMap: LinkedHashMap<String, SealedAdValueData<*>>) : PagingSource<Int, SearchResultData>() {
    private val searchResultsPagingSourceCommunicatorViewModel = SearchResultsPagingSourceCommunicatorViewModel()
    private val adsViewModel = AdsViewModel(context)
    private val firebaseUtilities = FirebaseUtilities()
    /**
     * Assigned inside load before the search is issued, so the observer always resumes the latest
     * pending load.
     */
    private lateinit var cancellableContinuation: CancellableContinuation<List<SearchResultData>>

    val communicatorViewModel: SearchResultsPagingSourceCommunicatorViewModel
        get() = searchResultsPagingSourceCommunicatorViewModel

    init {
        // Resumes the pending load with the results of the search request
        adsViewModel.searchResponseMutableData.observe(context as LifecycleOwner){
            var list = arrayListOf<SearchResultData>()

            // A null result resumes the load with an empty list, which also ends paging because
            // nextKey becomes null.
            if(it.first != null) {
                list = it.first!!.first
                searchResultsPagingSourceCommunicatorViewModel.showContent(it.first!!.second)
            }else searchResultsPagingSourceCommunicatorViewModel.showContent(false)

            // Resuming a continuation that was cancelled or already resumed would throw, so
            // inactive ones are skipped.
            if(cancellableContinuation.isActive) cancellableContinuation.resume(list)
        }
    }

    /**
     * Returning null makes a refresh start again from key 0, since load treats a null key as 0.
     */
    override fun getRefreshKey(state: PagingState<Int, SearchResultData>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, SearchResultData> {
        val currentPage = params.key ?: 0
        val result = suspendCancellableCoroutine {
            cancellableContinuation = it

            // The server page is always key plus one, so key 0 requests page 1 and key 2 requests
            // page 3.
            val newPage = currentPage+1

            if(currentPage > 0) parametersHashMap["page"] = SealedAdValueData.AdIntValueData(newPage)
            else parametersHashMap["page"] = SealedAdValueData.AdIntValueData(1)

            val bundle = Bundle()
            // The label is the integer category when one is set, "Many" for any other value type
            // and "1" when the key is absent.
            bundle.putString("category_id", if(parametersHashMap["category_id"] != null){
                if(parametersHashMap["category_id"] is SealedAdValueData.AdIntValueData){
                    (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value.toString()
                } else "Many"
            }else "1")
            firebaseUtilities.logGoogleAnalyticsEventViaFirebase(GoogleAnalyticsEventEnum.getString(GoogleAnalyticsEventEnum.SEARCH_VIEW_PAGE_)+newPage,bundle)

            adsViewModel.search(parametersHashMap)
        }

        // Only the first page reports emptiness, so later empty pages do not flag the whole result
        // as empty.
        if(currentPage == 0) searchResultsPagingSourceCommunicatorViewModel.isEmptyContent(result.isEmpty())

        return LoadResult.Page(
            data = result,
            prevKey = if(currentPage == 0) null
            else currentPage-1,
            nextKey = if(result.isEmpty()) null
            else currentPage+1
        )
    }
}
