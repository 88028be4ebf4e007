/*
 * Acts only on a file-key result whose artifact type is the NFC image type. It saves the key in
 * AppConfig, navigates home and finishes the activity, and ignores null or other results.
 */
package app.liveness.ui

import app.scan.model.AppConfig
import app.scan.model.ArtifactType
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.ui.NfcActivity

class ScanResultHandler(private val activity: NfcActivity) :
        (ScanDocumentResult?) -> Unit {
    override fun invoke(result: ScanDocumentResult?) {
        if (result is ScanDocumentResult.FileKeyResult && result.artifactType == ArtifactType.NFC_IMAGE.value) {
            AppConfig.getInstance().saveFileKey(
                result.fileKey, result.artifactType
            )
            activity.nfcViewModel.navigateHome(activity)
            activity.finish()
        }
    }
}
