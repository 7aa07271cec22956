/*
 * Wraps one ad parameter value in a typed subclass, so values of different kinds can sit in one
 * java.io-serializable map. Each subclass fixes the type of value, and the covariant T lets any of
 * them be used as a SealedAdValueData of a wider type.
 */
package com.evvito.bazar.entity

import java.io.Serializable

sealed class SealedAdValueData<out T>(val value: T) : Serializable
{
    class AdArrayOfIntsValueData(value: ArrayList<Int>) :
        SealedAdValueData<ArrayList<Int>>(value)

    class AdArrayOfStringsValueData(value: ArrayList<String>) :
        SealedAdValueData<ArrayList<String>>(value)

    class AdBooleanValueData(value: Boolean) :
        SealedAdValueData<Boolean>(value)

    class AdDoubleValueData(value: Double) :
        SealedAdValueData<Double>(value)

    class AdIntValueData(value: Int) :
        SealedAdValueData<Int>(value)

    class AdPicturesValueData(value: ArrayList<Pair<String, Int>>) :
        SealedAdValueData<ArrayList<Pair<String, Int>>>(value)

    class AdStringValueData(value: String) :
        SealedAdValueData<String>(value)

    class AdUnitValueData(value: Unit) :
        SealedAdValueData<Unit>(value)
    {
        /**
         * Java serialization calls writeReplace and writes UnitProxy in place of this instance, so
         * the Unit value itself is never written to the stream.
         */
        private fun writeReplace(): Any = UnitProxy

        private object UnitProxy : Serializable
        {
            // When the proxy is read back, this swaps it for a new AdUnitValueData holding Unit.
            private fun readResolve(): Any = AdUnitValueData(Unit)
        }
    }
}
