/*
 * Distinguishes user tokens from guest tokens; these are the only two kinds.
 */
package com.evvito.bazar.entity

enum class CRUDTokenTypeEnum  {
    USER, GUEST
}
