/*
 * Fetches a scan result using a bearer token and maps the response; any exception becomes an
 * ApiFailure with its message or a fallback string.
 */
package app.passport

import app.scan.model.ApiFailure
import rentabex.verify.sdkNew.R

suspend fun VerificationRepository.fetchScanResultDirect(token: String, scanResult: String, serialNo: String) =
    try {
        val response = apiService.fetchScanResult("Bearer $token", scanResult, serialNo)
        mapScanResponse(response)
    } catch (e: Exception) {
        ApiFailure(e.localizedMessage ?: context.getString(R.string.error_unknown))
    }
