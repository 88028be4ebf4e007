package app.passport

import app.auth.AuthRequest
import app.scan.model.ApiFailure
import kotlinx.coroutines.CancellationException
import rentabex.verify.sdkNew.R

class LoginCall(
    private val repository: AuthRepository,
    private val request: AuthRequest
) {
    /**
     * Any exception but a cancellation, such as a network error, becomes ApiFailure; a null
     * message falls back to the localized unknown-error string.
     */
    suspend fun execute() = try {
        repository.apiService.login(request)
            .let { response -> 
                AuthRepository.mapLoginResponse(repository, response) 
            }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ApiFailure(e.localizedMessage ?: repository.context.getString(R.string.error_unknown))
    }
}
