/*
 * Holds notification and subscription switches as immutable flags, mostly paired per event type as
 * a mobile and an email setting; changing one means building a new instance via copy().
 */
package com.evvito.bazar.entity.settings

data class NotificationsData(
    val messageNotificationMobile: Boolean,
    val messageNotificationEmail: Boolean,
    val adminMessageNotificationMobile: Boolean,
    val adminMessageNotificationEmail: Boolean,
    val filterNotificationMobile: Boolean,
    val filterNotificationEmail: Boolean,
    val adNotificationMobile: Boolean,
    val adNotificationEmail: Boolean,
    val newAdNotificationEmail: Boolean,
    val newDeviceLoginNotificationEmail: Boolean,
    val expiredAdMessageSubscription: Boolean,
    val promotionsSubscription: Boolean,
    val receiveSMS: Boolean
)
