/*
 * Lists the outcomes of an ad renewal check, which add an extra confirmation kind beside plain
 * confirmation.
 */
package com.evvito.bazar.entity

enum class AdRenewCheckupTypeEnum {
    SUCCESS,
    CONFIRMATION_REQUIRED,
    EXTRA_CONFIRMATION_REQUIRED,
    REDIRECT_REQUIRED,
    ERROR
}
