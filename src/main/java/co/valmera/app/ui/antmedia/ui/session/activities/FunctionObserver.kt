/*
 * Adapts a Kotlin function into a lifecycle Observer that passes each value straight to it, with
 * equality taken from the function.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// helper class to derive Observer implementation
class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(value: T) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Two wrappers of one function instance compare equal; objects that are not both an Observer
     * and a FunctionAdapter never do.
     */
    override fun equals(other: Any?) =
        if (other is Observer<*> && other is FunctionAdapter) getFunctionDelegate() == other.getFunctionDelegate() else false

    override fun hashCode() = getFunctionDelegate().hashCode()
}
