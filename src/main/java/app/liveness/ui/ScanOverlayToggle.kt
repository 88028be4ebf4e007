/*
 * Switches the camera screen between a scan-fail state and the normal scan state; while the fail
 * view is shown, the overlay and guide are hidden but keep their layout space.
 */
package app.liveness.ui

import android.view.View
import rentabex.verify.sdk.ui.CameraXLiveActivity

internal class ScanOverlayToggle(
    private val activity: CameraXLiveActivity
) : (Boolean) -> Unit {

    override fun invoke(showFail: Boolean) {
        with(activity) {
            // This logs on every call, including calls where showFail is false.
            logger.log("observeViewModel: scan fail")
            binding.scanFailView.visibility = if (showFail) View.VISIBLE else View.GONE

            // This reads back the visibility set just above, so the branch always follows
            // showFail.
            val failVisible = binding.scanFailView.visibility == View.VISIBLE
            if (failVisible) {
                binding.scanOverlayView.visibility = View.INVISIBLE
                binding.scanGuideView.visibility = View.INVISIBLE
            } else {
                binding.scanOverlayView.visibility = View.VISIBLE
                binding.scanGuideView.visibility = View.VISIBLE
            }
        }
    }
}
