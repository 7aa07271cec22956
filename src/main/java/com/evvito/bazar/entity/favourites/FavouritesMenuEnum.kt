/*
 * Lists the three favourites sections (ads, searches, users) in declaration order.
 */
package com.evvito.bazar.entity.favourites

enum class FavouritesMenuEnum {

    ADS,
    SEARCHES,
    USERS
}
