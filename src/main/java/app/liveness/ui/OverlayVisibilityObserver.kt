package app.liveness.ui

import android.view.View
import rentabex.verify.sdk.ui.CameraXLiveActivity

/**
 * Observer for the overlay visibility.
 * Toggles the overlay view in the binding between GONE and VISIBLE.
 *
 * @param activity The CameraXLiveActivity instance which holds the binding layout.
 */
class OverlayVisibilityObserver(private val activity: CameraXLiveActivity) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        activity.logger.log("observeViewModel: overlay")
        // GONE rather than INVISIBLE, so the hidden overlay also gives up its layout space.
        activity.binding.overlaySurfaceView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
