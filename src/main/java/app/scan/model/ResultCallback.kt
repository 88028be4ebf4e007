package app.scan.model

import rentabex.verify.sdk.model.Passport

/** Receives an e-passport chip read: its progress (percent) and the read passport. */
interface ResultCallback {
    fun onProgress(progress: Int?)

    fun onResult(passportData: Passport?)
}
