/*
 * When called with true, unbinds every use case from the scan controller's camera provider; false
 * does nothing.
 */
package app.liveness.ui

import rentabex.verify.sdk.ui.CameraXLiveActivity

class CameraUnbindHandler(
    private val activity: CameraXLiveActivity
) : Function1<Boolean, Unit> {
    override fun invoke(shouldUnbind: Boolean) {
        activity.scanController.apply {
            if (shouldUnbind) {
                // A null provider is still skipped by the safe call below.
                assert(cameraProvider != null)
                cameraProvider?.unbindAll()
            }
        }
    }

}
