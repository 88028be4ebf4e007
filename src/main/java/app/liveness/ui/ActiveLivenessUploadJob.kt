package app.liveness.ui

import android.graphics.Bitmap
import app.scan.model.ArtifactType
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * Suspend-functional interface that processes and uploads a face bitmap as the
 * **active liveness** image and waits for it to complete.
 */
internal class ActiveLivenessUploadJob(
    private val activity: SkipNfcLiveNessActivity,
    private val bitmap: Bitmap,
) {
    suspend operator fun invoke() {
        // This suspends until the upload completes. If it throws, the success log below is
        // skipped.
        activity.uploadAndAwait(
            bitmap,
            ArtifactType.ACTIVE_LIVENESS_IMAGE
        )
        // Runs only after uploadAndAwait has returned.
        activity.logger.log("Active liveNess image processed and uploaded")
    }
}
