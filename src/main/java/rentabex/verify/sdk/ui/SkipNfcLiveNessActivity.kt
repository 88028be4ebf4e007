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
import core.AppState
import app.core.OperationType
import app.core.RetryConfig
import app.core.RetryHelper
import app.core.SdkConfig
import app.data.ScanViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.ui.theme.AppTextView
import rentabex.verify.sdkNew.R
import theme.parse
import app.ui.DecodeImageCoroutine
import app.ui.DecodePassiveImageCoroutine
import app.ui.KoinScopeGetter
import app.ui.LivenessImageHandler
import app.ui.LocationStarter
import app.ui.ObserverAdapter
import ui.SkipBackHandler
import ui.SkipCompleteHandler
import ui.SkipErrorHandler
import app.ui.SkipFlagHandler
import app.ui.SkipLaunchHandler
import app.ui.SkipLivenessLaunchHandler
import app.ui.SkipLivenessResultHandler
import ui.SkipStartHandler
import ui.SkipStateHandler
import ui.StartLivenessCoroutine
import ui.ViewModelCreator
import app.db.AndroidContextHolder
import util.ScreenFlagManager

class SkipNfcLiveNessActivity : BaseActivity() {
    private lateinit var binding: ActivityBinding

    private val dimenHelper: AndroidContextHolder by lazy(KoinScopeGetter(this))

    private val viewModelHolder: ScanViewModel by lazy(ViewModelCreator(this))

    /**
     * The retry config is read once, when the activity is constructed.
     */
    private val locationRequester: RetryConfig = RetryHelper.getRetryConfig(OperationType.LOCATION_REQUEST)

    private var retryCount = 0
    private var isStarted = false
    private var startTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val root = layoutInflater.inflate(R.layout.activity_skip_nfc, null, false)

