/*
 * Koin definition building a new IdCardRepository per call, with both arguments resolved by type
 * inferred from its constructor.
 */
package app.di

import app.passport.IdCardRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object IdCardRepositoryDefinition : (
    Scope,
    ParametersHolder
) -> IdCardRepository {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): IdCardRepository =
        IdCardRepository(scope.get(), scope.get())
}
