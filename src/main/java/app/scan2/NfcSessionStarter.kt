/*
 * Starts an NFC read: start replaces the view model's scope with a new main-thread SupervisorJob
 * scope and launches readIdCardNfcData in it.
 */
package app.scan2

import android.nfc.tech.IsoDep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.jmrtd.BACKey

class NfcSessionStarter(
    private val viewModel: NfcViewModel,
    private val isoDep: IsoDep,
    private val bacKey: BACKey
) {
    fun start() {
        // Only exceptions thrown while creating the scope or launching are caught here; failures
        // inside the coroutine are not.
        try {
            viewModel.scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
            viewModel.scope.launch {
                readIdCardNfcData(viewModel, isoDep, bacKey)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
