/*
 * Pairs a favourite entry's id and title with its search-result ad.
 */
package com.evvito.bazar.entity

import com.evvito.bazar.entity.search.SearchResultData

class FavouriteAdListData(val id: Int, val title: String, val ad: SearchResultData)
