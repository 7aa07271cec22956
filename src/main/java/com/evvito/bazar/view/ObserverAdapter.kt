/*
 * Wraps a plain function as a LiveData Observer and passes each new value on as it is.
 */
package com.evvito.bazar.view

import androidx.lifecycle.Observer

class ObserverAdapter(
    private val function: (Any?) -> Unit,
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        function(t)
    }

    // adapters wrapping the same function are considered equal
    override fun equals(other: Any?): Boolean {
        return other is ObserverAdapter && function == other.function
    }

    /**
     * The hash follows the wrapped function, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }
}
