/*
 * Names the two category tree navigation modes: DEFAULT and FRIDAY_BAZAAR.
 */
package com.evvito.bazar.entity

enum class CategoryTreeNavigationTypeEnum {
    DEFAULT,
    FRIDAY_BAZAAR
}
