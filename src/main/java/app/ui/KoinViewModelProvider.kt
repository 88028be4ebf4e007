package app.ui

import android.content.ComponentCallbacks
import app.scan2.HomeViewModel2
import org.koin.android.ext.android.get

/**
 * Koin ViewModel resolver.
 *
 * Retrieves the NFC view model (HomeViewModel2) from the component's Koin scope.
 */
class KoinViewModelProvider(private val component: ComponentCallbacks) : () -> HomeViewModel2 {
    override fun invoke(): HomeViewModel2 {
        // Resolved from the component's Koin scope on every call. Throws if HomeViewModel2 has no
        // definition there.
        return component.get<HomeViewModel2>()
    }
}
