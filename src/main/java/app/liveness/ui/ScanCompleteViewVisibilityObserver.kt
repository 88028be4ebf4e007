/*
 * Switches the scan complete view between VISIBLE and GONE from a Boolean and logs every call.
 */
package app.liveness.ui

import android.view.View
import rentabex.verify.sdk.ui.CameraXLiveActivity

/**
 * Shows or hides the scan complete view.
 */
class ScanCompleteViewVisibilityObserver(private val activity: CameraXLiveActivity) :
    (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        activity.logger.debug("observeViewModel: scan complete")
        activity.binding.scanCompleteView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
