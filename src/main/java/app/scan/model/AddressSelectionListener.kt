package app.scan.model

/**
 * Gets the device location app.db.LocationFetcher found: the address, latitude and longitude.
 */
interface AddressSelectionListener {
    fun onLocation(address: String, latitude: Double, longitude: Double)
}
