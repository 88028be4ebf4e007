package app.di

import app.scan2.VerificationState
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object VerificationStateDefinition : (
    Scope,
    ParametersHolder
) -> VerificationState {
    /**
     * Takes no dependencies; each call returns a separate VerificationState instance.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): VerificationState =
        VerificationState()
}
