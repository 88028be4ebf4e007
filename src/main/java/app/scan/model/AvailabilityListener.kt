package app.scan.model

/** Told when the network becomes available again. */
interface AvailabilityListener {
    fun onAvailable()
}
