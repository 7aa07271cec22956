/*
 * Bundles named ad values into one Java-serializable object; LinkedHashMap keeps the keys in
 * insertion order.
 */
package com.evvito.bazar.entity

import java.io.Serializable

class SealedAdValueDataClass(val parameters: LinkedHashMap<String, SealedAdValueData<*>>)   : Serializable
