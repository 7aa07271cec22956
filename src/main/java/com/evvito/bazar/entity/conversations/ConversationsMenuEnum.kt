/*
 * Enum of conversation menu filters, each mapped to a lowercase string key.
 */
package com.evvito.bazar.entity.conversations

enum class ConversationsMenuEnum{
    ALL,
    BUYER,
    SELLER,
    IMPORTANT,
    TRASH;
    companion object{

        /**
         * Returns the lowercase key for a filter, so IMPORTANT gives "important". The when is
         * exhaustive, so a new constant needs its own branch.
         */
        fun getString(cme:ConversationsMenuEnum):String{
            return when (cme) {
                ALL -> "all"
                BUYER -> "buyer"
                SELLER -> "seller"
                IMPORTANT -> "important"
                TRASH -> "trash"
            }
        }

    }
}
