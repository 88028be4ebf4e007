/*
 * Coordinates the document-scanning flow, from working out which artifact images are needed,
 * through uploading them, to submitting the final verification. Outcomes are published through the
 * scanResult LiveData. updateRequiredArtifacts derives the needed artifact types from AppConfig
 * failure flags and SdkConfig switches. uploadArtifact keeps each multipart part in a per-type
 * field and starts its upload in viewModelScope. canProceedWithArtifacts decides whether the
 * still-missing types block submission, and submitVerification sends the verification and then
 * drops the stored parts. resetArtifacts clears the flows, parts and temporary files, resets the
 * config and recomputes the required set.
 */
package app.scan2

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.passport.VerificationRepository
import app.scan.model.ApiError
import app.scan.model.ApiException
import app.scan.model.ApiSuccess
import app.scan.model.AppConfig
import app.scan.model.ArtifactType
import app.scan.model.LoggerFactory
import app.scan.model.SdkConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdkNew.R
import okhttp3.MultipartBody
import java.io.File

/**
 * The dispatcher is used for both upload and status-check coroutines, so tests can pass a test
 * dispatcher in place of a real background one.
 */
class ScanDocumentViewModel(
    val repository: VerificationRepository,
    val application: Application,
    val dispatcher: CoroutineDispatcher
) : ViewModel() {

    val logger = LoggerFactory.createLogger("ScanDocumentViewModel")
    /**
     * Written with postValue throughout, so results may come from any thread; observers see only
     * the latest value if several are posted before the main thread runs.
     */
    val scanResult = MutableLiveData<ScanDocumentResult?>()

    // Track temporary files for cleanup
    private val temporaryFiles = mutableSetOf<File>()

    // Artifact tracking
    val uploadedArtifacts = MutableStateFlow<Set<String>>(emptySet())
    /**
     * uploadArtifact adds a type here before its upload coroutine starts, so observers see the
     * upload as pending from the moment it is requested.
     */
    val uploadsInProgress = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Holds ArtifactType value strings; it is replaced whole by updateRequiredArtifacts, never
     * edited in place.
     */
    val requiredArtifacts = MutableStateFlow<Set<String>>(emptySet())

    // Temporary storage for file parts
    var frontPart: MultipartBody.Part? = null
    var backPart: MultipartBody.Part? = null
    var ocrPart: MultipartBody.Part? = null
    var passivePart: MultipartBody.Part? = null
    var activePart: MultipartBody.Part? = null

    // Retry logic: true while a submission waits for its file keys (one submission at a time)
    var isRetrying = false
    val maxRetries = 10
    val retryDelayMillis = 1500L
    val timeoutMillis = 2000L
    val pollIntervalMillis = 1000L

    companion object {
        private var requestCounter = 0
    }

    // Initialize required artifacts based on configuration
    init {
        // Runs at construction, so the flow holds a computed set before any observer subscribes.
        updateRequiredArtifacts()
    }

    // MARK: - Logger Methods

    fun logState() {
        logger.log("Current state - Required: ${requiredArtifacts.value}, Uploaded: ${uploadedArtifacts.value}")
    }

    // MARK: - File Management Methods

    fun deleteTemporaryFiles() {
        // A failure on one file is logged and the loop moves on to the rest.
        temporaryFiles.forEach { file ->
            try {
                if (file.exists()) {
                    val deleted = file.delete()
                    logger.log("Cleaned up temporary file: ${file.name}, deleted: $deleted")
                }
            } catch (e: Exception) {
                logger.log("Failed to clean up temporary file: ${file.name}, error: ${e.message}")
            }
        }
        // The set is cleared even for files that failed to delete, so those files are no longer
        // tracked or retried.
        temporaryFiles.clear()
    }

    // MARK: - Verification Submission

    suspend fun submitVerification(token: String, appId: String, verification: DocumentVerification) {
        logger.log("Submitting verification with artifacts: ${verification.artifacts}")

        // Log file parts before verification
        logPreservedParts()

        try {
            // Runs on the caller's coroutine context, since no dispatcher switch is made here. Any
            // exception thrown by the repository falls to the catch below.
            when (val result = repository.submitVerification(token, appId, verification)) {
                is ApiSuccess -> {
                    val response = result.data
                    val verificationId = response.data?.verificationId
                    if (verificationId != null) {
                        val verifySDK = VerifySDKManager.getInstance()
                        // The SDK callback learns of completion before the success result is
                        // posted to scanResult.
                        verifySDK.getCallback()?.onSDKExit(VerifySDKExitStep.Completed)
                        logger.log("SubmitVerification successful for $verificationId: ${response.message}")
                        scanResult.postValue(
                            ScanDocumentResult.ScanDocumentResponse(
                                true,
                                response.message ?: "",
                                verificationId
                            )
                        )
                        // Each branch that posts a result also clears the stored parts, so a later
                        // submission needs the artifacts to be uploaded again.
                        clearFileParts()
                    }
                }
                is ApiError -> {
                    logger.log("Verification submission failed: ${result.message}")
                    val errorMsg = result.message ?: application.getString(R.string.verification_failed)
                    scanResult.postValue(ScanDocumentResult.Error(errorMsg))
                    clearFileParts()
                }
                else -> {
                    logger.log("Verification submission returned unknown result")
                    scanResult.postValue(ScanDocumentResult.Error(application.getString(R.string.unexpected_error_occurred)))
                    clearFileParts()
                }
            }
        } catch (e: Exception) {
            logger.log("Verification submission exception: ${e.message}")
            // The exception message is preferred, and the localized fallback is used only when it
            // is null.
            val errorMsg = e.message ?: application.getString(R.string.unexpected_error_occurred)
            scanResult.postValue(ScanDocumentResult.Error(errorMsg))
            clearFileParts()

        }
    }

    fun logPreservedParts() {
        logger.log("Preserving file parts for verification - Front: ${frontPart != null}, Back: ${backPart != null}, OCR: ${ocrPart != null}, Passive: ${passivePart != null}, Active: ${activePart != null}")
    }

    fun clearFileParts() {
        frontPart = null
        backPart = null
        ocrPart = null
        passivePart = null
        activePart = null
    }

    /**
     * Rebuilds the required set from scratch on every call, reading the config at that moment. For
     * example, OCR enabled, a passport, NFC enabled and not failed, and only active liveness
     * enabled gives {FRONTSIDE_IMAGE, OCR_FACE_IMAGE, NFC_IMAGE, ACTIVE_LIVENESS_IMAGE}.
     */
    fun updateRequiredArtifacts() {
        val required = mutableSetOf<String>()
        val config = AppConfig.configProvider.getInstance()

        // Check if OCR scan failed - if so, don't require any artifacts
        if (config.ocrFailed) {
            logger.log("OCR scan failed, no artifacts required")
            // An OCR failure overrides every other switch, leaving the required set empty.
            requiredArtifacts.value = emptySet()
            return
        }

        // Front/back images (only if OCR or MRZ reading is enabled)
        if (SdkConfig.ocrEnabled || SdkConfig.mrzEnabled) {
            required.add(ArtifactType.FRONTSIDE_IMAGE.value)
            // A passport has no back side, so the back image is only required for other document
            // types.
            if (SdkConfig.documentType != DocumentType.INTERNATIONAL_PASSPORT) {
                required.add(ArtifactType.BACKSIDE_IMAGE.value)
            }
            required.add(ArtifactType.OCR_FACE_IMAGE.value)
        }

        // NFC image (only if NFC enabled and NFC didn't fail)
        if (SdkConfig.nfcEnabled && !config.nfcFailed) {
            required.add(ArtifactType.NFC_IMAGE.value)
        }

        // Liveness images only if liveness didn't fail
        if (!config.livenessFailed) {
            if (SdkConfig.activeLivenessEnabled) {
                required.add(ArtifactType.ACTIVE_LIVENESS_IMAGE.value)
            }

            if (SdkConfig.passiveLivenessEnabled) {
                required.add(ArtifactType.PASSIVE_LIVENESS_IMAGE.value)
            }
        }

        requiredArtifacts.value = required
        logger.log("Required artifacts updated: $required")
    }

    /**
     * The part is stored in its field synchronously, before the upload coroutine launches. It is
     * therefore available to the final submission even while its upload is still running.
     */
    fun uploadArtifact(token: String, appKey: String, filePart: MultipartBody.Part, artifactType: String) {
        logger.log("uploadArtifact called for $artifactType with filePart: ${filePart.body != null}")

        // Track upload start
        uploadsInProgress.update { it + artifactType }
        logger.log("Upload started for $artifactType. Uploads in progress: ${uploadsInProgress.value}")

        // Store the file part for final verification based on artifact type
        when (artifactType) {
            ArtifactType.FRONTSIDE_IMAGE.value -> {
                frontPart = filePart
                logger.log("Front side image part stored: ${frontPart != null}")
            }

            ArtifactType.BACKSIDE_IMAGE.value -> {
                backPart = filePart
                logger.log("Back side image part stored: ${backPart != null}")
            }

            ArtifactType.OCR_FACE_IMAGE.value -> {
                ocrPart = filePart
                logger.log("OCR face image part stored: ${ocrPart != null}")
            }

            ArtifactType.PASSIVE_LIVENESS_IMAGE.value -> {
                passivePart = filePart
                logger.log("Passive liveness image part stored: ${passivePart != null}")
            }

            ArtifactType.ACTIVE_LIVENESS_IMAGE.value -> {
                activePart = filePart
                logger.log("Active liveness image part stored: ${activePart != null}")
                // Log all parts when active liveness is set
                logger.log(
                    "All file parts after setting active liveness - Front: ${frontPart != null}, Back: ${backPart != null}, OCR: ${ocrPart != null}, Passive: ${passivePart != null}, Active: ${activePart != null}"
                )
            }
        }

        viewModelScope.launch(dispatcher) {
            uploadFile(token, appKey, filePart, artifactType)
        }
    }

    /**
     * Uploads one artifact; its file key reaches scanResult as a FileKeyResult. Either way the
     * type leaves the in-progress set. A failed type is not retried here.
     */
    private suspend fun uploadFile(
        token: String,
        appId: String,
        filePart: MultipartBody.Part,
        artifact: String
    ) {
        // Passes this ViewModel to the task, which therefore reaches its shared flows, parts and
        // scanResult.
        UploadFileTask(this, token, appId, filePart, artifact).run()
    }

    fun resetArtifacts() {
        logger.log("resetArtifacts called - Clearing uploaded artifacts from ${uploadedArtifacts.value}")
        logger.log("resetArtifacts called from:")
        uploadedArtifacts.value = emptySet()
        logger.log("Cleared uploaded artifacts")
        uploadsInProgress.value = emptySet()
        logger.log("Cleared uploads in progress")

        // Clear file parts
        logger.log("Clearing file parts - Front: ${frontPart != null}, Back: ${backPart != null}, OCR: ${ocrPart != null}, Passive: ${passivePart != null}, Active: ${activePart != null}")
        frontPart = null
        backPart = null
        ocrPart = null
        passivePart = null
        activePart = null
        logger.log("File parts cleared")

        // Clean up temporary files when resetting
        deleteTemporaryFiles()

        // Reset verification configuration
        val verifySDK = AppConfig.configProvider.getInstance()
        // The config reset must come before updateRequiredArtifacts, because that method reads the
        // ocrFailed, nfcFailed and livenessFailed flags from this same instance.
        verifySDK.reset()

        // Update required artifacts
        updateRequiredArtifacts()

        viewModelScope.launch(Dispatchers.Main) {

        }

        logger.log("Artifacts reset. Required: ${requiredArtifacts.value}, Uploaded: ${uploadedArtifacts.value}")
    }

    /**
     * Temporary files are removed when the ViewModel is destroyed, as well as on reset.
     */
    override fun onCleared() {
        super.onCleared()
        // Clean up temporary files when ViewModel is cleared
        deleteTemporaryFiles()
    }

    fun checkVerification(
        token: String,
        appKey: String,
        verificationId: String
    ) {
        // The outcome is only logged. Nothing is posted to scanResult, so the UI is not told the
        // result of this check.
        viewModelScope.launch(dispatcher) {
            try {
                when (val result = repository.fetchScanResult(token, appKey, verificationId)) {
                    is ApiSuccess -> {
                        logger.log("Verification check successful: ${result.data}")
                    }

                    is ApiError -> {
                        logger.log("Verification check failed: ${result.message ?: application.getString(R.string.verification_check_failed)}")
                    }

                    is ApiException -> {
                        logger.log("Verification check exception: ${result.throwable.message}")
                    }
                }
            } catch (e: Exception) {
                logger.log("Verification check error: ${e.message}")
            }
        }
    }

    /**
     * Returns the same instance as the scanResult property, so observing either one is equivalent.
     */
    fun scanResultLiveData(): MutableLiveData<ScanDocumentResult?> = scanResult

    /**
     * The argument holds the required artifact types that have no file key yet. The
     * checks run in order and the first match decides. A face detection failure with
     * OCR_FACE_IMAGE listed refuses. An NFC failure with NFC_IMAGE listed, or a liveness failure
     * with either liveness type listed, allows before front/back are looked at.
     */
    fun canProceedWithArtifacts(uploadedArtifacts: List<String>): Boolean {
        val config = AppConfig.configProvider.getInstance()
        // Only the local name changes. The list is read as the set of types still without a file
        // key.
        val missingArtifacts = uploadedArtifacts

        // Check if OCR fail and OCR face image is required
        if (missingArtifacts.contains(ArtifactType.OCR_FACE_IMAGE.value) && config.faceDetectionFailed) {
            logger.log("OCR face image missing due to face detection failure - cannot proceed with verification")
            return false
        }

        // Check if NFC fail and NFC image is required
        if (missingArtifacts.contains(ArtifactType.NFC_IMAGE.value) && config.nfcFailed) {
            logger.log("NFC image missing due to NFC scan failure - proceeding with verification")
            return true
        }


        // Check if liveness check is enabled and liveness failed, but continue with missing image
        if ((missingArtifacts.contains(ArtifactType.ACTIVE_LIVENESS_IMAGE.value) ||
                    missingArtifacts.contains(ArtifactType.PASSIVE_LIVENESS_IMAGE.value)) &&
            config.livenessFailed
        ) {
            logger.log("Liveness images missing due to liveness scan failure - proceeding with verification")
            return true
        }

        // Check if front/back images are present
        val hasFrontImage = missingArtifacts.contains(ArtifactType.FRONTSIDE_IMAGE.value)
        // On a passport a missing back image never counts here, so it cannot block on its own.
        val hasBackImage = missingArtifacts.contains(ArtifactType.BACKSIDE_IMAGE.value) &&
                SdkConfig.documentType != DocumentType.INTERNATIONAL_PASSPORT

        // Reached only when neither front nor back is missing; any missing front or non-passport
        // back falls straight through to refusal.
        if (!hasFrontImage && !hasBackImage) {
            // Check if only optional artifacts are missing
            val allOptionalArtifacts = arrayListOf<String>()
            // Counts the missing entries that are optional. Any unknown string is not counted, so
            // its presence makes the sizes differ and the method returns false.
            for (artifact in missingArtifacts) {
                when (artifact) {
                    ArtifactType.ACTIVE_LIVENESS_IMAGE.value,
                    ArtifactType.PASSIVE_LIVENESS_IMAGE.value,
                    ArtifactType.NFC_IMAGE.value,
                    ArtifactType.OCR_FACE_IMAGE.value -> allOptionalArtifacts.add(artifact)

                    ArtifactType.BACKSIDE_IMAGE.value -> {
                        if (SdkConfig.documentType == DocumentType.INTERNATIONAL_PASSPORT) {
                            allOptionalArtifacts.add(artifact)
                        }
                    }
                }
            }
            // Example: [OCR_FACE_IMAGE, PASSIVE_LIVENESS_IMAGE] with no face or liveness failure
            // gives 2 == 2, so it proceeds. An empty list gives 0 == 0, which also proceeds.
            if (missingArtifacts.size == allOptionalArtifacts.size) {
                logger.log("Only optional artifacts are missing - proceeding with verification")
                return true
            }
        }
        logger.log("Cannot proceed with missing artifacts: $missingArtifacts")
        return false
    }
}
