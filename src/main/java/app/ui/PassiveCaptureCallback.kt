package app.ui

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import app.core.AppState
import app.core.SdkConfig
import rentabex.verify.sdk.ui.LiveNessActivity

class PassiveCaptureCallback(val activity: LiveNessActivity) :
    ImageCapture.OnImageCapturedCallback() {

    override fun onCaptureSuccess(image: ImageProxy) {
        try {
            image.image?.let {
                // Only the first plane is copied, and that same array is both stored and
                // processed.
                val buffer = it.planes[0].buffer
                val bytes = ByteArray(buffer.capacity())

                buffer.get(bytes)
                AppState.getInstance().passiveImage = bytes
                AppState.getInstance().processPassiveImage(bytes)
            } ?: activity.logger.log("Media image is null")

        }catch (e : Exception){
            activity.logger.log("Error saving passive liveness image$e")
        }finally {
            // Closed on every path, so the image is released even when processing throws.
            image.close()
            // Passive-only mode does not restart the camera after this capture.
            if (SdkConfig.isActiveLivenessEnabled()) {
                activity.runOnUiThread {
                    restartCamera(activity)
                }
            }else{
                activity.logger.log("Passive-only liveness - not restarting camera")
            }
        }
    }

    override fun onError(exc: ImageCaptureException) {
        activity.logger.log("Error capturing passive liveness image$exc")
        // After a capture error the camera restarts on the UI thread, whatever the liveness mode.
        activity.runOnUiThread {
            restartCameraAfterError(activity)
        }
    }

    companion object {

        private fun restartCamera(activity: LiveNessActivity) {
            activity.startCamera()
        }

        private fun restartCameraAfterError(activity: LiveNessActivity) {
            activity.startCamera()
        }
    }
}
