package com.evvito.bazar.view.myAds

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer that forwards each value to a lambda.
 * Equality and hash code follow the wrapped function.
 */
internal class FunctionObserver<T : Any?>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {

    /**
     * Forwards the value to the wrapped function.
     */
    override  fun onChanged(value: T) { function(value) }
    override fun getFunctionDelegate(): Function<*> = function
    /**
     * Two wrappers of the same lambda compare equal, so a new wrapper matches an observer already
     * registered.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter)
            getFunctionDelegate() == other.getFunctionDelegate()
        else false
    }
    /**
     * Hash follows equals, so hash-based lookups agree.
     */
    override fun hashCode()         : Int = getFunctionDelegate().hashCode()
}
