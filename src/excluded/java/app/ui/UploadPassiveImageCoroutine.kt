/*
 * Waits 100 ms, then passes the bitmap and artifact type to the view model's upload, with debug
 * logs before and after the call.
 */
package app.ui

import android.graphics.Bitmap
import app.core.ArtifactType
import kotlinx.coroutines.delay
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

suspend fun uploadPassiveImage(activity: SkipNfcLiveNessActivity, bitmap: Bitmap, session: ArtifactType) {
    delay(100)

    activity.logger.debug("Uploading passive liveness image")
    activity.viewModel.upload(bitmap, session)

    activity.logger.debug("Passive liveness image upload initiated")
}
