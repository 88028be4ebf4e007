/*
 * Runs a timer that ticks once per second and acts only when it expires. If the activity has used
 * up its retries, the timer sets the retries-exceeded flags in AppConfig for the enabled liveness
 * checks, resets the retry count and finishes the activity as canceled. Otherwise it shows the
 * retry screen.
 */
package app.liveness.ui

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import rentabex.verify.sdk.ui.LiveNessActivity

internal class LivenessCountDownTimer(
    private val activity: LiveNessActivity, millis: Long
) : CountDownTimer(millis, 1000L) {
    override fun onFinish() {
        try {
            if (activity.retryCount >= activity.maxRetries) {
                // When neither check is enabled, no flag is set, but the activity still finishes
                // as canceled.
                when {
                    SdkConfig.activeLivenessEnabled && !SdkConfig.passiveLivenessEnabled ->  {
                        AppConfig.getInstance().activeLivenessMaxRetriesExceeded = true
                    }

                    !SdkConfig.activeLivenessEnabled && SdkConfig.passiveLivenessEnabled -> {
                        AppConfig.getInstance().passiveLivenessMaxRetriesExceeded = true
                    }

                    SdkConfig.activeLivenessEnabled && SdkConfig.passiveLivenessEnabled -> {
                        AppConfig.getInstance().passiveLivenessMaxRetriesExceeded = true
                        AppConfig.getInstance().activeLivenessMaxRetriesExceeded = true
                    }
                }

                // The count is reset to 1 rather than 0 before the activity closes.
                activity.retryCount = 1
                activity.binding.lyoutScanFail.visibility = View.INVISIBLE
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            } else {
                activity.showRetryScreen()
            }
        } catch (e: Exception) {
            // Exceptions are only printed, so they do not propagate out of the timer callback.
            e.printStackTrace()
        }
    }

    /**
     * Ticks before expiry are ignored.
     */
    override fun onTick(millisUntilFinished: Long) { }
}
