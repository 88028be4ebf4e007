package app.ui

import app.core.AppState
import app.core.RetryHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * Handle retry logic when upload artifacts fails.
 *
 * Retries uploading artifacts based on configured max retry attempts and delays.
 * If max retries exhausted or not applicable, submits final failure result.
 */
suspend fun retryUploadArtifacts(activity: SkipNfcLiveNessActivity) {
    // Pad the wait so at least 2000 ms pass since startTime: 500 ms elapsed gives a 1500 ms delay,
    // and 2500 ms gives none.
    try {
        // Retrying is skipped, submit right away.
        if (AppState.provider.getInstance().shouldSkipRetry()) {
            activity.startLiveness()
            return
        }

        // Check if retry conditions are met using RetryHelper
        if (RetryHelper.isLessThan(activity.retryCount, activity.locationRetryConfig.maxRetries)) {
            // Enforce at least 2 seconds of progress UI before retrying.
            val elapsed = System.currentTimeMillis() - activity.startTime
            if (elapsed < 2000) {
                delay(2000 - elapsed)
            }

            // Counted before logging, so the first retry logs attempt 1. Resetting startTime
            // restarts the 2000 ms window.
            activity.retryCount++
            activity.startTime = System.currentTimeMillis()

            activity.logger.log("Retrying artifact upload. Attempt ${activity.retryCount} of ${activity.locationRetryConfig.maxRetries}")

            // View updates are switched to the Main dispatcher.
            withContext(Dispatchers.Main) {
                retryStatusUpdate(activity)
            }

            // Wait before retry using configured delay
            RetryHelper.delayForRetry(activity.retryCount - 1, activity.locationRetryConfig.retryDelayMs)

            withContext(Dispatchers.Main) {
                retryExhaustedUpdate(activity)
            }
        } else {
            // All retries exhausted, submit final failure result
            activity.logger.log("Max retries reached or retry conditions not met. Submitting failure.")
            activity.startLiveness()
        }
    } catch (e: Exception) {
        // Errors are logged and shown, not rethrown, so the caller never sees them.
        activity.logger.log("Error in handleRetryUploadArtifacts: ${e.message}")

        withContext(Dispatchers.Main) {
            errorStatusUpdate(activity)
        }
    }
}
