/*
 * Forwards picked coordinates to the activity view model's document scan, with a submit callback
 * bound to that same view model. The address is ignored.
 */
package app.ui

import app.core.LocationListener2
import app.data.SubmitCallback
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class MapLocationCallback(private val activity: SkipNfcLiveNessActivity) : LocationListener2 {
    override fun onLocationPicked(address: String, latitude: Double, longitude: Double) {
        val vm = SkipNfcLiveNessActivity.getViewModel(activity)
        vm.scanDocument(latitude, longitude, SubmitCallback(vm))
    }
}
