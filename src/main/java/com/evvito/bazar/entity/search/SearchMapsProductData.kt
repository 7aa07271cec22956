/*
 * Carries optional building details for one search result item; every field may be null.
 */
package com.evvito.bazar.entity.search

data class SearchMapsProductData (
    val year: Int?,
    val numberOfFloors: Int?,
    val floorNumber: String?,
    val constructionType: String?,
    val size: String?,
    val surface: Int?
)
