/*
 * Pairs a display name with an id of any type, which may be null.
 */
package com.evvito.bazar.entity

data class ParameterValueData(val id: Any?, val name: String)
