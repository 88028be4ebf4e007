package app.liveness.ui

import rentabex.verify.sdk.ui.CameraXLiveActivity

/**
 * Single-method `(String) -> Unit` that sets the processing status text.
 */
internal class ProcessingTextSetter(
    private val activity: CameraXLiveActivity
) : (String) -> Unit {

    override fun invoke(text: String) {
        // This writes the view directly, so call it on the main thread.
        activity.binding.processingText.text = text
    }
}
