package app.scan.model

import androidx.fragment.app.FragmentActivity
import app.db.LocationFetcher
import app.scan.ResultCallback

/**
 * Once the location permission is granted, starts app.db.LocationFetcher, which hands the
 * location to [listener].
 */
class PermissionResultHandler(
    private val activity: FragmentActivity,
    val listener: AddressSelectionListener
) : ResultCallback {
    override fun onResult(allGranted: Boolean, grantedList: List<*>, deniedList: List<*>) {
        if (allGranted) {
            LocationFetcher(activity).startLocationUpdates(this)
        }
    }
}
