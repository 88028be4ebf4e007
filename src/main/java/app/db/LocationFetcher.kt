/*
 * Gets a location reading and an address for a PermissionResultHandler. startLocationUpdates
 * stores the callback. If fine-location permission is missing, it requests the permission and
 * returns. Otherwise it subscribes to GPS updates and posts fetchLastLocation to run ten seconds
 * later on the main thread. onLocationChanged and fetchLastLocation both reverse-geocode the
 * coordinates and pass address, latitude and longitude to callback.listener.onLocation, and both
 * remove the update subscription. The callback field is the state these later calls share with the
 * request.
 */
package app.db

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import app.scan.model.PermissionResultHandler
import java.io.IOException
import java.util.Locale

class LocationFetcher(activity: FragmentActivity) : LocationListener {
    val activity: Activity = activity
    val locationManager: LocationManager =
        activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    var callback: PermissionResultHandler? = null

    fun startLocationUpdates(callback: PermissionResultHandler?) {
        this.callback = callback

        // Nothing here retries after the permission request, so startLocationUpdates must be
        // called again once permission is granted.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            return
        }

        // Asks for GPS fixes at most every 60,000 ms or every 10 metres of movement.
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            60_000L,
            10f,
            this,
        )

        // This runs 10,000 ms after the request, on the main looper.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                fetchLastLocation()
            },
            10_000L,
        )
    }

    override fun onLocationChanged(location: Location) {
        // With no callback the fix is ignored, and the update subscription stays active.
        if (callback == null) return

        val address = reverseGeocode(location)
        callback!!.listener.onLocation(address, location.latitude, location.longitude)
        locationManager.removeUpdates(this)
    }

    override fun onStatusChanged(
        provider: String?,
        status: Int,
        extras: Bundle?,
    ) {
    }

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    private fun fetchLastLocation() {
        locationManager.removeUpdates(this)
        // The last GPS fix is preferred; the network fix is used only when GPS has none.
        val lastLocation =
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

        if (lastLocation != null && callback != null) {
            val address = reverseGeocode(lastLocation)
            callback!!.listener.onLocation(address, lastLocation.latitude, lastLocation.longitude)
        } else {
            // No known location: report a zero location instead
            val fallback = Location("default")
            fallback.latitude = 0.0
            fallback.longitude = 0.0
            val address = reverseGeocode(fallback)
            callback?.listener?.onLocation(address, fallback.latitude, fallback.longitude)
        }
    }

    // Convert latitude/longitude to human-readable address
    private fun reverseGeocode(location: Location): String {
        // The Geocoder uses the current default locale, which LocaleHelper.setAppLocale sets, so
        // the address language follows the app language.
        val geocoder = Geocoder(activity, Locale.getDefault())
        return try {
            val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            // Only the first line of the first address is used. No results, a null line or an
            // IOException all give "Unknown location".
            if (addresses.isNullOrEmpty()) "Unknown location" else addresses[0].getAddressLine(0) ?: "Unknown location"
        } catch (e: IOException) {
            e.printStackTrace()
            "Unknown location"
        }
    }
}
