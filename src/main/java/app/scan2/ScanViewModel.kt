/*
 * Coordinates a document verification flow: it listens to the document scanner's results, records
 * skip and liveness choices in the shared VerificationState, and assembles a final
 * DocumentVerification. Scan results arrive through a forever observer. They either save uploaded
 * file keys into the AppConfig singleton or mark the flow complete on error. runVerification first
 * refreshes the required artifacts. Then, on an IO coroutine, it hands the joined MRZ lines to a
 * MetaDataBuilder along with a closure that builds the scan, NFC, liveness, barcode, artifact and
 * status parts and passes the result to a callback. Every part reflects what the SdkConfig and
 * AppConfig singletons hold at the moment that closure runs.
 */
package app.scan2

import android.app.Application
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.passport.MetaDataBuilder
import app.passport.NfcDataMapper
import app.scan.model.AppConfig
import app.scan.model.ArtifactType
import app.scan.model.SdkConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rentabex.verify.sdk.model.Artifacts
import rentabex.verify.sdk.model.Barcode
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.Liveness
import rentabex.verify.sdk.model.MainData
import rentabex.verify.sdk.model.MetaDataModel
import rentabex.verify.sdk.model.NFC
import rentabex.verify.sdk.model.Scan
import rentabex.verify.sdk.model.ScanDocumentResult

/**
 * The mapper serves two purposes: it holds the verificationState whose isComplete flag ends the
 * flow, and it builds NFC data for the Oman ID. scanDocumentViewModel is the source of scan
 * results and required artifacts.
 */
