package app.ui

import android.content.ComponentCallbacks
import app.db.AndroidContextHolder
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class KoinScopeGetter(private val callbacks: ComponentCallbacks) : () -> AndroidContextHolder {

    override fun invoke(): AndroidContextHolder {
        // Each call resolves from the component's own Koin scope, with no qualifier and no
        // parameters.
        return callbacks.getKoinScope().get<AndroidContextHolder>(AndroidContextHolder::class, null, null)
    }
}
