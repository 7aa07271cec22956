/*
 * Wraps a serializable, insertion-ordered map of loaded ads keyed by Int.
 */
package com.evvito.bazar.entity.adDetails

import java.io.Serializable

class AdDataSerializableClass (
        val loadedAds: LinkedHashMap<Int, AdDataSerializable>
 ) : Serializable
