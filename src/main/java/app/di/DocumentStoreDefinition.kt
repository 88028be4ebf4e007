package app.di

import app.scan2.ScanState2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DocumentStoreDefinition : (
    org.koin.core.scope.Scope,
    ParametersHolder
) -> ScanState2 {
    /**
     * Takes no dependencies; each call returns a separate ScanState2 instance.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ScanState2 =
        ScanState2()
}
