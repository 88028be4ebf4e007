/*
 * Each call resolves a SystemBarStyler from the Koin scope of the given component, with no
 * qualifier and no parameters.
 */
package app.liveness.ui

import android.content.ComponentCallbacks
import app.scan.SystemBarStyler
import org.koin.android.ext.android.getKoinScope

internal class KoinScopeLookup(private val callbacks: ComponentCallbacks) : () -> SystemBarStyler {
    override fun invoke(): SystemBarStyler {
        return callbacks.getKoinScope().get(SystemBarStyler::class, null, null)
    }
}
