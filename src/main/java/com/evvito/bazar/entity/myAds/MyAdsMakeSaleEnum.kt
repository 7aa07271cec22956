/*
 * Three sale answers, each mapped to an integer code by getInt.
 */
package com.evvito.bazar.entity.myAds

enum class MyAdsMakeSaleEnum {
    YES,
    SOMEWHERE_ELSE,
    NO;

    companion object {
        /**
         * Codes don't match ordinals: NO is declared last but maps to 0.
         */
        fun getInt(enum: MyAdsMakeSaleEnum) : Int? =
            when (enum) {
                YES              -> 1
                NO               -> 0
                SOMEWHERE_ELSE   -> 2
            }
    }

}
