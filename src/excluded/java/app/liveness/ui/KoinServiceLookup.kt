package app.liveness.ui

import android.content.ComponentCallbacks
import app.scan.SystemBarStyler
import org.koin.android.ext.android.getKoinScope

/**
 * Resolves a [SystemBarStyler] from the Koin scope of the host.
 */
class KoinServiceLookup(private val host: ComponentCallbacks) : () -> SystemBarStyler {
    /**
     * Looked up on each call; Koin throws when no binding exists.
     */
    override fun invoke(): SystemBarStyler = host.getKoinScope().get()
}
