/*
 * Runs a camera document scan: it binds CameraX preview, capture and analysis, then passes each
 * analysis frame through cropping, barcode decoding (ZXing, then ML Kit), face detection, glare
 * checks and text recognition, and records results in view-model state and AppConfig. setupViews
 * must run first, because it builds the camera selector and the overlay surface. checkNfcAndStart
 * may then detour through NFC settings before startCamera observes the camera provider and starts
 * a retry countdown. analyzeProxy picks a path for each frame from AppConfig modes and live-data
 * flags. The steps share bitmapImage and croppedBitmap, and a frame is either closed where it is
 * handled or parked in pendingImage.
 */
package app.scan

import android.Manifest
import android.animation.Animator.AnimatorListener
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.nfc.NfcAdapter
import android.os.Build
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import android.view.View
import android.widget.CompoundButton
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.Observer
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.internal.ImageConvertUtils
import app.scan.databinding.ScanBinding
import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import app.scan.model.TagLogger
import app.scan2.CameraScanViewModel
import rentabex.verify.sdk.ui.CameraXLiveActivity
import rentabex.verify.sdk.utils.GlareDetector
import rentabex.verify.sdkNew.R
import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.min

/**
 * Serves as both the overlay surface's callback and the lens switch's listener, so one instance
 * owns camera binding, frame analysis and the result UI. If nfcResultLauncher is null, a new
 * launcher is registered on the activity, which the activity-result API allows only before the
 * activity is started.
 */
