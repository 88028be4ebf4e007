/*
 * Receives the ProcessCameraProvider once it is ready, stores it on the ScanController and binds
 * the camera, then starts frame analysis only if camera permission has been granted.
 */
package app.scan

import android.Manifest
import android.content.pm.PackageManager
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat

internal class CameraProviderCallback(
    private val host: ScanController
) : (ProcessCameraProvider) -> Unit {

    override fun invoke(provider: ProcessCameraProvider) {
        host.cameraProvider = provider
        host.bindCamera()
        if (ContextCompat.checkSelfPermission(host.activity, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            host.startAnalysis()
        }
    }
}
