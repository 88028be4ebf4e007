/*
 * Stateless handler that records the file key of each FileKeyResult in the shared AppStateHolder
 * under its artifact type; every other result is ignored.
 */
package app.data

import app.core.AppStateHolder
import rentabex.verify.sdk.model.ScanDocumentResult

object FileKeyHandler : (ScanDocumentResult) -> Unit {

    override fun invoke(result: ScanDocumentResult) {
        when (result) {
            is ScanDocumentResult.FileKeyResult -> {
                AppStateHolder.getInstance().storeFileKey(
                    result.fileKey,
                    result.artifactType
                )
            }

            else -> {}
        }
    }
}
