/*
 * Fetches the verification result for one document number and verification id and publishes it on
 * the scan document view model's result LiveData. It is a suspend lambda, so the caller picks the
 * coroutine context, and postValue lets the result be published from a background thread. A
 * success posts a success result carrying the scan data's message, and an error posts a failure
 * result with the server message or a localized fallback. A response of any other type posts
 * nothing.
 */
package app.data

import app.core.ApiError
import app.core.ApiSuccess
import app.core.AppLogger
import rentabex.verify.sdk.model.ScanData
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdkNew.R

class VerificationResultLambda(
    private val viewModel: ScanDocumentViewModel,
    private val documentType: String,
    private val documentNumber: String,
    private val verificationId: String
) : suspend () -> Unit {

    override suspend fun invoke() {

                val verificationResponse = viewModel.repository.getVerification(
                    documentType, documentNumber, verificationId)

                if (verificationResponse is ApiSuccess) {
                    AppLogger.log("GetVerification successful for $verificationId: ${(verificationResponse.data as ScanData?)?.message}")
                    // If the success carries no ScanData, the let yields null and observers
                    // receive a null value.
                    viewModel.resultLiveData.postValue(
                        (verificationResponse.data as ScanData?)?.let {
                            ScanDocumentResult.GetScanResultResponse(
                                success = true,
                                message = it.message,
                                scanData = verificationResponse.data as ScanData?
                            )
                        }
                    )
                }
                else if (verificationResponse is ApiError) {
                    AppLogger.log("GetVerification failed for $verificationId: ${verificationResponse.message}")
                    viewModel.resultLiveData.postValue(
                        ScanDocumentResult.GetScanResultResponse(
                            success = false,
                            message = verificationResponse.message ?: viewModel.application.getString(R.string.unexpected_error_occurred),
                            scanData = null
                        )
                    )
                }
    }
}
