/*
 * Enumerates the seven activities a logged-in user can have selected.
 */
package com.evvito.bazar.entity

enum class LoggedUserSelectedActivityEnum {
    GENERIC, CONVERSATIONS, FAVOURITES, LOGIN, MAIN, SEARCH, SALES
}
