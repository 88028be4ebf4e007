/*
 * Publishes a successful scan result that carries the given document id. Its message is the server
 * message, or a localized success string when that message is null.
 */
package app.data

import app.core.ApiResult
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerificationResponse
import rentabex.verify.sdkNew.R

class VerificationSuccessUpdater(
    private val viewModel: ScanDocumentViewModel,
    private val outcome: ApiResult,
    private val documentId: String) {

    fun run() {
        // The non-null cast throws if data is null or is not a VerificationResponse.
        val response = outcome.data as VerificationResponse
        val finalMessage = response.message
            ?: viewModel.application.getString(R.string.verification_submit_success)

        viewModel.resultLiveData.value = ScanDocumentResult.ScanDocumentResponse(
            isSuccess = true,
            message = finalMessage,
            documentId = documentId)
    }
}
