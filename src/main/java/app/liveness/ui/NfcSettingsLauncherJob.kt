package app.liveness.ui

import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

/**
 * Suspend-functional interface that opens the NFC settings screen and sets the
 * NFC-enabled state flag.
 */
internal class NfcSettingsLauncherJob(
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val nfcEnabledState: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // The launch call does not wait for the user to leave settings.
        launcher.launch(Intent(Settings.ACTION_NFC_SETTINGS))
        // The flag is set right after launching; the activity result is not read here.
        nfcEnabledState.value = true
    }
}
