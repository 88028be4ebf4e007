/*
 * Shows a spinning loader and validating text while the liveness step runs, and subscribes to
 * ScanViewModel's LiveData with handler objects that each receive this activity. onCreate builds
 * the view binding by hand, styles the views, copies a document extra into AppConfig, subscribes
 * the observers, starts a permission request that reports back through onLocation, and calls
 * handleSkipToggle(true). The liveness screen's result comes back through resultLauncher. If a
 * stored image exists, the images are uploaded on an IO coroutine through HandleLivenessImage;
 * otherwise flags are set in AppConfig and the view model moves on. Internal members expose image
 * loading, uploading, scaling and the location steps to code outside the class.
 */
package rentabex.verify.sdk.ui

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewbinding.ViewBindings
import ui.ActivityBinding
import app.core.OperationType
import app.core.RetryConfig
import app.core.RetryHelper
import app.liveness.ui.ActiveLivenessImageRotator
import app.liveness.ui.ArtifactUploadJob
import app.liveness.ui.HandleLivenessImage
import app.liveness.ui.NoOpStringHandler
import app.liveness.ui.PassiveImageDecoder
import app.liveness.ui.RemoveUploadObserverOnError
import app.liveness.ui.SkipNfcValidationHandler
import app.liveness.ui.UploadResultObserver
import app.liveness.ui.ValidatingStateDisplay
import app.scan.PermissionHelper
import app.scan.model.AddressSelectionListener
import app.scan.model.AppConfig
import app.scan.model.ArtifactType
import app.scan.model.PermissionResultHandler
import app.scan.model.SdkConfig
import app.scan2.ScanViewModel
import app.theme.ColorParser
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.ScanViewModelProvider
import rentabex.verify.sdk.ui.theme.AppTextView
import rentabex.verify.sdkNew.R
import app.ui.KoinScopeGetter
import app.ui.LocationStarter
import app.ui.ObserverAdapter
import app.verify.tasks.BackPressHandler
import app.ui.SkipFlagHandler
import app.ui.SkipLaunchHandler
import app.ui.SkipLivenessLaunchHandler
import app.ui.SkipLivenessResultHandler
import app.scan.SystemBarStyler
import util.ScreenFlagManager

class SkipNfcLiveNessActivity : BaseActivity(), AddressSelectionListener {
    /**
     * Assigned in onCreate before styleViews reads it; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var binding: ActivityBinding

    private val dimenHelper: SystemBarStyler by lazy(KoinScopeGetter(this))

    internal val viewModel: ScanViewModel by lazy(ScanViewModelProvider(this))

    /**
     * Read once when the activity is constructed; retryLimit re-reads maxRetries from this same
     * object on every access.
     */
    private val locationRetryConfig: RetryConfig = RetryHelper.getRetryConfig(OperationType.LOCATION_REQUEST)
    internal val retryLimit: Int get() = locationRetryConfig.maxRetries

    /**
     * retryCount, isStarted and startTime are cleared in onDestroy; isStarted keeps startLiveness
     * to one run until then.
     */
    internal var retryCount = 0
    internal var isStarted = false
    private var startTime = 0L
    internal var livenessCompleted = false

    /** The location asked for when the screen opens, kept for the submission after the liveness uploads. */
    private var cachedLocation: Triple<Double, Double, String>? = null
    /**
     * Set true just before the permission request in onCreate and cleared only by onLocation, so
     * it stays true if no location ever arrives.
     */
    private var earlyRequestInFlight = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val root = layoutInflater.inflate(R.layout.activity_skip_nfc, null, false)

