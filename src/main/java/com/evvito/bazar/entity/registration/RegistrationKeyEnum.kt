/*
 * Lists the registration form's field keys and maps each one to its lowercase snake_case string.
 */
package com.evvito.bazar.entity.registration

enum class RegistrationKeyEnum {
    EMAIL,
    PASSWORD,
    PASSWORD_REPEAT,
    TERMS_AND_CONDITIONS;

    companion object {
        /**
         * The when has no else branch and covers all four constants, so adding a constant will not
         * compile until it gets a string here.
         */
        fun getString(enum: RegistrationKeyEnum): String {
            return when(enum) {
                EMAIL -> "email"
                PASSWORD -> "password"
                PASSWORD_REPEAT -> "password_repeat"
                TERMS_AND_CONDITIONS -> "terms_and_conditions"
            }
        }
    }
}
