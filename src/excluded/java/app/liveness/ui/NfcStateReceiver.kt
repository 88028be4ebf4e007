/*
 * Reacts to NFC adapter state broadcasts for an NfcActivity. When the adapter turns on or off, it
 * closes the NFC dialog if it is showing and then calls restartNfc. On turning on, it first
 * re-enables foreground dispatch. Other actions and the in-between turning states are ignored.
 */
package app.liveness.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.util.Log
import rentabex.verify.sdk.ui.NfcActivity

class NfcStateReceiver(
    private val activity: NfcActivity
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("TAG", "onReceive: ${intent.action}")
        if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED == intent.action) {
            // A missing state extra defaults to STATE_OFF, so such an intent takes the off path.
            when (intent.getIntExtra(
                NfcAdapter.EXTRA_ADAPTER_STATE,
                NfcAdapter.STATE_OFF
            )) {
                NfcAdapter.STATE_OFF -> {
                    NfcActivity.getNfcNotSupportDialog(activity)?.let { dialog ->
                        if (dialog.isShowing) dialog.dismiss()
                    }
                    NfcActivity.restartNfc(activity)
                }

                NfcAdapter.STATE_ON -> {
                    // Dispatch is enabled only when both the adapter and the pending intent exist;
                    // with null filters and tech lists, all tags are routed to the activity.
                    if (NfcActivity.getNfcAdapter(activity) != null && NfcActivity.getPendingIntent(
                            activity
                        ) != null
                    ) {
                        val nfcAdapter = NfcActivity.getNfcAdapter(activity)!!
                        nfcAdapter.enableForegroundDispatch(
                            activity,
                            NfcActivity.getPendingIntent(activity), null, null
                        )
                    }
                    NfcActivity.getNfcNotSupportDialog(activity)?.let { dialog ->
                        if (dialog.isShowing) dialog.dismiss()
                    }
                    NfcActivity.restartNfc(activity)
                }
            }
        }
    }


}
