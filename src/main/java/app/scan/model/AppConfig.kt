package app.scan.model

/**
 * The state of one verification run, shared by the screens: what the scan and the chip read,
 * the uploaded artifacts' file keys, and which steps failed or were skipped.
 */
class AppConfig {

    // Artifacts: the file key the server answered for each uploaded image.
    private val artifactFiles = mutableMapOf<ArtifactType, String>()

    fun saveFileKey(fileKey: String, artifactType: String) {
        ArtifactType.of(artifactType)?.let { artifactFiles[it] = fileKey }
    }

    fun fileKey(type: ArtifactType): String? = artifactFiles[type]

    // Document scan
    var mrzLine1: String? = null
    var mrzLine2: String? = null
    var mrzLine3: String? = null
    // the documents read by barcode send their MRZ lines only once the third line is read (the Qatari ID has none)
    val mrzLine3Enabled get() = mrzLine3 != null
    var singleArtifactMode = false
    var barcodeValue: String? = null
    var barcodeFormat: String? = null
    var selectedDocument: String? = null
    var frontImageBytes: ByteArray? = null
    var backImageBytes: ByteArray? = null
    var frontBitmap: android.graphics.Bitmap? = null
        private set
    var cropFailed = false
    var isComplete = false
    var cachedData: Any? = null
    var cachedResult: Any? = null
    var cachedDetails: Any? = null
    var isScanDone = false
    var isUploadDone = false
    var isCheckDone = false
    var firstBarcode: String? = null
    var secondBarcode: String? = null
    val isBarcodeSaved get() = secondBarcode != null
    // fields read from the document (MRZ / card text)
    var documentNumber: String? = null
    var dateOfBirth: String? = null
    var expiryDate: String? = null
    var nationality: String? = null
    var fullName: String? = null
    // the UAE parser's names for the holder's name and the MRZ lines
    var primaryName: String? get() = fullName; set(value) { fullName = value }
    var rawLine1: String? get() = mrzLine1; set(value) { mrzLine1 = value }
    var rawLine2: String? get() = mrzLine2; set(value) { mrzLine2 = value }
    var rawLine3: String? get() = mrzLine3; set(value) { mrzLine3 = value }
    // the Saudi parser's name for the MRZ's third line, fillers kept
    var rawName: String? get() = mrzLine3; set(value) { mrzLine3 = value }
    var sex: String? = null
    var issuingCountry: String? = null
    var issuingState: String? = null
    var documentType: String? = null
    var documentTypeName: String? = null
    var optionalData: String? = null
    var personalNumber: String? = null
    // which card the text names (set by the parsers from the card's header)
    var omanIdDetected = false
    var kuwaitIdDetected = false
    var bahrainIdDetected = false
    var emiratesIdDetected = false
    var isQatarId = false
    var isIdCard: Boolean? = null
    var isResidentCard: Boolean? = null
    var isImageValid = true
    var isCardDetected = true
    var isFlashOn = true
    var mrzPending = false
    var identityPending = false
    var cardChecked = false
    var documentChecked = false

    // The parsers' type A is the Bahrain card (its back's labels name MANAMA and ICBHR, its line 1
    // holds the 9-digit CPR number) and type C the Oman card (its back's title is the Royal Oman Police).
    fun isTypeA() = bahrainIdDetected
    fun isTypeB() = kuwaitIdDetected
    fun isTypeC() = omanIdDetected
    fun isTypeD() = emiratesIdDetected

    /**
     * Documents read by their barcode as well as their text: the Saudi ID from its front's barcode on, the Qatari
     * ID once its front (header text, face) is captured, as only a captured front's face lets its barcode end the scan.
     */
    fun isIdScanMode() = SdkConfig.documentType == rentabex.verify.sdk.model.DocumentType.SAUDI_ID ||
        SdkConfig.documentType == rentabex.verify.sdk.model.DocumentType.QATARI_ID && frontImageBytes != null
    // The Saudi back's header names the card: a resident identity is read by its barcode, a national ID card by
    // its MRZ's three lines, then its barcode.
    fun isPassportMode() = isResidentCard == true
    fun isCardMode() = isIdCard == true
    fun getFirstValue() = mrzLine1
    fun getSecondValue() = mrzLine2
    fun getThirdValue() = mrzLine3
    fun saveFirstBarcode(value: String) { firstBarcode = value; barcodeValue = value }
    fun saveSecondBarcode(value: String) { secondBarcode = value; barcodeValue = value }
    fun onQrScanned(value: String) = saveSecondBarcode(value)
    fun onBarcodeScanned(value: String) = saveFirstBarcode(value)
    fun setFrontBitmap(bitmap: android.graphics.Bitmap) { frontBitmap = bitmap }

