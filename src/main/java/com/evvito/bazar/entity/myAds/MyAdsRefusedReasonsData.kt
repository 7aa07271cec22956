/*
 * Optional list of refusal reasons plus an optional generic text.
 */
package com.evvito.bazar.entity.myAds

data class MyAdsRefusedReasonsData (
    val reasons: ArrayList<String>?,
    val generic: String?
)
