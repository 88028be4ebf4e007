/*
 * Submits verification using latitude and longitude from the first two Triple elements, then hides
 * the loading view without waiting for the callback.
 */
package app.verify.tasks

import android.view.View
import liveness.LocationSubmitCallback
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class DirectSubmitTask(
    private val activity: SkipNfcLiveNessActivity,
    private val location: Triple<*, *, *>
) {
    fun run() {
        activity.logger.log("Triggering direct verification submission with location data")
        val vm = activity.getViewModel()
        // A non-Number element throws ClassCastException; the third element is ignored.
        val lat = (location.first as Number).toDouble()
        val lng = (location.second as Number).toDouble()
        vm.submitVerification(
            lat,
            lng,
            LocationSubmitCallback(vm)
        )
        activity.binding.loadingView.visibility = View.GONE
    }
}
