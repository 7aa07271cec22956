/*
 * Holds a history list row's title, image id, search parameters and their count.
 */
package com.evvito.bazar.entity

class HistoryListData (
    val title: String,
    val imageId: Int,
    val parameters: LinkedHashMap<String, SealedAdValueData<*>>,
    val parametersCount: Int
)
