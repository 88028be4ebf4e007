package app.ui

import android.content.ComponentCallbacks
import app.data.NfcViewModel
import org.koin.android.ext.android.getKoinScope

/**
 * Koin ViewModel resolver.
 *
 * Retrieves the NfcViewModel from the component's Koin scope.
 */
class KoinViewModelProvider(private val component: ComponentCallbacks) : () -> NfcViewModel {
    override fun invoke(): NfcViewModel {
        // Resolved from the component's Koin scope on every call. Throws if NfcViewModel has no
        // definition there.
        return component.getKoinScope().get<NfcViewModel>()
    }
}
