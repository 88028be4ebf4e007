package app.di

import app.scan.model.ScanDocument
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ScanDocumentDefinition : (
    Scope,
    ParametersHolder
) -> ScanDocument {
    /**
     * Construction goes through ScanDocument.getInstance(); scope and parameters are unused.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ScanDocument =
        ScanDocument.getInstance()
}
