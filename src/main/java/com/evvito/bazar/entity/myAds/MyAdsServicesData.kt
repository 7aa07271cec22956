/*
 * Holds one ad's promotion service state; every field is nullable, and the class implements
 * java.io.Serializable.
 */
package com.evvito.bazar.entity.myAds

data class MyAdsServicesData(
    val nextAutomaticUpDate: String?,
    val expiredDate: String?,
    val type: MyAdsPromoTypesEnum?,
    val upLeft: Int?,
    val automaticUpLeft: Int?,
) : java.io.Serializable
