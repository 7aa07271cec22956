/*
 * Premium subscription flags for a user, plus an optional expiry date string.
 */
package com.evvito.bazar.entity.help

data class HelpUsersPremiumStatusData (
    val isUserPremium: Boolean,
    val isAutoRenew: Boolean,
    val hasUsedUpFreePremium: Boolean,
    val canUseFreePremium: Boolean,
    val dateExpire: String?
)
