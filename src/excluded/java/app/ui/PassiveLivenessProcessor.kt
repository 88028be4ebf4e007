/*
 * Counterpart of the active processor for the passive liveness image. The bytes go through the
 * activity's encodeBytes step and shared scaling, and the result is tagged as the passive
 * artifact.
 */
package app.ui

import android.graphics.Bitmap
import app.core.ArtifactType
import app.core.AppState
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class PassiveLivenessProcessor(
    private val activity: SkipNfcLiveNessActivity,
    private val imageBytes: ByteArray
) {
    suspend fun process(): Pair<Bitmap, ArtifactType>? {
        activity.logger.log("Processing passive liveNess image with size: ${imageBytes.size}")
        return try {
            val bmp = SkipNfcLiveNessActivity.encodeBytes(activity, imageBytes)
            val scaled = SkipNfcLiveNessActivity.scaleBitmap(activity, bmp)
            activity.logger.log("Passive liveNess image processed successfully")
            scaled to ArtifactType.PASSIVE_LIVENESS_IMAGE
        } catch (e: Exception) {
            activity.logger.log("Failed to process passive liveness image: ${e.message}")
            // The failure is recorded in app state and null is returned, so the handler skips
            // uploading this image.
            AppState.getInstance().onPassiveLivenessImageFailed()
            null
        }
    }
}