class ScanViewModel(
    val state: VerificationState,
    private val skipLiveNessRepository: NfcDataMapper,
    val context: Application,
    private val scanDocumentViewModel: ScanDocumentViewModel
) : ViewModel() {
    /**
     * Kept so onCleared can detach it, because observeForever is not bound to any lifecycle and
     * would otherwise keep receiving results after this ViewModel is cleared.
     */
    private var resultObserver: Observer<ScanDocumentResult?>? = null

    /**
     * Registering at construction means file keys are captured from the first scan result onward.
     */
    init {
       observeScanResults()
    }

    fun getScanDocumentViewModel(): ScanDocumentViewModel {
        return scanDocumentViewModel
    }

    /**
     * Recomputes which artifacts the scanner still needs, so the next capture is driven by the
     * current configuration and failure flags.
     */
    fun retryScan() {
        scanDocumentViewModel.updateRequiredArtifacts()
    }

    /**
     * Ends the flow directly by setting the completion flag, without running any liveness step.
     */
    fun skipLiveness() {
        skipLiveNessRepository.verificationState.isComplete.value = true
    }

    /**
     * Results built here are submitted to the SDK through VerificationSubmitter rather than
     * returned to the caller.
     */
    fun startVerification(latitude: Double, longitude: Double) {
        val callback = VerificationSubmitter(this)
        runVerification(latitude, longitude, callback)
    }

    /**
     * The shared state is reset before the observer is detached, so later users of the same
     * VerificationState start clean.
     */
    override fun onCleared() {
        super.onCleared()
        // Reset states when the ViewModel is cleared
        state.reset()
        resultObserver?.let { scanDocumentViewModel.scanResult.removeObserver(it) }
    }

    /**
     * When skip is true, the front side is marked captured and one branch is chosen. For example,
     * with no recorded error and only active liveness enabled, isActive becomes true and the
     * liveness step follows. With an error already recorded, or with both liveness modes off, the
     * flow is marked complete instead. When skip is false, only isMrzValid is cleared.
     */
    fun handleSkipToggle(skip: Boolean) {
        state.isMrzValid.value = skip
        if (!skip) {
            state.isMrzValid.value = false
        } else {
            state.isFrontCaptured.value = true

            //check if they have already had an error then auto call the scan complete
            val config = AppConfig.getInstance()
            if (config.hasError()) {
                skipLiveNessRepository.verificationState.isComplete.value = true
            }else {
                if(!SdkConfig.activeLivenessEnabled && !SdkConfig.passiveLivenessEnabled){
                    skipLiveNessRepository.verificationState.isComplete.value = true
                }else {
                    state.isActive.value = true
                }
            }

        }
    }

    /**
     * Saved file keys are looked up by artifact type in runVerification's Artifacts. Any error
     * result ends the flow through the completion flag.
     */
    fun observeScanResults() {
        scanDocumentViewModel.scanResult.observeForever(Observer<ScanDocumentResult?> { result ->
            if (result is ScanDocumentResult.FileKeyResult) {
                val appConfig = AppConfig.getInstance()
                appConfig.saveFileKey(result.fileKey, result.artifactType)
            }
            if (result is ScanDocumentResult.Error){
                skipLiveNessRepository.verificationState.isComplete.value = true
            }
        }.also { resultObserver = it })
    }



    fun runVerification(
        latitude: Double,
        longitude: Double,
        callback: VerificationCallback
    ) {
        // Combined with the four retry flags to decide the status, so a run only succeeds if this
        // stays true and no retry limit was exceeded.
        var canVerify = true
        // the required set follows the configuration and failure flags this run ends with
        scanDocumentViewModel.updateRequiredArtifacts()

        // First get the document type
        val documentType = SdkConfig.documentType

        // Runs only when invoked with the built metadata. The DocumentVerification type it sends
        // is the enum ordinal plus one, so the first DocumentType constant is sent as 1.
        val scannedDataReady: (MetaDataModel) -> Unit =  { metaData ->
            val appConfig = AppConfig.getInstance()
            val nfcRequired = SdkConfig.nfcEnabled && !appConfig.nfcSkipped
            val scan = if (!SdkConfig.ocrEnabled && !SdkConfig.mrzEnabled) {
                // Used when neither OCR nor MRZ is enabled, so no MRZ lines are read at all.
                Scan() // blank scan
            } else {
                if (
                    SdkConfig.ocrEnabled
                    || SdkConfig.mrzEnabled
                    || appConfig.singleArtifactMode
                ) {
                    // In single-artifact mode only the documents read by barcode read MRZ lines;
                    // other types build a scan from an empty line list.
                    if (!appConfig.singleArtifactMode || appConfig.isIdScanMode()) {
                        val mrzLines = when (documentType) {
                            DocumentType.INTERNATIONAL_PASSPORT -> listOfNotNull(appConfig.mrzLine1, appConfig.mrzLine2)
                                .takeIf { it.isNotEmpty() }

                            // The documents read by barcode send MRZ lines only when the third
                            // line is enabled; otherwise they get a blank Scan.
                            DocumentType.QATARI_ID, DocumentType.SAUDI_ID -> if (appConfig.mrzLine3Enabled) listOfNotNull(
                                appConfig.mrzLine1,
                                appConfig.mrzLine2,
                                appConfig.mrzLine3
                            ).takeIf { it.isNotEmpty() } else null

                            else -> listOfNotNull(
                                appConfig.mrzLine1,
                                appConfig.mrzLine2,
                                appConfig.mrzLine3
                            ).takeIf { it.isNotEmpty() }
                        }
                        // A null line list skips buildScan here and becomes a blank Scan() below.
                        mrzLines?.let { NfcDataMapper.buildScan(it) }
                    } else {
                        // Reached in single-artifact mode for types that are not in ID scan mode.
                        NfcDataMapper.buildScan(emptyList())
                    }
                } else {
                    null
                }.let {
                    if (it == null) Scan() else it
                }
            }

             val nfcResult = if (nfcRequired && SdkConfig.nfcEnabled) {
            // nfcRequired already includes nfcEnabled. Only the Oman ID and the passport build NFC
            // data; every other type, and any null result, falls back to NFC().
            when (documentType) {
                // A null result from buildNfc is replaced by NFC() through the trailing elvis.
                DocumentType.OMAN_ID -> {
                    skipLiveNessRepository.buildNfc()
                }
                 DocumentType.INTERNATIONAL_PASSPORT -> {
                    // Each !! throws when its field is null, and so does get(0) on an empty list.
                    // Any such exception is caught below, so a passport missing issuing authority,
                    // names, dates, sex or nationality sends an empty NFC().
                    try {
                        val request = appConfig.verificationRequest!!
                        val person = request.scannedDocument
                        val detail = request.personDetails
                        val documentDetails = request.documentDetails

                        // The type name sent comes from the request's own document type, not from
                        // SdkConfig.documentType.
                        val documentTypeName = request.documentType.getDisplayName()

                        // Build NFC
                        NFC(
                            issuingAuthority = documentDetails.issuingAuthority!!,
                            firstName = person.givenNames!!,
                            dateOfExpiry = person.expiryDate!!,
                            dateOfBirth = person.dateOfBirth!!,
                            gender = person.sex!!,
                            lastName = person.surname!!,
                            nationality = person.nationality!!,
                            placeOfBirth = detail.placeOfBirth?.get(0) ?: "",
                            permanentAddress = detail.permanentAddress?.get(0) ?: "",
                            telephone = detail.telephone ?: "",
                            nameOfHolder = detail.nameOfHolder ?: "",
                            dateOfIssue = documentDetails.dateOfIssue!!,

                            documentType = documentTypeName,
                            documentNumber = person.documentNumber ?: "",
                        )
                    } catch (e: Exception) {
                        // Returning null here falls through to NFC() via the elvis on the whole
                        // expression.
                        e.printStackTrace()
                        null
                    }
                }
                else -> null
            }

        } else {
            // Reached when NFC is disabled or was skipped in AppConfig.
            NFC()
        } ?: NFC()


            val activeLiveness = state.isActive.value
            val livenessData = if (
                !(SdkConfig.passiveLivenessEnabled
                        || SdkConfig.activeLivenessEnabled)
            ) {
                // Sent when no liveness mode is enabled, whatever isActive holds.
                Liveness()
            } else if (activeLiveness == true) {
                // The threshold is the string form of the configured liveness score, so a score of
                // 0.8 is sent as "0.8".
                val threshold = appConfig.livenessScore.toString()
                // The threshold is sent only when passive liveness is on; active liveness alone
                // sends "0".
                val livenessData = if (SdkConfig.activeLivenessEnabled && SdkConfig.passiveLivenessEnabled) {
                    // Both enabled - use threshold value
                    Liveness(
                        activeLivenessPass = true,
                        passiveLivenessPass = true,
                        livenessThreshold = threshold
                    )
                } else if (SdkConfig.activeLivenessEnabled) {
                    // Only active enabled
                    Liveness(
                        activeLivenessPass = true,
                        passiveLivenessPass = false,
                        livenessThreshold = "0"
                    )
                } else if (SdkConfig.passiveLivenessEnabled) {
                    // Only passive enabled
                    Liveness(
                        activeLivenessPass = false,
                        passiveLivenessPass = true,
                        livenessThreshold = threshold
                    )
                } else {
                    Liveness()
                }
                livenessData
            } else {
                // Reached when isActive is false or null, so liveness enabled but never started
                // sends an empty Liveness.
                Liveness()
            }

            val mainData = MainData(
                scan = scan,
                nfc = nfcResult,
                liveness = livenessData,
                barcode = Barcode(
                    value = appConfig.barcodeValue,
                    format = appConfig.barcodeFormat
                )
            )


            val artifacts = Artifacts(
                backSideImage = appConfig.fileKey(ArtifactType.BACKSIDE_IMAGE) ?: "",
                frontSideImage = appConfig.fileKey(ArtifactType.FRONTSIDE_IMAGE) ?: "",
                ocrFaceImage = appConfig.fileKey(ArtifactType.OCR_FACE_IMAGE) ?: "",
                nfcFaceImage = appConfig.fileKey(ArtifactType.NFC_IMAGE) ?: "",
                activeLivenessImage = appConfig.fileKey(ArtifactType.ACTIVE_LIVENESS_IMAGE) ?: "",
                passiveLiveNessImage = appConfig.fileKey(ArtifactType.PASSIVE_LIVENESS_IMAGE) ?: ""
            )

            val isError = appConfig.hasError()
            val errorList = mutableListOf<String>()

            if (appConfig.ocrMaxRetriesExceeded) {
                // Only the first exceeded limit is reported, checked in the order OCR, NFC,
                // passive, active. For example, if both the NFC and passive limits are exceeded,
                // the note is "NFC_MAX_RETRIES".
                errorList.add("OCR_MAX_RETRIES")
            } else if (appConfig.nfcMaxRetriesExceeded) {
                errorList.add("NFC_MAX_RETRIES")
            } else if (appConfig.passiveLivenessMaxRetriesExceeded) {
                errorList.add("PASSIVE_LIVENESS_MAX_RETRIES")
            } else if (appConfig.activeLivenessMaxRetriesExceeded) {
                errorList.add("ACTIVE_LIVENESS_MAX_RETRIES")
            }

            if (errorList.isEmpty() && isError) {
                // Added only when no retry limit was hit. In that case the status is 1 as long as
                // canVerify holds, and the note is then cleared to null, so a general error alone
                // is not sent.
                errorList.add("GENERAL_ERROR")
            }

            val errorString = errorList.joinToString(",")



            val verificationStatus = if (!appConfig.ocrMaxRetriesExceeded
                && !appConfig.nfcMaxRetriesExceeded
                && !appConfig.activeLivenessMaxRetriesExceeded
                && !appConfig.passiveLivenessMaxRetriesExceeded
                && canVerify
            ) {
                1 // success
            } else {
                // Status 2 keeps the comma-joined error string as the status note.
                2 // failed
            }

            // Clear error string if verification was successful
            val finalErrorString = if (verificationStatus == 1) null else errorString

            val verificationResult = DocumentVerification(
                metaDataModel = metaData,
                type = documentType.ordinal + 1,
                data = mainData,
                artifacts = artifacts,
                status = verificationStatus,
                statusNote = finalErrorString // pass null or a string
            )

            callback.onVerificationComplete(verificationResult)
        }

        // The builder receives the coordinates, the mapper and the scannedDataReady closure.
        // Nothing in that closure runs until it is invoked with a MetaDataModel.
        val appConfig = AppConfig.getInstance()
        val saveCallback = MetaDataBuilder(latitude, longitude, skipLiveNessRepository, scannedDataReady)

        // Launched on IO, so runVerification returns at once and the result reaches the callback
        // later.
        CoroutineScope(Dispatchers.IO).launch {
            savePreferences(appConfig, saveCallback)
        }
    }

    /**
     * Hands the metadata builder the scanned MRZ lines (joined by newlines) and the raw chip
     * JSON, which no reader keeps, so it is sent empty.
     */
    private fun savePreferences(appConfig: AppConfig, saveCallback: (String, String) -> Unit) {
        val mrz = listOfNotNull(appConfig.mrzLine1, appConfig.mrzLine2, appConfig.mrzLine3).joinToString("\n")
        saveCallback(mrz, "")
    }
}
