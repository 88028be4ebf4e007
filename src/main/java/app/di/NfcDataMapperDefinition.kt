package app.di

import app.passport.NfcDataMapper
import app.scan2.VerificationState
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Takes VerificationState, not ScanState, and needs androidContext given when Koin was started.
 */
object NfcDataMapperDefinition : Function2<Scope, ParametersHolder, NfcDataMapper> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): NfcDataMapper =
        NfcDataMapper(scope.get<VerificationState>(), scope.androidContext())
}
