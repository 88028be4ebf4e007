/*
 * Returns a fresh ScanState on every invoke, taking nothing from the scope or parameters.
 */
package app.di

import app.scan2.ScanState
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ScanStateDefinition : (
    Scope,
    ParametersHolder
) -> ScanState {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ScanState =
        ScanState()
}
