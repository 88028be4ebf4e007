/*
 * Runs a face liveness check: it asks for the camera permission, loads a FaceEngine, and binds
 * CameraX preview and image analysis for the front camera. Each analysed frame is turned into NV21
 * and handed to a LivenessFrameProcessor on a single "detection" thread. In the passive phase,
 * handlePassiveFrame counts frames and then takes a still picture. In the active phase,
 * handleFrame runs ML Kit face detection and checkAllActionsDone steps through the actions in a
 * fixed order until a final picture is taken and the score is stored in AppConfig. Shared flags
 * gate each step: captureStarted, captureComplete, activePhase and imageCount, along with whether
 * the fail screen is showing.
 */
package rentabex.verify.sdk.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.graphics.drawable.ColorDrawable
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.Surface
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.addCallback
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import databinding.DialogBackBinding
import databinding.LiveNessBinding
import face.DetectionResult
import face.FaceEngine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import app.ui.CaptureCallback
import app.liveness.ui.FaceCheckHandler
import app.liveness.ui.LiveNessBackPressHandler
import app.liveness.ui.LivenessFrameProcessor
import app.liveness.ui.LivenessAction
import app.liveness.ui.LivenessCountDownTimer
import app.ui.PassiveCaptureCallback
import app.liveness.ui.PreviewSizeListener
import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import rentabex.verify.sdkNew.R
import org.koin.android.ext.android.inject
import app.scan.LivenessLayoutStyler
import app.scan.SystemBarStyler
import app.theme.ColorParser
import app.theme.FontResolver
import app.theme.TypefaceWeight
import java.io.ByteArrayOutputStream
import java.nio.ReadOnlyBufferException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs on the main thread, except onFrameAvailable (camera executor) and the frame processors
 * (detection thread); UI changes reached from those go through runOnUiThread.
 */
internal class LiveNessActivity : BaseActivity() {

    internal lateinit var binding: LiveNessBinding
    private lateinit var liveNessLayout: LivenessLayoutStyler

    /**
     * Shown on the retry screen as maxRetries - retryCount; it starts at 1, so the first failure
     * shows 2 retries left.
     */
    internal var retryCount: Int = 1
    internal var cameraReady = false
    /**
     * Set only by beginCapture; until then analysed frames are closed at once and
     * pauseScanAnimation and resumeScanAnimation do nothing.
     */
    internal var captureStarted: Boolean = false
    private val requiredFrames = 7
    private var activePhase = false
    /**
     * Length of each LivenessCountDownTimer started on retry or when the active phase begins.
     */
    internal val countdownMillis = 15000L
    /**
     * Once true, onFrame stops launching frame processing and checkAllActionsDone no longer starts
     * a capture; it is set by takeImage and at the end of a passive-only run.
     */
    private var captureComplete = false

    /**
     * Per-action pass flags; checkAllActionsDone walks them in a fixed order, and onRetryClick
     * replaces the map with all flags false.
     */
    internal var actionResults = mutableMapOf(
        LivenessAction.FACE_CHECK to false,
        LivenessAction.TURN_HEAD_LEFT to false,
        LivenessAction.TURN_HEAD_RIGHT to false,
        LivenessAction.BLINK to false,
        LivenessAction.SMILE to false,
    )
    internal val maxRetries = 3
    internal lateinit var result: DetectionResult
    private lateinit var faceDetector: FaceDetector

    /**
     * False when loadModels failed or threw; onFrame then closes frames without processing them.
     */
    private var engineInitialized = false
    /**
     * Frames seen in the current phase; it gates passive completion at 10 and the active detection
     * warm-up at 10 or more.
     */
    private var imageCount = 0
    /**
     * Minimum size for the stream sizes scanned in setupCamera.
     */
    internal val targetWidth = 640
    internal val targetHeight = 480
    internal val ratioThreshold = 0.915f

    /**
     * True once the passive phase has taken its picture, and set up front in active-only mode.
     */
    internal var passiveCompleted = false
    internal var engine: FaceEngine? = null
    /**
     * One thread, so frame processors run one at a time in launch order; it is closed in
     * onDestroy.
     */
    private val detectionDispatcher = newSingleThreadContext("detection")

    /**
     * The last camera frame passed to onFrame; onRetryClick closes it, since frames are left open
     * while the fail screen is visible.
     */
    private var latestImage: ImageProxy? = null
    private lateinit var cameraExecutor: ExecutorService

    private var cameraSelector: CameraSelector? = null
    internal var cameraProvider: ProcessCameraProvider? = null
    private val scaler by inject<SystemBarStyler>()

    /**
     * Multipliers used by scaleRect; they start at 0 and nothing in this class assigns them.
     */
    internal var scaleX: Float = 0f
    internal var scaleY: Float = 0f
    /**
     * Size of the cover view, read in setupCamera when it is already laid out.
     */
    internal var coverWidth = 0
    internal var coverHeight = 0

    /**
     * The action whose prompt is shown; NONE when both modes are on and the passive phase runs, or
     * once every action passed.
     */
    internal var currentAction: LivenessAction = LivenessAction.NONE

    internal var isProcessingFrame = false
    /** The rotation of the frame being analysed, handed to the engine. */
    internal var orientation = 0
    /**
     * The inverse of captureComplete, exposed to code outside this class.
     */
    internal val isCaptureAllowed get() = !captureComplete

    // The last analysed frame (NV21): what a capture without a camera is taken from.
    private var lastFrame: ByteArray? = null
    private var lastFrameWidth = 0
    private var lastFrameHeight = 0

