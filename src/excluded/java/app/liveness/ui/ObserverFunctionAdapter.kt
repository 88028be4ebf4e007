/*
 * Wraps a one-argument function as a LiveData Observer that passes each changed value to it.
 */
package app.liveness.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverFunctionAdapter(private val function: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter {
    public override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    public override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Two adapters around the same function compare equal and share a hash code, so an observer
     * can be matched by its function.
     */
    public override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            function == other.getFunctionDelegate()
        } else {
            false
        }
    }

    public override fun hashCode(): Int {
        return function.hashCode()
    }
}
