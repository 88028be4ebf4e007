package app.liveness.ui

import android.content.Context
import android.util.Log
import android.widget.Toast
import app.scan.model.AppConfig
import app.scan.model.ScanDocument
import app.scan.model.SdkConfig
import app.liveness.ui.ScanNavigator.launchCameraXLive
import app.liveness.ui.ScanNavigator.launchLiveness
import app.liveness.ui.ScanNavigator.launchNfc
import rentabex.verify.sdkNew.R

internal class StartVerificationAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        val appUtility = AppConfig.getInstance()
        // Shared state and old document fields are cleared first, so the new flow never starts
        // with values from a previous scan.
        appUtility.reset()

        // Clear any previous scan data
        val scanDocument = ScanDocument.getInstance()
        scanDocument.documentNo = null
        scanDocument.dateOfBirth = null
        scanDocument.expiryDate = null
        scanDocument.clearDocument()

        Log.d(
            "TAG",
            "ScanningPreview: ${SdkConfig.appTheme}   ${SdkConfig.fontName}",
        )
        // OCR or MRZ reading routes to the camera even when NFC is on. Otherwise NFC goes
        // first, then liveness. With nothing enabled, only a toast shows.
        if ((SdkConfig.ocrEnabled || SdkConfig.mrzEnabled)) {
            launchCameraXLive(context)
        } else {
            if (SdkConfig.nfcEnabled) {
                launchNfc(context)
            } else if (!SdkConfig.activeLivenessEnabled && !SdkConfig.passiveLivenessEnabled) {
                Toast.makeText(
                    context,
                    context.getString(R.string.all_verification_processes_are_disabled),
                    Toast.LENGTH_SHORT,
                ).show()
            } else {
                launchLiveness(context)
            }
        }
    }
}
