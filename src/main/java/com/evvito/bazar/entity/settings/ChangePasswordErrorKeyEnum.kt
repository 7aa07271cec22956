/*
 * Turns lowercase error key strings into change-password error fields; unlike the email variant,
 * there is no generic error entry.
 */
package com.evvito.bazar.entity.settings

enum class ChangePasswordErrorKeyEnum {
    CURRENT_PASSWORD,
    NEW_PASSWORD,
    NEW_PASSWORD_REPEAT,
    NONE;

    companion object {
        fun getEnumByString(stringValue: String): ChangePasswordErrorKeyEnum {
            // Any other key, such as "generic_error", returns NONE.
            return when (stringValue) {
                "current_password" -> CURRENT_PASSWORD
                "new_password" -> NEW_PASSWORD
                "new_password_repeat" -> NEW_PASSWORD_REPEAT
                else -> NONE
            }
        }
    }
}
