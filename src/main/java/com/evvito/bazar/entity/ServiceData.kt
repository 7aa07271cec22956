/*
 * Pairs a service type with its current price and an optional original price.
 */
package com.evvito.bazar.entity

data class ServiceData(val type: ServiceTypeEnum, val currentPrice: Double, val originalPrice: Double?)
