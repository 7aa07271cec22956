/*
 * Holds ten integer counters and limits for packages, ups and activations as one value.
 */
package com.evvito.bazar.entity

data class PackagesCountersData (
    val silverCounter: Int,
    val goldCounter: Int,
    val platinumCounter: Int,
    val up: Int,
    val limit3Zone1: Int,
    val limit3Zone2: Int,
    val limit3Zone3: Int,
    val freeUp: Int,
    val freeActivates: Int,
    val activatesLimit: Int
)
