/*
 * Wraps one NFC ID-card read: run gives the IsoDep connection and BAC key to the view model's
 * reader.
 */
package app.scan2

import android.nfc.tech.IsoDep
import org.jmrtd.BACKey
import app.passport.NfcIdCardData

class NfcReadAction(
    private val viewModel: NfcViewModel,
    private val isoDep: IsoDep,
    private val bacKey: BACKey
) {
    suspend fun run(): NfcIdCardData? {
        return viewModel.reader.readIdCard(isoDep, bacKey)
    }
}
