/*
 * Supplies a CameraScanViewModel on each call by resolving it from the Koin scope of the given
 * component callbacks.
 */
package app.liveness.ui

import android.content.ComponentCallbacks
import app.scan2.CameraScanViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class CameraScanViewModelProvider(private val callbacks: ComponentCallbacks) : () -> CameraScanViewModel {
    override fun invoke(): CameraScanViewModel =
        callbacks.getKoinScope().get<CameraScanViewModel>()
}
