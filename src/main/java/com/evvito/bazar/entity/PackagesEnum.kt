/*
 * Three named package tiers, plus OTHER for anything else.
 */
package com.evvito.bazar.entity

enum class PackagesEnum {
    SILVER, GOLD, PLATINUM, OTHER
}
