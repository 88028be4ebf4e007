/*
 * Builds SettingsRepository from the LocalDataSource singleton and the Android context, which Koin
 * must have been given at startup.
 */
package app.di

import app.data.LocalDataSource
import app.repo.SettingsRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val SettingsRepositoryDefinition = { scope: Scope, params: ParametersHolder ->
    SettingsRepository(
        localDataSource = scope.get<LocalDataSource>(),
        context = scope.androidContext()
    )
}
