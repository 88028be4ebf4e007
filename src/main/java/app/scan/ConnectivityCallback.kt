/*
 * Tracks network gains and losses for a NetworkDialogManager through its connected flag, so each
 * change of state is handled once. On gain it notifies the listener and dismisses any stored
 * dialog. On loss it marks the listener activity unavailable and has the shared manager show the
 * no-internet dialog on the UI thread.
 */
package app.scan

import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import rentabex.verify.sdk.ui.BaseActivity

/**
 * Network callback for monitoring connectivity changes
 */
class ConnectivityCallback(private val owner: NetworkDialogManager) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        // The flag check drops repeated onAvailable calls while already connected.
        if (!owner.connected) {
            Log.d("ErrorUtility", "onAvailable: connection available")
            owner.connected = true
            owner.listener?.onAvailable()

            // Dismiss dialog if it's showing
            owner.dialog?.dismiss()
        }
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        if (owner.connected) {
            owner.connected = false
            Log.d("ErrorUtility", "onLost: connection lost")

            if (owner.listener != null) {
                val activity = owner.listener as BaseActivity
                activity.isAvailable = false

                // Check if the activity is valid
                val isValidActivity = !activity.isFinishing && !activity.isDestroyed

                // Post to UI thread to show dialog
                NetworkDialogManager.instance.postShowDialog(activity, isValidActivity)
            }
        }
    }
}
