/*
 * Handles the barcodes found in one camera frame. It acts on the first barcode whose raw value
 * passes the session's validation while the session is not processing. That value and the frame
 * are either handed to the session or recorded as rejected, and in the rejected case the scan UI
 * is reset. Invoking an instance runs onBarcodesDetected. The frame is closed on every path except
 * the one that passes it to handleBarcode.
 */
package app.db

import android.app.Activity
import androidx.camera.core.ImageProxy
import app.core.AppLogger
import app.core.AppState
import com.google.mlkit.vision.barcode.common.Barcode

class BarcodeHandler(
    val owner: ScanSession,
    val imageProxy: ImageProxy,
) : (List<Barcode>) -> Unit {
    override fun invoke(barcodes: List<Barcode>) {
        onBarcodesDetected(barcodes)
    }

    fun onBarcodesDetected(barcodes: List<Barcode>) {
        AppLogger.log("barcode value:$barcodes")
        if (barcodes.isEmpty()) {
            AppLogger.log("No barcodes detected in image.")
            imageProxy.close()
            return
        }
        // Null values and values that fail the check are skipped. With [null, invalid "A", valid
        // "B"], only "B" is acted on, and the method returns there.
        for (barcode in barcodes) {
            val rawValue = barcode.rawValue
            AppLogger.log("Detected barcode rawValue: $rawValue")
            if (rawValue != null) {
                if (owner.isValidBarcode(rawValue) && !owner.isProcessing()) {
                    AppLogger.log("New barcode detected: $rawValue")
                    // Any value other than true, including null, leads to the rejection path.
                    if (owner.stateHolder.getAppState().getScanning().value == true) {
                        owner.stopScanning()
                        AppState.get().markScanned(rawValue)
                        owner.handleBarcode(rawValue, imageProxy)
                    } else {
                        AppState.get().markRejected(rawValue)
                        imageProxy.close()
                        val activity: Activity = owner.activity
                        activity.runOnUiThread {
                            resetScanState(owner)
                        }
                    }
                    return
                }
                AppLogger.log("Barcode failed validation: $rawValue")
            }
        }
        imageProxy.close()
    }

    companion object {
        /**
         * Sets seven UI flags to a fixed state: front side marked captured, spinner and button on,
         * and submit, tip, capture and camera off.
         */
        fun resetScanState(owner: ScanSession) {
            owner.stateHolder.uiState.isSubmitEnabled.value = false
            owner.stateHolder.uiState.isTipVisible.value = false
            owner.stateHolder.uiState.isCaptureEnabled.value = false
            owner.stateHolder.uiState.isFrontSideCaptured.value = true
            owner.stateHolder.uiState.showSpinner.value = true
            owner.stateHolder.uiState.isButtonEnabled.value = true
            owner.stateHolder.uiState.isCameraActive.value = false
        }
    }
}
