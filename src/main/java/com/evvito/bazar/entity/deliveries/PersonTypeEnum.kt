package com.evvito.bazar.entity.deliveries

/**
 * Who of the two sides of a delivery pays or is meant: the sender or the receiver.
 */
enum class PersonTypeEnum {
    SENDER, RECEIVER
}
