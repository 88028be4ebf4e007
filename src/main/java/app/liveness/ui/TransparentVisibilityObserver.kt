package app.liveness.ui

import android.view.View
import rentabex.verify.sdk.ui.CameraXLiveActivity

/**
 * Observer for the transparent view visibility.
 * Toggles the transparent view in the binding between GONE and VISIBLE.
 *
 * @param activity The CameraXLiveActivity instance which holds the binding layout.
 */
class TransparentVisibilityObserver(private val activity: CameraXLiveActivity) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        activity.logger.log("observeViewModel: transparent")
        // Hidden with GONE, not INVISIBLE, so the transparent view takes no layout space while
        // hidden.
        activity.binding.transparentView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
