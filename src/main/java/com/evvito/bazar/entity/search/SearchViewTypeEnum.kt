/*
 * Names the two search result layouts and maps each to a string.
 */
package com.evvito.bazar.entity.search

enum class SearchViewTypeEnum {
    LIST,
    GALLERY;

    companion object {
        fun getString(enum: SearchViewTypeEnum):String {
            // LIST gives "list"; GALLERY gives "thumb".
            return if (LIST == enum) return "list" else "thumb"
        }
    }

}
