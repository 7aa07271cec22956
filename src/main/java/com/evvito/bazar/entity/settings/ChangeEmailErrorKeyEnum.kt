/*
 * Turns lowercase error key strings into change-email error fields, with NONE for anything it
 * doesn't recognise.
 */
package com.evvito.bazar.entity.settings

enum class ChangeEmailErrorKeyEnum() {
    CURRENT_PASSWORD,
    NEW_EMAIL,
    NEW_EMAIL_REPEAT,
    GENERIC_ERROR,
    NONE;

    companion object {
        fun getEnumByString(stringValue: String): ChangeEmailErrorKeyEnum {
            // Matching is exact and case-sensitive: "New_Email" or "" returns NONE.
            return when (stringValue) {
                "current_password" -> CURRENT_PASSWORD
                "new_email" -> NEW_EMAIL
                "new_email_repeat" -> NEW_EMAIL_REPEAT
                "generic_error" -> GENERIC_ERROR
                else -> NONE
            }
        }
    }
}