        // Each lookup throws NullPointerException naming the missing id through getResourceName,
        // so a layout lacking any of these seven views fails at once in onCreate.
        val imgLoader =
            ViewBindings.findChildViewById<ImageView>(root, R.id.img_loader)
                ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.img_loader)}")
        val imgTest12 =
            ViewBindings.findChildViewById<ImageView>(root, R.id.img_test12)
                ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.img_test12)}")
        val imgTest123 =
            ViewBindings.findChildViewById<ImageView>(root, R.id.img_test123)
                ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.img_test123)}")
        val mainLayout =
            ViewBindings.findChildViewById<LinearLayout>(root, R.id.lyt_main_skip_nfc)
                ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.lyt_main_skip_nfc)}")
        val imageLayout = ViewBindings.findChildViewById<LinearLayout>(root, R.id.lyt_yesy_image)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.lyt_yesy_image)}")
        val retryButton =
            ViewBindings.findChildViewById<Button>(root, R.id.retryButton)
                ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.retryButton)}")

        val validatingText = ViewBindings.findChildViewById<AppTextView>(root, R.id.txt_validating)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.txt_validating)}")

        // The cast assumes the layout's root is a RelativeLayout; any other root type throws
        // ClassCastException here.
        binding = ActivityBinding(
            root as RelativeLayout,
            imgLoader,
            imgTest12,
            imgTest123,
            mainLayout,
            retryButton,
            validatingText
        )

        setContentView(binding.root)
        // Runs only after binding is assigned, since it reads binding fields.
        styleViews()

        // The key comes from a string resource; a null value leaves the earlier selectedDocument
        // in the AppConfig singleton unchanged.
        if (intent.hasExtra(getString(R.string.doc_key))) {
            intent.getStringExtra(getString(R.string.doc_key))?.let {
                AppConfig.getInstance().selectedDocument = it
            }
        }

        // Every observer uses this activity as its LifecycleOwner, so LiveData delivers values
        // only while it is at least started and drops the observers on destroy.
        with(viewModel.state) {
            // The manager marks the verification's outcome here once the host's callback got it.
            scanCompleted.observe(
                this@SkipNfcLiveNessActivity,
                ObserverAdapter(SkipLivenessResultHandler(this@SkipNfcLiveNessActivity))
            )
            isActive.observe(
                this@SkipNfcLiveNessActivity,
                ObserverAdapter(SkipLivenessLaunchHandler(this@SkipNfcLiveNessActivity))
            )
            isFrontCaptured.observe(
                this@SkipNfcLiveNessActivity,
                ObserverAdapter(SkipFlagHandler(this@SkipNfcLiveNessActivity))
            )

            isComplete.observe(
                this@SkipNfcLiveNessActivity,
                ObserverAdapter(SkipLaunchHandler(this@SkipNfcLiveNessActivity))
            )
            scanFailed.observe(
                this@SkipNfcLiveNessActivity,
                ObserverAdapter(SkipNfcValidationHandler(this@SkipNfcLiveNessActivity))
            )
            statusText.observe(
                this@SkipNfcLiveNessActivity,
                ObserverAdapter(NoOpStringHandler)
            )
        }

        // The location is asked for now, so it is at hand when the liveness uploads are done.
        earlyRequestInFlight = true
        // The flag is set before the request so that an onLocation call made during the request
        // clears it and is not overwritten afterwards.
        PermissionHelper.requestPermissions(this, PermissionResultHandler(this, this))

        viewModel.handleSkipToggle(true)
        onBackPressedDispatcher.addCallback(
            this,
            onBackPressed = BackPressHandler(this)
        )
    }

    override fun onResume() {
        super.onResume()
        // Comparing with false skips both true and a value not yet set, so the toggle repeats only
        // after isMrzValid was explicitly set to false.
        if (viewModel.state.isMrzValid.value == false) {
            viewModel.handleSkipToggle(true)
        }
    }

    override fun onLocation(address: String, latitude: Double, longitude: Double) {
        // Stored as latitude, longitude, address, which reverses the parameter order; readers of
        // getCachedLocation must take first, second and third in that order.
        cachedLocation = Triple(latitude, longitude, address)
        earlyRequestInFlight = false
    }

    internal fun getCachedLocation(): Triple<Double, Double, String>? = cachedLocation

    internal fun isEarlyRequestInFlight(): Boolean = earlyRequestInFlight

    override fun onDestroy() {
        super.onDestroy()
        ScreenFlagManager.release(this)
        // onDestroy also runs on a configuration change such as rotation, so the state is reset
        // then too.
        viewModel.state.reset()
        retryCount = 0
        isStarted = false
        startTime = 0L
    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity is started,
     * as the Activity Result API requires. Result codes other than OK and CANCELED match no branch
     * and do nothing.
     */
    internal val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            when (it.resultCode) {
                Activity.RESULT_OK -> {
                    val config = AppConfig.getInstance()
                    // Either image alone takes the upload path. Under supervisorScope, a failing
                    // child coroutine does not cancel its siblings.
                    if (config.activeLivenessImage != null || config.passiveLivenessImage != null) {
                        CoroutineScope(Dispatchers.IO).launch {
                            // a failed upload throws from awaitAll into HandleLivenessImage's catch
                            supervisorScope { HandleLivenessImage(this@SkipNfcLiveNessActivity).invoke(this) }
                        }
                    } else {
                        // Only the steps enabled in SdkConfig are marked done. With both disabled
                        // no flag is set, but the refresh and the next step still run.
                        if (SdkConfig.activeLivenessEnabled && SdkConfig.passiveLivenessEnabled) {
                            config.activeLivenessMaxRetriesExceeded = true
                            config.passiveLivenessMaxRetriesExceeded = true
                        } else if (SdkConfig.activeLivenessEnabled) {
                            config.activeLivenessMaxRetriesExceeded = true
                        } else if (SdkConfig.passiveLivenessEnabled) {
                            config.passiveLivenessMaxRetriesExceeded = true
                        }
                        // retryScan comes before skipLiveness, here and on the cancel path below.
                        viewModel.retryScan()
                        viewModel.skipLiveness()
                    }
                }

                Activity.RESULT_CANCELED -> {
                    val config = AppConfig.getInstance()
                    // A cancel after either max-retries flag was set continues like a finished
                    // step. Without a flag, the host is told LivenessCancelled and the activity
                    // finishes. The finish still happens when no callback is registered.
                    if (config.activeLivenessMaxRetriesExceeded || config.passiveLivenessMaxRetriesExceeded) {
                        viewModel.retryScan()
                        viewModel.skipLiveness()
                    } else {
                        VerifySDKManager.instance.callback?.onSDKExit(
                            VerifySDKExitStep.LivenessCancelled
                        )
                        finish()
                    }
                }
            }
        }

    internal fun updateWindowState(skip: Boolean) {
        // With skip true the screen flag is left untouched. Otherwise a finishing or destroyed
        // activity passes false, so the flag is applied only while the activity is alive.
        if (skip) return
        val shouldApplyFlag = !isFinishing && !isDestroyed
        ScreenFlagManager.update(this@SkipNfcLiveNessActivity, shouldApplyFlag)
    }

    internal suspend fun loadActiveLivenessImage(): Bitmap {
        // Both loaders move the work to Dispatchers.IO, so a caller on the main thread suspends
        // instead of blocking while the bitmap is produced.
        return withContext(Dispatchers.IO) {
            ActiveLivenessImageRotator(this@SkipNfcLiveNessActivity).rotate()
        }
    }

    internal suspend fun loadPassiveLivenessImage(): Bitmap {
        return withContext(Dispatchers.IO) {
            PassiveImageDecoder(this@SkipNfcLiveNessActivity)()
        }
    }

    /**
     * Uploads [bitmap] as [artifactType] and returns once its file key arrived on the shared
     * ScanDocumentViewModel; an upload error is thrown. LiveData is observed on the main thread.
     */
    internal suspend fun uploadAndAwait(bitmap: Bitmap, artifactType: ArtifactType) {
        withContext(Dispatchers.Main) {
            suspendCancellableCoroutine<Unit> { cont ->
                val observer = UploadResultObserver(artifactType, this@SkipNfcLiveNessActivity, Ref.BooleanRef(), cont)
                // The cancellation handler is attached before execute starts the upload, so a
                // cancel at any later point hands this same observer to
                // RemoveUploadObserverOnError.
                cont.invokeOnCancellation(RemoveUploadObserverOnError(this@SkipNfcLiveNessActivity, observer))
                ArtifactUploadJob(this@SkipNfcLiveNessActivity, observer, bitmap, artifactType).execute()
            }
        }
    }

    // Downscales to fit within 1024x1024, recycling the original when a copy is made.
    internal fun scaleBitmap(bitmap: Bitmap): Bitmap {
        val maxWidth = 1024
        val maxHeight = 1024

        // Example: a 1000x900 bitmap comes back as the same instance, unscaled.
        if (bitmap.width <= maxWidth && bitmap.height <= maxHeight) {
            return bitmap
        }

        // The smaller ratio keeps the aspect ratio and both sides within bounds. Example:
        // 4000x3000 gives min(0.256, 0.341) = 0.256, so 1024x768. toInt truncates, never rounding
        // a side up past 1024.
        val scale = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        val scaled = Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * scale).toInt(),
            (bitmap.height * scale).toInt(),
            true
        )

        // createScaledBitmap can return its input unchanged, so the input is recycled only when a
        // distinct copy exists. After scaling, callers must not touch the bitmap they passed in.
        if (bitmap != scaled) {
            bitmap.recycle()
        }

        return scaled
    }

    internal fun styleViews() {
        val params = binding.imgLoader.layoutParams
        // Sizes and margins go through dimenHelper. The text size is then set with
        // COMPLEX_UNIT_PX, so the value from spToPx is not scaled a second time.
        params.width = dimenHelper.dpToPx(24)
        params.height = dimenHelper.dpToPx(24)
        binding.imgLoader.layoutParams = params
        binding.imgLoader.setColorFilter(SdkConfig.appTheme.primaryColorInt)

        // The cast requires the text view's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        val textParams = binding.validatingText.layoutParams as LinearLayout.LayoutParams
        textParams.setMargins(0, dimenHelper.dpToPx(32), 0, 0)
        binding.validatingText.layoutParams = textParams
        binding.validatingText.setTextColor(ColorParser.parseColorOrDefault("#000000"))
        binding.validatingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenHelper.spToPx(20).toFloat())
        val animation = AnimationUtils.loadAnimation(this@SkipNfcLiveNessActivity, R.anim.rotate)
        // fillAfter keeps the last frame's transformation after the animation ends.
        animation.fillAfter = true
        binding.imgLoader.startAnimation(animation)
        binding.mainLayout.setBackgroundColor(SdkConfig.appTheme.backgroundColorInt)
    }

    internal suspend fun requestLocationOnMain() {
        // The caller can be on any dispatcher; it suspends until start() has returned on the main
        // thread.
        withContext(Dispatchers.Main) { LocationStarter(this@SkipNfcLiveNessActivity).start() }
    }

    /** Asks for the location again; the listener submits the verification with it. */
    internal fun onFallbackLocation(retry: Boolean) {
        // With retry false nothing happens, and no retry counter is changed here.
        if (retry) LocationStarter(this).start()
    }

    internal suspend fun startLiveness() {
        // A second call returns before any work, so it shows nothing and asks for no location. The
        // validating display is shown before the location request starts.
        if (isStarted) return
        isStarted = true

        withContext(Dispatchers.Main) { ValidatingStateDisplay(this@SkipNfcLiveNessActivity).show() }

        requestLocationOnMain()
    }
}
