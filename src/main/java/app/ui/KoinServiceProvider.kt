package app.ui

import android.content.ComponentCallbacks
import app.scan.SystemBarStyler
import org.koin.android.ext.android.getKoinScope

/**
 * Koin service locator.
 *
 * Retrieves the SystemBarStyler from the component's Koin scope.
 */
@OptIn(org.koin.core.annotation.KoinInternalApi::class)
class KoinServiceProvider(private val component: ComponentCallbacks) : () -> SystemBarStyler {
    override fun invoke(): SystemBarStyler {
        // Looked up in the component's Koin scope on each call. Throws when no
        // SystemBarStyler is defined.
        return component.getKoinScope().get<SystemBarStyler>()
    }
}
