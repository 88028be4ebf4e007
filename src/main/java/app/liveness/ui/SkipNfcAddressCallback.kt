package app.liveness.ui

import app.scan.model.AddressSelectionListener
import app.scan2.VerificationFailureHandler
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * Callback for a selected address when NFC is skipped.
 * Runs verification with the provided coordinates; the address itself is not used.
 *
 * @param activity The SkipNfcLiveNessActivity instance.
 */
class SkipNfcAddressCallback(private val activity: SkipNfcLiveNessActivity) : AddressSelectionListener {
    override fun onLocation(address: String, latitude: Double, longitude: Double) {
        val viewModel = activity.viewModel
        // Only the coordinates reach verification; failures go to a VerificationFailureHandler
        // built on the same view model.
        viewModel.runVerification(
            latitude,
            longitude,
            VerificationFailureHandler(viewModel)
        )
    }
}
