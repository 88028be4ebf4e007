/*
 * Decodes the stored passive liveness bytes into a Bitmap and rotates landscape images. Missing
 * bytes, a failed decode or any processing error is logged through the activity's logger and then
 * thrown to the caller.
 */
package app.liveness.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import app.scan.model.AppConfig
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class PassiveImageDecoder(private val activity: SkipNfcLiveNessActivity) : () -> Bitmap {

    override fun invoke(): Bitmap {
        val imageBytes = AppConfig.getInstance().passiveLivenessImage
        // The null check sits outside the try, so this failure is logged once and not caught again
        // below.
        if (imageBytes == null) {
            activity.logger.log("Passive liveNess image bytes are null")
            throw IllegalStateException("Passive liveNess image not found")
        }

        try {
            val bitmap = BitmapFactory.decodeByteArray(
                imageBytes,
                0,
                imageBytes.size
            ) ?: throw IllegalStateException("Failed to decode passive liveNess image")

            // Rotate landscape images by 270 degrees.
            val matrix = Matrix()
            // For example, a 640x480 image becomes 480x640, while a square or portrait image is
            // returned as decoded.
            val rotationAngle =
                if (bitmap.width > bitmap.height) {
                    270f
                } else 0f
            matrix.postRotate(rotationAngle)

            return when {
                rotationAngle != 0f -> {
                    val rotatedBitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )
                    // The source is recycled only when a separate bitmap was produced, so the
                    // returned bitmap is never one that has been recycled.
                    if (rotatedBitmap != bitmap) {
                        bitmap.recycle()
                    }

                    rotatedBitmap
                }

                else -> {
                    bitmap
                }
            }
        } catch (e: Exception) {
            activity.logger.log("Error processing passive liveNess image : $e")
            // The exception is rethrown after logging, so the caller still receives the failure.
            throw e
        }
    }
}
