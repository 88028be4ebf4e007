/*
 * On true, closes the scan controller's pending image if one is held; false or a null image leaves
 * it alone.
 */
package app.liveness.ui

import rentabex.verify.sdk.ui.CameraXLiveActivity

class CameraXCloseImageHandler(
    private val activity: CameraXLiveActivity
) : Function1<Boolean, Unit> {
    override fun invoke(shouldClose: Boolean) {
        activity.scanController.apply {
            if (shouldClose) {
                pendingImage?.close()
            }
        }
    }

}
