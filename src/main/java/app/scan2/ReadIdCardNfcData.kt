/*
 * Reads the card on the IO dispatcher, then updates the view model's state holder in the caller's
 * context. A null result changes nothing.
 */
package app.scan2

import android.nfc.tech.IsoDep
import android.util.Log
import org.jmrtd.BACKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun readIdCardNfcData(
    viewModel: NfcViewModel,
    isoDep: IsoDep,
    bacKey: BACKey
) {
    val data = withContext(Dispatchers.IO) {
        NfcReadAction(viewModel, isoDep, bacKey).run()
    }
    if(data != null)
    {
        Log.d("NFCViewModel", "readIdCardNfcData: " +
                100)
        // The state holder is reset before progress is set to 100, so earlier values do not
        // remain; result text is shown only if getResultText is non-null.
        viewModel.stateHolder.reset()
        viewModel.stateHolder.updateProgress(100)

        data.getResultText()?.let {
            viewModel.stateHolder.showResult(it)
        }
    }
}
