package app.ui

import app.scan.model.AppConfig
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.ui.NfcActivity

/**
 * Handle result from NFC scanning activity.
 *
 * Stores the file key and artifact type of a file key result in AppConfig,
 * resets the view model and finishes the activity.
 */
class ScanResultHandler(private val activity: NfcActivity) : (ScanDocumentResult?) -> Unit {
    override fun invoke(result: ScanDocumentResult?) {
        // Other result types are ignored: nothing is stored and the activity stays open.
        if (result is ScanDocumentResult.FileKeyResult) {
            AppConfig.getInstance().saveFileKey(result.fileKey, result.artifactType)
            
            // Reset the view model state
            activity.nfcViewModel.reset()
            // Finishes only after the key is stored and the view model is reset.
            activity.finish()
        }
    }
}
