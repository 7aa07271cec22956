/*
 * Holds the number of conversations per folder: all, buyer, seller, trash, important and unread.
 */
package com.evvito.bazar.entity.conversations

class ConversationsCountData(
    val all:Int,
    val buyer:Int,
    val seller:Int,
    val trash:Int,
    val important:Int,
    val unread:Int
){
}
