/*
 * Builds the internal SystemBarStyler, passing the one dependency that the scope resolves for its
 * constructor parameter type.
 */
package app.di

import app.scan.SystemBarStyler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SystemBarStylerDefinition : (
    Scope,
    ParametersHolder
) -> SystemBarStyler {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): SystemBarStyler =
        SystemBarStyler(scope.get())
}
