package app.di

import app.scan2.NfcReadState
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object NfcReadStateDefinition : (
    Scope,
    ParametersHolder
) -> NfcReadState {
    /**
     * Needs nothing from the scope; each call returns a new NfcReadState.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): NfcReadState =
        NfcReadState()
}
