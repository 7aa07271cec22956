/*
 * Fixed set of four settings menu entries, ordered by declaration.
 */
package com.evvito.bazar.entity.settings

enum class SettingsMenuEnum {

    PROFILE,
    PASSWORD,
    EMAIL,
    NOTIFICATIONS
}
