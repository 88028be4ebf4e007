/*
 * Shows a document-scanning intro screen and starts the next verification activities, using the
 * document type set in SdkConfig. startScanning wraps scanningPreview, which draws a back-button
 * header, a looping Lottie animation, a description and a start card. Tapping the card calls
 * launchCameraXLive, which finishes the current activity and opens CameraXLiveActivity.
 * launchNfcActivity and launchLivenessActivity are separate entry points that follow the same
 * pattern, reading SdkConfig and the AppConfig singleton when they are called. Each launcher
 * passes the document label as a string extra under the key from R.string.doc_key.
 */
package app.ui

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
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
import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import app.theme.ColorParser
import app.theme.FontResolver
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.ui.CameraXLiveActivity
import rentabex.verify.sdk.ui.LivenessInstructionActivity
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

@Composable
fun scanningPreview(onBackClick: () -> Unit)
{
    val context = LocalContext.current
    // The status bar tint needs an Activity window, so when the context is not an Activity the
    // composable returns before emitting any UI and the screen stays blank.
    val activity = context as? Activity ?: return
    // The status bar colour and the Box background on the next line both come from
    // SdkConfig.appTheme.backgroundColor, so the bar blends into the screen.
    val bgColor: Int = ColorParser.parseColorOrDefault(SdkConfig.appTheme.backgroundColor)

    // Tint the status bar to match the screen background
    SideEffect { activity.window.statusBarColor = bgColor }

    Box(modifier = Modifier.fillMaxSize().background(Color(ColorParser.parseColorOrDefault(SdkConfig.appTheme.backgroundColor))), contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {

            // Only the title is weighted, so after the unweighted back button it takes all
            // remaining width. It is therefore centred in that remaining space, less the 25dp end
            // padding, not across the full screen.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 5.dp, top = 10.dp, end = 25.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = onBackClick,
                    content = { Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null) }
                )
                // The title colour is fixed black through the parser, not taken from the theme.
                Text(
                    text = stringResource(id = R.string.header_doc_scan),
                    color = Color(ColorParser.parseColorOrDefault("#000000")),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(4f),
                    fontFamily = FontResolver.buildFontFamily()
                )
            }

            // weight(1f) gives the animation all the vertical space left after the header,
            // description and card, which keep their natural heights.
            Box(modifier = Modifier.weight(1f).padding(20.dp),
                contentAlignment = Alignment.TopStart) {
                // The six national ID types share one animation and the passport has its own; any
                // other type falls to the failure animation. For example, QATARI_ID gives
                // R.raw.idscan.
                val idscan = when (SdkConfig.documentType)
                {
                    DocumentType.BAHRAINI_ID ,DocumentType.SAUDI_ID , DocumentType.EMIRATI_ID ,
                    DocumentType.QATARI_ID , DocumentType.KUWAITI_ID , DocumentType.OMAN_ID -> R.raw.idscan
                    DocumentType.INTERNATIONAL_PASSPORT -> R.raw.passportscan
                    else -> R.raw.failure
                }
                lottieAnimationScreen(idscan)
            }
            // This uses the same grouping as the animation choice above, so a document type added
            // to one mapping also needs adding to the other, or it shows the failure animation
            // with the error_unknown text.
            val docScanDesc: Int = when (SdkConfig.documentType)
            {
                DocumentType.BAHRAINI_ID ,DocumentType.SAUDI_ID , DocumentType.EMIRATI_ID ,
                DocumentType.QATARI_ID , DocumentType.KUWAITI_ID , DocumentType.OMAN_ID -> R.string.doc_scan_desc
                DocumentType.INTERNATIONAL_PASSPORT -> R.string.pass_scan_desc
                else -> R.string.error_unknown
            }
            scanDescription(stringResource(id = docScanDesc))
            // The context is already known to be an Activity because of the check at the top, so
            // launchCameraXLive will take its finish-and-start branch.
            startVerification { launchCameraXLive(context) }
        }
    }
}

@Composable
fun scanDescription(description: String) {
    Text(
        text = description,
        color = Color(ColorParser.parseColorOrDefault("#000000")),
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(10.dp),
        fontFamily = FontResolver.buildFontFamily()
    )
}

/**
 * The whole card is the clickable target. Its colour follows the theme's primary colour, while its
 * label is a literal string, not a resource.
 */
@Composable
fun startVerification(startVerificationClick: () -> Unit)
{
    Card(
        onClick = startVerificationClick,
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        shape = RoundedCornerShape(6.dp),
        colors = CardDefaults.cardColors(containerColor = Color(ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor))),
        content = {
            Text(
                text = "Start Verification",
                color = Color.White,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(12.dp)
            )
        }
    )
}

