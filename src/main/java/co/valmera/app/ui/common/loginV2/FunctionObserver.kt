/*
 * Adapts a one-argument function into a LiveData Observer that forwards every change to it.
 * Equality and hash use the wrapped function, so two wrappers around one function count as the
 * same observer.
 */
package co.valmera.app.ui.common.loginV2

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(private val function: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(p1: Any?) {
        function.invoke(p1)
    }

    override fun equals(other: Any?): Boolean {
        // This matches any Observer that is also a FunctionAdapter, not only this class.
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
