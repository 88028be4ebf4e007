package app.scan2

import app.auth.AuthRequest
import app.passport.LoginCall
import app.scan.model.ApiSuccess
import app.scan.model.SdkConfig
import kotlinx.coroutines.withContext

/**
 * Network call runs on the repository's IO dispatcher; the result and tokens are then set on the
 * caller's context.
 */
class LoginTask (
    private val viewModel: HomeViewModel,
    private val authRequest: AuthRequest
) {
    suspend fun run() {
        val result = withContext(viewModel.authRepository.ioDispatcher) {
            LoginCall(viewModel.authRepository, authRequest).execute()
        }
        // Store tokens and schedule refresh if login was successful
        if (result is ApiSuccess) {
            // Only on success: a failed login leaves the stored refresh and session tokens
            // untouched. A missing expiry reaches scheduleRefresh as null.
            viewModel.refreshToken = result.data.data?.refreshToken

            // Store session token
            SdkConfig.token = result.data.data?.accessToken
            SdkConfig.configurationKey = authRequest.clientId

            viewModel.scheduleRefresh(result.data.data?.accessTokenExpireAt?.toLong())
        }
        // Posted after the tokens are stored, so a host that submits from its callback has them.
        viewModel.authResult.value = result
    }
}
