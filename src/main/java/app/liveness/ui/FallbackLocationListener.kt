/*
 * Address-selection listener that logs the fallback coordinates and passes the latitude and
 * longitude to the activity's view model to start verification.
 */
package app.liveness.ui

import app.scan.model.AddressSelectionListener
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

internal class FallbackLocationListener(private val activity: SkipNfcLiveNessActivity) :
    AddressSelectionListener {
    override fun onLocation(address: String, latitude: Double, longitude: Double) {
        activity.logger.log("Fallback location data received: lat=$latitude, lng=$longitude, submitting verification")
        activity.viewModel.startVerification(latitude, longitude)
    }
}
