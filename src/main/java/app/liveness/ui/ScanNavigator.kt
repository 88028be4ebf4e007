/*
 * Draws the document-scan intro screen in Compose and starts the SDK's next activities for the
 * chosen document. StartScanning wraps ScanningPreview so that the back button closes the hosting
 * activity. The preview reads SdkConfig for theme colours and documentType, which select the
 * animation and description, and its bottom card hands off to StartVerificationAction. The three
 * launch methods each map SdkConfig.documentType to a document string put under the doc_key extra,
 * then start a new activity. Shared state lives only in the SdkConfig, AppConfig and BitmapCache
 * singletons, never in this object.
 */
package app.liveness.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import app.scan.BitmapCache
import app.theme.ColorParser
import app.theme.FontResolver
import app.ui.StartScanningButtonContent
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.ui.CameraXLiveActivity
import rentabex.verify.sdk.ui.LivenessInstructionActivity
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

/**
 * Holds no fields of its own; every decision is taken from the configuration singletons at the
 * moment a method runs.
 */
object ScanNavigator {

    @Composable
    fun ScanningPreview(onBackClick: () -> Unit) {

        val context = LocalContext.current
        // If the context is not an Activity, the composable returns here and nothing at all is
        // drawn.
        val activity = context as? Activity ?: return
        // The theme colour is used both for the system bars and for the screen background.
        val colorInt = ColorParser.parseColorOrDefault(SdkConfig.appTheme.backgroundColor)

        // Tint the system bars with the theme colour
        SideEffect {
            // SideEffect runs after every successful recomposition, so the bar colours are set
            // again each time this screen recomposes.
            activity.window.statusBarColor = colorInt
            activity.window.navigationBarColor = colorInt
        }

        // The fill uses the same parsed theme colour as colorInt, so the screen and the system
        // bars match.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(ColorParser.parseColorOrDefault(SdkConfig.appTheme.backgroundColor))),
            contentAlignment = Alignment.TopStart
        ) {

            // Main content
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 5.dp, top = 10.dp, end = 25.dp, bottom = 0.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The back arrow only forwards the click; what "back" means is decided by the
                    // caller, for example StartScanning finishing the activity.
                    IconButton(onClick =  onBackClick) {
                        BackArrowIconSingleton.instance()

                    }
                    // weight(4f) gives the title all the row width left over after the icon
                    // button, and the text is centred within that space.
                    Text(
                        text = stringResource(R.string.header_doc_scan),
                        modifier = Modifier.weight(4f),
                        color = Color(ColorParser.parseColorOrDefault("#000000")),
                        fontSize = 18.sp,
                        fontFamily = FontResolver.buildFontFamily(),
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )
                }

                // Animation takes up all available space with 20dp padding
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(20.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // All six national IDs share one animation and only the passport gets its own.
                    // For example, QATARI_ID gives R.raw.idscan, while any type not listed falls
                    // to R.raw.failure.
                    val resId = when (SdkConfig.documentType) {
                        DocumentType.OMAN_ID -> R.raw.idscan
                        DocumentType.EMIRATI_ID -> R.raw.idscan
                        DocumentType.BAHRAINI_ID -> R.raw.idscan
                        DocumentType.SAUDI_ID -> R.raw.idscan
                        DocumentType.QATARI_ID -> R.raw.idscan
                        DocumentType.KUWAITI_ID -> R.raw.idscan
                        DocumentType.INTERNATIONAL_PASSPORT -> R.raw.passportscan
                        else -> R.raw.failure// fallback resource
                    }
                    LottieAnimationScreen(resId)
                }

                // This mapping mirrors the animation choice: ID cards share doc_scan_desc, the
                // passport uses pass_scan_desc, and any other type shows the error_unknown text.
                val desc = when (SdkConfig.documentType) {
                    DocumentType.OMAN_ID -> R.string.doc_scan_desc
                    DocumentType.EMIRATI_ID -> R.string.doc_scan_desc
                    DocumentType.BAHRAINI_ID -> R.string.doc_scan_desc
                    DocumentType.SAUDI_ID -> R.string.doc_scan_desc
                    DocumentType.QATARI_ID -> R.string.doc_scan_desc
                    DocumentType.KUWAITI_ID -> R.string.doc_scan_desc
                    DocumentType.INTERNATIONAL_PASSPORT -> R.string.pass_scan_desc
                    else -> R.string.error_unknown// fallback resource
                }
                ScanDescription(stringResource(desc))

                // The card runs the router, which picks the first step the configuration enables.
                StartVerification(StartVerificationAction(context))

