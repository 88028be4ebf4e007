package rentabex.verify.sdk

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.auth.AuthRequest
import app.scan.LocaleHelper
import app.scan.LocalePreferences
import app.scan.model.ApiError
import app.scan.model.ApiResult
import app.scan.model.ApiSuccess
import app.scan.model.LoadingState
import app.scan.model.LoggerFactory
import app.scan.model.SdkConfig
import app.scan.model.TagLogger
import app.scan2.HomeViewModel
import app.scan2.ScanDocumentViewModel
import app.scan2.ScanViewModel
import app.scan2.VerificationRetryTask
import app.scan2.artifactValidation
import app.scan2.fetchVerification
import app.theme.AppTheme
import kotlinx.coroutines.launch
import rentabex.verify.sdk.model.AuthCallback
import rentabex.verify.sdk.model.AuthResponse
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.ExtraData
import rentabex.verify.sdk.model.SDKStatus
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdk.ui.MainScreen
import rentabex.verify.sdkNew.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.mp.KoinPlatformTools

/**
 * The concrete implementation of the [VerifySDKManager] interface.
 *
 * This class handles the core logic of document verification, including SDK initialization,
 * verification flow management, and synchronization with Android ViewModel and LiveData.
 *
 * It uses **Koin** for dependency injection to manage **ViewModels** and **Context**.
 */
internal class VerifySDKManagerImpl : KoinComponent, VerifySDKManager {

    private val authViewModel: HomeViewModel by inject()
    /**
     * Resolved on first access rather than at construction, so Koin must already hold the
     * definition when initialize or verify first touches it. defaultLazyMode picks the platform's
     * lazy thread-safety mode.
     */
    private val verificationViewModel: ScanDocumentViewModel by lazy(
        KoinPlatformTools.defaultLazyMode(),
        VerificationViewModelProvider(this)
    )
    private val scanViewModel: ScanViewModel by lazy(
        KoinPlatformTools.defaultLazyMode(),
        ScanViewModelProvider(this)
    )
    private val context:Context by inject()
    private val logger: TagLogger = LoggerFactory.createLogger("VerifySDKManager")

    // Observers to watch ViewModel states.
    private var authObserver: Observer<ApiResult<*>?>? = null
    /**
     * Shared by verify and getVerificationResult. It holds only the most recently registered scan
     * observer, and that is the one the next initialize or getVerificationResult removes.
     */
    private var scanObserver: Observer<ScanDocumentResult?>? = null

    // The single callback instance for the application-wide listener.
    private var callback: VerifySDKCallback? = null

    /**
     * Sets the callback listener to receive SDK events.
     */
    override fun setCallback(callback: VerifySDKCallback?) {
        this.callback = callback
        logger.log("SDK callback listener has been ${if (callback != null) "set" else "cleared"}")
    }

    /**
     * A getter to retrieve the current callback instance.
     *
     * @return The currently set [VerifySDKCallback] instance, or null if not set.
     */
    override fun getCallback(): VerifySDKCallback? {
        logger.log("getCallback() called, callback is: ${if (callback != null) "set" else "null"}")
        return callback
    }

    /**
     * Initializes the SDK with the provided credentials and sets up observers for authentication results.
     *
     * The SDK state, local LiveData streams and observers are reset before initialization to ensure a
     * fresh state.
     */
    override fun initialize(
        sdkKey: String,
        sdkSecret: String,
        languageType: String,
        extraData: ExtraData?,
        callback: AuthCallback
    ) {
        // Reset all local variables and live data streams before starting a new initialization.
        SdkConfig.ocrEnabled = false
        SdkConfig.nfcEnabled = false
        SdkConfig.mrzEnabled = false
        SdkConfig.faceMatchEnabled = false
        SdkConfig.activeLivenessEnabled = false
        SdkConfig.passiveLivenessEnabled = false
        SdkConfig.documentType = DocumentType.OMAN_ID
        SdkConfig.instructionEnabled = false
        SdkConfig.skipNfcEnabled = false
        SdkConfig.maxRetries = null
        SdkConfig.token = null
        // Status goes back to NOT_INITIALIZED, so verify and getVerificationResult refuse to
        // proceed until a new authentication result changes it.
        SdkConfig.status = SDKStatus.NOT_INITIALIZED
        SdkConfig.extraData = null

        // Remove previous observers
        authObserver?.let { authViewModel.authResult.removeObserver(it) }
        // Observers must be detached before their references are nulled. Otherwise observeForever
        // would keep them attached with no way left to remove them.
        scanObserver?.let { verificationViewModel.scanResult.removeObserver(it) }
        authObserver = null
        scanObserver = null

        // Clearing the stored values means the observer registered below is not handed the
        // previous run's result. These assignments use setValue, so initialize must run on the
        // main thread.
        authViewModel.authResult.value = null
        verificationViewModel.scanResult.value = null
        verificationViewModel.resetArtifacts()
        scanViewModel.state.reset()

        logger.debug("VerifySDKManager instance and observers have been reset.")
        logger.debug("Starting initialization with SDK Keys")

        // Set up a new observer for the auth result, using the provided callback
        authObserver = Observer {
            handleAuthResult(callback, languageType, extraData, it)
        }
        // observeForever ignores lifecycles, so this observer stays attached until the next
        // initialize removes it.
        authViewModel.authResult.observeForever(authObserver!!)

        // Trigger the authentication process
        val viewModel = authViewModel
        val authRequest = AuthRequest(
            clientId = sdkKey,
            clientSecret = sdkSecret,
            null
        )
        // Blank credentials skip the network call. Either value set here reaches the observer
        // above, which is why that observer is registered first. handleAuthResult ignores
        // LoadingState.
        if (!authRequest.clientId.isBlank() && !authRequest.clientSecret.isBlank()) {
            viewModel.authResult.value = LoadingState()
            // authenticate runs asynchronously, so initialize returns before the AuthCallback is
            // invoked.
            viewModel.viewModelScope.launch {
                viewModel.authenticate(authRequest)
            }
        } else {
            viewModel.authResult.value = ApiError("SDK Key and Secret Key are required")
        }

        // Set the language based on the initialization parameter
        LocalePreferences(context).saveLocale(languageType)
        // The language is saved and applied whatever the authentication outcome.
        LocaleHelper.applyLocale(context, languageType) // Update the app's language
    }