        // Each required view is looked up explicitly; a missing ID fails fast with its resource
        // name in the message.
        val imgLoader =
            ViewBindings.findChildViewById<ImageView>(root, R.id.img_loader)
                ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.img_loader)}")
        val imgTest12 =
            ViewBindings.findChildViewById<ImageView>(root, R.id.img_test12)
                ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.img_test12)}")
        val imgTest123 =
            ViewBindings.findChildViewById<ImageView>(root, R.id.img_test123)
                ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.img_test123)}")
        val linearLayout2 =
            ViewBindings.findChildViewById<LinearLayout>(root, R.id.lyt_main_skip_nfc)
                ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.lyt_main_skip_nfc)}")
        val linearLayout3 = ViewBindings.findChildViewById<LinearLayout>(root, R.id.lyt_yesy_image)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.lyt_yesy_image)}")
        val retryButton =
            ViewBindings.findChildViewById<Button>(root, R.id.retryButton)
                ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.retryButton)}")

        val validatingText = ViewBindings.findChildViewById<AppTextView>(root, R.id.txt_validating)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.txt_validating)}")

        // The layout root must be a RelativeLayout, or this cast throws ClassCastException.
        binding = ActivityBinding(
            root as RelativeLayout,
            imgLoader,
            imgTest12,
            imgTest123,
            linearLayout2,
            retryButton,
            validatingText
        )

        setContentView(binding.root)
        styleViews()

        // The document extra is optional, and a null value is ignored.
        if (intent.hasExtra(getString(R.string.doc_key))) {
            intent.getStringExtra(getString(R.string.doc_key))?.let {
                viewModelHolder.livenessData.setDocument(it)
            }
        }

        with(viewModelHolder.livenessData) {
            resultLiveData.observe(
                this@SkipNfcLiveNessActivity,
                ObserverAdapter(SkipLivenessResultHandler(this@SkipNfcLiveNessActivity))
            )
            launchLiveData.observe(
                this@SkipNfcLiveNessActivity,
                ObserverAdapter(SkipLivenessLaunchHandler(this@SkipNfcLiveNessActivity))
            )
            flagLiveData.observe(
                this@SkipNfcLiveNessActivity,
                ObserverAdapter(SkipFlagHandler(this@SkipNfcLiveNessActivity))
            )

            launchStatusLiveData.observe(
                this@SkipNfcLiveNessActivity,
                ObserverAdapter(SkipLaunchHandler(this@SkipNfcLiveNessActivity))
            )
            startLiveData.observe(
                this@SkipNfcLiveNessActivity,
                ObserverAdapter(SkipStartHandler(this@SkipNfcLiveNessActivity))
            )
            errorLiveData.observe(
                this@SkipNfcLiveNessActivity,
                ObserverAdapter(SkipErrorHandler(this@SkipNfcLiveNessActivity))
            )
            stateLiveData.observe(
                this@SkipNfcLiveNessActivity,
                ObserverAdapter(SkipStateHandler)
            )
            completeLiveData.observe(
                this@SkipNfcLiveNessActivity,
                ObserverAdapter(SkipCompleteHandler(this@SkipNfcLiveNessActivity))
            )
        }

        viewModelHolder.setLivenessEnabled(livenessEnabled)
        onBackPressedDispatcher.addCallback(
            this,
            onBackPressed = SkipBackHandler(this)
        )
    }

    override fun resumeCheck() {
        // Only an explicit false re-enables liveness; a value that was never set (null) leaves it
        // alone.
        if (viewModelHolder.livenessData.enabledLiveData.value == false) {
            viewModelHolder.setLivenessEnabled(livenessEnabled)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The screen flag is released even when updateWindowState never applied it, and the
        // liveness data is cleared with it.
        ScreenFlagManager.release(this)
        viewModelHolder.livenessData.clear()
        retryCount = 0
        isStarted = false
        startTime = 0L
    }

    /**
     * Registered as a property initializer so registration happens before the activity reaches
     * STARTED, which the Activity Result API requires.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            when (it.resultCode) {
                Activity.RESULT_OK -> {
                    // A pending result means a captured image is waiting, so it is handled on the
                    // IO dispatcher instead of marking steps complete.
                    if (AppState.instance.pendingResult != null) {
                        CoroutineScope(Dispatchers.IO).launch(
                            block = LivenessImageHandler(this@SkipNfcLiveNessActivity, null)
                        )
                    } else {
                        // Only the steps enabled in SdkConfig are marked done. With both disabled
                        // no flag is set, but the reset and refresh still run.
                        if (SdkConfig.livenessEnabled && SdkConfig.locationEnabled) {
                            AppState.instance.livenessCompleted = true
                            AppState.instance.locationCompleted = true
                        } else if (SdkConfig.livenessEnabled) {
                            AppState.instance.livenessCompleted = true
                        } else if (SdkConfig.locationEnabled) {
                            AppState.instance.locationCompleted = true
                        }
                        viewModelHolder.scanViewModel.reset()
                        viewModelHolder.repository.refresh()
                    }
                }

                Activity.RESULT_CANCELED -> {
                    // A cancel caused by the SDK's own cancel or stop state counts as completing
                    // the enabled steps. Any other cancel exits the flow.
                    if (AppState.instance.cancelled || AppState.instance.stopped) {
                        if (SdkConfig.livenessEnabled && SdkConfig.locationEnabled) {
                            AppState.instance.livenessCompleted = true
                            AppState.instance.locationCompleted = true
                        } else if (SdkConfig.livenessEnabled) {
                            AppState.instance.livenessCompleted = true
                        } else if (SdkConfig.locationEnabled) {
                            AppState.instance.locationCompleted = true
                        }
                        viewModelHolder.scanViewModel.reset()
                        viewModelHolder.repository.refresh()
                    } else {
                        // With no callback set, the exit is not reported, but the activity still
                        // finishes.
                        VerifySDKManager.instance.callback?.onSDKExit(
                            VerifySDKExitStep.LivenessCancelled
                        )
                        finish()
                    }
                }
            }
        }

    private fun updateWindowState(skip: Boolean) {
        // When skip is true the current window flag is left unchanged.
        if (skip) return
        // The flag is cleared rather than applied once the activity is finishing or destroyed.
        val shouldApplyFlag = !isFinishing && !isDestroyed
        ScreenFlagManager.update(this@SkipNfcLiveNessActivity, shouldApplyFlag)
    }

    private suspend fun processBytes(bytes: ByteArray): String {
        return withContext(
            Dispatchers.IO,
            DecodeImageCoroutine(this@SkipNfcLiveNessActivity, bytes, null)
        )
    }

    private suspend fun encodeBytes(bytes: ByteArray): String {
        return withContext(
            Dispatchers.IO,
            DecodePassiveImageCoroutine(this@SkipNfcLiveNessActivity, bytes, null)
        )
    }

    // Downscales to fit within 1024x1024, recycling the original when a copy is made.
    private fun scaleBitmap(bitmap: Bitmap): Bitmap {
        val maxWidth = 1024
        val maxHeight = 1024

        // A bitmap already within bounds is returned as the same instance and is never recycled
        // here.
        if (bitmap.width <= maxWidth && bitmap.height <= maxHeight) {
            return bitmap
        }

        // The smaller ratio keeps the aspect ratio with both sides inside the bound. For 2048x1536
        // the ratios are 0.5 and 0.667, so the result is 1024x768. toInt truncates, so a side can
        // land a pixel under 1024.
        val scale = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        val scaled = Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * scale).toInt(),
            (bitmap.height * scale).toInt(),
            true
        )

        // createScaledBitmap can return the input itself when the target size equals the source,
        // so recycling is skipped then; otherwise the returned bitmap would already be recycled.
        if (bitmap != scaled) {
            bitmap.recycle()
        }

        return scaled
    }

    private fun styleViews() {
        // The helper is attached before any dimension is read from it.
        dimenHelper.attach(this)
        val params = binding.imgLoader.layoutParams
        params.width = dimenHelper.widthDp(24)
        params.height = dimenHelper.heightDp(24)
        binding.imgLoader.layoutParams = params
        binding.imgLoader.setColorFilter(SdkConfig.appTheme.iconColor.parse())

        // The cast requires txt_validating to sit directly inside a LinearLayout.
        val textParams = binding.validatingText.layoutParams as LinearLayout.LayoutParams
        textParams.setMargins(0, dimenHelper.marginTopDp(32), 0, 0)
        binding.validatingText.layoutParams = textParams
        binding.validatingText.setTextColor("#000000".parse())
        // The helper's size is already in pixels, so COMPLEX_UNIT_PX avoids scaling it a second
        // time.
        binding.validatingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenHelper.textSizeSp(20).toFloat())
        val animation = AnimationUtils.loadAnimation(this@SkipNfcLiveNessActivity, R.anim.rotate)
        // fillAfter keeps the loader at its final rotation when the animation ends.
        animation.fillAfter = true
        binding.imgLoader.startAnimation(animation)
        binding.mainLayout.setBackgroundColor(SdkConfig.appTheme.backgroundColor.parse())
    }

    private suspend fun notifyOnMain() {
        withContext(Dispatchers.Main, LocationStarter(this@SkipNfcLiveNessActivity, null))
    }

    private suspend fun startLiveness() {
        // Setting the flag before the first suspension means a second call while this one is
        // switching threads returns at once, so liveness starts at most once per instance until
        // onDestroy resets it.
        if (isStarted) return
        isStarted = true

        withContext(Dispatchers.Main, StartLivenessCoroutine(this@SkipNfcLiveNessActivity, null))

        // Location starts only after the liveness start has run on the main thread.
        notifyOnMain()
    }
}
