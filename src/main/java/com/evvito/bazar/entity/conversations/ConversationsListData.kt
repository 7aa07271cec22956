/*
 * One row of a conversations list, holding the partner alias, a preview of the last message, the
 * ad title and photo, and an optional ad status. isConversationBookmarked is the only mutable
 * field, so the bookmark flag can be changed in place.
 */
package com.evvito.bazar.entity.conversations

import com.evvito.bazar.entity.AdDataStatusEnum

class ConversationsListData(
    val conversationId:Int,
    var isConversationBookmarked:Boolean,
    val conversationPartnerAlias:String,
    val adMainPhoto:String?,
    val lastMessageDate:String,
    val lastMessageBody:String,
    val isMessageRead:Boolean,
    val adTitle:String?,
    val isOnline:Boolean,
    val fromUserId:Int,
    val isFromAdmin:Boolean,
    val adStatus: AdDataStatusEnum?
){
}
