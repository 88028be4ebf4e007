/*
 * Loads the active liveness image bytes from the shared AppConfig instance, decodes them and
 * returns a portrait bitmap, rotating landscape images by 270 degrees. Missing or undecodable
 * bytes are logged through the activity's logger and end in an exception.
 */
package app.liveness.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import app.scan.model.AppConfig
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class ActiveLivenessImageRotator(private val activity: SkipNfcLiveNessActivity) {

    fun rotate(): Bitmap {
        val bytes = AppConfig.getInstance().activeLivenessImage
        if (bytes == null) {
            activity.logger.log("Active liveNess image bytes are null")
            throw IllegalStateException("Active liveNess image not found")
        }
        try {
            val original = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                ?: throw IllegalStateException("Failed to decode active liveNess image")

            // Landscape images are rotated to portrait
            val rotationAngle = if (original.width > original.height) 270f else 0f
            val matrix = Matrix().apply {
                postRotate(rotationAngle)
            }

            // Portrait or square images, such as 480x640, skip the matrix and return the decoded
            // bitmap itself.
            if (rotationAngle == 0f) {
                return original
            }

            return Bitmap.createBitmap(
                original,
                0,
                0,
                original.width,
                original.height,
                matrix,
                true
            ).also { rotated ->
                if (rotated != original) {
                    // The source is recycled only when createBitmap produced a separate bitmap, so
                    // the returned one is never recycled.
                    original.recycle()
                }
            }
        } catch (e: Exception) {
            activity.logger.log("Error processing active liveNess image : $e")
            throw e
        }
    }
}
