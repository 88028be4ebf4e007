/*
 * Builds an internal LocalePreferences, passing it the one dependency that the scope resolves from
 * the constructor parameter's inferred type.
 */
package app.di

import app.scan.LocalePreferences
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LocalePreferencesDefinition : (
    Scope,
    ParametersHolder
) -> LocalePreferences {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): LocalePreferences =
        LocalePreferences(scope.get())
}
