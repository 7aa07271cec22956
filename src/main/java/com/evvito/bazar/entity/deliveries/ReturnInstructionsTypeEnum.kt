/*
 * Five kinds of return instruction, declared without a serialization annotation.
 */
package com.evvito.bazar.entity.deliveries

enum class ReturnInstructionsTypeEnum {
    RETURN_TO_SENDER,
    RETURN_TO_ADDRESS,
    RETURN_TO_OFFICE,
    TELEPHONE_OR_EMAIL,
    PLAIN_TEXT,
}
