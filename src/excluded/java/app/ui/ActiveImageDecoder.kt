/*
 * Suspend function object that turns captured image bytes into a Bitmap for the activity: it
 * decodes them, turns landscape results to portrait and logs through the activity's logger. Any
 * decoding or transform failure is logged and rethrown, so the launching coroutine sees it.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import kotlinx.coroutines.CoroutineScope
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

internal class ActiveImageDecoder(
    private val activity: SkipNfcLiveNessActivity,
    private val imageBytes: ByteArray
) : suspend (CoroutineScope) -> Bitmap {

    override suspend fun invoke(scope: CoroutineScope): Bitmap {
        try {
            activity.logger.log("Processing active liveness image with ${imageBytes.size} bytes")

            // Decode the image bytes to Bitmap
            val bitmap =
                BitmapFactory.decodeByteArray(
                    imageBytes,
                    0,
                    imageBytes.size
                ) ?: throw IllegalStateException("Failed to decode active liveNess image")

            // Create transformation matrix for rotation
            val matrix = Matrix()

            // Determine rotation angle based on image orientation
            val rotation =
                when {
                    // Any wider-than-tall bitmap is turned 270 degrees, so a 640x480 decode comes
                    // back as 480x640; square or taller ones stay as decoded.
                    bitmap.width > bitmap.height -> 270f // Landscape to portrait
                    else -> 0f // Portrait: no rotation
                }

            // Apply rotation to the matrix
            matrix.postRotate(rotation)

            // Apply the transformation if needed
            return if (rotation != 0f) {
                // The final true turns on filtering so pixels are smoothed during the rotation.
                val rotatedBitmap =
                    Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )

                // createBitmap may hand back its source, so the original is recycled only when a
                // distinct copy was made.
                if (rotatedBitmap != bitmap) {
                    bitmap.recycle()
                }
                rotatedBitmap
            } else {
                bitmap
            }
        } catch (e: Exception) {
            activity.logger.log("Error processing active liveNess image : $e")
            throw e
        }
    }


}
