package app.liveness.ui

import android.content.ComponentCallbacks

import org.koin.android.ext.android.get

import app.scan2.HomeViewModel2

/**
 * Looks up HomeViewModel2 from the callbacks' Koin scope on every invoke; nothing is cached here.
 */
class HomeViewModel2Provider(
    private val callbacks: ComponentCallbacks
) : () -> HomeViewModel2 {
    override fun invoke(): HomeViewModel2 {
        return callbacks.get<HomeViewModel2>()
    }
}
