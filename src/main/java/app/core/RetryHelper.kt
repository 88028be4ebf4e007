package app.core

/** The operations whose retries are limited. */
enum class OperationType {
    LOCATION_REQUEST
}

/** How often an operation is retried, and the wait before each retry. */
data class RetryConfig(val maxRetries: Int, val retryDelayMs: Long)

object RetryHelper {
    fun getRetryConfig(operationType: OperationType): RetryConfig =
        when (operationType) {
            OperationType.LOCATION_REQUEST -> RetryConfig(maxRetries = 3, retryDelayMs = 2000L)
        }
}
