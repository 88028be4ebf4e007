package app.scan2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AuthRequest
import app.auth.RefreshRequest
import app.passport.AuthRepository
import app.scan.model.ApiResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rentabex.verify.sdk.model.RefreshTokenResponse

/**
 * Logs the SDK in and keeps its access token fresh: the token is refreshed shortly before it
 * expires, with the refresh token the login returned.
 */
class HomeViewModel(val authRepository: AuthRepository) : ViewModel() {

    val authResult = MutableLiveData<ApiResult<*>?>()
    val refreshResult = MutableLiveData<ApiResult<RefreshTokenResponse>?>()
    var refreshToken: String? = null
    private var refreshJob: Job? = null

    suspend fun authenticate(request: AuthRequest) {
        LoginTask(this, request).run()
    }

    /**
     * Schedules the next refresh [REFRESH_MARGIN_MS] (at most half the remaining time) before
     * [expireAt] (epoch milliseconds); a null expiry or a missing refresh token schedules nothing.
     */
    fun scheduleRefresh(expireAt: Long?) {
        refreshJob?.cancel()
        val token = refreshToken ?: return
        if (expireAt == null) return
        refreshJob = viewModelScope.launch {
            val remaining = expireAt - System.currentTimeMillis()
            delay(remaining - minOf(REFRESH_MARGIN_MS, remaining / 2))
            RefreshTokenTask(this@HomeViewModel, RefreshRequest(token)).run()
        }
    }

    private companion object {
        const val REFRESH_MARGIN_MS = 30_000L
    }
}
