/*
 * Koin definition function building a FrameProcessor from the scope's ScanUiState and
 * ScanDocument, the same two dependencies CacheStoreFactory resolves, passed in the same order.
 */
package app.di

import app.core.ScanDocument
import app.data.ScanUiState
import app.repo.FrameProcessor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class FrameProcessorFactory : Function2<Scope, ParametersHolder, FrameProcessor> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FrameProcessor {
        return FrameProcessor(
            scope.get(ScanUiState::class, null, null),
            scope.get(ScanDocument::class, null, null)
        )
    }

    companion object {
        val INSTANCE = FrameProcessorFactory()
    }
}
