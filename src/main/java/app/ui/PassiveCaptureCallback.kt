/*
 * Receives the passive liveness capture and stores its bytes in the shared AppConfig. It then
 * either restarts the camera for active liveness or shows the success state. Both onCaptureSuccess
 * and onImageSaved end in onCaptureDone, which does its work on the UI thread. Capture errors
 * store nothing and set the camera up again.
 */
package app.ui

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import rentabex.verify.sdk.ui.LiveNessActivity

internal class PassiveCaptureCallback(val activity: LiveNessActivity) :
    ImageCapture.OnImageCapturedCallback() {

    override fun onCaptureSuccess(image: ImageProxy) {
        try {
            // A null media image is only logged, and the flow still continues through the finally
            // block.
            image.image?.let {
                // Only the first plane is copied and stored.
                val buffer = it.planes[0].buffer
                val bytes = ByteArray(buffer.capacity())

                buffer.get(bytes)
                AppConfig.getInstance().passiveLivenessImage = bytes
            } ?: activity.logger.log("Media image is null")

        }catch (e : Exception){
            activity.logger.log("Error saving passive liveness image$e")
        }finally {
            // The proxy is released in finally whether or not copying failed. onCaptureDone also
            // runs after an exception or a null image.
            image.close()
            onCaptureDone()
        }
    }

    /** Stores the passive liveness image (JPEG bytes) taken without ImageCapture. */
    fun onImageSaved(bytes: ByteArray) {
        AppConfig.getInstance().passiveLivenessImage = bytes
        onCaptureDone()
    }

    private fun onCaptureDone() {
        // Passive-only mode does not restart the camera after this capture: it ends with the
        // success animation.
        if (SdkConfig.activeLivenessEnabled) {
            activity.runOnUiThread {
                restartCamera(activity)
            }
        }else{
            activity.logger.log("Passive-only liveness - not restarting camera")
            activity.runOnUiThread {
                // A new CaptureCallback is built here just to show the success state.
                CaptureCallback(activity).showSuccess()
            }
        }
    }

    /**
     * Nothing is stored on error, and the success state is not shown. The camera is set up again
     * on the UI thread.
     */
    override fun onError(exc: ImageCaptureException) {
        activity.logger.log("Error capturing passive liveness image$exc")
        activity.runOnUiThread {
            restartCameraAfterError(activity)
        }
    }

    companion object {

        private fun restartCamera(activity: LiveNessActivity) {
            activity.setupCamera()
        }

        private fun restartCameraAfterError(activity: LiveNessActivity) {
            activity.setupCamera()
        }
    }
}
