package app.liveness.ui

import android.content.ComponentCallbacks

import org.koin.android.ext.android.get

import app.scan2.NfcViewModel

/**
 * Looks up NfcViewModel from the callbacks' Koin scope on every invoke; nothing is cached here.
 */
class NfcViewModelProvider(
    private val callbacks: ComponentCallbacks
) : () -> NfcViewModel {
    override fun invoke(): NfcViewModel {
        return callbacks.get<NfcViewModel>()
    }
}
