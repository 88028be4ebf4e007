/*
 * Receives the barcodes found in one camera frame and decides, together with the shared
 * ScanController, whether that frame ends the scan. The loop acts on the first value that passes
 * host.isValidBarcode while no result is recorded, then returns, so any later barcodes in the list
 * are ignored. If the view model's isReady flag is already true, the value becomes the result and
 * the frame is handed on. Otherwise the handler resets state flags on the UI thread and sets
 * isReady. CameraX sends no further analyzer frames until the current ImageProxy is closed, so the
 * frame is closed on the paths that do not keep it.
 */
package app.scan

import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.common.Barcode
import app.scan.model.AppConfig

internal class BarcodeResultHandler(
    private val host: ScanController,
    private val imageProxy: ImageProxy
) : (List<Barcode>) -> Unit {

    /**
     * The frame is closed when no barcode is found, when no value passes validation, or when no
     * document data exists. An accepted QR value hands the frame to handleQatarQr.
     */
    override fun invoke(barcodes: List<Barcode>) {
        host.logger.debug("barcode value:$barcodes")
        if (barcodes.isEmpty()) {
            host.logger.debug("No barcodes detected in image.")
            imageProxy.close()
        }else{
           for (barcode in barcodes) {
                val barcodeValue = barcode.rawValue
                host.logger.debug("Detected barcode rawValue: $barcodeValue")

                if (barcodeValue != null) {
                    // The isResultFound check stops a later frame from producing a second result
                    // once markResultFound has run.
                    if (host.isValidBarcode(barcodeValue) && !host.isResultFound) {
                        host.logger.debug("New barcode detected: $barcodeValue")
                        // Two accepted codes are needed: the first valid code finds isReady false
                        // and only sets it to true; the next valid code, normally from a later
                        // frame, takes this branch and becomes the result.
                        if (host.viewModel.state.isReady.value == true) {
                            host.markResultFound()
                            AppConfig.getInstance().onQrScanned(barcodeValue)
                            host.handleQatarQr(barcodeValue, imageProxy)
                        } else {
                            AppConfig.getInstance().onBarcodeScanned(barcodeValue)
                            // The view-model flags are written inside runOnUiThread because this
                            // callback can arrive off the main thread.
                            host.activity.runOnUiThread {
                                val state = host.viewModel.state
                                state.isCardDetected.value = false
                                state.isImageValid.value = false
                                state.isFlashOn.value = false
                                state.isReady.value = true
                                // With a cached portrait bitmap, the frame stays open and capture
                                // plus scanning are requested; without one, the frame is closed
                                // here.
                                if (BitmapCache.getInstance().portraitBitmap != null) {
                                    state.isCaptureRequested.value = true
                                    state.isScanning.value = true
                                } else {
                                    imageProxy.close()
                                }
                                state.isRetryRequested.value = false
                            }
                        }
                        // Returning skips the close at the end, because this branch has already
                        // either handed the frame on or dealt with it on the UI thread.
                        return
                    }
                    host.logger.debug("Barcode failed validation: ${barcodeValue}")
                }


            }
            // Reached only when no barcode in the list was acted on.
            imageProxy.close()
        }
    }
}
