/*
 * Adapts a one-argument function into a LiveData Observer, passing each changed value to the
 * function and basing equality and hashing on the wrapped function.
 */
package com.evvito.bazar.view

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

// Wraps a function so it can be used as a LiveData observer
internal class FunctionObserver(private val function: Function1<Any?, Any?>) : FunctionAdapter,
    Observer<Any?> {

    override fun getFunctionDelegate(): Function<*> = function
    /**
     * Two wrappers are equal only when the other object is both an Observer and a FunctionAdapter
     * with an equal delegate, so LiveData can match a wrapper of the same function when removing
     * it.
     */
    override fun equals(other: Any?): Boolean =
        if (other is Observer<*> && other is FunctionAdapter)
            getFunctionDelegate() == other.getFunctionDelegate() else false

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
    override fun onChanged(t: Any?) {
        function.invoke(t)
    }
}
