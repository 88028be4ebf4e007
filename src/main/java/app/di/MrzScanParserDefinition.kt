/*
 * Koin definition building a new MrzScanParser per call, with both arguments resolved from the
 * scope by inferred type.
 */
package app.di

import app.passport.MrzScanParser
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MrzScanParserDefinition : (
    Scope,
    ParametersHolder
) -> MrzScanParser {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): MrzScanParser =
        MrzScanParser(scope.get(), scope.get())
}
