/*
 * Wraps a one-argument lambda as a lifecycle Observer; equality and hash follow the wrapped
 * lambda, so separately built wrappers around the same lambda compare equal.
 */
package app.liveness.ui

internal class FunctionObserver(
    private val function: kotlin.jvm.functions.Function1<Any?, kotlin.Unit>
) : androidx.lifecycle.Observer<Any?>, kotlin.jvm.internal.FunctionAdapter {

    override fun onChanged(t: Any?) {
        function(t)
    }

    override fun equals(other: Any?): Boolean {
        return if (other is androidx.lifecycle.Observer<*> && other is kotlin.jvm.internal.FunctionAdapter) {
            function == other.getFunctionDelegate()
        } else false
    }

    override fun hashCode() = function.hashCode()

    override fun getFunctionDelegate() = function
}
