/*
 * Uploads a bitmap as a verification artifact. It registers the observer on the upload result,
 * writes the bitmap to a file, and wraps the file as a multipart "file" part. It then sends that
 * part with the verification id, auth token and artifact type value. The observer stays registered
 * until ObserverRemovalTask removes it.
 */
package app.verify.tasks

import android.graphics.Bitmap
import core.AppState
import core.ArtifactType
import core.VerificationConfig
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class UploadArtifactTask(
    private val activity: SkipNfcLiveNessActivity,
    private val observer: UploadObserver,
    private val bitmap: Bitmap?,
    private val artifactType: ArtifactType
) {
    fun run() {
        val vm = activity.getViewModel()
        vm.uploadRepository.uploadResult.observeForever(observer)

        val vm2 = activity.getViewModel()
        AppState.getInstance()
        // Store the bitmap as a file and wrap it as a multipart form part.
        val file = AppState.saveBitmapToFile(bitmap!!, vm2.context)
        // If saving returns null, nothing is uploaded, but the observer stays registered.
        val imagePart = if (file != null) {
            AppState.getInstance()
            val body = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            MultipartBody.Part.createFormData("file", file.name, body)
        } else {
            null
        }

        if (imagePart != null) {
            val uploadRepo = vm2.uploadRepository
            // A null verification id throws here, as a null bitmap does earlier.
            val config = VerificationConfig.verificationId!!
            AppState.getInstance()
            uploadRepo.uploadArtifact(
                config,
                VerificationConfig.authToken,
                imagePart,
                artifactType.value
            )
        }
    }
}
