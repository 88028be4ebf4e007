package app.liveness.ui

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import rentabex.verify.sdk.ui.LiveNessActivity

class LivenessCountDownTimer(
    private val activity: LiveNessActivity, millis: Long
) : CountDownTimer(millis, 1000L) {
    override fun onFinish() {
        try {
            if (activity.retryCount >= activity.maxRetries) {
                when {
                    SdkConfig.faceMatchEnabled && !SdkConfig.livenessEnabled ->  {
                        AppConfig.instance.faceMatchDone = true
                    }

                    !SdkConfig.faceMatchEnabled && SdkConfig.livenessEnabled -> {
                        AppConfig.instance.livenessDone = true
                    }

                    SdkConfig.faceMatchEnabled && SdkConfig.livenessEnabled -> {
                        AppConfig.instance.livenessDone = true
                        AppConfig.instance.faceMatchDone = true
                    }
                }

                activity.retryCount = 1
                val b = activity.binding
                b.statusView.visibility = View.INVISIBLE
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            } else {
                activity.showRetryScreen()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTick(millisUntilFinished: Long) { }
}
