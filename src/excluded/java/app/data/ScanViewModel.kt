/*
 * Coordinates a document scan. It listens to the document view model's results for its whole life,
 * uploads artifact bitmaps, toggles liveness state and starts the scan on a background coroutine.
 * scanDocument wires a MetaDataReadyCallback into a LocationRequest so the finished verification
 * reaches the chosen VerificationCallback, and startScan picks FailedVerificationCallback.
 * MetaDataReadyCallback later reads the liveness flags set here when it builds the request.
 */
package app.data

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import app.core.AppStateHolder
import app.core.ArtifactType
import app.core.SdkConfig
import app.repo.LocationRequest
import app.repo.SettingsRepository
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class ScanViewModel(
    val skipNfcLiveNessLiveData: LivenessViewModel,
    val skipLiveNessRepository: SettingsRepository,
    val context: Application,
    val scanDocumentViewModel: ScanDocumentViewModel
) : ViewModel() {

    /**
     * The adapter is held so that onCleared can remove the same instance that observeResults
     * registered.
     */
    private var resultObserver: ScanResultObserverAdapter? = null

    /**
     * observeForever keeps this observer active from construction until onCleared, independent
     * of any lifecycle.
     */
    init {
        observeResults()
    }

    fun setLivenessEnabled(enabled: Boolean) {
        skipNfcLiveNessLiveData.livenessEnabledData.value = enabled
        if (enabled) {
            skipNfcLiveNessLiveData.livenessActive.value = true
            val state = AppStateHolder.getInstance()
            // hasFailed is checked first, so a failed state clears the repository even when
            // liveness checks are configured.
            when {
                state.hasFailed() -> {
                    skipLiveNessRepository.clearState()
                }
                SdkConfig.livenessCheckEnabled || SdkConfig.passiveLivenessEnabled -> {
                    // MetaDataReadyCallback builds liveness data only when this value is true.
                    skipNfcLiveNessLiveData.livenessRequired.value = true
                }
                else -> {
                    // Nothing required
                    skipLiveNessRepository.clearState()
                }
            }
        } else {
            skipNfcLiveNessLiveData.livenessEnabledData.value = false
        }
    }

    fun startScan(
        latitude: Double,
        longitude: Double,
    ) {
        scanDocument(
            latitude = latitude,
            longitude = longitude,
            callback = FailedVerificationCallback(this),
        )
    }

    fun uploadArtifact(bitmap: Bitmap?, artifactType: ArtifactType) {
        // A null bitmap throws here, and if saving yields no file, nothing is uploaded.
        val savedFile = AppStateHolder.getInstance().saveBitmap(bitmap!!, context)
        val artifactFilePart =
            savedFile?.let { file ->
                val requestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                MultipartBody.Part.createFormData("file", file.name, requestBody)
            }
        if (artifactFilePart != null) {
            // configName must be set before any upload, or this throws.
            val configName = SdkConfig.configName!!
            val tenantId = SdkConfig.tenantId
            scanDocumentViewModel.uploadArtifact(
                configName,
                tenantId,
                artifactFilePart,
                artifactType.value
            )
        }
    }

    override fun onCleared() {
        super.onCleared()
        skipNfcLiveNessLiveData.clear()
        resultObserver?.let { scanDocumentViewModel.resultLiveData.removeObserver(it) }
    }

    fun observeResults() {
        scanDocumentViewModel.resultLiveData.observeForever(
            ScanResultObserverAdapter(
                ScanResultHandler(this)
            ).also { resultObserver = it }
        )
    }

    fun scanDocument(
        latitude: Double,
        longitude: Double,
        callback: VerificationCallback
    ) {
        // The flag starts true for every scan. MetaDataReadyCallback reads it when metadata
        // arrives, and a true value passes the verification when no max-retries flag is set.
        val isFirst = Ref.BooleanRef().apply {
            element = true
        }
        val documentType = SdkConfig.documentType.value
        val onMetaReady = MetaDataReadyCallback(this, documentType, isFirst, callback)
        val appState = AppStateHolder.getInstance()
        val locationRequest =
            LocationRequest(
                latitude = latitude,
                longitude = longitude,
                repository = skipLiveNessRepository,
                onMetaReady = onMetaReady,
            )
        // A new scope per call on the IO dispatcher runs performScan off the main thread. This
        // scope is not tied to the view model's lifecycle.
        val scope = CoroutineScope(
            Dispatchers.IO
        )
        scope.launch {
            performScan(appState, locationRequest)
        }
    }
}
