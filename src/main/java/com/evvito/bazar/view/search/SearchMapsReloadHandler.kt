package com.evvito.bazar.view.search

import com.evvito.bazar.repository.storage.HomeComponentsIO
import com.evvito.bazar.viewModel.DictionaryViewModel

internal class SearchMapsReloadHandler(
    private val homeComponentsIO: HomeComponentsIO,
    private val dictionaryViewModel: DictionaryViewModel
): Function1<Pair<String?, String?>, Unit> {
    /**
     * The increment-views response is ignored: any call clears both cached ad lists, then reloads the home
     * components.
     */
    override fun invoke(incrementViewsResponse: Pair<String?, String?>) {
        homeComponentsIO.deleteJsonArray("lastViewedAds")
        homeComponentsIO.deleteJsonArray("preferredAds")
        dictionaryViewModel.viewHomeComponents(false, true, true) {}
    }
}
