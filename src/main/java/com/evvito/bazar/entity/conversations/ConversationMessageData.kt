/*
 * One chat message with sender and receiver ids, a read flag, separate date and time strings, a
 * non-null file list and an optional list of delivery parameters.
 */
package com.evvito.bazar.entity.conversations

import com.evvito.bazar.entity.DeliveriesStepThreeParametersData

class ConversationMessageData(
    val messageId:Int,
    val senderId:Int,
    val receiverId:Int,
    val body:String?,
    val isMessageRead:Boolean,
    val messageDateSend:String,
    val messageTimeSend:String,
    val files:ArrayList<ConversationFilesData>,
    val delivery:ArrayList<DeliveriesStepThreeParametersData>?
) {
}
