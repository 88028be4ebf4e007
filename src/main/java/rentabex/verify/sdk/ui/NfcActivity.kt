/*
 * Drives the NFC chip read for an identity document. It shows a waiting screen with the captured
 * front image and routes tags to this same instance through foreground dispatch and onNewIntent.
 * Each tag goes to NfcViewModel, either raw for an e-passport or with a BACKey built from the
 * document number, birth date and expiry. LiveData observers registered in onCreate feed progress,
 * completion, errors and connectivity back into the public methods here, which raise bottom-sheet
 * dialogs, but only while isActive is true. The start button must be pressed before any tag is
 * read, and nfcFailureCount builds up across retries until the retry limit removes the retry
 * button or leaves the step.
 */
package rentabex.verify.sdk.ui

import android.app.Dialog
import android.app.PendingIntent
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBindings

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

import app.ui.ScanCompleteAnimationListener
import app.liveness.ui.NfcBackPressHandler
import app.liveness.ui.NfcErrorHandler
import app.liveness.ui.SystemBarStylerProvider
import app.ui.KoinViewModelProvider
import app.liveness.ui.NfcConnectionHandler
import app.liveness.ui.NfcLayoutStyler
import app.ui.ObserverAdapter
import app.liveness.ui.NfcVerifiedHandler
import app.liveness.ui.NfcProgressHandler
import rentabex.verify.sdk.VerificationViewModelProvider
import app.liveness.ui.ScanResultHandler

import app.theme.ColorParser
import app.theme.FontResolver
import app.theme.TypefaceWeight

import app.scan.model.AppConfig
import app.scan.model.ArtifactType
import app.scan.model.SdkConfig

import app.scan.NetworkDialogManager
import app.scan.SystemBarStyler
import app.db.NfcScreenBinder

import org.jmrtd.BACKey

import app.scan2.NfcViewModel
import app.scan2.ScanDocumentViewModel

import java.util.Objects

import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.TagProvider
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.ui.theme.AppTextView
import rentabex.verify.sdkNew.R

import ui.ActivityWaitingForNfcBinding
import ui.CardDialogBinding
import ui.CustomLoaderBinding
import ui.DialogFailureNfcBinding
import ui.HeaderBinding
import ui.LayoutStepBinding

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Screen for the NFC step. Lifecycle callbacks, the settings launcher and the view model observers
 * all share the adapter, pendingIntent, dialog and counter fields below.
 */
