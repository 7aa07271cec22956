/*
 * Plain class for one store entry, so equality is by reference; only favouriteId can change after
 * construction and it starts as null.
 */
package com.evvito.bazar.entity.stores

class StoresListData (
    val id: Int?,
    val name: String,
    val adsCount: Int?,
    val rating: Int?,
    val avatar: String?,
    val coverPic: String?,
    val createdAt: String?,
    var favouriteId: Int? = null,
)
