/*
 * Wraps a scan-result function as a LiveData observer that drops null values and passes the rest
 * on.
 */
package app.scan2

import androidx.lifecycle.Observer
import rentabex.verify.sdk.model.ScanDocumentResult
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(val function: (ScanDocumentResult) -> Unit) : Observer<ScanDocumentResult?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: ScanDocumentResult?) {
        value?.let(function)
    }

    /**
     * Equality and hash both come from the wrapped function, so two wrappers around one function
     * compare and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
