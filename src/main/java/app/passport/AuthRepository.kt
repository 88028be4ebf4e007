/*
 * Holds the API service and a Context, and turns Retrofit responses from login and token refresh
 * into ApiSuccess or ApiFailure. Both mappers use the same rule. A successful response with a body
 * becomes ApiSuccess. A successful response whose body is null becomes ApiFailure with a localized
 * message. An unsuccessful response becomes ApiFailure carrying the error body text, or a
 * localized unknown-error string when there is no error body. LoginCall and RefreshCall pass the
 * repository in, so the mapper can read its context for these strings.
 */
package app.passport

import android.content.Context
import app.api.ApiService
import app.scan.model.ApiFailure
import app.scan.model.ApiSuccess
import kotlinx.coroutines.CoroutineDispatcher
import rentabex.verify.sdk.model.AuthResponse
import rentabex.verify.sdk.model.RefreshTokenResponse
import rentabex.verify.sdkNew.R
import retrofit2.Response

class AuthRepository (
    val apiService: ApiService,
    val context: Context,
    val ioDispatcher: CoroutineDispatcher
) {
    companion object {
        /**
         * A successful response can still have a null body, for example a 204 No Content, and that
         * maps to ApiFailure. The errorBody string can be read only once, because reading it
         * consumes the body.
         */
        @JvmStatic
        fun mapLoginResponse(repository: AuthRepository, response: Response<AuthResponse>) = when {
            response.isSuccessful -> {
                response.body()
                    ?.let { ApiSuccess(it) }
                    ?: ApiFailure(repository.context.getString(R.string.error_response_body_null))
            }
            else -> ApiFailure(
                response.errorBody()?.string() ?: repository.context.getString(R.string.error_unknown)
            )
        }

        /**
         * Uses the same mapping as mapLoginResponse, applied to the refresh token response that
         * RefreshCall receives.
         */
        @JvmStatic
        fun mapRefreshResponse(repository: AuthRepository, response: Response<RefreshTokenResponse>) = when {
            response.isSuccessful -> {
                response.body()
                    ?.let { ApiSuccess(it) }
                    ?: ApiFailure(repository.context.getString(R.string.error_response_body_null))
            }
            else -> ApiFailure(
                response.errorBody()?.string() ?: repository.context.getString(R.string.error_unknown)
            )
        }
    }
}
