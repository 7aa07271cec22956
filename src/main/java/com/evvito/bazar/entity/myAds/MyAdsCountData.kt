/*
 * Six integer ad counters; a plain class, so equality is identity.
 */
package com.evvito.bazar.entity.myAds

class MyAdsCountData(
        val active: Int,
        val archived: Int,
        val refused: Int,
        val waiting: Int,
        val expiring: Int,
        val pendingPayment: Int
)