class ScanController(
    val activity: CameraXLiveActivity,
    val binding: ScanBinding,
    private val textSizeConverter: SystemBarStyler,
    storage: LocalePreferences,
    val viewModel: CameraScanViewModel,
    private val scanEnabled: Boolean,
    val logger: TagLogger,
    nfcResultLauncher: ActivityResultLauncher<Intent>?,
) : SurfaceHolder.Callback, CompoundButton.OnCheckedChangeListener {
    private lateinit var holder: SurfaceHolder
    /**
     * Stays null until the provider arrives; bindCamera, startAnalysis and the lens switch all
     * return early while it is null.
     */
    var cameraProvider: ProcessCameraProvider? = null
    var imageAnalysis: ImageAnalysis? = null
    /**
     * One thread runs the analyzer, so analyzeProxy never handles two frames at once; ML Kit
     * listeners added without an executor run later on the main thread, after analyzeProxy has
     * returned.
     */
    val analysisExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Built in bindCamera and dereferenced with !! in startAnalysis, so bindCamera must have run
     * with camera permission granted first.
     */
    var imageCapture: ImageCapture? = null
    /**
     * Upright full frame from the latest conversion; cropBitmap, cropForIdCard and the passport
     * case of cropAndCapture read it.
     */
    private lateinit var bitmapImage: Bitmap
    /**
     * Working crop shared by the pipeline: cropBitmap sets it, later steps narrow it in place, and
     * finalizeCrop and onCaptureSuccess store whatever it holds at that moment.
     */
    lateinit var croppedBitmap: Bitmap
    /**
     * Frame kept open while a capture step or UI decision is pending; onRetryClicked and
     * onAnimationEnd close it, and while it is open CameraX hands the analyzer no further frames.
     */
    var pendingImage: ImageProxy? = null
    var countDownTimer: CountDownTimer? = null
    private var preview: Preview? = null
    /**
     * Length of each countdown started by restartTimer, 15 seconds.
     */
    private val timeoutMillis = 15000L
    /**
     * Also passed to ScanOverlayDrawer; in cropBitmap the crop's centre row is the frame height
     * divided by this value.
     */
    private val heightDivisor = 1.8

    /**
     * Changed by onCheckedChanged only after the provider confirms that a camera exists for the
     * new direction.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK

    /**
     * Built in setupViews and rebuilt on a lens switch; bindCamera and startAnalysis use it with
     * !!, so setupViews must come before either.
     */
    private var cameraSelector: CameraSelector? = null
    /**
     * Crop geometry rewritten by every cropBitmap call and read only inside it.
     */
    private var cropHeight = 0
    private var cropLeft = 0
    private var cropRight = 0
    private var cropTop = 0
    private var cropSize = 0

    private val nfcResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Starts at 1, so setupViews shows 3 - 1 = 2 retries left; onRetryClicked adds one,
     * onCaptureSuccess sets it to 0, and onRetryTimeout treats 0 as a special case.
     */
    var retryCount = 1
    val maxRetries = 3
    /**
     * When true, restartTimer still cancels the running countdown but starts no new one.
     */
    var timerPaused = false


    /**
     * Runs each time the overlay surface is created, drawing with the same heightDivisor that
     * cropBitmap uses.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        val overlayDrawer =
            ScanOverlayDrawer(activity, holder, binding, heightDivisor)
        overlayDrawer.drawOverlay()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit
    override fun surfaceDestroyed(holder: SurfaceHolder) = Unit


    /**
     * Switches between the back and front lenses on every change; isChecked is not read.
     */
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        // Without camera permission the toggle does nothing.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (cameraProvider == null) {
                return
            }

            val newLensFacing =
                if (lensFacing == CameraSelector.LENS_FACING_BACK) CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
            val newCameraSelector = CameraSelector.Builder()
                .requireLensFacing(newLensFacing)
                .build()

            // hasCamera can throw when camera info is unavailable; the error is printed and the
            // current lens stays.
            try {
                if (cameraProvider!!.hasCamera(newCameraSelector)) {
                    lensFacing = newLensFacing
                    cameraSelector = newCameraSelector
                    // bindCamera unbinds every use case, analysis included, so frames stop until
                    // startAnalysis binds a new analyzer.
                    bindCamera()
                }
            } catch (e: CameraInfoUnavailableException) {
                e.printStackTrace()
            }

        }
    }

    init {
        // A launcher passed in is used as is. Otherwise the callback registered here starts the
        // camera on RESULT_OK, or runs checkNfcAndStart again on RESULT_CANCELED, which reopens
        // NFC settings if the adapter is still disabled; other result codes are ignored.
        this.nfcResultLauncher =
            nfcResultLauncher ?: activity.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result: ActivityResult ->
                Log.d("TAG", "resultcode: " + result.resultCode)
                if (result.resultCode == Activity.RESULT_OK) {
                    startCamera()
                } else if (result.resultCode == Activity.RESULT_CANCELED) {
                    checkNfcAndStart()
                }
            }
    }

    fun setupViews() {
        val overlayColor =
            ColorUtils.setAlphaComponent(SdkConfig.appTheme.primaryColorInt, 178) // 178 = 0.7f * 255
        binding.transparentView.setBackgroundColor(overlayColor)
        // Converts 6 dp to pixels through SystemBarStyler, so the left padding scales with screen
        // density.
        binding.statusText.setPadding(textSizeConverter.dpToPx(6), 0, 0, 0)
        // Together with the transparent pixel format set below, lets the overlay drawn on this
        // surface show above the camera preview.
        binding.overlaySurfaceView.setZOrderMediaOverlay(true)
        holder = binding.overlaySurfaceView.holder
        holder.setFormat(PixelFormat.TRANSPARENT)
        // Registering the callback is what leads to surfaceCreated and the overlay drawing once
        // the surface exists.
        holder.addCallback(this)
        //force lens to primary
        cameraSelector = CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()
        // With the starting values this is 3 - 1 = 2, so the label reads the retry text followed
        // by "(2" and the remaining text.
        var countDown = maxRetries - retryCount
        binding.retryButton.text =
            activity.getString(R.string.btn_retry) + " (" + countDown + " " + activity.getString(
                R.string.nfc_retry_remaining
            ) + ")"
    }


    /**
     * The camera starts at once when NFC is enabled or the device has no adapter; only a present
     * but disabled adapter sends the user to settings first.
     */
    fun checkNfcAndStart() {
        val nfcAdapter =
            NfcAdapter.getDefaultAdapter(activity)

        // If NFC is available and enabled
        if (nfcAdapter != null && nfcAdapter.isEnabled) {
            startCamera()
        } else if (nfcAdapter != null && !nfcAdapter.isEnabled) {
            // NFC is available but disabled, open settings to enable it
            val intent = Intent(Settings.ACTION_NFC_SETTINGS)
            nfcResultLauncher.launch(intent)
        } else {
            // Device doesn't support NFC
            startCamera()
        }
    }

    /**
     * Each call adds another CameraProviderCallback observer tied to the activity's lifecycle,
     * wires the back and retry clicks, and restarts the countdown.
     */
    private fun startCamera() {
        viewModel.getCameraProviderLiveData().observe(activity, Observer(CameraProviderCallback(this)))
        setupClickListeners()
        restartTimer()
    }

    private fun setupClickListeners() {
        binding.backButton.setOnClickListener { view -> onBackClicked(view) }
        binding.retryLayout.setOnClickListener { view -> onRetryClicked(view) }
    }

    private fun onBackClicked(view: View) {
        activity.onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Resets the view-model flags to a fresh detecting state, restarts the countdown and closes
     * any parked frame so CameraX can deliver the next one; pendingImage keeps its reference after
     * closing.
     */
    private fun onRetryClicked(view: View) {
        retryCount++
        viewModel.state.isFrontDetected.value = true
        viewModel.state.isLoading.value = true
        viewModel.state.isSubmitting.value = false
        viewModel.state.isSuccess.value = false
        viewModel.state.isFaceValid.value = false
        viewModel.state.isFrontProcessing.value = false
        restartTimer()
        if (pendingImage != null) {
            pendingImage!!.close()
        }
    }


    /**
     * Rebinds preview and still capture from scratch for the current cameraSelector.
     */
    fun bindCamera() {
        if (cameraProvider == null) return
        // unbindAll also drops the analysis use case bound by startAnalysis.
        cameraProvider!!.unbindAll()
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED && cameraProvider != null
        ) {
            if (preview != null) {
                cameraProvider!!.unbind(preview)
            }
            preview = Preview.Builder().build()

            preview!!.setSurfaceProvider(binding.previewView.surfaceProvider)
            // Capture uses the current display rotation. API 30 and later read it from the
            // activity's display, falling back to 0 when there is none; older versions read the
            // window manager's default display.
            val rotation: Int
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val display = activity.getDisplay()
                rotation = display?.rotation ?: 0
            } else {
                rotation = activity.windowManager.defaultDisplay.rotation
            }
            imageCapture = ImageCapture.Builder()
                .setTargetRotation(rotation)
                .build()

            // Permission is checked above, so without it nothing is bound and imageCapture stays a
            // new, unbound instance.
            cameraProvider!!.bindToLifecycle(
                activity,
                cameraSelector!!,
                imageCapture!!,
                preview!!
            )
        }
    }

    /**
     * Replaces any earlier analysis use case and binds a new one beside imageCapture; the preview
     * bound by bindCamera stays bound, because bindToLifecycle adds to the use cases already
     * bound.
     */
    fun startAnalysis() {
        // The loading flag is posted before the provider check, so it is set even when this method
        // returns early.
        activity.runOnUiThread {
            showDetectingState()
        }
        if (cameraProvider == null) {
            return
        }
        if (imageAnalysis != null) {
            cameraProvider!!.unbind(imageAnalysis!!)
        }
        // Barcode scanner
        val scanner = BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                .build()
        )

        // Resolution selector for 16:9
        val resolutionSelector = ResolutionSelector.Builder()
            .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
            .build()

        // Setup ImageAnalysis
        imageAnalysis = ImageAnalysis.Builder()
            .setResolutionSelector(resolutionSelector)
            .setDefaultResolution(Size(1920, 1080))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()

        // Set analyzer
        imageAnalysis!!.setAnalyzer(analysisExecutor) { imageProxy ->
            if (!scanEnabled) {
                // With scanning disabled each frame is closed at once, so CameraX keeps delivering
                // the latest frame without any work being done.
                imageProxy.close()
                return@setAnalyzer
            }
            analyzeProxy(imageProxy)
        }

        // Bind lifecycle with all use cases
        cameraProvider!!.bindToLifecycle(
            activity,
            cameraSelector!!,
            imageCapture!!,
            imageAnalysis!!
        )

    }

    private fun showDetectingState() {
        viewModel.state.isLoading.value = true
    }


    /**
     * In ID-scan mode with the KSA text: ready false decodes through processImage, and ready true
     * with no cached portrait parks the frame and crops it for face detection. Otherwise, passport
     * mode, or card mode with all three values, decodes again, and anything else goes to crop and
     * glare check. ID-scan mode with any other text uses processWithZxingThenMlKit. Outside
     * ID-scan mode, frames are glare-checked only while frontReady is true.
     */
    internal fun analyzeProxy(imageProxy: ImageProxy) {
        logger.log("analyzeImage: called")

        // check if mediaImage is null
        val mediaImage = imageProxy.image
        // A proxy without a media image cannot be converted; closing it lets the next frame
        // arrive.
        if (mediaImage == null) {
            logger.log("analyzeImage: mediaImage is null, closing pImage and returning")
            imageProxy.close()
            return
        }

        logger.log("analyze:image (mediaImage not null)")

        // create InputImage from mediaImage
        val image = InputImage.fromMediaImage(
            mediaImage,
            imageProxy.imageInfo.rotationDegrees
        )

        logger.log("analyzeImage: isBarCodeCard=" + viewModel.cameraXLiveData.frontReady.getValue())

        if (AppConfig.getInstance().isIdScanMode()) {
            // lastText must already be set when ID-scan frames arrive, or the !! throws on the
            // analysis thread.
            val isKsaId: Boolean = viewModel.cameraXLiveData.lastText.getValue()!!
                .equals(activity.getString(R.string.ksa_id), ignoreCase = true)
            if (isKsaId) {
                // Because false and true are compared separately, a null ready value skips both of
                // the first two branches and falls through to the mode checks.
                if (false == viewModel.cameraXLiveData.ready.getValue()) {
                    processImage(image, imageProxy)
                } else if (BitmapCache.getInstance().portraitBitmap == null
                    && true == viewModel.cameraXLiveData.ready.getValue()
                ) {
                    bitmapImage = ImageConvertUtils.getInstance().convertToUpRightBitmap(image)
                    // This frame stays open in pendingImage; nothing on this path closes it.
                    pendingImage = imageProxy
                    cropForIdCard()
                } else if (AppConfig.getInstance().isPassportMode()) {
                    processImage(image, imageProxy)
                } else {
                    if (AppConfig.getInstance().isCardMode() && AppConfig.getInstance().getFirstValue() != null && AppConfig.getInstance().getSecondValue() != null && AppConfig.getInstance().getThirdValue() != null) {
                        processImage(image, imageProxy)
                    } else {
                        // normal
                        try {
                            bitmapImage =
                                ImageConvertUtils.getInstance().convertToUpRightBitmap(image)
                        } catch (ignored: Exception) {
                            ignored.printStackTrace()
                        }

                        cropBitmap()
                        handleGlareCheck(imageProxy)
                    }
                }
            } else {
                processWithZxingThenMlKit(image, imageProxy)
            }
        } else {
            try {
                bitmapImage = ImageConvertUtils.getInstance().convertToUpRightBitmap(image)
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }

            cropBitmap()
            if (true == viewModel.cameraXLiveData.frontReady.getValue()) {
                handleGlareCheck(imageProxy)
            } else {
                assert(imageAnalysis != null)
                // Removing the analyzer stops all further frames until startAnalysis sets a new
                // one; this frame is not kept.
                imageAnalysis!!.clearAnalyzer()
                imageProxy.close()
            }
        }
    }


    /**
     * Decodes the bottom strip of the scan crop. Example for an 886 x 518 crop with ready not
     * true: ratio 0.3 gives a 155-pixel strip starting at row 363, and its left 70% is 620 pixels
     * wide. ZXing reads a desaturated copy; ML Kit gets the colour strip.
     */
    private fun processWithZxingThenMlKit(image: InputImage, proxy: ImageProxy) {
        try {
            // 1. Convert InputImage to Bitmap
            val originalBitmap =
                ImageConvertUtils.getInstance().convertToUpRightBitmap(image)
            bitmapImage = originalBitmap

            // 2. Crop to the scan frame
            cropBitmap()

            // 3. Calculate ratio
            val ratio = if (true == viewModel.cameraXLiveData.ready.getValue()) 0.2 else 0.3

            val cropHeight = (croppedBitmap.height * ratio).toInt()
            val cropY = croppedBitmap.height - cropHeight

            val croppedBitmapTemp =
                Bitmap.createBitmap(
                    croppedBitmap,
                    0,
                    cropY,
                    croppedBitmap.width,
                    cropHeight
                )

            // 4. Crop to 70% width (from the left)
            val w = croppedBitmapTemp.width
            val h = croppedBitmapTemp.height
            val cropStartX = (w * 0f).toInt()
            val cropWidth = (w * 0.7f).toInt()

            val barcodeBitmap =
                Bitmap.createBitmap(croppedBitmapTemp, cropStartX, 0, cropWidth, h)

            // 3. Convert to grayscale
            val grayBitmap = Bitmap.createBitmap(
                barcodeBitmap.width,
                barcodeBitmap.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = android.graphics.Canvas(grayBitmap)
            val paint = android.graphics.Paint().apply {
                isAntiAlias = true
                isDither = true
                isFilterBitmap = true
            }
            // Saturation 0 makes the colour matrix a grayscale conversion when the strip is drawn
            // through this paint.
            val cm = android.graphics.ColorMatrix().apply { setSaturation(0f) }
            paint.colorFilter = android.graphics.ColorMatrixColorFilter(cm)
            canvas.drawBitmap(barcodeBitmap, 0f, 0f, paint)

            // 4. Try ZXing decode first
            val zxingResult = BarcodeDecoder.decodeBarcode(grayBitmap)
            // A ZXing hit counts only if isValidBarcode accepts it for the document type; unlike
            // processImage, it is saved as the first barcode without checking resultFound.
            if (zxingResult != null && isValidBarcode(zxingResult)) {
                logger.log("ZXing detected barcode: $zxingResult")
                AppConfig.getInstance()
                    .saveFirstBarcode(zxingResult)
                // The frame is not closed on this path; handleQatarQr closes it only when its own
                // setup throws.
                handleQatarQr(zxingResult, proxy)
                return
            }

            // 5. Fallback to ML Kit
            logger.log("ZXing did not detect barcode, falling back to ML Kit")
            val mlImage = InputImage.fromBitmap(barcodeBitmap, 0)
            // A fresh ML Kit client is made for each frame and closed in the completion listener,
            // whether the scan succeeded or failed.
            val scanner = BarcodeScanning.getClient(
                BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                    .build()
            )

            // BarcodeResultHandler receives the proxy along with the barcodes, so closing the
            // frame on success is left to it; only failure closes it here.
            scanner.process(mlImage)
                .addOnSuccessListener { barcodes -> BarcodeResultHandler(this, proxy)(barcodes) }
                .addOnFailureListener { e ->
                    logger.log("Barcode scan failed: ${e.message}")
                    proxy.close()
                }
                .addOnCompleteListener { scanner.close() }

        } catch (e: Exception) {
            logger.log("Error processing image: ${e.message}")
            // Any exception, such as createBitmap rejecting out-of-range bounds, closes the frame
            // so that analysis continues.
            proxy.close()
        }
    }

    /**
     * Works like processWithZxingThenMlKit, but the region depends on the mode, and a ZXing hit is
     * used at most once per controller through resultFound. Card mode ignores the bottom strip
     * computed first and takes rows 30% to 70% of the crop, then its right 60%. Passport mode
     * takes the left 70% of the bottom strip, and other modes take its left half.
     */
    private fun processImage(image: InputImage, proxy: ImageProxy) {
        try {
            // 1. Convert InputImage to Bitmap
            val originalBitmap =
                ImageConvertUtils.getInstance().convertToUpRightBitmap(image)
            bitmapImage = originalBitmap

            // 2. Crop to the scan frame
            cropBitmap()

            // 3. Calculate ratio
            val ratio = if (true == viewModel.cameraXLiveData.ready.getValue()) 0.2 else 0.3

            val cropHeight = (croppedBitmap.height * ratio).toInt()
            val cropY = croppedBitmap.height - cropHeight

            val croppedBitmapTemp =
                Bitmap.createBitmap(
                    croppedBitmap,
                    0,
                    cropY,
                    croppedBitmap.width,
                    cropHeight
                )


            var barcodeBitmap: Bitmap
            if (AppConfig.getInstance().isCardMode()) {

                val height = croppedBitmap.height

                // Example for an 886 x 518 crop: start row 155 and height 207, then the right part
                // begins at x 354 and is 532 wide.
                val cropStartY = (height * 0.3f).toInt()      // start at 30%
                val cropHeight = (height * 0.4f).toInt()      // crop 40% height

                val croppedBitmapTemp = Bitmap.createBitmap(
                    croppedBitmap,
                    0,
                    cropStartY,
                    croppedBitmap.width,
                    cropHeight
                )

                // ---- THEN CROP RIGHT 60% ----
                val width = croppedBitmapTemp.width
                val rightStart = (width * 0.4f).toInt()       // start at 40% width

                barcodeBitmap = Bitmap.createBitmap(
                    croppedBitmapTemp,
                    rightStart,
                    0,
                    width - rightStart,      // remaining 60%
                    croppedBitmapTemp.height
                )
            } else if (AppConfig.getInstance().isPassportMode()) {
                // ---- CROP LEFT SIDE (70% width) ----
                val w = croppedBitmapTemp.width
                val h = croppedBitmapTemp.height
                val cropStartX = (w * 0f).toInt()
                val cropWidth = (w * 0.7f).toInt()

                barcodeBitmap =
                    Bitmap.createBitmap(croppedBitmapTemp, cropStartX, 0, cropWidth, h)
            } else {
                // ---- CROP LEFT SIDE (50% width) ----
                val w = croppedBitmapTemp.width
                val h = croppedBitmapTemp.height
                val cropStartX = 0
                // Integer halving drops a pixel on odd widths, giving 443 of 887.
                val cropWidth = w / 2

                barcodeBitmap =
                    Bitmap.createBitmap(croppedBitmapTemp, cropStartX, 0, cropWidth, h)
            }

            // 3. Convert to grayscale
            val grayBitmap = Bitmap.createBitmap(
                barcodeBitmap.width,
                barcodeBitmap.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = android.graphics.Canvas(grayBitmap)
            val paint = android.graphics.Paint().apply {
                isAntiAlias = true
                isDither = true
                isFilterBitmap = true
            }
            val cm = android.graphics.ColorMatrix().apply { setSaturation(0f) }
            paint.colorFilter = android.graphics.ColorMatrixColorFilter(cm)
            canvas.drawBitmap(barcodeBitmap, 0f, 0f, paint)

            // 4. Try ZXing decode first
            val zxingResult = BarcodeDecoder.decodeBarcode(grayBitmap)
            // resultFound is private and only ever set to true, so once a second barcode is
            // accepted no later ZXing result is used here, although ML Kit still runs.
            if (zxingResult != null && isValidBarcode(zxingResult) && !resultFound) {
                logger.log("ZXing detected barcode: $zxingResult")
                // ready true means the first barcode is already taken, so this one is saved as the
                // second and passed to handleQatarQr. Otherwise it is saved as the first and the
                // UI switches to the ready state.
                if (true == viewModel.cameraXLiveData.ready.getValue()) {
                    resultFound = true
                    AppConfig.getInstance()
                        .saveSecondBarcode(zxingResult)
                    handleQatarQr(zxingResult, proxy)
                    return
                } else {
                    AppConfig.getInstance()
                        .saveFirstBarcode(zxingResult)
                    activity.runOnUiThread {
                        viewModel.state.isCardDetected.value = false
                        viewModel.state.isImageValid.value = false
                        viewModel.state.isFlashOn.value = false
                        viewModel.state.isReady.value = true
                        // With a portrait already cached, capture is requested and the frame stays
                        // open; without one, the frame is closed on the UI thread so analysis
                        // continues.
                        if (BitmapCache.getInstance().portraitBitmap != null) {
                            viewModel.state.isCaptureRequested.value = true
                            viewModel.state.isScanning.value = true
                        } else {
                            proxy.close()
                        }
                        viewModel.state.isRetryRequested.value = false
                    }
                    return
                }
            }

            // 5. Fallback to ML Kit
            logger.log("ZXing did not detect barcode, falling back to ML Kit")
            val mlImage = InputImage.fromBitmap(barcodeBitmap, 0)
            val scanner = BarcodeScanning.getClient(
                BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                    .build()
            )

            scanner.process(mlImage)
                .addOnSuccessListener { barcodes -> BarcodeResultHandler(this, proxy)(barcodes) }
                .addOnFailureListener { e ->
                    logger.log("Barcode scan failed: ${e.message}")
                    proxy.close()
                }
                .addOnCompleteListener { scanner.close() }

        } catch (e: Exception) {
            logger.log("Error processing image: ${e.message}")
            proxy.close()
        }
    }

    /**
     * Checks format only, on the trimmed code: 11 digits for QATARI_ID; for KSA_ID or SAUDI_ID, 10
     * digits while ready is false and 14 when it is true or null. Every other document type is
     * rejected. For example, " 1234567890 " passes for a KSA document only while ready is false.
     */
    fun isValidBarcode(code: String): Boolean {
        val trimmedCode = code.trim()
        val docType = SdkConfig.documentType

        // Qatar ID validation
        if (docType.name.equals("QATARI_ID", ignoreCase = true)) {
            if (trimmedCode.length == 11 && trimmedCode.all { it.isDigit() }) {
                logger.log("Barcode validation: Qatar ID format matched")
                return true
            }
        }

        // KSA ID validation
        if (docType.name.equals("KSA_ID", ignoreCase = true) ||
            docType.name.equals("SAUDI_ID", ignoreCase = true)
        ) {
            val expectedLength = if (false == viewModel.cameraXLiveData.ready.getValue()) 10 else 14
            if (trimmedCode.length == expectedLength && trimmedCode.all { it.isDigit() }) {
                logger.log("Barcode validation: KSA ID format matched")
                return true
            }
        }

        logger.log("Barcode validation: failed for $trimmedCode (docType=${docType.name})")
        return false
    }

    /**
     * Clearing the analyzer first stops more frames from reading a second code. The decoded text
     * is passed on through documentNumber. The proxy is closed only if this setup throws.
     */
    fun handleQatarQr(qrData: String, proxy: ImageProxy) {
        try {
            imageAnalysis?.clearAnalyzer()
            activity.runOnUiThread {
                viewModel.state.documentNumber.value = qrData
                viewModel.state.isRetryRequested.value = true
                // Without a cached portrait only the document number and the retry flag change,
                // and no capture is requested.
                if (BitmapCache.getInstance().portraitBitmap != null) {
                    viewModel.state.isFrontReady.value = false
                    viewModel.state.isCancelRequested.value = true
                    viewModel.state.isScanning.value = true
                    viewModel.state.isCaptureRequested.value = true
                }
            }
        } catch (e: Exception) {
            logger.log("Failed to process Qatar ID QR code: ${e.message}")
            activity.runOnUiThread { viewModel.state.isScanning.value = false }
            proxy.close()
        }
    }

// ========================================================================
// CROP BITMAP
// ========================================================================

    private fun cropBitmap() {
        // Builds the scan-frame crop from the upright frame. Example for 1080 x 1920 in ID-scan
        // mode: cropSize 1080 loses a 4% offset of 43 to become 1037, cropLeft becomes 43, and the
        // centre row is 1920 / 1.8 = 1066.67. With the integer cropSize / 4 = 259, the crop spans
        // rows 807 to 1325, 518 rows high.
        val height = bitmapImage.height
        val width = bitmapImage.width

        cropSize = min(height.toDouble(), width.toDouble()).toInt()
        val offset =
            if (AppConfig.getInstance().isIdScanMode()) (0.04 * cropSize).toInt() else (0.06 * cropSize).toInt()
        logger.log("analyzeImage: " + width + "   " + cropSize)
        cropSize -= offset
        logger.log("analyzeImage:after removing offset " + width + "   " + cropSize)
        cropLeft = width - cropSize
        val centerY = height / heightDivisor
        cropTop = (centerY - cropSize / 4).toInt()
        cropRight = cropSize
        val cropBottom = (centerY + cropSize / 4).toInt()
        cropHeight = cropBottom - cropTop

        if (AppConfig.getInstance().isIdScanMode()) {
            // The 5% shift moves both edges inward: with width 1080 it is 54, so left 43 becomes
            // 97, right 1037 becomes 983, and the crop is 886 wide.
            val shiftRightPercent = 5
            val horizontalShift = (width * (shiftRightPercent / 100.0)).toInt()

            // update left and right so sum (cropRight - cropLeft) stays same
            cropLeft += horizontalShift
            cropRight -= horizontalShift

            // clamp inside image width
            cropLeft = cropLeft.coerceAtLeast(0)
            cropRight = cropRight.coerceAtLeast(cropLeft)

            var finalWidth = cropRight - cropLeft
            var finalHeight = cropHeight
            val finalTop = cropTop

            if (cropLeft + finalWidth > width) finalWidth = width - cropLeft
            if (finalTop + finalHeight > height) finalHeight = height - finalTop

            croppedBitmap =
                Bitmap.createBitmap(bitmapImage, cropLeft, finalTop, finalWidth, finalHeight)
        } else {

            // Outside ID-scan mode the offset is 6% and nothing is clamped: for 1080 x 1920,
            // cropSize is 1016, left is 64 + 54 = 118, right is 1016 - 54 = 962, giving a width of
            // 844 over rows 812 to 1320.
            val shiftRightPercent = 5
            val shiftRightPixels = (width * (shiftRightPercent / 100.0)).toInt()

            cropLeft += shiftRightPixels
            cropRight -= shiftRightPixels

            val finalWidth = cropRight - cropLeft
            val finalHeight = cropHeight

            croppedBitmap =
                Bitmap.createBitmap(bitmapImage, cropLeft, cropTop, finalWidth, finalHeight)

            val baos = ByteArrayOutputStream()
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        }
    }

// ========================================================================
// GLARE CHECK
// ========================================================================

    private fun handleGlareCheck(imageProxy: ImageProxy) {
        // Parked first, so onRetryClicked or onAnimationEnd can close it on any path that leaves
        // it open.
        pendingImage = imageProxy

        if ("release".equals("debug", ignoreCase = true)) {
            activity.runOnUiThread { showBitmapPreview() }
        }

        // Checks run only while the transparent view is hidden. Otherwise the frame just waits in
        // pendingImage.
        if (binding.transparentView.visibility == View.GONE) {
            val lightStatus = activity.getString(R.string.image_light_normal)
            if (lightStatus.equals(activity.getString(R.string.image_light_normal), ignoreCase = true)) {
                // Glare is judged on the scan-frame crop, not on the full frame.
                if (!GlareDetector.isGlareDetected(croppedBitmap)) {
                    activity.runOnUiThread { hideGlareWarning() }

                    // With no cached portrait and isReady true, the full frame goes to face
                    // detection; in every other case the crop goes to text recognition. Neither
                    // path closes the frame here.
                    if (BitmapCache.getInstance().portraitBitmap == null
                        && true == viewModel.state.isReady.value
                    ) {
                        cropForIdCard()
                    } else {
                        cropAndCapture()
                    }
                } else {
                    // showGlareWarning closes this frame, so the next one gets analysed.
                    activity.runOnUiThread { showGlareWarning(imageProxy) }
                }
            } else {
                activity.runOnUiThread { showLightWarning(lightStatus, imageProxy) }
            }
        }
    }

    /**
     * Works on the full frame, not the scan crop, and keeps the band from 40% to 80% of its
     * height. Example for 1080 x 1920: topCut is 768 and bottomCut 384, leaving 768 rows from row
     * 768. The result goes to FaceDetectionUtil with a BitmapResultHandler that also receives
     * lastText.
     */
    private fun cropForIdCard() {
        val bmp = bitmapImage

        val width = bmp.width
        val height = bmp.height

        // Crop vertical: 40% from top, 20% from bottom
        val topCut = (height * 0.4f).toInt()
        val bottomCut = (height * 0.2f).toInt()

        // Remaining height
        val newHeight = height - topCut - bottomCut

        // Perform the vertical crop
        val croppedVertical = Bitmap.createBitmap(
            bmp,
            0,
            topCut,
            width,
            newHeight
        )

        // Crop left & right halves only for E_PASSPORT, ID_CARD & KSA_ID

        val lastText = viewModel.state.lastText.value!!

        // For these three document texts only the left half is kept, 540 of 1080 columns in the
        // example above.
        val cropHorizontal = lastText.equals(activity.getString(R.string.e_passport), ignoreCase = true) ||
                lastText.equals(activity.getString(R.string.id_card), ignoreCase = true) ||
                lastText.equals(activity.getString(R.string.ksa_id), ignoreCase = true)

        if (cropHorizontal) {

            val verticalWidth = croppedVertical.width
            val verticalHeight = croppedVertical.height
            val mid = verticalWidth / 2

            // LEFT HALF
            val left = Bitmap.createBitmap(croppedVertical, 0, 0, mid, verticalHeight)

            // RIGHT HALF
            val right = Bitmap.createBitmap(croppedVertical, mid, 0, verticalWidth - mid, verticalHeight)

            // Final: choose left side
            croppedBitmap = left

        } else {
            // Default behavior (NO extra crop)
            croppedBitmap = croppedVertical
        }

        // Pass final cropped bitmap to face detection
        FaceDetectionUtil.detectFace(
            croppedBitmap,
            BitmapResultHandler(this, lastText)
        )
    }

    /**
     * Narrows croppedBitmap by document text and scan side, then sends it to
     * viewModel.recognizeText. Any exception, including a missing lastText, is printed and
     * recognition is skipped for that frame.
     */
    private fun cropAndCapture() {
        try {
            val lastText: String = viewModel.state.lastText.value!!
            val isKsaId: Boolean =
                lastText.equals(activity.getString(R.string.ksa_id), ignoreCase = true)
            if (isKsaId
                && true == viewModel.state.isReady.value
            ) {
                // isBarcodeSaved picks the half: top before a barcode is saved, bottom after. On
                // odd heights integer halving drops a row: for 517 rows both halves are 258 rows,
                // with the bottom one starting at row 258.
                if (!AppConfig.getInstance().isBarcodeSaved) {
                    croppedBitmap = Bitmap.createBitmap(
                        croppedBitmap,
                        0,
                        0,
                        croppedBitmap.getWidth(),
                        croppedBitmap.getHeight() / 2
                    )
                } else {
                    croppedBitmap =
                        Bitmap.createBitmap(
                            croppedBitmap,
                            0,
                            croppedBitmap.getHeight() / 2,
                            croppedBitmap.getWidth(),
                            croppedBitmap.getHeight() / 2
                        )
                }
            } else if (lastText.equals(activity.getString(R.string.id_card), ignoreCase = true)
                || lastText.equals(
                    activity.getString(R.string.bahrain_id),
                    ignoreCase = true
                )
            ) {
                // Front-side state (isBackReady false, isReady true) keeps the top-left quarter,
                // for example 443 x 259 of 886 x 518; otherwise, with isReady true, the bottom
                // half is kept. If isReady is not true the crop stays unchanged.
                if (false == viewModel.state.isBackReady.value
                    && true
                    == viewModel.state.isReady.value
                ) {
                    croppedBitmap = Bitmap.createBitmap(
                        croppedBitmap,
                        0,
                        0,
                        croppedBitmap.getWidth() / 2,
                        croppedBitmap.getHeight() / 2
                    )
                } else if (true == viewModel.state.isReady.value) {
                    croppedBitmap = Bitmap.createBitmap(
                        croppedBitmap,
                        0,
                        croppedBitmap.getHeight() / 2,
                        croppedBitmap.getWidth(),
                        croppedBitmap.getHeight() / 2
                    )
                }
            } else if (lastText.equals(activity.getString(R.string.e_passport), ignoreCase = true)) {
                // Passports use the whole upright frame instead of the scan crop.
                croppedBitmap = bitmapImage
            } else if (lastText.equals(activity.getString(R.string.uae_id), ignoreCase = true)) {
                // UAE text with isReady true keeps the bottom half; texts matching no branch pass
                // through unchanged.
                if (true == viewModel.state.isReady.value) {
                    croppedBitmap = Bitmap.createBitmap(
                        croppedBitmap,
                        0,
                        croppedBitmap.getHeight() / 2,
                        croppedBitmap.getWidth(),
                        croppedBitmap.getHeight() / 2
                    )
                }
            }
            if ("release".equals("debug", ignoreCase = true)) {
                activity.runOnUiThread { this.showCroppedImage() }
            }
            viewModel.recognizeText(croppedBitmap)
        } catch (ignored: java.lang.Exception) {
            ignored.printStackTrace()
        }
    }

// ========================================================================
// DEBUG IMAGES
// ========================================================================

    private fun showCroppedImage() {
        binding.croppedImageView.visibility = View.VISIBLE
        binding.croppedImageView.setImageBitmap(croppedBitmap)
    }

    private fun showBitmapPreview() {
        binding.previewImageView.visibility = View.VISIBLE
        binding.previewImageView.setImageBitmap(bitmapImage)
    }

    /**
     * Clears the manual-entry flag that showGlareWarning sets.
     */
    fun hideGlareWarning() {
        viewModel.state.isManualEntry.value = false
    }

    /**
     * Called on the UI thread, so the inner runOnUiThread closes the frame straight away.
     */
    private fun showGlareWarning(imageProxy: ImageProxy) {
        viewModel.state.isManualEntry.value = true
        viewModel.state.hint.value = activity.getString(R.string.glare)
        activity.runOnUiThread { imageProxy.close() }
    }

    /**
     * Unlike the glare warning, this goes through cameraXLiveData helpers; the hint is the light
     * text followed by the status.
     */
    private fun showLightWarning(status: String, imageProxy: ImageProxy) {
        viewModel.cameraXLiveData.requestManualEntry()
        viewModel.cameraXLiveData.setHint(activity.getString(R.string.image_light) + status)
        activity.runOnUiThread { imageProxy.close() }
    }

    /**
     * Cancelling first means at most one countdown started here runs at a time.
     */
    private fun restartTimer() {
        countDownTimer?.cancel()
        if (!timerPaused) {
            countDownTimer = CountdownRetryTimer(this, timeoutMillis).start()
        }
    }

    /**
     * Trims 10% from the top and the bottom, so 518 rows lose 51 at each end and 416 are left.
     * Then stores the PNG bytes and the bitmap as the front image in AppConfig and shows success
     * on the UI thread. PNG is lossless, so the quality value 100 has no effect.
     */
    fun finalizeCrop() {
        //  remove 10% top and 10% bottom
        val topRemove = (croppedBitmap.height * 0.10).toInt()    // 10% of height
        val bottomRemove = (croppedBitmap.height * 0.10).toInt() // 10% of height

        val newHeight = croppedBitmap.height - topRemove - bottomRemove

        croppedBitmap = Bitmap.createBitmap(
            croppedBitmap,
            0,
            topRemove,
            croppedBitmap.width,
            newHeight
        )
        val baos = ByteArrayOutputStream()
        croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val imageBytes = baos.toByteArray()
        AppConfig.getInstance().frontImageBytes = imageBytes
        AppConfig.getInstance().setFrontBitmap(croppedBitmap)
        activity.runOnUiThread { showCaptureSuccess() }
    }

    /**
     * Marks success, plays the animation, and adds a PassportScanAnimationListener to the
     * animation view on every call.
     */
    private fun showCaptureSuccess() {
        viewModel.state.status.value = ""
        viewModel.state.isFrontDetected.value = false
        viewModel.state.isLoading.value = false
        viewModel.state.isSuccess.value = true
        viewModel.state.isFaceValid.value = true
        viewModel.state.isCaptureEnabled.value = false
        binding.animationView.playAnimation()
        val listener: AnimatorListener =
            PassportScanAnimationListener(this)
        binding.animationView.addAnimatorListener(listener)
    }

    /**
     * Stores the front image as finalizeCrop does, but from bytes the caller produced, then posts
     * the UI steps separately and attaches a CardFlipListener with the same bytes. Setting
     * retryCount to 0 makes the next onRetryTimeout in ready state just set it back to 1 and
     * restart the timer instead of flagging submission.
     */
    fun onCaptureSuccess(baos: ByteArrayOutputStream) {
        val imageBytes = baos.toByteArray()
        AppConfig.getInstance().setFrontBitmap(croppedBitmap)
        AppConfig.getInstance().frontImageBytes = imageBytes
        activity.runOnUiThread { showCaptureUI() }
        activity.runOnUiThread { binding.animationView.addAnimatorListener(CardFlipListener(this, imageBytes)) }
        retryCount = 0
        activity.runOnUiThread { showOverlay() }
        activity.runOnUiThread { viewModel.state.isSubmitting.value = false }
    }

    private fun showCaptureUI() {
        viewModel.state.status.value = ""
        viewModel.state.isFrontDetected.value = false
        viewModel.state.isLoading.value = false
        viewModel.state.isSuccess.value = true
        viewModel.state.isFaceValid.value = true
        binding.animationView.playAnimation()
    }

    private fun clearStatus() {
        viewModel.state.status.value = ""
    }

    /**
     * Back-side counterpart: the bytes go to backImageBytes, and the status is cleared before
     * showBackCaptureSuccess runs, both posted to the UI thread in that order.
     */
    fun saveAndNotify(baos: ByteArrayOutputStream) {
        activity.runOnUiThread { this.clearStatus() }
        val imageBytes = baos.toByteArray()
        AppConfig.getInstance().backImageBytes = imageBytes
        activity.runOnUiThread { this.showBackCaptureSuccess() }
    }

    /**
     * Sets the back-side success state through cameraXLiveData helpers rather than state fields,
     * then plays the completed animation with an EnterAnimationListener attached.
     */
    private fun showBackCaptureSuccess() {
        val data = viewModel.cameraXLiveData
        data.setFrontDetected(false)
        data.setLoading(false)
        data.setSuccess(true)
        data.resetFrontProcessing()
        data.setFaceValid(true)
        // The card-flip GIF took the view's drawable; the success animation is put back first.
        binding.animationView.setAnimation(R.raw.scan_completed)
        binding.animationView.playAnimation()
        logger.log("onAnimationEnd: end time " + viewModel.currentTimeMillis())
        val listener: AnimatorListener =
            EnterAnimationListener(this)
        binding.animationView.addAnimatorListener(listener)
    }

    /**
     * Puts the screen back into the detecting state with the back-side status text, and closes any
     * parked frame so the analyzer receives frames again.
     */
    fun onAnimationEnd() {
        logger.log("animation end")
        binding.hintText.visibility = View.GONE
        val data = viewModel.cameraXLiveData
        data.setStatus(activity.getString(R.string.scan_id_top_back_text))
        data.setFrontDetected(true)
        data.setLoading(true)
        data.setSuccess(false)
        data.setFaceValid(false)
        data.resetFrontProcessing()
        logger.log("onAnimationEnd: start time " + viewModel.currentTimeMillis())
        if (pendingImage != null) {
            pendingImage!!.close()
        }
    }

    /**
     * Sets four overlay flags to true; onCaptureSuccess posts this after the capture UI.
     */
    private fun showOverlay() {
        viewModel.state.isCardDetected.value = true
        viewModel.state.isImageValid.value = true
        viewModel.state.isFlashOn.value = true
        viewModel.state.isFaceDetected.value = true
    }

    /**
     * In ready state, a nonzero retryCount flags submission with success shown and restarts the
     * countdown, while 0 only becomes 1 and restarts, giving one more period. Outside ready state
     * only isSubmitting is set and no new timer starts, so the countdown ends there.
     */
    fun onRetryTimeout() {
        if (true == viewModel.state.isReady.value) {
            if (retryCount != 0) {
                viewModel.state.isSubmitting.value = true
                viewModel.state.isFrontDetected.value = false
                viewModel.state.isLoading.value = false
                viewModel.state.isSuccess.value = true
                viewModel.state.isFaceValid.value = false
                restartTimer()
            } else {
                ++retryCount
                restartTimer()
            }
        } else {
            viewModel.state.isSubmitting.value = true
        }
    }


    /**
     * Set by processImage or markResultFound; it is private and nothing resets it, so it stays
     * true for the rest of this controller's life and stops processImage from using later ZXing
     * results.
     */
    private var resultFound = false

     val isResultFound: Boolean
        get() = resultFound

    fun markResultFound() {
        resultFound = true
    }
}
