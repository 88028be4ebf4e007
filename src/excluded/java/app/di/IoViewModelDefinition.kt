/*
 * Builds ScanDocumentViewModel for Koin around the ConfigSource singleton and the application. Its
 * dispatcher is fixed to Dispatchers.IO here, so changing it means editing this definition.
 */
package app.di

import app.data.ScanDocumentViewModel
import app.repo.ConfigSource
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val IoViewModelDefinition = { scope: Scope, params: ParametersHolder ->
    ScanDocumentViewModel(
        iSourceFactory = scope.get<ConfigSource>(),
        applicationContext = scope.androidApplication(),
        dispatcher = Dispatchers.IO
    )
}
