/*
 * Switches the bottom view between VISIBLE and GONE from a Boolean and logs each call.
 */
package app.liveness.ui

import android.view.View
import rentabex.verify.sdk.ui.CameraXLiveActivity

/**
 * Shows or hides the bottom view.
 */
class BottomViewVisibilityObserver(private val activity: CameraXLiveActivity) :
    (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        activity.logger.debug("observeViewModel: bottom")
        activity.binding.bottomView.visibility = if (show) View.VISIBLE else View.GONE
    }
}
