/*
 * The two account kinds; ProfileData.type always holds one of them.
 */
package com.evvito.bazar.entity.settings

enum class UserTypeEnum {

    PRIVATE_INDIVIDUAL,
    MERCHANT
}