    /**
     * Initiates the document scanning process by launching the main UI screen.
     *
     * It first validates the document type and the SDK's initialization status before proceeding.
     */
    override fun verify(
        documentType: DocumentType,
        callback: (ScanDocumentResult) -> Unit
    ) {
        // OTHER is rejected before the status check. The callback is invoked synchronously with an
        // empty verificationId.
        if (documentType == DocumentType.OTHER) {
            logger.log("Invalid document type: ${documentType.displayName}")
            val errorMessage = context.getString(R.string.invalid_document_type)
            callback.invoke(
                ScanDocumentResult.ScanDocumentResponse(
                    result = false,
                    errorMessage = errorMessage,
                    verificationId = ""
                )
            )
            return
        }
        // Check if the SDK is initialized before starting a scan
        if (SdkConfig.status == SDKStatus.INITIALIZED) {
            logger.log("scanDocument called with DocumentType: ${documentType.displayName}")

            // Set the document type needed for the scan
            SdkConfig.documentType = documentType

            // The previous verify's observer goes, so its callback is not called again
            scanObserver?.let { verificationViewModel.scanResult.removeObserver(it) }

            // Set up an observer to handle the scan result, passing the user's callback along
            scanObserver = Observer {
                handleScanResult(callback, it)
            }
            // This observer stays attached until initialize or getVerificationResult removes it
            // through scanObserver. Only ScanDocumentResponse values reach the callback; the
            // previous result is cleared first, as LiveData hands its latest value to a new observer.
            verificationViewModel.scanResult.value = null
            verificationViewModel.scanResult.observeForever(scanObserver!!)

            // Launch the main scanning activity
            val intent = Intent(context, MainScreen::class.java).apply {
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // Required for starting an activity from a non-activity context
            }
            context.startActivity(intent)
        } else {
            // SDK not initialized, return a failure result
            logger.log("Failed to initialize SDK")
            callback.invoke(
                ScanDocumentResult.ScanDocumentResponse(
                    result = false,
                    errorMessage = "Failed to initialize SDK",
                    verificationId = ""
                )
            )
        }
    }

    /**
     * Fetches the final results of a completed scan using the verification ID.
     */
    override fun getVerificationResult(verificationId: String, callback: (ScanDocumentResult) -> Unit) {
        // Remove the old observer to prevent multiple calls
        scanObserver?.let { verificationViewModel.scanResult.removeObserver(it) }
        logger.log("getScanResult called with verificationId: $verificationId")

        if (SdkConfig.status == SDKStatus.INITIALIZED) {
            // Assumes a token exists whenever the status is INITIALIZED. A null here throws
            // NullPointerException.
            val token = SdkConfig.token!!

            // Fetch the scan result using the verification ID. The previous result is cleared
            // first, since LiveData hands its latest value to a newly registered observer;
            // handleScanFetched ignores anything but GetScanResultResponse.
            val viewModel = verificationViewModel
            viewModel.scanResult.value = null
            viewModel.viewModelScope.launch(viewModel.dispatcher) {
                viewModel.fetchVerification(token, SdkConfig.configurationKey, verificationId)
            }

            // Observe the result and pass it to the user's callback
            scanObserver = Observer {
                handleScanFetched(callback, it)
            }
            verificationViewModel.scanResult.observeForever(scanObserver!!)
        } else {
            // No callback is invoked in this branch, so the caller receives nothing.
            logger.log("SDK not initialized")
        }
    }

