/*
 * Turns the scan result for one artifact type into a single resumption of a suspended coroutine.
 * The resumed flag is a shared Ref, so whichever path reaches the continuation first wins and
 * later paths do nothing.
 */
package app.liveness.ui

import androidx.lifecycle.Observer
import app.scan.model.ArtifactType
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * Waits for the upload result of one artifact type and resumes the continuation once,
 * with success or with the upload error.
 */
class UploadResultObserver(
    private val artifactType: ArtifactType,
    private val activity: SkipNfcLiveNessActivity,
    private val resumed: Ref.BooleanRef,
    private val continuation: CancellableContinuation<Unit>
) : Observer<ScanDocumentResult?> {
    override fun onChanged(result: ScanDocumentResult?) {
        // Null results and other result kinds fall through and keep the observer waiting.
        when (result) {
            is ScanDocumentResult.FileKeyResult -> {
                // File keys for other artifact types are ignored, and the observer stays
                // registered for its own type.
                if (result.artifactType == artifactType.value) {
                    activity.logger.log("Upload completed for ${artifactType.value} with fileKey: ${result.fileKey}")
                    activity.viewModel.getScanDocumentViewModel().scanResult.removeObserver(this)
                    // Resuming a CancellableContinuation twice throws, so the flag is checked and
                    // set before resuming.
                    if (!resumed.element) {
                        resumed.element = true
                        continuation.resume(Unit)
                    }
                }
            }
            is ScanDocumentResult.Error -> {
                // Any error ends the wait, whatever its artifact type.
                activity.logger.log("Upload failed for ${artifactType.value}: ${result.message}")
                activity.viewModel.getScanDocumentViewModel().scanResult.removeObserver(this)
                if (!resumed.element) {
                    resumed.element = true
                    continuation.resumeWithException(Exception("Upload failed: ${result.message}"))
                }
            }
            else -> {}
        }
    }
}
