/*
 * Creates a QatarIdChecker, handing it the one dependency that the scope resolves for its
 * constructor parameter's type.
 */
package app.di

import app.passport.QatarIdChecker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object QatarIdCheckerDefinition : (
    Scope,
    ParametersHolder
) -> QatarIdChecker {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): QatarIdChecker =
        QatarIdChecker(
            scope.get()
        )
}
