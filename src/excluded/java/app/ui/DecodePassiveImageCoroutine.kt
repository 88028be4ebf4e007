/*
 * Decodes captured passive liveness bytes into a bitmap and turns landscape frames a quarter turn.
 * Any failure is logged through the activity and then rethrown to the caller.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

suspend fun decodePassiveImage(activity: SkipNfcLiveNessActivity, imageBytes: ByteArray): Bitmap =
    try {
        activity.logger.log("Processing passive liveness image with ${imageBytes.size} bytes")

        val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            ?: throw IllegalStateException("Failed to decode passive liveNess image")

        // Landscape images are turned upright; portrait ones are kept as they are
        val rotation = if (bitmap.width > bitmap.height) 270f else 0f
        val matrix = Matrix().apply {
            postRotate(rotation)
        }

        // A zero rotation returns the decoded bitmap itself. Otherwise a filtered, rotated copy is
        // made, so a 640x480 frame becomes 480x640.
        if (rotation == 0f) bitmap else
        Bitmap.createBitmap(
            bitmap, 0, 0,
            bitmap.width, bitmap.height,
            matrix, true
        ).also {
            // The source is recycled only when a new bitmap was actually returned.
            if (it != bitmap) bitmap.recycle()
        }
    } catch (e: Exception) {
        activity.logger.log("Error processing passive liveNess image : $e")
        throw e
    }
