package com.evvito.bazar.utils

import com.evvito.bazar.entity.conversations.ConversationsCountData

internal class GenericViewFunctionalitiesNewMessageNotifyHandler(private val callback: (Boolean) -> Unit):
    Function1<Pair<ConversationsCountData?, String?>, Unit> {
    /**
     * Null count data reports false. Zero unread reports nothing, so no callback fires.
     */
    override fun invoke(pair: Pair<ConversationsCountData?, String?>) {
        pair.let {
            if(it.first != null){
                if(it.first?.unread!! > 0)
                    callback(true)
            }
            else
                callback(false)
        }
    }
}
