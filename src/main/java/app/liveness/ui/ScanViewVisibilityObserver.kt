/*
 * Switches the scan view between VISIBLE and GONE from a Boolean and logs each call.
 */
package app.liveness.ui

import android.view.View
import rentabex.verify.sdk.ui.CameraXLiveActivity

/**
 * Shows or hides the scan view.
 */
class ScanViewVisibilityObserver(private val activity: CameraXLiveActivity) :
    (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        activity.logger.debug("observeViewModel: scan")
        activity.binding.scanView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
