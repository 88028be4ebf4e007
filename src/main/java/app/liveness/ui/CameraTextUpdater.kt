/*
 * String callback that writes each received text into the CameraXLiveActivity message view.
 */
package app.liveness.ui

import rentabex.verify.sdk.ui.CameraXLiveActivity

internal class CameraTextUpdater(private val activity: CameraXLiveActivity) : (String) -> Unit {
    override fun invoke(text: String) {
        activity.binding.messageText.text = text
    }
}
