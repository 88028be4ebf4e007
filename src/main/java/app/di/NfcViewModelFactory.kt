/*
 * Builds NfcViewModel for Koin from two scope lookups by inferred type around the Android
 * Application, which Koin must have been started with.
 */
package app.di

import app.scan2.NfcViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object NfcViewModelFactory : (
    Scope,
    ParametersHolder
) -> NfcViewModel {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): NfcViewModel =
        NfcViewModel(scope.get(), scope.androidApplication(), scope.get())
}
