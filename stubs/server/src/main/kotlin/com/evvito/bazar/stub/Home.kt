package com.evvito.bazar.stub

import org.json.JSONArray

// Home screen components: the visitor's search history, last viewed ads and preferred ads; a
// component is answered only when asked for ("require_…": true).

fun Routes.home(state: State) {

    get("/api/v3_1_0/dictionary/view_home_components") { call ->
        val visitor = call.visitorKey
        val lastViewed = visitor?.let { state.lastViewedAds[it] }.orEmpty().mapNotNull { state.ads[it] }.filter { it.status == 1 }
        val reply = json()
        if (call.params.bool("require_my_search_history") == true)
            reply.put("mySearchHistory", JSONArray(visitor?.let { state.searchHistory[it] }.orEmpty()))
        if (call.params.bool("require_last_viewed_ads") == true)
            reply.put("lastViewedAds", JSONArray(lastViewed.map { state.lastViewedAdJson(it) }))
        if (call.params.bool("require_preferred_ads") == true) {
            // Active ads of others, those in the categories the visitor last viewed first, then the newest.
            val viewer = call.user
            val viewedCategories = lastViewed.map { it.categoryId }.toSet()
            val preferred = state.ads.values
                .filter { it.status == 1 && it.userId != viewer?.id }
                .sortedWith(compareByDescending<Ad> { it.categoryId in viewedCategories }.thenByDescending { it.sortedAt })
                .take(12)
            reply.put("preferredAds", JSONArray(preferred.map { state.searchResultJson(it, viewer, call.visitorKey) }))
        }
        reply
    }
}
