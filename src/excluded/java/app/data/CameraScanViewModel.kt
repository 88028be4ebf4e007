/*
 * Drives a document-scanning camera screen: it obtains a CameraX provider once, sets the prompts
 * for the chosen document, runs ML Kit text recognition on bitmaps and sends the text to a
 * per-document parser based on whether the front side is marked captured. After capture it decodes
 * the stored front and back image bytes, uploads them as multipart artifacts through the scan
 * document view model, and moves on to a liveness or skip screen once the face image is processed.
 * State is shared in two places, the UI holder's LiveData flags and the AppState singleton, and
 * resetState clears both. setSelectedDocument must run before recognition, because hintText
 * chooses the parser.
 */
package app.data

import android.app.Application
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.AppState
import app.core.ArtifactType
import app.core.ScanConfig
import app.db.ImageProcessor
import app.repo.CacheStore
import app.repo.FrameProcessor
import app.repo.IdCardRepository
import app.repo.PassportRepository
import app.repo.QatarIdCardRepository
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rentabex.verify.sdk.ui.CameraXLiveActivity
import rentabex.verify.sdk.ui.LivenessInstructionActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class CameraScanViewModel(
    val cameraXLiveData: ScanUiState,
    val textRecognizer: TextRecognizer,
    val app: Application,
    val idCardRepository: IdCardRepository,
    val uaeIdCardRepository: CacheStore,
    val ksaIdCardRepository: FrameProcessor,
    val qatarIdCardRepository: QatarIdCardRepository,
    val passportRepository: PassportRepository,
    val scanDocumentViewModel: ScanDocumentViewModel
) : ViewModel() {

    /**
     * Stays null until cameraProviderLiveData is first read; after that the getter returns the
     * same instance.
     */
    private var _cameraProviderLiveData: MutableLiveData<ProcessCameraProvider>? = null
    val cameraProviderLiveData: MutableLiveData<ProcessCameraProvider>
        get() {
            // Only the first read creates the LiveData and requests the provider, so the provider
            // is requested once per view model.
            if (_cameraProviderLiveData == null) {
                _cameraProviderLiveData = MutableLiveData()

                val context = app
                val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
                // The listener runs on the main executor, which lets it call setValue, since that
                // is only allowed on the main thread.
                cameraProviderFuture.addListener({
                    try {
                        // Until the future completes, observers see a null value; the provider
                        // arrives later through this assignment.
                        _cameraProviderLiveData!!.value = cameraProviderFuture.get()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }, ContextCompat.getMainExecutor(context))


            }
            return _cameraProviderLiveData!!
        }

    init {
        observeDocumentType()
    }

    fun observeDocumentType() {
        scanDocumentViewModel.resultLiveData.observeForever { }
    }

    /**
     * Clears all earlier scan state first, then stores the document label; processRecognizedText,
     * processCapturedImages and navigateToLiveness all read that label later.
     */
    fun setSelectedDocument(selectedDoc: String, resources: Resources) {
        resetState()
        cameraXLiveData.hintText.value = selectedDoc

        // The label is compared with the localized passport string, ignoring case; any other
        // label, whichever ID card it is, gets the ID-card prompts.
        if (selectedDoc.equals(resources.getString(R.string.e_passport), ignoreCase = true)) {
            cameraXLiveData.statusMessage.value = resources.getString(R.string.scan_passport_top_text)
            cameraXLiveData.errorMessage.value = resources.getString(R.string.scan_passport_bottom)
        } else {
            cameraXLiveData.statusMessage.value = resources.getString(R.string.scan_id_top_text)
            cameraXLiveData.errorMessage.value = resources.getString(R.string.scan_id_bottom)
        }
    }


    fun recognizeText(bitmap: Bitmap?) {
        // A null bitmap throws here; rotation 0 means the bitmap is taken as already upright.
        val inputImage = InputImage.fromBitmap(bitmap!!, 0)

        textRecognizer.process(inputImage)
            .addOnSuccessListener(TextRecognitionListener(this))
            .addOnFailureListener {
                cameraXLiveData.isButtonEnabled.value = false
            }
            .addOnCompleteListener {
                // Runs after either success or failure; for example a failure sets the button to
                // false, so the back side is then marked captured, while a null button value does
                // not match false.
                if (cameraXLiveData.isButtonEnabled.value == false)
                    cameraXLiveData.isBackSideCaptured.value = true
            }
    }

    // Front side is parsed from the whole text, back side of some cards from its lines
    fun processRecognizedText(text: String) {
        try {
            // Splits on newlines and drops trailing empty entries, so "A\nB\n\n" becomes ["A",
            // "B"].
            val lines = Regex("\n").split(text).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Throws if no document label is set; the catch below then disables the button.
            if (Objects.requireNonNull(cameraXLiveData.hintText.value)
                    .equals(app.getString(R.string.e_passport), ignoreCase = true)
            ) {
                passportRepository.scanPassport()
            } else if (Objects.requireNonNull(cameraXLiveData.hintText.value)
                    .equals(app.getString(R.string.uae_id), ignoreCase = true)
            ) {
                // The check is for exactly false, so a null flag takes the back-side branch.
                if (cameraXLiveData.isFrontSideCaptured.value == false) {
                    uaeIdCardRepository.processFrontSide(text)
                } else {
                    uaeIdCardRepository.processBackSide(lines)
                }
            } else if (Objects.requireNonNull(cameraXLiveData.hintText.value)
                    .equals(app.getString(R.string.qatar_id), ignoreCase = true)
            ) {
                // Qatar cards are parsed only on the front side; back-side text is ignored.
                if (cameraXLiveData.isFrontSideCaptured.value == false) {
                    qatarIdCardRepository.processFrontSide(text)
                }
            } else if (Objects.requireNonNull(cameraXLiveData.hintText.value)
                    .equals(app.getString(R.string.ksa_id), ignoreCase = true)
            ) {
                if (cameraXLiveData.isFrontSideCaptured.value == false) {
                    ksaIdCardRepository.processFrontSide(text)
                } else {
                    // Unlike the UAE and generic cards, the KSA back side gets the whole text
                    // rather than split lines.
                    ksaIdCardRepository.processBackSide(text)
                }
            } else if (cameraXLiveData.isFrontSideCaptured.value == false) {
                idCardRepository.processFrontSide(text)
            } else {
                idCardRepository.processBackSide(lines)
            }
        } catch (e: Exception) {
            // Any parsing exception ends here and disables the button instead of reaching the
            // recognizer callback.
            e.printStackTrace()
            cameraXLiveData.isButtonEnabled.value = false
        }
    }

    fun processCapturedImages(activity: CameraXLiveActivity) {
        cameraXLiveData.isCameraActive.value = true
        // Copies the label into AppState so later screens can read the selected document.
        AppState.instance.instance.selectedDocument = cameraXLiveData.hintText.value

        val frontImageBytes = AppState.instance.instance.frontImageBytes
        // decodeByteArray returns null when the bytes cannot be decoded, and then that upload is
        // skipped.
        val frontBitmap: Bitmap? =
            BitmapFactory.decodeByteArray(frontImageBytes, 0, frontImageBytes?.size ?: 0)
        if (AppState.instance.instance.selectedDocument.equals(
                app.resources.getString(R.string.e_passport), ignoreCase = true
            )
        ) {
            if (frontBitmap != null)
                // A passport uploads only its front image on the calling thread; other documents
                // upload only the back image here.
                uploadImage(frontBitmap, ArtifactType.FRONTSIDE_IMAGE)
        } else {
            val backImageBytes = AppState.instance.instance.backImageBytes
            val backBitmap: Bitmap? =
                BitmapFactory.decodeByteArray(backImageBytes, 0, backImageBytes?.size ?: 0)

            // launch coroutine on IO dispatcher
            CoroutineScope(Dispatchers.IO).launch {
                if (backBitmap != null)
                    uploadImage(backBitmap, ArtifactType.BACKSIDE_IMAGE)
            }
        }

        val faceImage = AppState.instance.instance.faceImage
        if (faceImage != null) {
            // Navigation happens only through this callback, so without a stored face image the
            // screen does not move on.
            ImageProcessor.process(faceImage, ImageResultListener { navigateToLiveness(activity) })
        }
    }

    private fun navigateToLiveness(activity: CameraXLiveActivity) {
        cameraXLiveData.isLoadingVisible.value = true
        val appState = AppState.instance
        appState.instance.selectedDocument = cameraXLiveData.hintText.value
        // The instruction screen is chosen only when liveness is on, at least one of active or
        // passive is on, and liveness is not yet done; for example passive on and completed gives
        // the skip screen.
        val targetActivity =
            if (ScanConfig.isLivenessEnabled
                && (ScanConfig.isActiveLivenessEnabled || ScanConfig.isPassiveLivenessEnabled)
                && !appState.instance.isLivenessCompleted
            )
                LivenessInstructionActivity::class.java
            else
                SkipNfcLiveNessActivity::class.java
        val intent = Intent(app, targetActivity)
        intent.putExtra(app.resources.getString(R.string.doc_key), cameraXLiveData.hintText.value)
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        app.startActivity(intent)
        // Finishes the camera screen so that Back does not return to it.
        activity.finish()
    }

    /**
     * Progress and retry become visible; every other flag becomes false, and the stored images and
     * results in AppState are cleared so the next scan starts empty.
     */
    fun resetState() {
        cameraXLiveData.isButtonEnabled.value = false
        cameraXLiveData.isFrontSideCaptured.value = false
        cameraXLiveData.isDocumentValid.value = false
        cameraXLiveData.isProgressVisible.value = true
        cameraXLiveData.isRetryVisible.value = true
        cameraXLiveData.isFlashOn.value = false
        cameraXLiveData.isNfcVisible.value = false
        cameraXLiveData.isLivenessReady.value = false
        cameraXLiveData.isPanelExpanded.value = false
        cameraXLiveData.isSuccessVisible.value = false
        cameraXLiveData.isBackSideCaptured.value = false
        cameraXLiveData.isCameraActive.value = false
        cameraXLiveData.showDialog.value = false
        cameraXLiveData.isLoadingVisible.value = false

        // AppState is a shared singleton, so clearing it also clears what other screens read.
        val appState = AppState.instance.instance
        appState.frontImageBytes = null
        appState.backImageBytes = null
        appState.frontSideData = null
        appState.backSideData = null
        appState.documentData = null
        appState.passiveLivenessDone = false
        appState.activeLivenessDone = false
        appState.nfcDone = false
    }

    override fun onCleared() {
        super.onCleared()
        resetState()
        // Clears this class's flags and then calls the holder's own reset as well.
        cameraXLiveData.resetState()

    }

    public fun uploadImage(bitmap: Bitmap?, artifactType: ArtifactType) {
        val context = app
        var appState = AppState.instance
        // A null bitmap throws here; when no file is produced, nothing is uploaded.
        val imageFile =
            appState.instance.saveToFile(bitmap!!, context)

        val photoPart = imageFile?.let {
            // The file is sent as form field "file", using the saved file's name.
            val requestBody = it.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            MultipartBody.Part.createFormData("file", it.name, requestBody)
        }
        if (photoPart != null) {
            // Throws if configName was never set.
            val documentType = ScanConfig.configName!!
            val tenantKey = ScanConfig.tenantKey
            // artifactType.path selects which artifact the upload is stored as.
            scanDocumentViewModel.uploadArtifact(
                documentType,
                tenantKey,
                photoPart,
                artifactType.path
            )
        }
    }

    companion object {
        @JvmStatic
        fun currentTimestamp(): String =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
    }

}
