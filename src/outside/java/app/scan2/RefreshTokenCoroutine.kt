package app.scan2

import app.auth.RefreshRequest
import app.passport.refreshCall
import app.scan.model.ApiSuccess
import app.scan.model.SdkConfig
import kotlinx.coroutines.withContext

// Refresh token coroutine
class RefreshTokenCoroutine (
    private val viewModel: HomeViewModel,
    private val refreshRequest: RefreshRequest
) {
    suspend fun run() {
        val result = withContext(viewModel.authRepository.ioDispatcher) {
            viewModel.authRepository.refreshCall(refreshRequest)
        }
        // The session token below is set for every result type, not only ApiSuccess, so a response
        // without data sets it to null.
        viewModel.refreshResult.value = result

        // Use the null-safe call operator ?. for accessing accessToken
        SdkConfig.sessionToken = result.response?.data?.accessToken

        // Schedule refresh if the refresh was successful
        if (result is ApiSuccess) {
            // Only a successful refresh schedules the next one.
            viewModel.scheduleRefresh(result.response?.data?.accessTokenExpireAt?.toLong())
        }
    }
}
