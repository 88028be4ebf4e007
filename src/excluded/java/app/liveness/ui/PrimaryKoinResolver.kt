package app.liveness.ui

import android.content.ComponentCallbacks
import app.scan.SystemBarStyler
import org.koin.android.ext.android.getKoinScope

/**
 * Resolver for [SystemBarStyler].
 * Retrieves the instance from the Koin scope of the given callbacks.
 *
 * @param callbacks The ComponentCallbacks instance providing the Koin scope.
 */
class PrimaryKoinResolver(private val callbacks: ComponentCallbacks) : () -> SystemBarStyler {
    /**
     * Resolved on every call; nothing is cached here.
     */
    override fun invoke(): SystemBarStyler = callbacks.getKoinScope().get<SystemBarStyler>()
}
