/*
 * Enumerates map image styles as colour and form pairs; blue has only a marker.
 */
package com.evvito.bazar.entity.search

enum class SearchImageTypeEnum {
    GREEN_MARKER,
    GREEN_LABEL,
    YELLOW_MARKER,
    YELLOW_LABEL,
    ORANGE_MARKER,
    ORANGE_LABEL,
    BLUE_MARKER,
}
