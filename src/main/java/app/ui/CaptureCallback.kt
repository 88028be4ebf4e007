/*
 * Receives the result of an in-memory CameraX capture for the liveness activity. On success the
 * first plane's bytes are copied, stored in AppConfig as the active liveness image, and the camera
 * is unbound while a success animation plays; AnimationEndListener then finishes with RESULT_OK. A
 * capture error finishes the activity with RESULT_CANCELED instead.
 */
package app.ui

import android.app.Activity
import android.view.View
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import app.scan.model.AppConfig
import rentabex.verify.sdk.ui.LiveNessActivity

internal class CaptureCallback(private val activity: LiveNessActivity) :
    ImageCapture.OnImageCapturedCallback() {
    override fun onCaptureSuccess(image: ImageProxy) {
        try {
            val bytes = image.image
                ?.let { img ->
                    val buffer = img.planes[0].buffer
                    val arr = ByteArray(buffer.capacity())
                    buffer.get(arr)
                    arr
                } ?: return

            onImageSaved(bytes)
        } catch (e: Exception) {
            activity.logger.log("Error saving active liveness image$e")
        } finally {
            // Closing hands the proxy back to CameraX on every path, including the early return
            // when image is null and the logged exception path.
            image.close()
        }
    }

    /** Stores the active liveness image (JPEG bytes), then plays the success animation. */
    fun onImageSaved(bytes: ByteArray) {
        AppConfig.getInstance().activeLivenessImage = bytes
        showSuccess()
    }

    fun showSuccess() {
        activity.cameraProvider?.unbindAll()
        activity.binding.preview.visibility = View.INVISIBLE
        activity.binding.animationLayout.visibility = View.VISIBLE

        activity.binding.successAnimationView.playAnimation()
        activity.binding.successAnimationView.setMaxFrame(80)

        activity.binding.successAnimationView.addAnimatorListener(AnimationEndListener(activity))
    }

    override fun onError(e: ImageCaptureException) {
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
    }
}
