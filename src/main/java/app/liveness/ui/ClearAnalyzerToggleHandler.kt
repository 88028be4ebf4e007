/*
 * On true, removes the analyzer from the controller's image analysis use case, if one exists;
 * false does nothing.
 */
package app.liveness.ui

import rentabex.verify.sdk.ui.CameraXLiveActivity

class ClearAnalyzerToggleHandler(
    private val activity: CameraXLiveActivity
) : Function1<Boolean, Unit> {
    override fun invoke(shouldClear: Boolean) {
        activity.scanController.apply {
            if (shouldClear) {
                imageAnalysis?.clearAnalyzer()
            }
        }
    }

}
