/*
 * On true, takes a picture through the controller's imageCapture, handing the result to a
 * CaptureCallback for that controller on analysisExecutor; otherwise nothing happens.
 */
package app.liveness.ui

import app.scan.CaptureCallback
import rentabex.verify.sdk.ui.CameraXLiveActivity

class TakePhotoToggleHandler(
    private val activity: CameraXLiveActivity
) : Function1<Boolean, Unit> {
    override fun invoke(shouldCapture: Boolean) {
        activity.scanController.apply {
            if (shouldCapture) {
                imageCapture?.takePicture(analysisExecutor, CaptureCallback(this))
            }
        }
    }

}
