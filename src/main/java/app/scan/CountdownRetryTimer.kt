/*
 * Counts down one retry window for a ScanController and, when the window expires, updates the
 * retry button with the attempts left and reports the timeout to the host. Once the host's retry
 * count reaches its maximum, it cancels the host's timer and resets the shared scan, capture,
 * result and retry state. It also hides the glare warning and overlay, then tells the view model
 * the limit was reached.
 */
package app.scan

import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.TextView
import app.scan.model.AppConfig
import rentabex.verify.sdkNew.R

internal class CountdownRetryTimer(private val host: ScanController, millis: Long) :
    CountDownTimer(millis, 1000) {

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {

        // Computed before onRetryTimeout runs, so the label uses the retry count as it stands
        // before that call.
        val attemptsLeft = host.maxRetries - host.retryCount
        host.binding.retryButton.text =
            "${host.activity.getString(R.string.btn_retry)} ($attemptsLeft ${host.activity.getString(R.string.nfc_retry_remaining)})"
        // Both branches run the same steps, so the loading state does not change what happens
        // here.
        if (host.viewModel.state.loading.value != true) {
            host.onRetryTimeout()
            if (host.retryCount >= host.maxRetries) {
                Log.d("TAG", "onFinish:inside " + host.retryCount)
                host.countDownTimer?.cancel()
                AppConfig.configProvider.instance.resetScanState()
                host.hideGlareWarning()
                host.binding.transparentView.visibility = View.INVISIBLE
                AppConfig.configProvider.instance.resetCaptureState()
                AppConfig.configProvider.instance.resetResultState()
                AppConfig.configProvider.instance.resetRetryState()
                host.viewModel.onRetryLimitReached(host.activity)
            }
        } else {
            host.onRetryTimeout()
            if (host.retryCount >= host.maxRetries) {
                Log.d("TAG", "onFinish:inside " + host.retryCount)
                host.countDownTimer?.cancel()
                AppConfig.configProvider.instance.resetScanState()
                host.hideGlareWarning()
                host.binding.transparentView.visibility = View.INVISIBLE
                AppConfig.configProvider.instance.resetCaptureState()
                AppConfig.configProvider.instance.resetResultState()
                AppConfig.configProvider.instance.resetRetryState()
                host.viewModel.onRetryLimitReached(host.activity)
            }
        }
    }
}
