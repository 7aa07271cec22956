package com.evvito.bazar.view.userProfile

import com.evvito.bazar.entity.UserDataSerializable

/**
 * Status of a viewed profile: a premium account, or a plain registered one.
 */
enum class UserProfileStatusData {
    REGISTERED,
    PREMIUM
}

/**
 * The status is read from the premium flag of the loaded user data.
 */
val UserDataSerializable.userProfileStatusData: UserProfileStatusData
    get() = if (premium) UserProfileStatusData.PREMIUM else UserProfileStatusData.REGISTERED
