/*
 * Upserts the activity's search parameters into history, setting the activity's flag first so
 * later invocations skip the upsert while it stays true.
 */
package com.evvito.bazar.view.search

class BuildFloatingScrollHistorySave(private val activity: SearchActivity): () -> Unit {
    override fun invoke() {
        if(!activity.isCurrentSearchAddedToHistory) {
            activity.isCurrentSearchAddedToHistory = true
            activity.dictionaryViewModel.upsertHistory(activity.parametersHashMap)
        }
    }
}
