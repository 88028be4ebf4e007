/*
 * Runs the document camera screen. onCreate inflates the layout and builds a ScanController over
 * the binding, storage, view model and logger. It then selects the document from the doc_key
 * intent extra, sets up views, attaches observers, routes back presses and finally calls
 * checkNfcAndStart. The view model is created lazily through CameraScanViewModelProvider. From
 * then on, each field of its state LiveData is watched by its own observer object, and each of
 * those objects receives this activity. The binding must exist before the controller is built,
 * because the controller is handed the binding.
 */
package rentabex.verify.sdk.ui

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import app.liveness.ui.BottomViewVisibilityObserver
import app.liveness.ui.CameraTextUpdater
import app.liveness.ui.CameraUnbindHandler
import app.liveness.ui.CameraXCloseImageHandler
import app.liveness.ui.CancelTimerToggleHandler
import app.liveness.ui.ClearAnalyzerToggleHandler
import app.liveness.ui.ImageVisibilitySetter
import app.liveness.ui.OverlayVisibilityObserver
import app.liveness.ui.ProcessingTextSetter
import app.liveness.ui.ScanCompleteViewVisibilityObserver
import app.liveness.ui.ScanOverlayToggle
import app.liveness.ui.ScanViewVisibilityObserver
import app.liveness.ui.CameraScanViewModelProvider
import app.liveness.ui.StatusTextSetter
import app.liveness.ui.TakePhotoToggleHandler
import app.liveness.ui.TransparentVisibilityObserver
import app.scan.ScanController
import app.scan.SystemBarStyler
import app.scan.databinding.ScanBinding
import app.scan.model.SdkConfig
import app.scan2.CameraScanViewModel
import app.ui.BackPressHandler
import app.ui.ScanFailObserver
import rentabex.verify.sdkNew.R

/**
 * The document camera screen: reads the document named by the doc_key extra through
 * [scanController], captures its sides and hands on to the next step.
 */
class CameraXLiveActivity : BaseActivity() {

    /**
     * Set in onCreate before anything reads it. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ScanBinding
    /**
     * Internal, so code in the same module can reach it. It is assigned once, in onCreate.
     */
    internal lateinit var scanController: ScanController
    /**
     * Created on first access. Passing viewModel into the ScanController constructor is the first
     * read in onCreate, so the model exists before selectDocument runs.
     */
    val viewModel: CameraScanViewModel by lazy(CameraScanViewModelProvider(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScanBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Built here: the controller registers its activity-result launcher before STARTED.
        scanController = ScanController(
            this, binding, SystemBarStyler(this), storage, viewModel,
            SdkConfig.ocrEnabled || SdkConfig.mrzEnabled, logger, null
        )
        // A missing doc_key extra becomes an empty string, so selectDocument always receives a
        // non-null name together with the activity's resources.
        viewModel.selectDocument(intent.getStringExtra(getString(R.string.doc_key)) ?: "", resources)
        scanController.setupViews()
        observeViewModel()
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed. It is enabled from the start and passes itself to
        // BackPressHandler.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                BackPressHandler(this@CameraXLiveActivity)(this)
            }
        })
        // Called last, after the document is selected, the views are set up and the observers are
        // attached.
        scanController.checkNfcAndStart()
    }

    /**
     * Every observer is tied to this activity's lifecycle. Each receives values only while the
     * activity is started and is removed when it is destroyed.
     */
    private fun observeViewModel() {
        val state = viewModel.state
        state.status.observe(this, Observer(StatusTextSetter(this)))
        state.processingText.observe(this, Observer(ProcessingTextSetter(this)))
        state.hint.observe(this, Observer(CameraTextUpdater(this)))
        state.frontDetected.observe(this, Observer(ScanViewVisibilityObserver(this)))
        state.isLoading.observe(this, Observer(BottomViewVisibilityObserver(this)))
        state.isSuccess.observe(this, Observer(TransparentVisibilityObserver(this)))
        state.isFaceValid.observe(this, Observer(ScanCompleteViewVisibilityObserver(this)))
        // isSubmitting feeds two observers, this one and the overlay toggle below, and both are
        // notified of each change.
        state.isSubmitting.observe(this, Observer(ScanFailObserver(this)))
        state.isSubmitting.observe(this, Observer(ScanOverlayToggle(this)))
        state.faceDetected.observe(this, Observer(OverlayVisibilityObserver(this)))
        state.isFrontProcessing.observe(this, Observer(ImageVisibilitySetter(this)))
        state.isCaptureRequested.observe(this, Observer(TakePhotoToggleHandler(this)))
        state.isCancelRequested.observe(this, Observer(CancelTimerToggleHandler(this)))
        state.isRetryRequested.observe(this, Observer(ClearAnalyzerToggleHandler(this)))
        state.isDone.observe(this, Observer(CameraXCloseImageHandler(this)))
        state.isFinished.observe(this, Observer(CameraUnbindHandler(this)))
    }

    /**
     * Closes the screen by calling finish and does nothing else.
     */
    fun handleBackPress() {
        finish()
    }
}
