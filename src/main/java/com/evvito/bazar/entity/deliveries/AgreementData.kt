/*
 * Immutable value pairing an agreement number with bank and department-number flags.
 */
package com.evvito.bazar.entity.deliveries

data class AgreementData(
    val number: String,
    val isBank: Boolean,
    val isDepartmentNumberDefined: Boolean,
)