    fun resetScanState() { firstBarcode = null; secondBarcode = null; barcodeValue = null }
    fun resetCaptureState() { frontImageBytes = null; backImageBytes = null; frontBitmap = null }
    fun resetResultState() { mrzLine1 = null; mrzLine2 = null; mrzLine3 = null }
    fun resetRetryState() { cropFailed = false }

    /** Writes [bitmap] as a JPEG into the cache directory for upload; null when that fails. */
    fun saveToFile(bitmap: android.graphics.Bitmap, context: android.content.Context): java.io.File? = try {
        val file = java.io.File.createTempFile("scan_", ".jpg", context.cacheDir)
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        file
    } catch (e: Exception) {
        null
    }

    // NFC
    /** The device has no NFC, so the chip step could not run. */
    var nfcUnavailable = false
    /** The chip's data groups as read (raw bytes); null when not read. */
    var dg1: ByteArray? = null
    var dg2: ByteArray? = null
    var dg4: ByteArray? = null
    var dg6: ByteArray? = null
    var dg9: ByteArray? = null
    var dg10: ByteArray? = null
    var dg11: ByteArray? = null
    var dg12: ByteArray? = null
    var dg13: ByteArray? = null
    /** An e-passport chip's details, mapped for the verification; null until a passport was read. */
    var verificationRequest: VerificationRequest? = null

    /** A date as MRZ (YYMMDD) or card (YYYYMMDD) digits, as yyyy-MM-dd; null for anything else. */
    fun toIsoDate(date: String): String? {
        val digits = date.trim()
        if (!digits.all { it.isDigit() }) return null
        return when (digits.length) {
            8 -> "${digits.substring(0, 4)}-${digits.substring(4, 6)}-${digits.substring(6, 8)}"
            6 -> {
                val yy = digits.substring(0, 2).toInt()
                val century = if (yy > java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) % 100 + 20) 1900 else 2000
                "${century + yy}-${digits.substring(2, 4)}-${digits.substring(4, 6)}"
            }
            else -> null
        }
    }

    /** Blank or only MRZ fillers. */
    fun isEmptyValue(value: String) = value.isBlank() || value.all { it == '<' }

    // Liveness
    var livenessThreshold = 0f
    /** The liveness screen's captures (JPEG bytes) and its engine score (0..100); null/0 until taken. */
    var activeLivenessImage: ByteArray? = null
    var passiveLivenessImage: ByteArray? = null
    var livenessScore = 0

    // Submission
    /** An enabled liveness check ended without its image, so the check counts as failed. */
    fun onActiveLivenessImageMissing() { livenessFailed = true }
    fun onPassiveLivenessImageMissing() { livenessFailed = true }
    /** Set when the liveness screen is opened for a check that has no image yet. */
    var activeLivenessPending = false
    var passiveLivenessPending = false

    // Device details sent in the verification's metadata
    fun getDeviceType(): String = "Android"
    fun getDeviceVersion(): String = android.os.Build.VERSION.RELEASE ?: ""
    fun getDeviceModel(): String = android.os.Build.MODEL ?: ""
    fun getDeviceId(context: android.content.Context): String? =
        android.provider.Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID)
    fun getAppVersion(): String = try {
        val context = rentabex.verify.sdk.utils.KoinEnvironment.appContext!!
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    // Failures, skips and retry limits
    var ocrFailed = false
    var nfcFailed = false
    var livenessFailed = false
    // no face found on the document (the face crop's cropFailed), as the submission checks name it
    var faceDetectionFailed: Boolean get() = cropFailed; set(value) { cropFailed = value }
    var nfcSkipped = false
    var livenessSkipped = false
    var ocrMaxRetriesExceeded = false
    var nfcMaxRetriesExceeded = false
    var passiveLivenessMaxRetriesExceeded = false
    var activeLivenessMaxRetriesExceeded = false

    fun hasError() = ocrFailed || nfcFailed || livenessFailed || faceDetectionFailed

    /** Starts a new run: everything above goes back to its initial value. */
    fun reset() {
        instance = AppConfig()
    }

    companion object {
        @JvmField
        var instance: AppConfig? = null

        @JvmField
        val configProvider = ConfigProvider()

        @JvmStatic
        fun getInstance(): AppConfig = configProvider.getInstance()
    }
}
