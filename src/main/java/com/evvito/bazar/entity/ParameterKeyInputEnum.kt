/*
 * Names six kinds of input widget as an enum that kotlinx.serialization encodes by constant name.
 */
package com.evvito.bazar.entity

import kotlinx.serialization.Serializable

@Serializable
enum class ParameterKeyInputEnum
{
    TEXT,
    TEXTAREA,
    NUMBER,
    SELECT,
    RADIO,
    CHECKBOX
}
