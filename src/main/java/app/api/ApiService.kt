package app.api

import app.auth.AuthRequest
import app.auth.RefreshRequest
import okhttp3.MultipartBody
import rentabex.verify.sdk.model.AuthResponse
import rentabex.verify.sdk.model.RefreshTokenResponse
import rentabex.verify.sdk.model.ScanData
import rentabex.verify.sdk.model.SubmitVerification
import rentabex.verify.sdk.model.UploadFileResponse
import rentabex.verify.sdk.model.VerificationResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * The verification server's REST API. Paths are relative, so the base URL (one per environment,
 * ending in "/") may carry a path prefix. Every call but login and refresh carries the access token
 * as "Bearer <token>" in [AUTHORIZATION] and the host app's key in [APP_KEY].
 * A failed-artifacts report is a [submitVerification] whose status is 2.
 */
interface ApiService {

    @POST("auth/login")
    suspend fun login(@Body request: AuthRequest): Response<AuthResponse>

    @POST("auth/refresh")
    suspend fun refresh(@Body request: RefreshRequest): Response<RefreshTokenResponse>

    /** [file] is the multipart part named "file"; the answer carries the file key. */
    @Multipart
    @POST("files")
    suspend fun uploadFile(
        @Header(AUTHORIZATION) authorization: String,
        @Header(APP_KEY) appKey: String,
        @Part file: MultipartBody.Part
    ): Response<UploadFileResponse>

    @POST("verifications")
    suspend fun submitVerification(
        @Header(AUTHORIZATION) authorization: String,
        @Header(APP_KEY) appKey: String,
        @Body verification: SubmitVerification
    ): Response<VerificationResponse>

    @GET("verifications/{id}")
    suspend fun fetchScanResult(
        @Header(AUTHORIZATION) authorization: String,
        @Header(APP_KEY) appKey: String,
        @Path("id") verificationId: String
    ): Response<ScanData>

    companion object {
        const val AUTHORIZATION = "Authorization"
        const val APP_KEY = "X-App-Key"
    }
}
