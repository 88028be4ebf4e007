/*
 * Each call looks up an AndroidContextHolder in the Koin scope of the given component callbacks,
 * so it works as a plain function object.
 */
package app.ui

import android.content.ComponentCallbacks
import app.db.AndroidContextHolder
import org.koin.android.ext.android.getKoinScope

class KoinLocationResolver(val callbacks: ComponentCallbacks) : () -> AndroidContextHolder {
    override fun invoke(): AndroidContextHolder {
        return callbacks.getKoinScope().get<AndroidContextHolder>()
    }
}
