/*
 * Drives the upload-and-submit stage of a document scan. Each captured image part is kept in a
 * field and sent through a coroutine on the injected dispatcher, while two process-wide sets track
 * which artifact names are required and which have been uploaded. The required set is rebuilt from
 * SdkConfig and AppStateHolder flags at construction and on every reset. retryMissingUploads
 * resends stored parts for names a caller reports as missing. submitVerificationSuspend sends the
 * verification, routes the outcome to a main-thread action and, when a verification id comes back,
 * resets the sets for the next run.
 */
package app.data

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ApiError
import app.core.ApiResult
import app.core.ApiSuccess
import app.core.AppStateHolder
import app.core.ArtifactType
import app.core.AppLogger
import app.core.LoggerFactory
import app.core.OperationType
import app.core.RetryConfig
import app.core.RetryHelper
import app.core.SdkConfig
import app.repo.ConfigSource
import java.util.Collections
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.VerificationResponse
import rentabex.verify.sdk.model.VerifySDKExitStep
import okhttp3.MultipartBody

/**
 * ViewModel handling OCR scan flow: image uploads, retry logic, submission, and reset.
 */
class ScanDocumentViewModel(
    private val scanDocumentRepository: ConfigSource,
    private val context: Application,
    private val dispatcher: CoroutineDispatcher
) : ViewModel() {
    private val logger: AppLogger = LoggerFactory.getLogger("ScanDocumentViewModel")
    /**
     * These hold the last part handed to uploadArtifact for each type, overwritten on every new
     * upload. retryMissingUploads resends these, so a type whose part is still null is skipped
     * there.
     */
    private var frontSideImagePart: MultipartBody.Part? = null
    private var backSideImagePart: MultipartBody.Part? = null
    private var ocrFaceImagePart: MultipartBody.Part? = null
    private var passiveLivenessPart: MultipartBody.Part? = null
    private var activeLivenessPart: MultipartBody.Part? = null

    private val _resultLiveData = MutableLiveData<ApiResult<VerificationResponse>>()
    val resultLiveData: MutableLiveData<ApiResult<VerificationResponse>> get() = _resultLiveData

    private var isSubmitting = false

    private val submitStep: RetryConfig = RetryHelper.getRetryConfig(OperationType.VERIFICATION_SUBMIT)

    // Dynamic required artifacts based on SdkConfig flags
    companion object {
        // These sets live in the companion, so every instance of this ViewModel shares the same
        // two sets, and a reset in one clears them for all. synchronizedSet makes single calls
        // atomic, but a clear followed by adds, or an iteration, needs the caller to hold the
        // set's lock, as updateRequiredArtifacts does.
        val uploadedArtifacts = Collections.synchronizedSet(mutableSetOf<String>())
        val requiredArtifacts = Collections.synchronizedSet(mutableSetOf<String>())
    }

    init {
        // Fills requiredArtifacts from the flags as they stand when the ViewModel is created;
        // within this class the set is recomputed again only by resetArtifacts.
        updateRequiredArtifacts()
    }

    private fun updateRequiredArtifacts() {
        // Clears and refills the set while holding its lock. Any of the three failure flags
        // returns right after the clear, leaving the set empty. Example: debugMode on, a
        // non-passport document, scan enabled, getDebugEnabled() false and NFC not skipped gives
        // front side, back side, OCR face and NFC image. With INTERNATIONAL_PASSPORT the back side
        // is left out.
        synchronized(requiredArtifacts) {
            requiredArtifacts.clear()
            
            // Check OCR scan failure first - if OCR failed, skip all artifact uploads
            if (AppStateHolder.getInstance().isOcrFailed()) {
                logger.log("OCR scan failed, no artifacts required")
                return
            }
            
            // Check passive liveness failure - if passive liveness failed, skip all artifact uploads
            if (AppStateHolder.getInstance().isPassiveLivenessFailed()) {
                logger.log("passiveLiveness failed, no artifacts required")
                return
            }

            // Check active liveness failure - if active liveness failed, skip all artifact uploads
            if (AppStateHolder.getInstance().isActiveLivenessFailed()) {
                logger.log("activeLiveness failed, no artifacts required")
                return
            }
            
            // Document side images - required by either of the two modes
            if (SdkConfig.debugMode || SdkConfig.darkMode) {
                requiredArtifacts.add(ArtifactType.FRONTSIDE_IMAGE.value)
                
                // International Passport doesn't have back side image (only debugMode/darkMode)
                if (SdkConfig.getDocumentType() != DocumentType.INTERNATIONAL_PASSPORT) {
                    requiredArtifacts.add(ArtifactType.BACKSIDE_IMAGE.value)
                }
                
                // OCR Face image - same requirement as document images
                requiredArtifacts.add(ArtifactType.OCR_FACE_IMAGE.value)
            }
            
            // NFC image - only if scan enabled AND debugEnabled is not true
            if (SdkConfig.isScanEnabled() && SdkConfig.getDebugEnabled() != true && !AppStateHolder.getInstance().isNfcSkipped()) {
                requiredArtifacts.add(ArtifactType.NFC_IMAGE.value)
            }
            
            // Liveness dependencies - only if liveness is NOT skipped AND NFC is enabled
            if (!AppStateHolder.getInstance().isLivenessSkipped() && SdkConfig.isNfcEnabled()) {
                // Active liveness - if livenessEnabled is true
                if (SdkConfig.isLivenessEnabled()) {
                    requiredArtifacts.add(ArtifactType.ACTIVE_LIVENESS_IMAGE.value)
                }
                
                // Passive liveness - if locationEnabled is true
                if (SdkConfig.isLocationEnabled()) {
                    requiredArtifacts.add(ArtifactType.PASSIVE_LIVENESS_IMAGE.value)
                }
            }
        }
        logger.log("Required artifacts updated: $requiredArtifacts")
    }

    /**
     * The literal names in the when must match what callers pass as artifactType. A name outside
     * these five is still uploaded, but its part is not kept, so retryMissingUploads cannot resend
     * it.
     */
    fun uploadArtifact(token: String, appKey: String, filePart: MultipartBody.Part, artifactType: String) {
        // Store parts for retry
        when (artifactType) {
            "frontSideImage" -> frontSideImagePart = filePart
            "backSideImage" -> backSideImagePart = filePart
            "ocrFaceImage" -> ocrFaceImagePart = filePart
            "passiveLiveNessImage" -> passiveLivenessPart = filePart
            "activeLivenessImage" -> activeLivenessPart = filePart
        }
        // Runs the upload on the injected dispatcher and returns at once. The caller does not wait
        // for the upload, and its outcome is left to uploadArtifactAction.
        viewModelScope.launch(dispatcher) {
            app.data.uploadArtifactAction(this@ScanDocumentViewModel, token, appKey, filePart, artifactType)
        }
    }

    fun resetArtifacts() {
        // Uploaded names are cleared first. AppStateHolder status is then reset before the
        // required set is recomputed, so updateRequiredArtifacts reads the flags as resetStatus
        // leaves them rather than those of the previous run.
        synchronized(uploadedArtifacts) {
            uploadedArtifacts.clear()
            logger.log("Cleared uploaded artifacts")
        }
        AppStateHolder.getInstance().resetStatus()
        updateRequiredArtifacts()
        
        // The main-thread action is only launched, not awaited, so the log below can run before
        // it.
        viewModelScope.launch(Dispatchers.Main) {
            app.data.resetArtifactsAction(this@ScanDocumentViewModel)
        }
        
        logger.log("Artifacts reset. Required: $requiredArtifacts, Uploaded: $uploadedArtifacts")
    }

    fun submitVerification(token: String, appKey: String, verificationId: String) {
        viewModelScope.launch(dispatcher) {
            submitVerificationAction(this@ScanDocumentViewModel, token, appKey, verificationId)
        }
    }

    fun logCurrentState() {
        logger.log("Current state - Required: $requiredArtifacts, Uploaded: $uploadedArtifacts")
    }

    suspend fun retryMissingUploads(token: String, item: String, missing: Set<String>, attempt: Int) {
        // item is passed on as the app key. Each matched name calls uploadArtifact, which only
        // launches a coroutine, so the pause after each entry spaces out the launches rather than
        // waiting for any upload to finish. The OCR face part is resent only while face detection
        // has not failed. NFC_IMAGE, or any name without a branch, matches nothing and is passed
        // over, though the pause still follows.
        missing.forEach { artifact ->
            when (artifact) {
                ArtifactType.FRONTSIDE_IMAGE.value -> frontSideImagePart?.let { 
                    logger.log("Retrying upload for missing front side image (attempt $attempt)")
                    uploadArtifact(token, item, it, ArtifactType.FRONTSIDE_IMAGE.value) 
                }
                ArtifactType.BACKSIDE_IMAGE.value -> backSideImagePart?.let { 
                    logger.log("Retrying upload for missing back side image (attempt $attempt)")
                    uploadArtifact(token, item, it, ArtifactType.BACKSIDE_IMAGE.value) 
                }
                ArtifactType.OCR_FACE_IMAGE.value -> {
                    if (ocrFaceImagePart != null && !AppStateHolder.getInstance().isFaceDetectionFailed()) {
                        logger.log("Retrying upload for missing ocr face image (attempt $attempt)")
                        uploadArtifact(token, item, ocrFaceImagePart!!, ArtifactType.OCR_FACE_IMAGE.value)
                    } else {
                        logger.log("OCR face image cannot be uploaded - face detection failed or no data available")
                    }
                }
                ArtifactType.PASSIVE_LIVENESS_IMAGE.value -> passiveLivenessPart?.let { 
                    logger.log("Retrying upload for missing passive image (attempt $attempt)")
                    uploadArtifact(token, item, it, ArtifactType.PASSIVE_LIVENESS_IMAGE.value) 
                }
                ArtifactType.ACTIVE_LIVENESS_IMAGE.value -> activeLivenessPart?.let { 
                    logger.log("Retrying upload for missing active image (attempt $attempt)")
                    uploadArtifact(token, item, it, ArtifactType.ACTIVE_LIVENESS_IMAGE.value) 
                }
            }
            val delayMs = RetryHelper.computeBackoff(0, 100, 500, 50)
            delay(delayMs)
        }
    }

    suspend fun submitVerificationSuspend(token: String, item: String, data: DocumentVerification) {
        try {
            // Exceptions thrown by submit or by any later step, including the success path's
            // callback, main-thread action and reset, end in the catch block. That block logs them
            // and hands them to unexpectedErrorAction on the main thread.
            val result = scanDocumentRepository.submit(token, item, data)
            when (result) {
                is ApiSuccess -> {
                    // A success counts as completed only when the nested response carries a
                    // verificationId. A success with a null id or a null body goes to
                    // verificationFailureAction instead.
                    val id = result.data?.data?.verificationId
                    if (id != null) {
                        // App exit with completed status
                        VerifySDKManager.getInstance().getCallback()?.onSDKExit(VerifySDKExitStep.Completed)
                        // getCallback() may return null, in which case the safe call above skips
                        // the exit notice but the success path still continues.
                        logger.log("SubmitVerification successful for $id: ${result.data?.message}")
                        // UI updates on main thread
                        withContext(Dispatchers.Main) {
                            app.data.verificationSuccessAction(this@ScanDocumentViewModel, result, id)
                        }
                        // This pause starts only after the success action has finished on the main
                        // thread. resetArtifacts then clears the shared sets and recomputes the
                        // required ones for the next scan.
                        delay(100)
                        resetArtifacts()
                    } else {
                        withContext(Dispatchers.Main) {
                            app.data.verificationFailureAction(this@ScanDocumentViewModel, result)
                        }
                    }
                }
                is ApiError -> {
                    // UI updates on main thread
                    withContext(Dispatchers.Main) {
                        // An ApiError is routed to verificationRetryAction, not to the failure
                        // action used for a success without an id.
                        app.data.verificationRetryAction(this@ScanDocumentViewModel, result)
                    }
                }
            }
        } catch (e: Exception) {
            logger.log("SubmitVerification failed with exception: ${e.message}")
            // UI updates on main thread
            withContext(Dispatchers.Main) {
                app.data.unexpectedErrorAction(this@ScanDocumentViewModel, e)
            }
        }
    }
}
