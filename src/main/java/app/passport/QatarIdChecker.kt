/*
 * Marks the scan as a ready Qatar ID when the OCR text contains either marker. It then clears the
 * document fields and the card, image and flash flags in both ScanState and AppConfig. Otherwise
 * it only stops scanning.
 */
package app.passport

import app.scan2.ScanState
import app.scan.model.AppConfig
import java.util.Locale

class QatarIdChecker(
    private val cameraXLiveData: ScanState,
) {

    fun checkQatarId(originalText: String) {
        val originalNoSpace = originalText.replace(" ", "").uppercase(Locale.getDefault())

        // Spaces are removed before newlines become spaces. So "STATE OF QATAR" on one line
        // matches, but "STATE OF\nQATAR" becomes "STATEOF QATAR" and does not.
        val text = originalNoSpace.replace("\n", " ").uppercase(Locale.getDefault())

        val QATAR = "STATEOFQATAR"
        val QID = "QATARID"

        // Check whether the text names a Qatar ID
        if (text.contains(QATAR) || text.contains(QID)) {
            // Clear old values
            cameraXLiveData.documentNumber.value = null
            cameraXLiveData.dateOfBirth.value = null
            cameraXLiveData.expiryDate.value = null

            // Mark scan as ready
            cameraXLiveData.isReady.value = true
            cameraXLiveData.isCardDetected.value = false
            cameraXLiveData.isImageValid.value = false
            cameraXLiveData.isFlashOn.value = false

            // The else branch never resets isQatarId, so a true value stays after a later
            // non-matching scan.
            AppConfig.getInstance().isQatarId = true
            AppConfig.getInstance().isImageValid = false
            AppConfig.getInstance().isCardDetected = false
            AppConfig.getInstance().isFlashOn = false

            // Reset flags
            cameraXLiveData.isRetryRequested.value = false
        } else {
            // Not a Qatar ID: stop scanning
            cameraXLiveData.isScanning.value = false
        }
    }


}
