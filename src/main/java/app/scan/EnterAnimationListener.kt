/*
 * Starts verification through the host's view model once the enter animation ends, including when
 * it ends through cancellation.
 */
package app.scan

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class EnterAnimationListener(private val host: ScanController) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        host.viewModel.startVerification(host.activity)
    }
}
