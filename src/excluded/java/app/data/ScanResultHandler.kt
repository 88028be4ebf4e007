/*
 * Reacts to scan results for a ScanViewModel. File keys go into the shared AppStateHolder by
 * artifact type, an Error clears the view model's repository state, and any other result is
 * ignored.
 */
package app.data

import app.core.AppStateHolder
import rentabex.verify.sdk.model.ScanDocumentResult

class ScanResultHandler(private val viewModel: ScanViewModel) : (ScanDocumentResult) -> Unit {

    override fun invoke(result: ScanDocumentResult) {
        when (result) {
            is ScanDocumentResult.FileKeyResult -> {
                AppStateHolder.getInstance().storeFileKey(
                    result.fileKey,
                    result.artifactType
                )
            }

            is ScanDocumentResult.Error -> {
                viewModel.skipLiveNessRepository.clearState()
            }
        }
    }
}
