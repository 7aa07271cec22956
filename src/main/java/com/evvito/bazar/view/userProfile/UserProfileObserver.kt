/*
 * Adapts a function into a LiveData Observer and forwards each value to it. Equality and hash code
 * come from the wrapped function, so two adapters around the same function count as the same
 * observer.
 */
package com.evvito.bazar.view.userProfile

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

internal class UserProfileObserver(
    private val function: Function1<Any?, Unit>
) : Observer<Any?>, FunctionAdapter {

    override fun equals(other: Any?): Boolean =
        other is Observer<*> &&
        other is FunctionAdapter &&
        functionDelegate == other.functionDelegate

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int = functionDelegate.hashCode()

    override fun onChanged(value: Any?) = function.invoke(value)
}