    /**
     * Submits captured document data for verification, unless a submission is already running.
     */
    override fun submitVerification(verification: DocumentVerification) {
        val viewModel = verificationViewModel
        // Throws NullPointerException while SdkConfig.token is null, which initialize resets it
        // to.
        val token = SdkConfig.token!!
        val appKey = SdkConfig.configurationKey
        // Only one submission runs at a time. postValue can be called off the main thread.
        // handleScanResult acts only on ScanDocumentResponse, so verify's callback does not see
        // this Error.
        if (viewModel.isRetrying) {
            viewModel.logger.debug("Verification submission already in progress")
            val errorMessage = viewModel.application.getString(R.string.verification_in_progress)
            viewModel.scanResult.postValue(ScanDocumentResult.Error(errorMessage))
        } else {
            // Marked here, before the submission starts on the dispatcher, so a second call at once is refused
            viewModel.isRetrying = true
            viewModel.viewModelScope.launch(viewModel.dispatcher) {
                VerificationRetryTask(viewModel, token, appKey, verification)()
            }
        }
    }

    /**
     * Same token precondition as submitVerification, but with no in-progress check, so a report
     * can overlap a submission.
     */
    override fun failedArtifactsVerification(verification: DocumentVerification) {
        val viewModel = verificationViewModel
        val token = SdkConfig.token!!
        val appKey = SdkConfig.configurationKey
        viewModel.viewModelScope.launch(viewModel.dispatcher) {
            viewModel.artifactValidation(verification, token, appKey)
        }
    }

    /**
     * A private helper function to process the result from the authentication API call.
     * It updates the SDK's internal configuration and invokes the public callback.
     */
    private fun handleAuthResult(
        callback: AuthCallback,
        languageType: String,
        extraData: ExtraData?,
        result: ApiResult<*>?
    ) {
        // Null and LoadingState match neither branch and are ignored.
        if (result is ApiSuccess) {
            logger.log("SDK initialization successful: ${(result.data as AuthResponse?)?.message}")
            (result.data as AuthResponse?)?.data?.sdkConfig?.let { config ->
                val appTheme = AppTheme(
                    config.colorTheme.primaryColorCode,
                    config.colorTheme.secondaryColorCode,
                    config.colorTheme.backgroundColorCode
                )
                // Skipped when the response has no data or sdkConfig, which leaves the defaults
                // set in initialize. A null nfcMaximumRetries becomes 0.
                SdkConfig.initialize(
                    nfcEnabled = config.isNfcScanningEnabled,
                    faceMatchEnabled = config.isFaceMatchingEnabled,
                    activeLivenessCheckingEnabled = config.isActiveLivenessEnabled,
                    passiveLivenessCheckingEnabled = config.isPassiveLivenessEnabled,
                    ocrEnabled = config.isOcrEnabled,
                    mrzEnabled = config.isMrzEnabled,
                    instructionEnabled = config.showInstructions,
                    skipNfcEnabled = config.isNfcSkippable,
                    maxRetries = config.nfcMaximumRetries?:0,
                    appTheme = appTheme,
                    fontTheme = config.fontFamily.name,
                    extraData = extraData
                )
            }
            // The configuration is applied first, so a host may call verify from this callback.
            callback.initializeResponse(result = true, message = (result.data as AuthResponse?)?.message)
        } else if (result is ApiError) {
            logger.log("Initialization failed: ${result.message}")
            // Marking FAILED keeps verify and getVerificationResult from proceeding.
            SdkConfig.status = SDKStatus.FAILED
            callback.initializeResponse(result = false, message = result.message)
        }
    }

    /**
     * A private helper function to process the intermediate result from the document scan.
     * On failure it flags the scan state; on success it invokes the user's callback and marks the scan complete.
     */
    private fun handleScanResult(
        callback: (ScanDocumentResult) -> Unit,
        response: ScanDocumentResult?
    ) {
        // Error and GetScanResultResponse values are ignored here.
        if (response is ScanDocumentResult.ScanDocumentResponse) {
            // Check for scan document response and handle different cases
            if (!response.result) {
                // A failed scan only sets scanFailed, and the caller's callback is not invoked.
                scanViewModel.state.scanFailed.value = true
            } else {
                callback.invoke(response)
                scanViewModel.state.scanCompleted.value = true
            }
        }
    }

    /**
     * A private helper function to process the final result from fetching the scan.
     * It invokes the user's callback and removes the observer.
     */
    private fun handleScanFetched(
        callback: (ScanDocumentResult) -> Unit,
        response: ScanDocumentResult?
    ) {
        // The observer is removed before the callback runs, so each fetch reports once.
        if (response is ScanDocumentResult.GetScanResultResponse) {
            scanObserver?.let { observer ->
                verificationViewModel.scanResult.removeObserver(observer)
                scanObserver = null
            }
            callback.invoke(response)
        }
    }

    /**
     * Sets the environment for the SDK.
     */
    override fun setEnvironment(env: VerifySdkEnvironment) {
        SdkConfig.setEnvironment(env)
        SdkConfig.applyEnvironment(env)
        logger.log("Environment set to $env")
    }
}
