/*
 * Bundles one map search result: the ads, their total count, group clusters, a centre point and a
 * force-centre flag.
 */
package com.evvito.bazar.entity.search

data class SearchMapsData(
    val ads: ArrayList<SearchMapsAdsData>?,
    val totalAds: Int,
    val centerCoordinates: Triple<Double?, Double?, Int>,
    val groupData: ArrayList<SearchMapsGroupData>,
    val forceCenter: Boolean,
)
