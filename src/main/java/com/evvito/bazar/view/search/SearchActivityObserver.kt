/*
 * Adapts a Kotlin function into a lifecycle Observer, forwarding each changed value to it.
 */
package com.evvito.bazar.view.search

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class SearchActivityObserver(private val searchActivityObserverFunction: (parameter: Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        return searchActivityObserverFunction.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return searchActivityObserverFunction
    }

    /**
     * Equal only to another Observer that is also a FunctionAdapter with an equal delegate;
     * hashCode uses the same delegate so the two agree.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) {
            return false
        }
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
