/*
 * Names two password form fields and maps each to its snake_case key string.
 */
package com.evvito.bazar.entity.forgottenPassword

enum class ChangeForgottenPasswordKeyEnum {

    NEW_PASSWORD,
    NEW_PASSWORD_REPEAT;

    companion object {

        fun getString(cfpke: ChangeForgottenPasswordKeyEnum): String? {

            return when(cfpke) {

                NEW_PASSWORD        -> "new_password"
                NEW_PASSWORD_REPEAT -> "new_password_repeat"
                else                -> null
            }
        }
    }
}
