/*
 * Immutable pair of an office code and its name.
 */
package com.evvito.bazar.entity

data class OfficeData (
    val officeCode: String,
    val name: String
)
