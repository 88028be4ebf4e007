/*
 * Stores the argument in timerPaused and cancels any countdown timer on true; false clears the
 * flag without restarting the timer.
 */
package app.liveness.ui

import rentabex.verify.sdk.ui.CameraXLiveActivity

class CancelTimerToggleHandler(
    private val activity: CameraXLiveActivity
) : Function1<Boolean, Unit> {
    override fun invoke(stopped: Boolean) {
        activity.scanController.apply {
            timerPaused = stopped
            if (stopped) {
                countDownTimer?.cancel()
            }
        }
    }

}
