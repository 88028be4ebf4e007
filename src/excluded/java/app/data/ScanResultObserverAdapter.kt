/*
 * Wraps a ScanDocumentResult handler as a LiveData Observer, and ScanViewModel registers one
 * around a ScanResultHandler. Because equals compares functionDelegate and hashCode uses the
 * function, any Observer that is also a FunctionAdapter wrapping the same function is equal.
 */
package app.data

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter
import rentabex.verify.sdk.model.ScanDocumentResult

class ScanResultObserverAdapter(
    private val function: (ScanDocumentResult) -> Unit
) : Observer<ScanDocumentResult>, FunctionAdapter {

    override fun onChanged(value: ScanDocumentResult) {
        function(value)
    }

    override val functionDelegate: Function<*> = function

    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            function == other.functionDelegate
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
