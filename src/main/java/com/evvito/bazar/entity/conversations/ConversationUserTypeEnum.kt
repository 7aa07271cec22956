/*
 * Enum telling apart the sender and receiver sides of a conversation.
 */
package com.evvito.bazar.entity.conversations

enum class ConversationUserTypeEnum{
    SENDER,
    RECEIVER
}
