package app.di

import app.core.ScanDocument
import app.data.ScanUiState
import app.repo.FrameProcessor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class LivenessRepositoryFactory : Function2<Scope, ParametersHolder, FrameProcessor> {
    override fun invoke(_this: Scope, it: ParametersHolder): FrameProcessor {
        // Same inputs as CacheStore's factory, ScanUiState first and ScanDocument second, both
        // resolved without qualifier.
        return FrameProcessor(
            _this.get(ScanUiState::class, null, null),
            _this.get(ScanDocument::class, null, null)
        )
    }

    companion object {
        val INSTANCE = LivenessRepositoryFactory()
    }
}
