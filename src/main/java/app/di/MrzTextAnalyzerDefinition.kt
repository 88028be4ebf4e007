/*
 * Creates an MrzTextAnalyzer from two dependencies, each looked up in the scope by the type of its
 * constructor parameter.
 */
package app.di

import app.passport.MrzTextAnalyzer
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MrzTextAnalyzerDefinition : (
    Scope,
    ParametersHolder
) -> MrzTextAnalyzer {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): MrzTextAnalyzer =
        MrzTextAnalyzer(
            scope.get(),
            scope.get()
        )
}
