/*
 * Holds one attached file as a content string, a file name and an integer type code.
 */
package com.evvito.bazar.entity.conversations

class ConversationFilesData(
    val file:String,
    val fileName:String,
    val fileType:Int
) {
}
