/*
 * Starts verification with the first two elements of the coordinates triple as latitude and
 * longitude. It passes a VerificationSubmitter built on the same view model as the callback.
 */
package app.liveness.ui

import android.view.View
import app.scan2.VerificationSubmitter
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * Submits the verification with the given latitude and longitude and hides the loader.
 */
class SubmitWithLocation(
    private val activity: SkipNfcLiveNessActivity,
    private val coordinates: Triple<Double, Double, String?>
) {
    fun submit() {
        activity.logger.debug("Triggering direct verification submission with location data")
        activity.viewModel.runVerification(
            latitude = coordinates.first,
            longitude = coordinates.second,
            callback = VerificationSubmitter(activity.viewModel)
        )
        // The image loader is hidden as soon as runVerification returns.
        activity.binding.imgLoader.visibility = View.GONE
    }
}
