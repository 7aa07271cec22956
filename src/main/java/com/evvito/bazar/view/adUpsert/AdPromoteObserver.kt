/*
 * Adapts a plain function into a LiveData observer, passing each changed value straight to the
 * wrapped function.
 */
package com.evvito.bazar.view.adUpsert

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class AdPromoteObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    // Two observers are equal when they wrap the same function
    override fun equals(other: Any?): Boolean {
        // Only the wrapped function decides equality, so two separate adapters around the same
        // function compare equal.
        return if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    /**
     * Hashes the same delegate that equals compares, keeping the two consistent in hashed
     * collections.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
