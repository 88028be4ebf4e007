/*
 * Passes a location fix to the view model and logs the retry count. Any exception is logged and
 * not rethrown.
 */
package app.ui

import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

suspend fun SkipNfcLiveNessActivity.locationCallback(latitude: Double, longitude: Double) {
    try {
        viewModel.updateLocation(latitude, longitude)

        logger.log("Location request successful after $retryCount attempts")
    } catch (e: Exception) {
        logger.log("Error in location callback: ${e.message}")
    }

}
