package app.liveness.ui

import rentabex.verify.sdk.ui.CameraXLiveActivity

/**
 * Single-method `(String) -> Unit` that sets the status text.
 */
internal class StatusTextSetter(
    private val activity: CameraXLiveActivity
) : (String) -> Unit {

    override fun invoke(text: String) {
        // This writes the view directly, so call it on the main thread.
        activity.binding.statusText.text = text
    }
}
