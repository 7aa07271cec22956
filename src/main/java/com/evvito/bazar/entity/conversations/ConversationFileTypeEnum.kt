/*
 * Enum of conversation file types, each with a fixed integer code.
 */
package com.evvito.bazar.entity.conversations

enum class ConversationFileTypeEnum{
    IMAGES,
    OTHER;

    companion object{
        /**
         * Maps IMAGES to 1 and OTHER to 2. The when is exhaustive, so a new constant will not
         * compile until it gets a branch.
         */
        fun getInt(cfte:ConversationFileTypeEnum):Int{
            return when(cfte){
                IMAGES -> 1
                OTHER -> 2
            }
        }
    }
}
