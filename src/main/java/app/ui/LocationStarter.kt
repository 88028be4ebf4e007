/*
 * Starts location handling by requesting permissions through the helper. It passes a result
 * handler built around a fallback location listener for this activity.
 */
package app.ui

import app.liveness.ui.FallbackLocationListener
import app.scan.PermissionHelper
import app.scan.model.PermissionResultHandler
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class LocationStarter(private val activity: SkipNfcLiveNessActivity) {

    fun start() {
        val cb = FallbackLocationListener(activity)
        val handler = PermissionResultHandler(activity, cb)
        PermissionHelper.requestPermissions(activity, handler)
    }
}
