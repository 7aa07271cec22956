/*
 * Data class pairing a phone number and a price with two SMS code strings.
 */
package com.evvito.bazar.entity.adUpsert

data class SMSCodesData(

    val phoneNumber:Int,
    val price:Double,
    val topAdSMSCode:String,
    val urgentAdSMSCode:String
)
