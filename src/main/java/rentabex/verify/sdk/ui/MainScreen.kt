/*
 * Activity that requests permissions in onCreate, with the results going to a
 * PermissionResultCallback built around this activity. It also defines composables for the flow.
 * CheckNfcAndNavigate calls onContinue unless the device has NFC switched off, in which case it
 * opens the settings prompt through an activity-result launcher. AppNavigation chooses its start
 * route from SdkConfig.offlineMode and builds the graph with NavGraphSetup. PermissionDeniedScreen
 * shows a single text asking the user to enable the permissions.
 */
package rentabex.verify.sdk.ui

import android.content.Context
import android.nfc.NfcAdapter
import android.os.Bundle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.res.stringResource
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.liveness.ui.ActivityResultHandler
import app.liveness.ui.NavGraphSetup
import app.liveness.ui.NfcSettingsLauncherJob
import app.liveness.ui.PermissionResultCallback
import app.scan.model.SdkConfig
import rentabex.verify.sdkNew.R
import app.scan.PermissionHelper

class MainScreen : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PermissionHelper.requestPermissions(this, PermissionResultCallback(this))
    }

    @Composable
    fun CheckNfcAndNavigate(context: Context, onContinue: @Composable () -> Unit) {
        // The remembered flag survives recomposition; the prompt is launched only while it is
        // false, and both ActivityResultHandler and NfcSettingsLauncherJob receive it.
        val nfcPromptShown = remember { mutableStateOf(false) }
        val launcher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.StartActivityForResult(),
            onResult = remember { ActivityResultHandler(nfcPromptShown) }
        )

        // getDefaultAdapter returns null on devices without NFC, and that case takes the else
        // branch and continues.
        val nfcAdapter = NfcAdapter.getDefaultAdapter(context)

        // Prompt only when the device has NFC but it is switched off
        if (nfcAdapter != null && !nfcAdapter.isEnabled) {
            if (!nfcPromptShown.value) {
                // LaunchedEffect(Unit) runs its block once when it enters the composition, not on
                // every recomposition.
                LaunchedEffect(Unit) { NfcSettingsLauncherJob(launcher, nfcPromptShown)() }
            }
        } else {
            onContinue()
        }
    }

    @Composable
    fun AppNavigation() {
        val navController = rememberNavController()
        val startDest = if (SdkConfig.offlineMode) "instruction_screen" else "document_scanning"
        NavHost(navController, startDestination = startDest, builder = NavGraphSetup(navController))
    }

    @Composable
    fun PermissionDeniedScreen() {
        Text(text = stringResource(R.string.the_following_permissions_are_required_for_this_feature_please_enable_them_in_settings))
    }

}
