/*
 * Uploads the liveness images, finds a location and then submits verification for
 * SkipNfcLiveNessActivity. For each enabled check, active and then passive, whose image bytes
 * exist in AppConfig, it loads and scales a bitmap, shows the validating state on the main thread
 * and starts an upload job in the given scope. A missing image triggers an AppConfig callback
 * instead. Once every job has finished, it uses the cached location, polling briefly while the
 * early request is in flight, and submits on the main thread. Any exception along the way is
 * logged and shown through the error display.
 */
package app.liveness.ui

import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.verify.tasks.ErrorDisplayTask
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

internal class HandleLivenessImage(private val activity: SkipNfcLiveNessActivity) {
    /**
     * Must be called from a coroutine. The caller's scope owns the upload jobs, and awaitAll
     * rethrows the first job failure into the catch below.
     */
    suspend fun invoke(scope: CoroutineScope) {
        try {
            // Collect liveNess upload jobs
            val livenessUploadJobs = mutableListOf<Deferred<Unit>>()

            // Handle active liveNess image if available and FaceMatch is enabled
            if (SdkConfig.activeLivenessEnabled) {
                activity.logger.log("Processing active liveNess image")
                val activeLivenessImageBytes =
                    AppConfig.getInstance()
                        .activeLivenessImage

                // The bytes are only checked for null and logged. The bitmap itself is loaded
                // again through the activity.
                if (activeLivenessImageBytes != null) {
                    activity.logger.log(
                        "Active liveNess image size: ${activeLivenessImageBytes.size}",
                    )
                    val activeLivenessBitmap = activity.scaleBitmap(
                        activity.loadActiveLivenessImage(),
                    )

                    // View changes must run on the main thread. When both checks run, the
                    // validating state is shown twice.
                    withContext(Dispatchers.Main) {
                        ValidatingStateDisplay(activity).show()
                    }

                    // Start active liveNess upload job
                    val activeJob = scope.async {
                        ActiveLivenessUploadJob(
                            activity,
                            activeLivenessBitmap,
                        )()
                    }
                    livenessUploadJobs.add(activeJob)
                } else {
                    activity.logger.log("Active liveNess image not found in Utility")
                    // No job is added here, and the flow still goes on to location lookup and
                    // submission.
                    AppConfig.getInstance().onActiveLivenessImageMissing()
                }
            }

            // Handle passive liveNess image if liveNess check is enabled
            if (SdkConfig.passiveLivenessEnabled) {
                activity.logger.log("Processing passive liveNess image")
                val passiveLivenessImageBytes =
                    AppConfig.getInstance()
                        .passiveLivenessImage
                if (passiveLivenessImageBytes != null) {
                    val livenessBitmap = activity.loadPassiveLivenessImage()
                    val scaledLivenessBitmap = activity.scaleBitmap(livenessBitmap)

                    withContext(Dispatchers.Main) {
                        ValidatingStateDisplay(activity).show()
                    }

                    // Start passive liveNess upload job
                    val passiveJob = scope.async {
                        PassiveLivenessUploadJob(
                            activity,
                            scaledLivenessBitmap,
                        )()
                    }
                    // Both jobs go into one list, so a single awaitAll covers active and passive
                    // uploads.
                    livenessUploadJobs.add(passiveJob)
                } else {
                    activity.logger.log("Passive liveNess image not found in Utility")
                    AppConfig.getInstance().onPassiveLivenessImageMissing()
                }
            }

            // The count is 0 when both checks are disabled or both images are missing, and then
            // awaitAll returns at once.
            activity.logger.log(
                "Waiting for ${livenessUploadJobs.size} liveness upload jobs to complete...",
            )

            // Wait for all liveNess jobs to complete
            livenessUploadJobs.awaitAll()

            activity.logger.log("All liveness uploads completed")

            activity.logger.log("Checking for cached location data...")
            // Null means no location is cached yet.
            var locationData = activity.getCachedLocation()

            if (locationData == null) {
                if (activity.isEarlyRequestInFlight()) {
                    activity.logger.log("Location request still in progress, waiting for completion...")

                    // The loop polls every 100 ms for at most 2000 ms, which is at most 20 checks.
                    // It stops early once data arrives or the request is no longer in flight.
                    val timeout = 2000 // 2 seconds timeout
                    var waitTime = 0
                    val checkInterval = 100

                    // Check for location data periodically
                    while (locationData == null && waitTime < timeout && activity.isEarlyRequestInFlight()) {
                        delay(checkInterval.toLong())
                        waitTime += checkInterval
                        locationData = activity.getCachedLocation()
                    }
                }
            }

            // If no location turned up, zero coordinates are submitted instead of failing.
            val location = locationData ?: Triple(0.0, 0.0, "")

            activity.logger.log("Using location data: lat=${location.first}, lng=${location.second}")

            // A fixed 500 ms pause before submitting, which the next log line ties to file key
            // processing.
            delay(500)

            activity.logger.log("File key processing delay completed, proceeding with verification")

            // Submit verification on the main thread
            withContext(Dispatchers.Main) {
                SubmitWithLocation(activity, location).submit()
            }
        } catch (e: Exception) {
            // Failures from loading, scaling, any upload job or submission all land here, and the
            // error display then runs on the main thread.
            activity.logger.log("Error in handleLivenNessImage : $e")
            withContext(Dispatchers.Main) {
                ErrorDisplayTask(activity).run()
            }
        }
    }
}
