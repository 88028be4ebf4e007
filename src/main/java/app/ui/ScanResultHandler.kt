package app.ui

import app.core.AppState
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.ui.NfcActivity

/**
 * Handle result from NFC scanning activity.
 *
 * Stores the file key and artifact type of a file key result in AppState,
 * resets the view model and finishes the activity.
 */
class ScanResultHandler(private val activity: NfcActivity) : (ScanDocumentResult) -> Unit {
    override fun invoke(result: ScanDocumentResult) {
        // Other result types are ignored: nothing is stored and the activity stays open.
        if (result is ScanDocumentResult.FileKeyResult) {
            AppState.provider.getInstance().setFileKeyAndType(result.fileKey, result.artifactType)
            
            // Reset the view model state
            activity.passportViewModel.value.reset()
            // Finishes only after the key is stored and the view model is reset.
            activity.finish()
        }
    }
}
