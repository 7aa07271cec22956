/*
 * Lists the four value types a parameter key can have; unlike the input enum, it is not marked
 * @Serializable.
 */
package com.evvito.bazar.entity

enum class ParameterKeyTypeEnum
{
    STRING,
    INT,
    REAL,
    BOOLEAN
}
