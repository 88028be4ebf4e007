/*
 * Runs the camera document scan. selectDocument resets state, stores the chosen document label in
 * cameraXLiveData.lastText and sets the prompt texts. recognizeText passes each frame to ML Kit,
 * and successful results go to TextResultHandler. handleRecognizedText uses lastText and isReady
 * to send text to the matching parser. startVerification decodes the image bytes held in
 * AppConfig, starts a background upload task and opens the next activity. State lives in the
 * ScanState passed in and in the AppConfig singleton, so selectDocument must run before any text
 * is handled, because handleRecognizedText dereferences lastText.
 */
package app.scan2

import android.app.Application
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.passport.MrzScanner
import app.passport.MrzTextAnalyzer
import app.passport.MrzScanParser
import app.passport.QatarIdChecker
import app.passport.IdCardRepository
import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import app.scan.model.ArtifactType
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognizer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rentabex.verify.sdk.ui.CameraXLiveActivity
import rentabex.verify.sdk.ui.LivenessInstructionActivity
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * The scan state, the recognizer, the parsers and the upload view model are all supplied by the
 * caller. Flags are read and written through cameraXLiveData rather than held in fields here.
 */
class CameraScanViewModel(
    val cameraXLiveData: ScanState,
    private val textRecognizer: TextRecognizer,
    private val app: Application,
    private val idCardRepository: IdCardRepository,
    private val uaeIdCardRepository: MrzScanParser,
    private val ksaIdCardRepository: MrzTextAnalyzer,
    private val qatarIdCardRepository: QatarIdChecker,
    internal val passportRepository: MrzScanner,
    private val  scanDocumentViewModel: ScanDocumentViewModel
) : ViewModel() {


    companion object{
        var count =0


        /**
         * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
         * threads; the default locale decides how the digits are written.
         */
        fun getCurrentTimestamp(): String {
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val now = Date()
            return formatter.format(now)
        }
    }

    /**
     * Kept in a field because removeObserver in onCleared needs the same instance that was
     * registered.
     */
    private val fileKeyObserver = FunctionObserver(FileKeyResultHandler)

    /**
     * Registered at construction with observeForever, so it is not tied to any lifecycle owner;
     * removed in onCleared.
     */
    init {
        observeDocumentState()
    }

    /**
     * Returns the same ScanState object as cameraXLiveData, not a copy.
     */
    val state get() = cameraXLiveData

    /**
     * Returns the formatted text from getCurrentTimestamp, not a numeric value.
     */
    fun currentTimeMillis() = getCurrentTimestamp()

    /**
     * Only a case-insensitive match with the e_passport string gets the passport prompts; every
     * other label, known or not, gets the ID prompts.
     */
    fun selectDocument(selectedDoc:String, resources: Resources) {
        // Clears flags and cached images first so nothing from a previous document carries over.
        // The shared state too: this view model is a Koin factory, so onCleared never clears it.
        cameraXLiveData.reset()
        // Runs after cameraXLiveData.reset(), so its own defaults win, such as isFrontDetected and
        // isLoading set to true. It also clears the image bytes and caches in AppConfig.
        reset()
        // Set after both resets, so the chosen label is what stays stored; handleRecognizedText
        // and startVerification both branch on it.
        cameraXLiveData.lastText.value =  selectedDoc
        if (selectedDoc.equals(
                resources.getString(R.string.e_passport),
                ignoreCase = true
            )
        ) {
            cameraXLiveData.status.value =  resources.getString(R.string.scan_passport_top_text)
            cameraXLiveData.processingText.value =  resources.getString(R.string.scan_passport_bottom)
        } else {
            cameraXLiveData.status.value =  resources.getString(R.string.scan_id_top_text)
            cameraXLiveData.processingText.value =  resources.getString(R.string.scan_id_bottom)
        }
    }


    /**
     * A null bitmap throws here before any listener is registered. Rotation 0 treats the bitmap as
     * already upright. Failure and completion listeners only change flags in cameraXLiveData.
     */
    fun recognizeText(bitmap: Bitmap?) {

        val inputImage = InputImage.fromBitmap(bitmap!!, 0)
        textRecognizer.process(inputImage)
            .addOnSuccessListener { TextResultHandler(this)(it) }
            .addOnFailureListener { onRecognitionFailed(it) }
            .addOnCompleteListener { onRecognitionComplete(it) }
    }



    /**
     * The exception is not inspected; any failure just clears isScanning, which
     * onRecognitionComplete then reads.
     */
    private fun onRecognitionFailed(e: Exception) {
        cameraXLiveData.isScanning.value =  false
    }

    /**
     * Runs after either success or failure. A failed recognition leaves isScanning false, so
     * isDone becomes true; a null isScanning does not count as false.
     */
    private fun onRecognitionComplete(task: Task<Text>) {
        if (cameraXLiveData.isScanning.value == false) {
            cameraXLiveData.isDone.value =  true
        }
    }

    /**
     * Chooses a parser from the stored label, compared case-insensitively with the e_passport,
     * uae_id, qatar_id and ksa_id strings; anything else goes to idCardRepository. When isReady is
     * false, the front-side check gets the full text; otherwise the second-step parser runs. A
     * null lastText throws inside the try and ends in the catch.
     */
    internal fun handleRecognizedText(text: String) {
        try {
            // For example, "A\nB\n\n" splits into ["A", "B", "", ""] and becomes ["A", "B"] below;
            // an empty text gives [""] and then an empty array.
            val lines = text.split("\n")
            // Trailing empty lines are dropped
            val skippedEmptyLines = lines.dropLastWhile { it.isEmpty() }.toTypedArray()

                if(cameraXLiveData.lastText.value!!.equals(app.getString(R.string.e_passport), true)){
                    // The passport parser has read the text blocks (TextResultHandler) already.
                    passportRepository.publishResult()
                }
                else if(cameraXLiveData.lastText.value!!.equals(app.getString(R.string.uae_id), true)){
                    // Only an explicit false counts as not ready; a null isReady takes the MRZ
                    // branch.
                    if(cameraXLiveData.isReady.value == false)
                    {
                        uaeIdCardRepository.checkEmiratesId(text)
                    }
                    else
                    {
                        uaeIdCardRepository.parseMrzLines(skippedEmptyLines)
                    }
                }
                else if(cameraXLiveData.lastText.value!!.equals(app.getString(R.string.qatar_id), true)){
                    // There is no second step for this label: once isReady is no longer false,
                    // recognized text is ignored.
                    if(cameraXLiveData.isReady.value == false){
                        qatarIdCardRepository.checkQatarId(text)
                    }

                }
                else if(cameraXLiveData.lastText.value!!.equals(app.getString(R.string.ksa_id), true)){
                    if(cameraXLiveData.isReady.value == false){
                        ksaIdCardRepository.checkIdentityCard(text)
                    }
                    else{
                        // Unlike the UAE and default branches, this parser gets the raw text, not
                        // the trimmed lines.
                        ksaIdCardRepository.parseMrz(text)
                    }
                }
                else{
                    if(cameraXLiveData.isReady.value == false){
                        idCardRepository.processFrontText(text)
                    }
                    else
                    {
                        idCardRepository.parseTextBlocks(skippedEmptyLines)
                    }
                }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
            // Any exception, including a missing lastText, ends with isScanning false.
            cameraXLiveData.isScanning.value =  false
        }
    }

    /**
     * Liveness instructions open only when instructions are enabled, at least one liveness mode is
     * on and AppConfig is not complete; otherwise the skip screen opens. Both routes pass the
     * document label under doc_key and finish the camera activity.
     */
    fun openNextActivity(activity: CameraXLiveActivity){

        if(SdkConfig.instructionEnabled && (SdkConfig.activeLivenessEnabled || SdkConfig.passiveLivenessEnabled)
            && !AppConfig.getInstance().isComplete) {

            val intent = Intent(app, LivenessInstructionActivity::class.java)
            intent.putExtra(
                app.resources.getString(R.string.doc_key),
                cameraXLiveData.lastText.value
            )
            // The activity is started from the Application context, and Android requires
            // FLAG_ACTIVITY_NEW_TASK when starting an activity outside an activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            app.startActivity(intent)
            activity.finish()

        }
        else{
            val intent = Intent(app, SkipNfcLiveNessActivity::class.java)
            intent.putExtra(
                app.resources.getString(R.string.doc_key),
                cameraXLiveData.lastText.value
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            app.startActivity(intent)
            activity.finish()
        }
    }

    /**
     * Records the document in AppConfig before branching, so the activities opened below can read
     * it.
     */
    fun startVerification(activity:CameraXLiveActivity) {
        cameraXLiveData.isRetryRequested.value = true
        AppConfig.getInstance().selectedDocument = cameraXLiveData.lastText.value

        var frontImg: Bitmap? = null
        var backImg: Bitmap? = null

        // Decoding runs on the calling thread. The front image is decoded for every document but
        // only used on the passport path; a missing array gives a length of 0.
        frontImg = BitmapFactory.decodeByteArray(
            AppConfig.getInstance().frontImageBytes,
            0,
            AppConfig.getInstance().frontImageBytes?.size ?:0
        )
        if(
            AppConfig.getInstance().selectedDocument.equals(app.getString(R.string.e_passport), true))
        {
            // A new scope that is not tied to this view model, so onCleared does not cancel it and
            // the task can keep running after the activity finishes.
            CoroutineScope(Dispatchers.IO).launch {
                frontImageTask(frontImg)
            }
        }
        else
        {
            // Non-passport documents upload only the back image here.
            backImg = BitmapFactory.decodeByteArray(
                AppConfig.getInstance().backImageBytes,
                0,
                AppConfig.getInstance().backImageBytes?.size ?:0
            )
            CoroutineScope(Dispatchers.IO).launch {
                backImageTask(backImg)
            }
        }



        // With NFC enabled, NfcActivity is next. Otherwise the routing below repeats
        // openNextActivity's choice, so a change to one route must be made in both places.
        if(SdkConfig.nfcEnabled)
        {
            val intent = Intent(app, NfcActivity::class.java)
            intent.putExtra(app.resources.getString(R.string.doc_key), cameraXLiveData.lastText.value)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            app.startActivity(intent)
            activity.finish()
        }
        else
        {
            cameraXLiveData.isFinished.value =  true

            AppConfig.getInstance().selectedDocument = cameraXLiveData.lastText.value

            if(SdkConfig.instructionEnabled && (SdkConfig.activeLivenessEnabled || SdkConfig.passiveLivenessEnabled)
                && !AppConfig.getInstance().isComplete) {

                val intent = Intent(app, LivenessInstructionActivity::class.java)
                intent.putExtra(
                    app.resources.getString(R.string.doc_key),
                    cameraXLiveData.lastText.value
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                app.startActivity(intent)
                activity.finish()

            }
            else{
                val intent = Intent(app, SkipNfcLiveNessActivity::class.java)
                intent.putExtra(
                    app.resources.getString(R.string.doc_key),
                    cameraXLiveData.lastText.value
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                app.startActivity(intent)
                activity.finish()
            }
        }

    }

    /**
     * Created on the first call and reused afterwards. Callers get the LiveData at once and
     * receive the provider when the future completes. The listener runs on the main executor,
     * which is why value can be set directly rather than posted.
     */
    private  var cameraProvider: MutableLiveData<ProcessCameraProvider>? = null
    fun getCameraProviderLiveData(): MutableLiveData<ProcessCameraProvider> {
        if (cameraProvider == null) {
            cameraProvider = MutableLiveData()
            val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> =
                ProcessCameraProvider.getInstance(app)
            cameraProviderFuture.addListener({
                try {
                    cameraProvider!!.value =  cameraProviderFuture.get()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }, ContextCompat.getMainExecutor(app))
        }
        return cameraProvider as MutableLiveData<ProcessCameraProvider>
    }

    /**
     * Removing the observer matters because observeForever keeps it registered on scanResult until
     * it is removed explicitly.
     */
    override fun onCleared() {
        super.onCleared()
        reset()
        cameraXLiveData.reset()
        scanDocumentViewModel.scanResult.removeObserver(fileKeyObserver)
    }


    private fun observeDocumentState() {
        scanDocumentViewModel.scanResult.observeForever(fileKeyObserver)
    }

    /**
     * Resets only flags and the AppConfig caches; lastText, status and processingText are left as
     * they are.
     */
    fun reset()
    {
        cameraXLiveData.apply {
            isScanning.value =  false; isReady.value =  false; faceDetected.value =  false
            // isFrontDetected and isLoading start as true; every other flag starts as false.
            isFrontDetected.value =  true; isLoading.value =  true; isSubmitting.value =  false
            isSuccess.value =  false; isFaceValid.value =  false; isFrontProcessing.value =  false; isManualEntry.value =  false
            isDone.value =  false; isRetryRequested.value =  false; isCancelRequested.value =  false;  isFinished.value =  false }

        with(AppConfig.getInstance())
        {
            // These byte arrays are what startVerification decodes, so a reset between capture and
            // startVerification leaves it nothing to decode.
            frontImageBytes=null;backImageBytes=null;cachedData=null;cachedResult=null;cachedDetails=null;isScanDone=false; isUploadDone=false; isCheckDone=false;
        }
    }

    /** Counts as a failed scan and moves on the way openNextActivity does. */
    fun onRetryLimitReached(activity: CameraXLiveActivity) {
        AppConfig.getInstance().ocrFailed = true
        AppConfig.getInstance().ocrMaxRetriesExceeded = true
        openNextActivity(activity)
    }

    /**
     * A null bitmap throws before saving. If saveToFile returns null, nothing is uploaded.
     * Otherwise the file is sent as the "file" form part with a multipart/form-data type, and a
     * null token throws.
     */
    fun uploadImage(bitmap: Bitmap?, artifactType: ArtifactType){
        val file: File? = AppConfig.getInstance().saveToFile(bitmap!!, app)
        var docPart: MultipartBody.Part? = null
        file?.let {
            val fileToUpload: File = file
            val requestFile: RequestBody = fileToUpload.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            docPart = MultipartBody.Part.createFormData("file", fileToUpload.name, requestFile)
        }
        // docPart is a local var written inside the lambda, so Kotlin cannot smart-cast it and the
        // !! is needed.
        if (docPart != null) {
            scanDocumentViewModel.uploadArtifact(
                SdkConfig.token!!, SdkConfig.configurationKey, docPart!!, artifactType.value)
        }
    }

}
