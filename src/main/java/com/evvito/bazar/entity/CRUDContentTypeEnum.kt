/*
 * Names the two content types a body can take: JSON or multipart form data.
 */
package com.evvito.bazar.entity

enum class CRUDContentTypeEnum {
    APPLICATION_JSON,
    MULTIPART_FORM_DATA
}
