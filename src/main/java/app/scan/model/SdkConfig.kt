package app.scan.model

import app.theme.AppTheme
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.ExtraData
import rentabex.verify.sdk.model.SDKStatus
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdk.utils.KoinEnvironment
import rentabex.verify.sdkNew.R

/**
 * The SDK's configuration for the current session: the flags, theme and font the server returned
 * at initialize, the document being verified, the access token and the server environment.
 */
object SdkConfig {
    var nfcEnabled = false
    var faceMatchEnabled = false
    var activeLivenessEnabled = false
    var passiveLivenessEnabled = false
    var ocrEnabled = false
    var mrzEnabled = false
    var instructionEnabled = false
    var skipNfcEnabled = false
    /** Offline mode: MainScreen starts at the instruction screen instead of the document scan. */
    var offlineMode = false
    /** The NFC reads allowed before the chip step is skipped; null until the server gives one. */
    var maxRetries: Int? = null
    var appTheme = AppTheme("#1565C0", "#42A5F5", "#FFFFFF")
    var fontName: String? = null
    var extraData: ExtraData? = null

    var documentType = DocumentType.OMAN_ID
    var status = SDKStatus.NOT_INITIALIZED

    /** The access token every upload, submit and fetch sends; null until a login succeeds. */
    var token: String? = null
    /** The client key the SDK was initialized with, sent with the token. */
    var configurationKey = ""

    var environment = VerifySdkEnvironment.Production
        private set
    private var appliedBaseUrl: String? = null
    /** The server base URL in force, read from the string resources a host can override. */
    val baseUrl: String
        get() = appliedBaseUrl ?: urlOf(environment)

    /**
     * Applies the configuration the server returned at login; from then on the SDK counts as
     * initialized.
     */
    fun initialize(
        nfcEnabled: Boolean,
        faceMatchEnabled: Boolean,
        activeLivenessCheckingEnabled: Boolean,
        passiveLivenessCheckingEnabled: Boolean,
        ocrEnabled: Boolean,
        mrzEnabled: Boolean,
        instructionEnabled: Boolean,
        skipNfcEnabled: Boolean,
        maxRetries: Int,
        appTheme: AppTheme,
        fontTheme: String?,
        extraData: ExtraData?
    ) {
        this.nfcEnabled = nfcEnabled
        this.faceMatchEnabled = faceMatchEnabled
        this.activeLivenessEnabled = activeLivenessCheckingEnabled
        this.passiveLivenessEnabled = passiveLivenessCheckingEnabled
        this.ocrEnabled = ocrEnabled
        this.mrzEnabled = mrzEnabled
        this.instructionEnabled = instructionEnabled
        this.skipNfcEnabled = skipNfcEnabled
        this.maxRetries = maxRetries
        this.appTheme = appTheme
        this.fontName = fontTheme
        this.extraData = extraData
        status = SDKStatus.INITIALIZED
    }

    fun setEnvironment(env: VerifySdkEnvironment) {
        environment = env
    }

    /** Points the server calls at the base URL of [env]. */
    fun applyEnvironment(env: VerifySdkEnvironment) {
        appliedBaseUrl = urlOf(env)
    }

    private fun urlOf(env: VerifySdkEnvironment): String {
        val context = checkNotNull(KoinEnvironment.appContext)
        return context.getString(
            when (env) {
                VerifySdkEnvironment.Production -> R.string.base_url_production
                VerifySdkEnvironment.QA -> R.string.base_url_qa
                VerifySdkEnvironment.Staging -> R.string.base_url_staging
            }
        )
    }
}
