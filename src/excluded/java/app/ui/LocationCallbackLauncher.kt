/*
 * Passes picked coordinates to a coroutine block on the IO dispatcher and drops the address.
 */
package app.ui

import app.core.LocationListener2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class LocationCallbackLauncher(private val activity: SkipNfcLiveNessActivity) :
    LocationListener2 {

    override fun onLocationPicked(address: String, latitude: Double, longitude: Double) {
        // Each callback gets a fresh scope with its own job, unrelated to the activity's
        // lifecycle.
        CoroutineScope(Dispatchers.IO).launch(
            block = LocationCallbackCoroutine(activity, latitude, longitude)
        )
    }
}
