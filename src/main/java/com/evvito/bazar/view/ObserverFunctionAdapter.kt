package com.evvito.bazar.view

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Wraps a function as a LiveData Observer. Equality follows the wrapped function, so
 * removeObserver with a fresh adapter over the same function matches the original one.
 */
class ObserverFunctionAdapter<T>(
    private val function: (T?) -> Unit
) : Observer<T?>, FunctionAdapter {
    /**
     * Calls [function] with the new value.
     */
    override fun onChanged(value: T?) = function(value)

    /**
     * If [other] is an [Observer] and a [FunctionAdapter], then checks equality of delegates,
     * otherwise returns false.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Calls [hashCode] for [functionDelegate].
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    /**
     * Delegate is [function].
     */
    override fun getFunctionDelegate(): Function<*> = function
}
