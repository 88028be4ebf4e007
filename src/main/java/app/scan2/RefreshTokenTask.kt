package app.scan2

import app.auth.RefreshRequest
import app.passport.RefreshCall
import app.scan.model.ApiSuccess
import app.scan.model.SdkConfig
import kotlinx.coroutines.withContext

// Refreshes the access token with the stored refresh token
class RefreshTokenTask (
    private val viewModel: HomeViewModel,
    private val refreshRequest: RefreshRequest
) {
    suspend fun run() {
        val result = withContext(viewModel.authRepository.ioDispatcher) {
            RefreshCall(viewModel.authRepository, refreshRequest).execute()
        }
        viewModel.refreshResult.value = result

        // Schedule refresh if the refresh was successful
        if (result is ApiSuccess) {
            SdkConfig.token = result.data.data?.accessToken
            // Only a successful refresh schedules the next one.
            viewModel.scheduleRefresh(result.data.data?.accessTokenExpireAt?.toLong())
        }
    }
}
