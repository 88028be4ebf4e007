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
    var mrzLine3Enabled = false
    var singleArtifactMode = false
    var barcodeValue: String? = null
    var barcodeFormat: String? = null

    // NFC
    /** The device has no NFC, so the chip step could not run. */
    var nfcUnavailable = false

    // Liveness
    var livenessThreshold = 0f

    // Failures, skips and retry limits
    var ocrFailed = false
    var nfcFailed = false
    var livenessFailed = false
    var faceDetectionFailed = false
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
