package app.liveness.ui

import android.view.View
import app.scan.PermissionHelper
import app.scan.model.PermissionResultHandler
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

/**
 * Observer for validation on the NFC-skipping liveness screen.
 * Retries while the retry limit allows; afterwards requests permissions once
 * and continues with [SkipNfcAddressCallback].
 *
 * @param activity The SkipNfcLiveNessActivity instance.
 */
class SkipNfcValidationHandler(private val activity: SkipNfcLiveNessActivity) : (Boolean) -> Unit {
    override fun invoke(isValidLocation: Boolean) {
        // A false value changes nothing.
        if (isValidLocation) {
            // retryCount rises before each retry, so at most retryLimit attempts run; a limit of 3
            // gives counts 1, 2, 3.
            if (activity.retryCount < activity.retryLimit) {
                activity.retryCount += 1

                // Update the UI to show "Validating"
                activity.binding.validatingText.text = activity.getString(R.string.validating)

                activity.binding.imgLoader.visibility = View.VISIBLE
                // Status text and loading view are set before the layout refresh and the fallback
                // call.
                activity.styleViews()
                activity.onFallbackLocation(true)
            } else if (!activity.livenessCompleted) {
                // Set before requesting permissions, so later true values cannot request them
                // again.
                activity.livenessCompleted = true
                val callback = SkipNfcAddressCallback(activity)

                val resultHandler = PermissionResultHandler(activity, callback)
                PermissionHelper.requestPermissions(activity, resultHandler)
            }
        }
    }
}
