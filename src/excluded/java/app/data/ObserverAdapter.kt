/*
 * Adapts a plain (ScanDocumentResult) -> Unit into a LiveData Observer that calls it on each
 * change. equals and hashCode follow the wrapped function, so two adapters around the same
 * function count as the same observer.
 */
package app.data

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter
import rentabex.verify.sdk.model.ScanDocumentResult

class ObserverAdapter(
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
