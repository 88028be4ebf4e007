/*
 * Koin definition function yielding the value of ScanDocument.EMPTY.clearVerificationResult(); its
 * declared return type is Any, so callers see no ScanDocument type.
 */
package app.di

import app.core.ScanDocument
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class ScanDocumentFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
        return ScanDocument.EMPTY.clearVerificationResult()
    }

    companion object {
        val INSTANCE = ScanDocumentFactory()
    }
}
