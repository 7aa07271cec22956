/*
 * Defines the ad status values, which kotlinx.serialization can serialize, and a mapping from each
 * status to a lowercase text name.
 */
package com.evvito.bazar.entity

import kotlinx.serialization.Serializable

@Serializable
enum class AdDataStatusEnum {
    ACTIVE,
    PENDING_PAYMENT,
    ARCHIVED,
    WAITING,
    EXPIRING,
    REFUSED,
    STOPPED;
    
    
    companion object {
        /**
         * Returns each status as lowercase snake_case text, for example PENDING_PAYMENT becomes
         * "pending_payment". Because the when must cover every constant, a new constant will not
         * compile until it gets a case here.
         */
        fun getString(enum : AdDataStatusEnum) = when(enum)  {
            ACTIVE -> "active"
            PENDING_PAYMENT -> "pending_payment"
            ARCHIVED -> "archived"
            REFUSED -> "refused"
            EXPIRING -> "expiring"
            WAITING -> "waiting"
            STOPPED -> "stopped"
        }
    }
}
