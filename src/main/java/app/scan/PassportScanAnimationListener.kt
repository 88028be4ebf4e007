/*
 * When the passport scan animation ends, logs completion through the host's logger and then starts
 * verification through the host's view model.
 */
package app.scan

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class PassportScanAnimationListener(private val host: ScanController) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        host.logger.log("passport scan completed")
        host.viewModel.startVerification(host.activity)
    }
}
