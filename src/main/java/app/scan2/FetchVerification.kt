/*
 * Asks the repository for the scan result of one reference and publishes the outcome on scanResult
 * as a GetScanResultResponse. Both outcomes use postValue, which can be called off the main
 * thread; observers receive the value on the main thread.
 */
package app.scan2

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.scan.model.ApiFailure
import app.scan.model.ApiResult
import app.scan.model.ApiSuccess
import app.scan.model.TagLogger
import rentabex.verify.sdk.model.ScanData
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdkNew.R

suspend fun ScanDocumentViewModel.fetchVerification(
    issuer: String,
    docType: String,
    reference: String
) {
    when (val response = repository.fetchScanResult(issuer, docType, reference)) {
        is ApiSuccess -> {
            logger.log("GetVerification successful for $reference: ${response.data?.message}")
            scanResult.postValue(
                response.data?.let {
                    ScanDocumentResult.GetScanResultResponse(
                        success = true,
                        message = it.message,
                        data = response.data
                    )
                }
            )
        }

        is ApiFailure -> {
            logger.log("GetVerification failed for $reference: ${response.message}")
            scanResult.postValue(
                ScanDocumentResult.GetScanResultResponse(
                    success = false,
                    message = response.message ?: application.getString(R.string.unexpected_error_occurred),
                    data = null
                )
            )
        }
    }
}
