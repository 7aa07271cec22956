/*
 * Lists the three outcomes an ad promotion check can report; none of them is a plain success.
 */
package com.evvito.bazar.entity

enum class AdPromotionCheckupTypeEnum {
    REDIRECT_REQUIRED,
    CONFIRMATION_REQUIRED,
    ERROR
}
