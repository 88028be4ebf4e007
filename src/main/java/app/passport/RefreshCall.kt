/*
 * Sends a token refresh through the repository's API service and maps the Retrofit response. Any
 * Exception thrown along the way becomes ApiFailure with its localized message, or with the
 * unknown-error string when the message is null.
 */
package app.passport

import app.auth.RefreshRequest
import app.scan.model.ApiFailure
import rentabex.verify.sdkNew.R

class RefreshCall (
    private val repository: AuthRepository,
    private val request: RefreshRequest
) {
    suspend fun execute() = try {
        repository.apiService.refresh(request)
            .let { response -> 
                AuthRepository.mapRefreshResponse(repository, response) 
            }
    } catch (e: Exception) {
        ApiFailure(e.localizedMessage ?: repository.context.getString(R.string.error_unknown))
    }
}
