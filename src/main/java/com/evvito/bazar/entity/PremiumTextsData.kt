/*
 * Holds the texts for a premium offer; every field is nullable, and subHeader and container are
 * lists of strings.
 */
package com.evvito.bazar.entity

data class PremiumTextsData(val title: String?,
                            val header: String?,
                            val subHeader: List<String>?,
                            val container: List<String>?,
                            val info: String?
)
