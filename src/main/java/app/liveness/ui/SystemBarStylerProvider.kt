/*
 * Resolves SystemBarStyler from the callbacks' Koin scope each time it is invoked; nothing is
 * cached.
 */
package app.liveness.ui

import android.content.ComponentCallbacks

import org.koin.android.ext.android.get

import app.scan.SystemBarStyler

class SystemBarStylerProvider(
    private val callbacks: ComponentCallbacks
) : () -> SystemBarStyler {
    override fun invoke(): SystemBarStyler {
        return callbacks.get<SystemBarStyler>()
    }
}
