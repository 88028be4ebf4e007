/*
 * Shows the scan failure view when the flag is true and hides it otherwise. During a failure the
 * scan view is made invisible rather than gone, so it keeps its layout space.
 */
package app.ui

import rentabex.verify.sdk.ui.CameraXLiveActivity

class ScanFailObserver(private val activity: CameraXLiveActivity) : (Boolean) -> Unit {
    override fun invoke(failed: Boolean) {
        activity.binding.scanFailView.visibility =
            if (failed) android.view.View.VISIBLE else android.view.View.GONE
        if (activity.binding.scanFailView.visibility == android.view.View.VISIBLE) activity.binding.scanView.visibility =
            android.view.View.INVISIBLE
        else activity.binding.scanView.visibility = android.view.View.VISIBLE
    }
}
