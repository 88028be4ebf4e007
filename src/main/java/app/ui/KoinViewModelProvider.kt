package app.ui

import android.content.ComponentCallbacks
import app.scan2.NfcViewModel
import org.koin.android.ext.android.get

/**
 * Koin ViewModel resolver.
 *
 * Retrieves the NFC view model (NfcViewModel) from the component's Koin scope.
 */
class KoinViewModelProvider(private val component: ComponentCallbacks) : () -> NfcViewModel {
    override fun invoke(): NfcViewModel {
        // Resolved from the component's Koin scope on every call. Throws if NfcViewModel has no
        // definition there.
        return component.get<NfcViewModel>()
    }
}
