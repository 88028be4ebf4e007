/*
 * Launches LiveNessActivity through the activity's livenessLauncher when called with true. Before
 * launching, it marks face match as pending if that step is enabled in SdkConfig and AppConfig
 * holds no face match result yet, and does the same for liveness.
 */
package app.liveness.ui

import android.content.Intent
import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import rentabex.verify.sdk.ui.LiveNessActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class LaunchLiveNessAction(
    private val activity: SkipNfcLiveNessActivity
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        // With false, neither the flags nor the launch are touched.
        if (enabled) {
            if (SdkConfig.faceMatchEnabled && AppConfig.getInstance().faceMatchResult == null) {
                AppConfig.getInstance().faceMatchPending = true
            }
            if (SdkConfig.livenessEnabled && AppConfig.getInstance().livenessResult == null)
                AppConfig.getInstance().livenessPending = true
            val intent = Intent(activity, LiveNessActivity::class.java)
            activity.livenessLauncher.launch(intent)
        }
    }
}
