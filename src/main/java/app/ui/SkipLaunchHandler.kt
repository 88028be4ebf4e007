package app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * Handle validation start signal.
 *
 * When validationRequired is true, begin the validation process on the IO dispatcher.
 */
class SkipLaunchHandler(private val activity: SkipNfcLiveNessActivity) : (Boolean) -> Unit {
    override fun invoke(validationRequired: Boolean) {
        // A false signal does nothing. Each true signal launches a new validation coroutine on the
        // IO dispatcher.
        if (validationRequired) {
            CoroutineScope(Dispatchers.IO).launch {
                activity.startLiveness()
            }
        }
    }
}