    companion object {
        /**
         * Requested in onCreate with request code 1, which onRequestPermissionsResult checks.
         */
        val PERMISSIONS = arrayOf(android.Manifest.permission.CAMERA)
    }

    /**
     * Registers a LiveNessBackPressHandler on the back dispatcher with this activity as lifecycle
     * owner; each call adds another callback, and init registers one too.
     */
    fun onBackButtonClick(view: View?) {
        this@LiveNessActivity.onBackPressedDispatcher.addCallback(
            this@LiveNessActivity,
            onBackPressed = LiveNessBackPressHandler(this)
        )
    }

    /**
     * Set as the header back image's click listener after onBackButtonClick, so the later listener
     * replaces the earlier one and a tap opens the leave dialog.
     */
    private fun onStartClick(view: View?) {
        showBackDialog()
    }

    /**
     * From here on, onFrameAvailable passes frames to onFrame; the start card is hidden, the
     * preview is shown and the overlay background becomes transparent.
     */
    private fun beginCapture(view: View?) {
        captureStarted = true
        binding.cardPressDesc.visibility = View.GONE
        binding.cardStartDesc.visibility = View.GONE
        binding.lytStartRecording.visibility = View.INVISIBLE
        binding.preview.visibility = View.VISIBLE
        binding.overlayMainLayout.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.transparent))
    }


    /**
     * Takes the final picture of the active check: it drops preview and analysis and binds only
     * ImageCapture, so no further analysis frames arrive.
     */
    private fun takeImage() {
        binding.txtTakeSelfie.text = getString(R.string.face_smile)
        binding.coverView.applyColor(SdkConfig.appTheme.primaryColorInt)
        val imageCapture =
            ImageCapture.Builder().setTargetRotation(Surface.ROTATION_0).build()
        // Set before binding so that any frame still in flight stops launching processing in
        // onFrame.
        captureComplete = true
        try {
            cameraProvider?.let { provider ->
                provider.unbindAll()
                provider.bindToLifecycle(
                    this@LiveNessActivity,
                    cameraSelector!!,
                    imageCapture
                )
                // The JPEG result goes to CaptureCallback on the main executor.
                imageCapture.takePicture(
                    ContextCompat.getMainExecutor(this),
                    CaptureCallback(this)
                )
            } ?: run {
                logger.log("takeImage: Camera provider is null")
                // Without a camera the image is taken from the last analysed frame.
                lastFrameJpeg()?.let { CaptureCallback(this).onImageSaved(it); return }
                // Reached only when there is no provider and no frame was analysed yet, so nothing
                // can be captured.
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        } catch (e: Exception) {
            // Covers failures from binding, such as cameraSelector still being null, and ends the
            // activity as cancelled.
            logger.log("takeImage: Exception in takeImage: $e")
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Resets the active check after a failure: it goes back to FACE_CHECK with all flags cleared,
     * but imageCount and activePhase keep their values.
     */
    private fun onRetryClick(view: View?) {
        binding.livenessAnimation.visibility = View.VISIBLE
        // Raises the count that showRetryScreen subtracts from maxRetries.
        retryCount++
        currentAction = LivenessAction.FACE_CHECK

        showAction(currentAction)

        actionResults = mutableMapOf(
            LivenessAction.FACE_CHECK to false,
            LivenessAction.TURN_HEAD_LEFT to false,
            LivenessAction.TURN_HEAD_RIGHT to false,
            LivenessAction.BLINK to false,
            LivenessAction.SMILE to false,
        )
        binding.cardStartDesc.visibility = View.GONE
        binding.lyoutScanFail.visibility = View.GONE
        // Releases the frame kept open while the fail screen was visible, so CameraX can deliver
        // new analysis frames.
        latestImage?.close()
        countdownTimer?.cancel()
        // Cancels first, so only one countdown runs at a time.
        countdownTimer = LivenessCountDownTimer(this, countdownMillis).start()
    }

    internal var countdownTimer: CountDownTimer? = null

    /**
     * Same cancel-then-start as onRetryClick, used when passive hands over to active.
     */
    private fun restartCountdown() {
        countdownTimer?.cancel()
        countdownTimer = LivenessCountDownTimer(this, countdownMillis).start()
    }

    // ------------ Camera ------------
    private fun startCameraDelayed() {
        // Rebuilds preview and analysis from scratch and binds them once the provider future
        // completes.
        setupCamera()
    }

    /**
     * Takes the passive phase's picture the same way as takeImage, but it does not set
     * captureComplete and does not finish on failure.
     */
    private fun takePassiveImage() {
        val imageCapture =
            ImageCapture.Builder()
                .setTargetRotation(Surface.ROTATION_0)
                .build()

        try {
            // After this binding only ImageCapture is active, so analysis frames stop until
            // setupCamera binds preview and analysis again.
            cameraProvider?.let { provider ->
                provider.unbindAll()

                provider.bindToLifecycle(
                    this@LiveNessActivity,
                    cameraSelector!!,
                    imageCapture
                )

                imageCapture.takePicture(
                    ContextCompat.getMainExecutor(this),
                    PassiveCaptureCallback(this)
                )
            } ?: run {
                logger.log("takePassiveLivenessImage: Camera provider is null")
                lastFrameJpeg()?.let { PassiveCaptureCallback(this).onImageSaved(it) }
            }
        } catch (e: Exception) {
            logger.log("takePassiveLivenessImage: Error in takePassiveLivenessImage: $e")
            // A failed passive capture rebinds preview and analysis on the main thread. A missing
            // provider takes the image from the last analysed frame.
            runOnUiThread {
                startCameraDelayed()
            }
        }
    }

    /**
     * Sets the animation and prompt text for one action; showAction calls it on the UI thread.
     */
    private fun updateActionUi(action: LivenessAction) {
        val anim = binding.livenessAnimation
        when (action) {
            LivenessAction.FACE_CHECK -> {
                // Both branches load and play the same animation. With passive on and active
                // off it plays hidden.
                if (SdkConfig.activeLivenessEnabled || !SdkConfig.passiveLivenessEnabled) {
                    anim.setAnimation(R.raw.face_point)
                    binding.txtTakeSelfie.text = getString(R.string.face_scanning)
                    anim.playAnimation()
                } else {
                    anim.visibility = View.GONE
                    anim.setAnimation(R.raw.face_point)
                    binding.txtTakeSelfie.text = getString(R.string.face_scanning)
                    anim.playAnimation()
                }
            }

            LivenessAction.TURN_HEAD_LEFT -> {
                anim.visibility = View.VISIBLE
                anim.setAnimation(R.raw.turn_head_left)
                binding.txtTakeSelfie.text = getString(R.string.liveness_turn_left)
                anim.playAnimation()
            }

            LivenessAction.TURN_HEAD_RIGHT -> {
                anim.visibility = View.VISIBLE
                anim.setAnimation(R.raw.turn_head_right)
                binding.txtTakeSelfie.text = getString(R.string.liveness_turn_right)
                anim.playAnimation()
            }

            // BLINK and SMILE show only text; their animation view is hidden.
            LivenessAction.BLINK -> {
                anim.visibility = View.GONE
                binding.txtTakeSelfie.text = getString(R.string.liveness_blink)
            }

            LivenessAction.SMILE -> {
                anim.visibility = View.GONE
                binding.txtTakeSelfie.text = getString(R.string.liveness_smile)
            }

            // NONE hides the animation and leaves the prompt text as it was.
            LivenessAction.NONE -> {
                anim.visibility = View.GONE
            }
        }
    }

    /**
     * Called when the face box leaves the oval: it shows the scanning prompt in the theme color
     * and freezes the animation.
     */
    private fun pauseScanAnimation() {
        if (!captureStarted) return

        // invalidate makes the cover view redraw with the new overlay color.
        binding.coverView.overlayColor = ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor)
        binding.coverView.invalidate()
        binding.txtTakeSelfie.text = getString(R.string.face_scanning)
        binding.livenessAnimation.pauseAnimation()
    }

    /**
     * The counterpart to pauseScanAnimation for when the face is back inside the oval.
     */
    private fun resumeScanAnimation() {
        if (!captureStarted) return

        // Restores the prompt for currentAction only when the active check is on. Passive-only resets
        // the scanning text, and the overlay color is left as set by pauseScanAnimation.
        if (SdkConfig.activeLivenessEnabled) {
            when (currentAction) {
                LivenessAction.FACE_CHECK -> binding.txtTakeSelfie.text =
                    getString(R.string.face_scanning)

                LivenessAction.TURN_HEAD_LEFT -> binding.txtTakeSelfie.text =
                    getString(R.string.liveness_turn_left)

                LivenessAction.TURN_HEAD_RIGHT -> binding.txtTakeSelfie.text =
                    getString(R.string.liveness_turn_right)

                LivenessAction.BLINK -> binding.txtTakeSelfie.text =
                    getString(R.string.liveness_blink)

                LivenessAction.SMILE -> binding.txtTakeSelfie.text =
                    getString(R.string.liveness_smile)

                LivenessAction.NONE -> binding.txtTakeSelfie.text =
                    getString(R.string.face_scanning)
            }
            binding.livenessAnimation.resumeAnimation()
        } else if (SdkConfig.passiveLivenessEnabled) {
            binding.txtTakeSelfie.text = getString(R.string.face_scanning)
        }
    }

    /**
     * CameraX analyser callback on cameraExecutor.
     */
    private fun onFrameAvailable(imageProxy: ImageProxy) {
        // While the fail screen is not GONE, the frame is neither closed nor recorded here.
        if (binding.lyoutScanFail.visibility != View.GONE) {
            return
        }

        // Before the user presses start, frames are dropped at once so the camera keeps
        // delivering.
        if (!captureStarted) {
            imageProxy.close()
            return
        }

        // Kept so onRetryClick can close it if it is still open when the fail screen appears.
        latestImage = imageProxy
        // Converts the YUV planes into one NV21 array for the engine and for lastFrameJpeg.
        val nv21 = yuvToNv21(imageProxy)
        onFrame(nv21, imageProxy.width, imageProxy.height, imageProxy.imageInfo.rotationDegrees, imageProxy)
    }

    /**
     * Where each analysed frame (NV21) goes on. Also the way in for frames handed over without
     * CameraX (imageProxy null), e.g. from a test where no camera delivers any.
     */
    internal fun onFrame(nv21: ByteArray, width: Int, height: Int, rotation: Int, imageProxy: ImageProxy? = null) {
        // Frames without a proxy skip onFrameAvailable, so its start and fail-screen checks are
        // repeated here.
        if (imageProxy == null && (!captureStarted || binding.lyoutScanFail.visibility != View.GONE)) return
        // Stored before the gate below, so the last frame is kept even once capture is complete.
        lastFrame = nv21
        lastFrameWidth = width
        lastFrameHeight = height
        orientation = rotation
        // The frame is processed only while no fail screen is showing and no final capture has
        // begun.
        if (binding.lyoutScanFail.visibility == View.GONE && !this.captureComplete) {
            if (engineInitialized) {
                // The launch returns at once; processing happens on the detection thread, which
                // also owns closing the proxy from here on.
                GlobalScope.launch(detectionDispatcher) {
                    LivenessFrameProcessor(this@LiveNessActivity, nv21, imageProxy).process()
                }
            } else {
                // Without a working engine, frames are closed straight away so analysis keeps
                // flowing.
                if (binding.lyoutScanFail.visibility != View.VISIBLE) {
                    imageProxy?.close()
                }
            }
        }
    }

    /** The last analysed frame (NV21 to RGB) as JPEG bytes, or null when none was analysed. */
    private fun lastFrameJpeg(): ByteArray? {
        // Converts the stored NV21 frame back to RGB pixel by pixel and compresses it to JPEG at
        // quality 90.
        val frame = lastFrame ?: return null
        val w = lastFrameWidth
        val h = lastFrameHeight
        // Y for pixel i is byte i; the frame is w*h luma bytes followed by interleaved V,U pairs,
        // one pair per 2x2 block.
        val pixels = IntArray(w * h) { i ->
            val y = frame[i].toInt() and 0xff
            // Row i/w halved gives the chroma row, each w bytes long, and column i%w halved times
            // 2 gives the pair; for w=640 and i=1282 (row 2, col 2) this is 307200+640+2.
            val vu = w * h + (i / w / 2) * w + (i % w / 2) * 2
            // In NV21, V comes first in each pair and U follows; both are centred by subtracting
            // 128.
            val v = (frame[vu].toInt() and 0xff) - 128
            val u = (frame[vu + 1].toInt() and 0xff) - 128
            // YUV-to-RGB with the 1.402, 0.344, 0.714 and 1.772 factors, each channel clamped to
            // 0..255.
            Color.rgb(
                (y + 1.402f * v).toInt().coerceIn(0, 255),
                (y - 0.344f * u - 0.714f * v).toInt().coerceIn(0, 255),
                (y + 1.772f * u).toInt().coerceIn(0, 255)
            )
        }
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
            .compress(Bitmap.CompressFormat.JPEG, 90, out)
        return out.toByteArray()
    }

    /**
     * Runs on the main executor once the provider future completes, so get() returns without
     * waiting.
     */
    private fun bindCameraUseCases(
        cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
        preview: Preview,
        imageAnalyzer: ImageAnalysis
    ) {
        try {
            // If get() throws, the method returns and the previous cameraProvider value stays.
            this.cameraProvider = cameraProviderFuture.get()
            // Clears any use cases bound earlier, such as ImageCapture from a capture, before
            // preview and analysis are bound.
            this.cameraProvider?.unbindAll()
        } catch (e: Exception) {
            return
        }

        try {
            // cameraSelector is set in setupCamera before this listener is added.
            this.cameraProvider?.let { provider ->
                provider.bindToLifecycle(
                    this@LiveNessActivity,
                    cameraSelector!!,
                    preview,
                    imageAnalyzer
                )
            }
        } catch (e: Exception) {
            // binding failures are ignored
        }
    }

    /**
     * Builds the leave-or-continue dialog with sizes converted by the injected styler from dp and
     * sp to pixels.
     */
    fun showBackDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogBackBinding.inflate(dialog.layoutInflater).also {
            dialog.setContentView(it.root)
            it.dialogHeader.layoutParams = (it.dialogHeader.layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(
                    scaler.dpToPx(16),
                    scaler.dpToPx(16),
                    scaler.dpToPx(16),
                    0
                )
            }
            it.cardConfirmation.layoutParams = it.cardConfirmation.layoutParams.apply {
                width = scaler.dpToPx(280)
            }
            it.cardConfirmation.radius = scaler.dpToPx(14).toFloat()
            // Sizes are given in COMPLEX_UNIT_PX because spToPx has already converted them.
            it.dialogHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.spToPx(18).toFloat())
            it.dialogSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.spToPx(14).toFloat())
            it.btnNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.spToPx(16).toFloat())
            it.btnYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.spToPx(16).toFloat())
            it.dialogSubtitle.layoutParams = (it.dialogSubtitle.layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(
                    scaler.dpToPx(16), scaler.dpToPx(16), scaler.dpToPx(16),
                    scaler.dpToPx(16)
                )
            }
            val buttonVerticalMargin =
                scaler.dpToPx(12)
            it.btnNo.layoutParams = (it.btnNo.layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(0, buttonVerticalMargin, 0, buttonVerticalMargin)
            }
            it.btnYes.layoutParams = (it.btnYes.layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(
                    scaler.dpToPx(24),
                    buttonVerticalMargin,
                    scaler.dpToPx(16),
                    buttonVerticalMargin
                )
            }
            it.dialogHeader.typeface =
                FontResolver.loadTypeface(applicationContext, TypefaceWeight.MEDIUM)
            it.dialogSubtitle.typeface =
                FontResolver.loadTypeface(applicationContext, TypefaceWeight.REGULAR)
            it.dialogHeader.text = getString(R.string.liveness_back_dialog_header)
            it.dialogSubtitle.text = getString(R.string.liveness_back_dialog_title)
            it.btnNo.text = getString(R.string.liveness_back_dialog_cotionue)
            it.btnYes.text = getString(R.string.liveness_back_dialog_leave)
            it.btnYes.setOnClickListener { view -> onLeaveClicked(dialog, view) }
            it.btnNo.setOnClickListener { view -> onContinueClicked(dialog, view) }
        }
        dialog.show()
        // Back presses and outside taps do not close it; only the two buttons do.
        dialog.setCancelable(false)
        // The window exists once show() has run, and the transparent background lets the card's
        // rounded corners show.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
    }

    /**
     * Stops the camera and ends the activity as cancelled.
     */
    private fun onLeaveClicked(dialog: Dialog, view: View) {
        dialog.dismiss()
        cameraProvider?.unbindAll()
        cameraProvider?.shutdownAsync()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun onContinueClicked(dialog: Dialog, view: View) {
        dialog.dismiss()
    }


    /**
     * The layout is inflated first because init, run here or after the permission result, styles
     * and binds into it.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = LiveNessBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
        // Below API 23 (M) the permission is granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED)
            init()
        else requestPermissions(PERMISSIONS, 1)
    }

    /**
     * A denied or empty result leaves init uncalled, so no camera or engine is set up.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) init()
    }

    /**
     * Cancels the timer, unbinds the camera, stops the executor and releases the engine, logging
     * any failure.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            logger.log("Destroying LiveNessActivity")

            countdownTimer?.cancel()

            cameraProvider?.unbindAll()

            // If init never ran, this lateinit access throws; the catch logs it and the engine
            // release is skipped.
            cameraExecutor.shutdown()
            engine?.let { faceEngine ->
                faceEngine.release()
                logger.log("Engine destroyed successfully")
            }

            logger.log("LiveNessActivity destroyed successfully")
        } catch (e: Exception) {
            logger.log("Error in onDestroy: $e")
        }
        // Outside the try, so the detection thread is closed even when a step above fails.
        detectionDispatcher.close()
    }

    /**
     * Cancels the countdown so it does not fire while the activity is not in front.
     */
    override fun onPause() {
        super.onPause()
        try {
            countdownTimer?.cancel()
        } catch (e: Exception) {
            logger.log("Error in onPause: $e")
        }
    }

    /**
     * Only logs; nothing is released here.
     */
    override fun onStop() {
        super.onStop()
        try {
            if (!isFinishing) {
                logger.log("Activity stopped but not finishing - preserving state")
            }

        } catch (e: Exception) {
            logger.log("Error in onStop: $e")
        }
    }

    /**
     * Order matters: executor, engine, back handler, detector, styler, camera, then the starting
     * mode from SdkConfig.
     */
    fun init() {
        try {
            logger.log("Initializing LiveNessActivity")
            // setupCamera creates its own executor later and replaces this one.
            cameraExecutor = Executors.newSingleThreadExecutor()
        } catch (e: Exception) {
            logger.log("Error initializing LiveNessActivity: $e")
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        try {
            val faceEngine = FaceEngine(assets)
            engine = faceEngine
            // loadModels reports success as a boolean; a false result is handled like a thrown
            // exception.
            engineInitialized = faceEngine.loadModels()
            if (engineInitialized) {
                logger.log("Engine initialized successfully")
            } else {
                logger.log("Engine initialization failed")
                // Engine failure is fatal only without passive liveness; otherwise init continues
                // with engineInitialized false.
                if (!SdkConfig.passiveLivenessEnabled) {
                    Toast.makeText(
                        this@LiveNessActivity,
                        "Engine init failed.",
                        Toast.LENGTH_LONG
                    ).show()
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    return
                }
            }
        } catch (e: Exception) {
            logger.log("Exception during engine initialization: $e")
            engineInitialized = false
            if (!SdkConfig.passiveLivenessEnabled) {
                setResult(Activity.RESULT_CANCELED)
                finish()
                return
            }
        }

        try {
            this@LiveNessActivity.onBackPressedDispatcher.addCallback(
                this,
                onBackPressed = LiveNessBackPressHandler(this)
            )

            // Accurate mode with all landmarks and classification, which gives ML Kit's smiling
            // and eyes-open probabilities on each Face.
            val options = FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .build()

            faceDetector = FaceDetection.getClient(options)
            result = DetectionResult()
            // Must come before setupCamera, which reads liveNessLayout.activity to list the
            // cameras.
            liveNessLayout = LivenessLayoutStyler(this, binding, storage, scaler)
            liveNessLayout.applyStyles()
            setupCamera()

            binding.layoutHeader.imgBack.setColorFilter(SdkConfig.appTheme.primaryColorInt)
            binding.layoutHeader.imgBack.setOnClickListener { v -> onBackButtonClick(v) }
            // This second listener replaces the one set just above.
            binding.layoutHeader.imgBack.setOnClickListener { v -> onStartClick(v) }
            binding.lytStartRecording.setOnClickListener { v -> beginCapture(v) }

            // With both modes on, the passive phase runs first with no action prompt;
            // handlePassiveFrame switches to the active phase.
            if (SdkConfig.passiveLivenessEnabled && SdkConfig.activeLivenessEnabled) {
                currentAction = LivenessAction.NONE

                binding.txtTakeSelfie.text = getString(R.string.face_scanning)
                activePhase = false
                logger.log("Initialized for both passive and active liveness - starting with passive")

            } else if (SdkConfig.passiveLivenessEnabled) {
                binding.txtTakeSelfie.text = getString(R.string.face_scanning)
                activePhase = false
                // Passive-only shows FACE_CHECK text, and updateActionUi hides its animation in
                // this mode.
                currentAction = LivenessAction.FACE_CHECK
                showAction(currentAction)
                logger.log("Initialized for passive-only liveness")

            } else if (SdkConfig.activeLivenessEnabled) {
                currentAction = LivenessAction.FACE_CHECK
                showAction(currentAction)
                retryCount = 1
                // activePhase true routes handleFrame to the ML Kit action path.
                activePhase = true
                // Marked done so nothing later treats the passive step as pending.
                passiveCompleted = true
                logger.log("Initialized for active-only liveness")

            } else {
                // setupCamera has already run at this point; finish() closes the activity as
                // cancelled.
                logger.log("No liveness enabled - should not reach here")
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            logger.log("LiveNessActivity initialization completed successfully")
        } catch (e: Exception) {
            logger.log("Error initializing LiveNessActivity: $e")
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
    }

    /**
     * May be called off the main thread, so the CameraX binding in takeImage is posted to the UI
     * thread.
     */
    fun startActiveCapture() {
        logger.log("takeImage: Starting active liveness image capture")
        runOnUiThread {
            takeImage()
        }
    }

    /**
     * Shows the fail overlay; from now on frames are kept open rather than closed until
     * onRetryClick.
     */
    fun showRetryScreen() {
        binding.lyoutScanFail.visibility = View.VISIBLE
        binding.livenessAnimation.visibility = View.GONE
        // For example, with maxRetries 3 and retryCount 2, the button reads retry with 1
        // remaining.
        val remainingRetries = maxRetries - retryCount
        binding.txtRescanningDocuments.text =
            getString(R.string.btn_retry) + " (" + remainingRetries + " " + getString(R.string.nfc_retry_remaining) + ")"

        // Each call sets the listener again, replacing the previous one.
        binding.btnRescanningDocuments.setOnClickListener { v -> onRetryClick(v) }
    }

    /**
     * Counts passive frames; on the eleventh call (imageCount 10) it takes the passive picture and
     * either finishes or starts the active phase.
     */
    internal fun handlePassiveFrame(imageProxy: ImageProxy?) {
        logger.log("handlePassiveLiveness: imageCount = $imageCount")

        // Checked before the increment below, so it fires once, when 10 frames have been counted.
        if (imageCount == 10) {
            logger.log("Passive liveness scan complete")

            startPassiveCapture()
            passiveCompleted = true

            if (!SdkConfig.activeLivenessEnabled) {
                logger.log("Passive-only liveness - completing process")
                captureComplete = true
                submitLivenessScore()
            } else if (SdkConfig.activeLivenessEnabled) {
                logger.log("Passive liveness complete - transitioning to active liveness")
                // From now on handleFrame takes the active branch for every frame.
                activePhase = true
                retryCount = 1
                currentAction = LivenessAction.FACE_CHECK
                // Reset to 0 and then raised to 1 by the increment below, so the active branch
                // skips nine more frames (counts 1 to 9) before detection starts at 10.
                imageCount = 0
                showAction(currentAction)

                // Restart countdown for active liveness
                runOnUiThread {
                    restartCountdown()
                }
            }
        }
        // While the fail screen is visible the frame stays open, to be closed through latestImage
        // on retry.
        if (binding.lyoutScanFail.visibility != View.VISIBLE) {
            imageProxy?.close()
        }
        // It also keeps counting after completion in passive-only mode, where captureComplete
        // already stops new frames in onFrame.
        imageCount++
    }

    /**
     * Posts takePassiveImage to the UI thread, since callers may be on the detection thread.
     */
    fun startPassiveCapture() {
        logger.log("takePassiveLivenessImage: Starting image capture")
        runOnUiThread {
            takePassiveImage()
        }
    }

    /**
     * Routes a frame to the passive counter or to ML Kit detection, depending on activePhase and
     * SdkConfig.
     */
    internal fun handleFrame(imageProxy: ImageProxy?) {
        // In active-only mode passive is disabled, so every frame goes to the active branch
        // whatever activePhase is.
        if (!activePhase && SdkConfig.passiveLivenessEnabled) {
            handlePassiveFrame(imageProxy)
        } else {
            // The first ten frames of the active phase are only counted and closed, not run
            // through detection.
            if (imageCount >= 10) {
                // lastFrame is set by onFrame before any processing is launched, so it is present
                // for frames without a proxy.
                val inputImage = if (imageProxy == null) {
                    // A frame handed over without CameraX (see onFrame).
                    InputImage.fromByteArray(
                        lastFrame!!, lastFrameWidth, lastFrameHeight, orientation,
                        InputImage.IMAGE_FORMAT_NV21
                    )
                } else {
                    // A proxy without a media image is closed and returns early, without raising
                    // imageCount.
                    val mediaImage = imageProxy.image ?: run {
                        imageProxy.close()
                        return
                    }

                    InputImage.fromMediaImage(
                        mediaImage,
                        imageProxy.imageInfo.rotationDegrees
                    )
                }

                // Detection is asynchronous; the proxy must stay open until the task ends because
                // the InputImage wraps its media image.
                val detectionTask = faceDetector.process(inputImage)
                val onFaces = FaceCheckHandler(this)
                // Results go to FaceCheckHandler, failures are dropped, and the proxy is closed on
                // completion either way.
                detectionTask
                    .addOnSuccessListener { faces -> onFaces.invoke(faces) }
                    .addOnFailureListener { exception -> ignoreError(exception) }
                    .addOnCompleteListener { task -> closeIfHidden(imageProxy, task) }
            } else {
                // Same rule as elsewhere: a frame is kept open while the fail screen is visible.
                if (binding.lyoutScanFail.visibility != View.VISIBLE) {
                    imageProxy?.close()
                }
            }

            // Counted even while detection is still running for this frame.
            imageCount++
        }
    }

    private fun ignoreError(exception: Exception) {
        // detection failures are ignored
    }

    /**
     * Runs when the detection task ends, whether it succeeded or failed.
     */
    private fun closeIfHidden(imageProxy: ImageProxy?, task: Task<*>) {
        if (binding.lyoutScanFail.visibility != View.VISIBLE) {
            imageProxy?.close()
        }
    }

    /**
     * Picks the first action not yet passed in the fixed order and shows it; once all have passed,
     * it starts the final capture and stores the score.
     */
    fun checkAllActionsDone() {
        val order = listOf(
            LivenessAction.FACE_CHECK,
            LivenessAction.TURN_HEAD_LEFT,
            LivenessAction.TURN_HEAD_RIGHT,
            LivenessAction.BLINK,
            LivenessAction.SMILE
        )

        // For example, with FACE_CHECK and TURN_HEAD_LEFT true and the rest false, next is
        // TURN_HEAD_RIGHT.
        val next = order.firstOrNull { actionResults[it] != true }
        val allDone = next == null

        if (allDone) {
            if (!captureComplete) {
                logger.log("setNextAction: All actions completed, capturing final image")
                startActiveCapture()
                // Runs right after the capture is posted, so the score comes from the result as it
                // stands now, not from the captured picture.
                submitLivenessScore()
            }
        }

        // When all actions have passed, NONE hides the animation.
        currentAction = next ?: LivenessAction.NONE
        showAction(currentAction)
    }

    /**
     * Safe to call from any thread; the UI update is posted to the main thread.
     */
    fun showAction(action: LivenessAction) {
        runOnUiThread {
            updateActionUi(action)
        }
    }

    /**
     * Confidence times 100, truncated by toInt: a confidence of 0.876 is stored as 87.
     */
    fun submitLivenessScore() {
        val score = result.confidence * 100
        logger.log("Setting liveness score: $score")
        AppConfig.getInstance().livenessScore = score.toInt()
    }

    internal fun ping() {
    }

    /**
     * Records the cover size or waits for layout, picks the front camera, then builds preview and
     * analysis and binds them once the provider is ready.
     */
    fun setupCamera() {
        val cover = binding.coverView
        // Size is read now only if layout is finished; otherwise PreviewSizeListener is attached
        // to receive it later.
        if (cover.isLaidOut && !cover.isLayoutRequested) {
            coverWidth = binding.coverView.width
            coverHeight = binding.coverView.height
        } else {
            cover.addOnLayoutChangeListener(PreviewSizeListener(this))
        }

        // Analysis callbacks run on this thread.
        cameraExecutor = Executors.newSingleThreadExecutor()

        val cameraManager =
            getSystemService(CAMERA_SERVICE) as CameraManager
        val layoutCameraManager =
            liveNessLayout.activity.getSystemService(CAMERA_SERVICE) as CameraManager
        // The ids are listed through the styler's activity, while the characteristics below come
        // from this activity's manager.
        val cameraIds = layoutCameraManager.cameraIdList
        var selectedCameraId: String? = null
        for (id in cameraIds) {
            val cameraCharacteristics = layoutCameraManager.getCameraCharacteristics(id)
            val facing =
                cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
            // The first front camera found wins.
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                selectedCameraId = id
                break
            }
        }
        // toString() turns a null id into the text "null", which is then passed on as the camera
        // id.
        val selectedCharacteristics = cameraManager.getCameraCharacteristics(selectedCameraId.toString())
        val streamConfigurationMap =
            selectedCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        // Largest area among sizes at least 640x480; for 1280x720 and 1920x1080 it ends at
        // 2073600.
        var largestSize = 0
        streamConfigurationMap?.getOutputSizes(SurfaceTexture::class.java)
            ?.forEach { size ->
                val area = size.width * size.height
                if (size.width >= targetWidth && size.height >= targetHeight) {
                    if (area > largestSize) {
                        largestSize = area
                    }
                }
            }

        // Preview and analysis are built with defaults; with default analysis, CameraX sends no
        // new frame until the current one is closed.
        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(binding.preview.surfaceProvider)
        }

        val imageAnalyzer =
            ImageAnalysis.Builder().build()
                .also { it.setAnalyzer(cameraExecutor) { imageProxy -> onFrameAvailable(imageProxy) } }
        // The front camera, matching the id picked above.
        cameraSelector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build()
        val cameraProviderFuture =
            ProcessCameraProvider.getInstance(this)

        // bindCameraUseCases runs on the main thread once the provider is ready.
        cameraProviderFuture.addListener(
            {
                bindCameraUseCases(cameraProviderFuture, preview, imageAnalyzer)
            },
            ContextCompat.getMainExecutor(this)
        )
    }

    /**
     * Copies a YUV_420_888 frame into NV21 layout: the full Y plane followed by interleaved V,U
     * bytes at half resolution.
     */
    private fun yuvToNv21(imageProxy: ImageProxy): ByteArray {
        val width = imageProxy.width
        val height = imageProxy.height
        val expectedLen = width * height

        // Y is width*height bytes and chroma is a quarter of that per channel, twice; 640x480
        // gives 307200 + 153600 bytes.
        val out = ByteArray(expectedLen + expectedLen / 4 * 2)

        var offset = 0
        val yPlane = imageProxy.planes[0].buffer
        val uPlane = imageProxy.planes[1].buffer
        val vPlane = imageProxy.planes[2].buffer

        // Y
        val yRowStride = imageProxy.planes[0].rowStride
        val yPixelStride = imageProxy.planes[0].pixelStride
        // Kotlin assert checks only when JVM assertions are enabled.
        assert(yPixelStride == 1)
        // Without row padding, Y is copied in one bulk get.
        if (yRowStride == width) {
            yPlane.get(out, 0, expectedLen)
            offset = expectedLen
        } else {
            // Starts one stride before 0 so the first loop step reads row 0; each row copies width
            // bytes and skips the padding.
            var yPos = -yRowStride.toLong()
            while (offset < expectedLen) {
                yPos += yRowStride
                yPlane.position(yPos.toInt())
                yPlane.get(out, offset, width)
                offset += width
            }
        }

        // V and U are read with one stride pair, so the asserts below expect both planes to share
        // it.
        val chromaRowStride = imageProxy.planes[2].rowStride
        val chromaPixelStride = imageProxy.planes[2].pixelStride

        assert(chromaRowStride == imageProxy.planes[1].rowStride)
        assert(chromaPixelStride == imageProxy.planes[1].pixelStride)

        // When the U and V buffers overlap, the interleaved VU data is copied in one pass
        if (chromaPixelStride == 2 && chromaRowStride == width && uPlane.get(0) == vPlane.get(1)) {
            // Probe: flip V's second byte and see whether U's first byte changes with it, which
            // means the two buffers share memory.
            val savePixel = vPlane.get(1)
            val tempPixel = (vPlane.get(1).toInt().inv()).toByte()

            try {
                // Throws ReadOnlyBufferException when the plane cannot be written, which sends the
                // copy to the per-pixel loop below.
                vPlane.put(1, tempPixel)
                if (uPlane.get(0) == tempPixel) {
                    vPlane.put(1, savePixel)
                    vPlane.position(0)
                    uPlane.position(0)
                    // Writes V0, then the rest of the U buffer, which already holds U0,V1,U1,V2
                    // and so on in NV21 order.
                    vPlane.get(out, offset, 1)
                    offset++
                    uPlane.get(out, offset, uPlane.remaining())
                    return out
                }
            } catch (ex: ReadOnlyBufferException) {
                ex.printStackTrace()
            }
            // Puts the probed byte back on a writable plane, so the frame data is left as it was.
            if (!vPlane.isReadOnly) vPlane.put(1, savePixel)
        }

        // General path: one V,U pair per 2x2 block, reading both planes at the same offset.
        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                // For example, with pixel stride 2 and row stride 640, row 1, column 3 reads
                // offset 646.
                val vuPos = col * chromaPixelStride + row * chromaRowStride

                out[offset++] = vPlane.get(vuPos)
                out[offset++] = uPlane.get(vuPos)
            }
        }
        return out
    }

    /**
     * Tests whether any corner of the face box lies outside the ellipse inscribed in the cover
     * rect; it also pauses or resumes the prompt as a side effect.
     */
    internal fun isFaceOutsideCover(result: DetectionResult): Boolean {
        val faceRect = RectF(result.left.toFloat(), result.top.toFloat(), result.right.toFloat(), result.bottom.toFloat())

        val coverRect = RectF(
            binding.coverView.rect.left,
            binding.coverView.rect.top,
            binding.coverView.rect.right,
            binding.coverView.rect.bottom
        )

        // Ellipse centre and semi-axes; a 400x600 cover at the origin gives centre (200,300),
        // a=200 and b=300.
        val centerX = coverRect.centerX()
        val centerY = coverRect.centerY()
        val a = coverRect.width() / 2f
        val b = coverRect.height() / 2f

        val corners = arrayOf(
            PointF(faceRect.left, faceRect.top),
            PointF(faceRect.right, faceRect.top),
            PointF(faceRect.left, faceRect.bottom),
            PointF(faceRect.right, faceRect.bottom)
        )

        for (p in corners) {
            val dx = p.x - centerX
            val dy = p.y - centerY
            // Standard ellipse test: with that cover, corner (350,300) gives 0.5625 (inside),
            // while (380,500) gives 0.81+0.44=1.25 (outside).
            if ((dx * dx) / (a * a) + (dy * dy) / (b * b) > 1.0f) {
                // The first corner outside is enough; the UI change is posted, since this may run
                // on the detection thread.
                runOnUiThread {
                    pauseScanAnimation()
                }
                return true
            }
        }
        // Reached only when all four corners are inside.
        runOnUiThread {
            resumeScanAnimation()
        }
        return false
    }

    /**
     * Multiplies by scaleX and scaleY and truncates toward zero; with scaleX 1.5, left 101 becomes
     * 151, and while both are 0 every rect is empty at the origin.
     */
    internal fun scaleRect(left: Int, top: Int, right: Int, bottom: Int): Rect {
        return Rect(
            (left * this.scaleX).toInt(),
            (top * this.scaleY).toInt(),
            (right * this.scaleX).toInt(),
            (bottom * this.scaleY).toInt()
        )
    }

    /**
     * Treats plane 0 as one encoded image, as ImageCapture gives for JPEG, and decodes it with
     * BitmapFactory.
     */
    private fun imageToBitmap(image: ImageProxy): Bitmap {
        val buffer = image.planes[0].buffer
        val byteArray = ByteArray(buffer.remaining())
        buffer.get(byteArray)
        val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        return bitmap
    }
}
