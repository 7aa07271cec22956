package com.evvito.bazar.view.adDetails

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapter for using lambda as observer inside [AdDetailsActivity].
 */
private class AdDetailsObserverAdapter(private val function: (t: Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun onChanged(it: Any?) {
        function.invoke(it)
    }

    // Two adapters are equal when they wrap the same lambda
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter &&
                getFunctionDelegate() == other.getFunctionDelegate()
    }

    /**
     * Hash follows the wrapped lambda so it agrees with equals, letting two adapters over the same
     * lambda count as one observer.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
