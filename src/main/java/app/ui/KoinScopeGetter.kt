/*
 * Supplier that resolves SystemBarStyler from the Koin scope of the given component, with no
 * qualifier or parameters, each time it is invoked.
 */
package app.ui

import android.content.ComponentCallbacks
import app.scan.SystemBarStyler
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class KoinScopeGetter(private val callbacks: ComponentCallbacks) : () -> SystemBarStyler {

    override fun invoke(): SystemBarStyler {
        return callbacks.getKoinScope().get<SystemBarStyler>(SystemBarStyler::class, null, null)
    }
}
