/*
 * Saves the file key and artifact type from file-key scan results through AppConfig; every other
 * result type is ignored.
 */
package app.scan2

import app.scan.model.AppConfig
import rentabex.verify.sdk.model.ScanDocumentResult

// FILE KEY
internal object FileKeyResultHandler : (ScanDocumentResult) -> Unit {

    override fun invoke(result: ScanDocumentResult) {
        if (result is ScanDocumentResult.FileKeyResult) {
            AppConfig.getInstance().saveFileKey(result.fileKey, result.artifactType)
        }
    }
}