                // Verify button at the bottom
            }
        }
    }

    @Composable
    fun StartScanning(navController: NavController) {
        // ScanningPreview draws nothing unless this context is an Activity, so the cast inside the
        // lambda holds whenever the back button can be pressed.
        val context = LocalContext.current
        ScanningPreview({
            (context as Activity).finish()
        })
    }

    /**
     * Shows the given text centred in black at 18sp with 10dp padding, using the shared font
     * family.
     */
    @Composable
    fun ScanDescription(description: String) {
        Text(
            text = description,
            modifier = Modifier.padding(10.dp),
            color = Color(ColorParser.parseColorOrDefault("#000000")),
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = FontResolver.buildFontFamily(),
            textAlign = TextAlign.Center
        )
    }

    /**
     * The whole card is the click target. Its fill comes from the theme's primary colour and its
     * content from StartScanningButtonContent.
     */
    @Composable
    fun StartVerification(startVerificationClick: () -> Unit) {
        val shape = RoundedCornerShape(6.dp)
        Card(onClick = startVerificationClick, modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp), shape = shape, colors = CardDefaults.cardColors(containerColor = Color(ColorParser.parseColorOrDefault(
            SdkConfig.appTheme.primaryColor))), ) {
            StartScanningButtonContent()
        }
    }

    @Composable
    fun LottieAnimationScreen(resourceId: Int) {
        // The composition loads from the raw resource and is null until loading finishes.
        // LottieAnimation draws nothing in that time, so the area may be blank for a moment.
        val composition by rememberLottieComposition(
            spec = LottieCompositionSpec.RawRes(resourceId)
        )

        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            LottieAnimation(
                composition = composition,
                modifier = Modifier.fillMaxSize(),
                iterations = LottieConstants.IterateForever
            )
        }
    }

    /**
     * Starts the NFC reading screen without finishing the caller, so the current screen stays in
     * the back stack below it.
     */
    fun launchNfc(context: Context) {

        val intent = Intent(context, NfcActivity::class.java)

        when (SdkConfig.documentType) {
            // Every branch writes the same extra key, taken from the doc_key string resource. Only
            // the value changes with the document type, so the receiving screen reads one key for
            // every type.
            DocumentType.OMAN_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.id_card))
            DocumentType.EMIRATI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.uae_id))
            DocumentType.BAHRAINI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.bahrain_id))
            DocumentType.SAUDI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.ksa_id))
            DocumentType.QATARI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.qatar_id))
            DocumentType.KUWAITI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.kuwait_id))
            DocumentType.INTERNATIONAL_PASSPORT -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.e_passport))
            else -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.error_unknown))
        }
        // FLAG_ACTIVITY_NEW_TASK lets this launch work from a context that is not an Activity,
        // which Android otherwise rejects.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun launchCameraXLive(context: Context) {


        // Both cached images are cleared before a new capture starts, so the next session begins
        // with no front or portrait image held in BitmapCache.
        BitmapCache.getInstance().frontBitmap = null
        BitmapCache.getInstance().portraitBitmap = null

        val intent = Intent(context, CameraXLiveActivity::class.java)
        val baseUrl = SdkConfig.baseUrl
        when (SdkConfig.documentType) {
            DocumentType.OMAN_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.id_card))
            DocumentType.EMIRATI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.uae_id))
            DocumentType.BAHRAINI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.bahrain_id))
            DocumentType.SAUDI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.ksa_id))
            DocumentType.QATARI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.qatar_id))
            DocumentType.KUWAITI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.kuwait_id))
            DocumentType.INTERNATIONAL_PASSPORT -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.e_passport))
            else -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.error_unknown))
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Both calls are null-safe. If the context is not an Activity, nothing is launched and no
        // error is raised.
        val activity = context as? Activity
        // finish() only marks the activity to close once it yields, so the startActivity on the
        // next line still runs from that same instance.
        activity?.finish()
        activity?.startActivity(intent)
    }

    /**
     * Chooses between two liveness entry screens and records the selected document in AppConfig
     * before starting the chosen one.
     */
    fun launchLiveness(context: Context) {

        // The instruction screen needs all three conditions together. For example,
        // offlineMode=true, active=false, passive=true and nfcSkipped=false gives
        // LivenessInstructionActivity, while the same values with offlineMode=false give
        // SkipNfcLiveNessActivity.
        val intent = if (SdkConfig.offlineMode && (SdkConfig.activeLivenessEnabled || SdkConfig.passiveLivenessEnabled) && !AppConfig.getInstance().nfcSkipped) {
            Intent(context, LivenessInstructionActivity::class.java)
        } else {
            Intent(context, SkipNfcLiveNessActivity::class.java)
        }

        when (SdkConfig.documentType) {
            DocumentType.OMAN_ID -> {
                intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.id_card))
                // The chosen document string is stored in AppConfig as well as in the extra, so
                // later steps can read it without this intent.
                AppConfig.getInstance().selectedDocument = context.getString(R.string.id_card)
            }
            DocumentType.EMIRATI_ID -> {
                intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.uae_id))
                AppConfig.getInstance().selectedDocument = context.getString(R.string.uae_id)
            }
            DocumentType.BAHRAINI_ID -> {
                intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.bahrain_id))
                AppConfig.getInstance().selectedDocument = context.getString(R.string.bahrain_id)
            }
            DocumentType.SAUDI_ID -> {
                intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.ksa_id))
                AppConfig.getInstance().selectedDocument = context.getString(R.string.ksa_id)
            }
            DocumentType.QATARI_ID -> {
                intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.qatar_id))
                AppConfig.getInstance().selectedDocument = context.getString(R.string.qatar_id)
            }
            DocumentType.KUWAITI_ID -> {
                intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.kuwait_id))
                AppConfig.getInstance().selectedDocument = context.getString(R.string.kuwait_id)
            }
            DocumentType.INTERNATIONAL_PASSPORT -> {
                intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.e_passport))
                AppConfig.getInstance().selectedDocument = context.getString(R.string.e_passport)
            }
            else -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.error_unknown))
        }
        // CLEAR_TASK together with NEW_TASK removes every activity already in the target task, so
        // the liveness screen becomes its root and pressing back cannot return to earlier scan
        // screens.
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }
}
