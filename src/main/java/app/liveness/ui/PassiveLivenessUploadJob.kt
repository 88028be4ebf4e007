package app.liveness.ui

import android.graphics.Bitmap
import app.scan.model.ArtifactType
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * Suspend-functional interface that processes and uploads a captured face bitmap
 * as the **passive liveness** image and waits for it to complete.
 */
internal class PassiveLivenessUploadJob(
    private val activity: SkipNfcLiveNessActivity,
    private val bitmap: Bitmap,
) {
    suspend operator fun invoke() {
        // This suspends until the upload completes. If it throws, the log below never runs.
        activity.uploadAndAwait(
            bitmap,
            ArtifactType.PASSIVE_LIVENESS_IMAGE
        )
        // Runs only after uploadAndAwait has returned.
        activity.logger.log("Passive liveNess image processed and uploaded")
    }
}
