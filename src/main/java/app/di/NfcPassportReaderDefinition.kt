/*
 * Builds an NfcPassportReader for Koin from a dependency resolved by type in the scope and the
 * Android context.
 */
package app.di

import app.passport.NfcPassportReader
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object NfcPassportReaderDefinition : (
    Scope,
    ParametersHolder
) -> NfcPassportReader {
    /**
     * Ignores the parameters, and each call builds a new reader.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): NfcPassportReader =
        NfcPassportReader(
            scope.get(),
            scope.androidContext()
        )
}
