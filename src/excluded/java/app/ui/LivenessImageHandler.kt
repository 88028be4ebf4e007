/*
 * Coordinates liveness image processing and upload. It reads the active and passive image bytes
 * from shared app state, each gated by its own config flag, and converts them concurrently in the
 * given scope. It then uploads the successful results concurrently. Missing bytes for an enabled
 * kind are reported as failures up front, while a processor failure yields null and is simply not
 * uploaded. The UI shows a validating state while work runs and hides progress at the end. Any
 * exception thrown along the way shows an error screen instead.
 */
package app.ui

import app.core.AppState
import app.core.SdkConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class LivenessImageHandler(private val activity: SkipNfcLiveNessActivity) {

    suspend fun handle(scope: CoroutineScope) {
        try {
            activity.logger.log("Starting parallel processing of liveness images")

            val activeImageBytes =
                if (SdkConfig.getLivenessEnabled()) AppState.getInstance().getActiveLivenessImage() else null
            // The passive image is gated by the location flag, so with location disabled it is
            // neither processed nor reported as missing.
            val passiveImageBytes =
                if (SdkConfig.getLocationEnabled()) AppState.getInstance().getPassiveLivenessImage() else null

            // Run image processing in parallel
            val activeDeferred =
                if (SdkConfig.getLivenessEnabled() && activeImageBytes != null) {
                    scope.async { ActiveLivenessProcessor(activity, activeImageBytes).process() }
                } else {
                    if (SdkConfig.getLivenessEnabled()) {
                        activity.logger.log("Active liveNess image not found in Utility")
                        AppState.getInstance().onActiveLivenessImageFailed()
                    }
                    null
                }

            val passiveDeferred =
                if (SdkConfig.getLocationEnabled() && passiveImageBytes != null) {
                    scope.async { PassiveLivenessProcessor(activity, passiveImageBytes).process() }
                } else {
                    if (SdkConfig.getLocationEnabled()) {
                        activity.logger.log("Passive liveNess image not found in Utility")
                        AppState.getInstance().onPassiveLivenessImageFailed()
                    }
                    null
                }

            // Both async blocks have already started by this point, so processing continues while
            // the main thread shows the validating status.
            withContext(Dispatchers.Main, ValidatingStatusJob(activity))

            // Wait for both processing to complete
            val activeResult = activeDeferred?.await()
            val passiveResult = passiveDeferred?.await()

            activity.logger.log("Both liveness images processed, starting parallel uploads")

            // Upload both images in parallel
            val uploadJobs = mutableListOf<Job>()

            activeResult?.let { (bmp, type) ->
                uploadJobs.add(scope.launch(block = ActiveImageUploadJob(activity, bmp, type)))
            }

            passiveResult?.let { (bmp, type) ->
                uploadJobs.add(scope.launch(block = UploadPassiveImageCoroutine(activity, bmp, type)))
            }

            // Wait for all uploads to complete
            uploadJobs.joinAll()

            activity.logger.log("All liveness image uploads initiated successfully")

            withContext(Dispatchers.Main, HideProgressCoroutine(activity))

        } catch (e: Exception) {
            activity.logger.log("Error in handleLivenNessImage : $e")
            withContext(Dispatchers.Main, ShowErrorCoroutine(activity))
        }
    }
}
