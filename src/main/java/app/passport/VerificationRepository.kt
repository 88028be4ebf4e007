/*
 * Wraps the verification API's upload, submit and scan-result calls, running each on the injected
 * dispatcher and turning every outcome into an ApiResult. Each call adds a Bearer header built
 * from the access token, and any exception thrown during the call becomes an ApiFailure carrying
 * its message. The HTTP response is then classified by the mapping helpers, so callers only ever
 * branch on ApiSuccess versus ApiFailure and never see a thrown error from these methods.
 */
package app.passport

import android.content.Context
import app.api.ApiService
import app.scan.GsonFactory
import app.scan.model.ApiFailure
import app.scan.model.ApiResult
import app.scan.model.ApiSuccess
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.ScanData
import rentabex.verify.sdk.model.SubmitVerification
import rentabex.verify.sdk.model.UploadFileResponse
import rentabex.verify.sdk.model.VerificationResponse
import rentabex.verify.sdkNew.R
import okhttp3.MultipartBody
import retrofit2.Response

class VerificationRepository(
    internal val apiService: ApiService,
    internal val context: Context,
    private val ioDispatcher: CoroutineDispatcher
) {

    suspend fun uploadFile(
        accessToken: String,
        sessionId: String,
        file: MultipartBody.Part
    ): ApiResult<UploadFileResponse> = withContext(ioDispatcher) {
        // Exceptions from the network call or the mapping become ApiFailure, falling back to the
        // localized unknown-error string when the exception has no message.
        try {
            val authHeader = "Bearer $accessToken"
            val resp = apiService.uploadFile(authHeader, sessionId, file)
            mapUploadResponse(resp)
        } catch (e: Exception) {
            ApiFailure(e.localizedMessage ?: context.getString(R.string.error_unknown))
        }
    }

    suspend fun submitVerification(
        accessToken: String,
        sessionId: String,
        data: DocumentVerification
    ): ApiResult<VerificationResponse> = withContext(ioDispatcher) {
        try {
            val gson = GsonFactory.createGson()
            // The Gson round trip copies data into a SubmitVerification by matching JSON field
            // names. Fields that exist only in DocumentVerification are dropped, and fields it
            // lacks are left at whatever Gson assigns when the JSON has no value for them.
            val jsonString: String = gson.toJson(data)  // Converts a Kotlin object to JSON string

            val authHeader = "Bearer $accessToken"
            val readVerification: SubmitVerification =gson.fromJson(jsonString,SubmitVerification::class.java)  // Converts the JSON string to a SubmitVerification

            val resp =apiService.submitVerification(authHeader, sessionId,readVerification)
            mapVerificationResponse(resp)
        } catch (e: Exception) {
            ApiFailure(e.localizedMessage ?: context.getString(R.string.error_unknown))
        }
    }

    /**
     * scanId selects which scan result to fetch within the session.
     */
    suspend fun fetchScanResult(
        accessToken: String,
        sessionId: String,
        scanId: String
    ): ApiResult<ScanData> = withContext(ioDispatcher) {
        try {
            val authHeader = "Bearer $accessToken"
            val resp = apiService.fetchScanResult(authHeader, sessionId, scanId)
            mapScanResponse(resp)
        } catch (e: Exception) {
            ApiFailure(e.localizedMessage ?: context.getString(R.string.error_unknown))
        }
    }


    /** --- Mapping Helpers --- */

    private fun mapUploadResponse(resp: Response<UploadFileResponse>): ApiResult<UploadFileResponse> {
        // A response counts as success only when it is 2xx, has a body and has code exactly 200. A
        // 201 with a body becomes a failure carrying the body's message. A 2xx without a body,
        // such as 204, becomes the null-body error.
        return if (resp.isSuccessful) {
            val body = resp.body()
            if (body != null) {
                if (resp.code() == 200) ApiSuccess(body)
                else ApiFailure(body.message ?: context.getString(R.string.error_unknown))
            } else ApiFailure(context.getString(R.string.error_response_body_null))
        } else {
            // For a non-2xx response, the raw error body text becomes the failure message, with
            // the unknown-error string when there is no error body.
            ApiFailure(resp.errorBody()?.string() ?: context.getString(R.string.error_unknown))
        }
    }

    /**
     * Classifies responses with the same rules as mapUploadResponse.
     */
    private fun mapVerificationResponse(resp: Response<VerificationResponse>): ApiResult<VerificationResponse> {
        return if (resp.isSuccessful) {
            val body = resp.body()
            if (body != null) {
                if (resp.code() == 200) ApiSuccess(body)
                else ApiFailure(body.message ?: context.getString(R.string.error_unknown))
            } else ApiFailure(context.getString(R.string.error_response_body_null))
        } else {
            ApiFailure(resp.errorBody()?.string() ?: context.getString(R.string.error_unknown))
        }
    }

    /**
     * This follows the same rules, except that for a 2xx non-200 reply the body's message is
     * passed on directly, with no unknown-error fallback.
     */
    internal fun mapScanResponse(resp: Response<ScanData>): ApiResult<ScanData> {
        return if (resp.isSuccessful) {
            val body = resp.body()
            if (body != null) {
                if (resp.code() == 200) ApiSuccess(body) else ApiFailure(body.message)
            } else ApiFailure(context.getString(R.string.error_response_body_null))
        } else {
            ApiFailure(resp.errorBody()?.string() ?: context.getString(R.string.error_unknown))
        }
    }
}
