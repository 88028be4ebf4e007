package app.ui

import app.core.LocationPermissionHandler
import app.db.PermissionHelper
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class LocationStarter(private val activity: SkipNfcLiveNessActivity) {

    /**
     * The callback and handler are built before the request, so the handler already holds the
     * callback when permission is asked.
     */
    fun start() {
        val cb = LocationCallbackLauncher(activity)
        val handler = LocationPermissionHandler(activity, cb)
        PermissionHelper.requestLocationPermission(activity, handler)
    }
}
