/*
 * Uploads one bitmap as an artifact. It registers the result observer, writes the bitmap to a file
 * through AppConfig, wraps the file as a multipart form part, and passes it to the scan document
 * view model with the token and configuration key.
 */
package app.liveness.ui

import android.graphics.Bitmap
import app.scan.model.AppConfig
import app.scan.model.ArtifactType
import app.scan.model.SdkConfig
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Starts observing upload results, then saves the bitmap to a file and uploads it
 * as a multipart artifact of the given type.
 */
class ArtifactUploadJob(
    private val activity: SkipNfcLiveNessActivity,
    private val observer: UploadResultObserver,
    private val bitmap: Bitmap,
    private val artifactType: ArtifactType
) {
    fun execute() {
        // The observer is registered before the upload starts so that a fast result is not missed.
        // observeForever must run on the main thread.
        activity.viewModel.getScanDocumentViewModel().scanResult.observeForever(observer)
        val viewModel = activity.viewModel
        // saveToFile can return null, and then no part is built and nothing is uploaded.
        val dataPart = AppConfig.getInstance().saveToFile(bitmap, viewModel.context)?.let { file ->
            val body = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            MultipartBody.Part.createFormData("file", file.name, body)
        }
        if (dataPart != null) {
            val token = SdkConfig.token!!
            viewModel.getScanDocumentViewModel()
                .uploadArtifact(
                    token,
                    SdkConfig.configurationKey,
                    dataPart,
                    artifactType.value
                )
        }
    }
}
