/*
 * Starts an NFC read: it gives the view model a new main-thread coroutine scope, runs the read
 * task on the IO dispatcher, and on a non-null result resets the processor, reports progress 100,
 * then passes on the data if there is any.
 */
package app.data

import android.nfc.tech.IsoDep
import android.util.Log
import app.nfc.NfcCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NfcReadStarter(private val viewModel: NfcViewModel, private val isoDep: IsoDep?, private val nfcCallback: NfcCallback) {

    public operator fun invoke(): Unit {
        try {
            // Replaces the view model's scope each time this is invoked; the earlier scope is not
            // cancelled here.
            viewModel.scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
            viewModel.scope.launch {
                val result = withContext(Dispatchers.IO) {
                    nfcReadTask(viewModel, isoDep, nfcCallback)
                }
                // A null result reports nothing, so progress is left unchanged.
                result?.let {
                    Log.d("NFCViewModel", "readIdCardNfcData: " + 100)
                    viewModel.processor.reset()
                    viewModel.processor.setProgress(100)
                    it.data?.let { data ->
                        viewModel.processor.setResult(data)
                    }
                }
            }
        } catch (e: Exception) {
            // Only covers setting up the scope and launching; exceptions thrown inside the
            // coroutine are not caught here.
            e.printStackTrace()
        }
    }
}
