package app.ui

import android.content.ComponentCallbacks
import app.db.AndroidContextHolder
import org.koin.android.ext.android.getKoinScope

/**
 * Koin service locator.
 *
 * Retrieves the AndroidContextHolder from the component's Koin scope.
 */
class KoinServiceProvider(private val component: ComponentCallbacks) : () -> AndroidContextHolder {
    override fun invoke(): AndroidContextHolder {
        // Looked up in the component's Koin scope on each call. Throws when no
        // AndroidContextHolder is defined.
        return component.getKoinScope().get<AndroidContextHolder>()
    }
}
