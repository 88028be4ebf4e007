package app.di

import app.scan2.ScanViewModel2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SessionStoreDefinition : (
    org.koin.core.scope.Scope,
    ParametersHolder
) -> ScanViewModel2 {
    /**
     * Needs nothing from the scope; each call returns a new ScanViewModel2.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ScanViewModel2 =
        ScanViewModel2()
}