@Composable
fun lottieAnimationScreen(rawRes: Int) {
    // The composition is loaded from the raw resource by Lottie and remembered against the spec,
    // so recompositions with the same rawRes reuse it.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(rawRes))
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The Int.MAX_VALUE iteration count makes the animation loop in practice for as long as
        // the screen is shown.
        LottieAnimation(
            composition = composition,
            modifier = Modifier.fillMaxSize(),
            iterations = Int.MAX_VALUE
        )
    }
}
@Composable
fun startScanning(navController: NavController) {
    val context = LocalContext.current
    // Back closes the hosting Activity, which ends this screen, rather than popping a navigation
    // destination.
    scanningPreview { (context as? Activity)?.finish() }
}
/**
 * This maps the document type to a label string and starts NfcActivity with it. OMAN_ID uses the
 * generic id_card label rather than a country-specific one. Unmapped types still launch, carrying
 * the error_unknown string as the document value.
 */
fun launchNfcActivity(context: Context) {
    val intent = Intent(context, NfcActivity::class.java)

    when (SdkConfig.documentType) {
        DocumentType.OMAN_ID -> intent.putExtra(context.getString(
            R.string.doc_key), context.getString(R.string.id_card))
        DocumentType.EMIRATI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.uae_id))
        DocumentType.QATARI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.qatar_id))
        DocumentType.BAHRAINI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.bahrain_id))
        DocumentType.SAUDI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.ksa_id))
        DocumentType.INTERNATIONAL_PASSPORT -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.e_passport))
        DocumentType.KUWAITI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.kuwait_id))
        else -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.error_unknown))
    }
    // setFlags replaces any flags already on the intent. NEW_TASK lets this start from a
    // non-Activity context such as an application context.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
fun launchLivenessActivity(context: Context) {
    // AppConfig.getInstance().nfcSkipped and the SdkConfig flags are read at call time, so they
    // must be set before this is called. For example, offlineMode true, passive liveness on and
    // nfcSkipped false gives LivenessInstructionActivity.
    val destClass = when {
        // The instruction screen is used only in offline mode, with active or passive liveness
        // enabled, and with NFC not skipped. Every other case goes to SkipNfcLiveNessActivity.
        SdkConfig.offlineMode && (SdkConfig.activeLivenessEnabled || SdkConfig.passiveLivenessEnabled) && !AppConfig.getInstance().nfcSkipped -> LivenessInstructionActivity::class.java
        else -> SkipNfcLiveNessActivity::class.java
    }
    val intent = Intent(context, destClass)

    // Unlike the other launchers, each known type also stores its label in
    // AppConfig.selectedDocument. In the else branch, selectedDocument keeps whatever value it had
    // before.
    when (SdkConfig.documentType) {
        DocumentType.OMAN_ID -> {
            intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.id_card))
            AppConfig.getInstance().selectedDocument = context.getString(R.string.id_card)
        }
        DocumentType.EMIRATI_ID -> {
            intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.uae_id))
            AppConfig.getInstance().selectedDocument = context.getString(R.string.uae_id)
        }
        DocumentType.QATARI_ID -> {
            intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.qatar_id))
            AppConfig.getInstance().selectedDocument = context.getString(R.string.qatar_id)
        }
        DocumentType.BAHRAINI_ID -> {
            intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.bahrain_id))
            AppConfig.getInstance().selectedDocument = context.getString(R.string.bahrain_id)
        }
        DocumentType.SAUDI_ID -> {
            intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.ksa_id))
            AppConfig.getInstance().selectedDocument = context.getString(R.string.ksa_id)
        }
        DocumentType.INTERNATIONAL_PASSPORT -> {
            intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.e_passport))
            AppConfig.getInstance().selectedDocument = context.getString(R.string.e_passport)
        }
        DocumentType.KUWAITI_ID -> {
            intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.kuwait_id))
            AppConfig.getInstance().selectedDocument = context.getString(R.string.kuwait_id)
        }
        else -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.error_unknown))
    }
    // CLEAR_TASK together with NEW_TASK clears the activities already in the target task before
    // starting this one, so back navigation from the liveness screen cannot return to earlier
    // screens in that task.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    context.startActivity(intent)
}
/**
 * Uses the same label mapping as launchNfcActivity, but opens the camera screen and replaces the
 * calling activity.
 */
fun launchCameraXLive(context: Context) {
    val intent = Intent(context, CameraXLiveActivity::class.java)
    val baseUrl = SdkConfig.baseUrl
    when (SdkConfig.documentType) {
        DocumentType.OMAN_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.id_card))
        DocumentType.EMIRATI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.uae_id))
        DocumentType.QATARI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.qatar_id))
        DocumentType.BAHRAINI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.bahrain_id))
        DocumentType.SAUDI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.ksa_id))
        DocumentType.INTERNATIONAL_PASSPORT -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.e_passport))
        DocumentType.KUWAITI_ID -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.kuwait_id))
        else -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.error_unknown))
    }
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // The intent is only started when the context is an Activity; otherwise nothing is launched.
    // finish() only schedules the activity to close, so calling startActivity on it afterwards
    // still starts the camera screen.
    val activity = context as? Activity
    if (activity != null) {
        activity.finish()
        activity.startActivity(intent)
    }
}
