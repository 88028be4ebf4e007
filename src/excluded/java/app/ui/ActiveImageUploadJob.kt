/*
 * A suspend job that sends a given bitmap to the activity's view model for upload, tagged with an
 * ArtifactType, and logs a debug line before and after.
 */
package app.ui

import android.graphics.Bitmap
import app.core.ArtifactType
import kotlinx.coroutines.CoroutineScope
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

internal class ActiveImageUploadJob(
    private val activity: SkipNfcLiveNessActivity,
    private val bitmap: Bitmap,
    private val callback: ArtifactType
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.debugLogger.debug("Uploading active liveness image")
        // callback is an ArtifactType value passed straight through, not a function.
        activity.viewModel.uploadImage(bitmap, callback)
        // Logged once uploadImage returns; this does not show the upload finished or succeeded.
        activity.debugLogger.debug("Active liveness image upload initiated")
    }
}
