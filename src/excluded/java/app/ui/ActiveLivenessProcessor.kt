/*
 * Turns stored active liveness image bytes into a scaled bitmap tagged as the active liveness
 * artifact. It returns null instead of throwing when a step fails, so a caller can await it
 * alongside other work.
 */
package app.ui

import android.graphics.Bitmap
import app.core.ArtifactType
import app.core.AppState
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class ActiveLivenessProcessor(
    private val activity: SkipNfcLiveNessActivity,
    private val imageBytes: ByteArray
) {
    suspend fun process(): Pair<Bitmap, ArtifactType>? {
        activity.logger.log("Processing active liveNess image with size: ${imageBytes.size}")
        return try {
            val bmp = SkipNfcLiveNessActivity.processBytes(activity, imageBytes)
            val scaled = SkipNfcLiveNessActivity.scaleBitmap(activity, bmp)
            activity.logger.log("Active liveNess image processed successfully")
            scaled to ArtifactType.ACTIVE_LIVENESS_IMAGE
        } catch (e: Exception) {
            activity.logger.log("Failed to process active liveness image: ${e.message}")
            // The failure is recorded in shared app state here, so callers only need to skip a
            // null result.
            AppState.getInstance().onActiveLivenessImageFailed()
            null
        }
    }
}
