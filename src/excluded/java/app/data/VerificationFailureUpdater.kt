/*
 * Publishes a failed scan result with an empty document id. Its message comes from the outcome's
 * VerificationResponse, or is a localized submit-failure string.
 */
package app.data

import app.core.ApiResult
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerificationResponse
import rentabex.verify.sdkNew.R

class VerificationFailureUpdater(
    private val viewModel: ScanDocumentViewModel,
    private val outcome: ApiResult ) {

    fun run() {
        // If data is null, the message falls back to the string. Data of any other type makes the
        // cast throw.
        val serverMsg = (outcome.data as VerificationResponse?)?.message
        val finalMessage = serverMsg
            ?: viewModel.application.getString(R.string.verification_submit_fail)

        viewModel.resultLiveData.value = ScanDocumentResult.ScanDocumentResponse(
            isSuccess = false,
            message = finalMessage,
            documentId = ""
        )
    }
}
