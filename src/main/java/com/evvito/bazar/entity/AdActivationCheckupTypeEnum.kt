/*
 * Lists the four outcomes an ad activation check can report.
 */
package com.evvito.bazar.entity

enum class AdActivationCheckupTypeEnum {
    SUCCESS,
    CONFIRMATION_REQUIRED,
    REDIRECT_REQUIRED,
    ERROR
}
