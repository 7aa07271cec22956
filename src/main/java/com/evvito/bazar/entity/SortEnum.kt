/*
 * Defines four sort orders and converts each to a lowercase string through getString.
 */
package com.evvito.bazar.entity

enum class SortEnum {

    DEFAULT,

    DATE,

    PRICE_ASC,

    PRICE_DESC;

    companion object {

        fun getString(se: SortEnum): String = run {
            when (se) {
                DEFAULT -> "default"
                DATE -> "date"
                // Ascending price maps to plain "price", unlike "price-desc".
                PRICE_ASC -> "price"
                PRICE_DESC -> "price-desc"
            }
        }
    }
}
