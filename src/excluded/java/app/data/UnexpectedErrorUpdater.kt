/*
 * Publishes a failed scan result on the view model's LiveData with an empty document id. The
 * message is the outcome's error message, or a localized fallback when that is null.
 */
package app.data

import app.core.ApiResult
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdkNew.R

class UnexpectedErrorUpdater(
    private val viewModel: ScanDocumentViewModel,
    private val outcome: ApiResult ) {

    fun run() {
        val finalMessage = outcome.errorMessage
            ?: viewModel.application.getString(R.string.unexpected_error_occurred)

        viewModel.resultLiveData.value = ScanDocumentResult.ScanDocumentResponse(
            isSuccess = false,
            message = finalMessage,
            documentId = ""
        )
    }
}
