/*
 * Describes a parameter key with an optional label, input and type, flags that default to false,
 * an untyped value and a list of options.
 */
package com.evvito.bazar.entity

import java.util.ArrayList

data class ParameterKeyData (
    val key: String,
    val label: String?,
    val input: ParameterKeyInputEnum?,
    val type: ParameterKeyTypeEnum?,
    val required: Boolean = false,
    val watch: Boolean = false,
    val value: Any?,
    val isPremiumFunctionality: Boolean = false,
    val options: ArrayList<ParameterValueData>
)
