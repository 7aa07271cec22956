/*
 * Adapts a Kotlin lambda to a LiveData Observer. Equality and hashing go through the wrapped
 * lambda, so two wrappers of the same lambda match, for example when removing an observer.
 */
package com.evvito.bazar.view.adUpsert

import androidx.lifecycle.Observer

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class AdLimitsFragmentObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {

    override fun onChanged(`object`: T) =
            function.invoke(`object`)

    override fun getFunctionDelegate(): Function<*> =
            function

    /**
     * Equal only to another Observer that is also a FunctionAdapter wrapping an equal function.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*>)
            return false
        if (other !is FunctionAdapter)
            return false
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int =
            getFunctionDelegate().hashCode()

}