class NfcActivity : BaseActivity() {
    /**
     * Built by hand in onCreate from views looked up in the inflated layout. It is null before
     * that, so showNfcUnsupported and showNfcDisabled return early, while showCapturedImage and
     * onCreate use !! and must run after it is assigned.
     */
    var scanBinding: ActivityWaitingForNfcBinding? = null
    /**
     * Holds the stateHolder LiveData that this screen reads and observes. The synchronized lazy
     * creates it on first access, which happens in onCreate.
     */
    val nfcViewModel: NfcViewModel by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED, KoinViewModelProvider(this)
    )

    /**
     * Despite its type name, this is used here only for dpToPx and spToPx. Every dialog size,
     * margin and text size below goes through it, so sizes follow the device density.
     */
    private val dimensions: SystemBarStyler by lazy(LazyThreadSafetyMode.SYNCHRONIZED, SystemBarStylerProvider(this))
    /**
     * Receives the face-image upload, and supplies the scanResult LiveData that onCreate observes
     * forever.
     */
    private val documentViewModel: ScanDocumentViewModel by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED, VerificationViewModelProvider(this)
    )

    /**
     * Set in onCreate, only when internet is available, and again by the settings launcher.
     * onResume enables foreground dispatch only when both this and pendingIntent are non-null.
     */
    private var nfcAdapter: NfcAdapter? = null
    /**
     * Intent that the NFC system fills with the discovered tag. SINGLE_TOP brings it back to this
     * instance through onNewIntent.
     */
    private var pendingIntent: PendingIntent? = null

    /**
     * Assigned in onCreate before setupViews. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var screenBinder: NfcScreenBinder

    /**
     * Rebuilt on every failure. The previous one is dismissed first, so only one failure sheet is
     * on screen at a time.
     */
    var failureDialog: Dialog? = null

    /**
     * Created once on the first showProgressDialog and reused after that. progressBar and
     * progressLabel point into its views.
     */
    var progressDialog: Dialog? = null

    /**
     * Gates every dialog. It is true from onCreate and each onResume until the activity stops, is
     * destroyed or pauses while finishing.
     */
    private var isActive = false
    /**
     * Kept because observeForever is not bound to the lifecycle. onDestroy removes it with this
     * reference.
     */
    private var scanResultObserver: ObserverAdapter<ScanDocumentResult?>? = null
    /**
     * Null until the first progress dialog is built. updateProgressOnUiThread drops any update
     * that arrives before then.
     */
    private var progressBar: ProgressBar? = null
    private var progressLabel: AppTextView? = null
    /**
     * Incremented only in showFailureDialog. Neither retry nor reset() clears it, so it counts
     * every failure for the life of this activity instance.
     */
    private var nfcFailureCount: Int = 0
    /**
     * Becomes true only when the start button is pressed and is never cleared. onNewIntent ignores
     * all tags until then.
     */
    private var isReadingRequested: Boolean = false
    /**
     * Runs before onResume when returning from NFC settings. A pendingIntent built here is
     * therefore enabled for foreground dispatch in the onResume that follows. The settings screen
     * sets no result, so going back from it gives RESULT_CANCELED, which is handled like RESULT_OK.
     */
    private val nfcSettingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == RESULT_OK || it.resultCode == RESULT_CANCELED) {
            // Fetches the adapter again, because the user may have switched NFC on or off in
            // settings.
            nfcAdapter = NfcAdapter.getDefaultAdapter(this)
            if (nfcAdapter != null && nfcAdapter!!.isEnabled) {
                // Mutable so the NFC system can add EXTRA_TAG to the intent it delivers. Request
                // code 0 and the same target intent match the PendingIntent built in onCreate.
                pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.getActivity(
                        this, 0,

                        Intent(this, NfcActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_MUTABLE
                    )
                } else {
                    PendingIntent.getActivity(
                        this,
                        0,
                        Intent(
                            this,
                            NfcActivity::class.java
                        ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        0
                    )
                }
            } else {
                // An adapter that is present but off gets the enable prompt with a settings
                // button. A null adapter means the device has no NFC and gets the unsupported
                // prompt.
                if (nfcAdapter != null && !nfcAdapter!!.isEnabled) {
                    showNfcDisabled()
                } else {
                    showNfcUnsupported()
                }
            }
        }
    }

    // Finds a child view of a freshly inflated layout or fails like a generated view binding.
    private fun <T : View> requireChildView(root: View, id: Int): T =
        ViewBindings.findChildViewById<T>(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    /**
     * Acts only on loss of connection. The second argument is true only while the activity is
     * neither finishing nor destroyed.
     */
    fun handleInternetConnection(connected: Boolean) {
        logger.log("handleInternetConnectionData: $connected")
        if (!connected) {
            NetworkDialogManager.instance.postShowDialog(this, !isFinishing && !isDestroyed)
        }
    }

    /**
     * Does nothing once the session is cancelled. The progress dialog is shown before the branch,
     * so it is visible whichever read path follows.
     */
    fun readTag(tag: Tag?) {
        // The comparison with false also skips reading when isCancelled holds null.
        if (false == nfcViewModel.stateHolder.isCancelled.value) {
            nfcViewModel.stateHolder.showLoading()

            showProgressDialog()

            // requireNonNull throws NullPointerException if documentType was never set. An
            // e-passport gets the raw tag, and every other type needs the three BAC fields.
            if (Objects.requireNonNull<String>(
                            nfcViewModel.stateHolder.documentType.value
                    )
                            .equals(getString(R.string.e_passport), ignoreCase = true)
            ) {
                nfcViewModel.readTag(tag)
            } else {
                // Each !! throws if that LiveData holds null. If any field is empty or TagProvider
                // holds no tag, nothing is read, although loading and the progress dialog were
                // already started above.
                if (nfcViewModel.stateHolder.documentNumber.value!!.length > 0 &&
                    nfcViewModel.stateHolder.expiryDate.value!!.length > 0 &&
                    nfcViewModel.stateHolder.dateOfBirth.value!!.length > 0 && TagProvider.getTag() != null
                ) {
                    // The jmrtd BACKey constructor takes document number, date of birth and expiry
                    // in that order, so the argument order here matters.
                    val bacKey = BACKey(
                            nfcViewModel.stateHolder.documentNumber.value,
                            nfcViewModel.stateHolder.dateOfBirth.value,
                            nfcViewModel.stateHolder.expiryDate.value
                    )
                    logger.log("readPassport: $bacKey")
                    // reset runs before processPassport, so each read starts from a cleared view
                    // model state rather than from a previous attempt.
                    nfcViewModel.reset()
                    nfcViewModel.processPassport(TagProvider.getTag(), bacKey)
                }
            }
        }
    }

    /**
     * Does nothing while isActive is false. The dialog is built on the first call and only shown
     * again on later calls, so the layout and theme setup runs once.
     */
    fun showProgressDialog() {
        if (isActive) {
            if (progressDialog == null) {
                progressDialog = Dialog(this)

                // The title feature must be requested before setContentView, or the window rejects
                // it.
                progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                val view = progressDialog!!.layoutInflater.inflate(R.layout.bottom_sheet_dialog, null, false)
                val rootLayout = view as LinearLayout
                val bar = requireChildView<ProgressBar>(view, R.id.progressBar)
                val txtDialogDesc = requireChildView<AppTextView>(view, R.id.txt_dialog_desc)
                val txtDialogPercentage = requireChildView<AppTextView>(view, R.id.txt_dialog_percentage)
                val txtScanning = requireChildView<AppTextView>(view, R.id.txt_scanning)
                progressDialog!!.setContentView(rootLayout)

                // With the "ar" preferred locale the bar is turned 180 degrees so it fills from
                // right to left. Any other value, including the "sys_def" default, leaves it
                // unrotated.
                if (storage.preferences
                                .getString("preferred_locale", "sys_def")!!
                                .equals("ar", ignoreCase = true)
                ) {
                    bar.rotation = 180f
                }

                // Kept so setMrtdProgress can update this dialog later without looking the views
                // up again.
                progressBar = bar
                progressLabel = txtDialogPercentage

                val padding = dimensions.dpToPx(16)
                rootLayout.setPadding(padding, padding, padding, padding)
                // The bar is fixed at 200dp wide, and its height follows its content.
                bar.layoutParams = bar.layoutParams.apply {
                    width = dimensions.dpToPx(200)
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                // The cast needs a LinearLayout parent. If bottom_sheet_dialog places the bar in
                // another layout type, this throws ClassCastException.
                bar.layoutParams = bar.layoutParams.apply {
                    this as LinearLayout.LayoutParams
                    setMargins(0, dimensions.dpToPx(8), 0, 0)
                }
                bar.progressTintList = ColorStateList.valueOf(
                        ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor)
                )
                txtDialogPercentage.setTextColor(
                        ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryTextColor)
                )
                txtScanning.setTextColor(
                        ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryTextColor)
                )
                txtDialogDesc.setTextColor(
                        ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryTextColor)
                )
                txtDialogPercentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat())
                txtScanning.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(20).toFloat())
                txtDialogDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat())
                txtScanning.layoutParams = txtScanning.layoutParams.apply {
                    this as LinearLayout.LayoutParams
                    setMargins(0, dimensions.dpToPx(24), 0, 0)
                }
                txtDialogDesc.layoutParams = txtDialogDesc.layoutParams.apply {
                    this as LinearLayout.LayoutParams
                    setMargins(0, dimensions.dpToPx(16), 0, dimensions.dpToPx(28))
                }
                // The same requireNonNull check as readTag. e-passports get their own hold-still
                // text.
                if (Objects.requireNonNull<String>(
                                nfcViewModel.stateHolder.documentType.value
                        )
                                .equals(getString(R.string.e_passport), ignoreCase = true)
                ) {
                    txtDialogDesc.text = getString(
                            R.string.dialog_dontmove_pass
                    )
                } else {
                    txtDialogDesc.text = getString(R.string.dialog_dontmove)
                }
                // Not cancelable, so back presses and outside taps cannot close it while a read is
                // running.
                progressDialog!!.setCancelable(false)
                progressDialog!!.window!!.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // The transparent window background lets the layout's own shape show. MATCH_PARENT
                // width and BOTTOM gravity make it sit as a bottom sheet.
                progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                progressDialog!!.window!!.attributes.windowAnimations = R.style.DialogAnimation
                progressDialog!!.window!!.setGravity(Gravity.BOTTOM)
            }
            progressDialog!!.show()
        }
    }

    /**
     * Progress 0 is ignored. Any other value is posted with runOnUiThread, so callers on any
     * thread can report progress; for example, 45 sets the bar to 45 and the label to "45%".
     */
    fun setMrtdProgress(progress: Int) {
        Log.d("NfcActivity", "setMRTDProgressBarPercentage: $progress")
        if (progress != 0) {
            runOnUiThread { updateProgressOnUiThread(progress) }
        }
    }

    private fun updateProgressOnUiThread(progress: Int) {
        // Both the bar and the label must exist. Otherwise the update is dropped rather than
        // failing.
        progressBar.takeIf { it != null && progressLabel != null }?.let {
            progressBar!!.progress = progress
            progressLabel!!.text = "$progress%"
        }
    }

    /**
     * A false argument does nothing. The success sheet appears only while the activity is active
     * and not finishing.
     */
    fun showScanCompleted(isCompleted: Boolean) {
        if (isCompleted) {
            if (!isFinishing && isActive) {
                if (progressDialog != null && progressDialog!!.isShowing) {
                    // The progress sheet is closed before the success sheet opens, so the two
                    // never stack.
                    progressDialog?.dismiss()
                }
                // This goes through runOnUiThread, so the hidden progress views are set to 100 and
                // "100%".
                setMrtdProgress(100)
                if (isActive) {
                    // A new dialog is built on each completion. The listener added below receives
                    // this dialog and the activity.
                    val successDialog = Dialog(this)
                    successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    val view = successDialog.layoutInflater.inflate(R.layout.dialog_success, null, false)
                    val imgScanComplete = requireChildView<LottieAnimationView>(view, R.id.img_scan_complete)
                    val rootLayout = view as LinearLayout
                    val txtScanCompleted = requireChildView<AppTextView>(view, R.id.txt_scan_completed)
                    successDialog.setContentView(rootLayout)
                    val padding = dimensions.dpToPx(16)
                    rootLayout.setPadding(padding, padding, padding, padding)
                    // Sizes the animation at 56dp square. The margin cast that follows needs a
                    // LinearLayout parent.
                    imgScanComplete.layoutParams = imgScanComplete.layoutParams.apply {
                        width = dimensions.dpToPx(56)
                        height = dimensions.dpToPx(56)
                    }
                    imgScanComplete.layoutParams = imgScanComplete.layoutParams.apply {
                        this as LinearLayout.LayoutParams
                        setMargins(0, dimensions.dpToPx(8), 0, 0)
                    }
                    txtScanCompleted.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(24).toFloat())
                    txtScanCompleted.setTextColor(ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryTextColor))
                    txtScanCompleted.layoutParams = txtScanCompleted.layoutParams.apply {
                        this as LinearLayout.LayoutParams
                        setMargins(0, dimensions.dpToPx(16), 0, dimensions.dpToPx(28))
                    }
                    imgScanComplete.playAnimation()
                    imgScanComplete.setAnimation(R.raw.scan_completed)
                    imgScanComplete.addAnimatorListener(ScanCompleteAnimationListener(successDialog, this))
                    successDialog.show()
                    // Non-cancelable, so back presses cannot close the sheet. Closing is left to
                    // ScanCompleteAnimationListener.
                    successDialog.setCancelable(false)
                    successDialog.window?.setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    successDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    successDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
                    successDialog.window!!.setGravity(Gravity.BOTTOM)
                }
            }
        }
    }

    /**
     * Nothing is uploaded when the bitmap is null or saving it returns no file. A null token
     * throws before the request is made.
     */
    fun uploadFaceImage(faceBitmap: Bitmap?) {
        if (faceBitmap != null) {
            val imageFile = AppConfig.getInstance().saveToFile(
                    faceBitmap,
                    applicationContext
            )

            var photoPart: MultipartBody.Part? = null

            if (imageFile != null) {
                // The file is sent with media type multipart/form-data as this part's content
                // type.
                val requestBody = imageFile.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                // The server receives the image under form field "file", as the NFC image artifact.
                photoPart = MultipartBody.Part.createFormData(
                        "file",
                        imageFile.name,
                        requestBody
                )
            }
            if (photoPart != null) {
                val token = SdkConfig.token!!
                // The ArtifactType value tells the server which artifact this upload is.
                documentViewModel.uploadArtifact(
                        token,
                        SdkConfig.configurationKey,
                        photoPart,
                        ArtifactType.NFC_IMAGE.value
                )
            }
        }
    }

    /**
     * Unlike the other dialogs, this one is not gated by isActive. btnResume is the button that
     * leaves the NFC step, and btnCancel only closes the dialog.
     */
    fun showBackConfirmDialog() {
        val backDialog = Dialog(this)
        backDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The binding is inflated with the dialog's own inflater and used as its content view.
        CardDialogBinding.inflate(backDialog.layoutInflater).also { binding ->
            backDialog.setContentView(binding.root)
            val margin = dimensions.dpToPx(16)
            binding.txtWarning.layoutParams =
                    binding.txtWarning.layoutParams.apply {
                        this as LinearLayout.LayoutParams
                        setMargins(
                                margin,
                                margin,
                                margin,
                                0
                        )
                    }
            // The card is fixed at 280dp wide with 14dp corners. Only its width is set here.
            binding.cardView.layoutParams = binding.cardView.layoutParams.apply {
                width = dimensions.dpToPx(280)
            }
            binding.cardView.radius = dimensions.dpToPx(14).toFloat()
            binding.txtWarning.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(18).toFloat())
            binding.txtSessionMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(14).toFloat())
            binding.btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat())
            binding.btnResume.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat())
            binding.txtSessionMsg.layoutParams =
                    binding.txtSessionMsg.layoutParams.apply {
                        this as LinearLayout.LayoutParams
                        setMargins(margin, margin, margin, margin)
                    }
            val buttonMargin = dimensions.dpToPx(12)
            binding.btnCancel.layoutParams =
                    binding.btnCancel.layoutParams.apply {
                        this as LinearLayout.LayoutParams
                        setMargins(0, buttonMargin, 0, buttonMargin)
                    }
            binding.btnResume.layoutParams =
                    binding.btnResume.layoutParams.apply {
                        this as LinearLayout.LayoutParams
                        setMargins(
                                dimensions.dpToPx(24),
                                buttonMargin,
                                dimensions.dpToPx(16),
                                buttonMargin
                        )
                    }
            binding.txtWarning.typeface = FontResolver.loadTypeface(
                    applicationContext,
                    TypefaceWeight.MEDIUM
            )
            binding.txtSessionMsg.typeface = FontResolver.loadTypeface(
                    applicationContext,
                    TypefaceWeight.REGULAR
            )
            binding.txtWarning.text = getString(R.string.back_dialog_header)
            binding.txtSessionMsg.text = getString(R.string.back_dialog_title)
            binding.btnResume.setOnClickListener {
                backDialog.dismiss()
                // The order is: report the NfcCancelled exit to the host callback, cancel the
                // session so a later readTag does nothing, then finish.
                VerifySDKManager.getInstance().callback?.onSDKExit(VerifySDKExitStep.NfcCancelled)
                nfcViewModel.cancelSession()
                finish()
            }
            binding.btnCancel.setOnClickListener {
                backDialog.dismiss()
            }
            backDialog.show()
            // Not cancelable, so only the two buttons can close it.
            backDialog.setCancelable(false)
            backDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            backDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        }
    }

    /**
     * Each call counts as one failure. maxRetries defaults to 3 when unset; for example, in MRTD
     * mode failures 1 and 2 still offer retry, and failure 3 leaves only close. In MRTD mode a
     * maxRetries of 0 never removes retry, while outside MRTD mode 0 makes the first failure leave
     * the step.
     */
    fun showFailureDialog() {
        if (isActive) {
            // Closes the previous sheet before its field is replaced, so the old dialog cannot be
            // left open without a reference.
            failureDialog?.dismiss()
            // The count goes up before the sheet is built, so the first failure is checked against
            // the limit as 1.
            nfcFailureCount++
            failureDialog = Dialog(this)
            failureDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val failureDialogBinding = DialogFailureNfcBinding.bind(
                    failureDialog!!.layoutInflater.inflate(R.layout.dialog_failure_nfc, null, false)
            )
            failureDialog!!.setContentView(failureDialogBinding.root)
            val padding = dimensions.dpToPx(16)
            failureDialogBinding.layoutError2.setPadding(padding, padding, padding, padding)
            // Sizes the icons and the failure animation in dp. The later casts need LinearLayout
            // parents for each view.
            failureDialogBinding.imgSuccessIcon.layoutParams =
                    failureDialogBinding.imgSuccessIcon.layoutParams.apply {
                        width = dimensions.dpToPx(56)
                        height = dimensions.dpToPx(56)
                    }
            failureDialogBinding.imgRetry.layoutParams =
                    failureDialogBinding.imgRetry.layoutParams.apply {
                        width = dimensions.dpToPx(20)
                        height = dimensions.dpToPx(20)
                    }
            failureDialogBinding.animFailure.layoutParams =
                    failureDialogBinding.animFailure.layoutParams.apply {
                        width = dimensions.dpToPx(72)
                        height = dimensions.dpToPx(72)
                    }
            failureDialogBinding.animFailure.layoutParams =
                    failureDialogBinding.animFailure.layoutParams.apply {
                        this as LinearLayout.LayoutParams
                        setMargins(0, dimensions.dpToPx(42), 0, dimensions.dpToPx(22))
                    }
            failureDialogBinding.imgClose.layoutParams =
                    failureDialogBinding.imgClose.layoutParams.apply {
                        width = dimensions.dpToPx(20)
                        height = dimensions.dpToPx(20)
                    }
            failureDialogBinding.imgSuccessIcon.layoutParams =
                    failureDialogBinding.imgSuccessIcon.layoutParams.apply {
                        this as LinearLayout.LayoutParams
                        setMargins(0, dimensions.dpToPx(8), 0, 0)
                    }
            failureDialogBinding.txtLostWarning.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(20).toFloat())
            failureDialogBinding.txtLostWarning.layoutParams =
                    failureDialogBinding.txtLostWarning.layoutParams.apply {
                        this as LinearLayout.LayoutParams
                        setMargins(0, dimensions.dpToPx(24), 0, 0)
                    }
            failureDialogBinding.txtLostWarning.setTextColor(ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryTextColor))
            failureDialogBinding.txtScanNotCompleteDesc1.setTextColor(
                    ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryTextColor)
            )
            failureDialogBinding.txtScanNotCompleteDesc2.setTextColor(
                    ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryTextColor)
            )
            failureDialogBinding.txtScanNotCompleteDesc1.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    dimensions.spToPx(16).toFloat()
            )
            failureDialogBinding.txtScanNotCompleteDesc1.layoutParams =
                    failureDialogBinding.txtScanNotCompleteDesc1.layoutParams.apply {
                        this as LinearLayout.LayoutParams
                        setMargins(dimensions.dpToPx(6), dimensions.dpToPx(16), 0, 0)
                    }
            failureDialogBinding.txtScanNotCompleteDesc2.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    dimensions.spToPx(16).toFloat()
            )
            // The failure animation repeats without end while the sheet is open.
            failureDialogBinding.animFailure.playAnimation()
            failureDialogBinding.animFailure.repeatCount = LottieDrawable.INFINITE
            failureDialogBinding.animFailure.setAnimation(R.raw.nfc_read_failed)
            // e-passports get their own second description line; every other type gets the generic
            // one.
            if (Objects.requireNonNull<String>(
                            nfcViewModel.stateHolder.documentType.value
                    )
                            .equals(getString(R.string.e_passport), ignoreCase = true)
            ) {
                failureDialogBinding.txtScanNotCompleteDesc2.text = this.resources.getString(
                        R.string.passport_scan_not_complete_desc
                )
            } else {
                failureDialogBinding.txtScanNotCompleteDesc2.text =
                        this.resources.getString(R.string.scan_not_complete_desc2)
            }
            failureDialogBinding.txtScanNotCompleteDesc2.layoutParams =
                    failureDialogBinding.txtScanNotCompleteDesc2.layoutParams.apply {
                        this as LinearLayout.LayoutParams
                        setMargins(dimensions.dpToPx(6), dimensions.dpToPx(16), 0, 0)
                    }
            failureDialogBinding.imgRetry.layoutParams =
                    failureDialogBinding.imgRetry.layoutParams.apply {
                        this as LinearLayout.LayoutParams
                        setMargins(0, dimensions.dpToPx(16), 0, 0)
                    }
            failureDialogBinding.imgClose.layoutParams =
                    failureDialogBinding.imgClose.layoutParams.apply {
                        this as LinearLayout.LayoutParams
                        setMargins(0, dimensions.dpToPx(16), 0, 0)
                    }
            failureDialogBinding.btnRetry.layoutParams =
                    failureDialogBinding.btnRetry.layoutParams.apply {
                        this as LinearLayout.LayoutParams
                        setMargins(0, dimensions.dpToPx(16), 0, dimensions.dpToPx(12))
                    }
            failureDialogBinding.btnClose.layoutParams =
                    failureDialogBinding.btnClose.layoutParams.apply {
                        this as LinearLayout.LayoutParams
                        setMargins(0, dimensions.dpToPx(16), 0, dimensions.dpToPx(12))
                    }
            failureDialogBinding.imgRetry.setColorFilter(
                    ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor)
            )
            failureDialogBinding.imgClose.setColorFilter(
                    ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor)
            )

            failureDialogBinding.btnRetry.setCardBackgroundColor(
                    ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor)
            )
            failureDialogBinding.btnClose.setCardBackgroundColor(
                    ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor)
            )
            failureDialogBinding.txtBtnRetry.typeface = FontResolver.loadTypeface(
                    applicationContext,
                    TypefaceWeight.MEDIUM
            )
            failureDialogBinding.txtBtnClose.typeface = FontResolver.loadTypeface(
                    applicationContext,
                    TypefaceWeight.MEDIUM
            )
            failureDialogBinding.txtBtnRetry.setTextColor(
                    ColorParser.parseColorOrDefault(SdkConfig.appTheme.buttonTextColor)
            )
            val innerPadding = dimensions.dpToPx(12)
            failureDialogBinding.txtBtnRetry.setPadding(
                    0,
                    innerPadding,
                    0,
                    innerPadding
            )
            failureDialogBinding.txtBtnClose.setPadding(
                    0,
                    innerPadding,
                    0,
                    innerPadding
            )
            failureDialogBinding.btnRetry.radius = dimensions.dpToPx(8).toFloat()
            failureDialogBinding.btnClose.radius = dimensions.dpToPx(8).toFloat()
            failureDialogBinding.txtBtnRetry.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat())
            failureDialogBinding.txtBtnClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat())
            // Retry closes both sheets and resets the view model. The next tag then comes through
            // onNewIntent, and nfcFailureCount keeps its value.
            failureDialogBinding.btnRetry.setOnClickListener {
                failureDialog?.dismiss()
                progressDialog?.dismiss()
                nfcViewModel.reset()
            }
            failureDialog!!.show()
            failureDialog!!.setCancelable(false)
            failureDialog!!.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            failureDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            failureDialog!!.window!!.attributes.windowAnimations = R.style.DialogAnimation
            failureDialog!!.window!!.setGravity(Gravity.BOTTOM)

            // Closed only after the failure sheet is up, so the progress sheet does not stay
            // underneath it.
            progressDialog?.dismiss()

            // Close marks the NFC step as failed and skips it. Unlike the non-MRTD limit branch,
            // it does not call finish here.
            failureDialogBinding.btnClose.setOnClickListener {
                AppConfig.getInstance().nfcFailed = true
                failureDialog?.dismiss()
                progressDialog?.dismiss()
                nfcViewModel.skipNfc()
            }

            // Comparing with true sends a null mrtdMode to the non-MRTD branch.
            if (true == nfcViewModel.stateHolder.mrtdMode.value) {
                val maxRetries = SdkConfig.maxRetries ?: 3
                // Retries used up: only the close button stays
                if (nfcFailureCount >= maxRetries && SdkConfig.maxRetries != 0) {
                    // Both flags are recorded on the AppConfig singleton. The sheet stays open
                    // with only the close button.
                    AppConfig.getInstance().nfcMaxRetriesExceeded = true
                    AppConfig.getInstance().nfcFailed = true
                    failureDialogBinding.btnClose.visibility = View.VISIBLE
                    failureDialogBinding.btnRetry.visibility = View.GONE
                }
            } else {
                val maxRetries = SdkConfig.maxRetries ?: 3
                // Retries used up: leave the NFC step
                if (nfcFailureCount >= maxRetries) {
                    // The sheet just shown is closed at once, and the activity finishes without
                    // waiting for the user.
                    AppConfig.getInstance().nfcFailed = true
                    AppConfig.getInstance().nfcSkipped = true
                    failureDialog?.dismiss()
                    progressDialog?.dismiss()
                    nfcViewModel.skipNfc()
                    finish()
                }
            }
        }
    }

    /**
     * A null message does nothing. Any other message is posted to the UI thread and only logged,
     * and the sheet does not show its text.
     */
    fun showError(errorMessage: String?) {
        Log.d("NfcActivity", "showError: $errorMessage")
        errorMessage?.let {
            runOnUiThread { showErrorOnUiThread(it) }
        }
    }

    /**
     * Routes to showFailureDialog, so every error message counts toward nfcFailureCount.
     */
    private fun showErrorOnUiThread(errorMessage: String) {
        Log.d("TAG", "showError: $errorMessage")
        showFailureDialog()
    }

    /**
     * Inflates the layout and builds the binding objects from the views found in it.
     * requireChildView throws if any expected id is missing, so the whole screen fails at once
     * rather than at first use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_waiting_for_nfc, null, false)
        // The result is not kept. The call only checks that the view exists.
        requireChildView<Button>(view, R.id.ReadNfcBtn)
        val backButton = requireChildView<ImageView>(view, R.id.backbutton)
        val btnStartReadNfc = requireChildView<CardView>(view, R.id.btn_start_read_nfc)
        val customLoader = requireChildView<View>(view, R.id.custom_loader)
        val imgLoader = requireChildView<ImageView>(customLoader, R.id.img_loader)
        val loaderLayout = customLoader as FrameLayout
        val txtValidating = requireChildView<AppTextView>(customLoader, R.id.txt_validating)
        // The same FrameLayout is passed as both the root and the layout field, in the order the
        // binding constructor expects.
        val loaderBinding = CustomLoaderBinding(loaderLayout, imgLoader, loaderLayout, txtValidating)
        requireChildView<ImageView>(view, R.id.imageview)
        val imgBackcrdScan = requireChildView<LottieAnimationView>(view, R.id.img_backcrd_scan)
        val headerBinding = HeaderBinding.bind(requireChildView(view, R.id.layout_header))
        val rootLayout = view as RelativeLayout
        val stepBinding = LayoutStepBinding.bind(requireChildView(view, R.id.layout_step_main))
        val logo = requireChildView<ImageView>(view, R.id.logo)
        val errorBinding = DialogFailureNfcBinding.bind(requireChildView(view, R.id.nfc_dialog_turnon))
        requireChildView<ImageView>(view, R.id.nfclogo)
        requireChildView<TextView>(view, R.id.placeYourDeviceInstructions)
        val txtBottomDesc = requireChildView<AppTextView>(view, R.id.txt_bottom_desc)
        val txtBtnStartReadNfc = requireChildView<AppTextView>(view, R.id.txt_btn_start_read_nfc)
        val txtTapHold = requireChildView<AppTextView>(view, R.id.txt_tap_hold)
        // The arguments are positional. rootLayout appears twice, as the binding root and as its
        // layout field.
        scanBinding = ActivityWaitingForNfcBinding(
                rootLayout, backButton, btnStartReadNfc, loaderBinding, imgBackcrdScan, headerBinding,
                rootLayout, stepBinding, logo, errorBinding, txtBottomDesc, txtBtnStartReadNfc, txtTapHold
        )
        setContentView(rootLayout)
        // Set before any code path that may raise a dialog.
        isActive = true
        // The document type comes from an intent extra whose key is a string resource. Without it,
        // nothing here sets documentType, and the requireNonNull checks in readTag,
        // showProgressDialog and showFailureDialog would throw.
        if (intent.hasExtra(getString(R.string.doc_key))) {
            intent.getStringExtra(getString(R.string.doc_key))?.let {
                nfcViewModel.stateHolder.documentType.value = it
            }
        }
        // The binder needs the binding built above, so it is created after scanBinding and before
        // showCapturedImage.
        screenBinder = NfcScreenBinder(
                dimensions,
                scanBinding!!,
                this,
                storage,
                nfcViewModel,
                documentViewModel
        )
        screenBinder.setupViews()
        showCapturedImage()
        // Seeds internetConnected with the current isAvailable value. Only when that is true are
        // the adapter and pendingIntent prepared here.
        nfcViewModel.stateHolder.internetConnected.value = isAvailable
        if (true == nfcViewModel.stateHolder.internetConnected.value) {
            nfcViewModel.stateHolder.nfcRequested.value = true
            nfcAdapter = NfcAdapter.getDefaultAdapter(this)
            // An adapter that is present and on gets the dispatch PendingIntent, which onResume
            // then enables.
            if (nfcAdapter != null && nfcAdapter!!.isEnabled) {
                pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.getActivity(
                            this, 0,
                            Intent(this, NfcActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                            PendingIntent.FLAG_MUTABLE
                    )
                } else {
                    PendingIntent.getActivity(
                            this, 0,
                            Intent(this, NfcActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0
                    )
                }
            } else {
                if (nfcAdapter != null && !nfcAdapter!!.isEnabled) {
                    showNfcDisabled()
                } else {
                    showNfcUnsupported()
                }
            }
            // Clears any open sheets and closes any tag TagProvider still holds, so reading starts
            // without a stored tag.
            failureDialog?.dismiss()
            progressDialog?.dismiss()
            TagProvider.closeTag()
        }
        // These observers are bound to this activity's lifecycle. The scanResult observer is
        // registered forever and kept in scanResultObserver for removal in onDestroy.
        nfcViewModel.stateHolder.mrtdMode.observe(this, ObserverAdapter(NfcLayoutStyler(this)))
        nfcViewModel.stateHolder.internetConnected.observe(this, ObserverAdapter(NfcConnectionHandler(this)))
        nfcViewModel.stateHolder.isVerified.observe(this, ObserverAdapter(NfcVerifiedHandler(this)))
        nfcViewModel.stateHolder.errorMessage.observe(this, ObserverAdapter(NfcErrorHandler(this)))
        nfcViewModel.stateHolder.progressPercent.observe(this, ObserverAdapter(NfcProgressHandler(this)))
        documentViewModel.scanResult.observeForever(ObserverAdapter(ScanResultHandler(this)).also { scanResultObserver = it })
        // Back presses go to NfcBackPressHandler while this activity is at least started.
        onBackPressedDispatcher.addCallback(this, onBackPressed = NfcBackPressHandler(this))
    }

    /**
     * Receives tags through the SINGLE_TOP PendingIntent. Tags are ignored until the start button
     * sets isReadingRequested.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (!isReadingRequested) return
        val isMrtdMode = nfcViewModel.stateHolder.mrtdMode.value == true
        val maxRetries = SdkConfig.maxRetries ?: 3
        // Mirrors the MRTD limit in showFailureDialog. Once that limit is reached, further taps
        // are ignored, while a maxRetries of 0 never blocks them.
        if (isMrtdMode && nfcFailureCount >= maxRetries && maxRetries != 0) {
            return
        }
        // The previous tag is closed before the new one replaces it in TagProvider.
        TagProvider.closeTag()
        // API 33 and later use the typed getParcelableExtra overload. Earlier versions use the
        // untyped one.
        val tagFromIntent: Tag? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
        } else {
            intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
        }
        if (tagFromIntent != null) {
            // Stored as IsoDep, which the non-passport path reads back through
            // TagProvider.getTag().
            TagProvider.setTag(IsoDep.get(tagFromIntent))
        }
        println("Got new intent!")
        // A new tap closes any open failure sheet, so tapping again is enough to start another
        // attempt.
        failureDialog?.dismiss()
        readTag(tagFromIntent)
    }

    /**
     * Reuses the embedded failure layout as an unsupported prompt. Its retry button is relabelled
     * as OK and only hides the prompt.
     */
    fun showNfcUnsupported() {
        val binding = scanBinding ?: return
        binding.errorBinding.layoutError2.visibility = View.VISIBLE
        binding.errorBinding.layoutError1.visibility = View.VISIBLE
        binding.errorBinding.txtScanNotCompleteDesc1.text = getString(R.string.nfc_not_supported_desc)
        binding.errorBinding.txtBtnRetry.text = getString(R.string.nfc_not_enabled_btn_ok)
        binding.errorBinding.btnRetry.setOnClickListener {
            hideNfcPrompt(
                    binding
            )
        }
    }

    /**
     * Shows only layoutError2. The button opens NFC settings rather than retrying.
     */
    fun showNfcDisabled() {
        val binding = scanBinding ?: return
        binding.errorBinding.layoutError2.visibility = View.VISIBLE
        binding.errorBinding.btnRetry.setOnClickListener {
            openNfcSettings(
                    binding
            )
        }
    }

    /**
     * The header back icon goes through the dispatcher, so it reaches the same NfcBackPressHandler
     * as the system back button.
     */
    fun showCapturedImage() {
        scanBinding!!.layoutHeader.imgBack.setOnClickListener {
            this.onBackPressedDispatcher.onBackPressed()
        }
        try {
            // The image is scaled to 2048 by 2048 whatever its proportions, then turned 90
            // degrees; for example, a 4000 by 3000 capture becomes a 2048 square. A null byte
            // array or a failed decode throws, is caught, and leaves the image unset.
            val matrix = Matrix().apply { postRotate(90f) }
            val frontImage = AppConfig.getInstance().frontImageBytes
            val frontBitmapOriginal =
                    BitmapFactory.decodeByteArray(
                            frontImage,
                            0,
                            frontImage!!.size
                    )
            val frontBitmap = Bitmap.createScaledBitmap(frontBitmapOriginal, 2048, 2048, true)

            val rotatedFrontBitmap =
                    Bitmap.createBitmap(
                            frontBitmap, 0, 0, frontBitmap.width, frontBitmap.height, matrix, true
                    )
            findViewById<ImageView>(R.id.imageview).setImageBitmap(rotatedFrontBitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The button only sets the flag and shows the progress sheet. The read itself starts when
        // a tag arrives in onNewIntent.
        scanBinding!!.btnStartReadNfc.setOnClickListener {
            isReadingRequested = true
            showProgressDialog()
        }
    }

    override fun onPause() {
        super.onPause()
        // Foreground dispatch is switched off at every pause, matching the enable in onResume.
        nfcAdapter?.disableForegroundDispatch(this)
        // isActive is cleared here only when finishing, so a plain pause still allows dialogs
        // until onStop.
        if (isFinishing) {
            isActive = false
            nfcViewModel.reset()
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reactivates dialogs after onStop.
        isActive = true
        try {
            val adapter = nfcAdapter
            if (adapter != null && pendingIntent != null) {
                // With null filters and tech lists, this activity receives every discovered tag
                // while it is in the foreground. Any exception is swallowed and only printed.
                adapter.enableForegroundDispatch(this, pendingIntent, null, null)
            }
        } catch (e: Exception) {
            println("onResume error")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the reader's subscriptions only if they are not already disposed, then clears
        // the container.
        val disposables = nfcViewModel.reader.disposables
        if (!disposables.isDisposed) {
            disposables.dispose()
            disposables.clear()
        }
        isActive = false
        nfcViewModel.reset()
        // Removes the forever observer, which would otherwise keep this activity referenced after
        // destroy.
        scanResultObserver?.let { documentViewModel.scanResult.removeObserver(it) }
    }

    /**
     * Clears isActive so no dialog is created while the screen is hidden (onResume sets it again),
     * and resets read state.
     */
    override fun onStop() {
        super.onStop()
        isActive = false
        nfcViewModel.reset()
    }

    /**
     * Hides the prompt only. NFC stays unavailable.
     */
    private fun hideNfcPrompt(binding: ActivityWaitingForNfcBinding) {
        binding.errorBinding.layoutError2.visibility = View.GONE
    }

    private fun openNfcSettings(binding: ActivityWaitingForNfcBinding) {
        // The prompt is hidden right away. If NFC is still off on return, the launcher callback
        // shows it again.
        nfcSettingsLauncher.launch(Intent(Settings.ACTION_NFC_SETTINGS))
        binding.errorBinding.layoutError2.visibility = View.GONE
    }

    companion object {
        @JvmField
        var sessionCounter = 0
    }
}
