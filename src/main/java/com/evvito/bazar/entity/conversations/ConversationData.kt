/*
 * Plain class holding one conversation's state: bookmark flag, an ad triple, an optional message
 * list, partner details and the admin and blocked flags. It is not a data class, so two instances
 * are equal only if they are the same object.
 */
package com.evvito.bazar.entity.conversations

class ConversationData(
    val bookmark:Boolean,
    val adData: Triple<Int, String?, java.util.ArrayList<String>>,
    val messages:ArrayList<ConversationMessageData>?,
    val deliveryAllowed:Boolean,
    val partnerAlias:String? = null,
    val partnerAvatar:String? = null,
    val partnerLastPresence:String?,
    val partnerId:Int?,
    val isPartnerOnline: Boolean,
    val isFromAdmin:Boolean,
    val isConversationPartnerBlocked:Boolean

){
}
