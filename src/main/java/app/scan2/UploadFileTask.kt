/*
 * Uploads one scanned file part for a scan session through the view model's repository and reports
 * the outcome through the view model's shared state. On success with a file key, it adds the
 * artifact type to uploadedArtifacts and sets a FileKeyResult on scanResult on the main thread. A
 * missing key, an API failure or a thrown exception each post an Error instead, using a string
 * resource when no message is available. The finally block removes the artifact type from
 * uploadsInProgress whatever the outcome.
 */
package app.scan2

import app.scan.model.ApiFailure
import app.scan.model.ApiSuccess
import app.scan.model.TagLogger
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.UploadFileResponse
import rentabex.verify.sdkNew.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class UploadFileTask(
    private val viewModel: ScanDocumentViewModel,
    private val scanId: String,
    private val sessionId: String,
    private val filePart: MultipartBody.Part,
    private val artifactType: String
) {
    /**
     * Suspends on the repository call, and an ApiSuccess only counts as a success when its nested
     * response data carries a fileKey.
     */
    suspend fun run() {
        try {
            val response = viewModel.repository.uploadFile(scanId, sessionId, filePart)
            when (response) {
                is ApiSuccess<UploadFileResponse> -> {
                    val fileKey = response.data?.data?.fileKey
                    // A success response without a fileKey is handled as a failure and reported as
                    // an Error naming the artifact type.
                    if (fileKey != null) {
                        // Captured before the update only so that the log line can show the
                        // contents before and after.
                        val previousArtifacts = viewModel.uploadedArtifacts.value
                        // update applies the change atomically, so concurrent upload tasks on the
                        // same view model don't overwrite each other's additions.
                        viewModel.uploadedArtifacts.update { it + artifactType }

                        TagLogger.log("Upload successful for $artifactType. FileKey: $fileKey, Previous uploads: $previousArtifacts, Current uploads: ${viewModel.uploadedArtifacts.value}")

                        // Create and post the result directly
                        val result = ScanDocumentResult.FileKeyResult(fileKey, artifactType)
                        TagLogger.log("Posting FileKeyResult - fileKey: $fileKey, artifactType: $artifactType")
                        // Set on the main thread: postValue would drop this result when another
                        // upload posts before the main thread reads it.
                        withContext(Dispatchers.Main) { viewModel.scanResult.value = result }
                        TagLogger.log("FileKeyResult posted for $artifactType at ${System.currentTimeMillis()}")

                        // Log the final state
                        viewModel.logState()
                    } else {
                        TagLogger.log("Upload failed for $artifactType: No fileKey returned")
                        viewModel.scanResult.postValue(ScanDocumentResult.Error("Upload failed: No fileKey for $artifactType"))
                    }
                }

                is ApiFailure -> {
                    TagLogger.log("Upload failed for $artifactType: ${response.message}")
                    viewModel.scanResult.postValue(
                        ScanDocumentResult.Error(
                            response.message ?: viewModel.application.getString(
                                R.string.upload_failed
                            )
                        )
                    )
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still cancels, instead of the generic
            // handler below reporting it as an upload Error.
            throw e
        } catch (e: Exception) {
            TagLogger.log("Upload failed for $artifactType: ${e.message}")
            viewModel.scanResult.postValue(
                ScanDocumentResult.Error(
                    e.message ?: viewModel.application.getString(R.string.unexpected_error_occurred)
                )
            )
        } finally {
            // Runs after success, failure, exception and cancellation alike, so the artifact type
            // never stays marked as in progress once run returns or throws.
            viewModel.uploadsInProgress.update { it - artifactType }
            TagLogger.log("Upload completed for $artifactType. Remaining uploads in progress: ${viewModel.uploadsInProgress.value}")
        }
    }
}
